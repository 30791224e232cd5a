/*
 * Draws the current page of a BookReader and maps commands and keys to paging, bookmarks, history,
 * search and the word selector. start must run before show, because it computes the line layout,
 * hands it to the reader and creates the helper screens. The helper screens call back through the
 * PositionListener methods to move the page. Saving on exit writes the file name and page into
 * ExitPosition. The public layout fields let WordSelectCanvas lay out the same page in the same
 * lines.
 */
package com.dradalix.ebook;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ReaderCanvas extends Canvas implements CommandListener, Pageable, PositionListener {
	private com.dradalix.cache.BookCanvas dictionaryMenu = null;

	public int asciiWidth, charWidth; //TXT文件字体的宽度
	private int fontMode;

	public BookList bookmarks = null; //保存该书所有的书签

	// constants
	private final int whiteColor = 0x00FFFFFF;
	private final int blackColor = 0x00000000;
	private final int redColor = 0x00FF0000;
	private final int greenColor = 0x0000FF00;
	private final int blueColor = 0x000000FF;
	private final int grayColor = 0x00CCCCCC;
	private final int cyanColor = 0x0000FFFF;
	private final int backCommandType = Command.BACK;
	private final int cancelCommandType = Command.CANCEL;
	/**
	 * Taps are only handled at y from 0 to this value, the strip at the top where the progress bar
	 * is drawn.
	 */
	private final int maxRowCount = 12;

	private BookReader book = null;

	public PageData currentPage = null;

	private BookmarkEditor bookmarkStore;
	private BookmarkList history;
	private GotoPageForm searchForm;

        /**
         * Created on the first dictionary use and reset on later ones, so each canvas reuses one
         * word selector.
         */
        public WordSelectCanvas readerView;//选择单词类

	//图形界面相关
	private Font font;
	/**
	 * These layout values are public so WordSelectCanvas can place its lines and underlines
	 * exactly where this canvas draws the text.
	 */
	public int screenWidth;
	private int screenHeight;
	public int lineCount, charsPerLine, lineHeight;
	public int topOffset, leftOffset;
	private int bufferSize;
	
	private Command saveExitCommand;
	private Command firstPageCommand;
	private Command prevPageCommand;
	private Command nextPageCommand;
	private Command bookmarkCommand;
	private Command historyCommand;
	private Command searchCommand;
	private Command dictionaryCommand;

	public Display display;
	private Displayable parentScreen;
	
	public ReaderCanvas() {
		super();
		
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		lineHeight = font.getHeight();
		
		prevPageCommand = new Command(LocalizedStrings.getString(9), Command.OK, 1);
		nextPageCommand = new Command(LocalizedStrings.getString(10), Command.SCREEN, 2);
		firstPageCommand = new Command(LocalizedStrings.getString(11), Command.SCREEN, 3);
		saveExitCommand = new Command(LocalizedStrings.getString(3), Command.BACK, 3);
		bookmarkCommand = new Command(LocalizedStrings.getString(12), Command.SCREEN, 4);
		historyCommand = new Command(LocalizedStrings.getString(5), Command.SCREEN, 4);
		searchCommand = new Command(LocalizedStrings.getString(13), Command.SCREEN, 5);
		dictionaryCommand = new Command("M版词典", Command.SCREEN, 5);

		this.addCommand(prevPageCommand);
		this.addCommand(nextPageCommand);
		this.addCommand(firstPageCommand);
		this.addCommand(saveExitCommand);
		this.addCommand(bookmarkCommand);
		this.addCommand(historyCommand);
		this.addCommand(searchCommand);
		this.addCommand(dictionaryCommand);

		this.addCommand(new Command("帮助", Command.HELP, 1));

		this.setCommandListener(this);
	}

	private void computeLayout() {
		// called only by start
		
		int m = 0;

        // m is the width of one half-width unit: ten ASCII letters divided by ten, or in font mode
        // 0 five CJK characters divided by ten, so a wide character takes two units. E.g. a width
        // of 176 with m 6 gives 29 units per line and a left margin of (176 % 6) / 2 = 1.
        if (fontMode == 0)
			m = font.stringWidth( "作者是张三" ) / 10;
		else
			m = font.stringWidth( "abcdefghij" ) / 10;

		this.charsPerLine = screenWidth / m;
		this.asciiWidth = font.stringWidth( "abcdefghij" ) / 10 - 1;
		this.leftOffset = (screenWidth % m) / 2;
		// E.g. a height of 208 with line height 16 gives 13 lines and a top margin of 0, which is
		// raised to 2 to clear the progress bar.
		this.lineCount = screenHeight / lineHeight;
		this.topOffset = (screenHeight - (lineCount * lineHeight)) / 2;
		if (topOffset < 2)
			topOffset = 2;
		// Two bytes per unit plus two extra units per line, e.g. 13 lines of 29 units give 13 * 31
		// * 2 = 806.
		this.bufferSize = lineCount * (charsPerLine + 2) * 2;
	}

	public void start(BookReader bookReader, int fontMode, BookList b) {
		this.bookmarks = b;
		
		this.book = bookReader;

		this.fontMode = fontMode;
		
		computeLayout();
		bookReader.setPageLayout(lineCount, charsPerLine, bufferSize, screenWidth);

		// The editor, history and search form are created only while still null, so a later start
		// keeps the ones built for the first book.
		if (bookmarkStore == null)
			bookmarkStore = new BookmarkEditor(book.getFileSize());

		if (history == null)
			history = new BookmarkList(book.getFileName(), book.getFileSize());

		if (searchForm == null)
			searchForm = new GotoPageForm();
	}

	public BookReader getBook() {
		return book;
	}

	public void show(Display display, Displayable parent, int initPage) {
		this.display = display;
		this.parentScreen = parent;

		// The canvas becomes current before the first page is loaded and repainted.
		this.display.setCurrent(this);
		gotoPage(initPage);
	}

	private void saveAndExit() {
		// Only the path and page are saved here; the book is closed before the parent screen
		// returns.
		ExitPosition.bookPath = book.getFileName();
		ExitPosition.page = currentPage.page;
		ExitPosition.saveBook();
		book.close();
		display.setCurrent(parentScreen);
	}

	private void nextPage() {
		// nextPage takes the reader's previousPage result and prevPage takes its nextPage result.
		currentPage = book.previousPage();
		repaint();
	}

	private void prevPage() {
		currentPage = book.nextPage();
		repaint();
	}

	private void gotoPage(int i) {
		currentPage = book.seekTo(i);
		repaint();
	}

	/**
	 * The bookmark label is the first 20 chars of the page, or the whole text of a shorter page.
	 */
	private void openBookmarks() {
		HistoryEntry entry = new HistoryEntry();
		entry.page = currentPage.page;
                entry.setText(currentPage.text.substring(0, Math.min(20, currentPage.text.length())));
		bookmarkStore.show(entry, display, this);
	}

	private void openHistory() {
		history.show(display, this);
	}

	private void openSearch() {
		searchForm.show(book, display, this);
	}

        private void openDictionary() {
            if (readerView == null) {
                readerView = new WordSelectCanvas(this);
            } else {
                readerView.reset(this);
            }
            display.setCurrent(readerView);
        }

	public void commandAction(Command cmd, Displayable d) {
		if (cmd == saveExitCommand)
			saveAndExit();
		else if (cmd == firstPageCommand ) {
			gotoPage(0);
		} else if (cmd == prevPageCommand) {
			prevPage();
		} else if (cmd == nextPageCommand) {
			nextPage();
		} else if (cmd == bookmarkCommand) {
			openBookmarks();
		} else if (cmd == historyCommand) {
			openHistory();
		} else if (cmd == searchCommand) {
			openSearch();
                } else if (cmd == dictionaryCommand) {
                        openDictionary();
		}

		// The help command has no field, so it is recognised by its type after the other checks;
		// clearing dictionaryMenu afterwards makes each press build a new BookCanvas.
		if (cmd.getCommandType() == Command.HELP) {
			if (dictionaryMenu == null) {
				dictionaryMenu = new com.dradalix.cache.BookCanvas(display, this, 2);
			}
			display.setCurrent(dictionaryMenu);
                        dictionaryMenu = null;
		}
	}

	protected void keyPressed(int keyCode) {
		// Left and up both call nextPage, right and down call prevPage, and the centre key opens
		// the bookmark editor.
		switch(getGameAction(keyCode)) {
			case Canvas.LEFT:
				nextPage();
				break;
			case Canvas.RIGHT:
				prevPage();
				break;
			case Canvas.UP:
				nextPage();
				break;
			case Canvas.DOWN:
				prevPage();
				break;
			case Canvas.FIRE: // center
				openBookmarks();
				break;
			default:
				break ;
		}

		// Key 9 is checked on the raw key code, separately from the game action switch above.
		switch(keyCode) {
			case Canvas.KEY_NUM9:
				openDictionary();
				break;
			default:
				return;
		}
	}
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void pointerPressed(int mx, int my) {
		if (book == null || book.getFileSize() <= 0)
			return;
		// x picks a position by proportion, e.g. x 120 on a width of 240 in a 10000-byte file with
		// page offset 0 seeks to 5000.
		if (my < 0 || my > maxRowCount)
			return;
		gotoPage(mx * book.getFileSize() / screenWidth - currentPage.offset);
	}

	public void addHistory(HistoryEntry entry) {
		history.addBookmark(entry);
	}

	public void jumpToEntry(HistoryEntry entry) {
		gotoPage(entry.page);
	}

	/**
	 * GotoPageForm calls this when cancelled, passing the book's current offset.
	 */
	public void jumpToPage(int i) {
		gotoPage(i);
	}
	
	public void paint(Graphics g) {
		System.gc();
		g.setColor(blackColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Without a book, with an empty file or with no page text, only message 14 is drawn; this
		// also avoids the divisions by file size below.
		if ((book == null) || (book.getFileSize() == 0) || (currentPage == null) || (currentPage.text == null)) {
			g.setColor(whiteColor);
			g.drawString(LocalizedStrings.getString(14),
					0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}

		// draw location progress bar
		g.setColor(grayColor);
		g.drawRect(0, 0, screenWidth, 2);
		g.setColor(blueColor);
		// The blue bar is the share of the file before page + offset, e.g. 2500 of 10000 on a
		// width of 240 fills 60 pixels.
		g.fillRect(0, 0, (screenWidth * (currentPage.page + currentPage.offset) / book.getFileSize()), 2);
		g.setColor(redColor);
		
		// paint the history marks
		if (history != null) {
			for (int i = 0; i < history.count(); i++) {
				HistoryEntry entry = history.getBookmark(i);
				// Each history entry is drawn as a red tick at its own share of the screen width.
				int x = screenWidth * (entry.page + currentPage.offset) / book.getFileSize();
				g.drawLine(x, 0, x, 3);
			}
		}
		
		g.setFont(font);
		g.setColor(whiteColor);

		int li = 0; //渲染的行数
		int di = 0; //未渲染的字符位置标记
		String dt = currentPage.text;

                //规划每行显示的单字符
	        while (di < dt.length() && (li < lineCount)) {
                    int charCount = 0;
                    int charWidths = 0; 
                    StringBuffer line = new StringBuffer("");

	            // Characters 1 to 255 count as one unit and all others as two. A line ends before
	            // reaching charsPerLine units, at a newline or at the end of the text, and
	            // carriage returns are dropped.
	            while ((di < dt.length()) && (charCount < charsPerLine - 1)) {
	                char c = dt.charAt(di);
			di++;

			if (c == '\r')
			    continue;
			if (c == '\n')
			    break;

			line.append(c);

			if ((c > 0x00) && (c < 0x100)) {
			    charCount++;
			} else {
			    charCount += 2;
			}
	            }

	            // An empty line, such as a newline right after another, is not drawn and takes no
	            // row.
	            if (0 != line.length()) {
			g.drawString(line.toString(), leftOffset, li * lineHeight + topOffset, Graphics.TOP | Graphics.LEFT);
			li++;
	            }
            }
	}
}
