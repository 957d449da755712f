/*
 * Converts between big-endian byte arrays and int or long values, reading only the first 2, 4 or 8
 * bytes of an array.
 */
package com.calsalia.ecloud.communication.protocol;

/**
 * 字节与数值的转换，网络字节序（高位在前），与OutgoingMessage、IncomingMessage一致
 */
public final class ByteBufferUtils {

	private ByteBufferUtils() {
	}

	public static int bytes2ToInt(byte[] mybytes) {
		// Masking with 0xff stops sign extension: {0x01, 0xFF} gives 511, not a negative number.
		return ((mybytes[0] & 0xff) << 8) | (mybytes[1] & 0xff);
	}

	public static int bytes4ToInt(byte[] mybytes) {
		// The result is signed: four 0xFF bytes give -1.
		return ((mybytes[0] & 0xff) << 24) | ((mybytes[1] & 0xff) << 16)
				| ((mybytes[2] & 0xff) << 8) | (mybytes[3] & 0xff);
	}

	public static byte[] intToBytes4(int i) {
		byte[] mybytes = new byte[4];
		mybytes[0] = (byte) (i >> 24);
		mybytes[1] = (byte) (i >> 16);
		mybytes[2] = (byte) (i >> 8);
		mybytes[3] = (byte) i;
		return mybytes;
	}

	public static long bytes8ToLong(byte[] mybytes) {
		long l = 0;
		for (int i = 0; i < 8; i++) {
			l = (l << 8) | (mybytes[i] & 0xff);
		}
		return l;
	}

	public static byte[] longToBytes8(long l) {
		byte[] mybytes = new byte[8];
		// Fills from the last byte backwards, so 258 gives {0,0,0,0,0,0,1,2}.
		for (int i = 7; i >= 0; i--) {
			mybytes[i] = (byte) l;
			l >>= 8;
		}
		return mybytes;
	}
}
