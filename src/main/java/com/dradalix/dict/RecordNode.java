/*
 * Singly linked node for one record row; each construction increments nodeCount.
 */
package com.dradalix.dict;

public class RecordNode
{
    public Object[] values;
    public RecordNode next;
    public static int nodeCount;
    public static int mode;
    
    RecordNode()
    {
        RecordNode.nodeCount++;
    }
}
