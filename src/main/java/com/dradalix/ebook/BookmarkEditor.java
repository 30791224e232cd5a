package com.dradalix.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Enter the bookmark name the user wants to use.
 */
public class BookmarkEditor implements CommandListener {

    /**
     * Input form.
     */
    private Form form;
    /**
     * Enter name of the bookmark.
     */
    private TextField titleField;
    /**
     * Update the bookmark title.
     */
    private Command okCommand;
    /**
     * Cancel the form.
     */
    private Command cancelCommand;
    /**
     * Total length of the book, used to show the percentage read for this bookmark.
     */
    private int bookLength;
    /**
     * The bookmark being edited.
     */
    private Chapter bookmark;
    /**
     * Display used to show this list.
     */
    private Display display;
    /**
     * Return to the previous screen after processing.
     */
    private Displayable previousScreen;
    /**
     * Send chapter updates to this listener.
     */
    private ChapterListener listener;

    /**
     * Set the total number of characters in the book.
     */
    public BookmarkEditor(int bookLength) {
        // Receives the book's total length, which percentRead uses for the percentage.
        this.bookLength = bookLength;
    }

    /**
     * Allow the user to enter the bookmark title.
     */
    public void show(Chapter bookmark, Display display, ChapterListener listener) {
        this.display = display;
        previousScreen = display.getCurrent();
        this.listener = listener;
        this.bookmark = bookmark;

        form = new Form(Messages.getMessage(Messages.newBookmarkLabel));

        form.append(
                Messages.getMessage(Messages.bookmarkPositionLabel)
                + Integer.toString(bookmark.percentRead(bookLength))
                + "%");

        // The title is limited to 32 characters and is prefilled with the bookmark's current
        // title.
        titleField = new TextField(Messages.getMessage(Messages.bookmarkTitleLabel), bookmark.title,
                32, TextField.ANY);

        form.append(titleField);

        okCommand = new Command(Messages.getMessage(Messages.okLabel), Command.OK, 1);
        cancelCommand = new Command(Messages.getMessage(Messages.cancelLabel), Command.CANCEL, 1);

        form.addCommand(okCommand);
        form.addCommand(cancelCommand);

        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Respond to commands.
     */
    public void commandAction(Command c, Displayable frm) {
        if (c == okCommand) {
            bookmark.title = titleField.getString();

            // An empty title is replaced by a message prefix followed by the bookmark offset.
            if (bookmark.title == null || bookmark.title.length() == 0) {
                bookmark.title = Messages.getMessage(Messages.bookmarkLabel)
                        + bookmark.offset;
            }

            // The listener is notified only on OK. Cancel and any other command just return.
            listener.onChapterEdited(bookmark);
        } else if (c == cancelCommand) {
            // Do nothing.
        }

        display.setCurrent(previousScreen);

        // All references are dropped after either command, so show must be called again before the
        // next edit.
        form = null;
        titleField = null;
        okCommand = null;
        cancelCommand = null;
        bookmark = null;
        listener = null;
        display = null;
        previousScreen = null;
    }

}
