package com.calsalia.ecloud.communication.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteBufferUtilsTest {

	@Test
	public void intsAreBigEndianLikeOutgoingAndIncomingMessage() {
		int[] values = { 0, 1, 0x01020304, -5, Integer.MAX_VALUE, Integer.MIN_VALUE };
		for (int v : values) {
			byte[] expected = new byte[4];
			OutgoingMessage.intToBytes4(v, expected);
			assertArrayEquals(expected, ByteBufferUtils.intToBytes4(v));
			assertEquals(IncomingMessage.bytes4ToInt(expected), ByteBufferUtils.bytes4ToInt(expected));
		}
		byte[] two = new byte[2];
		OutgoingMessage.intToBytes2(438, two);
		assertEquals(438, ByteBufferUtils.bytes2ToInt(two));
		assertEquals(0xffff, ByteBufferUtils.bytes2ToInt(new byte[] { (byte) 0xff, (byte) 0xff }));
	}

	@Test
	public void longsAreBigEndian() {
		byte[] bytes = { 1, 2, 3, 4, 5, 6, 7, 8 };
		assertEquals(0x0102030405060708L, ByteBufferUtils.bytes8ToLong(bytes));
		assertArrayEquals(bytes, ByteBufferUtils.longToBytes8(0x0102030405060708L));
		assertEquals(-123456789012L, ByteBufferUtils.bytes8ToLong(ByteBufferUtils.longToBytes8(-123456789012L)));
	}
}
