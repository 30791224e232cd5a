/*
 * Contract for reading stored cache data in sequence: numbers of several widths, strings, bytes,
 * records typed by a list of cell codes, and block skipping.
 */
package com.dradalix.cache;

import java.io.IOException;

public interface DataSource {
	 int readInt2() throws IOException;
	 int readByte2() throws IOException;
	 int readChar();
	 int readShort2() throws IOException;
	 Object[] readRecord(int cellTypes[]) throws IOException;
	 byte[] readBytes();
	 String readString() throws IOException;
	 void skipBlock(int command, int size)throws IOException;

	int readUnsignedShort() throws IOException;
	 void setCompressed(boolean flag);
}
