/*
 * Hosts the dictionary screen of the reader: showDictionary builds a word-entry form once and
 * reuses it, and commandAction routes its menu commands to lookup, return to the reader, a memory
 * report, help or settings. search starts a lookup session lazily, shows a paged result screen and
 * queues the entered word. The public fields are shared with the help, settings, result and lookup
 * classes, which receive this controller in their constructors. download and parseHexChar fetch an
 * HTTP body into the text, data or errorMessage fields, and buildLoginForm assembles a login form.
 */
package com.dradalix.ebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.dradalix.cache.BlockCache;
import com.dradalix.cache.BookCanvas;
import com.dradalix.cache.CodecException;
import com.dradalix.cache.DictionaryLookup;
import com.dradalix.cache.PageBarCanvas;
import com.dradalix.cache.SettingsForm;

public class DictionaryController implements CommandListener{
    /**
     * Displayed while displaying or searching.
     */
    public Form dictForm;

    /**
     * Saved from before the user initiated a search.
     */
    public Display display;
    /**
     * Captured on every showDictionary call, although the back command returns straight to the
     * reader canvas.
     */
    public Displayable savedScreen;

    /**
     * Text entry field.
     */
    private TextField wordField;

    /**
     * Shows the lookup result.
     */
    public StringItem resultItem;

    /**
     * Menu commands.
     */
    private Command lookupCommand, backCommand;

    /**
     * Controlled object.
     */
    public ReaderCanvas reader=null;

    /**
     * Screen that shows the search results.
     */
    public PageBarCanvas resultList=null;

    /**
     * The lookup session, or null if none has started.
     */
    public DictionaryLookup bookSession=null;

    /**
     * Set from the return value of loadProgress when search first creates the lookup session.
     */
    public boolean loggedIn=false;

    /**
     * Removed from the result screen when a search starts.
     */
    Command pendingCommand;

    private Form loginForm;
    private TextField userNameField;
    private TextField passwordField;

    private StringItem hintItem;
    private Command loginCommand;

    /**Help screen. */
    private BookCanvas settingsForm=null;

    /**Settings screen. */
    SettingsForm settingsScreen;

    /**
     * Set by download and kept afterwards; on success only one of text or data is assigned, and
     * errorMessage only on a non-200 response.
     */
    private HttpConnection connection;
    private InputStream input;
    private String errorMessage;
    private String contentType;
    private String text;
    private byte[] data;

    /**
     * 显示词典窗口
     * @param word 单词
     */
    public void showDictionary(ReaderCanvas reader,String word) {
        // Runs the collector before the form may be built, then takes the Display from the reader
        // so every later screen switch uses the same Display.
        System.gc();
        this.reader=reader;
        savedScreen =this.reader.display.getCurrent();
        this.display=this.reader.display;
        // The form and its commands are built only on the first call or after releaseScreens has
        // cleared dictForm; otherwise the existing form is reused.
        if (dictForm == null) {
            // 描述信息
            dictForm = new Form("M版词典");

            // 首先构造控件对象
            wordField=new TextField("单词:",null,20,TextField.ANY);
            dictForm.append(wordField);

            // 然后是标签
            resultItem=new StringItem("解释:\n",null);
            dictForm.append(resultItem);

            // 创建菜单
            lookupCommand=new Command("查找", Command.OK, 1);
            backCommand=new Command("返回", Command.STOP, 1);
            dictForm.addCommand(lookupCommand);
            // These three commands are not kept in fields, so commandAction recognises them by
            // their types: SCREEN, HELP and ITEM.
            dictForm.addCommand(new Command("系统信息", Command.SCREEN, 1));
            dictForm.addCommand(new Command("帮助", Command.HELP, 1));
            dictForm.addCommand(new Command("设置", Command.ITEM, 1));
            dictForm.addCommand(backCommand);
            dictForm.setCommandListener(this);
        }
        // A null word keeps whatever the field already holds; a non-null word replaces it,
        // lowercased.
        if(word != null) wordField.setString(word.toLowerCase()); // 在输入框里显示选择的单词
        // Clears the previous result so an old explanation is not shown beside a new word.
        resultItem.setText("");
        this.reader.display.setCurrent(dictForm);
    }

    /**
     * Handles menu events.
     */
    public void commandAction(Command command, Displayable s) {
        // Named commands are matched by identity first; the type tests below only see the three
        // unnamed commands, because lookup is OK and back is STOP.
        if (command==lookupCommand) lookupWord();
        else if (command==backCommand) {
            // Lets an active lookup session store its progress before control returns to the
            // reader canvas.
            if(bookSession!=null) bookSession.saveProgress();
            System.gc();
            reader.display.setCurrent(this.reader);

        }
        else if (command==loginCommand) login();
        else if(command.getCommandType() == Command.SCREEN){
            System.gc();
            Runtime.getRuntime().freeMemory();
            Alert a=new Alert(":-)");
            // The cache figures are shown only when a lookup session and its cache both exist,
            // that is, after search has run at least once.
            if(bookSession != null && bookSession.cache != null){
                a.setString("总共物理内存(total heap)："+Runtime.getRuntime().totalMemory()
                        +",可用物理内存(free heap)："+Runtime.getRuntime().freeMemory()
                        +",本程序最大缓存字节:"+bookSession.cache.getMaxTotalSize()
                        +"byte,本程序最大缓存行:"+bookSession.cache.getCapacity()+"行"
                        +",本程序目前纯数据缓存字节:"+bookSession.cache.getTotalSize()
                        +"byte,本程序目前纯数据缓存行:"+bookSession.cache.getEntryCount()+"行");
            }
            else{
                a.setString("总共物理内存："+Runtime.getRuntime().totalMemory()
                        +",可用物理内存："+Runtime.getRuntime().freeMemory());
            }
            // An Alert with no next screen given returns to the current screen when dismissed.
            display.setCurrent(a);
        }
        else if(command.getCommandType()==Command.HELP){
            if (settingsForm==null) settingsForm = new BookCanvas(display,dictForm,1);
            display.setCurrent(settingsForm);
            // Clearing the field right after showing it means each help request builds a new
            // BookCanvas.
            settingsForm=null;
        }else if(command.getCommandType()==Command.ITEM){
            // The settings screen, unlike the help screen, is kept and reused until releaseScreens
            // clears it.
            if(settingsScreen==null) settingsScreen=new SettingsForm(this);
            display.setCurrent(settingsScreen);
        }
    }

    // 释放窗口
    public void releaseScreens(){
        // After this, the next showDictionary call rebuilds the form because dictForm is null; the
        // lookup session and the word field are kept.
        dictForm =null;
        loginForm = null;
        resultItem=null;
        resultList=null;
        settingsForm=null;
        settingsScreen=null;
        System.gc();
    }

    /**
     * Tells the user that word lookup is not available in this edition.
     */
    private void lookupWord() {
        // Every lookup gives this fixed message; no network or dictionary access happens here.
        resultItem.setText("抱歉！该版电子书为中文版，不能查询单词。若需要使用内嵌词典的电子书，请到http://ebook-download.example下载");
    }

    private void login() {
    }

    private void download(String url) throws IOException {
        connection = (HttpConnection) Connector.open(url);
        // The request asks for a closed connection and no caching, so each call fetches a fresh
        // body.
        connection.setRequestMethod(HttpConnection.GET);
        connection.setRequestProperty("User-Agent",
                System.getProperty("microedition.platform") +
                " Profile/MIDP-1.0 Configuration/CLDC-1.0" +
                " BookLibrary 1.0 ");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Cache-Control", "no-cache");

        input = connection.openInputStream();
        System.out.println("conn.getResponseCode():"+connection.getResponseCode()+":"+url);
        // The stream is opened before the status is checked, so it is closed below for both
        // success and HTTP error.
        if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
            contentType = connection.getType();
            System.out.println("tyresponse:"+contentType);
            // For this content type, characters arrive as four ASCII hex digits each; for example
            // the bytes 0 0 4 1 give the character A.
            if (contentType != null &&
                    contentType.startsWith("application/x-pangu-uc4")) {
                // The body is a run of 4-digit hex character codes.
                int b[] = new int[4];
                StringBuffer buffer = new StringBuffer(150);
                int i;
                boolean eof = false;
                for (;;) {
                    eof = false;
                    // Reading stops at the first -1; a trailing group shorter than four bytes is
                    // dropped, so a body of 10 bytes yields 2 characters.
                    for (i = 0; i < 4; i++) {
                        b[i] = input.read();
                        if (b[i] == -1) { eof = true; break; }
                    }
                    if (eof) break;
                    buffer.append(parseHexChar(b));
                }
                text = buffer.toString();
                buffer = null;
            } else {
                // Any other content type is kept as raw bytes in data.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int b;
                while ((b = input.read()) != -1) stream.write(b);
                stream.close();
                data = stream.toByteArray();
                stream = null;
            }
        } else {
            errorMessage = "HTTP错误:" + connection.getResponseCode() +
                    "," + connection.getResponseMessage();
            System.out.print( errorMessage);
        }
        try {
            if (input != null) input.close();
            if (connection != null) connection.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Folds four hex digit codes into one 16-bit char, shifting the running value four bits per
     * digit.
     */
    private char parseHexChar(int b[]) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            int value;
            int temp = b[i];
            // 48 to 57 are the digits 0 to 9 and 65 to 70 the letters A to F; any other byte is
            // treated as a lowercase letter, so a gives 10 and f gives 15.
            if ((temp >= 48) && (temp <= 57)) value = temp - 48;
            else if ((temp >= 65) && (temp <= 70)) value = 10 + temp - 65;
            else value = 10 + temp - 97;
            // Example: 0, 0, 4, 1 gives 0, 0, 4 and then 4 times 16 plus 1, which is 65.
            result = (result << 4) + value;
        }
        return (char) result;
    }

    private void buildLoginForm() {
        // Login form
        loginForm = new Form("登录蓝岸");
        userNameField = new TextField("用户名", null, 20, TextField.ANY);
        loginForm.append(userNameField);
        passwordField =
                new TextField("密码:", null, 20, TextField.ANY);
        loginForm.append(passwordField);
        hintItem = new StringItem("提示：","用户名和密码是\"蓝岸\"上的用户名与密码，请上http://ebook-register.example注册");
        loginForm.append(hintItem);
        loginCommand=new Command("登录", Command.OK, 1);
        loginForm.addCommand(loginCommand);
        // Reuses the back command from the dictionary form, so it must be called after
        // showDictionary has built that command.
        loginForm.addCommand(backCommand);
    }

    /**
     * Starts a search for the entered word.
     */
    public void search() {
        try {
            // Input that is only whitespace counts as empty and only raises an alert, leaving the
            // current screen underneath.
            if(wordField.getString().trim().equals("")){//为空提示
                Alert a=new Alert(null);
                a.setString("输入不能为空！");
                display.setCurrent(a);
            }
            else{
                // The session is created once and progress is loaded only then; later searches
                // reuse it along with loggedIn.
                if (bookSession==null) {
                    bookSession=new DictionaryLookup(this);
                    loggedIn=bookSession.loadProgress();
                }
                if (resultList==null) resultList=new PageBarCanvas(10,0,this);
                // Clears a command left on the result screen by an earlier search.
                if (pendingCommand!=null) resultList.removeCommand(pendingCommand);

                if(bookSession.cache==null) bookSession.cache=new BlockCache();
                resultList.setPage(0);
                bookSession.lookupDone=false;
                // The result screen is shown before initSearcher runs, so it is already on display
                // while the searcher is set up.
                display.setCurrent(resultList);
                bookSession.initSearcher(bookSession.configValue);
                // The trimmed word goes to the front of the queue, ahead of any entries already
                // waiting.
                bookSession.queue.insertElementAt(wordField.getString().trim(),0);
            }
        }catch (CodecException ce) {
            // The wait screen gives way to the form, where the word can be looked up again.
            display.setCurrent(dictForm);
        }
    }
}
