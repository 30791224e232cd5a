package com.dradalix.dict;

import com.dradalix.ebook.DictionaryScreen;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Settings screen with one checkbox that mirrors the screen's showProgress flag, which gates
 * progress updates during word lookup.
 */
public class SettingsForm
        extends Form implements CommandListener
{

    DictionaryScreen screen;
    TextField input = null;
    ChoiceGroup options;
    private String label;
    private boolean progressBarEnabled;

    public SettingsForm(DictionaryScreen screen)
    {
        super("设置");
        this.screen = screen;

        try
        {
            buildUi();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception
    {
        this.setCommandListener(this);
        // The checkbox starts from screen.showProgress, and progressBarEnabled keeps that value so
        // Cancel can restore it.
        progressBarEnabled = screen.showProgress;
        options = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
        options.insert(0, "进度条可用", null);
        options.setSelectedIndex(0, progressBarEnabled);
        this.append(options);
        addCommand(new Command("确定", Command.OK, 1));
        addCommand(new Command("取消", Command.CANCEL, 1));
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c.getCommandType() == Command.OK)
        {
            // OK commits the checkbox to both the local copy and screen.showProgress, then returns to
            // the result form.
            progressBarEnabled = options.isSelected(0);
            screen.showProgress = options.isSelected(0);
            screen.display.setCurrent(screen.resultForm);
        }
        else if (c.getCommandType() == Command.CANCEL)
        {
            // Cancel discards the edit by resetting the checkbox to the last committed value.
            options.setSelectedIndex(0, progressBarEnabled);
            screen.display.setCurrent(screen.resultForm);
        }
    }
}
