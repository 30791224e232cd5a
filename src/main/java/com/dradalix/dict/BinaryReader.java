package com.dradalix.dict;

import java.io.IOException;

/**
 * Sequential reader of binary record fields. TreeNode reads rowId, offset and flags through it, in
 * that order.
 */
public interface BinaryReader
{

    public abstract int readInt2()
            throws IOException;

    public abstract int readShort2()
            throws IOException;

    public abstract int readCount();

    public abstract int readPosition() throws IOException;

    public abstract String readString()
            throws IOException;

    public abstract int readChar2()
            throws IOException;

    public abstract void setBigEndian(boolean bigEndian);

    public abstract Object[] readRow(int columnTypes[])
            throws IOException;

    public abstract void copyRange(int i, int j, int k)
            throws IOException;

    public abstract byte[] readBytes();

    public abstract int readUnsignedByte2();
}
