/*
 * Provides a base for decoders that read typed fields from a byte buffer inherited from CodecBase;
 * subclasses supply the primitive reads such as isEnd, readString and readInteger. readRecord
 * turns an array of type codes into an array of values using those reads. skipBlock prepares the
 * buffer for a new block: it clears the position state, makes sure the buffer can hold the block,
 * and writes the block size as a four-byte header.
 */
package com.dradalix.codec;

import com.dradalix.cache.CodecException;
import com.dradalix.cache.DataSource;
import com.dradalix.cache.PageReader;

import java.io.IOException;

public abstract class BaseDecoder extends CodecBase {
  public static final int TYPE_LITERAL = 0;
  public static final int TYPE_MATCH = 1;
  /**
   * Sentinel held by mode and lastType until skipBlock sets mode to a block type.
   */
  static final int NONE = -1;

  
  protected int mode = NONE;
  protected int lastType = NONE;
  protected int length;
  protected boolean eofFlag;

  public abstract int readShort2() throws IOException;
  public abstract int readUnsignedShort() throws IOException;
  protected abstract boolean isEnd() throws IOException;
  protected abstract String readString(int type) throws IOException;
  protected abstract Integer readInteger() throws IOException;

  public void setCompressed(boolean compressed) {
    eofFlag = compressed;
  }

  /**
   * Mode 1 yields a new PageReader; any other mode, or an exception while constructing it, yields
   * null.
   */
  public static DataSource createDecoder(int mode)
      throws CodecException {
    try {
      switch (mode) {
        case 1:
          return new PageReader();
        default:
          return null;
      }
    } catch (Exception e) {
      return null;
    }
  }

  public BaseDecoder() {
    // Four bytes is exactly the size header that skipBlock writes at the front of the buffer.
    this(new byte[4]);
  }

  public BaseDecoder(byte[] buf) {
    super(buf);
    length = buf.length;
  }

  public int readInt2() throws IOException {
    if (mode == NONE) {
    }
    return mode;
  }

  public int readByte2() throws IOException {
    if (lastType == NONE) {
    }
    return lastType;
  }

  public int readChar() {
    return length;
  }

  public byte[] readBytes() {
    return buf;
  }

  /**
   * Builds one slot per type code. When eofFlag is set through setCompressed, the last slot is
   * never read and stays null. isEnd is checked for each slot, so once input ends the remaining
   * slots stay null. Example: types {0, 4, 7} with eofFlag false give a string, an Integer and
   * null, because 7 matches no case.
   */
  public Object[] readRecord(int[] types) throws IOException {
    int n = types.length;
    Object[] vals = new Object[n];
    if (eofFlag) --n;
    for (int i = 0; i < n; i++) {
      if (!isEnd()) {
        Object val = null;
        int type = types[i];
        switch (type) {
          case -1:
          case 0:
          case 1:
          case 12:
            val = readString(type);
            break;
          case 4:
            val = readInteger();
            break;
        }
        vals[i] = val;
      }
    }

    return vals;
  }

  public void skipBlock(int type, int size) throws IOException {
    // Position state is cleared before the buffer grows. The buffer is replaced only when it is
    // too small, so it never shrinks.
    pos = 0;
    reset();
    if (buf.length < size) {
      buf = new byte[size];
    }
    mode = type;
    this.size = size;
    length = size;
    // Data written after this call starts just past the four header bytes.
    ptr = 4;

    // header
    buf[0] = (byte)(0xff&(size>>>24));
    buf[1] = (byte)(0xff&(size>>>16));
    buf[2] = (byte)(0xff&(size>>>8));
    buf[3] = (byte)(0xff&(size>>>0));
  }
}
