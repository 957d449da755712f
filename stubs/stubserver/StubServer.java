package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Stand-in for the app's servers: the IM master and IM servers (Im) and the HTTP file and API
 * servers (FileServer), all on this machine, serving the organisation of stubs/stubserver/org.txt,
 * and the cloud drive (Cloud) on its own port, CLOUD_PORT.
 * Arguments: [master port] [IM port] [HTTP ports, comma-separated] [data file] [bind address];
 * the defaults are the ports the app's addresses name.
 */
public final class StubServer {

	/** The port of the app's cloud drive address (Const.yun_url). */
	static final int CLOUD_PORT = 18080;
	private final ServerSocket[] sockets;
	final int masterPort, imPort;

	public StubServer(int masterPort, int imPort, int[] httpPorts, File data, String bindAddress) throws IOException {
		Org org = new Org(data);
		InetAddress bind = InetAddress.getByName(bindAddress);
		sockets = new ServerSocket[3 + httpPorts.length];
		sockets[0] = new ServerSocket(masterPort, 50, bind);
		sockets[1] = new ServerSocket(imPort, 50, bind);
		this.masterPort = sockets[0].getLocalPort();
		this.imPort = sockets[1].getLocalPort();
		Im im = new Im(org, this.imPort);
		FileServer files = new FileServer(org, im, Files.createTempDirectory("stubserver").toFile());
		for (int i = 0; i < httpPorts.length; i++) {
			sockets[2 + i] = new ServerSocket(httpPorts[i], 50, bind);
			files.listen(sockets[2 + i]);
		}
		sockets[2 + httpPorts.length] = new ServerSocket(CLOUD_PORT, 50, bind);
		files.listen(sockets[2 + httpPorts.length]);
		im.packagePort = port(2);
		Im.accept(sockets[0], true, im);
		Im.accept(sockets[1], false, im);
	}

	public int port(int index) {
		return sockets[index].getLocalPort();
	}

	public void stop() throws IOException {
		for (ServerSocket s : sockets) {
			s.close();
		}
	}

	public static void main(String[] args) throws Exception {
		String[] ports = (args.length > 2 ? args[2] : "10690,8080,8090").split(",");
		int[] http = new int[ports.length];
		for (int i = 0; i < ports.length; i++) {
			http[i] = Integer.parseInt(ports[i].trim());
		}
		String bind = args.length > 4 ? args[4] : "127.0.0.1";
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 9002,
				args.length > 1 ? Integer.parseInt(args[1]) : 9003, http,
				new File(args.length > 3 ? args[3] : "stubs/stubserver/org.txt"), bind);
		System.out.println("stub IM master server on " + bind + ":" + server.masterPort + ", IM server on " + bind + ":"
				+ server.imPort);
		for (int i = 0; i < http.length; i++) {
			System.out.println("stub HTTP file and API server on " + bind + ":" + server.port(2 + i));
		}
		System.out.println("stub cloud drive on " + bind + ":" + CLOUD_PORT);
		Thread.currentThread().join();
	}
}
