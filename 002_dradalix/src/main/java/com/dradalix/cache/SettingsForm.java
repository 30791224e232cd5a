/*
 * Settings form with one checkbox bound to the controller's loggedIn flag, which lookupWord checks
 * before moving the progress display. The box starts from that flag. OK writes the new state back
 * and Cancel restores the last confirmed state, and both return to the dictionary form.
 */
package com.dradalix.cache;

import com.dradalix.ebook.DictionaryController;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SettingsForm extends Form implements CommandListener {
	TextField inputField=null;
	ChoiceGroup progressChoice;
	DictionaryController app;
	private String label;
	private boolean progressEnabled;

	public SettingsForm(DictionaryController dict) {
		super("设置");
	    app=dict;
		try {
			buildUi();
		} catch (Exception e) {
			// Build errors are printed, not thrown, so the form can still be shown when it is
			// incomplete.
			e.printStackTrace();
		}
	}
	private void buildUi() throws Exception {
		setCommandListener(this);
		progressEnabled=app.loggedIn;
		progressChoice = new ChoiceGroup(null,Choice.MULTIPLE);
		progressChoice.insert(0,"进度条可用",null);
		progressChoice.setSelectedIndex(0,progressEnabled);
		append(progressChoice);
		addCommand(new Command("确定",Command.OK,1));
		addCommand(new Command("取消",Command.CANCEL,1));
	}

	public void commandAction(Command c, Displayable d) {
		if(c.getCommandType()==Command.OK){
			progressEnabled=progressChoice.isSelected(0);
			app.loggedIn=progressChoice.isSelected(0);
			app.display.setCurrent(app.dictForm);
		}
		else if (c.getCommandType()==Command.CANCEL){
			// Cancel drops the user's change by restoring the value saved at the last OK or at
			// construction.
			progressChoice.setSelectedIndex(0,progressEnabled);
			app.display.setCurrent(app.dictForm);
		}
	}
	 
}
