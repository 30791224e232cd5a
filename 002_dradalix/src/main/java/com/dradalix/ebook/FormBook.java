/*
 * Acts as the MIDlet entry point. The constructor creates an Engine tied to this MIDlet, and
 * startApp shows that engine and queues a "delay" entry for it. buildMenu creates the BookList and
 * PasswordScreen, builds the main form from the book list's title and notice, and shows either
 * that form or the password check. commandAction handles the main form's read, verify and exit
 * commands. The Callback methods let PasswordScreen return to the form, end the app, or show or
 * hide the verify command. The display field is set only in buildMenu, so the handlers depend on
 * it having run.
 */
package com.dradalix.ebook;

import com.dradalix.cache.Engine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FormBook extends MIDlet  implements CommandListener,Callback {
  private Display display;
  private Form form;
  private Command readCommand;
  private Command exitCommand;
  private Command verifyCommand;
  private BookList bookList;

  private PasswordScreen passwordScreen;
  
  public Engine engine =null;

  public FormBook() {
	  super();
	  engine = new Engine(this);
  }

  public void startApp() throws MIDletStateChangeException {
	  try {
		  Display.getDisplay(this).setCurrent(engine);
	          // Inserting at index 0 puts "delay" ahead of anything already queued. Failures here
	          // are swallowed, leaving startApp silent.
	          engine.commandQueue.insertElementAt("delay",0);
  	} catch (Exception ex) {
 	}
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional)
      throws MIDletStateChangeException {
  }

  public void commandAction(Command c, Displayable s) {
    if (c == readCommand) {
    	  if (engine != null)
    	  {
          // The engine reference is dropped on the first read, so later reads skip this step.
          engine = null;
          Runtime.getRuntime().gc();
    	  }
    	  bookList.show(display, form);
    } else if (c == verifyCommand) {
      passwordScreen.show(display, form);
    } else if (c == exitCommand) {
      notifyDestroyed();
    }
  }

  /**
   * Success returns to the main form; failure ends the application. PasswordScreen also calls this
   * on cancel, passing its current allowed flag.
   */
  public void onVerified(boolean succ) {
    if (succ) {
      display.setCurrent(form);
    } else {
      notifyDestroyed();
    }
  }

  public void setVerifyCommandVisible(boolean visible) {
    if (visible) {
      form.addCommand(verifyCommand);
    } else {
      form.removeCommand(verifyCommand);
    }
  }

  public void buildMenu() {
    // read book list
    if (bookList == null) {
      bookList = new BookList();
    }

    passwordScreen = new PasswordScreen();
    passwordScreen.setCallback(this);

    display = Display.getDisplay(this);

    readCommand = new Command(LocalizedStrings.getString(16),
                              Command.OK, 1);
    exitCommand = new Command(LocalizedStrings.getString(17),
                              Command.EXIT, 2);
    verifyCommand = new Command(LocalizedStrings.getString(18),
                                Command.SCREEN, 3);
    form = new Form(null);
    form.addCommand(readCommand);
    
    if (bookList.getCount()>0) {
      form.append(new StringBuffer().append(bookList.getTitle()).append("\n").append(bookList.getNotice()).toString());
      form.addCommand(readCommand);
      // isVerified is true when a password is already stored, so for a paid list the verify
      // command is offered only while no password has been set up.
      if (bookList.isPaid() && !passwordScreen.isVerified()) {
        form.addCommand(verifyCommand);
      }
    }
    form.append(LocalizedStrings.getString(0));
    form.addCommand(exitCommand);
    form.setCommandListener(this);    
    
    // A new PasswordScreen with a stored password starts not allowed. For a paid list, therefore,
    // a stored password sends the user to the check screen, and every other case shows the form
    // directly.
    if (!bookList.isPaid() || !passwordScreen.isVerified() || passwordScreen.isAllowed()) {
      display.setCurrent(form);
    } else {
      passwordScreen.showVerifyScreen(display, form);
    }
  }
}
