/*
 * Reads big-endian primitives and modified UTF-8 strings from a byte array through DataInput, and
 * acts as an InputStream over the same bytes. position moves from its start toward limit, which is
 * capped at the array length; each read advances it, and mark and reset move it back. The static
 * grow helpers copy an array into a new one of a fixed element type, and growCharArray serves the
 * string decoder.
 */
package com.dradalix.io;

import com.dradalix.dict.TreeNode;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;


public class ByteArrayDataInput extends InputStream implements DataInput {
    protected byte[] buffer;
    /**
     * Exclusive end of the readable bytes; reads stop here even when the array is longer.
     */
    protected int limit;
    protected int position;
    protected int markPosition;

    public ByteArrayDataInput(final byte[] buffer) {
        this.markPosition = 0;
        this.buffer = buffer;
        this.position = 0;
        this.limit = buffer.length;
    }

    public ByteArrayDataInput(final byte[] buffer, final int position, final int length) {
        this.markPosition = 0;
        this.buffer = buffer;
        this.position = position;
        // A window that runs past the array is cut at its end; for example, position 6 and length
        // 10 over 8 bytes give limit 8.
        this.limit = Math.min(position + length, buffer.length);
        // With the mark at the window start, reset goes back there rather than to 0.
        this.markPosition = position;
    }

    public final void readFully(final byte[] target) throws IOException {
        this.readFully(target, 0, target.length);
    }

    public final void readFully(final byte[] target, final int offset, final int length) throws IOException {
        if (length < 0) {
            throw new IndexOutOfBoundsException();
        }
        int read;
        // read may return fewer bytes than asked, so this loops until all arrive; a -1 before then
        // means the data ended early.
        for (int i = 0; i < length; i += read) {
            read = this.read(target, offset + i, length - i);
            if (read < 0) {
                throw new EOFException();
            }
        }
    }

    public final boolean readBoolean() throws IOException {
        final int read = this.read();
        if (read < 0) {
            throw new EOFException();
        }
        return read != 0;
    }

    public final byte readByte() throws IOException {
        final int read = this.read();
        if (read < 0) {
            throw new EOFException();
        }
        return (byte)read;
    }

    public final int readUnsignedByte() throws IOException {
        final int read = this.read();
        if (read < 0) {
            throw new EOFException();
        }
        return read;
    }

    public final short readShort() throws IOException {
        // When fewer than 2 bytes remain, the remaining bytes are consumed before EOF is thrown.
        if (this.limit - this.position < 2) {
            this.position = this.limit;
            throw new EOFException();
        }
        // For example, bytes 0xFF 0xFE give 0xFFFE, which the cast turns into -2.
        return (short)(((this.buffer[this.position++] & 0xFF) << 8) + ((this.buffer[this.position++] & 0xFF) << 0));
    }

    public final int readUnsignedShort() throws IOException {
        final int high = this.read();
        final int low = this.read();
        // read returns -1 at the end, so the OR is negative if either byte was missing, and a lone
        // last byte is still consumed.
        if ((high | low) < 0) {
            throw new EOFException();
        }
        return (high << 8) + (low << 0);
    }

    public final char readChar() throws IOException {
        final int high = this.read();
        final int low = this.read();
        if ((high | low) < 0) {
            throw new EOFException();
        }
        return (char)((high << 8) + (low << 0));
    }

    public final int readInt() throws IOException {
        if (this.limit - this.position < 4) {
            this.position = this.limit;
            throw new EOFException();
        }
        return ((this.buffer[this.position++] & 0xFF) << 24) + ((this.buffer[this.position++] & 0xFF) << 16) + ((this.buffer[this.position++] & 0xFF) << 8) + ((this.buffer[this.position++] & 0xFF) << 0);
    }

    public final long readLong() throws IOException {
        // The low word is masked so that its sign cannot pull down the high half; for example,
        // high 1 and low -1 give 0x1FFFFFFFF.
        return ((long)this.readInt() << 32) + (this.readInt() & 0xFFFFFFFFL);
    }

    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(this.readInt());
    }

    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(this.readLong());
    }

    public int skipBytes(final int count) throws IOException {
        return (int)this.skip(count);
    }

    public String readLine() throws IOException {
        throw new RuntimeException("not implemented.");
    }

    public String readUTF() throws IOException {
        // The two-byte prefix counts bytes, not characters; when it runs past limit, EOF is thrown
        // after the prefix has been consumed.
        final int utfLength = this.readUnsignedShort();
        if (this.position + utfLength > this.limit) {
            throw new EOFException();
        }
        final String decoded = decodeModifiedUtf8(this.buffer, this.position, utfLength);
        this.position += utfLength;
        return decoded;
    }

    public static String decodeModifiedUtf8(final byte[] bytes, final int offset, final int length) throws IOException {
        // The array starts at twice the byte length and grows by length whenever fewer than four
        // free slots remain.
        char[] chars = new char[length * 2];
        int count = 0;
        int index = 0;
        while (true) {
            if (index >= length) {
                return new String(chars, 0, count);
            }
            final byte b = bytes[offset + index];
            if (count > chars.length - 4) {
                chars = (char[]) growCharArray(chars, chars.length, chars.length + length);
            }
            // A positive byte is a one-byte character. A zero byte falls through to the switch,
            // where high nibble 0 throws, as do lead bytes 0x80 to 0xBF and 0xF0 and above.
            if (b > 0) {
                index++;
                chars[count++] = (char)b;
                continue;
            }
            final int first = b & 0xFF;
            switch (first >> 4) {
                default: {
                    throw new UTFDataFormatException();
                }
                // Lead bytes 0xC0 to 0xDF start a two-byte sequence; for example, 0xC3 0xA9 gives
                // (0x03 << 6) | 0x29 = 0xE9.
                case 12:
                case 13: {
                    index += 2;
                    // index is advanced before the check, so a sequence cut off by the end throws
                    // instead of reading past the window.
                    if (index > length) {
                        throw new UTFDataFormatException();
                    }
                    final byte second = bytes[offset + index - 1];
                    if ((second & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    chars[count++] = (char)((first & 0x1F) << 6 | (second & 0x3F));
                    continue;
                }
                // Lead bytes 0xE0 to 0xEF start a three-byte sequence; for example, 0xE4 0xB8 0xAD
                // gives 0x4000 | 0xE00 | 0x2D = 0x4E2D.
                case 14: {
                    index += 3;
                    if (index > length) {
                        throw new UTFDataFormatException();
                    }
                    final byte second = bytes[offset + index - 2];
                    final byte third = bytes[offset + index - 1];
                    if ((second & 0xC0) != 0x80 || (third & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    chars[count++] = (char)((first & 0xF) << 12 | (second & 0x3F) << 6 | (third & 0x3F) << 0);
                    continue;
                }
            }
        }
    }

    public int read() {
        if (this.position >= this.limit) {
            return -1;
        }
        return this.buffer[this.position++] & 0xFF;
    }

    /**
     * Copies up to length bytes, stopping at limit; it returns -1 only when nothing remains, and 0
     * when length is zero or negative.
     */
    public int read(final byte[] target, final int offset, int length) {
        if (this.position >= this.limit) {
            return -1;
        }
        if (this.position + length > this.limit) {
            length = this.limit - this.position;
        }
        if (length <= 0) {
            return 0;
        }
        System.arraycopy(this.buffer, this.position, target, offset, length);
        this.position += length;
        return length;
    }

    /**
     * A negative count returns 0 without moving; otherwise the count is capped at the bytes
     * remaining.
     */
    public long skip(long count) {
        if (this.position + count > this.limit) {
            count = this.limit - this.position;
        }
        if (count < 0L) {
            return 0L;
        }
        this.position += (int)count;
        return count;
    }

    public int available() {
        return this.limit - this.position;
    }

    public boolean markSupported() {
        return true;
    }

    /**
     * readLimit is ignored, since every byte stays in the array.
     */
    public void mark(final int readLimit) {
        this.markPosition = this.position;
    }

    public void reset() {
        this.position = this.markPosition;
    }

    public void close() throws IOException {
    }

    /**
     * Copies min(oldLength, newLength) elements into a new TreeNode array of newLength; a failure,
     * such as a source that is not a TreeNode array, prints the trace and returns null.
     */
    public static Object growItemArray(final Object source, final int oldLength, int newLength) {
        try {
            final TreeNode[] copy = new TreeNode[newLength];
            if (oldLength < newLength) {
                newLength = oldLength;
            }
            System.arraycopy(source, 0, copy, 0, newLength);
            return copy;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Like growItemArray, but for char arrays; with a longer newLength the extra slots start as
     * zero chars.
     */
    public static Object growCharArray(final Object source, final int oldLength, int newLength) {
        try {
            final char[] copy = new char[newLength];
            if (oldLength < newLength) {
                newLength = oldLength;
            }
            System.arraycopy(source, 0, copy, 0, newLength);
            return copy;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Object growIntArray(final Object source, final int oldLength, int newLength) {
        try {
            final int[] copy = new int[newLength];
            if (oldLength < newLength) {
                newLength = oldLength;
            }
            System.arraycopy(source, 0, copy, 0, newLength);
            return copy;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
