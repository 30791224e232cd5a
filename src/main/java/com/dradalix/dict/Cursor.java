/*
 * Lets a tree record reach its parent, children and following record lazily. Links are kept as
 * entry offsets and become records only when a getter asks, through the header cache's fetch and
 * then nodeAt with this cursor's tag. Setters only store the other record's row id, or -1 for
 * none.
 */
package com.dradalix.dict;

import java.io.IOException;

/**
 * A record that refers to its left and right children, parent and adjacent entry by entry
 * offset, and resolves them through the owning cache on demand.
 */
class Cursor extends QueryNode {
   protected TreeNode entry;
   private int parentIndex;
   private int rightIndex;
   private int leftIndex;
   private int entryIndex;
   private int tag;

   /**
    * Starts unlinked with entryIndex -1, so getLast returns null and getCount returns -1.
    */
   Cursor(TreeNode entry, int tag) {
      this.parentIndex = this.rightIndex = this.leftIndex = -1;
      this.entryIndex = -1;
      this.tag = tag;
      this.entry = entry;
   }

   /**
    * Reads four values in this order: record index, parent, right, left. Any link stored as 0 or
    * less becomes -1.
    */
   Cursor(TreeNode entry, BinaryReader source, int tag) throws IOException {
      this.parentIndex = this.rightIndex = this.leftIndex = -1;
      this.entryIndex = -1;
      this.tag = tag;
      this.entry = entry;
      this.entryIndex = entry.rowId;
      super.position = source.readIndex();
      this.parentIndex = source.readIndex();
      if (this.parentIndex <= 0) {
         this.parentIndex = -1;
      }

      this.rightIndex = source.readIndex();
      if (this.rightIndex <= 0) {
         this.rightIndex = -1;
      }

      this.leftIndex = source.readIndex();
      if (this.leftIndex <= 0) {
         this.leftIndex = -1;
      }

   }

   /**
    * True only when leftIndex is 0. The reading constructor turns 0 into -1, so only setLeft with
    * a record whose getRowId returns 0 leads here.
    */
   boolean hasMore() {
      return this.leftIndex == 0;
   }

   QueryNode getLeft() throws DictException {
      return this.leftIndex == -1 ? null : this.resolveRef(this.leftIndex);
   }

   void setLeft(QueryNode left) throws DictException {
      this.leftIndex = -1;
      if (left != null) {
         this.leftIndex = left.getRowId();
      }

   }

   QueryNode getRight() throws DictException {
      return this.rightIndex == -1 ? null : this.resolveRef(this.rightIndex);
   }

   void setRight(QueryNode right) throws DictException {
      this.rightIndex = -1;
      if (right != null) {
         this.rightIndex = right.getRowId();
      }

   }

   void setParent(QueryNode parent) throws DictException {
      this.parentIndex = -1;
      if (parent != null) {
         this.parentIndex = parent.getRowId();
      }

   }

   QueryNode getParent() throws DictException {
      return this.parentIndex == -1 ? null : this.resolveRef(this.parentIndex);
   }

   /**
    * Gives null when the header cache cannot fetch an entry at that offset.
    */
   private QueryNode resolveRef(int index) throws DictException {
      QueryNode record = null;
      TreeNode node = this.entry.getHeader().fetch(index);
      if (node != null) {
         record = node.nodeAt(this.tag);
      }

      return record;
   }

   /**
    * -1 when the cursor has no entry.
    */
   int getRowId() {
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
      return this == other || other != null && this.getRowId() == ((Cursor)other).getRowId();
   }

   /**
    * Resolves the record at entryIndex plus the entry's size; null for a cursor built without a
    * source.
    */
   QueryNode getLast() throws DictException {
      return this.entryIndex == -1 ? null : this.resolveRef(this.entryIndex + this.entry.size);
   }

   TreeNode getEntry() throws DictException {
      return this.entry;
   }

   public int getCount() throws DictException {
      return this.entryIndex;
   }
}
