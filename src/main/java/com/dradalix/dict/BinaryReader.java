package com.dradalix.dict;

import java.io.IOException;

/**
 * Sequential reader of binary record fields. TreeNode reads rowId, size and flags through it, in
 * that order.
 */
public interface BinaryReader
{

    public abstract int readRowId()
            throws IOException;

    public abstract int readMaxIndex()
            throws IOException;

    public abstract int readCount();

    public abstract int readPosition() throws IOException;

    public abstract String readString()
            throws IOException;

    public abstract int readIndex()
            throws IOException;

    public abstract void setSkipLastColumn(boolean skip);

    public abstract Object[] readRow(int columnTypes[])
            throws IOException;

    public abstract void copyRange(int key, int size, int type)
            throws IOException;

    public abstract byte[] readBytes();

    public abstract int readType();
}
