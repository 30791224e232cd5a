/*
 * Builds a form that searches the open book for typed text, starting at a chosen byte offset. An
 * interactive gauge from 0 to 10 picks that start as a share of the file size, and its label shows
 * the percentage and the offset. OK runs a search and stays on the form, moving the gauge to where
 * the book ended up. Cancel restores the previous screen, tells the listener to jump to the book's
 * current offset and then drops the form's references.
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

//此表单的作用利用Gauge中的百分比显示当前所在的页
public class GotoPageForm implements CommandListener, ItemStateListener {

	private Display display;
	private Displayable previous;
	private PositionListener listener;
	private Form form;
	private TextField pageField;
	private Gauge progress;
	private StringItem statusItem;

	private Command okCommand;
	private Command cancelCommand;

	private int targetPage;
	private BookReader book;

	/**
	 * Static, so the last search text is filled in the next time any form is shown.
	 */
	private static String lastInput = null;

	public void show(BookReader book, Display display, PositionListener listener) {
		this.display = display;
		previous = this.display.getCurrent();
		this.book = book;
		// Searches start from the current offset until the gauge is moved.
		this.targetPage = book.getCurrentOffset();
		this.listener = listener;

		form = new Form(LocalizedStrings.getString(13));
		pageField = new TextField(
				LocalizedStrings.getString(13) + ":",
			   	null, 20, TextField.ANY);
		pageField.setString(lastInput);
		form.append(pageField);
		progress = new Gauge(null, true, 10, 0);
		updateProgress(true);
		form.append(progress);
		form.setItemStateListener(this);
		statusItem = new StringItem(LocalizedStrings.getString(25), null);
		form.append(statusItem);

		okCommand = new Command(
				LocalizedStrings.getString(26),
				Command.OK, 1);
		cancelCommand = new Command(
				LocalizedStrings.getString(3),
				Command.BACK, 3);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);

		this.display.setCurrent(form);
	}

	public void commandAction(Command cmd, Displayable d) {
		if (cmd == okCommand)
			jump();
		else if (cmd == cancelCommand) {
			display.setCurrent(previous);
			// Reports the current offset, which a successful search has moved, before release
			// clears book.
			listener.jumpToPage(book.getCurrentOffset());
			release();
		}
	}	

	public void itemStateChanged(Item item) {
		statusItem.setText(null);
		if (item == progress) {
			// Maps the gauge step onto the file, e.g. a size of 5000 and step 3 of 10 give offset
			// 1500.
			targetPage = book.getFileSize() * progress.getValue() / progress.getMaxValue();
			updateProgress(false);
		}
	}

	private void updateProgress(boolean moveGauge) {
		if (book.getFileSize() > 0) {
			if (targetPage < 0)
				targetPage = 0;
			else if (targetPage >= book.getFileSize())
				targetPage = book.getFileSize() - 2;
			// E.g. offset 1500 of 5000 gives 30%, the label "[30%]:1500" and gauge step 3; a zero
			// size shows message 27 instead and skips this division.
			int percent = targetPage * 100 / book.getFileSize();
			progress.setLabel("[" + percent + "%]:" + targetPage);
			if (moveGauge)
				progress.setValue(percent / 10);
		} else {
			statusItem.setText(LocalizedStrings.getString(27));
		}
	}

	//释放有关资源用以system.gc();调用
	private void release() {
		this.book = null;
		this.form = null;
		this.okCommand = null;
		this.cancelCommand = null;
		this.statusItem = null;
		this.progress = null;
		this.pageField = null;

		System.gc();
	}

	//从当前位置搜索输入的文字
	private void jump() {
		lastInput = pageField.getString();
		if ((lastInput != null) && (lastInput.length() > 0)) {
			String page = book.searchFrom(lastInput, targetPage);
			if (page != null) {
				statusItem.setText(page);
			} else
				statusItem.setText(LocalizedStrings.getString(28));
			// Whether or not text was found, the gauge then follows the book's current offset.
			targetPage = book.getCurrentOffset();
			updateProgress(true);
		} else
			statusItem.setText(LocalizedStrings.getString(29));
	}
}
