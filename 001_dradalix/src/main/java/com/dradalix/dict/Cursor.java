package com.dradalix.cache;

import java.io.IOException;

/**
 * A record that refers to its neighbours, parent and adjacent entry by entry offset, and resolves
 * them through the owning cache on demand.
 */
class CacheRef extends Record {
   protected TreeNode entry;
   private int prevIndex;
   private int nextIndex;
   private int parentIndex;
   private int entryIndex;
   private int tag;

   /**
    * Every link and the cached index start at -1, meaning none, so every getter returns null until
    * a setter runs.
    */
   CacheRef(TreeNode entry, int tag) {
      this.prevIndex = this.nextIndex = this.parentIndex = -1;
      this.entryIndex = -1;
      this.tag = tag;
      this.entry = entry;
   }

   /**
    * Reads four values in this order: record index, prev, next, parent. Any link stored as 0 or
    * less becomes -1.
    */
   CacheRef(TreeNode entry, DataSource source, int tag) throws IOException {
      this.prevIndex = this.nextIndex = this.parentIndex = -1;
      this.entryIndex = -1;
      this.tag = tag;
      this.entry = entry;
      this.entryIndex = entry.offset;
      super.recordIndex = source.readUnsignedShort();
      this.prevIndex = source.readUnsignedShort();
      if (this.prevIndex <= 0) {
         this.prevIndex = -1;
      }

      this.nextIndex = source.readUnsignedShort();
      if (this.nextIndex <= 0) {
         this.nextIndex = -1;
      }

      this.parentIndex = source.readUnsignedShort();
      if (this.parentIndex <= 0) {
         this.parentIndex = -1;
      }

   }

   boolean isRoot() {
      return this.parentIndex == 0;
   }

   Record getParent() throws CodecException {
      return this.parentIndex == -1 ? null : this.resolveRef(this.parentIndex);
   }

   void setParent(Record parent) throws CodecException {
      this.parentIndex = -1;
      if (parent != null) {
         this.parentIndex = parent.getIndex();
      }

   }

   Record getNext() throws CodecException {
      return this.nextIndex == -1 ? null : this.resolveRef(this.nextIndex);
   }

   void setNext(Record next) throws CodecException {
      this.nextIndex = -1;
      if (next != null) {
         this.nextIndex = next.getIndex();
      }

   }

   void setPrev(Record prev) throws CodecException {
      this.prevIndex = -1;
      if (prev != null) {
         this.prevIndex = prev.getIndex();
      }

   }

   Record getPrev() throws CodecException {
      return this.prevIndex == -1 ? null : this.resolveRef(this.prevIndex);
   }

   /**
    * Resolves through the entry's cache, which may read from the store. Returns null when no node
    * exists for that offset.
    */
   private Record resolveRef(int index) throws CodecException {
      Record record = null;
      TreeNode node = this.entry.getInfo().acquire(index);
      if (node != null) {
         record = node.recordAt(this.tag);
      }

      return record;
   }

   int getIndex() {
      return this.entry != null ? this.entry.offset : -1;
   }

   Object[] getFields() throws CodecException {
      return this.entry.getValues();
   }

   TreeNode getEntry() throws CodecException {
      return this.entry;
   }

   boolean isSameRef(Record other) throws CodecException {
      // Throws ClassCastException if other is not a CacheRef.
      return this == other || other != null && this.getIndex() == ((CacheRef)other).getIndex();
   }

   /**
    * The adjacent record starts right after this entry, at its offset plus its length.
    */
   Record getAdjacent() throws CodecException {
      return this.entryIndex == -1 ? null : this.resolveRef(this.entryIndex + this.entry.length);
   }

   TreeNode findEntry() throws CodecException {
      return this.entry == null ? null : this.entry;
   }

   public int getCachedIndex() throws CodecException {
      return this.entryIndex;
   }
}
