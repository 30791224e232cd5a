package com.dradalix.ebook;

public class Chapter
{

    /**
     * The name of the chapter (e.g., "Chapter 1").
     */
    public String title;
    /**
     * The offset within the book where the chapter begins.
     */
    public int offset;

    /**
     * Sets the name of the chapter to <code>title</code>, without line breaks.
     * @param title The chapter's name (e.g., "Chapter 1").
     */
    public void setTitle(String title)
    {
        // CR and LF are dropped so the title fits on one line; null stays null.
        if (title != null)
        {
            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < title.length(); i++)
            {
                char tempChar = title.charAt(i);
                if (tempChar != '\r' && tempChar != '\n')
                {
                    buffer.append(tempChar);
                } // end if
            } // end for
            this.title = buffer.toString();
        } // end if
        else
        {
            this.title = null;
        } // end else
    } // end of function

    /**
     * Estimates how much of the book has been read up to the chapter's beginning.
     * @param bookSize The total number of characters in the entire book.
     * @return An integer between 0 and 100.
     */
    public int percentRead(int bookSize)
    {
        if (bookSize > 0)
        {
            // offset * 100 must fit in an int. Example: offset 2500 of 10000 gives 25. Negative
            // offsets or offsets past the end are clamped to 0 and 100.
            int percent = (offset * 100) / bookSize;
            if (percent < 0)
            {
                percent = 0;
            } // end if
            if (percent > 100)
            {
                percent = 100;
            } // end if
            return (percent);
        } // end if
        return (0);
    } // end of function
} // end of class
