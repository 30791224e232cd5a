package com.dradalix.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form to edit a bookmark.
 */
public class BookmarkEditor implements CommandListener {

  /**
   * Form used to edit text fields.
   */
  private Form editForm;

  /**
   * Text field for bookmark name.
   */
  private TextField nameField;

  /**
   * Commands
   */
  private Command okCommand, cancelCommand;

  /**
   * The bookmark we're editing.
   */
  private HistoryEntry bookmark;

  /**
   * Passed to the bookmark when computing its page percentage.
   */
  private int index;

  /**
   * A callback to add the new bookmark when the user clicks OK.
   */
  private Pageable listener;

  /**
   * Display that was active before we were called.
   */
  private Display display;
  private Displayable previousScreen;

  public BookmarkEditor(int index) {
	this.index = index;
  }

  public void show(HistoryEntry bookmark, Display display,
				   Pageable listener) {
	this.display = display;
	previousScreen = display.getCurrent();
	this.listener = listener;

	this.bookmark = bookmark;
	editForm = new Form(LocalizedStrings.getString(19));
	String tmp = LocalizedStrings.getString(20);
	// Label text is the localized prefix and then the percentage, for example prefix + "37%".
	tmp+=Integer.toString(bookmark.getPercent(index));
	tmp+="%";
	editForm.append(tmp);

	// The name field starts with the current name and holds at most 32 characters.
	nameField = new TextField(LocalizedStrings.getString(21),
								bookmark.name, 32, TextField.ANY);
	editForm.append(nameField);
	okCommand = new Command(LocalizedStrings.getString(22),
							Command.OK, 1);
	cancelCommand =
		new Command(LocalizedStrings.getString(23),
					Command.CANCEL, 1);
	editForm.addCommand(okCommand);
	editForm.addCommand(cancelCommand);
	editForm.setCommandListener(this);

	display.setCurrent(editForm);
  }

  /**
   * OK and Cancel both restore the previous screen and drop every reference, so show must be
   * called again before the next edit.
   */
  public void commandAction(Command command, Displayable s) {
	if (command == okCommand) {
	  bookmark.name = nameField.getString();
	  // An empty name is replaced by a localized prefix and the page number, so page 12 gives
	  // prefix + "12".
	  if (bookmark.name == null || bookmark.name.length() == 0)
		bookmark.name =
		LocalizedStrings.getString(24)+
		new Integer(bookmark.pageNumber).toString();
	  // Only OK passes the bookmark on; Cancel leaves the listener uncalled.
	  listener.addHistory(bookmark);
	} else if (command == cancelCommand) {
	  // do nothing
	}
	display.setCurrent(previousScreen);
	editForm = null;
	nameField = null;
	okCommand = null;
	cancelCommand = null;
	bookmark = null;
	listener = null;
	display = null;
	previousScreen = null;
  }

}
