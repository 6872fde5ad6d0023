/*
 * Models a frame made of a uid, a control byte and a data area, and computes its one-byte
 * checksum. getSumCode adds, with byte wraparound, the start marker, the uid bytes, the marker
 * again, the control byte, the two bytes of the data length and every data byte. checkSumCode
 * compares a received checksum with that sum.
 */
package com.welbevan.comm.monitor;

import com.welbevan.comm.CmdConstants;

/**
 * 连接的终端和集中器之间数据包使用格式
 * 	<pre>
 *  传送消息为： 
 * 		-- 协议头
 * 		uid,
 * 		ctrlByte(控制字节)
 * 		-- 负载数据区
 * 		dataBytes 数据区(data)
 * 		-- 协议尾表
 * 		sumCode  校验码(uid,ctrl,len(两个字节组合),data)
 * </pre>
 */
public class Packet {

	private byte[] uidBytes;
	private byte ctrlByte;
	private byte[] dataBytes;
	
	public Packet() {
	}
	
	public Packet(byte[] uidBytes, byte ctrlByte, byte[] dataBytes) {
		this.uidBytes = uidBytes;
		this.ctrlByte = ctrlByte;
		this.dataBytes = dataBytes;
	}
	
	public byte[] getUidBytes() {
		return uidBytes;
	}

	public void setUidBytes(byte[] uidBytes) {
		this.uidBytes = uidBytes;
	}

	public byte getCtrlByte() {
		return ctrlByte;
	}

	public void setCtrlByte(byte ctrlByte) {
		this.ctrlByte = ctrlByte;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}

	public void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
	}
	
	public String getStrUid(){
		return StringCoder.bytesToHexString(uidBytes).toLowerCase();
	}
	/**
	 * 检测校验码
	 * @param proSumCode
	 * @return
	 */
	public boolean checkSumCode(byte proSumCode) {
		return proSumCode == getSumCode();
	}
	public byte getSumCode() {
		// uidBytes and dataBytes must both be set, or this throws NullPointerException.
		byte sumCode = CmdConstants.POS_BEGIN;
		for (int i = 0; i < this.uidBytes.length; i++) {
			sumCode += this.uidBytes[i];
		}
		sumCode += CmdConstants.POS_BEGIN;
		sumCode += this.ctrlByte;
		// Only the low 16 bits of the length count. Since addition ignores order, the high and low
		// bytes contribute the same whichever is added first.
		byte[] shortBytes = ProtocolNumberTools.shortToBytes((short) this.dataBytes.length);
		sumCode += shortBytes[0];
		sumCode += shortBytes[1];
		for (int i = 0; i < this.dataBytes.length; i++) {
			sumCode += this.dataBytes[i];
		}
		return sumCode;
	}
	public int getDataLength() {
		return dataBytes.length;
	}
	@Override
	public String toString() {
		// Masking with 0xff prints the control byte unsigned, e.g. -128 shows as 80.
		return "Packet [UID=" + StringCoder.bytesToHexString(uidBytes) + ", ctrlByte=" + (Integer.toHexString(ctrlByte & 0xff))
				+ ", dataBytes=" + (dataBytes == null ? "null" : StringCoder.bytesToHexString(dataBytes, " ")) + "]";
	}
	
}
