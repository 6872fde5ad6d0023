package com.welbevan.comm.monitor;

/**
 * 字符串与字节的转换
 */
public class StringCoder {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Upper-case hex without separator, e.g. {0x0a, 0x1b} gives "0A1B".
	 */
	public static String bytesToHexString(byte[] b) {
		return bytesToHexString(b, "");
	}

	/**
	 * Upper-case hex with the separator between bytes, e.g. ({0x24, 0x61}, " ") gives "24 61".
	 */
	public static String bytesToHexString(byte[] b, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// & 0x0f after the shift drops the sign bits of a negative byte, e.g. (byte) 0xAB
			// gives "AB".
			sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Turns scanned text into a MAC, e.g. "aa-bb-cc-dd-ee-ff" or "AABBCCDDEEFF" gives
	 * "AA:BB:CC:DD:EE:FF"; text that is not 12 hex digits comes back trimmed only.
	 */
	public static String fomartMac(String mac) {
		// Whitespace, colons, dashes and dots are removed and letters upper-cased before the
		// 12-digit test.
		String hex = mac.replaceAll("[\\s:\\-.]", "").toUpperCase();
		if (!hex.matches("[0-9A-F]{12}")) {
			return mac.trim();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}

	/**
	 * XX:XX:XX:XX:XX:XX with hex digits of either case.
	 */
	public static boolean stringIsMac(String mac) {
		// No trimming and no other separators: "AA-BB-CC-DD-EE-FF" gives false.
		return mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
	}

	/**
	 * Packs two digits per byte, first digit in the high nibble, e.g. "1234" gives {0x12, 0x34};
	 * an odd length gets a leading 0, so "123" gives {0x01, 0x23}.
	 */
	public static byte[] str2Bcd(String str) {
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] bcd = new byte[str.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			// Radix 16, so A to F also pack, as nibbles 10 to 15.
			int high = Character.digit(str.charAt(2 * i), 16);
			int low = Character.digit(str.charAt(2 * i + 1), 16);
			bcd[i] = (byte) ((high << 4) | low);
		}
		return bcd;
	}
}
