package stubserver;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calsalia.ecloud.communication.protocol.incoming.In0022;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0021;
import com.calsalia.ecloud.model.Employee;
import com.sxit.lib.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;

/** The stand-in IM server answers the app's own log-in frame, framed and ciphered as SocketSession does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerLoginTest {

	private StubServer server;

	@Before
	public void start() throws Exception {
		server = new StubServer(0, 0, new int[0], new File("stubs/stubserver/org.txt"), "127.0.0.1");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private In0022 logIn(String name, String password) throws Exception {
		Socket socket = new Socket("127.0.0.1", server.imPort);
		try {
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			assertEquals(99, in.readUnsignedByte());
			byte[] numbers = new byte[in.readInt() - 5];
			in.readFully(numbers);
			long r1 = Long.valueOf(new String(numbers, 0, 10).trim());
			long r2 = Long.valueOf(new String(numbers, 10, 10).trim());

			DataProvider cipher = new DataProvider();
			byte[] content = new Out0021(name, password, "1.0").encode();
			byte[] sealed = new byte[20 + 128 + content.length];
			int[] sealedLen = new int[1];
			cipher.EncryptLoginData(content, content.length, sealed, sealedLen, r1, r2);
			out.writeByte(101);
			out.writeInt(sealedLen[0] + 5);
			out.write(sealed, 0, sealedLen[0]);
			out.flush();

			assertEquals(102, in.readUnsignedByte());
			byte[] body = new byte[in.readInt() - 5];
			in.readFully(body);
			byte[] answer = new byte[body.length + 10];
			cipher.DecryptLoginData(body, body.length, answer, new int[1]);
			In0022 in0022 = new In0022();
			in0022.decode(answer);
			return in0022;
		} finally {
			socket.close();
		}
	}

	private static Object field(In0022 message, String name) throws Exception {
		Field f = In0022.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(message);
	}

	@Test
	public void answersTheLogInOfAUserItHoldsWithSuccess() throws Exception {
		In0022 answer = logIn("zhangwei", "zw123456");

		assertEquals(0, field(answer, "mResult"));
		Employee employee = (Employee) field(answer, "employee");
		assertEquals(1001, employee.getUserid());
		assertEquals("张伟", employee.getUsername());
	}

	@Test
	public void answersAWrongPasswordWithItsResultCode() throws Exception {
		assertEquals(3, field(logIn("zhangwei", "wrong"), "mResult"));
	}
}
