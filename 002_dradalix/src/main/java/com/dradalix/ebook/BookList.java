/*
 * Reads a bundled index resource in the constructor: a numeric id, a title that may carry a paid
 * prefix, an entry count, one entry string per book, and then notice lines up to the end of the
 * stream. show builds a selectable list of the parsed books and restores the previous session from
 * ExitPosition. It may open a book at once through openBook, which passes a BookReader to a single
 * shared ReaderCanvas. commandAction opens the selected book, returns to the caller's screen while
 * saving the layout choice, or shows and applies the layout settings form. show relies on the
 * constructor having filled title, count and books.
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
import javax.microedition.lcdui.Screen;

public class BookList implements CommandListener {
	/**
	 * Layout choice 0 or 1, restored from ExitPosition.savedLine in show, saved back on the back
	 * command, and passed to ReaderCanvas.start.
	 */
	public int language = 0;
	private Form settingsForm = null;
	ChoiceGroup languageGroup;
	
	private Command settingsCommand;

  private final String indexPath = "/index";
  /**
   * A title starting with this prefix marks the list as paid and is stored without it:
   * "[PAID]Tales" becomes "Tales".
   */
  private final String paidPrefix = "[PAID]";
  
  private boolean paid = false;
  private String title = null;
  private String notice = null;
  /**
   * Number of entries that parsed; it is set to zero when loading fails or the id is out of range.
   */
  private int count = 0;
  private BookEntry[] books;

  private List menu;
  private Display display;
  private Command openCommand;
  private Command backCommand;
  private Displayable returnScreen;

  private ReaderCanvas reader;

  public boolean isPaid() {
    return paid;
  }
  
  public String getTitle() {
    return title;
  }

  public int getCount() {
    return count;
  }

  public String getNotice() {
    return notice;
  }

  public void show(Display display, Displayable returnScreen) {
    this.display = display;
    this.returnScreen = returnScreen;
    // The list uses the title as loaded, so an empty or failed load still gives a titled, empty
    // list.
    menu = new List(title, Choice.IMPLICIT);

    for (int i = 0; i < count; ++i) {
      menu.append(books[i].name, null);
    }

    // The open command is added only when there is a book; the back and settings commands are
    // always added.
    if (count > 0) {
      openCommand = new Command(LocalizedStrings.getString(2),
                              Command.OK, 1);
      menu.addCommand(openCommand);      
    }
    backCommand = new Command(LocalizedStrings.getString(3),
                              Command.BACK, 2);
    menu.addCommand(backCommand);
    settingsCommand = new Command("排版设置", Command.SCREEN, 5);
    menu.addCommand(settingsCommand);
    menu.setCommandListener(this);    

    // loadPosition must run first because savedLine, bookPath and page below come from it.
    ExitPosition.loadPosition();
    
    language = ExitPosition.savedLine;
    
    // Opens a book immediately when there is only one, or when a previous session saved a book
    // path and there are books.
    if (count == 1 || (count > 1 && ExitPosition.bookPath != null)) 
    {
  	  BookEntry lastBook = null;
  	  int selected = 0;
  	  
  	// last book used
      if (count != 1) 
      {
    	  // When no filename matches, the loop ends on the last entry, so that book is reopened
    	  // and count-1 is selected.
    	  for (int i=0;i<count; i++)
    	  {
    		  lastBook = books[i];
    		  selected = i;
    		  if (lastBook.filename.equals(ExitPosition.bookPath)) break;
    	  }
    	  
          // write back book menu index: the row of the book that is reopened
          if (ExitPosition.bookPath!=null) {
            // Clears the first row before marking the reopened book's row.
            menu.setSelectedIndex(0, false);
            menu.setSelectedIndex(selected, true);
          }
          
          // With several books the reader returns to this list; if the book cannot be opened, the
          // list is shown instead.
          if (!openBook(lastBook, menu, ExitPosition.page)) {
            display.setCurrent(menu);
          }
      }
      else
      {
    	  lastBook = books[0];
          // With a single book the reader returns straight to the caller's screen, so the list is
          // skipped.
          if (!openBook(lastBook, returnScreen, ExitPosition.page)) {
            display.setCurrent(menu);
          }      	  
      }
    } else {
      this.display.setCurrent(menu);
    }
  }

  public void commandAction(Command c, Displayable s) {
    if (c == openCommand || c == List.SELECT_COMMAND) 
    {
      int number = menu.getSelectedIndex();
      if (number>=0) {
        // A book chosen from the list always opens at page 0. On failure the list title becomes a
        // failure text followed by the book name.
        if (openBook(books[number], menu, 0)) 
        {
          menu.setTitle(title);
        } else {
          menu.setTitle(new StringBuffer().append(LocalizedStrings.getString(4)).append(books[number].name).toString());
        }
      }
      System.out.println("List:"+menu.getSelectedIndex());
    } 
    else if (c == backCommand) 
    {
      display.setCurrent(returnScreen);
      // Saved here so that the next show restores this layout choice.
      ExitPosition.savedLine = language;
      ExitPosition.saveLine();

	} 
    else if (c == settingsCommand) 
    {
		showLanguageSettings();
	} 
    else
    {
      // settingsCommand is also SCREEN-typed but is handled above, so this branch handles the
      // settings form's confirm command and copies its selection into language.
      if (c.getCommandType() == Command.SCREEN) {
    	    if (languageGroup!=null) language = languageGroup.getSelectedIndex();
			
			if (menu != null) display.setCurrent(menu);

      }
    }
  }

  public BookList() {
    DataInputStream dis = null;
    int checkId = 0;
    
    try {
      InputStream stream = getClass().getResourceAsStream(indexPath);
      dis = new DataInputStream(stream);
      int readCount;
      // Every field is stored as a UTF string; the id and the count are parsed as decimal
      // integers, and a parse failure falls through to the catch below.
      checkId = Integer.parseInt(dis.readUTF());
      title = dis.readUTF();
      if (title.indexOf(paidPrefix)==0) {
        paid = true;
        title = title.substring(paidPrefix.length());
      } else {
        paid = false;
      }
      count = Integer.parseInt(dis.readUTF());
      readCount = 0;
      if (count > 0) {
        books = new BookEntry[count];
        for (int i = 0; i < count; ++i) {
          BookEntry book = new BookEntry();
          String text = dis.readUTF();
          // A rejected entry is skipped, so the parsed ones fill the first readCount slots.
          if (book.parse(text, i)) {
            books[readCount] = book;
            ++readCount;
          }
        }
      }
      count = readCount;
      
      StringBuffer buffer = new StringBuffer("");
      String line;
      // Collects notice lines until readUTF throws at the end of the stream; each non-empty line
      // is followed by a newline.
      while (true) {
        try {
          line = dis.readUTF();
          if (line!=null && line.length()>0) {
            buffer.append(line).append("\n");
          }
        } catch (IOException ioe) {
          break;
        }
      }
      notice = buffer.toString();
      
      dis.close();
      
      // An id outside 0 to 2 leaves the title and notice in place but shows no books; a valid id
      // selects the LocalizedStrings language.
      if (checkId<0 || checkId>=3) {
        count = 0;
      } else {
    	  LocalizedStrings.setLanguage(checkId);
      }
    } catch (Exception e) {
      // Any failure while loading leaves an empty book list.
      count = 0;
      try {
        if (dis != null) dis.close();
      } catch (IOException ioe) {
      }
    }
  }

  /**
   * Returns false and shows nothing when the book cannot be rewound. One ReaderCanvas is created
   * on first use and reused for every book after that.
   */
  private boolean openBook(BookEntry book, Displayable menu, int page) {
    System.gc();
    BookReader source = new BookReader(book);
    if (source.rewind()) 
    {
      if (reader == null) {
        reader = new ReaderCanvas();
      }
      reader.start(source,language,this);
      reader.show(display, menu, page);
      return true;
    } else {
      return false;
    }
  }

  private void clearState() {
    menu = null;
    backCommand = null;
    openCommand = null;
    
    System.gc();
  }
  
  /**
   * The form is built once and reused. Each time it opens, the selection is reset from language: 0
   * selects the first option and any other value selects the second.
   */
  public void showLanguageSettings()
  {
	 if (settingsForm == null)
	 {
		settingsForm = new Form("排版设置");
	
		languageGroup = new ChoiceGroup(null, Choice.EXCLUSIVE);
	    languageGroup.insert(0, "中文版", null);
	    languageGroup.insert(1, "英文版", null);
	    settingsForm.append(languageGroup);
	    
	    settingsForm.addCommand(new Command("确定", Command.SCREEN, 1));
	    settingsForm.setCommandListener(this);
	 }
	 
	 if (language == 0)
	 {
			languageGroup.setSelectedIndex(0, true);
	 }
	 else
	 {
			languageGroup.setSelectedIndex(1,true);
	 }
	 
	 display.setCurrent(settingsForm);	
  }  
}
