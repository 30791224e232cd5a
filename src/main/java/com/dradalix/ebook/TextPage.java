package com.dradalix.ebook;

/**
 * Holds a page of text with the book offset.
 */
public class TextPage {

    /**
     * Offset of the text on the page in the book.
     */
    public int offset = 0;
    /**
     * Size of the page in the book.
     */
    public int size = 0;
    /**
     * Text of the page.
     */
    public String text = null;

    /**
     * Copy this page.
     */
    public TextPage copy() {
        TextPage page = new TextPage();

        page.offset = offset;
        page.size = size;
        page.text = text;

        return page;
    }

}
