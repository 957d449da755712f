package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in server (IM server of the app): the byte codec of the IM protocol, big-endian. Builds the
 * answers ([2 length][2 function][4 transaction][body]) and reads the requests.
 */
final class Wire {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	Wire b(int v) {
		out.write(v);
		return this;
	}

	Wire s(int v) {
		out.write(v >> 8);
		out.write(v);
		return this;
	}

	Wire i(int v) {
		s(v >>> 16);
		return s(v);
	}

	Wire l(long v) {
		i((int) (v >>> 32));
		return i((int) v);
	}

	Wire raw(byte[] b, int off, int len) {
		out.write(b, off, len);
		return this;
	}

	/** The text in a field of n bytes, cut or padded with zeros. */
	Wire fix(String text, int n) {
		byte[] b = utf8(text);
		int len = Math.min(b.length, n);
		out.write(b, 0, len);
		for (int k = len; k < n; k++) {
			out.write(0);
		}
		return this;
	}

	/** A number written as decimal digits in a field of n bytes. */
	Wire digits(int v, int n) {
		return raw(String.format("%0" + n + "d", v).getBytes(StandardCharsets.US_ASCII), 0, n);
	}

	/** The text preceded by its byte count in n decimal digits (cut to the count that fits). */
	Wire text(String text, int n) {
		byte[] b = utf8(text);
		int len = Math.min(b.length, n == 2 ? 99 : 999);
		return digits(len, n).raw(b, 0, len);
	}

	int size() {
		return out.size();
	}

	byte[] bytes() {
		return out.toByteArray();
	}

	/** The whole message: header and this body. */
	byte[] msg(int function, int transaction) {
		byte[] body = bytes();
		return new Wire().s(8 + body.length).s(function).i(transaction).raw(body, 0, body.length).bytes();
	}

	static byte[] utf8(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	static int u8(byte[] b, int off) {
		return off < b.length ? b[off] & 0xff : 0;
	}

	static int u16(byte[] b, int off) {
		return (u8(b, off) << 8) | u8(b, off + 1);
	}

	static int i32(byte[] b, int off) {
		return (u16(b, off) << 16) | u16(b, off + 2);
	}

	static long i64(byte[] b, int off) {
		return ((long) i32(b, off) << 32) | (i32(b, off + 4) & 0xffffffffL);
	}

	/** Text in a zero-padded field. */
	static String str(byte[] b, int off, int len) {
		int end = off;
		while (end < Math.min(b.length, off + len) && b[end] != 0) {
			end++;
		}
		return new String(b, off, Math.max(0, end - off), StandardCharsets.UTF_8).trim();
	}
}
