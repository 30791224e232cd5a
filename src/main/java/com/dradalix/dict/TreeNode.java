/*
 * Holds one record read from a BinaryReader: its row id, size and flags, a chain of QueryNodes
 * linked through parent, and a four-column row. Nodes can also be joined in a circular doubly
 * linked ring through next and prev, with insertAfter adding a node and unlink removing it.
 */
package com.dradalix.dict;

import com.dradalix.io.Codes;

import java.io.IOException;

public class TreeNode
{
    static final int NO_VALUE = -1;
    int level;
    TreeNode next;
    TreeNode prev;
    public int rowId = NO_VALUE;
    public int size;
    public int sessionId;
    protected Object[] values;
    protected QueryNode head;
    protected RecordCache header;
    public int flags = 0;
    public int type = 0;

    public TreeNode()
    {
    }

    /**
     * Places this node just before node in its ring; a null node makes this a ring of one.
     */
    void insertAfter(TreeNode node)
    {
        if (node == null)
        {
            next = this;
            prev = this;
            return;
        }
        next = node;
        prev = node.prev;
        node.prev = this;
        prev.next = this;
    }

    TreeNode unlink() throws DictException
    {
        // Assumes this node is linked, and returns the following node so callers can keep walking
        // the ring.
        TreeNode nextNode = next;
        prev.next = next;
        next.prev = prev;
        prev = null;
        next = null;
        // a node linked only to itself leaves an empty ring
        if (nextNode == this)
        {
            return null;
        }
        return nextNode;
    }

    /**
     * Fields are read in stream order: row id, size, flags, the query node chain, then the row.
     * Reordering the reads breaks parsing.
     */
    public TreeNode(BinaryReader reader, RecordCache session) throws IOException
    {

        rowId = reader.readRowId();
        size = reader.readCount();
        flags = reader.readType();
        // type comes from the session's hitCount, not from the stream.
        type = session.hitCount;

        // With depth 1 the loop below never runs, so only head is read from the stream.
        int depth = 1;

        header = session;
        sessionId = header.sessionId;
        head = QueryNode.createNode(this, reader, 0);
        QueryNode last = this.head;
        for (int index = 1; index < depth; index++)
        {
            last.parent = QueryNode.createNode(this, reader, index);
            last = last.parent;
        }

        values = reader.readRow(new int[] { Codes.INTEGER, Codes.VARCHAR, Codes.VARCHAR,
                Codes.INTEGER });
        setRowId(rowId);
    }

    /**
     * True when any QueryNode from head up the parent chain reports hasMore.
     */
    boolean matches() throws DictException
    {
        QueryNode node = head;
        while (node != null)
        {
            if (node.hasMore())
            {
                return true;
            }
            node = node.parent;
        }
        return false;
    }

    void setRowId(int id)
    {
        rowId = id;
    }

    /**
     * Level 0 gives head, and each step follows parent, so level must be less than the chain
     * length.
     */
    QueryNode nodeAt(int level)
    {
        QueryNode node = head;
        while (level-- > 0)
        {
            node = node.parent;
        }
        return node;
    }

    public Object[] getValues()
    {
        return values;
    }

    public RecordCache getHeader()
    {
        return header;
    }
}
