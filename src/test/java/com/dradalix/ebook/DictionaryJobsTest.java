/*
 * Drives the dictionary screen end to end through Phone. Each test starts or restarts the MIDlet,
 * opens a chapter, presses key 9 for the word picker, selects the first picked word, and then
 * works on the dictionary's result form. openDictionary sets the reader and dictionary fields that
 * lookUp and answer read, so it must run first in every test. answer waits until the loader
 * reports ready and the result form is shown again before it reads the explanation. The tests
 * cover lookups in the bundled data, refusal of blank and unknown words, a progress setting kept
 * across starts, and the help and system-information screens.
 */
package com.dradalix.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.dradalix.dict.IntroCanvas;
import com.dradalix.dict.LoadingCanvas;
import com.dradalix.dict.SettingsForm;

/**
 * The dictionary's jobs, tried in the running MIDlet from the word picker on.
 */
public class DictionaryJobsTest {
    /**
     * Kept so a test can wait for the reader to come back after leaving the dictionary.
     */
    private ReaderCanvas2 reader;
    /**
     * Read from the picker's private field once a word is selected; null until openDictionary
     * runs, and lookUp and answer both go through it.
     */
    private DictionaryScreen dictionary;

    /**
     * Starts the MIDlet, opens the first chapter (or the one it reopens) and picks the first word
     * of the page for the dictionary.
     */
    private Form openDictionary(boolean fresh) throws Exception {
        // With fresh true the record stores are wiped, and with false they are kept, so saved
        // settings and the last reading position survive.
        if (fresh) {
            Phone.start();
        } else {
            Phone.restart();
        }
        Phone.press("看书");
        // Pressing 看书 shows either the chapter list or, when a saved position is reopened, the
        // reader straight away, so either screen ends the wait.
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof List || Phone.current() instanceof ReaderCanvas2;
            }
        });
        // Only the chapter list needs 阅读; a restart that reopens the reader skips it.
        if (Phone.current() instanceof List) {
            Phone.press("阅读");
        }
        reader = Phone.waitFor(ReaderCanvas2.class);
        Phone.key(Canvas.KEY_NUM9);
        ReaderCanvas picker = Phone.waitFor(ReaderCanvas.class);
        final String[][] entries = (String[][]) Phone.field(picker, "entries");
        // The picker fills entries after it is shown, so selection waits until the first word's
        // text is there.
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return entries[0][0] != null;
            }
        });
        Phone.press("选择");
        // The dictionary screen is only read after 选择, once the picker has made it.
        dictionary = (DictionaryScreen) Phone.field(picker, "dictionaryScreen");
        Phone.waitFor(dictionary.resultForm);
        return dictionary.resultForm;
    }

    /**
     * Looks the word up and returns the explanation once the worker has shown it.
     */
    private String lookUp(String word) throws Exception {
        ((TextField) dictionary.resultForm.get(0)).setString(word);
        Phone.press("查找");
        return answer();
    }

    private String answer() throws Exception {
        // Both conditions are needed: the form is already current before the search, so readiness
        // alone shows that the worker has finished.
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return dictionary.dictionaryLoader.ready && Phone.current() == dictionary.resultForm;
            }
        });
        return dictionary.explanationItem.getText();
    }

    @Test
    public void thePickedWordAndTypedWordsAreExplainedFromTheBundledData() throws Exception {
        Form form = openDictionary(true);
        // The picker's first word is "There", and the form receives it lowercased as "there".
        assertEquals("there", ((TextField) form.get(0)).getString());
        Phone.press("查找");
        // Explanations come back with a trailing newline.
        assertEquals("adv. 在那里\n", answer());
        // the wait screen stands until the worker, which needs the loader's monitor, answers
        synchronized (dictionary.dictionaryLoader) {
            Phone.press("查找");
            // While the test holds the loader's monitor, the worker cannot answer, so
            // LoadingCanvas is sure to be seen.
            Phone.waitFor(LoadingCanvas.class);
        }
        // After the monitor is released, the repeated lookup gives the same explanation.
        assertEquals("adv. 在那里\n", answer());
        assertEquals("art. 这，那\n", lookUp("the"));
        assertEquals("n. 光，灯；adj. 轻的\n", lookUp("light"));
        assertEquals("adj. 长的\n", lookUp("long"));
        // "light" and "lighthouse" share a prefix but get their own entries.
        assertEquals("n. 灯塔\n", lookUp("lighthouse"));
        assertEquals("n. 灯\n", lookUp("lamp"));
    }

    @Test
    public void unknownWordsAndBlankInputAreRefused() throws Exception {
        openDictionary(true);
        ((TextField) dictionary.resultForm.get(0)).setString("   ");
        Phone.press("查找");
        assertEquals("输入不能为空！", Phone.alertText());
        // Blank input is refused before any loader is made, so the loader stays null.
        assertNull(dictionary.dictionaryLoader);
        Phone.waitFor(dictionary.resultForm);

        // "lightning" shares the "light" prefix without being an entry, and "9lives" starts with a
        // digit; both get the no-entry message.
        assertEquals("没有该单词信息", lookUp("lightning"));
        assertEquals("没有该单词信息", lookUp("9lives"));
    }

    @Test
    public void progressSettingIsKeptAcrossStartsAndUsedByTheLookup() throws Exception {
        openDictionary(true);
        lookUp("sea");
        Phone.press("设置");
        SettingsForm settings = Phone.waitFor(SettingsForm.class);
        ChoiceGroup option = (ChoiceGroup) settings.get(0);
        // On freshly wiped stores the progress option starts unticked.
        assertFalse(option.isSelected(0));
        option.setSelectedIndex(0, true);
        Phone.press("确定");
        Phone.waitFor(dictionary.resultForm);
        // Confirming the settings form copies the tick into showProgress.
        assertTrue(dictionary.showProgress);
        Phone.press("返回");
        Phone.waitFor(reader);

        // A restart without wiping must bring the ticked option back from storage.
        openDictionary(false);
        lookUp("lighthouse");
        assertTrue(dictionary.showProgress);
        assertEquals(6, dictionary.loadingCanvas.getProgress());
        Phone.press("设置");
        option = (ChoiceGroup) Phone.waitFor(SettingsForm.class).get(0);
        assertTrue(option.isSelected(0));
    }

    @Test
    public void helpPagesAndSystemInformationReturnToTheDictionary() throws Exception {
        openDictionary(true);
        Phone.press("系统信息");
        // Before any lookup, the system information has no cache-row figures.
        assertFalse(Phone.alertText().contains("缓存行"));
        Phone.waitFor(dictionary.resultForm);
        lookUp("sea");
        Phone.press("系统信息");
        String info = Phone.alertText();
        // After a lookup, the text ends with the loader database's capacity and current size.
        assertTrue(info, info.endsWith(",本程序最大缓存行:"
                + dictionary.dictionaryLoader.database.getCapacity() + "行,本程序目前纯数据缓存行:"
                + dictionary.dictionaryLoader.database.getSize() + "行"));
        assertTrue(dictionary.dictionaryLoader.database.getSize() > 0);
        Phone.waitFor(dictionary.resultForm);

        Phone.press("帮助");
        IntroCanvas help = Phone.waitFor(IntroCanvas.class);
        assertTrue(((String[]) Phone.field(help, "pages"))[0].startsWith("欢迎使用M家族新成员--M版词典1.0"));
        Phone.press("下一页");
        // Turning the page moves pageIndex from 0 to 1.
        assertEquals(1, Phone.field(help, "pageIndex"));
        Phone.press("返回");
        Phone.waitFor(dictionary.resultForm);
    }
}
