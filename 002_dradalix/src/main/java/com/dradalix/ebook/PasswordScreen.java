/*
 * Manages an optional password kept as record 1 of the "UserVerify" record store. verified means a
 * non-empty password is stored; allowed means access is granted, either because no password exists
 * or because it was entered. buildForm shows a setup form (new password plus confirmation) when
 * none is stored. Otherwise it shows an entry form with a checkbox that reveals change fields and
 * a reset command. commandAction checks the input, saves it through savePassword, and reports back
 * through Callback. show or showVerifyScreen must run before commands arrive, because they set
 * display and build the fields.
 */
package com.dradalix.ebook;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PasswordScreen implements CommandListener, ItemStateListener {
  private boolean verified = true;
  private boolean allowed = true;
  private String storedPassword = "";
  private boolean isSetup;

  private Callback callback;

  private Form form;
  private TextField passwordField;
  private TextField newPasswordField;
  private TextField confirmField;
  /**
   * Items from passwordIndex onward are deleted after a change or a reset, leaving only the
   * message. confirmIndex is where the new-password field sits, and deleting twice at that index
   * removes it and then the confirmation field that shifts into its place.
   */
  private int passwordIndex;
  private int confirmIndex;
  private StringItem messageItem;
  private ChoiceGroup showPasswordChoice;

  private Command okCommand;
  private Command cancelCommand;
  private Command resetCommand;

  private Display display;
  private Displayable returnScreen;

  /**
   * Loads the stored password; with one set, the screen starts not allowed until it is entered.
   */
  public PasswordScreen() {
    loadPassword();
    // With no stored password, access starts allowed; with one, it starts denied until the
    // password is entered.
    allowed = !verified;
  }

  public boolean isVerified() {
    return verified;
  }

  public boolean isAllowed() {
    return allowed;
  }

  public void setCallback(Callback listener) {
    callback = listener;
  }

  public void showVerifyScreen(Display display, Displayable returnScreen) {
    this.display = display;
    this.returnScreen = returnScreen;
    buildForm();
  }

  public void show(Display display, Displayable returnScreen) {
    this.display = display;
    this.returnScreen = returnScreen;
    buildForm();
  }

  public void itemStateChanged(Item changedItem) {
    // Ticking appends the two change fields at the end of the form; unticking removes them, which
    // relies on them still being the last items.
    if (changedItem.equals(showPasswordChoice)) {
      boolean[] selection = new boolean[1];
      boolean proceed = (showPasswordChoice.getSelectedFlags(selection) >= 1);
      if (proceed) {
        confirmIndex = form.append(newPasswordField);
        form.append(confirmField);
      } else {
        form.delete(confirmIndex);
        form.delete(confirmIndex);
      }
    }
  }

  public void commandAction(Command c, Displayable s) {
    // All fields are read whatever the command, and null text is treated as empty.
    String password = passwordField.getString();
    if (password==null) password = "";
    String newPassword = newPasswordField.getString();
    if (newPassword==null) newPassword = "";
    String confirm = confirmField.getString();
    if (confirm==null) confirm = "";
    boolean[] selection = new boolean[1];
    boolean proceed = (showPasswordChoice.getSelectedFlags(selection) >= 1);

    if (c == okCommand) {
      if (isSetup) {
        // Setup needs a non-empty new password that matches its confirmation: "abc" with "abd" is
        // rejected and the form stays open.
        if (newPassword.length()==0 || !newPassword.equals(confirm)) {
          messageItem.setText(LocalizedStrings.getString(30));
        } else {
          messageItem.setText(new StringBuffer().append(LocalizedStrings.getString(32)).append("\n").append(LocalizedStrings.getString(31)).toString());
          form.delete(confirmIndex);
          form.delete(confirmIndex);
          form.removeCommand(okCommand);
          verified = true;
          allowed = true;
          storedPassword = newPassword;
          savePassword();
          // verified is now true, so the verify command is hidden.
          callback.setVerifyCommandVisible(!verified);
        }
      } else {
        // A correct password grants access. With the change box ticked, the password is replaced
        // and the form stays open; otherwise the caller is notified and the form references are
        // dropped.
        if (password.equals(storedPassword)) {
          allowed = true;
          if (proceed) {
            if (newPassword.length()==0 || !newPassword.equals(confirm)) {
              messageItem.setText(LocalizedStrings.getString(33));
            } else {
              messageItem.setText(new StringBuffer().append(LocalizedStrings.getString(34)).append("\n").append(LocalizedStrings.getString(31)).toString());
              // Deleting from the password field onward leaves only the message, and only cancel
              // remains to leave the form.
              while (form.size()>passwordIndex) {
                form.delete(passwordIndex);
              }
              form.removeCommand(okCommand);
              form.removeCommand(resetCommand);
              storedPassword = newPassword;
              savePassword();
            }
          } else {
            callback.onVerified(allowed);
            reset();
          }
        } else {
          messageItem.setText(LocalizedStrings.getString(35));
          // A wrong password withdraws access and keeps the form open for another try.
          allowed = false;
        }
      }
    } else if (c == cancelCommand) {
      // Returns to the caller's screen and reports the current allowed flag, so a cancelled entry
      // reports failure.
      display.setCurrent(returnScreen);
      reset();
      callback.onVerified(allowed);
    } else if (c == resetCommand) {
      if (password.equals(storedPassword)) {
        messageItem.setText(LocalizedStrings.getString(36));
        while (form.size()>passwordIndex) {
          form.delete(passwordIndex);
        }
        form.removeCommand(okCommand);
        form.removeCommand(resetCommand);
        // verified false makes savePassword write an empty record, so the next load finds no
        // password. storedPassword itself stays in memory.
        verified = false;
        allowed = true;
        savePassword();
        callback.setVerifyCommandVisible(!verified);
      } else {
        messageItem.setText(LocalizedStrings.getString(37));
      }
    }
  }

  private void buildForm() {
    // The mode is fixed when the form is built, from whether a password was stored at that time.
    isSetup = !verified;
    form = new Form(LocalizedStrings.getString(18));
    messageItem = new StringItem(null, isSetup ?
        LocalizedStrings.getString(38) :
        LocalizedStrings.getString(39));
    form.append(messageItem);
    // Created even in setup mode, because commandAction reads it for every command.
    passwordField = new TextField(LocalizedStrings.getString(40),
                                  null, 20, TextField.PASSWORD);
    if (!isSetup) {
      passwordIndex = form.append(passwordField);
    }
    showPasswordChoice = new ChoiceGroup(null, Choice.MULTIPLE);
    showPasswordChoice.append(LocalizedStrings.getString(41), null);
    if (!isSetup) {
      form.append(showPasswordChoice);
    }
    newPasswordField = new TextField(LocalizedStrings.getString(42),
                                     null, 20, TextField.PASSWORD);
    confirmField = new TextField(LocalizedStrings.getString(43),
                                     null, 20, TextField.PASSWORD);      
    if (isSetup) {
      confirmIndex = form.append(newPasswordField);
      form.append(confirmField);
    }
    okCommand = new Command(LocalizedStrings.getString(22), Command.OK, 1);
    cancelCommand = new Command(LocalizedStrings.getString(3), Command.BACK, 2);
    form.addCommand(okCommand);
    form.addCommand(cancelCommand);
    resetCommand = new Command(LocalizedStrings.getString(44), Command.SCREEN, 3);
    if (!isSetup) {
      form.addCommand(resetCommand);
    }
    form.setCommandListener(this);
    form.setItemStateListener(this);
    display.setCurrent(form);
  }

  private void reset() {
    form = null;
    messageItem = null;
    passwordField = null;
    showPasswordChoice = null;
    newPasswordField = null;
    confirmField = null;
    okCommand = null;
    cancelCommand = null;
    resetCommand = null;
    System.gc();
  }

  /**
   * A missing store, or any record store error, counts as no password. A record with no data,
   * which getRecord returns as null, also counts as none. The bytes are decoded with the platform
   * default encoding, matching getBytes in savePassword.
   */
  private void loadPassword() {
    byte data[];
    storedPassword = null;
    try {
      RecordStore store = RecordStore.openRecordStore("UserVerify", false);
      data = store.getRecord(1);
      if (data!=null) {
        storedPassword = new String(data);
      } 
      store.closeRecordStore();
      if (storedPassword==null || storedPassword.equals("")) {
        verified = false;
      } else {
        verified = true;
      }
    } catch (RecordStoreException rse) {
      verified = false;
      storedPassword = null;
    }
  }

  /**
   * Creates the store if needed. When record 1 is missing, an empty record is added first; in a
   * new store the first added record gets id 1, so setRecord has a target. Record store errors are
   * ignored, so a failed save leaves the stored record unchanged.
   */
  private void savePassword() {
    try {
      RecordStore store = RecordStore.openRecordStore("UserVerify", true);
      try {
        try {
          store.getRecord(1);
        } catch (InvalidRecordIDException e) {
          store.addRecord(null, 0, 0);
        }
        if (verified) {
          byte[] data = storedPassword.getBytes();
          store.setRecord(1, data, 0, data.length);
        } else {
          store.setRecord(1, null, 0, 0);
        }
      } finally {
        store.closeRecordStore();
      }
    } catch (RecordStoreException rse) {
    }
  }
}
