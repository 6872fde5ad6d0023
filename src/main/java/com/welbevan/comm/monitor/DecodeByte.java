/*
 * Reads fields in order from a byte array through one cursor. Each getter copies a fixed number of
 * bytes from the cursor, advances it, and hands the copy to NumberCoder or StringCoder for
 * conversion. Callers must read fields in their wire order. No getter checks bounds, so callers
 * can use hasNext or hasLength first.
 */
package com.welbevan.comm.monitor;

import java.util.Date;

/**
 * 解析指定的数据结构
 */
public class DecodeByte {

	/**
	 * The constructor stores the caller's array itself, so later changes by the caller show
	 * through to reads.
	 */
	private byte[] bytes;
	
	private int index;
	
	public DecodeByte(byte[] bytes) {
		this.bytes = bytes;
	}
	
	/**
	 * Moves the cursor without reading; a negative value steps back so bytes can be read again.
	 */
	public void offset(int v) {
		index += v;
	}
	
	public int getInt() {
		byte[] retBytes = new byte[4];
		// If fewer than four bytes remain, arraycopy throws before the cursor moves, so the index
		// stays on the failed field.
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 4;
		return NumberCoder.byteToInt(retBytes);
	}
	public int getShort() {
		byte[] retBytes = new byte[2];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 2;
		return NumberCoder.shortByteToInt(retBytes);
	}
	public int getReverseShort() {
		byte[] retBytes = new byte[2];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 2;
		// Same two bytes as getShort, but their order is swapped before conversion.
		retBytes = NumberCoder.reverse(retBytes);
		return NumberCoder.shortByteToInt(retBytes);
	}
	
	public byte getByte() {
		byte by = bytes[index];
		index += 1;
		return by;
	}
	
	public byte[] getBytes() {
		// Takes everything after the cursor and leaves the cursor at the end; called at the end,
		// it returns an empty array.
		byte[] retBytes = new byte[bytes.length - index];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += retBytes.length;
		return retBytes;
	}
	
	/*
	 * 顺数起始的若n个字节的数据
	 *   
	 */
	public byte[] getBytes(int n) {
		byte[] retBytes = new byte[n];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += retBytes.length;
		return retBytes;
	}
	/**
	 * float类型数据读取 
	 * 读取时起始位置是其字节的高位
	 * @return
	 */
	public float getFloat() {
		byte[] retBytes = new byte[4];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 4;
		return NumberCoder.getFloat(retBytes);
	}
	
	/**
	 * 获取指定的反转float类型数据 
	 * 
	 * @return
	 */
	public float getReverseFloat() {
		byte[] retBytes = new byte[4];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 4;
		retBytes = NumberCoder.reverse(retBytes);
		return NumberCoder.getFloat(retBytes);
	}
	
	/*
	 * 读取uid
	 */
	public String getUid() {
		byte[] uid = new byte[6];
		System.arraycopy(bytes, index,uid, 0, uid.length);
		index += 6;
		return StringCoder.bytesToHexString(uid).toLowerCase();
	}
	
	/**
	 * 获取指定的日期数据(5字节，不含秒)
	 * @return
	 */
	public Date getDateTimeNoSecend() {
		byte[] retBytes = new byte[5];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 5;
		return NumberCoder.byteToDate(retBytes);
	}
	/*
	 * 日期无时间
	 */
	public Date getDateNoTime() {
		byte[] retBytes = new byte[3];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 3;
		return NumberCoder.byteToDate(retBytes);
	}
	
	/*
	 * 时间：不包含秒
	 */
	public Date getTimeNoSecend() {
		byte[] retBytes = new byte[2];
		System.arraycopy(bytes, index, retBytes, 0, retBytes.length);
		index += 2;
		return NumberCoder.byteToDate(retBytes);
	}
	
	/*
	 * 是否当前位置后有可读有效数据位
	 */
	public boolean hasNext() {
		// True while at least one unread byte remains, e.g. length 10 with index 9.
		return bytes.length >= index + 1;
	}
	
	/**
	 * Example: length 10, index 7 and len 3 give 10 >= 10, so exactly three more bytes can be
	 * read.
	 */
	public boolean hasLength(int len) {
		return bytes.length >= index + len;
	}
}
