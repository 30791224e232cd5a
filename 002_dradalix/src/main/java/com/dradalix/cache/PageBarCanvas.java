/*
 * Shows a wait screen while a dictionary lookup runs and switches to the dictionary form once the
 * session's lookupDone flag is set. Besides a message and two images it draws a row of bars, each
 * standing for pagesPerBlock pages. Bars up to currentPage are filled and the rest are outlined.
 * setCount splits pageCount into itemsPerRow bars, and setPage clamps and repaints.
 */
package com.dradalix.cache;

import com.dradalix.ebook.DictionaryController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PageBarCanvas extends Canvas {
   public DictionaryController app;
   private Font font;
   private int canvasWidth;
   private int canvasHeight;
   private int spacing;
   private int charsPerLine;
   private int charWidth;
   private int currentPage;
   private int pageCount;
   private boolean showCurve;
   private int itemsPerRow;
   private static final int CELL_WIDTH = 8;
   private static final int BAR_HEIGHT = 25;
   private int pagesPerBlock;
   private int rowHeight = 20;
   private String waitMessage = "请稍后...";

   public PageBarCanvas(int pageCount, int currentPage, DictionaryController app) {
      this.app = app;
      this.showCurve = this.showCurve;
      this.currentPage = currentPage;
      this.setCount(pageCount);

      try {
         this.initLayout();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * getHeight is overridden to return rowHeight, so canvasHeight gets 20 here, not the screen
    * height. Font 32, 0, 0 is a monospace, plain, medium font.
    */
   private void initLayout() throws Exception {
      this.canvasWidth = super.getWidth();
      this.canvasHeight = this.getHeight();
      this.font = Font.getFont(32, 0, 0);
      this.charWidth = this.font.stringWidth("作者是张三") / 10;
      this.charsPerLine = this.canvasWidth / this.charWidth;
   }

   protected void paint(Graphics g) {
      if (this.app.bookSession.lookupDone) {
         this.app.display.setCurrent(this.app.dictForm);
      } else {
         g.setFont(this.font);
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
         g.setColor(176, 160, 250);
         // Anchor 20 is TOP | LEFT; x is half the gap between the message length and charsPerLine,
         // counted in charWidth units.
         g.drawString(this.waitMessage, (Math.abs(this.waitMessage.length() - this.charsPerLine) / 2) * this.charWidth, g.getClipHeight() / 2 - 40, 20);

         try {
            g.drawImage(Image.createImage("/qq_go.png"), this.canvasWidth / 2 - 40, g.getClipHeight() / 2 - 20, 20);
            g.drawImage(Image.createImage("/qq_go.png"), this.canvasWidth / 2 - 20, g.getClipHeight() / 2 - 20, 20);
         } catch (Exception e) {
         }

         int barTop = g.getClipHeight() / 2 + 3;
         g.translate(0, barTop);
         int first = 0;
         int last = this.itemsPerRow;
         // On a partial repaint only bars from the clip's x onward are drawn, and a clip 5 pixels
         // wide draws a single bar.
         if (g.getClipX() > 0) {
            first = (g.getClipX() - 6) / 8;
         }

         if (g.getClipWidth() == 5) {
            last = first + 1;
         }

         int span = this.itemsPerRow - 1;
         int spanSquared = span * span;

         for(int i = first; i < last; ++i) {
            int barHeight;
            if (this.showCurve && this.itemsPerRow > 1) {
               // The curve rises from 5 pixels at the first bar to 25 at the last: at i = span the
               // middle term is 0 and the last term is 20.
               barHeight = 5 + (i * (span - i) << 1) / spanSquared + 20 * (i * i) / spanSquared;
            } else {
               barHeight = 15;
            }

            // Example with pagesPerBlock 4 and currentPage 10: bars 0 and 1 (4 and 8) are filled,
            // bar 2 (12 > 10) gets a dotted outline. When currentPage equals pageCount every bar
            // is filled.
            if (this.pagesPerBlock * (i + 1) > this.currentPage && this.currentPage != this.pageCount) {
               g.setStrokeStyle(1);
               g.drawRect(i * 8 + g.getClipWidth() / 6 + 1, 15 - barHeight, 5, barHeight);
               g.setStrokeStyle(0);
            } else {
               g.fillRect(i * 8 + g.getClipWidth() / 6 + 1, 15 - barHeight, 6, barHeight + 1);
            }
         }

         g.translate(0, -barTop);
      }
   }

   public void setPage(int page) {
      this.currentPage = page;
      this.clampPage();
      super.repaint();
   }

   public int getPage() {
      return this.currentPage;
   }

   public void setPageCount(int count) {
      this.setCount(count);
   }

   public int getPageCount() {
      return this.pageCount;
   }

   public boolean isCurveShown() {
      return this.showCurve;
   }

   public void setHint(String hint) {
   }

   int setRowHeight(int height) {
      this.rowHeight = 30;
      return this.rowHeight;
   }

   public int getHeight() {
      return this.rowHeight;
   }

   private void computeItemsPerRow() {
      this.itemsPerRow = (super.getWidth() - 8) / 8;
      if (this.itemsPerRow > this.pageCount) {
         this.itemsPerRow = this.pageCount;
      }

   }

   /**
    * Example on a 240-pixel canvas with 100 pages: itemsPerRow starts at (240 - 8) / 8 = 29,
    * pagesPerBlock is 100 / 29 rounded up to 4, and itemsPerRow becomes 100 / 4 = 25. With at most
    * 29 pages each bar is one page.
    */
   private void computeRows() {
      this.pagesPerBlock = 1;
      if (this.pageCount <= this.itemsPerRow) {
         return;
      }

      this.pagesPerBlock = this.pageCount / this.itemsPerRow;
      if (this.pageCount % this.itemsPerRow != 0) {
         ++this.pagesPerBlock;
      }

      this.itemsPerRow = this.pageCount / this.pagesPerBlock;
      if (this.pageCount % this.pagesPerBlock != 0) {
         ++this.itemsPerRow;
      }

   }

   /**
    * Keeps currentPage within 0 to pageCount inclusive.
    */
   private int clampPage() {
      if (this.currentPage < 0) {
         this.currentPage = 0;
      } else if (this.currentPage > this.pageCount) {
         this.currentPage = this.pageCount;
      }

      return this.currentPage;
   }

   /**
    * A count of zero or less throws IllegalArgumentException before any field changes; computeRows
    * needs computeItemsPerRow to have run first.
    */
   private void setCount(int count) {
      if (count <= 0) {
         throw new IllegalArgumentException();
      } else {
         this.pageCount = count;
         this.clampPage();
         this.computeItemsPerRow();
         this.computeRows();
      }
   }

   public void setWaitMessage(String message) {
      this.waitMessage = message;
   }
}
