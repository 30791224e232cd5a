/*
 * Reads record values from the inherited RecordReader buffer: ints, length-prefixed byte arrays,
 * modified-UTF-8 strings, a 2-byte position and a 4-byte index. The null readers return null
 * without reading.
 */
package com.dradalix.dict;

import com.dradalix.io.ByteArrayDataInput;
import com.dradalix.io.RecordReader;

import java.io.IOException;

public class StreamReader extends RecordReader implements BinaryReader {
   public StreamReader() {
   }

   public StreamReader(byte[] data) {
      super(data);
   }

   protected byte[] readByteArray() throws IOException {
      byte[] bytes = new byte[this.readInt()];
      this.readFully(bytes);
      return bytes;
   }

   /**
    * length is a byte count, so the position moves past the encoded bytes, not the decoded
    * characters.
    */
   public String readString() throws IOException {
      int length = this.readInt();
      String text = ByteArrayDataInput.decodeModifiedUtf8(super.buffer, super.position, length);
      super.position += length;
      return text;
   }

   /**
    * Consumes one byte; only a zero byte means empty.
    */
   protected boolean isEmpty() throws IOException {
      return this.readByte() == 0;
   }

   protected String readStringAt(int column) throws IOException {
      return this.readString();
   }

   protected Integer readNullInteger() throws IOException {
      return null;
   }

   protected Integer readInteger() throws IOException {
      return new Integer(this.readInt());
   }

   protected Long readNullLong() throws IOException {
      return null;
   }

   protected Object readNullObject() throws IOException {
      return null;
   }

   /**
    * position is ignored; the call only resets the reader.
    */
   public void resetStream(int position) {
      super.reset();
   }

   public void copyRange(int key, int size, int type) throws IOException {
      super.copyRange(key, size, type);
   }

   public int readPosition() throws IOException {
      return this.readShort();
   }

   public int readIndex() throws IOException {
      return this.readInt();
   }
}
