package com.dradalix.ebook;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Shows a list of bookmarked positions in a document.
 */
public class BookmarkList implements CommandListener {

    /**Vector<HistoryEntry> */
    private Vector bookmarks;

    /**
     * Maximum number of bookmarks to remember.
     */
    private final int MAX_BOOKMARKS = 10;

    /**
     * List to display bookmarks.
     */
    private List list;

    /**
     * Commands.
     */
    private Command backCommand, deleteCommand, clearCommand, openCommand;

    /**
     * A callback to jump to the bookmark.
     */
    private Pageable listener;

    /**
     * Display that was active before we were called.
     */
    private Display display;
    private Displayable previousScreen;

    /**
     * Passed to the entries when computing page percentages.
     */
    private int index;

    /**
     * Name of the document, which is used to distinguish the bookmarks
     * for this book from bookmarks from other documents.
     */
    private String bookKey;

    /**
     * Bookmarks are loaded straight away under bookKey + "Bookmarks", so every document keeps its
     * own stored list.
     */
    public BookmarkList(String bookKey, int index) {
        this.bookKey = bookKey;
        this.index = index;
        loadBookmarks();
    }

    public int count() { return bookmarks.size(); }

    public HistoryEntry getBookmark(int i) {
        return (HistoryEntry)bookmarks.elementAt(i);
    }

    /**
     * Stores at most MAX_BOOKMARKS entries. When a new entry arrives while 10 are already stored,
     * the oldest (index 0) is dropped first. The list is saved on every add.
     */
    public void addBookmark(HistoryEntry entry) {
        // Remove oldest bookmark if we have too many.
        if (bookmarks.size() >= MAX_BOOKMARKS) {
            bookmarks.removeElementAt(0);
        }
        bookmarks.addElement(entry);
        saveBookmarks();
    }

    /**
     * Display the list on the specified Display.  When a command to
     * open a bookmark is issued, the listeners jumpToEntry method will
     * be called with the appropriate HistoryEntry.
     */
    public void show(Display display, Pageable listener) {
        this.display = display;
        previousScreen = display.getCurrent();
        this.listener = listener;

        // Construct a list containing percentages and bookmark names.
        list = new List(LocalizedStrings.getString(5) +
                ":" + bookmarks.size(), List.IMPLICIT);
        // List rows follow the order of the vector, so a selected row index is also a valid index
        // into bookmarks.
        for (int i = 0; i < bookmarks.size(); i++) {
            HistoryEntry entry = (HistoryEntry)bookmarks.elementAt(i);
            list.append("[" + entry.getPercent(index) + "]" +
                    entry.name, null);
        }

        // Make commands.
        openCommand = new Command(LocalizedStrings.getString(6),
                Command.OK, 1);
        deleteCommand = new Command(LocalizedStrings.getString(7),
                Command.SCREEN, 2);
        clearCommand = new Command(LocalizedStrings.getString(8),
                Command.SCREEN, 2);
        backCommand = new Command(LocalizedStrings.getString(3),
                Command.BACK, 2);
        // With no bookmarks only Back is offered, so open, delete and clear never run against an
        // empty list.
        if (bookmarks.size() > 0) {
            list.addCommand(openCommand);
            list.addCommand(deleteCommand);
            list.addCommand(clearCommand);
        }
        list.addCommand(backCommand);
        list.setCommandListener(this);

        display.setCurrent(list);
    }

    /**
     * Handles menu events.
     */
    public void commandAction(Command command, Displayable s) {
        // getSelectedIndex is -1 while the list is empty.
        int selected = list.getSelectedIndex();
        if (command == deleteCommand) {
            // Delete selected bookmark.
            if (selected >= 0) {
                // The entry is removed from both the vector and the list, which keeps their
                // indices in step.
                bookmarks.removeElementAt(selected);
                list.delete(selected);
                if (bookmarks.size() == 0) {
                    list.removeCommand(deleteCommand);
                    list.removeCommand(clearCommand);
                    list.removeCommand(openCommand);
                }
                saveBookmarks();
            }
            // The list stays on screen, so its widgets are kept.
            return;
        } else if (command == clearCommand) {
            // Clear bookmark list.
            bookmarks.removeAllElements();
            while (list.size() > 0) list.delete(0);
            list.removeCommand(deleteCommand);
            list.removeCommand(clearCommand);
            list.removeCommand(openCommand);
            saveBookmarks();
            return;
        } else if (command == backCommand) {
            // Return to main screen.
            display.setCurrent(previousScreen);
        } else if ((command == openCommand) ||
                (command == List.SELECT_COMMAND)) {
            // Open selected bookmark.
            if (selected >= 0) {
                HistoryEntry entry =
                        (HistoryEntry)bookmarks.elementAt(selected);
                // The jump happens before the previous screen comes back.
                listener.jumpToEntry(entry);
                entry = null;
                display.setCurrent(previousScreen);
            } else {
                // With nothing selected the list stays on screen, so its widgets are kept.
                return;
            }
        }
        // Only Back and Open get here; after this, show must be called again to build a new list.
        releaseWidgets();
    }

    private void releaseWidgets() {
        list = null;
        backCommand = null;
        deleteCommand = null;
        clearCommand = null;
        openCommand = null;
        listener = null;
        display = null;
        previousScreen = null;
        // keep bookmarks, bookKey
    }

    private void saveBookmarks() {
        new BookmarkStore().save(bookmarks, bookKey + "Bookmarks");
    }

    private void loadBookmarks() {
        bookmarks = new BookmarkStore().load(bookKey + "Bookmarks");
    }
}
