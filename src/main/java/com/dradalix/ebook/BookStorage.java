/*
 * Saves a list of chapters to a named record store and reads it back. Each chapter takes two
 * records in turn, its title and then its offset as decimal text, both encoded by Utf16Codec;
 * loading pairs the records up again by record ID.
 */
package com.dradalix.ebook;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class BookStorage {
	public void saveChapters(Vector chapters, String storeName) {
		try {
			try {
				// Deleting the store first leaves only this list in it, and a freshly created
				// store numbers its records from 1, which is what loadChapters relies on.
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreNotFoundException e) {
			}
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			try {
				for (int i = 0; i < chapters.size(); i++) {
					Chapter chap = (Chapter) chapters.elementAt(i);
					byte[] tmp = Utf16Codec.encode(chap.title);
					store.addRecord(tmp, 0, tmp.length);
					tmp = Utf16Codec.encode(Integer.toString(chap.offset));
					store.addRecord(tmp, 0, tmp.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public Vector loadChapters(String storeName) {
		Vector chapters = new Vector();
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			// Chapter i reads records 2i+1 and 2i+2, and an odd trailing record is ignored; for
			// example, 5 records give 2 chapters.
			for (int i = 0; i < (store.getNumRecords()) / 2; i++) {
				Chapter chap = new Chapter();
				chap.title = Utf16Codec.decode(store.getRecord(i * 2 + 1));
				try {
					chap.offset = Integer.parseInt(Utf16Codec
							.decode(store.getRecord(i * 2 + 2)));
				} catch (Exception ex) {
					chap.offset = 0;
				}
				chapters.addElement(chap);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return chapters;
	}
}
