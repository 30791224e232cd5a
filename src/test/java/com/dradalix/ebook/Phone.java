package com.dradalix.ebook;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet in MicroEmulator's headless launcher as the phone's keys and soft keys would.
 */
final class Phone {
    interface Condition {
        boolean holds() throws Exception;
    }

    private static File home;

    private Phone() {
    }

    /**
     * Starts the MIDlet on empty record stores and waits for the main form. The stores are files
     * under a home of this JVM's own, so a restart sees what the last start saved.
     */
    static Form start() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("phone").toFile();
            System.setProperty("user.home", home.getPath());
        }
        delete(new File(home, ".microemulator"));
        return restart();
    }

    /**
     * Starts the MIDlet again on the record stores that the last start left.
     */
    static Form restart() throws Exception {
        // a phone starts the program in a new VM; this JVM keeps the static fields
        new PositionStore();
        Field lastSearch = JumpScreen.class.getDeclaredField("lastSearch");
        lastSearch.setAccessible(true);
        lastSearch.set(null, null);
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                FormBook.class.getName()});
        return mainForm();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        file.delete();
    }

    /**
     * Waits until the splash has handed over to the main form (or the password screen).
     */
    static Form mainForm() throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return current() instanceof Form
                        && !(current() instanceof com.dradalix.dict.SplashScreen);
            }
        });
        return (Form) current();
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; the screen is " + current());
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T waitFor(final Class<T> type) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return type.isInstance(current());
            }
        });
        return (T) current();
    }

    static void waitFor(final Displayable screen) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return current() == screen;
            }
        });
    }

    /**
     * Waits until the MIDlet has ended and the emulator's launcher has taken over.
     */
    static void waitForExit() throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return !(midlet() instanceof FormBook);
            }
        });
    }

    /**
     * A private field of one of the program's screens.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Vector<?> commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    static Command command(Displayable d, String label) throws Exception {
        for (Object c : commands(d)) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        return null;
    }

    /**
     * Chooses the soft-key command with this label once a screen that has it is shown.
     */
    static void press(final String label) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return command(current(), label) != null;
            }
        });
        Displayable d = current();
        access().commandAction(command(d, label), d);
    }

    /**
     * Presses a key and waits until the phone has handled it.
     */
    static void key(int keyCode) throws Exception {
        access().keyPressed(keyCode);
        settle();
    }

    /**
     * Waits until the events queued so far, keys and repaints among them, have been handled.
     */
    static void settle() throws Exception {
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    static void tap(int x, int y) {
        access().pointerPressed(x, y);
    }

    /**
     * The texts of the form's string items, one after another.
     */
    static String text(Form form) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem) {
                b.append(((StringItem) item).getText()).append('\n');
            }
        }
        return b.toString();
    }

    /**
     * Reads the alert shown and dismisses it.
     */
    static String alertText() throws Exception {
        Alert alert = waitFor(Alert.class);
        access().commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }
}
