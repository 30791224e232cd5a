/*
 * Holds an IndexCursor and a TreeIndex together as one value.
 */
package com.dradalix.dict;

public class SearchPair
{
    public IndexCursor cursor;
    public TreeIndex index;
    public SearchPair(IndexCursor c, TreeIndex i)
    {
        cursor = c;
        index = i;
    }
}
