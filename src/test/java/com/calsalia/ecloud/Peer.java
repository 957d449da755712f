/*
 * Logs a second user into the stub IM server over a plain socket, then exchanges framed,
 * enciphered messages with it through the app's own classes. The constructor reads the type-99
 * frame's two numbers and seals the log-in with them as a type-101 frame. It then checks the
 * type-102 answer and keeps its token. send and receive then use type-103 frames on that same
 * logged-in connection. frame passes over any frame of another type, so each read waits for the
 * one it wants.
 */
package com.calsalia.ecloud;

import static org.junit.Assert.assertEquals;

import com.calsalia.ecloud.communication.net.MessageRecognizer;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0021;
import com.sxit.lib.DataProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Another user beside the app under test: a client of the stand-in IM server that frames, ciphers,
 * encodes and decodes with the app's own classes, as SocketSession does.
 */
public final class Peer {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final DataProvider cipher = new DataProvider();
	/** The token of this user's log-in, which the HTTP servers take. */
	public final String token;

	public Peer(String login, String password) throws Exception {
		socket = new Socket("127.0.0.1", 9003);
		// A read that waits 20 seconds throws, so a receive whose message never comes fails rather
		// than hanging the test.
		socket.setSoTimeout(20000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		byte[] numbers = frame(99);
		// The first twenty bytes hold two ten-character decimal fields; trim drops any padding
		// before parsing.
		long r1 = Long.valueOf(new String(numbers, 0, 10).trim());
		long r2 = Long.valueOf(new String(numbers, 10, 10).trim());
		byte[] content = new Out0021(login, password, "1.0").encode();
		// The buffer has 148 bytes beyond the content as room for the cipher; the length it
		// actually writes comes back in sealedLen[0], and only that much is sent.
		byte[] sealed = new byte[20 + 128 + content.length];
		int[] sealedLen = new int[1];
		cipher.EncryptLoginData(content, content.length, sealed, sealedLen, r1, r2);
		write(101, sealed, sealedLen[0]);
		byte[] body = frame(102);
		byte[] answer = new byte[body.length + 10];
		cipher.DecryptLoginData(body, body.length, answer, new int[1]);
		assertEquals("log-in result of " + login, 0, answer[8]);
		// The token's byte length sits at offset 10 and its UTF-8 bytes follow from offset 11.
		token = new String(answer, 11, answer[10], "UTF-8");
	}

	public void send(OutgoingMessage message) throws Exception {
		byte[] content = message.encode();
		byte[] sealed = new byte[20 + 128 + content.length];
		int[] sealedLen = new int[1];
		cipher.AesEncrypt(content, content.length, sealed, sealedLen);
		write(103, sealed, sealedLen[0]);
	}

	/** The next message of this function number, decoded by the app's own class for it. */
	public IncomingMessage receive(int functionNo) throws Exception {
		while (true) {
			byte[] body = frame(103);
			byte[] content = new byte[body.length + 10];
			int[] len = new int[1];
			cipher.AesDecrypt(body, body.length, content, len);
			content = Arrays.copyOf(content, len[0]);
			IncomingMessage message = MessageRecognizer.getInstance().recognize(content);
			if (message != null) {
				message.decode(content);
				if (message.getFunctionNo() == functionNo) {
					return message;
				}
			}
		}
	}

	public void close() throws Exception {
		socket.close();
	}

	private byte[] frame(int type) throws Exception {
		while (true) {
			int t = in.readUnsignedByte();
			// The length field counts the 5 header bytes (type byte and int) as well as the body,
			// just as write sets it.
			byte[] body = new byte[in.readInt() - 5];
			in.readFully(body);
			if (t == type) {
				return body;
			}
		}
	}

	private void write(int type, byte[] body, int len) throws Exception {
		out.writeByte(type);
		out.writeInt(len + 5);
		out.write(body, 0, len);
		out.flush();
	}
}
