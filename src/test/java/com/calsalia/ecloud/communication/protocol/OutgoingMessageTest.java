package com.calsalia.ecloud.communication.protocol;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.calsalia.ecloud.communication.protocol.outgoing.Out0009;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutgoingMessageTest {

	@Test
	public void out0009EncodesTheConnectAnswerByteForByte() {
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
}
