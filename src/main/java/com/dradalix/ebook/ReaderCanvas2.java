/*
 * Shows a book one page at a time on a full-screen canvas. open() measures the font and tells the
 * BookReader how much text fits, show() seeks to a start offset, and each paint draws a
 * reading-progress bar with red bookmark ticks above lines wrapped by half-width units. Commands,
 * keys and pointer taps move through the book or open the bookmark editor, bookmark list, jump
 * screen, word picker or help; the first three are given this canvas as their listener, and its
 * callbacks move to a new page. currentPage is shared by painting, bookmarking and position
 * saving, and each navigation call replaces it. open() must precede show(), which sets display.
 */
package com.dradalix.ebook;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ReaderCanvas2
        extends Canvas
        implements CommandListener, ChapterListener, PageListener {

    private Command previousPageCommand;
    private Command addBookmarkCommand;
    private Command bookmarksCommand;
    private Command searchCommand;
    private Command dictionaryCommand;
    public Display display;
    private Command homeCommand;
    private BookmarkEditor bookmarkEditor;
    private BookmarkList bookmarkList;
    private JumpScreen jumpScreen;
    private BookReader book;
    private Font font;
    public int rowCount;
    public int columns;
    public int lineHeight;
    public int topPadding;
    public int leftPadding;
    /**
     * Zero measures characters with the CJK sample in computeLayout; any other value uses the
     * Latin sample.
     */
    private int fontStyle;
    public int width; //宽
    private int height; //高
    public ChapterMenu callback = null;
    private final int colorGray = 0xCCCCCC;
    private final int colorRed = 0xFF0000;
    private final int colorGreen = 0x00FF00;
    private final int colorBlue = 0x0000FF;
    private final int colorWhite = 0xFFFFFF;
    private final int colorBlack = 0x000000;
    private final int colorCyan = 0x00FFFF;
    private com.dradalix.dict.IntroCanvas helpScreen = null;
    public int letterWidth;
    private Command nextPageCommand;
    private Command backCommand;
    public int columns1;
    private Displayable previousScreen;
    /**
     * Null until the first navigation, and paint shows the invalid-page message while it is null.
     * returnToPrevious, editBookmark and pointerPressed read it directly, so they rely on show()
     * having run.
     */
    public TextPage currentPage = null;
    /**
     * Size of the text buffer requested from the book for one page.
     */
    private int bufferSize;
    /**
     * Passed to the help canvas as its mode; the dictionary screen passes 1 instead.
     */
    private final int pageMode = 2;
    private final int dividerWidth = 3;
    /**
     * Taps with y from 0 to 12 inclusive, over the progress bar strip, jump through the book.
     */
    private final int tapZoneHeight = 12;
    /**
     * Built on first use by showWordPicker and re-attached to this reader on later uses.
     */
    public ReaderCanvas wordPicker;
    /**
     * Width and height are read once here. The layout that depends on them is computed later, by
     * open().
     */
    public ReaderCanvas2() {
        width = getWidth();
        height = getHeight();

        //字体的选择
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();


        /*
         * Create the command objects.
         */
        nextPageCommand = new Command(Messages.getMessage(Messages.nextPageLabel), Command.OK, 1);
        previousPageCommand = new Command(Messages.getMessage(Messages.previousPageLabel), Command.SCREEN, 2);
        homeCommand = new Command(Messages.getMessage(Messages.goHomeLabel), Command.SCREEN, 3);
        backCommand = new Command(Messages.getMessage(Messages.backLabel), Command.BACK, 3);
        addBookmarkCommand = new Command(Messages.getMessage(Messages.addBookmarkLabel), Command.SCREEN, 4);
        bookmarksCommand = new Command(Messages.getMessage(Messages.bookmarkListTitle), Command.SCREEN, 4);
        searchCommand = new Command(Messages.getMessage(Messages.searchTextLabel), Command.SCREEN, 5);
        dictionaryCommand = new Command("M版词典", Command.SCREEN, 5);

        /*
         * Register the Commands and Listener.
         */
        addCommand(nextPageCommand);
        addCommand(previousPageCommand);
        addCommand(homeCommand);
        addCommand(backCommand);

        addCommand(addBookmarkCommand);
        addCommand(bookmarksCommand);
        addCommand(searchCommand);
        addCommand(dictionaryCommand);
        // Kept only in a local variable, so commandAction recognizes it by its HELP type.
        Command helpCommand = new Command("帮助", Command.HELP, 1);//解说板块
        addCommand(helpCommand);

        setCommandListener(this);

    }

    /**
     * Derives the grid in half-width units: charWidth is a tenth of the sample's width, which for
     * the five-character CJK sample is half a CJK character. With width 250, a 16-pixel CJK glyph
     * and lineHeight 18 on a 320-pixel height: charWidth is 8, columns 31, leftPadding 250 % 8 / 2
     * = 1, rowCount 17, topPadding (320 - 306) / 2 = 7, and bufferSize 17 * 33 * 2 = 1122.
     */
    private void computeLayout() {
        int charWidth = 0;

        if (fontStyle == 0) {
            //计算出当前字体每个汉字的宽度
            charWidth = font.stringWidth("作者是张三") / 10;
        } else {
            charWidth = font.stringWidth("abcdefghij") / 10;
        }

        columns = width / charWidth; //每行可显示的字符数
        // Average Latin letter width less one pixel, whatever fontStyle is.
        letterWidth = font.stringWidth("abcdefghij") / 10 - 1;

        leftPadding = width % charWidth / 2; //左右空余对半
        rowCount = height / lineHeight; //屏幕显示的行数
        topPadding = (height - (rowCount * lineHeight)) / 2; //上下空余对半
        // At least two pixels stay above the first line, the height of the progress bar drawn
        // across the top.
        if (topPadding < 2) {
            topPadding = 2;
        }

        // Two per half-width unit, with two extra units per row; for 17 rows of 31 columns this
        // gives 1122.
        bufferSize = (rowCount * (columns + 2)) * 2;
    }

    /**
     * Open the specified book with the supplied font style.
     */
    public void open(BookReader book, int fontStyle, ChapterMenu callback) {
        // Must run before show(). The editor, bookmark list and jump screen are built only on the
        // first open of this canvas, so they keep the total length and resource path of the book
        // passed then.
        this.callback = callback;
        this.book = book;  //当前reader对象所拥有的书籍对象
        this.fontStyle = fontStyle;

        this.computeLayout();  //对横向纵向的文本 字符的个数的计算

        // Passes rows, columns in half-width units, buffer size and pixel width so the book can
        // cut pages that fit this grid.
        book.setLayout(rowCount, columns, bufferSize, width); //告诉书籍对象页面的文本容量

        if (bookmarkEditor == null) {
            bookmarkEditor = new BookmarkEditor(book.getTotalLength());
        }

        if (bookmarkList == null) {
            // The list loads the bookmarks stored under the book's resource path when it is
            // constructed.
            bookmarkList = new BookmarkList(book.getResourcePath(), book.getTotalLength());
        }
        if (jumpScreen == null) {
            jumpScreen = new JumpScreen();
        }
    }


    public BookReader getBook() {//获得本对象所关联的Book对象
        return book;
    }

    /**
     * Display this canvas after saving the values of the supplied Displayable.
     */
    public void show(Display display, Displayable previousScreen, int startPoint) {
        this.display = display;
        this.previousScreen = previousScreen;
        // The canvas is made current before navigateTo, whose repaint then draws the first page.
        display.setCurrent(this);

        this.navigateTo(startPoint);
    }

    /**
     * Save the current position, close the book and return to the previous screen.
     */
    private void returnToPrevious() {
        // Stores the book path and current page offset as the saved position before closing the
        // book, so a page must have been shown.
        PositionStore.bookName = this.book.getResourcePath();
        PositionStore.position = currentPage.offset;
        PositionStore.savePosition();
        book.close();
        display.setCurrent(previousScreen);
    }

    private void previousPage() {
        // The book keeps its own position; the returned page replaces currentPage and repaint
        // draws it.
        currentPage = book.previousPage();
        repaint();
    }

    private void nextPage() {
         currentPage = book.nextPage();

        repaint();
    }

    private void navigateTo(int startPoint) {
        // Offset 0 is the start of the book, which the home command uses.
        currentPage = book.seekTo(startPoint);

        repaint();
    }

    /**
     * Add the current offset to the bookmark list.
     */
    private void editBookmark() {
        // The new bookmark starts at the current page offset, with the first 20 characters of the
        // page text as its title, or fewer on a short page. The editor lets the user change the
        // title and calls onChapterEdited on OK.
        Chapter bookmark = new Chapter();

        bookmark.offset = currentPage.offset;
        bookmark.setTitle(currentPage.text.substring(0, Math.min(20, currentPage.text.length())));

        bookmarkEditor.show(bookmark, display, this);

    }

    /**
     * Show the list of bookmarks.
     */
    private void showBookmarks() {
        bookmarkList.show(display, this);
    }

    /**
     * Show the search screen.
     */
    private void showSearch() {
        jumpScreen.show(book, display, this);
    }

    private void showWordPicker() {
        // The word picker is built once. Later calls re-attach it to this reader.
        if (wordPicker == null) {
            wordPicker = new ReaderCanvas(this);
        } else {
            wordPicker.attach(this);
        }
        display.setCurrent(wordPicker);
    }

    /**
     * Respond to commands.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Only the first matching command in this chain runs; the help check below is independent
        // of it.
        if (command == backCommand) {
            returnToPrevious();
        } else if (command == this.homeCommand) {//跳转到本文件的开头
            navigateTo(0);
        } else if (command == nextPageCommand) {
            nextPage();
        } else if (command == previousPageCommand) {
            previousPage();
        } else if (command == addBookmarkCommand) {
            editBookmark();
        } else if (command == bookmarksCommand) {
            showBookmarks();
        } else if (command == searchCommand) {
            showSearch();
        } else if (command == dictionaryCommand) {
            showWordPicker();
        }

        // Help is checked on its type outside the chain because its command object is not kept in
        // a field. helpScreen is cleared after display, so each Help creates a fresh IntroCanvas.
        if (command.getCommandType() == Command.HELP) {//显示解说界面

            if (helpScreen == null) {
                helpScreen = new com.dradalix.dict.IntroCanvas(display, this, pageMode);
            }
            display.setCurrent(helpScreen);
            helpScreen = null;
        }
    }

    /**
     * Respond to keypad events.
     */
    protected void keyPressed(int keyCode) {
        // Up and left page back, right and down page forward, and fire opens the bookmark editor
        // for the current page.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
            case Canvas.LEFT:
                previousPage();
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                nextPage();
                break;
            case Canvas.FIRE:
                editBookmark();
                break;
        }

        // Checked on the raw key code after the game action switch, so key 9 opens the word picker
        // even if the device also maps it to a game action.
        if (keyCode == KEY_NUM9) {
            showWordPicker();
        }
    }

    /**
     * Respond to held down keys.
     */
    protected void keyRepeated(int keyCode) {
        // Holding a key repeats its action, so a held arrow keeps turning pages and a held fire
        // reopens the bookmark editor.
        keyPressed(keyCode);
    }

    /**
     * Respond to pointing device presses.
     */
    protected void pointerPressed(int x, int y) {
        // Maps the tap's x to a proportional offset and then subtracts the page size, the inverse
        // of the bookmark tick formula in paint. With width 240, a book length of 100000 and a
        // page size of 1000, a tap at x = 120 goes to 50000 - 1000 = 49000.
        if (book != null && book.getTotalLength() > 0) {
            if (y >= 0 && y <= tapZoneHeight) {
                navigateTo((x * book.getTotalLength()) / width - currentPage.size);
            }
        }
    }

    /**
     * Add the edited bookmark to the bookmark list.
     */
    public void onChapterEdited(Chapter bookmark) {
        // The list drops its oldest entry when it is already full, and saves after adding.
        bookmarkList.add(bookmark);
    }

    /**
     * Respond to an offset jump event.
     */
    public void onChapterSelected(Chapter bookmark) {
        // Called by the bookmark list when the user opens an entry.
        navigateTo(bookmark.offset);
    }

    /**
     * Respond to an offset jump event.
     */
    public void onPageChanged(int offset) {
        navigateTo(offset);
    }

    /**
     * Redisplay screen.
     */
    public void paint(Graphics g) {
        // Clears the whole screen to black first, so each paint redraws everything.
        System.gc();
        g.setColor(colorBlack);
        g.fillRect(0, 0, width, height);


        // With no book, an empty book or no page text, only the invalid-page message is drawn;
        // this also keeps the divisions by total length below from seeing zero.
        if (book == null || book.getTotalLength() == 0 || currentPage == null || currentPage.text == null) {
            g.setColor(colorWhite);
            g.drawString(Messages.getMessage(Messages.invalidPageMessage), 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }

        /*
         * Draw the scroll bar.
         */
        int currentFilePositionBarX;

        g.setColor(colorGray);  //灰色边框
        g.drawRect(0, 0, width, 2);
        g.setColor(colorBlue);//蓝色填充表示阅读进度
        // Bar length is the width times the end of the page over the total. With width 240, offset
        // 49000, page size 1000 and total 100000, it is 120 pixels.
        g.fillRect(0, 0, (width * (currentPage.offset + currentPage.size)) / book.getTotalLength(), 2);
        g.setColor(colorRed);  //绘制书签

        // Null until open() has run, so no ticks are drawn before then.
        if (bookmarkList != null) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                Chapter chapter = bookmarkList.get(i);

                // Each tick is shifted by the current page size, the same amount pointerPressed
                // subtracts, and is 3 pixels tall, one past the bar.
                currentFilePositionBarX = width * (chapter.offset + currentPage.size) / book.getTotalLength();
                g.drawLine(currentFilePositionBarX, 0, currentFilePositionBarX, 3);
            }
        }

        g.setFont(font);
        g.setColor(colorWhite);

        int x = leftPadding;
        int y = 0;

        int charCount, charIndex = 0, traceIndex;
        StringBuffer lineText;
        String thePageContent = currentPage.text;
        int thePageContentLen = thePageContent.length();
        // y counts the rows drawn, so at most rowCount lines appear even if text remains.
        while (charIndex < thePageContentLen && y < rowCount) {

            charCount = 0;
            traceIndex = 0;
            lineText = new StringBuffer("");
            // A line stops at columns - 1 half-width units or at a newline. A wide character can
            // overshoot: with 31 columns and 29 units used, one more CJK character makes 31.
            while (charIndex < thePageContentLen && charCount < (columns - 1)) {
                char testChar = thePageContent.charAt(charIndex++);

                // Carriage returns are dropped, so a CRLF line end breaks the line only once.
                if (testChar == '\r') {
                    continue;
                } else if (testChar == '\n') {
                    break;
                }
                lineText.append(testChar); //追加当前字符

                // Characters 1 to 255 take one unit; zero and everything above 255 take two.
                if (testChar > 0 && testChar < 256) {
                    charCount++;//单字节字符占半个宽度，其余占一个汉字宽度
                } else {
                    charCount += 2;
                }

            } // Append one char.
            // An empty line, such as one from two newlines in a row, is not drawn and uses no row,
            // so blank lines in the text do not appear.
            if (lineText.length() > 0) {


                /*
                         * Write the contents of this line of text to the
                         * screen.
                         */
                g.drawString(lineText.toString(), x, (y * lineHeight) + topPadding, Graphics.TOP | Graphics.LEFT);
                // Only drawn lines advance y.
                y++;
            }
        } // For each line of text (for each line of the screen).

    }




}
