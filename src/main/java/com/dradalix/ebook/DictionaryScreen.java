/*
 * Runs a word lookup screen opened from the reader. openSearch builds a form once and reuses it.
 * The lookup command hands the trimmed word to a DictionaryLookup while a LoadingCanvas is shown.
 * The other commands show memory figures, help or settings, or go back to the reader. The loader,
 * wait canvas, help and settings screens are created lazily and kept in fields between calls;
 * release() drops the screens but keeps the loader. openSearch must run before any command or
 * startLookup, because it sets display, reader and the form's fields.
 */
package com.dradalix.ebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Instances outlive a single visit: fields set by one openSearch stay in place for the next, until
 * release() clears the screens.
 */
public class DictionaryScreen implements CommandListener {

    private Command backCommand;    //关于从"词典界面"返回到功能选择界面
    private Command lookupCommand;  //进行"词典查找"的命令


    private TextField wordField;   //生成"单词输入文本框"

    public StringItem explanationItem;//"解释"缓冲区
    public Form resultForm;        //"单词输入文本框"和"解释"缓冲区的承载界面


    public Display display;        //生成显示屏
    public Displayable previousScreen;//生成前驱功能选择全局引用屏幕

    /**
     * Static, so the last word entered is shared by every instance of this screen.
     */
    private static String searchWord = null;//待查找的单词


    private Form loginForm;          //关于用户登录界面
    private TextField userNameField; //用户名
    private TextField passwordField; //密码
    private StringItem hintItem;     //关于提示
    private Command loginCommand;    //登录网页服务商


    private HttpConnection connection;
    private InputStream input;
    private String errorMessage;
    private String contentType;
    private String decodedText;
    private byte[] content;

    /**
     * Set by each openSearch. Its display is used for the screen changes here, and the back
     * command returns straight to this canvas.
     */
    public ReaderCanvas2 reader = null;
    /**
     * Created on the first non-blank lookup and reused. Its progress is reset to zero before each
     * search, and release() drops it.
     */
    public com.dradalix.dict.LoadingCanvas loadingCanvas;
    /**
     * Created on the first non-blank lookup and kept even by release(), so its database cache
     * survives between visits. Back calls saveFlag() on it when it exists.
     */
    public com.dradalix.dict.DictionaryLookup dictionaryLoader = null;

    /**
     * Read from the loader's loadFlag() once, when the loader is first created.
     */
    public boolean showProgress = false;

    /**
     * When non-null, startLookup removes this command from the wait canvas before each search.
     */
    Command cachedCommand;
    /**
     * Nulled right after display, so each Help command builds a new intro canvas.
     */
    private com.dradalix.dict.IntroCanvas helpScreen = null;

    /**
     * Built on the first Settings command with this screen as its owner, then reused until
     * release().
     */
    com.dradalix.dict.SettingsForm settingsForm;

    /**
     * Each call records the reader, takes its display and shows the form. The form and its
     * commands are built only when resultForm is null, that is on the first call or after
     * release().
     */
    public void openSearch(ReaderCanvas2 reader, String word) {
        System.gc();
        this.reader = reader;
        previousScreen = this.reader.display.getCurrent();

        display = this.reader.display;

        if (resultForm == null) {
            resultForm = new Form("M版词典");
            wordField = new TextField("单词:", null, 20, TextField.ANY);
            resultForm.append(wordField);
            explanationItem = new StringItem("解释:\n", null);
            resultForm.append(explanationItem);

            // The lookup and back commands are kept in fields so commandAction can match them by
            // identity before any type check runs.
            lookupCommand = new Command("查找", Command.OK, 1);
            backCommand = new Command("返回", Command.STOP, 1);

            resultForm.addCommand(lookupCommand);
            // These three commands are not stored, so commandAction tells them apart only by their
            // types: SCREEN, HELP and ITEM.
            resultForm.addCommand(new Command("系统信息", Command.SCREEN, 1));
            resultForm.addCommand(new Command("帮助", Command.HELP, 1));
            resultForm.addCommand(new Command("设置", Command.ITEM, 1));
            resultForm.addCommand(backCommand);

            resultForm.setCommandListener(this);
        }
        // A null word leaves whatever the field held from the previous visit; a given word is
        // lowercased before it is shown.
        if (word != null) {
            wordField.setString(word.toLowerCase());
        }
        // Clears the explanation from any earlier lookup so the form does not open with an old
        // result.
        explanationItem.setText("");
        this.reader.display.setCurrent(resultForm);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == lookupCommand) {
            lookupWord();
        } else if (command == backCommand) {
            // saveFlag() is called only if a lookup has created the loader. Back then shows the
            // reader canvas itself, not previousScreen.
            if (dictionaryLoader != null)
                dictionaryLoader.saveFlag();
            System.gc();
            reader.display.setCurrent(reader);

        } else if (command == loginCommand) {
            noop();
        } else if (command.getCommandType() == Command.SCREEN) {
            System.gc();
            Runtime.getRuntime().freeMemory();
            Alert alert = new Alert(":-)");
            // The cache figures are added only once a lookup has created both the loader and its
            // database.
            if (dictionaryLoader != null && dictionaryLoader.database != null) {
                alert.setString("总共物理内存(total heap)：" + Runtime.getRuntime().totalMemory()
                        + ",可用物理内存(free heap)：" + Runtime.getRuntime().freeMemory()
                        + ",本程序最大缓存行:" + dictionaryLoader.database.getCapacity()
                        + "行," + "本程序目前纯数据缓存行:" + dictionaryLoader.database.getSize() + "行");
            } else
                alert.setString("总共物理内存：" + Runtime.getRuntime().totalMemory()
                        + ",可用物理内存：" + Runtime.getRuntime().freeMemory());
            // An Alert passed alone to setCurrent returns to the screen that was current, here the
            // form, once it is dismissed.
            display.setCurrent(alert);

        } else if (command.getCommandType() == Command.HELP) {
            // The help canvas is given the result form as the screen to go back to, and mode 1.
            if (helpScreen == null)
                helpScreen = new com.dradalix.dict.IntroCanvas(display, resultForm, 1);
            display.setCurrent(helpScreen);
            helpScreen = null;
        } else if (command.getCommandType() == Command.ITEM) {
            if (settingsForm == null) {
                settingsForm = new com.dradalix.dict.SettingsForm(this);
            }
            display.setCurrent(settingsForm);

        }
    }

    /**
     * Drops the screens so their memory can be reclaimed. dictionaryLoader, reader and the text
     * fields stay, so the next openSearch rebuilds the form while the next lookup reuses the
     * loader and its cache.
     */
    public void release() {
        resultForm = null;
        loginForm = null;
        explanationItem = null;
        loadingCanvas = null;
        helpScreen = null;
        settingsForm = null;
        System.gc();
    }

    /**
     * Stores the raw field text in searchWord before checking it.
     */
    private void lookupWord() {
        searchWord = wordField.getString();
        // A null or empty field does nothing. startLookup() also rejects input that is only
        // whitespace.
        if (searchWord == null || searchWord.length() <= 0) {
            return;
        }
        this.startLookup();
    }

    private void noop() {
    }

    private void fetchUrl(String url) throws IOException {
        // open a connection to the URL
        connection = (HttpConnection) Connector.open(url);

        // setup the request headers
        connection.setRequestMethod(HttpConnection.GET);
        connection.setRequestProperty("User-Agent",
                System.getProperty("microedition.platform")
                        + " Profile/MIDP-1.0 Configuration/CLDC-1.0"
                        + " BookLibrary 1.0 ");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Cache-Control", "no-cache");

        // get the contents of the URL
        input = connection.openInputStream();

        System.out.println("conn.getResponseCode():" + connection.getResponseCode()
                + ":" + url);
        if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
            contentType = ((ContentConnection) connection).getType();
            System.out.println("tyresponse:" + contentType);
            if (contentType != null
                && contentType.startsWith("application/x-pangu-uc4")) {
                // each character is sent as four hex digits
                int a[] = new int[4];
                StringBuffer sb = new StringBuffer(150);
                boolean finished = false;
                while (!finished) {
                    for (int i = 0; i < 4; i++) {
                        int c = input.read();
                        if (c == -1) {
                            finished = true;
                            break;
                        }
                        a[i] = c;
                    }
                    if (!finished) {
                        char c = decodeHexChar(a);
                        sb.append(c);
                    }
                }
                decodedText = sb.toString();
                a = null;
            } else {
                // ByteArrayOutputStream可以捕获内存缓冲区的数据，转换成字节数组。
                ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
                // 将数据读取到内存缓冲区
                int c;
                while ((c = input.read()) != -1) {
                    resultBytes.write(c);
                }
                resultBytes.close();
                content = resultBytes.toByteArray();
            }

        } else {
            errorMessage = "HTTP错误:"
                    + connection.getResponseCode() + ","
                    + connection.getResponseMessage();
            System.out.print(errorMessage);
        }

        try {
            if (input != null)
                input.close();
            if (connection != null)
                connection.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private char decodeHexChar(int[] uc4) {
        int num = 0;
        for (int i = 0; i < 4; i++) {
            int n = uc4[i];
            if ((n >= 48) && (n <= 57)) {
                n -= 48;
            } else if ((n >= 65) && (n <= 70)) {
                n = n - 65 + 10;
            } else {
                n = n - 97 + 10;
            }
            num = (num << 4) + n;
        }
        return (char) num;
    }

    /**
     * Build the login form.
     */
    private void buildLoginForm() {
        loginForm = new Form("登录示例");

        userNameField = new TextField("用户名", null, 20, TextField.ANY);
        loginForm.append(userNameField);

        passwordField = new TextField("密码:", null, 20, TextField.ANY);
        loginForm.append(passwordField);

        hintItem = new StringItem("提示：",
                "用户名和密码是\"示例社区\"上的用户名与密码，请上http://dictlogin.example注册");
        loginForm.append(hintItem);

        loginCommand = new Command("登录", Command.OK, 1);
        loginForm.addCommand(loginCommand);

        loginForm.addCommand(backCommand);

    }

    /**
     * Look up the entered word and show the result list.
     */
    public void startLookup() {
        // Requires openSearch to have run, since it reads wordField and display. A blank entry
        // after trimming, such as three spaces, only shows an alert. Otherwise the wait canvas is
        // shown and the trimmed word is put at index 0 of the loader's pending list.
        try {
            if (wordField.getString().trim().equals("")) {
                Alert al = new Alert(null);
                al.setString("输入不能为空！");
                display.setCurrent(al);
            } else {
                // loadFlag() is read only here, on first creation, so later lookups keep the first
                // showProgress value.
                if (dictionaryLoader == null) {
                    dictionaryLoader = new com.dradalix.dict.DictionaryLookup(this);
                    showProgress = dictionaryLoader.loadFlag();
                }
                if (loadingCanvas == null)
                    loadingCanvas = new com.dradalix.dict.LoadingCanvas(10, 0, this);
                if (cachedCommand != null)
                    loadingCanvas.removeCommand(cachedCommand);
                // Checked on every lookup, not only when the loader is created, so a loader whose
                // database is null gets a new RecordCache.
                if (dictionaryLoader.database == null) {
                    dictionaryLoader.database = new com.dradalix.dict.RecordCache();
                }
                // Progress and the ready flag are reset before the wait canvas is shown, so it
                // does not start from the previous search's state.
                loadingCanvas.setProgress(0);
                dictionaryLoader.ready = false;
                display.setCurrent(loadingCanvas);
                // The searcher is set up with the loader's own code before the word is added to
                // the pending list.
                dictionaryLoader.setupSearcher(dictionaryLoader.code);
                // Only the trimmed text is stored here; searchWord keeps the untrimmed field
                // value.
                dictionaryLoader.pending.insertElementAt(
                        wordField.getString().trim(), 0);
            }
        } catch (com.dradalix.dict.DictException e) {
            // The wait screen gives way to the form, where the word can be looked up again.
            display.setCurrent(resultForm);
        }
    }

}
