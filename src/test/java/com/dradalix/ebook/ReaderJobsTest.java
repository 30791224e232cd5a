/*
 * Exercises the reader through Phone's headless MIDlet: the main form, exit, the chapter list,
 * page turning by commands, keys and taps on the top strip, the painted progress bar, bookmarks,
 * text search from a gauge position, the layout setting, help pages and the word picker. Several
 * tests restart without wiping to check what the record stores keep. The tests set reader state
 * such as currentPage and rowCount directly, and they read private fields by reflection to set up
 * cases and check results. Some paint into off-screen images and read pixels back.
 */
package com.dradalix.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.dradalix.dict.IntroCanvas;

/**
 * The reader's jobs, tried in the running MIDlet as a user would.
 */
public class ReaderJobsTest {

    /**
     * Assumes that 看书 shows the chapter list, as on a fresh start; the index picks the chapter.
     */
    private static ReaderCanvas2 openChapter(int index) throws Exception {
        Phone.press("看书");
        List list = Phone.waitFor(List.class);
        list.setSelectedIndex(index, true);
        Phone.press("阅读");
        return Phone.waitFor(ReaderCanvas2.class);
    }

    /**
     * Polls, because a key's page move is checked only once the reader's currentPage reports the
     * expected offset.
     */
    private static void waitForOffset(final ReaderCanvas2 reader, final int offset)
            throws Exception {
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return reader.currentPage.offset == offset;
            }
        });
    }

    @Test
    public void startShowsTitleNoticeAndAboutWithReadAndExit() throws Exception {
        Form main = Phone.start();
        String text = Phone.text(main);
        // The main form's string items begin with the book title and the sample notice.
        assertTrue(text, text.startsWith("灯塔的故事\n本书为示例书籍"));
        assertTrue(text.contains("A sample book in Chinese and English.\n"));
        assertTrue(text.contains(Messages.getMessage(Messages.disclaimerHeader)));
        assertNotNull(Phone.command(main, "看书"));
        assertNotNull(Phone.command(main, "退出"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.press("退出");
        Phone.waitForExit();
    }

    @Test
    public void chapterListOpensAChapterAndTheLastPageComesBackAtTheNextStart()
            throws Exception {
        Phone.start();
        Phone.press("看书");
        List list = Phone.waitFor(List.class);
        // The sample book has two chapters.
        assertEquals(2, list.size());
        assertEquals("第一章 灯塔", list.getString(0));
        list.setSelectedIndex(1, true);
        Phone.press("阅读");
        ReaderCanvas2 reader = Phone.waitFor(ReaderCanvas2.class);
        // The second chapter opens on its own heading.
        assertTrue(reader.currentPage.text.startsWith("第二章 来信"));
        Phone.press("下页");
        int offset = reader.currentPage.offset;
        assertTrue(offset > 0);
        Phone.press("返回");
        Phone.waitFor(list);

        // With a saved position, 看书 goes straight to the reader in chapter "/1" at the offset left
        // before the restart.
        Phone.restart();
        Phone.press("看书");
        ReaderCanvas2 again = Phone.waitFor(ReaderCanvas2.class);
        assertEquals("/1", again.getBook().getResourcePath());
        assertEquals(offset, again.currentPage.offset);
    }

    @Test
    public void pagesTurnByCommandsAndKeysGoHomeAndTheTopStripJumps() throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(0);
        assertEquals(0, reader.currentPage.offset);
        int first = reader.currentPage.size;
        Phone.press("下页");
        // Pages follow one another without a gap: the second page's offset equals the first page's
        // size.
        assertEquals(first, reader.currentPage.offset);
        Phone.press("下页");
        int third = reader.currentPage.offset;
        Phone.press("上页");
        assertEquals(first, reader.currentPage.offset);
        // The DOWN key moves a page like 下页, so it lands on the third page again.
        Phone.key(reader.getKeyCode(Canvas.DOWN));
        waitForOffset(reader, third);
        Phone.key(reader.getKeyCode(Canvas.UP));
        waitForOffset(reader, first);
        // The home command returns to offset 0.
        Phone.press("开始位置");
        assertEquals(0, reader.currentPage.offset);

        int total = reader.getBook().getTotalLength();
        int x = reader.width * 3 / 4;
        // A tap at x maps to x*total/width, minus the current page size, rounded down to an even
        // offset. For example, with width 240, x 180, total 10000 and page size 300: 180*10000/240
        // = 7500, minus 300 is 7200, which stays 7200.
        int target = (x * total / reader.width - reader.currentPage.size) / 2 * 2;
        // y 5 falls inside the top strip that jumps.
        Phone.tap(x, 5);
        waitForOffset(reader, target);
        assertTrue(target > third);
    }

    @Test
    public void progressBarFillsToThePageEndAndMarksBookmarks() throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(0);
        Phone.press("下页");
        // A bookmark at half the book is given to the reader as if it had been edited, so the next
        // paint marks it.
        Chapter mark = new Chapter();
        mark.offset = reader.getBook().getTotalLength() / 2;
        reader.onChapterEdited(mark);

        int width = reader.width;
        // Painting into an image lets the top row of pixels be read as the progress bar.
        Image image = Image.createImage(width, reader.getHeight());
        reader.paint(image.getGraphics());
        int[] bar = new int[width];
        image.getRGB(bar, 0, width, 0, 1, width, 1);
        int total = reader.getBook().getTotalLength();
        // The bar is blue up to width*(offset+size)/total. For example, width 240, page end 600
        // and total 12000 give 12: pixel 11 is blue and pixel 13 is not.
        int end = width * (reader.currentPage.offset + reader.currentPage.size) / total;
        assertEquals(0x0000FF, bar[end - 1] & 0xFFFFFF);
        assertTrue((bar[end + 1] & 0xFFFFFF) != 0x0000FF);
        int[] below = new int[1];
        // A bookmark's red mark is drawn at width*(mark offset+page size)/total, on row 3.
        int markX = width * (mark.offset + reader.currentPage.size) / total;
        image.getRGB(below, 0, 1, markX, 3, 1, 1);
        assertEquals(0xFF0000, below[0] & 0xFFFFFF);
    }

    @Test
    public void bookmarksAreAddedListedGoneToRemovedAndKeptAcrossStarts() throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(0);
        Phone.press("下页");
        int offset = reader.currentPage.offset;
        Phone.press("加入书签");
        Form editor = Phone.waitFor(Form.class);
        TextField title = (TextField) editor.get(1);
        // The suggested title is the page's first 20 characters with CR and LF taken out.
        assertEquals(reader.currentPage.text.substring(0, 20).replace("\r", "").replace("\n", ""),
                title.getString());
        title.setString("风暴");
        Phone.press("确定");
        Phone.waitFor(reader);

        Phone.press("开始位置");
        // FIRE opens the same bookmark editor at the current page.
        Phone.key(reader.getKeyCode(Canvas.FIRE));
        editor = Phone.waitFor(Form.class);
        ((TextField) editor.get(1)).setString("");
        Phone.press("确定");

        Phone.press("书签列表");
        List marks = Phone.waitFor(List.class);
        assertEquals(2, marks.size());
        // The bracket holds offset*100/total; for example, offset 2500 of 10000 shows as [25].
        int percent = offset * 100 / reader.getBook().getTotalLength();
        assertEquals("[" + percent + "]风暴", marks.getString(0));
        // The title left blank is listed as "书签0", and the list keeps the order in which bookmarks
        // were added.
        assertEquals("[0]书签0", marks.getString(1));
        marks.setSelectedIndex(0, true);
        Phone.press("跳到该书签");
        assertEquals(offset, reader.currentPage.offset);

        Phone.press("书签列表");
        marks = Phone.waitFor(List.class);
        marks.setSelectedIndex(1, true);
        // Deleting removes the selected entry from the same List in place.
        Phone.press("删除");
        assertEquals(1, marks.size());

        Phone.restart();
        reader = openChapter(0);
        Phone.press("书签列表");
        marks = Phone.waitFor(List.class);
        // The remaining bookmark is still there after a restart.
        assertEquals("[" + percent + "]风暴", marks.getString(0));
        Phone.press("全部删除");
        assertEquals(0, marks.size());
        // An emptied list drops its jump command.
        assertNull(Phone.command(marks, "跳到该书签"));
        // the select key on the empty list leaves it working
        Phone.access().commandAction(List.SELECT_COMMAND, marks);
        Phone.press("返回");
        Phone.waitFor(reader);
    }

    @Test
    public void searchStartsAtTheGaugeReportsMissesAndEmptyInputAndGoesBack()
            throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(0);
        int total = reader.getBook().getTotalLength();
        Phone.press("搜索文字");
        Form form = Phone.waitFor(Form.class);
        TextField field = (TextField) form.get(0);
        Gauge gauge = (Gauge) form.get(1);
        StringItem status = (StringItem) form.get(2);
        // The search field starts empty.
        assertEquals("", field.getString());

        Phone.press("搜索");
        // An empty search only sets the status message.
        assertEquals("请输入要搜索的文字!", status.getText());
        field.setString("lamp");
        Phone.press("搜索");
        assertTrue(status.getText().startsWith("lamp"));
        // Searching from the start finds "lamp" in the first half of the book.
        int early = reader.getBook().getCurrentPageIndex();
        assertTrue(early < total / 2);

        gauge.setValue(5);
        ((JumpScreen) Phone.field(reader, "jumpScreen")).itemStateChanged(gauge);
        assertEquals("[50%]:" + total / 2, gauge.getLabel());
        Phone.press("搜索");
        int late = reader.getBook().getCurrentPageIndex();
        // From the gauge position the search finds a later "lamp", past the middle.
        assertTrue(late > total / 2);
        // After a hit, the gauge moves to the found position in tenths: late*10/total.
        assertEquals(late * 10 / total, gauge.getValue());

        field.setString("giraffe");
        Phone.press("搜索");
        // A word that is not in the book sets the not-found status.
        assertEquals("未找到!", status.getText());
        Phone.press("返回");
        Phone.waitFor(reader);
        // Going back shows the reader at the page of the last hit.
        assertEquals(reader.getBook().getCurrentPageIndex(), reader.currentPage.offset);
    }

    @Test
    public void layoutSettingIsKeptAcrossStarts() throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(0);
        // The reader starts with language 1, and the layout choice shows the same index.
        assertEquals(1, reader.callback.language);
        Phone.press("返回");
        Phone.press("排版设置");
        ChoiceGroup choice = (ChoiceGroup) Phone.waitFor(Form.class).get(0);
        assertEquals(1, choice.getSelectedIndex());
        choice.setSelectedIndex(0, true);
        Phone.press("确定");
        // The layout form returns to the chapter list it was opened from.
        Phone.waitFor(List.class);
        Phone.press("返回");

        Phone.restart();
        Phone.press("看书");
        reader = Phone.waitFor(ReaderCanvas2.class);
        // After the restart the reader reopens directly, with language 0 read back from storage.
        assertEquals(0, reader.callback.language);
        Phone.press("返回");
        Phone.press("排版设置");
        choice = (ChoiceGroup) Phone.waitFor(Form.class).get(0);
        assertEquals(0, choice.getSelectedIndex());
    }

    @Test
    public void helpPagesTurnAndGoBackToTheReader() throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(0);
        Phone.press("帮助");
        IntroCanvas help = Phone.waitFor(IntroCanvas.class);
        // on a screen of two lines the first page carries text over to the next one
        Field lines = IntroCanvas.class.getDeclaredField("linesPerPage");
        lines.setAccessible(true);
        lines.set(help, 2);
        // paint is protected, so it is called by reflection on an off-screen Graphics.
        Method paint = IntroCanvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        Graphics g = Image.createImage(help.getWidth(), help.getHeight()).getGraphics();
        paint.invoke(help, g);
        Object carried = Phone.field(help, "pendingText");
        assertTrue(((String) carried).length() > 0);
        // Painting the same page again leaves the carried text unchanged.
        paint.invoke(help, g);
        assertEquals(carried, Phone.field(help, "pendingText"));
        Phone.press("下一页");
        assertEquals(1, Phone.field(help, "pageIndex"));
        Phone.press("返回");
        Phone.waitFor(reader);
    }

    @Test
    public void wordPickerMovesBetweenWordsAndLinesAndOpensTheDictionary() throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(0);
        Phone.key(Canvas.KEY_NUM9);
        final ReaderCanvas picker = Phone.waitFor(ReaderCanvas.class);
        final String[][] entries = (String[][]) Phone.field(picker, "entries");
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return entries[0][0] != null;
            }
        });
        // The picker keeps the word's case as it appears in the text.
        assertEquals("There", entries[0][0]);
        Phone.key(picker.getKeyCode(Canvas.RIGHT));
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() throws Exception {
                // RIGHT moves the selection one word, from index 0 to 1.
                return Phone.field(picker, "selectedIndex").equals(1);
            }
        });
        Phone.key(picker.getKeyCode(Canvas.DOWN));
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() throws Exception {
                return !Phone.field(picker, "selectedIndex").equals(1);
            }
        });
        // Column 3 of an entry holds its line number; DOWN lands on a word one line below the
        // first, and the word just before it is still on the first line.
        int next = ((Integer) Phone.field(picker, "selectedIndex")).intValue();
        assertEquals(Integer.parseInt(entries[0][3]) + 1, Integer.parseInt(entries[next][3]));
        assertEquals(entries[next - 1][3], entries[0][3]);

        // Key 5 opens the dictionary with the selected word lowercased.
        Phone.key(Canvas.KEY_NUM5);
        Form dictionary = (Form) Phone.waitFor(Form.class);
        assertEquals("M版词典", dictionary.getTitle());
        assertEquals(entries[next][0].toLowerCase(), ((TextField) dictionary.get(0)).getString());
        Phone.press("返回");
        Phone.waitFor(reader);
    }

    /**
     * Reads the picker's selected word index through its private field.
     */
    private static int selected(ReaderCanvas picker) throws Exception {
        return ((Integer) Phone.field(picker, "selectedIndex")).intValue();
    }

    @Test
    public void wordPickerKeepsToTheWordsOfThePageItShows() throws Exception {
        Phone.start();
        ReaderCanvas2 reader = openChapter(1);
        // a screen of 20 rows, the most the picker takes, showing the short last page
        reader.rowCount = 20;
        BookReader book = reader.getBook();
        // Searching for "Once again" and seeking to the hit puts the chapter's short last page on
        // screen.
        book.search("Once again", 0);
        reader.currentPage = book.seekTo(book.getCurrentPageIndex());
        Phone.key(Canvas.KEY_NUM9);
        ReaderCanvas picker = Phone.waitFor(ReaderCanvas.class);
        Phone.settle();
        Object count = Phone.field(picker, "entryCount");
        picker.paint(Image.createImage(picker.getWidth(), picker.getHeight()).getGraphics());
        // Painting does not add entries beyond those the picker found for the page.
        assertEquals(count, Phone.field(picker, "entryCount"));

        String[][] entries = (String[][]) Phone.field(picker, "entries");
        int last = ((Integer) count).intValue() - 1;
        // The last word picked on that page is "sea".
        assertEquals("sea", entries[last][0]);
        int firstOfLastLine = last;
        // Steps back while the line number matches, to find the first word of the last line.
        while (entries[firstOfLastLine - 1][3].equals(entries[last][3])) {
            firstOfLastLine--;
        }
        // up from the first line goes to the last line, down from there back to the first word
        Phone.key(picker.getKeyCode(Canvas.UP));
        assertEquals(firstOfLastLine, selected(picker));
        Phone.key(picker.getKeyCode(Canvas.DOWN));
        assertEquals(0, selected(picker));
        // From the first word, LEFT and then DOWN also end on word 0.
        Phone.key(picker.getKeyCode(Canvas.LEFT));
        Phone.key(picker.getKeyCode(Canvas.DOWN));
        assertEquals(0, selected(picker));
        Phone.press("返回");

        // the end mark alone has no words: the picker stays at 0 and opens nothing
        Phone.waitFor(reader);
        reader.currentPage = book.seekTo(book.getTotalLength());
        Phone.key(Canvas.KEY_NUM9);
        Phone.waitFor(picker);
        Phone.settle();
        // The end-mark page yields no entries.
        assertEquals(0, Phone.field(picker, "entryCount"));
        Phone.key(picker.getKeyCode(Canvas.RIGHT));
        Phone.key(picker.getKeyCode(Canvas.RIGHT));
        // RIGHT on an empty picker keeps the selection at 0.
        assertEquals(0, selected(picker));
        Phone.press("选择");
        // Selecting with no words makes no dictionary screen.
        assertNull(Phone.field(picker, "dictionaryScreen"));

        // a page dense with one-letter words fills the 150 places and is drawn to its last line
        Phone.press("返回");
        Phone.waitFor(reader);
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            words.append("a ");
        }
        reader.currentPage = new TextPage();
        reader.currentPage.text = words.toString();
        Phone.key(Canvas.KEY_NUM9);
        Phone.waitFor(picker);
        Phone.settle();
        // The 300 one-letter words are cut to 150 entries, and they take all 20 rows set on the
        // reader.
        assertEquals(150, Phone.field(picker, "entryCount"));
        assertEquals(20, Phone.field(picker, "lineCount"));
    }
}
