/*
 * Encodes OutNNNN requests and checks where each value lands and how long each message is. Numbers
 * are read with the big-endian helpers of IncomingMessage and ByteBufferUtils, and text through
 * trimmed fixed-width views.
 */
package com.calsalia.ecloud.communication.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calsalia.ecloud.communication.protocol.outgoing.Out0009;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0021;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0069;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutgoingMessageTest {

	@Test
	public void out0009EncodesTheConnectAnswerByteForByte() {
		// 63 bytes, all zero except: req, the length at byte 4, function 9 at byte 6, the version
		// at 12, the bytes 1 and 5 at 32 and 33, and the username at 34.
		byte[] expected = new byte[63];
		System.arraycopy("req".getBytes(), 0, expected, 0, 3);
		expected[4] = 39; // 34 fixed bytes + 5 username bytes
		expected[6] = 9;
		System.arraycopy("1.0".getBytes(), 0, expected, 12, 3);
		expected[32] = 1;
		expected[33] = 5;
		System.arraycopy("alice".getBytes(), 0, expected, 34, 5);

		assertArrayEquals(expected, new Out0009("1.0", "alice").encode());
	}

	@Test
	public void logInRequestCutsVersionNameAndPasswordToTheirFields() {
		byte[] m = new Out0021("wangfang", "wf123456", "1.0").encode();
		// A 20-byte version field at 8, the name length at 28 with the name right after, then a
		// byte at 37 and a 16-byte password field.
		assertEquals(61, m.length);
		assertEquals("61 21 1.0 8 wangfang 1 wf123456", IncomingMessage.bytes2ToInt(m) + " " + short2(m, 2) + " "
				+ text(m, 8, 20) + " " + m[28] + " " + text(m, 29, 8) + " " + m[37] + " " + text(m, 38, 16));
		// The name field grows with the name up to 29 bytes. The 34-character name is cut to 29,
		// giving 61 - 8 + 29 = 82 bytes. The version is cut to 20 and the password to 16.
		m = new Out0021("a.very.long.login.name@example.com", "p0123456789abcdefXYZ", "1.2.3.4.5.6.7.8.9.10.11").encode();
		assertEquals(82, m.length);
		assertEquals("1.2.3.4.5.6.7.8.9.10 29 a.very.long.login.name@exampl 1 p0123456789abcde", text(m, 8, 20) + " "
				+ m[28] + " " + text(m, 29, 29) + " " + m[58] + " " + text(m, 59, 16));
	}

	@Test
	public void chatAndBroadcastFramesPutEachPartWhereTheReceiverReadsIt() throws Exception {
		// The total is 80 = 74 + 6, the 6 UTF-8 bytes of 你好 starting at offset 74.
		byte[] text = new Out0061(1002, 4242L, 0, "你好", 600, 0, 1, 0, 1, 0L).encode();
		assertEquals("80 61 1002 4242 0 1 600 16 你好", short2(text, 0) + " " + short2(text, 2) + " "
				+ IncomingMessage.bytes4ToInt(Arrays.copyOfRange(text, 8, 12)) + " " + ByteBufferUtils.bytes8ToLong(
						Arrays.copyOfRange(text, 36, 44)) + " " + text[45] + " " + text[46] + " " + int4(text, 56) + " "
				+ short2(text, 62) + " " + text(text, 74, 6));
		// 470 = 420 + 50: the name takes 301 bytes at 78, the url 41 at 379 and the text 50 at
		// 420.
		Out0061 file = new Out0061(1002, 4243L, 7, "看看", 600, 1, 2, 0, 0L);
		file.setGroupID("g123");
		file.setFilesize(99);
		file.setFilename("报告.doc");
		file.setUrl("f/xyz");
		byte[] f = file.encode();
		assertEquals("470 g123 1 7 406 99 报告.doc f/xyz 看看", f.length + " " + text(f, 16, 20) + " " + f[44] + " " + f[45]
				+ " " + short2(f, 62) + " " + int4(f, 74) + " " + text(f, 78, 301) + " " + text(f, 379, 41) + " "
				+ text(f, 420, 50));
		// The image layout ends with the url: 410 = 369 + 41, with the size at 64.
		Out0061 image = new Out0061(1002, 4244L, 1, "", 600, 0, 3, 0, 0L);
		image.setFilesize(2048);
		image.setFilename("a.jpg");
		image.setUrl("f/abc");
		byte[] i = image.encode();
		assertEquals("410 2048 a.jpg f/abc", i.length + " " + int4(i, 64) + " " + text(i, 68, 301) + " " + text(i, 369, 41));

		// Each recipient is an id int followed by a type byte, at 12 for the first and 17 for the
		// second.
		JSONArray to = new JSONArray("[{\"id\":1003,\"type\":0},{\"id\":7,\"type\":1}]");
		byte[] b = new Out0069(1002, to, 2, 88L, 500, 0, 0, 0L, "明天开会").encode();
		assertEquals("654 1003 0 7 1 2 88 500 明天开会", b.length + " " + int4(b, 12) + " " + b[16] + " " + int4(b, 17) + " "
				+ b[21] + " " + short2(b, 512) + " " + ByteBufferUtils.bytes8ToLong(Arrays.copyOfRange(b, 514, 522)) + " "
				+ int4(b, 522) + " " + text(b, 638, 12));
	}

	private static int short2(byte[] b, int off) {
		return IncomingMessage.bytes2ToInt(Arrays.copyOfRange(b, off, off + 2));
	}

	private static int int4(byte[] b, int off) {
		return IncomingMessage.bytes4ToInt(Arrays.copyOfRange(b, off, off + 4));
	}

	/**
	 * trim also drops the zero padding, since NUL is below a space.
	 */
	private static String text(byte[] b, int off, int len) {
		return new String(b, off, len).trim();
	}
}
