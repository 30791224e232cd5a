/*
 * Extends the byte-array reader with per-record state: a row ID, a size, a type code and an option
 * to skip the last column. Subclasses supply how positions, indexes, strings and integers are
 * read. readRow uses those to turn an array of column type codes from Codes into an array of
 * values. copyRange prepares the reader for a new record of a given length, reusing the buffer
 * when it is big enough.
 */
package com.dradalix.io;

import com.dradalix.dict.BinaryReader;
import com.dradalix.dict.DictException;
import com.dradalix.dict.StreamReader;

import java.io.IOException;


public abstract class RecordReader extends ByteArrayDataInput {
    public static final int TYPE_BYTE = 0;
    public static final int TYPE_CHAR = 1;

    static final int UNSET = -1;

    protected int rowId = UNSET;
    protected int maxIndex = UNSET;
    protected int size;
    protected int type;
    protected boolean skipLastColumn = false;

    public abstract int readPosition() throws IOException;

    public abstract int readIndex() throws IOException;

    protected abstract boolean isEmpty() throws IOException;

    protected abstract String readStringAt(int pos) throws IOException;

    protected abstract Integer readInteger() throws IOException;

    public void setSkipLastColumn(boolean skip) {
        skipLastColumn = skip;
    }

    public static BinaryReader createDecoder(int type) throws DictException {
        try {
            BinaryReader rr;

            switch (type) {
                case TYPE_BYTE:
                    // Only TYPE_CHAR yields a decoder; TYPE_BYTE, unknown types and any failure
                    // while constructing one all give null.
                    return null;
                case TYPE_CHAR:
                    rr = new StreamReader();
                    break;
                default:
                    rr = null;
            }

            return rr;
        } catch (Exception ex) {
            return null;
        }
    }

    public RecordReader() {
        // The default 4-byte buffer is just big enough for the size header that copyRange writes.
        this(new byte[4]);
    }

    public RecordReader(byte[] data) {
        super(data);
        size = data.length;
    }

    public int readRowId() throws IOException {
        return rowId;
    }

    public int readMaxIndex() throws IOException {
        return maxIndex;
    }

    public int readCount() {
        return size;
    }

    public byte[] readBytes() {
        // Returns the internal buffer itself, which can be longer than size after copyRange has
        // reused it.
        return buffer;
    }

    /**
     * The result has one slot per column. Empty columns and unknown codes stay null; LONGVARCHAR,
     * NULL, CHAR and VARCHAR read strings, and INTEGER reads an Integer.
     */
    public Object[] readRow(int[] columns) throws IOException {
        int n = columns.length;
        Object[] record = new Object[n];
        int col;

        // the last column is left unread when asked
        if (skipLastColumn) {
            col = n - 1;
        } else {
            col = n;
        }

        for (int i = 0; i < col; i++) {
            // isEmpty is checked before each column, and an empty column keeps null in its slot.
            if (isEmpty()) {
                continue;
            }

            Object data = null;

            switch (columns[i]) {
            case Codes.LONGVARCHAR:
            case Codes.NULL:
            case Codes.CHAR:
            case Codes.VARCHAR:
                // The column code is passed on, so readStringAt can tell LONGVARCHAR, NULL, CHAR
                // and VARCHAR apart.
                data = readStringAt(columns[i]);
                break;
            case Codes.INTEGER:
                data = readInteger();
                break;
            default:
                break;
            }

            record[i] = data;
        }

        return record;
    }

    public void copyRange(int from, int to, int type) throws IOException {
        // The mark is zeroed first so that reset takes position back to 0; position is then moved
        // past the four header bytes below.
        markPosition = 0;
        reset();

        // The buffer is replaced only when it is shorter than to, so a reused buffer keeps its old
        // bytes past the header.
        if (buffer.length < to) {
            buffer = new byte[to];
        }

        rowId = from;
        // to becomes both limit and size, header included; for example, to = 20 leaves 16 readable
        // bytes after position 4.
        limit = to;
        size = to;
        this.type = type;

        position = 4;

        // the first four bytes hold the size, big-endian
        buffer[0] = (byte)((size >>> 24) & 0xFF);
        buffer[1] = (byte)((size >>> 16) & 0xFF);
        buffer[2] = (byte)((size >>> 8) & 0xFF);
        buffer[3] = (byte)((size >>> 0) & 0xFF);
    }

    public int readType() {
        return type;
    }
}
