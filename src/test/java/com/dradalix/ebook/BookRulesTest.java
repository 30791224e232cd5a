/*
 * Checks the reader's rules: ChapterEntry parsing of path, length and title lines, Chapter
 * percentages and titles, and BookReader's paging, history, seeking and search. It also checks
 * which chapters ChapterMenu lists from an index file. Phone starts once before every test,
 * because BookReader asks the device for a font. open builds each reader with a fixed layout, so
 * the offsets in the paging tests come out the same on every run.
 */
package com.dradalix.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the reader's jobs rest on: chapter entries, bookmark percentages, BookReader's
 * paging, history and search.
 */
public class BookRulesTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // BookReader asks the device for its font
        Phone.start();
    }

    /**
     * The same setLayout values back the history test's estimate of 6 * 20 / 2 * 2 = 120 bytes.
     */
    private static BookReader open(String path) {
        ChapterEntry entry = new ChapterEntry();
        assertTrue(entry.parseEntry(path + ",2442,t", 0));
        BookReader book = new BookReader(entry);
        assertTrue(book.reopen());
        book.setLayout(6, 20, 6 * 22 * 2, 176);
        return book;
    }

    @Test
    public void chapterEntriesNeedAPathAndALengthAndGetADefaultTitle() {
        ChapterEntry entry = new ChapterEntry();
        // A path that is only a number gets a leading slash. A missing title becomes the index
        // plus one in brackets, so index 1 gives [2]. An entry without a numeric length or without
        // a path is rejected.
        assertTrue(entry.parseEntry("0,2442,第一章 灯塔", 0));
        assertEquals("/0", entry.path);
        assertEquals(2442, entry.length);
        assertEquals("第一章 灯塔", entry.title);
        entry = new ChapterEntry();
        assertTrue(entry.parseEntry("ch2,10", 1));
        assertEquals("[2]", entry.title);
        assertFalse(new ChapterEntry().parseEntry("ch2", 0));
        assertFalse(new ChapterEntry().parseEntry("ch2,ten,title", 0));
        assertFalse(new ChapterEntry().parseEntry(",10", 0));
    }

    @Test
    public void bookmarkPercentagesAreClampedAndTitlesKeepOneLine() {
        Chapter chapter = new Chapter();
        chapter.offset = 2500;
        // 2500 of 10000 gives 25, and a zero total gives 0. Offsets beyond either end clamp to 100
        // or 0. setTitle drops carriage returns and line feeds.
        assertEquals(25, chapter.percentRead(10000));
        assertEquals(0, chapter.percentRead(0));
        chapter.offset = 20000;
        assertEquals(100, chapter.percentRead(10000));
        chapter.offset = -5;
        assertEquals(0, chapter.percentRead(10000));
        chapter.setTitle("a\r\nb\n");
        assertEquals("ab", chapter.title);
    }

    @Test
    public void pagesFollowEachOtherAndHistoryGoesBackSevenPages() {
        // Each page starts at the previous page's offset plus its size. previousPage replays the
        // last seven starts, from index 9 down to 3, out of its history.
        BookReader book = open("0");
        TextPage page = book.nextPage();
        assertEquals(0, page.offset);
        int[] offsets = new int[10];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = page.offset;
            TextPage next = book.nextPage();
            assertEquals(page.offset + page.size, next.offset);
            page = next;
        }
        for (int i = 9; i >= 3; i--) {
            assertEquals(offsets[i], book.previousPage().offset);
        }
        // with the history used up, a page's worth of bytes is estimated
        assertEquals(offsets[3] - 6 * 20 / 2 * 2, book.previousPage().offset);
    }

    @Test
    public void seekClampsToTheBookAndTheLastPageCarriesTheEndMark() {
        // A negative seek clamps to 0. A seek past the 2442-byte chapter lands on the last page at
        // 2440, which ends with the end-of-book message. A chapter path with no resource fails
        // reopen.
        BookReader book = open("0");
        assertEquals(0, book.seekTo(-5).offset);
        assertEquals(100, book.seekTo(101).offset);
        TextPage last = book.seekTo(5000);
        assertEquals(2440, last.offset);
        assertTrue(last.text.endsWith(Messages.getMessage(Messages.endOfBookMessage)));
        ChapterEntry missing = new ChapterEntry();
        missing.parseEntry("9,10", 0);
        assertFalse(new BookReader(missing).reopen());
    }

    @Test(timeout = 10000)
    public void searchFindsTheTextFromAnOffsetOnly() {
        // search returns the text of the page that starts at the key and moves the current page
        // there.
        BookReader book = open("0");
        String page = book.search("storm", 0);
        assertTrue(page, page.startsWith("storm"));
        int found = book.getCurrentPageIndex();
        // the first window compared starts the key's byte length after the offset
        assertTrue(book.search("storm", found - 10).startsWith("storm"));
        assertEquals(found, book.getCurrentPageIndex());
        // Whether a start just before the match still finds it depends on that first window. The
        // capitalised key and the empty key both give null.
        assertNull(book.search("storm", found - 8));
        assertNull(book.search("Storm", 0));
        assertNull(book.search("", 0));
        // a chapter packed in a jar, as the suite's are, whose stream skips nothing at its end
        book = open("LICENSE-junit.txt");
        // The timeout fails the test if the search does not stop at the end of the stream.
        assertNull(book.search("storm", 11376 - 4));
    }

    /**
     * Writes an index file into the test classes directory as writeUTF strings in this order:
     * language, book title, a count of 3, three chapter lines with the caller's line in the
     * middle, and a closing text.
     */
    private static File writeIndex(String language, String entry) throws Exception {
        File classes = new File(BookRulesTest.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI());
        File index = new File(classes, "index");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(index));
        out.writeUTF(language);
        out.writeUTF("[PAID]灯塔的故事");
        out.writeUTF("3");
        out.writeUTF("0,2442,第一章 灯塔");
        out.writeUTF(entry);
        out.writeUTF("1,2662,第二章 来信");
        out.writeUTF("本书为示例书籍");
        out.close();
        return index;
    }

    @Test
    public void theChapterListKeepsToTheAcceptedEntriesAndShowsWithoutAny() throws Exception {
        // Saving position 0 for /1 makes show open that chapter straight away, and going back then
        // lists the chapters with index 1 selected.
        PositionStore.bookName = "/1";
        PositionStore.position = 0;
        PositionStore.savePosition();
        Display display = Display.getDisplay(Phone.midlet());
        // the index read from the test classes, ahead of the bundled one
        File index = writeIndex("0", "ch2");
        try {
            ChapterMenu menu = new ChapterMenu();
            assertEquals(2, menu.getChapterCount());
            menu.show(display, Phone.current());
            ReaderCanvas2 reader = Phone.waitFor(ReaderCanvas2.class);
            assertEquals("/1", reader.getBook().getResourcePath());
            Phone.press("返回");
            final List list = Phone.waitFor(List.class);
            assertEquals("第二章 来信", list.getString(1));
            assertEquals(1, list.getSelectedIndex());

            // a language the program has not hides every chapter
            writeIndex("7", "2,10,第三章");
            menu = new ChapterMenu();
            assertEquals(0, menu.getChapterCount());
            menu.show(display, list);
            Phone.waitUntil(new Phone.Condition() {
                public boolean holds() {
                    return Phone.current() instanceof List && Phone.current() != list;
                }
            });
            assertEquals(0, ((List) Phone.current()).size());
        } finally {
            // Deleting the file lets later runs read the bundled index again.
            index.delete();
        }
    }
}
