/*
 * Reads a book index resource when constructed and shows its chapters in a list, opening each one
 * in a ReaderCanvas2. The index is a sequence of readUTF strings: a language number, a title that
 * may start with the paid marker, a chapter count, one entry per chapter parsed by ChapterEntry,
 * then description lines until the stream ends. show builds the list and can reopen the chapter
 * saved in PositionStore. commandAction opens the chosen chapters, goes back to the caller while
 * saving the language, and drives a layout form that picks the language. The constructor fills
 * chapters and chapterCount, which show reads.
 */
package com.dradalix.ebook;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class ChapterMenu implements CommandListener {
	public int language = 1;
	private Form layoutForm = null;
	ChoiceGroup languageChoice;
	private Command layoutCommand;

	private final String indexPath = "/index";
	private final String paidMarker = "[PAID]";

	private Display display;
	private Displayable returnScreen;

	private boolean paid = false;
	private String title = null;
	private String content = null;
	private int chapterCount = 0;
	private ChapterEntry[] chapters;
	private List chapterList;

	private Command selectCommand;
	private Command backCommand;

	private ReaderCanvas2 viewer;

	public ChapterMenu() {
		try {
			InputStream index = getClass().getResourceAsStream(indexPath);
			DataInputStream indexReader = new DataInputStream(index);
			// Any failure while reading the header or the entries lands in the outer catch, which
			// sets chapterCount to 0 so that callers see an empty book.
			int newLang = Integer.parseInt(indexReader.readUTF());
			title = indexReader.readUTF();
			// The marker counts only at the very start, so "[PAID]My Book" becomes a paid book
			// titled "My Book".
			if (title.indexOf(paidMarker) == 0) {
				paid = true;
				title = title.substring(paidMarker.length());
			} else {
				paid = false;
			}
			chapterCount = Integer.parseInt(indexReader.readUTF());
			int realCount = 0;
			if (chapterCount > 0) {
				chapters = new ChapterEntry[chapterCount];
				for (int i = 0; i < chapterCount; i++) {
					ChapterEntry entry = new ChapterEntry();
					// A rejected entry is skipped, so the accepted ones fill the first realCount slots.
					if (entry.parseEntry(indexReader.readUTF(), i)) {
						chapters[realCount] = entry;
						realCount++;
					}
				}
			}
			chapterCount = realCount;
			StringBuffer contentBuf = new StringBuffer("");
			try {
				// the remaining lines are read until the stream ends
				while (true) {
					String line = indexReader.readUTF();
					if (line == null || line.length() <= 0)
						continue;
					contentBuf.append(line);
					contentBuf.append("\n");
				}
			} catch (IOException e) {
				// The end of the stream is the normal way out: the EOF thrown by readUTF lands
				// here, and only then is the language applied. A language outside 0..2 hides every
				// chapter by setting the count to 0.
				content = contentBuf.toString();
				indexReader.close();
				if (newLang >= 0 && newLang < 3) {
					Messages.setLanguage(newLang);
				} else {
					chapterCount = 0;
				}
			}
		} catch (Exception e) {
			chapterCount = 0;
		}
	}

	public boolean isPaid() {
		return paid;
	}

	public String getTitle() {
		return title;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public String getContent() {
		return content;
	}

	public void show(Display display, Displayable returnScreen) {
		this.display = display;
		this.returnScreen = returnScreen;

		chapterList = new List(title, Choice.IMPLICIT);
		for (int i = 0; i < chapterCount; i++) {
			chapterList.append(chapters[i].title, null);
		}

		if (chapterCount > 0) {
			selectCommand = new Command(Messages.getMessage(Messages.readLabel), Command.OK,
					1);
			chapterList.addCommand(selectCommand);
		}
		backCommand = new Command(Messages.getMessage(Messages.backLabel), Command.BACK, 2);
		chapterList.addCommand(backCommand);
		
		layoutCommand = new Command("排版设置", Command.SCREEN,
				5);
		chapterList.addCommand(layoutCommand);
		chapterList.setCommandListener(this);

		// The saved position is loaded again on each show, and its flag becomes the language
		// passed to the reader.
		PositionStore.loadPosition();
		language = PositionStore.flag;

		// A single chapter opens straight away, with Back going to returnScreen. Otherwise the
		// saved book is reopened, with Back going to the list, which selects the reopened chapter.
		// Without chapters the list is shown. If opening fails, the list is shown instead.
		if (chapterCount == 1 || (chapterCount > 1 && PositionStore.bookName != null)) {
			ChapterEntry entry = null;
			int selected = 0;
			Displayable screen;
			if (chapterCount != 1) {
				for (int i = 0; i < chapterCount; i++) {
					entry = chapters[i];
					selected = i;
					if (entry.path.equals(PositionStore.bookName))
						break;
				}
				// If no path matches, entry and the selection are left at the last chapter checked.
				if (PositionStore.bookName != null) {
					chapterList.setSelectedIndex(0, false);
					chapterList.setSelectedIndex(selected, true);
				}
				screen = chapterList;
			} else {
				entry = chapters[0];
				screen = returnScreen;
			}
			// The saved position is used only for this automatic reopen, while chapters picked
			// from the list start at 0.
			if (!openChapter(entry, screen, PositionStore.position)) {
				this.display.setCurrent(chapterList);
			}
		} else {
			this.display.setCurrent(chapterList);
		}
	}

	public void commandAction(Command c, Displayable s) {
		// List.SELECT_COMMAND is the select key of the implicit list, so both it and the Read
		// command open the highlighted chapter; on failure the list title shows the error message
		// followed by the chapter title.
		if (c == selectCommand || c == List.SELECT_COMMAND) {
			int i = chapterList.getSelectedIndex();
			if (i >= 0) {
				if (openChapter(chapters[i], chapterList, 0)) {
					chapterList.setTitle(title);
				} else {
					chapterList.setTitle(Messages.getMessage(Messages.openFailedMessage)
							+ chapters[i].title);
				}
            }
            System.out.println("List:" + chapterList.getSelectedIndex());
		} else if (c == backCommand) {
			display.setCurrent(returnScreen);
			// Leaving the list writes the current language back as the saved flag.
			PositionStore.flag = language;
			PositionStore.saveFlag();
		} else if(c == layoutCommand)
		{
			showLayoutSettings();
		} else if (c.getCommandType() == Command.SCREEN) {
			if (languageChoice != null) {
				language = languageChoice.getSelectedIndex();
			}
			if (chapterList != null) {
				display.setCurrent(chapterList);
			}
		}
	}

	/**
	 * Builds a BookReader for the entry and shows it only when reopen succeeds; the viewer is
	 * created once and reused for later chapters, and screen is where it goes back to. When reopen
	 * fails it returns false, leaving the display to the caller.
	 */
	private boolean openChapter(ChapterEntry entry, Displayable screen, int pos) {
		System.gc();
		BookReader nav = new BookReader(entry);
		if (nav.reopen()) {
			if (viewer == null) {
				viewer = new ReaderCanvas2();
			}
			viewer.open(nav, language, this);
			viewer.show(display, screen, pos);
			return true;
		}
		return false;
	}

	private void clearCommands() {
		chapterList = null;
		backCommand = null;
		selectCommand = null;
		System.gc();
	}

	public void showLayoutSettings() {
		if (layoutForm == null) {
			layoutForm = new Form("排版设置");
			languageChoice = new ChoiceGroup(null, Choice.EXCLUSIVE);
			languageChoice.insert(0, "中文版", null);
			languageChoice.insert(1, "英文版", null);
			layoutForm.append(languageChoice);
			layoutForm.addCommand(new Command("确定",
					Command.SCREEN, 1));
			layoutForm
					.setCommandListener(this);
		}

		// Any language other than 0 selects the second choice.
		if (language == 0) {
			languageChoice.setSelectedIndex(0, true);
        } else {
			languageChoice.setSelectedIndex(1, true);
		}

		display.setCurrent(layoutForm);
	}
}
