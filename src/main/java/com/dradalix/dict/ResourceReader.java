/*
 * Reads a classpath resource as a byte stream and counts consumed bytes in position, so isAtEnd
 * can compare it with the length captured at open. open builds a reader only for VERSION_1.
 * readFully loops over partial reads, and readInt builds on it. skipBytes adds however many bytes
 * the stream reports as skipped. These methods do not read blockSize or compressed.
 */
package com.dradalix.dict;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader
{
    public InputStream stream;
    private int totalLength = 0;
    private int position = 0;
    public static int VERSION_1 = 0;
    public static int VERSION_2 = 1;
    public int blockSize;
    public boolean compressed;
    boolean closed;

    public void skipBytes(long l) throws java.io.IOException
    {
        // Advances position by the count skip reports, which may be less than asked.
        position += (int) stream.skip((int) l);
    }

    int readInt() throws IOException
    {
        byte[] b = new byte[4];
        readFully(b, 0, 4);
        int ch1 = b[0] & 0xff;
        int ch2 = b[1] & 0xff;
        int ch3 = b[2] & 0xff;
        int ch4 = b[3] & 0xff;
        // Big-endian: bytes 01 02 03 04 give 0x01020304.
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    /**
     * read may deliver fewer bytes than asked, so it is called until length bytes are in. The end of
     * the stream before that throws EOFException.
     */
    void readFully(byte buffer[], int offset, int length) throws IOException
    {
        while (length > 0)
        {
            int count = stream.read(buffer, offset, length);
            if (count < 0)
            {
                throw new EOFException();
            }
            position += count;
            offset += count;
            length -= count;
        }
    }

    public static ResourceReader open(String name, boolean compressed, int blockSize, int version) throws IOException
    {
        if (version == VERSION_1)
        {
            return new ResourceReader(name, compressed, blockSize);
        }
        else
        {
            // Any version other than VERSION_1 yields null, so callers must check the result.
            return null;
        }
    }

    public ResourceReader(String name, boolean compressed, int blockSize) throws IOException
    {
        // getResourceAsStream returns null when the resource is absent, which cannot be read.
        stream = this.getClass().getResourceAsStream(name);
        if (stream == null)
        {
            throw new IOException(name);
        }
        // The total length is whatever available() reports right after opening, and isAtEnd relies
        // on it.
        totalLength = stream.available();
        this.compressed = compressed;
        this.blockSize = blockSize;
    }

    public void close()
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
            // stream is cleared on success, so a second close does nothing; if close throws,
            // stream stays set.
            stream = null;
        }
        catch (IOException e)
        {
            System.out.println("Close ScaledRAFile fail!!");
            e.printStackTrace();
        }
    }

    public boolean isAtEnd()
    {
        if (position >= totalLength)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public int getTotalLength()
    {
        return totalLength;
    }

    public int getPosition()
    {
        return position;
    }
}
