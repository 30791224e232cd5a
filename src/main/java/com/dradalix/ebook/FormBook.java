/*
 * MIDlet entry point: it shows a splash screen at start and builds the main form in initUi, which
 * presents the book title and description from ChapterMenu with commands to open the chapter list,
 * protect the book with a password, or exit. initUi must run before any command arrives, since
 * commandAction uses the menu, form, display and password screen that it creates. PasswordScreen
 * reports back through onVerified and onPasswordSet, which switch the screen or the protect
 * command.
 */
package com.dradalix.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FormBook extends MIDlet implements CommandListener,
        ToggleListener {
    private Display display;

    private Form mainForm;

    private Command openCommand;
    private Command exitCommand;
    private Command protectCommand;

    private ChapterMenu chapterMenu;
    private PasswordScreen passwordScreen;

    public com.dradalix.dict.SplashScreen splash = null;

    public FormBook() {
        splash = new com.dradalix.dict.SplashScreen(this);
    }

    public void startApp() throws MIDletStateChangeException {
        try {
            Display.getDisplay(this).setCurrent(splash);
            // "delay" goes to the front of the splash screen's queue, ahead of anything queued
            // earlier.
            splash.queue.insertElementAt("delay", 0);
        } catch (Exception ex) {
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == openCommand) {
            if (splash != null) {
                // The splash reference is dropped before the chapter list opens, so it can be
                // garbage collected, and its worker stops.
                splash.running = false;
                splash = null;
                Runtime.getRuntime().gc();
            }

            chapterMenu.show(display, mainForm);
        } else if (c == protectCommand) {
            passwordScreen.open(display, mainForm);
        } else if (c == exitCommand) {
            notifyDestroyed();
        }
    }

    /**
     * A failed check ends the application; only a successful one shows the main form.
     */
    public void onVerified(boolean unlocked) {
        if (unlocked) {
            display.setCurrent(mainForm);
        } else {
            notifyDestroyed();
        }
    }

    /**
     * The protect command is removed once a password is set and added back when told none is set,
     * so it is offered only while no password exists.
     */
    public void onPasswordSet(boolean passwordSet) {
        if (passwordSet) {
            mainForm.removeCommand(protectCommand);
        } else {
            mainForm.addCommand(protectCommand);
        }
    }

    public void initUi() {
        if (chapterMenu == null) {
            chapterMenu = new ChapterMenu();
        }
        passwordScreen = new PasswordScreen();
        passwordScreen.setCallback(this);

        display = Display.getDisplay(this);

        openCommand = new Command(Messages.getMessage(Messages.viewBookLabel), Command.OK, 1);
        exitCommand = new Command(Messages.getMessage(Messages.exitLabel), Command.EXIT, 2);
        protectCommand = new Command(Messages.getMessage(Messages.passwordProtectLabel), Command.SCREEN, 3);

        mainForm = new Form(null);
        mainForm.addCommand(openCommand);

        int chapterCount = chapterMenu.getChapterCount();
        if (chapterCount > 0) {
            mainForm.append(chapterMenu.getTitle() + "\n"
                    + chapterMenu.getContent());
            mainForm.addCommand(openCommand);
            // Protection is offered only for a paid book that has no password yet.
            if (chapterMenu.isPaid()) {
                if (!passwordScreen.isPasswordSet()) {
                    mainForm.addCommand(protectCommand);
                }
            }
        }
        // The disclaimer is appended even when the index gave no chapters, so the form is never
        // empty.
        mainForm.append(Messages.getMessage(Messages.disclaimerHeader));
        mainForm.addCommand(exitCommand);
        mainForm.setCommandListener(this);

        // A paid book whose password is set but not yet unlocked goes through the password screen
        // first, with mainForm given as the screen to return to.
        if (chapterMenu.isPaid() && passwordScreen.isPasswordSet() && !passwordScreen.isUnlocked()) {
            passwordScreen.show(display, mainForm);
        } else {
            display.setCurrent(mainForm);
        }
    }
}
