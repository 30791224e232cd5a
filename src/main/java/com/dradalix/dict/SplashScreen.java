/*
 * Shows a splash form with an image and two text lines while a background thread services
 * requests. Strings placed in the public queue are handled by the worker while it holds this
 * object's monitor. The worker checks the queue on each wake-up, after a one-second timeout or a
 * notify, and on a "delay" request calls bookForm.initUi().
 */
package com.dradalix.dict;

import com.dradalix.ebook.FormBook;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class SplashScreen
        extends Form implements CommandListener, Runnable
{

    Thread worker;
    FormBook bookForm;
    public boolean running = true;
    public Vector queue;

    public SplashScreen(FormBook book)
    {
        super(null);
        bookForm = book;

        try
        {
            buildScreen();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void buildScreen() throws Exception
    {
        queue = new Vector();
        // The worker starts before the items are appended, so it may run while the form is still
        // being built.
        worker = new Thread(this);
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
        this.setCommandListener(this);
        append(new ImageItem(null, Image.createImage("/speedmcu.png"),
                Item.LAYOUT_CENTER, null));
        append(new StringItem(null, "M版电子书 v1.2"));
        append(new StringItem(null, "\nexampledev作品"));
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c.getCommandType() == Command.OK)
        {
        }
    }

    public void run()
    {
        // FormBook clears running when it lets go of the splash screen, and the worker then ends.
        while (running)
        {
            synchronized (this)
            {
                try
                {
                    while (queue.size() != 0)
                    {
                        // Only the first queued string is acted on; removeAllElements discards the
                        // rest in the same pass.
                        String s = (String) queue.elementAt(0);
                        queue.removeAllElements();
                        if (s.equals("delay"))
                        {
                            bookForm.initUi();
                        }
                    }
                    // wait releases the monitor, so another thread can lock this, add to queue and
                    // notify. Any exception, interruption included, is swallowed and the loop goes
                    // on.
                    this.wait(1000);
                }
                catch (Exception ex1)
                {
                }
            }
        }
    }
}
