package com.welbevan.comm.monitor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * 数值格式化与字节转换
 * 	the byte/int conversions come from ProtocolNumberTools
 */
public class NumberCoder extends ProtocolNumberTools {

	/**
	 * One decimal, e.g. 12.45f gives "12.5".
	 */
	public static String formatNumber(float f) {
		return formatNumber(f, 1, "");
	}

	/**
	 * Rounded half up to the given decimals, then the suffix, e.g. (1500f, 0, "W") gives "1500W".
	 */
	public static String formatNumber(float f, int decimals, String suffix) {
		// Float.toString gives the float's shortest decimal, so 12.45f rounds as 12.45 and not as
		// its binary value 12.4499998..., which would give "12.4".
		return new BigDecimal(Float.toString(f)).setScale(decimals, RoundingMode.HALF_UP).toPlainString() + suffix;
	}

	/**
	 * Distances in metres: two decimals, e.g. (3.14159, "") gives "3.14".
	 */
	public static String formatNumber(double d, String suffix) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString() + suffix;
	}

	/**
	 * Hours with one decimal, e.g. 12.96f gives "12.9".
	 */
	public static String formatTimeNumber(float hours) {
		return formatTimeNumber(hours, 1, "");
	}

	/**
	 * Hours are cut, not rounded, so a counter never shows an hour it has not reached, e.g.
	 * (199.9f, 0, "") gives "199".
	 */
	public static String formatTimeNumber(float hours, int decimals, String suffix) {
		return new BigDecimal(Float.toString(hours)).setScale(decimals, RoundingMode.DOWN).toPlainString() + suffix;
	}

	/**
	 * A reversed copy, e.g. {1, 2} gives {2, 1}; the argument is left as it is.
	 */
	public static byte[] reverse(byte[] b) {
		byte[] ret = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			ret[i] = b[b.length - 1 - i];
		}
		return ret;
	}

	/**
	 * bit 0 is the least significant bit.
	 */
	public static boolean specialBitIsOne(byte b, int bit) {
		// The mask keeps only the wanted bit, so the sign bits a negative byte shifts in do no
		// harm for bits 0 to 7.
		return ((b >> bit) & 0x01) == 1;
	}

	/**
	 * Returns b with the given bit set, e.g. (0, 7) gives 0x80.
	 */
	public static byte specialBitToOne(byte b, int bit) {
		return (byte) (b | (1 << bit));
	}

	/**
	 * BCD coded date: 2 bytes HH mm (on 1970-01-01), 3 bytes yy MM dd, 5 bytes yy MM dd HH mm,
	 * 6 bytes yy MM dd HH mm ss; the year counts from 2000.
	 */
	public static Date byteToDate(byte[] b) {
		int[] v = new int[b.length];
		for (int i = 0; i < b.length; i++) {
			// Each byte holds two decimal digits, high nibble first, e.g. 0x59 gives 59.
			v[i] = ((b[i] >> 4) & 0x0f) * 10 + (b[i] & 0x0f);
		}
		Calendar calendar = Calendar.getInstance();
		// clear() leaves every field not set below at its default, so seconds and milliseconds are
		// 0 unless the bytes give them.
		calendar.clear();
		if (b.length == 2) {
			calendar.set(Calendar.HOUR_OF_DAY, v[0]);
			calendar.set(Calendar.MINUTE, v[1]);
		} else {
			// Calendar months count from 0, hence v[1] - 1. b needs 2, 3, 5 or 6 bytes; 4 reads as
			// 3, and 1 throws on v[1].
			calendar.set(2000 + v[0], v[1] - 1, v[2]);
			if (b.length >= 5) {
				calendar.set(Calendar.HOUR_OF_DAY, v[3]);
				calendar.set(Calendar.MINUTE, v[4]);
			}
			if (b.length >= 6) {
				calendar.set(Calendar.SECOND, v[5]);
			}
		}
		return calendar.getTime();
	}

	/**
	 * 4 bytes, high byte first, read as an IEEE 754 float.
	 */
	public static float getFloat(byte[] b) {
		return Float.intBitsToFloat(byteToInt(b));
	}
}
