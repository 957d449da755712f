/*
 * Plays the server end of a loopback TCP connection against ECloudMessenger. It sends the log-in
 * cipher numbers, reads each request the client frames and opens it with the same DataProvider
 * cipher, then writes sealed or plain answers and reads the listener calls they cause. A proxy
 * CommunicationEvent turns every call into a string in a blocking queue. next takes these one at a
 * time, so each assertion checks the very next event.
 */
package com.calsalia.ecloud.communication.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.event.CommunicationEvent;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0021;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0027;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0182;
import com.calsalia.ecloud.model.UserStatus;
import com.sxit.lib.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SocketSession's frames [type][4-byte length][body] as its code does them, against a server socket
 * of this test: 99 brings the log-in cipher numbers, 101/102 log in, 105 is function 182 in plain,
 * 103 the rest, 107 a status push; what arrives reaches CommunicationEvent through ECloudMessenger.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketSessionTest {
	/**
	 * Filled by the proxy from the client's thread and drained by next, so the test waits for
	 * events rather than sleeping a fixed time.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * Seals the answers and opens the requests with the same calls the client's side uses.
	 */
	private final DataProvider cipher = new DataProvider();
	private DataInputStream in;
	private DataOutputStream out;

	@Test
	public void requestsAreFramedByFunctionAndAnswersDispatchedByType() throws Exception {
		// Port 0 lets the system pick a free port, which start is then given.
		ServerSocket server = new ServerSocket(0);
		ECloudMessenger messenger = new ECloudMessenger();
		messenger.setCommunicationEvent(recorder());
		assertTrue(messenger.start("127.0.0.1", server.getLocalPort()));
		Socket socket = server.accept();
		// Ten seconds bound each blocking read, so a missing frame fails the test instead of
		// hanging it.
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());

		// Each number is left-aligned in a 10-character field. The loop below waits up to 100 × 50
		// ms for the client to store them as rsaa and rsab.
		write(99, String.format("%-10d%-10d", 123456789, 987654321).getBytes());
		SharedPreferences prefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getString(R.string.packagename), 0);
		for (int t = 0; t < 100 && !prefs.contains("rsab"); t++) {
			Thread.sleep(50);
		}
		assertEquals("123456789/987654321", prefs.getString("rsaa", "") + "/" + prefs.getString("rsab", ""));

		OutgoingMessage login = new Out0021("lina", "ln123456", "1.0");
		messenger.send(login);
		byte[] sealed = read(101);
		// The log-in request is sealed with the log-in cipher and must open to exactly the bytes
		// Out0021 encodes.
		assertArrayEquals(login.encode(), open(sealed, true));
		OutgoingMessage pull = new Out0182(1, 1002, 1, new int[] { 1003, 1004 });
		messenger.send(pull);
		assertArrayEquals(pull.encode(), read(105));
		OutgoingMessage alive = new Out0027(1002);
		messenger.send(alive);
		// Other requests are sealed with AES and opened here with the same DataProvider.
		assertArrayEquals(alive.encode(), open(read(103), false));

		// Laid out like IncomingMessageTest's deliver: total length 14, function 22, a zero int,
		// then result 3 and the 4-byte text. It is sealed with the two cipher numbers sent above.
		byte[] refused = { 0, 14, 0, 22, 0, 0, 0, 0, 3, 4, 'b', 'a', 'd', '!' };
		byte[] buf = new byte[refused.length + 64];
		int[] len = new int[1];
		cipher.EncryptLoginData(refused, refused.length, buf, len, 123456789, 987654321);
		write(102, Arrays.copyOf(buf, len[0]));
		assertEquals("onLogin[3, null, null]", next());

		// Four shorts count the ids in four groups, here 1, 0, 0 and 1, followed by the ids 0x3eb
		// = 1003 and 0x3ec = 1004. The first group shows as 0/0 and the last as 1/1, as the In0107
		// test in IncomingMessageTest also finds.
		write(107, new byte[] { 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 3, (byte) 0xeb, 0, 0, 3, (byte) 0xec });
		assertEquals("onUserStatusNotice{1003=0/0, 1004=1/1}", next());
		// With dupdatetime_server set to 5, the push below must raise no event ahead of the
		// answer, since the next event expected is onAlive.
		ECloudApp.i().getCompanyInfo().dupdatetime_server = 5;
		write(107, new byte[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 3, (byte) 0xeb });
		// Function 28 with result 7; the length 12 counts the 8-byte header.
		byte[] answer = { 0, 12, 0, 28, 0, 0, 0, 0, 0, 0, 0, 7 };
		cipher.AesEncrypt(answer, answer.length, buf, len);
		write(103, Arrays.copyOf(buf, len[0]));
		assertEquals("onAlive[7]", next());

		messenger.stop();
		server.close();
	}

	/**
	 * After ten seconds this gives "nothing" rather than null, so a missing event fails as a
	 * readable mismatch.
	 */
	private String next() throws InterruptedException {
		String event = events.poll(10, TimeUnit.SECONDS);
		return event == null ? "nothing" : event;
	}

	private byte[] open(byte[] sealed, boolean login) {
		// 16 spare bytes leave room for the cipher's output. len[0] receives the real length, and
		// the result is cut to it.
		byte[] plain = new byte[sealed.length + 16];
		int[] len = new int[1];
		if (login) {
			cipher.DecryptLoginData(sealed, sealed.length, plain, len);
		} else {
			cipher.AesDecrypt(sealed, sealed.length, plain, len);
		}
		return Arrays.copyOf(plain, len[0]);
	}

	/**
	 * The length field counts the 5 header bytes too, so a 12-byte body is sent with length 17.
	 */
	private void write(int type, byte[] body) throws Exception {
		out.writeByte(type);
		out.writeInt(body.length + 5);
		out.write(body);
		out.flush();
	}

	/**
	 * Fails if the frame type differs, then reads exactly the body that the length field leaves
	 * after the 5 header bytes.
	 */
	private byte[] read(int type) throws Exception {
		assertEquals(type, in.readUnsignedByte());
		byte[] body = new byte[in.readInt() - 5];
		in.readFully(body);
		return body;
	}

	/**
	 * Calls whose first argument is a map are shown as id=online/log-in type in id order. All
	 * others are shown as the name plus deepToString of the arguments, which gives [3, null, null]
	 * for a refused log-in.
	 */
	private CommunicationEvent recorder() {
		return (CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { CommunicationEvent.class }, new InvocationHandler() {
					@SuppressWarnings("unchecked")
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (args != null && args[0] instanceof Map) {
							Map<Integer, String> shown = new TreeMap<Integer, String>();
							for (Map.Entry<Integer, UserStatus> e : ((Map<Integer, UserStatus>) args[0]).entrySet()) {
								shown.put(e.getKey(), e.getValue().getOnLinetype() + "/" + e.getValue().getLogintype());
							}
							events.add(method.getName() + shown);
						} else {
							events.add(method.getName() + Arrays.deepToString(args));
						}
						return null;
					}
				});
	}
}
