/*
 * Walks the password protection of the sample book through one long run of starts that share the
 * same record stores. In turn it sets a password, is asked for it at start, fails and exits,
 * changes it, and turns it off. Helpers read the status StringItem at index 0 and type into text
 * fields by index. tickChange ticks the change option and forwards the event itself, because MIDP
 * does not report changes made by the application to the item state listener. showsMainForm finds
 * the main form by its leading title text, since the password screen is also a Form.
 */
package com.dradalix.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Password protection of the paid sample book, tried across starts as a user would.
 */
public class PasswordJobTest {

    /**
     * Item 0 of the password form is the status line that each press rewrites.
     */
    private static String status(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    private static void type(Form form, int index, String text) {
        ((TextField) form.get(index)).setString(text);
    }

    /**
     * Ticks the change option as the user's tick would report it to the screen.
     */
    private static void tickChange(Form form) throws Exception {
        // The change option sits at index 2, between the old password field and the two new
        // password fields.
        ChoiceGroup option = (ChoiceGroup) form.get(2);
        option.setSelectedIndex(0, true);
        ((PasswordScreen) Phone.field(Phone.midlet(), "passwordScreen")).itemStateChanged(option);
    }

    /**
     * Matching on the title text tells the main form apart from the password Form that precedes
     * it.
     */
    private static Form showsMainForm() throws Exception {
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof Form
                        && Phone.text((Form) Phone.current()).startsWith("灯塔的故事");
            }
        });
        return (Form) Phone.current();
    }

    @Test
    public void aPasswordIsSetAskedForAtStartChangedAndTurnedOff() throws Exception {
        Form main = Phone.start();
        Phone.press("密码保护");
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof Form && "密码保护".equals(Phone.current().getTitle());
            }
        });
        Form form = (Form) Phone.current();
        assertEquals("请输入新密码,以便打开密码保护：", status(form));
        // An empty password is refused.
        Phone.press("确定");
        assertEquals("密码无效!请重新输入:", status(form));
        type(form, 1, "abc");
        type(form, 2, "abd");
        // Two entries that differ, "abc" and "abd", are refused the same way.
        Phone.press("确定");
        assertEquals("密码无效!请重新输入:", status(form));
        type(form, 2, "abc");
        Phone.press("确定");
        assertTrue(status(form).startsWith("已经打开密码保护!\n"));
        Phone.press("返回");
        // While protection is on, the main form no longer offers the 密码保护 command.
        assertNull(Phone.command(showsMainForm(), "密码保护"));

        // mainForm returns the first Form after the splash, which is now the verification screen.
        form = Phone.restart();
        assertEquals("用户验证：", status(form));
        Phone.press("确定");
        assertTrue(status(form).startsWith("密码错误,验证失败!"));
        type(form, 1, "xyz");
        Phone.press("确定");
        assertTrue(status(form).startsWith("密码错误,验证失败!"));
        Phone.press("返回");
        // Backing out of a failed verification ends the MIDlet.
        Phone.waitForExit();

        form = Phone.restart();
        type(form, 1, "abc");
        // To change the password, the old one goes in field 1, the option is ticked, and the new
        // one goes in fields 3 and 4.
        tickChange(form);
        type(form, 3, "def");
        type(form, 4, "deg");
        Phone.press("确定");
        // New entries that do not match leave the old password in force.
        assertEquals("新密码无效!未更改原密码", status(form));
        type(form, 4, "def");
        Phone.press("确定");
        assertTrue(status(form).startsWith("修改新密码成功!\n"));
        Phone.press("返回");
        showsMainForm();

        form = Phone.restart();
        type(form, 1, "abc");
        Phone.press("确定");
        // After the change, the old password "abc" no longer passes.
        assertTrue(status(form).startsWith("密码错误,验证失败!"));
        type(form, 1, "def");
        // The command is looked up before the press, because the form is left once the password is
        // accepted.
        Command ok = Phone.command(form, "确定");
        Phone.press("确定");
        // a second press that reaches the form on its way out does nothing
        Phone.access().commandAction(ok, form);
        showsMainForm();

        form = Phone.restart();
        type(form, 1, "abc");
        // Turning protection off also needs the current password.
        Phone.press("关闭密码保护");
        assertEquals("密码错误,未能关闭密码保护!", status(form));
        type(form, 1, "def");
        Phone.press("关闭密码保护");
        assertEquals("已关闭密码保护!", status(form));
        Phone.press("返回");
        assertNotNull(Phone.command(showsMainForm(), "密码保护"));

        main = Phone.restart();
        // The turned-off state is kept, so the next start goes straight to the main form with the
        // command back.
        assertNotNull(Phone.command(main, "密码保护"));
    }
}
