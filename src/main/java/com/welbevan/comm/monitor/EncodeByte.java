/*
 * Writes fields in order into a fixed-size buffer through one cursor, and the buffer never grows:
 * a write past the end throws. getBytes then returns either the whole buffer or a trimmed copy of
 * what lies before the cursor, depending on the variable flag.
 */
package com.welbevan.comm.monitor;

import java.io.UnsupportedEncodingException;

/**
 * 数据封装到byte中
 */
public class EncodeByte {
	public static int BIG = 1024 * 1024;  // 1M
	public static int DEFAULT = 1500;  //   默认缓冲区大小
	private byte[] bytes;  // 缓冲区，需要从bytes中截取使用
	private int index;
	private int size;  //  存储缓冲区大小
	private boolean variable; // 为true时getBytes返回整个缓冲区；否则将已写入的数据拷贝到新生成的bytes中返回
	/**
	 * With only a size given, getBytes returns the full buffer, including the zero tail after the
	 * cursor.
	 */
	public EncodeByte(int size) {
		this.size = size;
		this.variable = true;
		bytes = new byte[this.size];
	}
	public EncodeByte(int size,boolean variable) {
		this.size = size;
		this.variable = variable;
		bytes = new byte[this.size];
	}
	public EncodeByte() {
		this.size = DEFAULT;
		this.variable = false;
		bytes = new byte[this.size];
	}
	/**
	 * 跳过指定长度，不写入数据
	 * @param length
	 */
	public void putNull(int length) {
		// Skipped bytes keep whatever the buffer already holds there, which is zero in a fresh
		// buffer.
		index += length;
	}
	public void putByte(byte b) {
		bytes[index] = b;
		index += 1;
	}
	/**
	 * 往索引指定位置写数据
	 * 
	 * @param b
	 * @param idx
	 */
	public void putByte(byte b,int idx)  {
		// Writes at an absolute position and leaves the cursor where it is.
		bytes[idx] = b;
	}
	/**
	 * put string data bytes
	 * @throws UnsupportedEncodingException 
	 */
	public void putString(String data) throws UnsupportedEncodingException {
		// No length prefix or terminator is written, so the reader must know the byte count.
		byte[] byt = data.getBytes("UTF-8");
		putBytes(byt);
	}
	
	public void putBytes(byte[] bytes) {
		int len = bytes.length;
		System.arraycopy(bytes, 0, this.bytes, index, len);
		index += len;
	}
	/**
	 * 拷贝一段数据
	 * @param bytes
	 * @param idx
	 */
	public void arrayCopy(byte[] bytes, int idx) {
		int len = bytes.length - idx;
		System.arraycopy(bytes, idx, this.bytes, index, len);
		index += len;
	}
	public void arrayCopy(byte[] bytes, int idx,int addLen) {
		int len = bytes.length;
		// Example: source length 10, idx 4 and addLen 8 ask for 12 > 10, so only the six remaining
		// bytes are copied.
		if (len < addLen+idx) { //若不足则拷贝剩余的;计算移动值
			len = bytes.length - idx;
		} else {
			len = addLen;
		}
		System.arraycopy(bytes, idx, this.bytes, index, len);
		index += len;
	}
	public byte[] getBytes() {
		if (variable == true) {
			return bytes;
		}
		byte[] ret = new byte[index];
		System.arraycopy(bytes, 0, ret, 0, index);
		return ret;
	}
	public boolean isVariable() {
		return variable;
	}
	public void setVariable(boolean variable) {
		this.variable = variable;
	}
	
	public static void main(String[] args) {
		EncodeByte eb = new EncodeByte();
		for (int i = 0; i < 10; i++) {
			eb.putByte((byte)i); 
		}
		// getBytes returns a 10-byte copy here, so appending it moves the cursor to 20, and 20 is
		// printed.
		eb.arrayCopy(eb.getBytes(), 0);
		byte[] bytes = eb.getBytes();
		
		System.out.println(bytes.length);
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Moving the cursor back makes getBytes drop the bytes after it when variable is false.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
