package com.dradalix.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        assertTrue(entry.parseEntry("0,2442,第一章 灯塔", 0));
        assertEquals("/0", entry.path);
        assertEquals(2442, entry.pages);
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
        BookReader book = open("0");
        assertEquals(0, book.seekTo(-5).offset);
        assertEquals(100, book.seekTo(101).offset);
        TextPage last = book.seekTo(5000);
        assertEquals(2440, last.offset);
        assertTrue(last.text.endsWith(Messages.getMessage(Messages.viewBookLabel)));
        ChapterEntry missing = new ChapterEntry();
        missing.parseEntry("9,10", 0);
        assertFalse(new BookReader(missing).reopen());
    }

    @Test
    public void searchFindsTheTextFromAnOffsetOnly() {
        BookReader book = open("0");
        String page = book.search("storm", 0);
        assertTrue(page, page.startsWith("storm"));
        int found = book.getCurrentPageIndex();
        // the first window compared starts the key's byte length after the offset
        assertTrue(book.search("storm", found - 10).startsWith("storm"));
        assertEquals(found, book.getCurrentPageIndex());
        assertNull(book.search("storm", found - 8));
        assertNull(book.search("Storm", 0));
        assertNull(book.search("", 0));
    }
}
