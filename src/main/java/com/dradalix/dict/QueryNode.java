/*
 * Declares the abstract node of a query tree. Subclasses supply the left, right and parent links,
 * the row id, the column values, the table entry and matching against another node. The static
 * createNode factory builds a concrete node from a table entry, a reader and an int tag.
 */
package com.dradalix.dict;

import java.io.IOException;

/**
 * This is a query tree node that links to its parent.
 */
abstract class QueryNode {
	QueryNode parent;
	protected int position;
	static final int NO_MATCH = -1;

	public QueryNode() {
	}

	abstract boolean hasMore();

	abstract QueryNode getLeft() throws DictException;

	abstract void setLeft(QueryNode querynode) throws DictException;

	abstract QueryNode getRight() throws DictException;

	abstract void setRight(QueryNode querynode) throws DictException;

	abstract QueryNode getParent() throws DictException;

	abstract void setParent(QueryNode querynode) throws DictException;

	abstract int getRowId();

	abstract Object[] getValues() throws DictException;

	abstract TreeNode getTable() throws DictException;

	abstract boolean matches(QueryNode querynode) throws DictException;

	abstract QueryNode getLast() throws DictException;

	abstract TreeNode getEntry() throws DictException;

	abstract int getCount() throws DictException;

	/**
	 * This always builds a Cursor over the given table and reader.
	 */
	static final QueryNode createNode(TreeNode entry, BinaryReader source,
			int tag) throws IOException {
			// Any IOException raised while building the Cursor goes straight to the caller, since
			// nothing here catches it.
			return new Cursor(entry, source, tag);
	}
}
