/*
 * Lets the user pick an English word on the reader's current page and look it up. A full paint
 * lays out the page in the same lines as ReaderCanvas, using its public layout fields, and records
 * each run of ASCII letters with its x offset, width and row, along with the first word index of
 * each line. Key presses move the selection by word or by line and repaint only the two affected
 * underlines, black under the old word and red under the new one. reset clears the selection so
 * the next paint lays the page out again. A lookup passes the selected word and the reader to a
 * DictionaryController created on first use.
 */
package com.dradalix.ebook;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WordSelectCanvas extends Canvas implements CommandListener {

    public ReaderCanvas book;
    private Command selectCommand;
    private Command backCommand;

    private String text = "";

    private Font font;

    private int entryCount = 0;//每一页的词数
    private String [][] entries = null;//该页的词条[i][0]是词 [i][1]是字体的开始位置 [i][2]字体宽度 [i][3]是行数
    /**
     * Index into entries of the selected word; previousEntry is the word whose underline is erased
     * on the next paint.
     */
    private int currentEntry = 0;
    private int previousEntry = 0;

    /**
     * lineStarts[i] is the index of the first word recorded on drawn line i; a line without words
     * holds the index the next word will get.
     */
    private int [] lineStarts = new int[20];

    /**
     * The number of lines the last full layout drew; only their lineStarts belong to this page.
     */
    private int lineCount = 0;

    /**
     * False makes paint clear the screen and lay the page out again; true makes it only move the
     * underline.
     */
    private boolean showingDetail = false;

    private DictionaryController dictionaryView;

    public WordSelectCanvas (ReaderCanvas book) {
        this.book = book;

        if (entries == null) {
            entries = new String[150][4];//这儿是很大了，要不下面数组越界
        }

        selectCommand = new Command ( "选择", Command.OK, 1);
        backCommand = new Command ( "返回", Command.BACK, 3);

        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        
        addCommand (selectCommand);
        addCommand (backCommand);
        setCommandListener(this);
    }
    
    /**
     * Called when ReaderCanvas reuses this canvas; setting showingDetail to false forces a full
     * layout on the next paint.
     */
    public void reset(ReaderCanvas book) {
        this.book = book;
        currentEntry = 0;
        previousEntry = 0;
        entryCount = 0;
        showingDetail = false;
    }
    
    public void commandAction (Command c, Displayable d) {
        if (c == backCommand) {
            // Returns to the reader canvas through its display.
            book.display.setCurrent (book);
        } else if (c == selectCommand) {
            lookupWord();
        } 
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void pointerPressed(int x, int y) { }

    protected void keyPressed(int keyCode) {
        // Number keys are tried first and return, so a key that also has a game action acts only
        // once.
        switch (keyCode) {
            case Canvas.KEY_NUM4:
                prevEntry();
                return;
            case Canvas.KEY_NUM6:
                nextEntry();
                return;
            case Canvas.KEY_NUM2:
                prevLine();
                return;
            case Canvas.KEY_NUM8:
                nextLine();
                return;
            case Canvas.KEY_NUM5:
                lookupWord();
                return;
            default:
                break;
        }

        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                prevLine();
                return;
            case Canvas.LEFT:
                prevEntry();
                return;
            case Canvas.DOWN:
                nextLine();
                return;
            case Canvas.RIGHT:
                nextEntry();
                return;
            case Canvas.FIRE:
                lookupWord();
                return;
            default:
                return;
        }
    }
    
    public void paint(Graphics g) {
        System.gc();
        g.setFont(font);
        if (showingDetail) { //对当前的词条上色
            g.setColor (0x00000000);

            // prevEntry on a page without words leaves -1, so both indexes go back to 0.
            if(previousEntry == -1 || currentEntry == -1) {
                previousEntry = 0;
                currentEntry = 0;
            }

            if (previousEntry < entryCount) {
                 // The underline's y is the bottom of the word's row, because entries[i][3] is row
                 // + 1; drawing it in black on the black background erases the old red line.
                 g.drawLine ( book.leftOffset + Integer.parseInt (entries[previousEntry][1]) , book.lineHeight * Integer.parseInt (entries[previousEntry][3]) + book.topOffset , book.leftOffset + Integer.parseInt (entries[previousEntry][1]) + Integer.parseInt (entries[previousEntry][2]) , book.lineHeight * Integer.parseInt (entries[previousEntry][3]) + book.topOffset);
            }

            g.setColor (0x00ff0000);
            if (currentEntry < entryCount) {
                 g.drawLine ( book.leftOffset + Integer.parseInt (entries[currentEntry][1]) , book.lineHeight * Integer.parseInt (entries[currentEntry][3]) + book.topOffset , book.leftOffset + Integer.parseInt (entries[currentEntry][1]) + Integer.parseInt (entries[currentEntry][2]) , book.lineHeight * Integer.parseInt (entries[currentEntry][3]) + book.topOffset);
            }
        } else {

            g.setColor (0x00000000);
            g.fillRect (0, 0, getWidth(), getHeight());

            g.setColor(0x00FFFFFF);

            int li = 0; //渲染的行数
            int ti = 0; //渲染的字符位置标记

            String text = book.currentPage.text;
            // A full layout records the words of the page from the first one again.
            entryCount = 0;
            lineCount = 0;

            //规划每行显示的单词（整个单词）
            while (ti < text.length () && (li < book.lineCount)) {
                int charCount = 0;
                int charWidths = 0;
                StringBuffer line = new StringBuffer("");
                StringBuffer word = new StringBuffer("");
                int wordLength = 0;

                // Set before the line is read, so it names the next word's index even when the
                // line holds no word.
                lineStarts[li] = entryCount;

                while ( (ti < text.length()) &&
                        (charCount < book.charsPerLine - 1)) {

                    char c = text.charAt(ti++);

                    // Only ASCII letters join a word. Any other character, newline included, ends
                    // the word being built and records it, up to entries.length words.
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        word.append(c);
                        wordLength++;
                    } else if(0 != wordLength && entryCount < entries.length) {
                        entries [entryCount][0] = word.toString();
                        // The closing character is not appended yet, so the line's width ends at
                        // the word and this difference is its start, e.g. the line "a cat" with
                        // the word "cat" gives width("a cat") - width("cat").
                        entries [entryCount][1] = String.valueOf( font.stringWidth(line.toString()) - font.stringWidth(word.toString()) ) ;
                        entries [entryCount][2] = String.valueOf( font.stringWidth(word.toString()) );
                        entries [entryCount][3] = String.valueOf( (li + 1) );
                        entryCount++;
                        word = new StringBuffer("");
                        wordLength = 0;
                    }
                    
                    if (c == '\r')
                        continue;
                    if (c == '\n')
                        break;

                    line.append(c);

                    if ((c > 0x00) && (c < 0x100)) {
                        charCount++;
                        charWidths += book.asciiWidth;
                    } else {
                        charCount += 2;
                        charWidths += book.charWidth << 1;
                    }

                }

                if (0 != line.length()) {
                    
                    // A word still open when the line wraps is recorded here, and its remaining
                    // letters start a new word on the next line.
                    if ( !(word.toString().trim().equals("")) && entryCount < entries.length ) {
                        entries [entryCount][0] = word.toString();
                        entries [entryCount][1] = String.valueOf( font.stringWidth(line.toString()) - font.stringWidth(word.toString()) ) ;
                        entries [entryCount][2] = String.valueOf( font.stringWidth(word.toString()) );
                        entries [entryCount][3] = String.valueOf( (li + 1) );
                        entryCount++;
                        word = new StringBuffer("");
                        wordLength = 0;
                    }

                    g.drawString(line.toString(), book.leftOffset, li * book.lineHeight + book.topOffset, Graphics.TOP | Graphics.LEFT);
                    li++;
                    // lineCount counts only drawn lines, which bounds the lineStarts searches in
                    // prevLine and nextLine.
                    lineCount = li;
                }
                
            }
            
            // After a full layout, the first word of the page is underlined in red.
            if (0 != entryCount) {
                g.setColor (0x00ff0000);
                g.drawLine ( book.leftOffset + Integer.parseInt (entries[0][1]) , book.lineHeight * Integer.parseInt (entries[0][3]) + book.topOffset , book.leftOffset + Integer.parseInt (entries[0][1]) + Integer.parseInt (entries[0][2]) , book.lineHeight * Integer.parseInt (entries[0][3]) + book.topOffset);
            }

        }
    }

    private void prevEntry() {
        showingDetail = true;
        previousEntry = currentEntry;
        currentEntry--;

        // Wraps from the first word to the last; with no words this gives -1, which paint resets
        // to 0.
        if ( currentEntry < 0 ) {
            currentEntry = entryCount - 1;
        }

        repaint();
    }

    private void nextEntry() {
        showingDetail = true;
        previousEntry = currentEntry;
        currentEntry++;

        // Moving past the last word wraps back to the first.
        if (currentEntry >= entryCount) {
            currentEntry = 0;
        }

        repaint();
    }

    private void prevLine() {
        int ln = 0;

        // ln stops at the first line that starts after the current word, so the current line is ln
        // - 1 and the previous line is ln - 2.
        for (ln = 0; (ln < lineCount) && (lineStarts[ln] <= currentEntry); ln++);
        previousEntry = currentEntry;

        if (ln < lineCount) {
            ln--;
            ln--;

            // E.g. with lineStarts {0, 2, 5} and 8 words, word 3 gives ln 2 and selects word 0;
            // word 1 gives ln - 2 = -1, so the search from the last line selects word 5.
            if (ln < 0) {
                // Wraps to the last line that holds a word.
                for (ln = lineCount - 1; ln > 0 && lineStarts[ln] >= entryCount; ln--);
                currentEntry = lineStarts[ln];
            } else {
                currentEntry = lineStarts[ln];
            }
            showingDetail = true;
            repaint();
        } else {
            currentEntry = lineStarts[lineCount > 1 ? lineCount - 2 : 0];

            showingDetail = true;
            repaint();
        }
    }

    private void nextLine() {
        int ln = 0;

        for (ln = 0; (ln < lineCount) && (lineStarts[ln] <= currentEntry); ln++);
        previousEntry = currentEntry;

        // The next line's first word is chosen if that line exists and holds a word, e.g. word 3
        // with lineStarts {0, 2, 5} moves to word 5; otherwise the selection wraps to the first
        // line.
        if (ln < lineCount && lineStarts[ln] < entryCount) {
            currentEntry = lineStarts[ln];
            showingDetail = true;
            repaint();
        } else {
            currentEntry = lineStarts[0];

            showingDetail = true;
            repaint();
        }
    }

    private void lookupWord() {
        // A page without words looks nothing up.
        if (currentEntry < 0 || currentEntry >= entryCount) {
            return;
        }

        // The controller is created on the first lookup and reused for later ones.
        if (dictionaryView == null) {
            dictionaryView = new DictionaryController();
        }

        dictionaryView.showDictionary(book, entries[currentEntry][0]);
        
        System.gc();
    }

}
