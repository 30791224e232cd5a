/*
 * Keeps the last reading position in static fields and stores it in the record store named
 * ExitPosition. Record 1 holds the book path and page joined as "path,page", and record 2 holds
 * savedLine as decimal text. saveBook and saveLine each open the store, write their record and
 * close it, and loadPosition reads both records back into the same fields.
 */
package com.dradalix.ebook;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * Statically saves the last book read, and last page number,
 * with the Java RMS... into a single string "xxxxxx.TXT,12".
 * 
 */

public class ExitPosition {
	public static int page = 0;
	public static String bookPath = null;
	public static int savedLine = 0;

	/**
	 * Creating an instance clears the shared static fields.
	 */
	public ExitPosition() {
		page = 0;
		bookPath = null;
		savedLine = 0;
	}
	
	public static void saveBook() {
		try {
			String val = bookPath + "," + page;
			byte[] rec = val.getBytes();
			RecordStore rs = RecordStore.openRecordStore("ExitPosition", true);

			// Record IDs in a new store start at 1, so the first add becomes record 1 and later
			// saves overwrite it.
			if (rs.getNumRecords() >= 1)
				rs.setRecord(1, rec, 0, rec.length);
			else if (rs.getNumRecords() <= 0) 
				rs.addRecord(rec, 0, rec.length);
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse) { }
	}

	public static void saveLine() {
		try {
			String val = "" + savedLine;
			byte[] rec = val.getBytes();
			RecordStore rs = RecordStore.openRecordStore("ExitPosition", true);

			// Record 2 is overwritten only when exactly two records exist; otherwise the line is
			// appended as a new record.
			if (rs.getNumRecords() == 2)
				rs.setRecord(2, rec, 0, rec.length);
			else 
				rs.addRecord(rec, 0, rec.length);

			rs.closeRecordStore();
		}
		catch (RecordStoreException rse) { }
	}
	
	public static void loadPosition() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ExitPosition", true);
			if (rs.getNumRecords() >= 1) {
				//读取书的位置信息
				byte[] rec = rs.getRecord(1);

				byte[] tmp = null;
				if (rs.getNumRecords() == 2) {
					tmp = rs.getRecord(2);
					savedLine = Integer.parseInt( (new String(tmp)).trim() );
				}

				rs.closeRecordStore();

				String s = new String(rec).trim();
				// Splits at the first comma, e.g. "A.TXT,12" gives path A.TXT and page 12; text
				// without a comma clears both fields.
				int x = s.indexOf(',');
				if (x != -1) { 
					bookPath = s.substring(0, x);
					page = Integer.parseInt(s.substring(x+1));
				} else {
					bookPath = null;
					page = 0;
				}
			} else {
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException rse) {
			// Any store failure leaves all three fields at their defaults.
			page = 0;
			bookPath = null;
			savedLine = 0;
		}
	}
}
