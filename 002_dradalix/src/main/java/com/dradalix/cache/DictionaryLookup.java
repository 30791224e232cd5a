/*
 * Looks up English words in per-letter dictionary files on a background thread and keeps a login
 * flag in a record store. The constructor starts a worker that polls queue every 100 ms. The
 * worker hands the word at index 0 to lookupWord, which picks the letter file and runs the query
 * from buildQuery through cache. It then puts the text into the owner's result item and shows
 * dictForm. initSearcher has to run before a query, since buildQuery passes searcher to it, and
 * the worker creates cache on its first word.
 */
package com.dradalix.cache;

import com.dradalix.ebook.DictionaryController;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class DictionaryLookup implements Runnable {
   public BlockCache cache;
   public String configValue;
   public int queryCount;
   protected WordIndex searcher;
   protected ResultList currentResult;
   public boolean ready;
   public boolean lookupDone;
   public Vector queue;
   Thread worker;
   private DictionaryController owner;

   public DictionaryLookup(DictionaryController owner) throws CodecException {
      this.cache = null;
      this.configValue = "408648 6075";
      this.ready = true;
      this.lookupDone = true;
      this.owner = null;
      if (this.cache == null) {
         this.owner = owner;
         this.queue = new Vector();
         this.worker = new Thread(this);
         this.worker.setPriority(10);
         this.worker.start();
      }

   }

   /**
    * Only the first call builds the index, and clearState allows a rebuild. spec must hold a space
    * after its first number, or indexOf returns -1 and substring throws.
    */
   public void initSearcher(String spec) throws CodecException {
      if (this.searcher != null) {
         return;
      } else {
         int[] values = new int[1];
         int start = 0;

         for(int i = 0; i < 1; ++i) {
            int end = spec.indexOf(32, start);
            values[i] = Integer.parseInt(spec.substring(start, end));
            start = end + 1;
         }

         int[] keys = new int[]{1};
         int[] types = new int[]{4};
         this.searcher = new WordIndex(keys, types, true, 1, this.owner);
      }
   }

   /**
    * An empty word, or one whose first character is not an ASCII letter, gets the default
    * not-found text without any query. The letter is lowercased, so "Apple" is searched in /a.db.
    */
   public String lookupWord(String word) {
      String result = "没有该单词信息";
      if (word.length() <= 0) {
         return result;
      } else {
         char first = word.toLowerCase().charAt(0);
         if (first >= 'A' && first <= 'Z' || first >= 'a' && first <= 'z') {
            result = this.queryLetterDb(first, word);
         }

         System.gc();
         return result;
      }
   }

   public void clearState() {
      this.searcher = null;
      this.cache = null;
      this.currentResult = null;
   }

   /**
    * Asks for three columns: the integer C_ID, C_WORD up to 25 and C_CHINESE up to 50. A
    * CodecException is swallowed, so the query can come back without its match filter or index.
    */
   public WordSearcher buildQuery(String word) {
      WordSearcher query = new WordSearcher();

      try {
         query.filters = new QueryNode[3];
         query.filters[0] = new QueryNode();
         query.filters[0].dataType = 4;
         query.filters[0].maxLength = 0;
         query.filters[0].columnName = "C_ID";
         query.filters[1] = new QueryNode();
         query.filters[1].dataType = 12;
         query.filters[1].maxLength = 25;
         query.filters[1].columnName = "C_WORD";
         query.filters[2] = new QueryNode();
         query.filters[2].dataType = 12;
         query.filters[2].maxLength = 50;
         query.filters[2].columnName = "C_CHINESE";
         query.matchFilter = this.buildWordCondition(word);
         query.setIndex(this.searcher);
      } catch (CodecException e) {
      }

      return query;
   }

   /**
    * Kind 108 joins the C_WORD column as left side and the word as a string constant as right
    * side, which is the order QueryNode.matches reads them in.
    */
   private QueryNode buildWordCondition(String word) throws CodecException {
      QueryNode column = new QueryNode();
      column.columnName = "C_WORD";
      column.dataType = 12;
      QueryNode constant = new QueryNode();
      constant.constantValue = word;
      constant.dataType = 12;
      return new QueryNode(108, column, constant);
   }

   /**
    * Below 30000 free bytes nothing is searched. The letter picks both the file and the search
    * argument: for 'a' the cache reads /a.db and search gets 97 * 3 = 291. cache must be non-null
    * here, and its store is closed after every query.
    */
   public String queryLetterDb(char letter, String word) {
      ResultList found = null;
      String result = "没有该单词信息";
      if (Runtime.getRuntime().freeMemory() >= 30000L) {
         WordSearcher query = this.buildQuery(word);

         try {
            String letterName = new StringBuffer().append("").append(letter).toString();
            this.cache.setFileName(new StringBuffer().append("/").append(letterName).append(".db").toString());
            this.cache.ownerId = letter;
            found = query.search(letter * 3);
         } catch (CodecException e) {
         }

         this.cache.close();
         query.reset();
         query = null;
      }

      if (found != null) {
         result = found.toText();
      } else if (Runtime.getRuntime().freeMemory() < 50000L) {
         result = "您的可用内存不够，请保证有 >50000kb内存，目前：" + Runtime.getRuntime().freeMemory();

         try {
            if (this.cache != null) {
               this.cache.evict();
            }
         } catch (CodecException e) {
            e.printStackTrace();
         }
      }

      return result;
   }

   /**
    * Holds this object's lock except inside wait, so code synchronized on it gets in only during
    * the pauses. Words queued beside element 0 are discarded, and an InterruptedException is
    * printed without ending the loop.
    */
   public void run() {
      while(true) {
         synchronized(this) {
            try {
               String word;
               for(; this.queue.size() != 0; this.lookupDone = true) {
                  word = (String)this.queue.elementAt(0);
                  this.queue.removeAllElements();
                  if (this.cache == null) {
                     this.cache = new BlockCache();
                  }

                  word = this.lookupWord(word.trim());
                  this.owner.resultItem.setText(word);
                  this.owner.display.setCurrent(this.owner.dictForm);
               }

               this.wait(100L);
            } catch (InterruptedException e) {
               System.out.println("error in httpposter-run");
            }
         }
      }
   }

   /**
    * In a new store the two-byte header is added first, so it becomes record 1 and the flag "1" or
    * "0" record 2; later calls overwrite record 2.
    */
   public void saveProgress() {
      String flag = "1";
      if (!this.owner.loggedIn) {
         flag = "0";
      }

      byte[] header = new byte[]{1, 0};

      try {
         RecordStore store = RecordStore.openRecordStore("jindu", true);
         byte[] bytes = flag.getBytes();
         int numRecords = store.getNumRecords();
         if (numRecords == 0) {
            store.addRecord(header, 0, 2);
         }

         if (numRecords < 2) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(2, bytes, 0, bytes.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * True only when record 2 holds exactly "1"; a missing store or an error before the flag is
    * read gives false.
    */
   public boolean loadProgress() {
      RecordStore store = null;
      boolean saved = false;

      try {
         store = RecordStore.openRecordStore("jindu", false);
         if (store == null) {
            return false;
         }

         // With no record or a single one there is no flag.
         if (2 > store.getNumRecords()) {
            store.closeRecordStore();
            return false;
         }

         byte[] record = store.getRecord(2);
         String text = new String(record);
         if (text.equals("1")) {
            saved = true;
         }

         store.closeRecordStore();
      } catch (RecordStoreNotFoundException e) {
         return false;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return saved;
   }
}
