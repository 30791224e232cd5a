/*
 * Reads a classpath resource as a big-endian byte stream. open builds a reader only for MODE_PLAIN
 * and returns null for any other mode. The constructor just opens the stream and keeps the scaling
 * settings. close drops the stream, so it must come after the last read.
 */
package com.dradalix.cache;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {
	public static int MODE_PLAIN = 0;
    public static int MODE_SCALED = 1;
	public int scaleFactor;
	public boolean scaled;
	boolean closed;
	public InputStream stream;
	void skipBytes(long count) throws IOException{
		stream.skip((int)count);
	}
	int readInt()throws IOException{
		byte buffer[]=new byte[4];
		readBytes(buffer, 0, 4);
		// The first byte is most significant, so bytes 01 02 03 04 give 0x01020304; masking with
		// 255 keeps the sign bits of negative bytes out.
		return (buffer[0] & 255) << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | (buffer[3] & 255) << 0;
	}
	/**
	 * read may deliver fewer bytes than asked, so it is called until len bytes are in. The end of
	 * the stream before that throws EOFException.
	 */
	void readBytes(byte buffer[], int off, int len)throws IOException{
		while(len > 0){
			int count = stream.read(buffer, off, len);
			if(count < 0)
				throw new EOFException();
			off += count;
			len -= count;
		}
	}
	public static ResourceReader open(String path, boolean scaled, int scaleFactor, int mode) throws IOException{
		Object obj=null;
		if(mode == MODE_PLAIN)
			obj = new ResourceReader(path, scaled, scaleFactor);
		return ((ResourceReader) (obj));
	}
	public ResourceReader(String path, boolean scaled, int scaleFactor)throws IOException{
		// getResourceAsStream returns null when the path names no resource, so stream may be null
		// from here on.
		stream = this.getClass().getResourceAsStream(path);
        this.scaled = scaled;
        this.scaleFactor = scaleFactor;
	}
	public void close(){
		try
        {
            if(stream != null)
                stream.close();
            stream = null;
        }
        catch(IOException e)
        {
            System.out.println("Close ScaledRAFile fail!!");
            e.printStackTrace();
        }
	}

}
