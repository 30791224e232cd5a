package com.dradalix.ebook;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Show a list of bookmarks.
 */
public class BookmarkList implements CommandListener {

    /**
     * Max number of bookmarks allowed per file.
     */
    private final int maxBookmarks;
    /**
     * The menu command used to delete an entry.
     */
    private Command deleteCommand;
    /**
     * The menu command used to clear all entries.
     */
    private Command clearCommand;
    /**
     * The command used to return to the previous screen.
     */
    private Command backCommand;
    /**
     * The command used to open the book at the selected location.
     */
    private Command openCommand;
    /**
     * The bookmark list of chapter entries.
     */
    private Vector bookmarks;
    /**
     * The menu of chapter entries.
     */
    private List bookmarkMenu;
    /**
     * Total length of the book, used to calculate the reading percentage.
     */
    private int bookLength;
    /**
     * Book name, used as the prefix of the stored bookmark record.
     */
    private String bookName;
    /**
     * Display used to show this list.
     */
    private Display display;
    /**
     * Return to this screen when we are done.
     */
    private Displayable previousScreen;
    /**
     * Notify this listener when the user selects a chapter and presses open.
     */
    private ChapterListener listener;

    /**
     * Create a bookmark list container.
     */
    public BookmarkList(String bookName, int bookLength) {
        this.maxBookmarks = 10;
        this.bookName = bookName;
        this.bookLength = bookLength;
        load();
    }

    /**
     * Get number of bookmarks.
     */
    public int size() {
        return bookmarks.size();
    }

    /**
     * Get the chapter at the supplied index.
     */
    public Chapter get(int index) {
        return (Chapter) bookmarks.elementAt(index);
    }

    /**
     * Used to add a new bookmark.
     */
    public void add(Chapter bookmark) {
        // When the list is full (10 entries), the oldest entry at index 0 is dropped before the
        // new one is added.
        if (bookmarks.size() >= maxBookmarks) {
            bookmarks.removeElementAt(0);
        }

        bookmarks.addElement(bookmark);

        save();
    }

    /**
     * Used to show the bookmark list.
     */
    public void show(Display display, ChapterListener listener) {
        this.display = display;
        previousScreen = display.getCurrent();
        this.listener = listener;

        // The list and commands are rebuilt on every show. Open, delete and clear are offered only
        // when bookmarks exist.
        bookmarkMenu = new List(Messages.getMessage(Messages.bookmarkListTitle) + ":" + bookmarks.size(), List.IMPLICIT);

        for (int i = 0; i < bookmarks.size(); i++) {
            Chapter bookmark = (Chapter) bookmarks.elementAt(i);

            bookmarkMenu.append(
                    "[" + bookmark.percentRead(bookLength) + "]" + bookmark.title, null);
        }

        openCommand = new Command(Messages.getMessage(Messages.goToBookmarkLabel), Command.OK, 1);
        deleteCommand = new Command(Messages.getMessage(Messages.deleteLabel), Command.SCREEN, 2);
        clearCommand = new Command(Messages.getMessage(Messages.removeAllLabel), Command.SCREEN, 2);
        backCommand = new Command(Messages.getMessage(Messages.backLabel), Command.BACK, 2);

        if (bookmarks.size() > 0) {
            bookmarkMenu.addCommand(openCommand);
            bookmarkMenu.addCommand(deleteCommand);
            bookmarkMenu.addCommand(clearCommand);
        }
        bookmarkMenu.addCommand(backCommand);

        bookmarkMenu.setCommandListener(this);

        display.setCurrent(bookmarkMenu);
    }

    /**
     * Respond to commands.
     */
    public void commandAction(Command c, Displayable frm) {
        // The index is -1 when the list is empty. The index-based branches check for this.
        int index = bookmarkMenu.getSelectedIndex();

        if (c == deleteCommand) {
            if (index >= 0) {
                // The entry is removed from the Vector and the List at the same index, keeping the
                // two aligned.
                bookmarks.removeElementAt(index);
                bookmarkMenu.delete(index);
                if (bookmarks.size() == 0) {
                    bookmarkMenu.removeCommand(deleteCommand);
                    bookmarkMenu.removeCommand(clearCommand);
                    bookmarkMenu.removeCommand(openCommand);
                }
                save();
            }
            // Delete and clear return early and keep the fields, so the list stays usable. Back
            // and open fall through to clearFields, after which show must be called again.
            return;
        } else if (c == clearCommand) {
            bookmarks.removeAllElements();
            while (bookmarkMenu.size() > 0) {
                bookmarkMenu.delete(0);
            }
            bookmarkMenu.removeCommand(deleteCommand);
            bookmarkMenu.removeCommand(clearCommand);
            bookmarkMenu.removeCommand(openCommand);

            save();
            return;
        } else if (c == backCommand) {
            display.setCurrent(previousScreen);
        } else if (c == openCommand || c == List.SELECT_COMMAND) {
            if (index >= 0) {
                Chapter bookmark = (Chapter) bookmarks.elementAt(index);

                listener.onChapterSelected(bookmark);
                bookmark = null;
                display.setCurrent(previousScreen);
            } else {
                // With nothing selected the list stays on screen, so its fields are kept.
                return;
            }
        }

        clearFields();
    }

    private void clearFields() {
        bookmarkMenu = null;

        backCommand = null;
        deleteCommand = null;
        openCommand = null;
        clearCommand = null;

        listener = null;
        display = null;
        previousScreen = null;
    }

    private void save() {
        // The record name is the book name followed by "Bookmarks", so each book keeps its own
        // list.
        new BookStorage().saveChapters(bookmarks, bookName + "Bookmarks");
    }

    private void load() {
        bookmarks = new BookStorage().loadChapters(bookName + "Bookmarks");
    }

}
