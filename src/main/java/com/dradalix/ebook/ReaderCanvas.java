package com.dradalix.ebook;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the controller's current page and records the position of every Latin word, so keys can
 * move an underline between words and open the selected one in the dictionary.
 */
public class ReaderCanvas extends Canvas implements CommandListener
{
    private Command selectCommand;
    private Command backCommand;

    private String pendingText = "";
    private Font font;
    private int entryCount = 0; // define the numbers of total entries of words in the page
    /**
     * Space for at most 150 words per page; paint records no word past the 150th.
     */
    private String[][] entries = null;
    // Every word entry keeps four strings. The first element keeps the word itself.
    //The second element keeps the x offset of the word on its line, in pixels.
    //The third element keeps the width of the word, in pixels.
    //The fourth element keeps the line number of the word (starting at 1).
    private int selectedIndex = 0;
    private int previousIndex = 0;

    /**
     * lineStarts[line] is the index of the first entry on that line, and it drives the line-wise
     * jumps of previousLine and nextLine. rowCount must not exceed 20.
     */
    private int[] lineStarts = new int[20];

    /**
     * The number of lines the last full paint drew; only their lineStarts belong to this page.
     */
    private int lineCount = 0;

    private boolean showHighlight = false;
    private DictionaryScreen dictionaryScreen;
    public ReaderCanvas2 controller;

    /**
      * Creates a new instance of ReaderCanvas,
      * allocates the word entries, creates the select and back commands and sets the command listener.
      * @param controller : The ReaderCanvas2 object
      */
    public ReaderCanvas(final ReaderCanvas2 controller)
    {
        this.controller = controller;
        if (entries == null)
        {
            entries = new String[150][4];
        } // Provide space for 150 words.

        selectCommand = new Command("选择", Command.OK, 1);
        backCommand = new Command("返回", Command.BACK, 3);
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        addCommand(selectCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Clears the selection, so the next paint draws the page in full and records its words anew.
     */
    public void attach(final ReaderCanvas2 controller)
    {
        this.controller = controller;
        selectedIndex = 0;
        previousIndex = 0;
        entryCount = 0;
        showHighlight = false;
    }

    /**
      * Detects the relevant command and performs an action.
      * The back command returns to the controller, the select command opens the selected word.
      * @param command : The Command event that was fired
      * @param displayable : The displayable that fired <CODE>command</CODE>
      */
    public void commandAction(final Command command, final Displayable displayable)
    {
        if (command == backCommand)
        {
            controller.display.setCurrent(controller);
        } // end if
        else if (command == selectCommand)
        {
            openEntry();
        } // end if
    }

    /**
    * @see javax.microedition.lcdui.Canvas#keyRepeated(int)
     * @param keyCode : The keyCode of the key repeated
   */
    @Override
    protected void keyRepeated(int keyCode)
    {

        // A held key keeps stepping, exactly like repeated presses.
        this.keyPressed(keyCode);
    }// end of function

    /**
      * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
     * @param x : The x coordinate of the pointer pressed
     * @param y : The y coordinate of the pointer pressed
   */
    @Override
    protected void pointerPressed(int x, int y)
    {
    }// end of function

    /**
      * @see javax.microedition.lcdui.Canvas#keyPressed(int)
      * Handles the number keys first, otherwise the game action of the key.
      * @param keyCode : The keyCode of the pressed keyPressed
      */
    @Override
    protected void keyPressed(int keyCode)
    {

        // Number keys are checked before game actions, so 2, 4, 5, 6 and 8 act the same on every
        // device.
        switch (keyCode)
        {
            case Canvas.KEY_NUM6:
                nextItem();

                break;
            case Canvas.KEY_NUM4:
                previousItem();

                break;
            case Canvas.KEY_NUM5:
                openEntry();

                break;
            case Canvas.KEY_NUM8:
                nextLine();

                break;
            case Canvas.KEY_NUM2:
                previousLine();

                break;
            default:
                switch (getGameAction(keyCode))
                {
                    case Canvas.RIGHT:
                        nextItem();

                        break;
                    case Canvas.LEFT:
                        previousItem();

                        break;
                    case Canvas.UP:
                        previousLine();

                        break;
                    case Canvas.DOWN:
                        nextLine();

                        break;
                    case Canvas.FIRE:
                        openEntry();

                        break;
                }
        }
    } // end of function

    /**
    * Draws the page and records the word entries, or, in highlight mode, only moves the underline
    * from the previous word to the selected one.
    * <code>This works just like paint in other UIs.</code>
    * @param g The Graphics object used for drawing.
    */
    public void paint(Graphics g)
    {
        char tempChar;
        StringBuffer tempString;
        StringBuffer currentString;
        int j = 0;
        int tempWidth = 0;
        System.gc();
        g.setFont(font);
        String content;
        // Highlight mode draws only over the underlines left by the last full paint and does not
        // clear the screen.
        if (showHighlight)
        {

            // erase the underline of the previous word, then underline the selected word
            g.setColor(0);
            // previousItem leaves -1 when the page has no entries.
            if (selectedIndex == -1 || previousIndex == -1)
            {
                selectedIndex = 0;
                previousIndex = 0;
            }

            if (previousIndex < entryCount)
            {

                // Lines are stored 1-based, so the underline sits at the bottom of the text row.
                // For example, lineHeight 16, topPadding 2 and line 3 give y = 50, while that
                // row's text starts at y = 34.
                g.drawLine(controller.leftPadding + Integer.parseInt(entries[previousIndex][1]), controller.lineHeight
                                * Integer.parseInt(entries[previousIndex][3]) + controller.topPadding,
                                controller.leftPadding + Integer.parseInt(entries[previousIndex][1])
                                + Integer.parseInt(entries[previousIndex][2]),
                                controller.lineHeight * Integer.parseInt(entries[previousIndex][3]) + controller.topPadding);
            }

            g.setColor(255);
            if (selectedIndex < entryCount)
            {

                g.drawLine(controller.leftPadding + Integer.parseInt(entries[selectedIndex][1]), controller.lineHeight
                                * Integer.parseInt(entries[selectedIndex][3]) + controller.topPadding,
                                controller.leftPadding + Integer.parseInt(entries[selectedIndex][1])
                                + Integer.parseInt(entries[selectedIndex][2]),
                                controller.lineHeight * Integer.parseInt(entries[selectedIndex][3]) + controller.topPadding);
            }
        } // end if
        else
        {


            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);

            currentString = new StringBuffer("");
            tempString = new StringBuffer("");
            content = controller.currentPage.text;
            // A full paint records the words of the page from the first one again.
            entryCount = 0;
            lineCount = 0;

            int contentLength = content.length();
            // The page ends when the content runs out or rowCount lines have been drawn.
            for (int i = 0, currentPoint = 0,currentLine = 0;
            i < contentLength && currentLine < controller.rowCount;)// not out of the content range
            {

                lineStarts[currentLine] = entryCount;

                // j counts columns. With columns 20, a line holds 19 one-column characters or 10
                // two-column ones.
                while (i < contentLength && j < controller.columns - 1)
                {
                    tempChar = content.charAt(i);
                    i++;
                    // Only ASCII letters build words; any other character ends the current word.
                    if ((tempChar >= 'a' && tempChar <= 'z') || (tempChar >= 'A' && tempChar <= 'Z'))
                    {
                        tempString.append(tempChar);
                        currentPoint++;
                    } // Entry character.
                    else if (currentPoint != 0 && entryCount < entries.length)
                    { // A word has just ended; record it.
                        // currentString does not yet hold the ending character, so its width minus
                        // the word's width is the word's start. For "a cat", this is width("a
                        // cat") - width("cat") = width("a ").
                        entries[entryCount][0] = tempString.toString();
                        // store entry itself
                        entries[entryCount][1] =
                                String.valueOf(font.stringWidth(currentString.toString()) -
                                font.stringWidth(tempString.toString()));
                        // store begin point
                        entries[entryCount][2] = String.valueOf(font.stringWidth(tempString.toString()));
                        entries[entryCount][3] = String.valueOf(currentLine + 1);
                        entryCount++;
                        tempString = new StringBuffer(""); //
                        //  Clear the tempString
                        //  is ready for the
                        //  next search.
                        currentPoint = 0;
                    }
                    // The check for a word end comes first, so CR and LF still close a word before
                    // they are skipped or end the line.
                    if (tempChar == '\r') // Analysis of the control character.
                    {
                        continue;
                    }
                    if (tempChar == '\n')
                    {
                        break;
                    }
                    currentString.append(tempChar);// appear the result character
                    // Characters 1 to 255 take one column; all others take two.
                    if (tempChar>0&&tempChar<256)
                    {
                        j ++ ;
                        tempWidth += controller.letterWidth;
                    }
                    else {j +=2;tempWidth += controller.columns1 * 2;}

                } // while 行

                // A line that holds only a line break is neither drawn nor counted, so blank lines
                // take no row.
                if (currentString.length() > 0)
                {
                    // A word cut by the column limit is saved here, and its rest becomes a
                    // separate entry on the next line.
                    if (!tempString.toString().trim().equals("") && entryCount < entries.length)
                    {
                        entries[entryCount][0] = tempString.toString();
                        // store entry itself
                        entries[entryCount][1] =
                                String.valueOf(font.stringWidth(currentString.toString()) -
                                font.stringWidth(tempString.toString()));
                        // store begin point
                        entries[entryCount][2] = String.valueOf(font.stringWidth(tempString.toString()));
                        entries[entryCount][3] = String.valueOf(currentLine + 1);
                        entryCount++;
                        tempString = new StringBuffer("");
                        currentPoint = 0;
                    }
                    //display buffer contents
                    g.drawString(currentString.toString(), controller.leftPadding,
                                    currentLine * controller.lineHeight +
                                    controller.topPadding, Graphics.TOP | Graphics.LEFT);
                    currentLine++;
                    lineCount = currentLine;
                    currentString = new StringBuffer("");
                    j = 0;
                    tempWidth = 0;
                }
            } // for 页

            /* Indicates the first word on the interface will be highlighted.*/
            if (entryCount != 0)
            {

                // This underlines entry 0, which matches selectedIndex 0 after attach.
                g.setColor(255);
                g.drawLine(controller.leftPadding + Integer.parseInt(entries[0][1]), controller.lineHeight *
                                Integer.parseInt(entries[0][3]) + controller.topPadding,
                                controller.leftPadding + Integer.parseInt(entries[0][1]) +
                                Integer.parseInt(entries[0][2]),
                                controller.lineHeight * Integer.parseInt(entries[0][3]) +
                                controller.topPadding);
            }
        }
    }// end of function

    /**
      * Moves the highlight to the previous word, wrapping to the last one.
      */
    private void previousItem()
    { // Is used for handling "left" key operations.
        showHighlight = true;
        previousIndex = selectedIndex;
        selectedIndex = selectedIndex - 1;
        if (selectedIndex < 0)
        {
            // With no entries, this sets -1, and paint resets it to 0.
            selectedIndex = entryCount - 1; // wrap to the last entry
        }
        repaint();
    }

    /**
    * Moves the highlight to the next word, wrapping to the first one.
     */
    private void nextItem()
    { // Is used for handling "right" key operations.
        showHighlight = true;
        previousIndex = selectedIndex;
        selectedIndex = selectedIndex + 1;
        if (selectedIndex >= entryCount)
        {
            selectedIndex = 0; // If the last index
        }
        repaint();
    }

    /**
      * Moves the highlight to the first word of the previous line.
     */
    private void previousLine()
    { // For handling up key operations.
        int i = 0;
        // Finds the first line starting after the selection; line i-1 holds the selection, so i-2
        // is the line before it. Only the lines of this page are looked at.
        while (i < lineCount && lineStarts[i] <= selectedIndex)
        {
            i++;
        }

        previousIndex = selectedIndex;
        if (i < lineCount)
        {

            i = i - 2;
            if (i < 0)
            {
                // From the first line, the selection wraps to the last row that holds a word.
                i = lineCount - 1;
                while (i > 0 && lineStarts[i] >= entryCount)
                {
                    i--;
                }
                selectedIndex = lineStarts[i];
            } // end if
            else
            {
                selectedIndex = lineStarts[i];
            }
            showHighlight = true;
            repaint();
        }
        else
        {

            selectedIndex = lineStarts[lineCount > 1 ? lineCount - 2 : 0];
            showHighlight = true;
            repaint();
        }
    }

    private void nextLine()
    { // For handling down key operations.
        int i = 0;
        while (i < lineCount && lineStarts[i] <= selectedIndex)
        {
            i++;
        }

        previousIndex = selectedIndex;
        if (i < lineCount && lineStarts[i] < entryCount)
        {

            // Moves to the first word of the next line; past the last word, it wraps to line 0.
            selectedIndex = lineStarts[i];
            showHighlight = true;
            repaint();
        }
        else
        {

            selectedIndex = lineStarts[0];
            showHighlight = true;
            repaint();
        }
    }

    private void openEntry()
    {
        // A page without words opens nothing.
        if (selectedIndex < 0 || selectedIndex >= entryCount)
        {
            return;
        }
        if (dictionaryScreen == null)
        {
            // One DictionaryScreen is created on first use and then reused.
            dictionaryScreen = new DictionaryScreen();
        }

        dictionaryScreen.openSearch(controller,entries[selectedIndex][0]);
        System.gc();
    }
}
