package com.dradalix.cache;

import com.dradalix.codec.BaseDecoder;
import com.dradalix.codec.CodecBase;

import java.io.IOException;

public class PageReader extends BaseDecoder implements DataSource {
   public PageReader() {
   }

   public PageReader(byte[] data) {
      super(data);
   }

   /**
    * Reads an int length followed by that many bytes.
    */
   protected byte[] readByteArray() throws IOException {
      byte[] bytes = new byte[this.readInt()];
      this.readFully(bytes);
      return bytes;
   }

   /**
    * Decodes straight from the buffer at the current position, then advances past length bytes.
    */
   public String readString() throws IOException {
      int length = this.readInt();
      String text = CodecBase.bytesToString(super.buffer, super.position, length);
      super.position += length;
      return text;
   }

   /**
    * Consumes one byte, and a zero byte marks the end.
    */
   protected boolean isEnd() throws IOException {
      return this.readByte() == 0;
   }

   protected String readString(int column) throws IOException {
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
    * The position argument is ignored, and the stream is reset.
    */
   public void resetStream(int position) {
      super.reset();
   }

   public void skipBlock(int key, int size) throws IOException {
      super.skipBlock(key, size);
   }

   public int readShort2() throws IOException {
      return this.readShort();
   }

   /**
    * Reads through readInt, so each link field consumes readInt's width.
    */
   public int readUnsignedShort() throws IOException {
      return this.readInt();
   }
}
