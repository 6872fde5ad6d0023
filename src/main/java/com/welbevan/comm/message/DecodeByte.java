/*
 * Sequential reader over a byte array: a cursor starts at zero and each read advances it, so
 * values must be read in the order they were written.
 */
package com.welbevan.comm.message;

public class DecodeByte {
    private byte[] bytes;
    private int index;

    /**
     * 按字节解码
     *
     * @param bytes 待解码数据
     */
    public DecodeByte(byte[] bytes) {
        super();
        this.bytes = bytes;
    }

    /**
     * 偏移
     *
     * @param inc 偏移长度
     */
    public void offset(int inc) {
        this.index += inc;
    }

    /**
     * 按字节解码
     *
     * @return
     */
    public byte getByte() {
        // Throws ArrayIndexOutOfBoundsException once the cursor reaches the end; check hasNext
        // first.
        byte b = bytes[index];
        this.index++;
        return b;
    }

    /**
     * 获取byte数组
     *
     * @return
     */
    public byte[] getBytes() {
        byte[] bs = new byte[bytes.length - index];
        System.arraycopy(bytes, index, bs, 0, bs.length);
        this.index += bs.length;
        return bs;
    }

    /**
     * 获取byte数组
     *
     * @param length 数组长度
     * @return
     */
    public byte[] getBytes(int length) {
        // Short reads are clamped: with 10 bytes and index 7, getBytes(5) returns 3 bytes and
        // leaves index at 10.
        if ((index + length) > bytes.length)
            length = bytes.length - index;
        byte[] bs = new byte[length];
        System.arraycopy(bytes, index, bs, 0, bs.length);
        this.index += length;
        return bs;
    }

    /**
     * 是否有下一个有效数据
     *
     * @return
     */
    public boolean hasNext() {
        return bytes.length > index;
    }

    /**
     * 是否有指定长度的有效数据
     *
     * @param length
     * @return
     */
    public boolean hasLength(int length) {
        // Same as index + length <= bytes.length: with 10 bytes at index 7, hasLength(3) is true
        // and hasLength(4) is false.
        return bytes.length > index - 1 + length;
    }

    public int getIndex() {
        return index;
    }
}
