package com.calsalia.ecloud.files;

import android.content.Intent;
import android.os.Environment;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/** What the file tests do beside the app: another user's HTTP calls and messages; the log-in with storage, lina's chat. */
public final class OtherSide {

	private OtherSide() {
	}

	/** A GET, or a POST of the body as the uploaders send it; the answer's bytes. */
	public static byte[] http(String url, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/octet-stream");
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/** Uploads the data as another user's app does (a token for its md5 and size, then the bytes); its token. */
	static String upload(byte[] data, String name) throws Exception {
		String token = new JSONObject(new String(http(Const.fileupload_url + "/token/?filemd5=" + md5(data)
				+ "&filesize=" + data.length + "&filename=" + URLEncoder.encode(name, "UTF-8"), null), "UTF-8"))
				.getString("token");
		http(Const.fileupload_url + "/upload/?token=" + token, data);
		return token;
	}

	/** lina uploads the data and sends it to zhangwei as a message of this content type. */
	static void send(Peer lina, int type, String name, byte[] data) throws Exception {
		Out0061 out = new Out0061(1002, System.nanoTime(), type, "", (int) (System.currentTimeMillis() / 1000), 0, 0, 0, 0, 0L);
		out.setReceiver(1001);
		out.setFilename(name);
		out.setUrl(upload(data, name));
		out.setFilesize(data.length);
		lina.send(out);
	}

	/** The app launched with the external storage mounted, logged in as zhangwei. */
	public static AppHost logInWithStorage() throws Exception {
		AppHost host = new AppHost();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		host.launch();
		host.logIn("zhangwei", "zw123456");
		return host;
	}

	/** The chat with lina (1002), opened from her card's 发消息. */
	static ChatActivity chatWithLina(AppHost host) throws Exception {
		host.screen.startActivity(new Intent(host.screen, ContactViewActivity.class).putExtra("userid", 1002));
		host.next(5000).findViewById(R.id.send_msg_button).performClick();
		return (ChatActivity) host.next(5000);
	}
}
