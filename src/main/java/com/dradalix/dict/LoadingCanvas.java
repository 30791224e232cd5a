/*
 * Draws a waiting screen with a message, two copies of an image and a row of progress bars, each
 * bar standing for groupSize units of total. initialize checks total, clamps progress and fits the
 * bar count to the canvas width. setProgress clamps and repaints. Once the loader reports ready,
 * paint shows the result form instead.
 */
package com.dradalix.dict;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dradalix.ebook.DictionaryScreen;

public class LoadingCanvas extends Canvas
{

	public DictionaryScreen screen;
	private int progress;
	private int total;
	private boolean animated;
	private int pageCount;
	private static final int BAR_WIDTH = 8;
	private static final int MAX_BARS = 25;
	private int groupSize;
	private int canvasHeight = 20;
	private String loadingText = "请稍后...";
	private Font font;
	private int width;
	private int height;
	private int charWidthUnit;
	private int charsPerLine;
	private int charWidth;

	public LoadingCanvas(int total, int i, DictionaryScreen screen)
	{
		this.screen = screen;
		progress = i;

		initialize(total);
		try
		{
			initLayout();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initLayout() throws Exception {
		width = this.getWidth();
		height = this.getHeight();
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		// A zero width here makes the division below throw, which the constructor catches and
		// prints.
		charWidth = font.stringWidth("作者是张三") / 10;
		charsPerLine = width / charWidth;// 每行字数
	}

	protected void paint(Graphics g)
	{
			if (screen.dictionaryLoader.ready) {
				screen.display.setCurrent(screen.resultForm);
				return;
			}
				g.setFont(font);
			g.setColor(0xffffff);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0xb0a0fa);
		// The text is centred by its drawn width, in which a wide character counts twice.
		g.drawString(loadingText, Math.abs(width - font.stringWidth(loadingText)) / 2,
				g.getClipHeight() / 2 - 40,
				Graphics.TOP | Graphics.LEFT);
		try{
			g.drawImage(Image.createImage("/qq_go.png"), width / 2 - 40,
					g.getClipHeight() / 2 - 20, Graphics.TOP
							| Graphics.LEFT);
			g.drawImage(Image.createImage("/qq_go.png"), width / 2 - 20,
					g.getClipHeight() / 2 - 20, Graphics.TOP
							| Graphics.LEFT);
		}catch(Exception e){
			
		}
			int offsetY = g.getClipHeight()/2 + 3;
			g.translate(0, offsetY);
		int initialPaintIdx = 0;
		// A clip that starts at x 30 starts at bar (30 - 6) / 8 = 3, and a clip 5 pixels wide
		// repaints only that bar.
		int finalPaintIdx = pageCount;
		if (g.getClipX() > 0)
			initialPaintIdx = (g.getClipX() - 2 * 3) / BAR_WIDTH;
		if (g.getClipWidth() == 5)
			finalPaintIdx = initialPaintIdx + 1;
		int b = pageCount - 1;
		int b1 = b * b;
		for (int i = initialPaintIdx; i < finalPaintIdx; i++) {
			int h;
			// With pageCount 25 (b 24, b1 576) the shaped height is 5 at bar 0, 10 at bar 12 and
			// 25 at bar 24; otherwise each bar is 15 high.
			if (animated && pageCount > 1) {
				int a = i * ((b - i) << 1) / b1;
				int b2 = 20 * (i * i) / b1;
				h = 5 + a + b2;
			} else {
				h = 15;
			}

			// With groupSize 4 and progress 10, bars 0 and 1 (4 and 8 units) are filled and bar 2
			// (12) is outlined; at progress equal to total all are filled.
			if (groupSize * (i + 1) > progress && progress != total) {
				g.setStrokeStyle(1);
				g.drawRect((i * BAR_WIDTH) + (g.getClipWidth() / 6) + 1, (15 - h), 5, h);
				g.setStrokeStyle(0);
			} else
				g.fillRect((i * BAR_WIDTH) + (g.getClipWidth() / 6) + 1, (15 - h), 6,
						h + 1);
		}

		g.translate(0, -offsetY);
	}

	public void setProgress(int i)
	{
		progress = i;
		clampProgress();
		repaint();
	}

	public int getProgress()
	{
		return progress;
	}

	public void setTotal(int i)
	{
		initialize(i);
	}

	public int getTotal()
	{
		return total;
	}

	public boolean isAnimated()
	{
		return animated;
	}

	public void setLabel(String s)
	{

	}

	int computeHeight(int i)
	{
		canvasHeight = 30;
		return canvasHeight;
	}

	/**
	 * Returns canvasHeight, 20 until computeHeight sets 30, and initLayout takes its height from
	 * here.
	 */
	public int getHeight()
	{
		return canvasHeight;
	}

	private void computePageCount()
	{
		int i = getWidth();
		i -= 8;
		pageCount = i / BAR_WIDTH;
		if (pageCount > total)
			pageCount = total;
	}

	/**
	 * Rounds the group size up, then recounts bars: total 100 over 29 bars gives groupSize 4 and
	 * 25 bars; a total that fits gives groupSize 1.
	 */
	private void computeGrouping()
	{
		int i = 1;
		groupSize = 1;
		if (total <= pageCount)
			return;
		int j = total / pageCount;
		if (total % pageCount != 0)
			j++;
		groupSize = j;
		j = total / groupSize;
		i = j;
		if (total % groupSize != 0)
			i++;
		pageCount = i;
	}

	private int clampProgress()
	{
		if (progress < 0)
			progress = 0;
		else if (progress > total)
			progress = total;
		return progress;
	}

	private void initialize(int i)
	{
		// The constructor and setTotal both reach this check, so a non-positive total throws
		// IllegalArgumentException from either.
		if (i <= 0)
			throw new IllegalArgumentException();
		total = i;
		clampProgress();
		computePageCount();
		computeGrouping();
	}

	public void setMessage(String s)
	{
		loadingText = s;
	}

}
