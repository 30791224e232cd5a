/*
 * Answers word lookups on a worker thread. A caller adds a word to pending, and run takes it,
 * creates the RecordCache on first use and calls lookupWord. lookupWord picks the store file named
 * by the word's first letter, builds an IndexCursor whose filter compares column C_WORD with the
 * word, and fetches the record through the index that setupSearcher creates. The text found, or a
 * message, is put into the screen's explanation item. saveFlag and loadFlag keep the screen's
 * showProgress setting in the record store jindu.
 */
package com.dradalix.dict;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import com.dradalix.ebook.DictionaryScreen;
import com.dradalix.io.Codes;

/**
 * MIDP字典
 */
public class DictionaryLookup implements Runnable {
	public String code;
	public int resultCount;
	public RecordCache database;
	protected TreeIndex searcher;
	protected RecordList result;
	public boolean enabled;
	public boolean ready;
	public Vector pending;
	Thread worker;
	private DictionaryScreen screen = null;

	/**
	 * Constructor. Starts the worker thread that answers queued lookups.
	 * 
	 * @param screen
	 *                Screen that shows the lookup results
	 */
	public DictionaryLookup(DictionaryScreen screen) throws DictException {
		// database is null just before the test, so every construction stores the screen, creates
		// the queue and starts a worker at maximum priority.
		database = null;
		enabled = true;
		ready = true;
		code = "408648 6075";
		if (database == null) {
			this.screen = screen;
			pending = new Vector();
			worker = new Thread(this);
			worker.setPriority(Thread.MAX_PRIORITY);
			worker.start();
		}
	}

	/**
	 * Creates the word index if it does not exist yet.
	 *
	 * @param g
	 *                Space-terminated list of column widths
	 */
	public void setupSearcher(String g) throws DictException {
		if (searcher != null) {
			return;
		}
		// Only one width is parsed: for "25 " the text before the first space gives 25; without a
		// trailing space indexOf returns -1 and substring throws.
		int aiColumnWidth[] = new int[1];
		int i = 0;
		for (int j = 0; j < aiColumnWidth.length; j++) {
			int k = g.indexOf(' ', i);
			String s3 = g.substring(i, k);
			aiColumnWidth[j] = Integer.parseInt(s3);
			i = k + 1;
		}
		int aiColumnId[] = { 1 };
		int aiSortOrder[] = { 4 };
		searcher = new TreeIndex(aiColumnId, aiSortOrder, true, 1, screen);
	}

	/*
	 * 查询单词的解释
	 */
	public String lookupWord(String s) {
		String reslut = "没有该单词信息";
		if (s.length() <= 0)
			return reslut;
		// The first character is lowercased before the letter test, so "Apple" is looked up in
		// /db/a.db; a word that starts with any other character keeps the not-found message.
		char c = s.toLowerCase().charAt(0);
		if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
			reslut = lookup(c, s);
		}
		// lookup refuses to run below 50000 free bytes, so memory is reclaimed after each query.
		System.gc();
		return reslut;
	}

	public void reset() {
		searcher = null;
		database = null;
		result = null;
	}

	public IndexCursor buildQuery(String s) {
		IndexCursor cFile = new IndexCursor();
		try {
			// Slot order matters: Condition.matches reads values[1], which is the C_WORD column
			// declared here.
			cFile.columns = new Condition[3];
			cFile.columns[0] = new Condition();
			cFile.columns[0].dataType = Codes.INTEGER;
			cFile.columns[0].maxLength = 0;
			cFile.columns[0].columnName = "C_ID";
			cFile.columns[1] = new Condition();
			cFile.columns[1].dataType = Codes.VARCHAR;
			cFile.columns[1].maxLength = 25;
			cFile.columns[1].columnName = "C_WORD";
			cFile.columns[2] = new Condition();
			cFile.columns[2].dataType = Codes.VARCHAR;
			cFile.columns[2].maxLength = 50;
			cFile.columns[2].columnName = "C_CHINESE";
			// On a DictException the cursor is still returned, partly built.
			cFile.filter = buildCondition(s);
			cFile.setIndex(searcher);
		} catch (DictException dictexception) {
		}
		return cFile;
	}

	private Condition buildCondition(String s) throws DictException {
		Condition condition = new Condition();
		condition.columnName = "C_WORD";
		condition.dataType = Codes.VARCHAR;
		Condition condition1 = new Condition();
		condition1.value = s;
		condition1.dataType = Codes.VARCHAR;
		return new Condition(108, condition, condition1);
	}

	/**
	 * Looks up a word in the database file of its first letter.
	 *
	 * @param c
	 *                First letter of the word
	 * @param g
	 *                Word to search
	 * @return The explanation, or a message if nothing was found
	 */
	public String lookup(char c, String g) {
		RecordList eList = null;
		String reslut = "没有该单词信息";
		if (Runtime.getRuntime().freeMemory() >= 50000l) {
			IndexCursor cFile = buildQuery(g);
			try {
				// database must already exist, which run ensures; path, session id and fetch key
				// all come from the letter, e.g. 'a' gives /db/a.db and key 97 * 3 = 291.
				database.setStorePath("/db/" + c + ".db");
				database.sessionId = c;
				eList = cFile.fetchRecord(c * 3);
			} catch (DictException dictexception) {
			}
			// Runs even when the fetch threw, because the DictException is caught above.
			database.close();
			cFile.reset();
			cFile = null;
		}
		if (eList != null)
			return eList.toText();
		else {
			if (Runtime.getRuntime().freeMemory() < 50000l) {
				reslut = "您的可用内存不够，请保证有 >50kb内存，目前："
						+ (Runtime.getRuntime().freeMemory());
				try {
					if (database != null)
						database.evict();
				} catch (DictException e) {
					e.printStackTrace();
				}
			}
			return reslut;
		}
	}

	// Thread to return result
	public void run() {
		while (true) {
			// wait(100) releases this object's lock and wakes at least every 100 ms to poll the
			// queue.
			synchronized (this) {
				try {
					while (pending.size() != 0) {
						// Only the first queued word is answered and the rest are dropped, so a
						// burst of requests yields one result.
						String code = (String) pending.elementAt(0);
						pending.removeAllElements();
						if (database == null) {
							database = new RecordCache();
						}
						code = lookupWord(code.trim());
						screen.explanationItem.setText(code);
						screen.display.setCurrent(screen.resultForm);
						ready = true;
					}
					wait(100);
				} catch (InterruptedException e) {
					System.out.println("error in httpposter-run");
				}
			}
		}
	}

	public void saveFlag() {

		String jd = "1";
		if (!screen.showProgress) {
			jd = "0";
		}
		// Record 1 is a fixed placeholder written into an empty store so that the flag goes into
		// record 2; with one record the flag is appended, otherwise record 2 is overwritten.
		byte[] t = { 1, 0 };
		try {
			RecordStore store = RecordStore.openRecordStore("jindu", true);
			try {
				byte[] temp = jd.getBytes();
				int count = store.getNumRecords();
				if (count == 0) {
					store.addRecord(t, 0, t.length);
				}
				if (count < 2) {
					store.addRecord(temp, 0, temp.length);
				} else
					store.setRecord(2, temp, 0, temp.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean loadFlag() {
		byte[] b = null;
		boolean results = false;
		try {
			RecordStore store = RecordStore.openRecordStore("jindu", false);
			if (store == null) {
				return false;
			}
			// With no record or a single one there is no flag.
			if (2 > (store.getNumRecords())) {
				store.closeRecordStore();
				return false;
			}
			b = store.getRecord(2);
			String jd = new String(b);

			// Only the exact text "1" counts as true; a missing store gives false through
			// RecordStoreNotFoundException.
			if (jd.equals("1")) {
				results = true;
			}
			store.closeRecordStore();
		} catch (RecordStoreNotFoundException e2) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}
}
