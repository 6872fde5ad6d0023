/*
 * Builds and checks one frame. getAllDataBytes writes, in order, a start marker, the uid, the
 * marker again, the version, the control byte, the sequence number, a two-byte data length, the
 * data, the checksum and an end marker. getCtrlByte rebuilds the control byte from the boolean
 * flags on every call. getSumCode adds the same fields with byte wraparound.
 */
package com.welbevan.comm.monitor;

/*
 * 对socket接口的简化包装
 * 	用SimplePacket可标记出数据分片中包的具体序列号
 */
public class SimplePacket {
	// 包开始标示
	public static final byte POS_BEGIN = (byte) 0x68;
	// 包结束标示
	public static final byte POS_END = (byte) 0x16;
	//协议头
	private byte[] uidBytes;
	// 是否是确认帧
	private boolean confirm;
	// 协议版本号
	private byte version;
	// 下行
	private boolean downlink;
	// 是否是主动上传
	private boolean initiative;
	// 启始帧
	private boolean fir;
	// 结束帧
	private boolean fin;
	// 非0时代替控制字节参与校验
	private byte s;
	
	// 包序列号
	private byte pseq;
	// 数据区
	private byte[] datas;
	
	public SimplePacket() {
	}
	
	public SimplePacket(byte[] uidBytes, boolean confirm, byte pseq, byte s,byte version, boolean downlink,
			boolean initiative, boolean fir, boolean fin, byte[] datas) {
		super();
		this.uidBytes = uidBytes;
		this.confirm = confirm;
		this.pseq = pseq;
		this.s = s;
		this.version = version;
		this.downlink = downlink;
		this.initiative = initiative;
		this.fir = fir;
		this.fin = fin;
		this.datas = datas;
	}

	
	public String getStrUid(){
		return StringCoder.bytesToHexString(uidBytes).toLowerCase();
	}


	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	
	public byte getS() {
		return s;
	}

	public void setS(byte s) {
		this.s = s;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public boolean isDownlink() {
		return downlink;
	}

	public void setDownlink(boolean downlink) {
		this.downlink = downlink;
	}

	public boolean isInitiative() {
		return initiative;
	}

	public void setInitiative(boolean initiative) {
		this.initiative = initiative;
	}

	public boolean isFir() {
		return fir;
	}

	public void setFir(boolean fir) {
		this.fir = fir;
	}

	public boolean isFin() {
		return fin;
	}

	public void setFin(boolean fin) {
		this.fin = fin;
	}

	public byte[] getDatas() {
		return datas;
	}

	public void setDatas(byte[] datas) {
		this.datas = datas;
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
		byte sumCode = POS_BEGIN;
		for (int i = 0; i < this.uidBytes.length; i++) {
			sumCode += this.uidBytes[i];
		}
		sumCode += POS_BEGIN;
		sumCode += this.version;
		byte ctrl;
		// Only the checksum changes here; getAllDataBytes still writes getCtrlByte into the frame.
		if (s != 0x00) {
			ctrl = (byte)(sumCode + s);
		} else {
			ctrl = (byte)(sumCode + getCtrlByte());
		}
		 // The running sum is held in ctrl, so this adds the sequence number onto the whole total
		 // so far.
		 sumCode = (byte)(ctrl + pseq);
		// Both length bytes are added; because addition ignores order, swapping the two would not
		// change the checksum.
		byte[] shortBytes = ProtocolNumberTools.shortToBytes((short) this.datas.length);
		sumCode += shortBytes[0];
		sumCode += shortBytes[1];
		for (int i = 0; i < this.datas.length; i++) {
			sumCode += this.datas[i];
		}
		return sumCode;
	}
	public byte getPacketSeq() {
		return pseq;
	}
	public byte getCtrlByte() {
		
		// Starts from zero, so unset control bits stay 0. Each true flag, or a false downlink,
		// sets the bit whose position is passed to NumberCoder.specialBitToOne: 7 for uplink, then
		// 6, 5, 4 and 3.
		byte ctrlByte = 0;
		if (downlink == false) {
			ctrlByte = NumberCoder.specialBitToOne(ctrlByte,7);
		}
		if (initiative == true) {
			ctrlByte = NumberCoder.specialBitToOne(ctrlByte,6);
		}
		if (fir == true) {
			ctrlByte = NumberCoder.specialBitToOne(ctrlByte,5);
		}
		if (fin == true) {
			ctrlByte = NumberCoder.specialBitToOne(ctrlByte,4);
		}
		if (confirm == true) {
			ctrlByte = NumberCoder.specialBitToOne(ctrlByte,3);
		}
		return ctrlByte;
	}
	
	public byte[] getUidBytes() {
		return uidBytes;
	}

	public void setUidBytes(byte[] uidBytes) {
		this.uidBytes = uidBytes;
	}


	public int getDataLength() {
		return datas.length;
	}
	//应答帧 PRM=0，由集中器主动发起的数据即应答帧
	public boolean isConcentAck() {
		return !initiative;
	}

	public byte getPseq() {
		return pseq;
	}

	public void setPseq(byte pseq) {
		this.pseq = pseq;
	}
	public byte[] getAllDataBytes() {
		// The default EncodeByte holds 1500 bytes and returns a trimmed copy, so the result is
		// exactly the frame. The frame takes the uid and data plus nine bytes, so with a 6-byte
		// uid at most 1485 data bytes fit before the writes throw.
		EncodeByte eb = new EncodeByte();
		eb.putByte(POS_BEGIN);
		eb.putBytes(getUidBytes());
		eb.putByte(POS_BEGIN);
		eb.putByte(getVersion());
		eb.putByte(getCtrlByte());
		eb.putByte(getPacketSeq());
		eb.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) (getDataLength()))));
		eb.putBytes(getDatas());
		eb.putByte(getSumCode());
		eb.putByte(POS_END);
		return eb.getBytes();
	}
	
}
