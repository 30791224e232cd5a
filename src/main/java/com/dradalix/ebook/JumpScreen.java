/*
 * Shows a form for searching the book and for choosing the offset a search starts from. show must
 * be called first: it records the screen to return to, seeds targetOffset from the book and builds
 * the form. Moving the gauge maps its 0–10 step onto an offset. A search starts at targetOffset,
 * writes its result into statusItem and then resyncs targetOffset and the gauge from the book.
 * Back restores the previous screen, reports the book's current page index to the listener and
 * drops the UI references.
 */
package com.dradalix.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class JumpScreen implements CommandListener, ItemStateListener
{
    private Display display;
    private Displayable previous;
    private PageListener callback;
    private Form form;
    private TextField searchField;
    private Gauge progressGauge;
    private StringItem statusItem;
    private Command okCommand;
    private Command backCommand;
    /**
     * Character offset where the next search starts; updateGauge clamps it whenever the book is
     * not empty.
     */
    private int targetOffset;
    private BookReader book;
    /**
     * Shared by all instances, so a newly shown form prefills the text field with the previous
     * query; null leaves the field empty.
     */
    private static String lastSearch = null;

    public JumpScreen()
    {
    }

    public void show(BookReader book, Display display, PageListener listener)
    {
        this.display = display;
        // Captured before setCurrent(form) below, so Back returns to the screen that opened this
        // one.
        previous = display.getCurrent();
        this.book = book;
        targetOffset = book.getCurrentPageIndex();
        callback = listener;
        form = new Form(Messages.getMessage(Messages.searchTextLabel));
        searchField = new TextField(Messages.getMessage(Messages.searchTextLabel)+":", lastSearch, 20, TextField.ANY);
        form.append(searchField);
        // Interactive gauge with ten steps, each step standing for a tenth of the book.
        progressGauge = new Gauge(null, true, 10, 0);
        // updateGauge writes to statusItem when the book is empty, so it is made first.
        statusItem = new StringItem(Messages.getMessage(Messages.searchResultLabel), null);
        updateGauge(true);
        form.append(progressGauge);
        form.setItemStateListener(this);
        form.append(statusItem);
        okCommand = new Command(Messages.getMessage(Messages.searchLabel), Command.OK, 1);
        backCommand = new Command(Messages.getMessage(Messages.backLabel), Command.BACK, 3);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    } // end of function

    public void commandAction(final Command command, final Displayable displayable)
    {
        if (command == okCommand)
        {
            search();
        } // end if
        else if (command == backCommand)
        {
            display.setCurrent(previous);
            // Reported before releaseUi, which sets book to null.
            callback.onPageChanged(book.getCurrentPageIndex());
            releaseUi();
        } // end else if
    }// end of function

    public void itemStateChanged(Item item)
    {
        // Any change on the form clears the old search result.
        statusItem.setText(null);
        if (item == progressGauge)
        {
            // Maps the gauge step onto an offset, e.g. a 5000-character book at step 3 gives 5000
            // * 3 / 10 = 1500.
            targetOffset = (book.getTotalLength() * progressGauge.getValue()) /
                            progressGauge.getMaxValue();

            // false keeps the step the user chose and only refreshes the label.
            updateGauge(false);
        } // end if
    } // end of function

    private void updateGauge(boolean gaugeOnly)
    {
        if (book.getTotalLength() > 0)
        {

            if (targetOffset < 0)
            {
                targetOffset = 0;
            } // end if
            else if (targetOffset >= book.getTotalLength())
                 {
                // An offset at or past the end is set two characters before the end, e.g. 5000 in
                // a 5000-character book becomes 4998.
                targetOffset = book.getTotalLength() - 2;
            } // end if

            // For offset 1500 of 5000 this gives 30, so the label reads [30%]:1500 and the gauge
            // step becomes 30 / 10 = 3.
            int percent = (targetOffset * 100) / book.getTotalLength();
            progressGauge.setLabel("[" + percent + "%]:" + targetOffset);
            if (gaugeOnly)
            {
                progressGauge.setValue(percent / 10);
            } // end if
        } // end if
        else
        {
            statusItem.setText(Messages.getMessage(Messages.bookInvalidForSearchMessage));
        }
    }

    private void releaseUi()
    {
        book = null;
        form = null;
        okCommand = null;
        backCommand = null;
        statusItem = null;
        progressGauge = null;
        searchField = null;
        System.gc();
    }

    private void search()
    {
        // Stored before the empty check, so even an empty query replaces the remembered one.
        lastSearch = searchField.getString();
        if (lastSearch == null || lastSearch.length() <= 0)
        {
            statusItem.setText(Messages.getMessage(Messages.enterSearchTextMessage));
        } // end if
        else
        {
            // book.search gets the query and the start offset, and returns text to show or null
            // when nothing is found.
            String result=book.search(lastSearch,targetOffset);
            if(result!=null)
            {
                statusItem.setText(result);
            } // end if
            else
            {
                statusItem.setText(Messages.getMessage(Messages.notFoundMessage));
            } // end else
            // Re-read after the search, so the gauge and the next start offset follow wherever the
            // book now stands.
            targetOffset=book.getCurrentPageIndex();
            updateGauge (true);

        } // end else
    } // end of function
}// end of class
