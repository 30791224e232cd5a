package com.dradalix.dict;

import java.io.IOException;

/**
 * A record that refers to its neighbours, parent and adjacent entry by entry offset, and resolves
 * them through the owning cache on demand.
 */
class Cursor extends QueryNode {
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
   Cursor(TreeNode entry, int tag) {
      this.prevIndex = this.nextIndex = this.parentIndex = -1;
      this.entryIndex = -1;
      this.tag = tag;
      this.entry = entry;
   }

   /**
    * Reads four values in this order: record index, prev, next, parent. Any link stored as 0 or
    * less becomes -1.
    */
   Cursor(TreeNode entry, BinaryReader source, int tag) throws IOException {
      this.prevIndex = this.nextIndex = this.parentIndex = -1;
      this.entryIndex = -1;
      this.tag = tag;
      this.entry = entry;
      this.entryIndex = entry.rowId;
      super.position = source.readIndex();
      this.prevIndex = source.readIndex();
      if (this.prevIndex <= 0) {
         this.prevIndex = -1;
      }

      this.nextIndex = source.readIndex();
      if (this.nextIndex <= 0) {
         this.nextIndex = -1;
      }

      this.parentIndex = source.readIndex();
      if (this.parentIndex <= 0) {
         this.parentIndex = -1;
      }

   }

   boolean hasMore() {
      return this.parentIndex == 0;
   }

   QueryNode advance() throws DictException {
      return this.parentIndex == -1 ? null : this.resolveRef(this.parentIndex);
   }

   void setChild(QueryNode parent) throws DictException {
      this.parentIndex = -1;
      if (parent != null) {
         this.parentIndex = parent.getDepth();
      }

   }

   QueryNode detach() throws DictException {
      return this.nextIndex == -1 ? null : this.resolveRef(this.nextIndex);
   }

   void link(QueryNode next) throws DictException {
      this.nextIndex = -1;
      if (next != null) {
         this.nextIndex = next.getDepth();
      }

   }

   void setSibling(QueryNode prev) throws DictException {
      this.prevIndex = -1;
      if (prev != null) {
         this.prevIndex = prev.getDepth();
      }

   }

   QueryNode copy() throws DictException {
      return this.prevIndex == -1 ? null : this.resolveRef(this.prevIndex);
   }

   /**
    * Resolves through the entry's cache, which may read from the store. Returns null when no node
    * exists for that offset.
    */
   private QueryNode resolveRef(int index) throws DictException {
      QueryNode record = null;
      TreeNode node = this.entry.getHeader().fetch(index);
      if (node != null) {
         record = node.nodeAt(this.tag);
      }

      return record;
   }

   int getDepth() {
      return this.entry != null ? this.entry.rowId : -1;
   }

   Object[] getValues() throws DictException {
      return this.entry.getValues();
   }

   TreeNode getTable() throws DictException {
      return this.entry;
   }

   boolean matches(QueryNode other) throws DictException {
      // Throws ClassCastException if other is not a Cursor.
      return this == other || other != null && this.getDepth() == ((Cursor)other).getDepth();
   }

   /**
    * The adjacent record starts right after this entry, at its offset plus its length.
    */
   QueryNode getLast() throws DictException {
      return this.entryIndex == -1 ? null : this.resolveRef(this.entryIndex + this.entry.offset);
   }

   TreeNode getEntry() throws DictException {
      return this.entry;
   }

   public int getCount() throws DictException {
      return this.entryIndex;
   }
}
