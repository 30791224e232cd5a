package com.dradalix.ebook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts on the splash screen. The main form only exists after initUi() runs, and display is first
 * assigned there.
 */
public class FormBook extends MIDlet implements CommandListener,
        ToggleListener {
    private Display display;

    private Form mainForm;

    private Command openCommand;
    private Command exitCommand;
    private Command settingsCommand;

    private ChapterMenu chapterMenu;
    private PasswordScreen license;

    public com.dradalix.dict.SplashScreen engine = null;

    public FormBook() {
        engine = new com.dradalix.dict.SplashScreen(this);
    }

    public void startApp() throws MIDletStateChangeException {
        try {
            Display.getDisplay(this).setCurrent(engine);
            // Index 0 puts this entry ahead of anything already in the queue.
            engine.queue.insertElementAt("delay", 0);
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
            if (engine != null) {
                // The splash reference is dropped before the chapter list opens, so it can be
                // garbage collected, and its worker stops.
                engine.running = false;
                engine = null;
                Runtime.getRuntime().gc();
            }

            chapterMenu.show(display, mainForm);
        } else if (c == settingsCommand) {
            license.open(display, mainForm);
        } else if (c == exitCommand) {
            notifyDestroyed();
        }
    }

    /**
     * true returns to the main form; false ends the MIDlet.
     */
    public void setBusy(boolean onOff) {
        if (onOff) {
            display.setCurrent(mainForm);
        } else {
            notifyDestroyed();
        }
    }

    public void setVisible(boolean hide) {
        if (hide) {
            mainForm.removeCommand(settingsCommand);
        } else {
            mainForm.addCommand(settingsCommand);
        }
    }

    /**
     * chapterMenu is built only once, but the password screen, commands and form are rebuilt on
     * each call. Adding openCommand twice has no effect, because MIDP ignores a command that is
     * already present.
     */
    public void initUi() {
        if (chapterMenu == null) {
            chapterMenu = new ChapterMenu();
        }
        license = new PasswordScreen();
        license.setCallback(this);

        display = Display.getDisplay(this);

        openCommand = new Command(Messages.getMessage(Messages.viewBookLabel), Command.OK, 1);
        exitCommand = new Command(Messages.getMessage(Messages.exitLabel), Command.EXIT, 2);
        settingsCommand = new Command(Messages.getMessage(Messages.passwordProtectLabel), Command.SCREEN, 3);

        mainForm = new Form(null);
        mainForm.addCommand(openCommand);

        int chapterCount = chapterMenu.getChapterCount();
        if (chapterCount > 0) {
            mainForm.append(chapterMenu.getTitle() + "\n"
                    + chapterMenu.getContent());
            mainForm.addCommand(openCommand);
            // Settings are offered only for a paid book that has no password yet.
            if (chapterMenu.isPaid()) {
                if (!license.isPasswordSet()) {
                    mainForm.addCommand(settingsCommand);
                }
            }
        }
        mainForm.append(Messages.getMessage(Messages.disclaimerHeader));
        mainForm.addCommand(exitCommand);
        mainForm.setCommandListener(this);

        // A paid, password-protected book that is still locked shows the password screen before
        // the main form.
        if (chapterMenu.isPaid() && license.isPasswordSet() && !license.isUnlocked()) {
            license.show(display, mainForm);
        } else {
            display.setCurrent(mainForm);
        }
    }
}
