/*
 * Writes bytes one after another into a preallocated array through a moving cursor; no write grows
 * the array. The variable flag only decides whether getBytes returns the backing array itself or a
 * trimmed copy.
 */
package com.welbevan.comm.message;

import java.io.UnsupportedEncodingException;

public class EncodeByte {
    /**
     * Public and not final, so changing DEFAULT changes the size that later no-argument
     * constructors allocate.
     */
    public static int DEFAULT = 1500;
    public static int BIG = 1024 * 1024;
    private byte[] bytes;// 数据存放容器
    private int index;// 数据的存放位置
    private int size;// 数组的大小

    private boolean variable;// 是否需要改变大小

    public EncodeByte() {
        super();
        size = DEFAULT;
        variable = false;
        bytes = new byte[size];
    }

    public EncodeByte(int size) {
        super();
        this.size = size;
        variable = true;
        bytes = new byte[size];
    }

    public EncodeByte(int length, boolean variable) {
        this.size = length;
        this.variable = variable;
        this.bytes = new byte[this.size];
    }

    public void putByte(byte obj) {
        this.bytes[index] = obj;
        this.index++;
    }

    public void putString(String obj) throws UnsupportedEncodingException {
        this.putBytes(obj.getBytes("UTF-8"));
    }

    /**
     * Writes at a given position without moving the cursor, so a value such as a length can be
     * filled in after the bytes that follow it.
     */
    public void putByte(byte obj, int index) {
        this.bytes[index] = obj;
    }

    /**
     * byte[] 必须都由有效的byte的组成所以这里不进行大小调整。
     *
     * @param b
     */
    public void putBytes(byte[] b) {
        int length = b.length;
        System.arraycopy(b, 0, bytes, index, length);
        this.index += length;
    }

    public void arrayCopy(byte[] b, int offset) {
        int i = b.length - offset;
        System.arraycopy(b, offset, bytes, index, i);
        this.index += i;
    }

    public void arrayCopy(byte[] array, int offset, int len) {
        if (array.length < (len + offset)) {
            len = array.length - offset;
        }
        System.arraycopy(array, offset, bytes, index, len);
        this.index += len;

    }

    public byte[] getBytes() {
        // With variable true, the caller gets the live array itself, including any unwritten zero
        // tail; otherwise it gets a copy of exactly index bytes.
        if (variable)
            return bytes;
        byte[] b = new byte[index];
        System.arraycopy(bytes, 0, b, 0, index);
        return b;
    }

    public boolean isVariable() {
        return variable;
    }

    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    /**
     * Writes 0 to 9, takes a 10-byte trimmed copy, appends that copy so index becomes 20, and
     * prints 20.
     */
    public static void main(String[] args) {
        EncodeByte eb = new EncodeByte();
        for (int i = 0; i < 10; i++) {
            eb.putByte((byte) i);
        }
        byte[] s = eb.getBytes();
        eb.arrayCopy(s, 0);
        byte[] s1 = eb.getBytes();
        System.out.println(s1.length);
    }

    /**
     * Skips num bytes, leaving whatever the array already holds there.
     */
    public void putNull(int num) {
        this.index += num;

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
