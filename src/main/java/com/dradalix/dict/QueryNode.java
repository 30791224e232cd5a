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

	abstract QueryNode advance() throws DictException;

	abstract void setChild(QueryNode querynode) throws DictException;

	abstract QueryNode detach() throws DictException;

	abstract void link(QueryNode querynode) throws DictException;

	abstract QueryNode copy() throws DictException;

	abstract void setSibling(QueryNode querynode) throws DictException;

	abstract int getDepth();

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
			return new Cursor(entry, source, tag);
	}
}
