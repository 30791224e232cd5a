/*
 * Keeps one password in record 1 of the UserVerify record store and builds the form to set,
 * verify, change or disable it. The constructor loads the stored value and starts locked only when
 * one exists; show and open then build the form, whose layout depends on whether a password
 * existed at that moment. Commands compare the typed old password with savedPassword, update
 * hasPassword, unlocked and the stored record, and report to the ToggleListener through
 * onPasswordSet or onVerified. Item positions are kept in passwordIndex and newFieldsIndex so
 * fields can be removed in place. setCallback must be called before a command that reports
 * arrives.
 */
package com.dradalix.ebook;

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

// 密码设置界面
public class PasswordScreen implements CommandListener, ItemStateListener {

    // 当前是否已经设置过密码
    private boolean hasPassword = true;

    // 用户是否已经通过验证
    private boolean unlocked = true;

    // 保存下来的密码
    private String savedPassword = "";

    // 是否是首次设置密码
    private boolean firstSetup;

    // 密码变化后的回调
    private ToggleListener callback;

    /**
     * Items sit in this order: statusItem at index 0, then either passwordField and changeOption,
     * or, on first setup, newPasswordField and confirmField.
     */
    private Form form;

    /**
     * All three fields are created on every build even when not appended, so commandAction can
     * always read them.
     */
    private TextField passwordField;
    private TextField newPasswordField;
    private TextField confirmField;

    // passwordField 在界面中的位置
    private int passwordIndex;

    // newPasswordField 和 confirmField 插入的位置
    private int newFieldsIndex;

    private StringItem statusItem;

    /**
     * A single-entry multiple-choice group that works as a checkbox for changing the password.
     */
    private ChoiceGroup changeOption;

    private Command okCommand;
    private Command backCommand;
    private Command resetCommand;

    private Display display;
    /**
     * Screen restored by Back.
     */
    private Displayable previous;

    // 读取保存的密码，设置过密码时先锁定
    public PasswordScreen() {
        // With no store or an empty record, hasPassword ends up false and the screen starts
        // unlocked.
        loadPassword();
        unlocked = !hasPassword;
    }

    public boolean isPasswordSet() {
        return hasPassword;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setCallback(ToggleListener callback) {
        this.callback = callback;
    }

    /**
     * Same as open: records where Back returns and rebuilds the form from the current hasPassword.
     */
    public void show(Display display, Displayable previous) {
        this.display = display;
        this.previous = previous;
        buildUi();
    }

    public void open(Display display, Displayable previous) {
        this.display = display;
        this.previous = previous;
        buildUi();
    }

    // 选项被勾选时插入新密码和确认密码文本框，取消勾选时删除
    public void itemStateChanged(Item item) {
        if (item.equals(changeOption)) {
            // getSelectedFlags fills the array and returns how many entries are selected; the
            // group has one entry, so an array of length one fits.
            boolean selected[] = new boolean[1];
            boolean checked = changeOption.getSelectedFlags(selected) >= 1;
            if (checked) {
                // The two fields go to the end of the form and the index of the first is kept for
                // deletion.
                newFieldsIndex = form.append(newPasswordField);
                form.append(confirmField);
            } else {
                // Deleting twice at the same index removes both fields, because the confirm field
                // shifts down into the slot the first one left.
                form.delete(newFieldsIndex);
                form.delete(newFieldsIndex);
            }
        } // end if
    }

    public void commandAction(final Command command, final Displayable displayable) {
        // A command that reaches the form after releaseUi, while the next screen is coming up,
        // finds no fields and does nothing.
        if (form == null) {
            return;
        }
        // 输入的旧密码
        String oldPassword = passwordField.getString();
        // A field may be off the form yet still exist, so its text is always readable; null
        // becomes an empty string and the comparisons below never see null.
        if (oldPassword == null) {
            oldPassword = "";
        }

        // 新设置的密码
        String newPassword = newPasswordField.getString();
        if (newPassword == null) {
            newPassword = "";
        }

        // 确认新密码
        String confirmPassword = confirmField.getString();
        if (confirmPassword == null) {
            confirmPassword = "";
        }

        boolean selected[] = new boolean[1];
        // Read on every command; only the verification branch uses it.
        boolean changing = changeOption.getSelectedFlags(selected) >= 1;
        if (command == okCommand) {
            if (firstSetup)// 如果是第一次设置密码
            {
                // A new password needs at least one character and an identical confirmation, e.g.
                // abc and abd are rejected.
                if (newPassword.length() == 0
                        || !newPassword.equals(confirmPassword)) {
                    statusItem.setText(Messages.getMessage(Messages.passwordInvalidMessage));
                } else {
                    statusItem.setText(Messages.getMessage(Messages.protectionEnabledMessage) + "\n"
                            + Messages.getMessage(Messages.rememberPasswordWarning));
                    // Removes both new fields and the OK command, leaving the status text and
                    // Back.
                    form.delete(newFieldsIndex);
                    form.delete(newFieldsIndex);
                    form.removeCommand(okCommand);
                    // State is set before savePassword, which writes savedPassword only while
                    // hasPassword is true.
                    hasPassword = true;
                    unlocked = true;
                    savedPassword = newPassword;
                    savePassword();
                    callback.onPasswordSet(hasPassword);
                }
            } else {
                // A match unlocks even when the change that follows is rejected.
                if (oldPassword.equals(savedPassword)) {
                    unlocked = true;
                    if (changing) {
                        if (newPassword.length() == 0
                                || !newPassword.equals(confirmPassword)) {
                            statusItem.setText(Messages.getMessage(Messages.newPasswordInvalidMessage));
                        } else {
                            statusItem.setText(Messages.getMessage(Messages.passwordChangedMessage) + "\n"
                                    + Messages.getMessage(Messages.rememberPasswordWarning));
                            // 删除界面中所有输入文本框
                            while (form.size() > passwordIndex) {
                                // Removes every item from the password field onward, which leaves
                                // only statusItem at index 0.
                                form.delete(passwordIndex);
                            }

                            form.removeCommand(okCommand);
                            form.removeCommand(resetCommand);
                            // hasPassword stays true, so savePassword writes the new value over
                            // record 1.
                            savedPassword = newPassword;
                            savePassword();
                        }
                    } else {// 不改密码，通知回调并释放界面
                        // Without a change, a correct password ends the dialog: the listener hears
                        // true and the UI is released; the display is not switched here.
                        callback.onVerified(unlocked);
                        releaseUi();
                    }
                } else {
                    statusItem.setText(Messages.getMessage(Messages.passwordWrongMessage));
                    // A wrong password locks again even if an earlier attempt succeeded.
                    unlocked = false;
                }
            }
        } else if (command == backCommand) {
            // Back restores the previous screen, releases the form and then reports the current
            // unlocked state.
            display.setCurrent(previous);
            releaseUi();
            callback.onVerified(unlocked);
        } else if (command == resetCommand) {
            // Disabling needs the current password typed into passwordField.
            if (oldPassword.equals(savedPassword)) {
                statusItem.setText(Messages.getMessage(Messages.protectionDisabledMessage));
                while (form.size() > passwordIndex) {
                    form.delete(passwordIndex);
                }

                form.removeCommand(okCommand);
                form.removeCommand(resetCommand);
                // savePassword then writes an empty record; savedPassword itself keeps its old
                // value in memory.
                hasPassword = false;
                unlocked = true;
                savePassword();
                callback.onPasswordSet(hasPassword);
            } else {
                statusItem.setText(Messages.getMessage(Messages.disableFailedMessage));
            }
        }
    }

    private void buildUi() {
        // Fixed once per build; commandAction relies on it to tell setup from verification.
        firstSetup = !hasPassword;
        form = new Form(Messages.getMessage(Messages.passwordProtectLabel));
        statusItem = new StringItem(null, firstSetup ? Messages.getMessage(Messages.enterNewPasswordPrompt)
                : Messages.getMessage(Messages.userVerificationLabel));
        form.append(statusItem);

        passwordField = new TextField(Messages.getMessage(Messages.enterPasswordPrompt), null,
                20, TextField.PASSWORD);

        if (!firstSetup) {
            // append returns the item's index, 1 here since statusItem is at 0.
            passwordIndex = form.append(passwordField);
        }

        changeOption = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
        changeOption.append(Messages.getMessage(Messages.modifyPasswordLabel), null);
        if (!firstSetup) {
            form.append(changeOption);
        }

        newPasswordField = new TextField(Messages.getMessage(Messages.newPasswordLabel), null,
                20, TextField.PASSWORD);

        confirmField = new TextField(Messages.getMessage(Messages.confirmNewPasswordLabel), null, 20,
                TextField.PASSWORD);

        if (firstSetup) {
            // On first setup the new fields sit right after statusItem, at indexes 1 and 2.
            newFieldsIndex = form.append(newPasswordField);
            form.append(confirmField);
        }

        okCommand = new Command(Messages.getMessage(Messages.okLabel), Command.OK, 1);
        backCommand = new Command(Messages.getMessage(Messages.backLabel), Command.BACK, 2);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        // Created on every build but only added when a password already exists.
        resetCommand = new Command(Messages.getMessage(Messages.disableProtectionLabel), Command.SCREEN, 3);
        if (!firstSetup) {
            form.addCommand(resetCommand);
        }

        form.setCommandListener(this);
        form.setItemStateListener(this);
        display.setCurrent(form);
    }

    private void releaseUi() {
        form = null;
        statusItem = null;
        passwordField = null;
        changeOption = null;
        newPasswordField = null;
        confirmField = null;
        okCommand = null;
        backCommand = null;
        resetCommand = null;
        System.gc();
    }

    private void loadPassword() {
        // Stays null unless a record is read, so a missing or unreadable record means no password.
        savedPassword = null;
        try {
            // false means a missing store throws RecordStoreNotFoundException, a
            // RecordStoreException, which lands in the catch below.
            RecordStore store = RecordStore.openRecordStore("UserVerify", false);
            // Throws InvalidRecordIDException, also a RecordStoreException, when record 1 does not
            // exist.
            byte[] bytes = store.getRecord(1);
            if (bytes != null) {
                // Decoded with the platform default encoding, matching getBytes in savePassword.
                savedPassword = new String(bytes);
            }
            store.closeRecordStore();
            // An empty record counts as no password.
            hasPassword = (savedPassword != null && !savedPassword.equals(""));
        } catch (RecordStoreException ex) {
            hasPassword = false;
            savedPassword = null;
        }
    }

    private void savePassword() {
        try {
            // true creates the store if it does not exist yet.
            RecordStore store = RecordStore.openRecordStore("UserVerify", true);
            try {
                // Probes record 1; when it is missing an empty record is added, which in a fresh
                // store takes ID 1, so setRecord below has a target.
                store.getRecord(1);
            } catch (InvalidRecordIDException ex) {
                store.addRecord(null, 0, 0);
            }

            if (hasPassword) {
                byte[] bytes = savedPassword.getBytes();
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                // A zero-length record reads back as null or empty, which loadPassword treats as
                // no password. MicroEmulator's setRecord does not take null data.
                store.setRecord(1, new byte[0], 0, 0);
            }

            store.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
    }
}
