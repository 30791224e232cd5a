/*
 * Converts between Strings and byte arrays that hold two bytes per char, low byte first; encode
 * output decodes back to the same String.
 */
package com.dradalix.ebook;

/**
 * 静态工具类,为程序提供转码功能
 */
public class Utf16Codec {

    public static String decode(byte[] bytes, int length) {
        // byte2char;
        StringBuffer buffer = new StringBuffer("");
        int i = 0, k;

        while (i < length) {
            k = bytes[i++];//得到第一个byte 字节
            // Bytes are signed in Java, so adding 256 maps a byte of -1 back to 255.
            if (k < 0) {
                k += 256;
            } //得到第一个byte数
            int value = k;

            k = bytes[i++];//得到第二个byte字节
            if (k < 0) {
                k += 256;
            }//得到第2个byte数

            //由前两个byte得到得到一个unicode字符
            buffer.append((char) (value + (k << 8)));
        } // end while

        return buffer.toString();
    }

    public static String decode(byte[] bytes) {
        return decode(bytes, bytes.length);
    }

    public static byte[] encode(String string) {
        int len = string.length();
        byte[] byteArray = new byte[len << 1];//因为unicode字符转换为byte两个字节，所以要乘于2
        int index = 0;
        for (int i = 0; i < len; i++) {
            int character = string.charAt(i);
            // E.g. 'A' (0x41) becomes the bytes 0x41 then 0x00.
            byteArray[index++] = (byte) (character & 0xFF);//取出低位的byte值
            byteArray[index++] = (byte) (character >> 8);//取出高位的byte值
        }
        return byteArray;
    }
} // end of class
