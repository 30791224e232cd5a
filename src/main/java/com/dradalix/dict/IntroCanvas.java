/*
 * Paged intro screen: type 1 picks the dictionary pages and any other value the e-book pages.
 * layout sizes a text grid from the font, and paint wraps the current page by character in white
 * on black. Text that does not fit carries into the next page, and the trailing empty page of each
 * set shows what the page before it left over. OK moves to the next page, wrapping to the first
 * after the last; BACK returns to previousScreen.
 */
package com.dradalix.dict;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class IntroCanvas extends Canvas implements CommandListener {
	private Font font;

	private int screenWidth;
	private int screenHeight;
	private int linesPerPage;
	private int charsPerLine;
	private int lineHeight;
	private int topMargin;
	private int leftMargin;
	private int pageSize;

	public Display display;
	public Displayable previousScreen;
	
	private String[] dictIntroPages = {
		"欢迎使用M家族新成员--M版词典1.0\n"
				+ "**本词典收集了四、六级除短语外的6073个单词。\n"
				+ "**本词典能自动调整数据库缓存，以保证最快时间找到您的单词\n" ,
		
		"**M版词典之魔鬼词典版即将推出，各位要添加自己的个性条目解释，请与站长联系\n",	
		
		"注意事项：\n" + "1.本词典可以设置进度条是否可用，当可用时会占用一定处理时间。根据个人喜好请自行选择\n",
		"2.由于缓存大小与查询速度息息相关，当您的缓存空间不够存储已查单词信息时，词典将会释放缓存以"
				+ "记录新条目,会占用一定时间。",
		"\n------\n" + "本词典由追求完美的Lumo荣誉出品\n"
				+ "CopyRight 2005.7 Lumo作品\n"
				+ "QQ:12345678\n"
				+ "网址:\n"
				+ "http://ebook.example\n"
				+ "E-mail:\n"
				+ "contact@ebook.example",
		""
	};
	private String[] ebookIntroPages = {
		"欢迎使用M家族新成员--M版电子书1.2\n" + "**本电子书内嵌了M版词典v1.0，您阅读英文书籍时更方便啦。\n"
				+ "**本电子书之内嵌M版词典,根据需要，将推出更大容量的词库\n" ,

        "**本电子书自带单词拾取器，可以从您阅读的当前页选取不懂的单词进行查询，免除您输入单词之苦\n",
        		
        "**M版词典之魔鬼词典版即将推出，各位要添加自己的个性条目解释，请与站长联系\n",
        
        "使用方法：\n" + "1.下翻页：DOWN、RIGHT和6、8键；上翻页：UP、LEFT和2、4键；选择键：CENTER和5键(电子书及单词拾取器)\n",
        "2.一键M版词典：9\n"
		+ "注意事项：\n" + "使用M版词典查询时，单词大小写敏感\n",
		"\n------\n" + "本M版电子书由追求完美的Lumo荣誉出品\n"
				+ "CopyRight 2005.7 Lumo作品\n"
				+ "QQ:12345678\n"
				+ "网址:\n"
				+ "http://ebook.example\n"
				+ "E-mail:\n"
				+ "contact@ebook.example",
		""
	};
    private String[] pages = {""};
	/**
	 * Text left over by the last painted page, to be put in front of the next page.
	 */
	private String pendingText = "";
	int pageIndex = 0;
	// The text of the page on screen, carried-over text first, and the page it was made for.
	private String pageText = "";
	private int shownIndex = -1;


	public IntroCanvas(Display display, Displayable previousScreen,int type) {
		try {
			this.display = display;
			this.previousScreen = previousScreen;
			if(type==1) pages=dictIntroPages;else pages=ebookIntroPages;
			layout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void layout()throws Exception {
		screenWidth = getWidth();
		screenHeight = getHeight();		
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);		
		// Half the width of one of the sample's wide characters serves as the unit: ASCII counts
		// one unit and other characters two. E.g. a 60-pixel sample gives 6, and a 176-pixel
		// screen then holds 29 units per line with a left margin of 1.
		int charWidth = font.stringWidth("作者是李华") / 10;        
		charsPerLine = screenWidth / charWidth;
		leftMargin = screenWidth % charWidth / 2;
		lineHeight = font.getHeight();
		linesPerPage = screenHeight / lineHeight;
		// Leftover height is split above and below, but the margin is never under 2 pixels; 208
		// pixels with 16-pixel lines gives 13 lines and a margin raised from 0 to 2.
		topMargin = (screenHeight - (linesPerPage * lineHeight)) / 2;
		if(topMargin < 2)topMargin = 2;
		pageSize = linesPerPage * (charsPerLine + 2) * 2;
		setCommandListener(this);
		addCommand(new Command("返回", Command.BACK, 1));
		addCommand(new Command("下一页", Command.OK, 1));
	}
	public void commandAction(Command c, Displayable d) {
		if(c.getCommandType()==Command.BACK){
			display.setCurrent(previousScreen);
		}
		if(c.getCommandType()==Command.OK){
		   // paint, not this method, wraps an index past the last page back to 0.
		   pageIndex+=1;
		   repaint();
		}
	}

	protected void paint(Graphics g) {
		System.gc();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(0xffffff);
		int i = 0;
		int l = 0; // lines drawn
		// Wrapping also drops the carried text, so the first page starts clean.
		if(pageIndex>=pages.length){
			pageIndex=0;
			pendingText="";
		}
		// The carried-over text joins a page once, when it is first painted, so a repaint of the
		// same page shows the same text.
		if(pageIndex != shownIndex) {
			pageText = pendingText + pages[pageIndex];
			shownIndex = pageIndex;
		}
		String page = pageText;
		int k = page.length();
		while(i < k && l < linesPerPage) {
			int j = 0; // width of the current line
			StringBuffer line = new StringBuffer("");
			// The loop stops one unit short of charsPerLine, so an ASCII line holds charsPerLine-1
			// characters, while a last wide character can bring the line to charsPerLine.
			while(i < k && j < charsPerLine - 1) {
				char char_curr = page.charAt(i++);
				if(char_curr == '\r')
					continue;
				// A newline is consumed and ends the line; carriage returns are dropped.
				if(char_curr == '\n')
					break;
				line = line.append(char_curr);
				j += (char_curr > '\0' && char_curr < 256 ? 1 : 2);
			}
			// Empty lines are neither drawn nor counted, so blank lines in the text disappear.
			if(line.length() > 0) {
				g.drawString(line.toString(), leftMargin, l * lineHeight + topMargin, Graphics.LEFT | Graphics.TOP);
				l++;
			}
		}
		// text that did not fit is carried over to the next page
		if(page.length() != i) {
			pendingText = page.substring(i, page.length());
		} else {
			pendingText = "";
		}
	}
	   	
}
