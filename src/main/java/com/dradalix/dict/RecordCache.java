/*
 * Keeps a bounded cache of TreeNodes read from a resource file, keyed by offset. fetch searches
 * the offset's hash bucket first. On a miss it reads the entry, links it into the ring beside its
 * bucket's newest node and stamps it with accessClock. Capacity is fixed from free memory at
 * construction, both as an entry count (slotCount) and as a byte total (maxTotalSize). evict
 * removes about the least recently stamped eighth of the entries.
 */
package com.dradalix.dict;

import com.dradalix.io.ByteArrayDataInput;
import com.dradalix.io.RecordReader;

import java.io.IOException;

/**
 * Caches TreeNodes on a circular list linked through next. Each bucket points at its newest node,
 * and nodes of one bucket sit next to each other in the ring.
 */
public class RecordCache {
   protected int walkOffset;
   int hashMask;
   int evictThreshold;
   int entryCount;
   int slotCount;
   int readCount;
   int accessClock;
   public String fileName;
   int version = 1;
   private TreeNode[] buckets;
   private TreeNode lruHead;
   private int[] keyBuffer;
   private TreeNode[] evictList;
   private int totalSize;
   private int maxTotalSize;
   protected int hitCount;
   public BinaryReader pageIO;
   private boolean disabled = false;
   private int initialFreeMemory;
   public int sessionId;
   int tableBits;
   int pageBits;
   int mode;
   protected ResourceReader store = null;
   static final int FLAG_BIT_16 = 16;
   static final int FLAG_BIT_32 = 32;
   static final int FLAG_BIT_8 = 8;
   static final int FLAG_BIT_4 = 4;

   public RecordCache() {
      this.initialize();
   }

   /**
    * Example with 2,000,000 bytes free: 16384 buckets with mask 16383 and 256-byte pages give
    * slotCount (1,000,000 + 2,000,000 - 10,000) / 256 = 11679 and maxTotalSize 11679 * 256 =
    * 2,989,824.
    */
   protected void initialize() {
      this.tableBits = 14;
      this.pageBits = 8;
      this.mode = 1;
      if (this.mode != 8) {
         this.mode = 1;
      }

      int tableSize = 1 << this.tableBits;
      int pageSize = 1 << this.pageBits;
      // Free memory past what an int holds less the 1,000,000 added below is counted as that much.
      this.initialFreeMemory = (int)Math.min(Runtime.getRuntime().freeMemory(), Integer.MAX_VALUE - 1000000);
      this.slotCount = Math.abs((1000000 + this.initialFreeMemory - 10000) / pageSize);
      this.maxTotalSize = this.slotCount * pageSize;
      this.hashMask = tableSize - 1;
      this.keyBuffer = new int[this.slotCount];
      this.evictList = new TreeNode[this.slotCount];
      this.buckets = new TreeNode[tableSize];
      this.lruHead = null;
      this.hitCount = 0;
      this.entryCount = 0;
      this.totalSize = 0;
   }

   void openStore(boolean flag) throws DictException {
      try {
         this.store = new ResourceReader(this.fileName, flag, 1);
         this.ensureReader();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * A hit only refreshes the node's level. On a miss the cache evicts first when it holds
    * slotCount entries or fewer than 1500 bytes are free, and evicts again after the insert once
    * the byte total reaches maxTotalSize. An unreadable entry returns null without being inserted.
    */
   TreeNode fetch(int key) throws DictException {
      TreeNode node = this.findEntry(key);
      if (node != null) {
         this.renormalizeClock();
         node.level = this.accessClock++;
         return node;
      } else {
         if (this.entryCount >= this.slotCount || Runtime.getRuntime().freeMemory() < 1500L) {
            this.evict();
         }

         node = this.readEntry(key);
         if (node == null) {
            return node;
         } else {
            // bucket index derived from the entry offset
            int bucket = node.rowId >> 3 & this.hashMask;
            TreeNode anchor = this.buckets[bucket];
            if (anchor == null) {
               anchor = this.lruHead;
            }

            node.insertAfter(anchor);
            ++this.entryCount;
            this.totalSize += node.size;
            this.buckets[bucket] = node;
            this.lruHead = node;
            this.renormalizeClock();
            node.level = this.accessClock++;
            if (this.totalSize >= this.maxTotalSize) {
               this.evict();
            }

            return node;
         }
      }
   }

   /**
    * At Integer.MAX_VALUE the clock, the threshold and every level are divided by 4, which keeps
    * their order. The loop walks entryCount nodes, one lap of the ring, so lruHead ends where it
    * started.
    */
   private void renormalizeClock() throws DictException {
      if (this.accessClock == Integer.MAX_VALUE) {
         this.accessClock >>= 2;
         this.evictThreshold >>= 2;

         for(int remaining = this.entryCount; remaining-- > 0; this.lruHead = this.lruHead.next) {
            this.lruHead.level >>= 2;
         }
      }

   }

   /**
    * Makes three laps of the ring: copy every level into keyBuffer, pick a threshold with about
    * entryCount / 8 levels below it, then collect the nodes under it. The search runs from the
    * previous threshold up to accessClock with tolerance entryCount / 512, and the +1 also takes
    * levels equal to the returned value.
    */
   public void evict() throws DictException {
      if (this.entryCount > 0) {
         for(int i = 0; i < this.entryCount; ++i) {
            this.keyBuffer[i] = this.lruHead.level;
            this.lruHead = this.lruHead.next;
         }

         this.evictThreshold = computeThreshold(this.keyBuffer, this.entryCount / 8, this.evictThreshold, this.accessClock, this.entryCount / 512) + 1;
         int candidates = 0;

         int removed;
         for(removed = 0; removed < this.entryCount; ++removed) {
            if (this.lruHead.level < this.evictThreshold) {
               this.evictList[candidates++] = this.lruHead;
            }

            this.lruHead = this.lruHead.next;
         }

         removed = 0;

         for(int i = 0; i < candidates; ++i) {
            TreeNode node = this.evictList[i];

            try {
               // Nodes whose matches() is true stay cached. A node that throws is also kept.
               if (!node.matches()) {
                  this.removeEntry(node);
                  ++removed;
               }
            } catch (Exception e) {
            }

            this.evictList[i] = null;
         }

         this.ensureReader();
      }
   }

   /**
    * A bucket anchor is succeeded by the next ring node only when that node hashes to the same
    * bucket; otherwise the bucket empties. lruHead moves off the node and becomes null when the
    * node was the last one.
    */
   protected TreeNode removeEntry(TreeNode node) throws DictException {
      int bucket = node.rowId >> 3 & this.hashMask;
      if (this.buckets[bucket] == node) {
         TreeNode prev = node.next;
         this.lruHead = node.next;
         if (prev == node || (prev.rowId >> 3 & this.hashMask) != bucket) {
            prev = null;
         }

         this.buckets[bucket] = prev;
      }

      if (node == this.lruHead) {
         this.lruHead = this.lruHead.next;
         if (node == this.lruHead) {
            this.lruHead = null;
         }
      }

      --this.entryCount;
      this.totalSize -= node.size;
      return node.unlink();
   }

   protected void ensureReader() throws DictException {
      if (this.pageIO == null) {
         this.pageIO = RecordReader.createDecoder(RecordReader.TYPE_CHAR);
         this.pageIO.setSkipLastColumn(true);
      }

   }

   /**
    * The store is opened lazily, but not while free memory is below 100000 bytes. A store that
    * cannot be opened, a size of 0 or an IOException yields null.
    */
   protected TreeNode readEntry(int key) throws DictException {
      TreeNode node = null;

      try {
         if (this.store == null) {
            if (Runtime.getRuntime().freeMemory() < 100000L) {
               return null;
            }

            this.openStore(true);
            if (this.store == null) {
               return null;
            }
            // a reopened store resumes where the walk of this lookup has got to
            this.store.skipBytes(this.walkOffset);
         }

         // The stored int counts its own 4 bytes: a size of 40 makes readFully place 36 bytes at
         // offsets 4 to 39 of the pageIO buffer.
         ++this.readCount;
         int size = this.store.readInt();
         this.pageIO.copyRange(key, size, 0);
         if (size == 0) {
            return null;
         }

         this.store.readFully(this.pageIO.readBytes(), 4, size - 4);
         node = new TreeNode(this.pageIO, this);
      } catch (IOException e) {
      }

      return node;
   }

   /**
    * Walks next from the bucket anchor and stops at the first node of another bucket or after a
    * full lap. A match also needs the node's sessionId equal to this one, so equal offsets from
    * another file miss.
    */
   private TreeNode findEntry(int key) {
      // Example: keys 1000 to 1007 all land in bucket 125, since 1000 >> 3 is 125, and offsets
      // 131072 apart also share a bucket.
      int bucket = key >> 3 & this.hashMask;
      TreeNode node = this.buckets[bucket];
      TreeNode first = node;
      int steps = 0;

      while (node != null) {
         int offset = node.rowId;
         if (offset == key && node.sessionId == this.sessionId) {
            return node;
         }

         if ((offset >> 3 & this.hashMask) != bucket) {
            break;
         }

         node = node.next;
         if (node == first) {
            break;
         }
      }

      return null;
   }

   /**
    * Values outside [low, high) are skipped, and a width of 0 leaves every count at 0.
    */
   public static int[] buildHistogram(int[] values, int bucketCount, int low, int high) {
      int[] histogram = new int[bucketCount];
      long width = bucketWidth(bucketCount, low, high);
      if (width <= 0L) {
         return histogram;
      } else {
         for(int i = 0; i < values.length; ++i) {
            int value = values[i];
            if (value >= low && value < high) {
               ++histogram[(int)((long)(value - low) / width)];
            }
         }

         return histogram;
      }
   }

   /**
    * Each pass spreads [low, upper) over 256 buckets, adds counts while they stay under target and
    * moves low past each added bucket. It stops when counted is within tolerance or buckets are 1
    * wide; otherwise the next pass covers only the bucket where target was reached. Example: low
    * 0, high 1024, width 4, counts 6 and 5, target 10: low stops at 4, and with tolerance below 4
    * the next pass scans [4, 8) at width 1.
    */
   public static int computeThreshold(int[] values, int target, int low, int high, int tolerance) {
      int bucketCount = 256;
      int counted = 0;
      int upper = high;

      while(true) {
         long width = bucketWidth(bucketCount, low, upper);
         int[] histogram = buildHistogram(values, bucketCount, low, upper);

         for(int i = 0; i < histogram.length && counted + histogram[i] < target; ++i) {
            counted += histogram[i];
            low = (int)((long)low + width);
         }

         if (counted + tolerance >= target) {
            return low;
         }

         if (width <= 1L) {
            return low;
         }

         upper = low + width < high ? (int)((long)low + width) : high;
      }
   }

   /**
    * Ceiling division: a range of 1000 over 256 buckets gives 3 with a remainder, so 4. A negative
    * range gives 0.
    */
   static long bucketWidth(int bucketCount, int low, int high) {
      long range = (long)(high - low);
      if (range < 0L) {
         return 0L;
      } else {
         int remainder = range % (long)bucketCount == 0L ? 0 : 1;
         return range / (long)bucketCount + (long)remainder;
      }
   }

   /**
    * Grows keyBuffer and evictList to the new count and recomputes the byte limit at 1 << pageBits
    * bytes per slot.
    */
   public void resize(int newSlotCount) {
      this.keyBuffer = (int[])ByteArrayDataInput.growIntArray(this.keyBuffer, this.slotCount, newSlotCount);
      this.evictList = (TreeNode[])ByteArrayDataInput.growItemArray(this.evictList, this.slotCount, newSlotCount);
      int pageSize = 1 << this.pageBits;
      this.slotCount = newSlotCount;
      this.maxTotalSize = this.slotCount * pageSize;
   }

   public int getSlotCount() {
      return this.slotCount;
   }

   public int getInitialFreeMemory() {
      return this.initialFreeMemory;
   }

   public int getMaxTotalSize() {
      return this.maxTotalSize;
   }

   public int getCapacity() {
      return this.slotCount;
   }

   public int getTotalSize() {
      return this.totalSize;
   }

   public int getSize() {
      return this.entryCount;
   }

   /**
    * Resets walkOffset so a store opened later for the new file starts at its beginning.
    */
   public void setStorePath(String fileName) {
      this.walkOffset = 0;
      this.fileName = fileName;
   }

   /**
    * The next readEntry reopens the store and skips walkOffset bytes.
    */
   public void close() {
      if (this.store != null) {
         this.store.close();
         this.store = null;
      }

   }
}
