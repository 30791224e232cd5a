/*
 * Walks a TreeIndex node by node and exposes the current node's values and table so Condition
 * objects can test them. seek picks a start node and advance moves on with findNextNode; both stop
 * as soon as endFilter fails and return at the first node passing filter, otherwise setting values
 * to nullValues and entry to null. fetchRecord instead looks up a word directly and builds one
 * three-value row from columns[0]. setIndex has to be called before any of these.
 */
package com.dradalix.dict;

public class IndexCursor
{
    public QueryNode current;
    public Object[] values;
    TreeNode entry;
    public Condition[] columns = null;
    public Condition filter;
    private TreeIndex index;
    private Condition seekColumn;
    private Condition endFilter;
    Condition guard;
    private Object[] nullValues;

    /**
     * Conditions read this cursor's values and entry, so both are refreshed from current before
     * each test.
     */
    boolean advance() throws DictException
    {
        current = index.findNextNode(current);
        while (current != null)
        {
            values = current.getValues();
            entry = current.getTable();
            if (endFilter != null && !endFilter.matches(this))
            {
                break;
            }
            if (filter == null || filter.matches(this))
            {
                return true;
            }
            current = index.findNextNode(current);
        }
        values = nullValues;
        entry = null;
        return false;
    }

    boolean seek(int groupId) throws DictException
    {
        if (seekColumn == null)
        {
            // With no seek column, the walk starts at the leftmost node when there is no
            // endFilter, and otherwise at the first node with a non-null key.
            current = endFilter == null ? index.findLastNode(groupId)
                    : index.seekFirst();
        }
        else
        {
            int datatype = seekColumn.getLeft().getDataType();
            // The seek value is converted to the left side's data type so the index compares
            // values of the same type.
            Object value = seekColumn.getRight().convert(null, datatype);
            current = index.seekNode(value, seekColumn.getKind());
        }
        while (current != null)
        {
            values = current.getValues();
            entry = current.getTable();
            if (endFilter != null && !endFilter.matches(this))
            {
                break;
            }
            if (filter == null || filter.matches(this))
            {
                return true;
            }
            current = index.findNextNode(current);
        }
        values = nullValues;
        entry = null;
        return false;
    }

    public IndexCursor()
    {
    }

    public RecordList fetchRecord(int groupId) throws DictException
    {
        RecordList recordlist = new RecordList();
        Object value = filter.getRight().getValue();
        if (value != null)
        {
            // A null filter value leaves current as an earlier call set it.
            current = index.findWord(groupId, (String) value);
        }
        if (current == null)
        {
            return null;
        }
        int bound = 3;
        Object[] newValues = new Object[bound];
        values = current.getValues();
        columns[0].kind = 2;
        for (int i = 0; i < bound; i++)
        {
            newValues[i] = columns[0].evaluate(this, i);
        }
        recordlist.add(newValues);
        return recordlist;
    }

    public boolean setIndex(TreeIndex index)
            throws DictException
    {
        this.index = index;
        return true;
    }

    public void reset()
    {
        if (index != null)
        {
            index = null;
        }
        // Assumes columns holds at least three slots.
        if (columns != null)
        {
            columns[0] = null;
            columns[1] = null;
            columns[2] = null;
        }
        if (filter != null)
        {
            filter = null;
        }
    }
}
