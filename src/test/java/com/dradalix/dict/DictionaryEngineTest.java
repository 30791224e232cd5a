/*
 * Drives RecordCache, TreeNode, Cursor, TreeIndex and ResourceReader against dictionary files kept
 * per first letter, with each cache built by cacheOf for one letter. Records are fetched by byte
 * offset. The tests check decoded values, links resolved through Cursor, cache hits and misses,
 * eviction after resize, and byte-by-byte reads. Each test builds its own cache, so counts from
 * getSize start from empty.
 */
package com.dradalix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import com.dradalix.ebook.DictionaryScreen;

/**
 * The rules of the lookup path: the record layout read back through TreeNode and Cursor, the cache
 * and the walk of TreeIndex.findWord.
 */
public class DictionaryEngineTest {

    /**
     * The letter is both the file name and the sessionId that findEntry compares, so one offset in
     * two letters' caches never matches across them. Offsets in the tests are letter * 3, so 'a'
     * gives 291.
     */
    private static RecordCache cacheOf(char letter) {
        RecordCache cache = new RecordCache();
        cache.setStorePath("/db/" + letter + ".db");
        cache.sessionId = letter;
        return cache;
    }

    @Test
    public void recordsReadBackThroughTreeNodeAndCursor() throws Exception {
        RecordCache cache = cacheOf('a');
        // This first fetch misses, opens the store and reads the first record in the file.
        TreeNode first = cache.fetch('a' * 3);
        assertEquals('a' * 3, first.rowId);
        assertEquals('a', first.sessionId);
        Object[] values = first.getValues();
        assertTrue(values[0] instanceof Integer);
        assertEquals("about", values[1]);
        assertEquals("prep. 关于；adv. 大约", values[2]);
        assertNull(values[3]);

        QueryNode cursor = first.nodeAt(0);
        assertSame(first, cursor.getTable());
        assertEquals(1, cursor.position);
        assertNull(cursor.getLeft());
        assertNull(cursor.getRight());
        assertNull(cursor.getParent());
        // getLast resolves this record's offset plus its size, which is the next record in the
        // file.
        QueryNode second = cursor.getLast();
        assertEquals("all", second.getValues()[1]);
        assertEquals(first.rowId + first.size, second.getTable().rowId);
    }

    @Test
    public void aSecondFetchOfOneKeyHitsTheCacheAndAReopenedStoreResumesAtTheWalk()
            throws Exception {
        RecordCache cache = cacheOf('b');
        TreeNode first = cache.fetch('b' * 3);
        // The repeat finds the node in its bucket and adds no entry.
        assertSame(first, cache.fetch('b' * 3));
        assertEquals(1, cache.getSize());

        // After close, readEntry reopens the store and skips walkOffset bytes before reading, so
        // adding the first record's size makes the reopened stream start at the second record.
        cache.walkOffset += first.size;
        cache.close();
        TreeNode second = first.nodeAt(0).getLast().getTable();
        assertEquals("beach", second.getValues()[1]);
        assertEquals(2, cache.getSize());

        // the same key of another letter's file misses
        cache.close();
        // With sessionId 'c', the cached node at this offset fails findEntry's session check, so
        // the record is read from c.db.
        cache.setStorePath("/db/c.db");
        cache.sessionId = 'c';
        assertEquals("called", cache.fetch('b' * 3).getValues()[1]);
    }

    @Test
    public void findWordWalksItsLetterAndStopsAtAnotherFirstLetterOrTheEnd() throws Exception {
        DictionaryScreen screen = new DictionaryScreen();
        screen.dictionaryLoader = new DictionaryLookup(screen);
        screen.dictionaryLoader.database = cacheOf('a');
        TreeIndex index = new TreeIndex(new int[] {1}, new int[] {4}, true, 1, screen);

        // The exact spelling finds the record, while the capitalised word misses because the
        // lookup is case sensitive.
        assertEquals("n. 苹果", index.findWord('a' * 3, "apple").getValues()[2]);
        assertNull(index.findWord('a' * 3, "Apple"));
        assertEquals(6, screen.dictionaryLoader.database.getSize());

        screen.dictionaryLoader.database = cacheOf('a');
        // A word of another first letter ends the walk after the first record it reads.
        assertNull(index.findWord('a' * 3, "bee"));
        assertEquals(1, screen.dictionaryLoader.database.getSize());
    }

    @Test
    public void aFullCacheEvictsAndAMissingFileGivesNoRecord() throws Exception {
        RecordCache cache = cacheOf('a');
        // With two slots, the third fetch finds entryCount at slotCount and evicts before it
        // reads, so the count stays at two.
        cache.resize(2);
        cache.fetch('a' * 3);
        cache.fetch('a' * 3 + 8);
        cache.fetch('a' * 3 + 16);
        assertEquals(2, cache.getSize());

        cache.close();
        cache.setStorePath("/db/missing.db");
        // The missing file leaves store null in readEntry, so fetch gives null.
        assertNull(cache.fetch(1));
    }

    @Test
    public void theResourceReaderFillsValuesFromShortReadsAndCountsItsPlace() throws Exception {
        ResourceReader reader = new ResourceReader("/db/a.db", false, 1);
        int total = reader.getTotalLength();
        assertFalse(reader.isAtEnd());
        // a stream that hands over one byte a read
        final InputStream whole = reader.stream;
        // Each read hands over at most one byte, so readInt and readFully must keep reading until
        // their buffers are full.
        reader.stream = new InputStream() {
            public int read() throws IOException {
                return whole.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return whole.read(b, off, Math.min(len, 1));
            }

            public long skip(long n) throws IOException {
                return whole.skip(n);
            }
        };
        int size = reader.readInt();
        assertEquals(0x42, size);
        byte[] record = new byte[size];
        // The body is filled from index 4, as readEntry does, and the position then counts the
        // whole record.
        reader.readFully(record, 4, size - 4);
        assertEquals(1, record[7]);
        assertEquals(size, reader.getPosition());
        // Skipping the rest reaches the total length, and after that readInt must throw
        // EOFException.
        reader.skipBytes(total - size);
        assertEquals(total, reader.getPosition());
        assertTrue(reader.isAtEnd());
        try {
            reader.readInt();
            fail();
        } catch (EOFException e) {
        }
    }
}
