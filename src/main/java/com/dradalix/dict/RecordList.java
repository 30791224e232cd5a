/*
 * Appends rows to a singly linked list of RecordNodes, keeping a tail reference so each add is
 * constant time, and renders the rows as text.
 */
package com.dradalix.dict;

public class RecordList
{
    public RecordNode head;
    private RecordNode tail;
    int size;

    public void add(Object[] newValues)
    {
        RecordNode node = new RecordNode();
        node.values = newValues;
        if (head == null)
        {
            head = node;
        }
        else
        {
            tail.next = node;
        }
        tail = node;
        size++;
    }

    public String toText()
    {
        String content = "";
        RecordNode node = head;
        while (node != null)
        {
            // Only values[2] of each row is printed, one per line.
            content = content + node.values[2] + "\n";
            node = node.next;
        }

        return content;
    }
}
