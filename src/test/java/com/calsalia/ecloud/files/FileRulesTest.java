/*
 * Checks the lower-level rules the file screens rely on, without a peer. These are the uploader's
 * resume and skip behaviour against the upload service, the downloader's naming, copy and refusal
 * cases, FileHelper's avatar lookup and image fitting, and the file helper's choice of intent for
 * each file ending. Each test runs with external storage mounted and user 1001 signed in by
 * signedIn. Asynchronous callbacks are collected through blocking queues polled with a 20 second
 * timeout.
 */
package com.calsalia.ecloud.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.FileHelperActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatFileModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.ChatContentDownLoad;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUploader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The rules the file jobs rest on: upload resume, download naming and checks, FileHelper's album and image rules, opening by type. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
	/**
	 * Files for the tests are written into the emulated external storage root.
	 */
	private final File sd = Environment.getExternalStorageDirectory();

	@Before
	public void signedIn() {
		// Storage must report mounted, or the file code would not touch the external directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The user code set here also names the download folder, which is formatted from E1001 at
		// the downloader test.
		ECloudApp.i().getLoginInfo().setUserid(1001);
		ECloudApp.i().getLoginInfo().setUsercode("E1001");
	}

	@Test
	public void theUploaderResumesWhereTheServerStoppedAndSkipsWhatItHolds() throws Exception {
		new AppHost();
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		File file = write("big.bin", data);
		// Asks the upload service for a token by md5, size and name, then posts only the first
		// 1000 bytes, leaving a partial upload on the server for the app's uploader to resume.
		String token = new JSONObject(new String(OtherSide.http(Const.fileupload_url + "/token/?filemd5=" + OtherSide.md5(data)
				+ "&filesize=3000&filename=big.bin", null), "UTF-8")).getString("token");
		byte[] first = new byte[1000];
		System.arraycopy(data, 0, first, 0, 1000);
		OtherSide.http(Const.fileupload_url + "/upload/?token=" + token, first);

		List<Object> events = uploader(null, file);
		assertEquals(token, events.get(events.size() - 1));
		// Progress is in percent and counts the bytes the server already holds: 1000 held plus one
		// 1024-byte chunk over 3000 gives 202400 / 3000 = 67 for the first event.
		assertEquals(Integer.valueOf((1000 + 1024) * 100 / 3000), events.get(0));
		// The resumed upload must leave the whole file on the server under the same token.
		assertArrayEquals(data, OtherSide.http(Const.filedownload_url + "/?token=" + token, null));

		// Uploading the same file again, with the server already holding every byte, yields only
		// the token and no progress events.
		events = uploader(null, file);
		assertEquals(1, events.size());
		assertEquals(token, events.get(0));

		Map<String, String> known = new HashMap<String, String>();
		known.put("filetype", "4");
		known.put("url", token);
		// With a known type-4 url the uploader answers with that token without needing the file;
		// gone.bin is never written.
		assertEquals(token, uploader(known, new File(sd, "gone.bin")).get(0));
		// An unknown url makes the uploader do a real upload of the file, and the same content
		// ends with the same token.
		known.put("url", "expired");
		events = uploader(known, file);
		assertEquals(token, events.get(events.size() - 1));
	}

	@Test
	public void theDownloaderNamesCopiesAndRefusesBadTokens() throws Exception {
		new AppHost();
		byte[] notes = "notes\n".getBytes("UTF-8");
		String token = OtherSide.upload(notes, "Notes.TXT");
		final LinkedBlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
		ChatContentDownLoad downloader = new ChatContentDownLoad(ECloudApp.i(), ECloudApp.i().getLoginInfo());
		downloader.setDownloadListener(new ChatContentDownLoad.ContentDownloadListener() {
			public void onTransferred(int transData, ChatContentModel content) {
			}

			public void onComplete(ChatContentModel content) {
				done.add(content.getAttachment());
			}

			public void onError(ChatContentModel content) {
				done.add(Integer.valueOf(content.getId()));
			}
		});
		// The downloader is started before downloads are queued. onComplete posts the local path
		// and onError posts the content id, so each poll tells which outcome came.
		downloader.startDownload();
		String folder = String.format(FileHelper.ECLOUD_FILE, "E1001");
		downloader.addDownload(file(1, 4, token, "Notes.TXT"));
		// The first copy is named after the token with the original ending, keeping its case:
		// folder + token + .TXT.
		assertEquals(folder + token + ".TXT", done.poll(20, TimeUnit.SECONDS));
		downloader.addDownload(file(2, 4, token, "Notes.TXT"));
		String copy = (String) done.poll(20, TimeUnit.SECONDS);
		// A second download of the same token does not overwrite the first; it gets a (1) suffix
		// and its ending in lower case.
		assertEquals(folder + token + "(1).txt", copy);
		assertArrayEquals(notes, Files.readAllBytes(new File(copy).toPath()));

		// A token that climbs out of the folder must fail with id 3 and leave no file outside the
		// folder.
		downloader.addDownload(file(3, 4, "../../" + token, "Notes.TXT"));
		assertEquals(Integer.valueOf(3), done.poll(20, TimeUnit.SECONDS));
		assertFalse(new File(folder, "../../" + token + ".TXT").exists());
		downloader.addDownload(file(4, 4, "nosuchtoken", "Notes.TXT"));
		assertEquals(Integer.valueOf(4), done.poll(20, TimeUnit.SECONDS));
		// A picture (type 1) pointing at a file token fails as well, with id 5.
		downloader.addDownload(file(5, 1, token, "picture"));
		assertEquals(Integer.valueOf(5), done.poll(20, TimeUnit.SECONDS));
		downloader.stopDownload();
	}

	@Test
	public void fileHelperFindsAlbumsInItsOrderAndFitsImages() throws Exception {
		// Only the small avatar file exists at first, 60 by 80 pixels.
		File small = new File(FileHelper.ecloud_album + "small1003");
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", small);
		// The last argument picks the small avatar. With 0 the call returns null while only the
		// small file exists; with 1 it returns the 60-pixel-wide small image.
		assertNull(FileHelper.readUserAlbum(1003, 90, 120, 0));
		assertEquals(60, FileHelper.readUserAlbum(1003, 90, 120, 1).getWidth());
		// getAlbum falls back to the small file while the big one is missing, and getBigAlbum
		// gives an empty string.
		assertEquals(small.getPath(), FileHelper.getAlbum(1003));
		assertEquals("", FileHelper.getBigAlbum(1003));
		File big = new File(FileHelper.ecloud_album + "1003");
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", big);
		// Once the big file exists getAlbum prefers it, while mode 1 still reads the small one.
		assertEquals(big.getPath(), FileHelper.getAlbum(1003));
		assertEquals(60, FileHelper.readUserAlbum(1003, 90, 120, 1).getWidth());

		// Fitting 300 by 400 into 200 by 200 keeps the aspect ratio: the height limit gives a
		// factor of 0.5, so the result is 150 by 200.
		Bitmap fitted = FileHelper.readImageFile(big, 200, 200);
		assertEquals(150, fitted.getWidth());
		assertEquals(200, fitted.getHeight());
		assertNull(FileHelper.readImageFile(new File(sd, "none.png"), 200, 200));
	}

	@Test
	public void theFileHelperOpensEachFileByItsEnding() throws Exception {
		String[] names = { "Report.PDF", "plan.docx", "page.html", "song.mp3", "Main.java", "sheet.xlsx", "photo.JPG", "data.zzq" };
		String[] types = { "application/pdf", "application/msword", "text/html", "audio/*", "text/plain",
				"application/vnd.ms-excel", ImageViewActivity.class.getName(), "*/*" };
		for (int i = 0; i < names.length; i++) {
			ChatFileModel f = new ChatFileModel();
			f.setOwnerid(1001);
			f.setChatid("1002");
			f.setMessageid(100 + i);
			// Distinct message ids and sender times give each file its own record; the checks
			// below assume list position i holds names[i].
			f.setSenderTime(1700000000 - i);
			f.setFileName(names[i]);
			f.setFilePath(write(names[i], new byte[] { 1 }).getPath());
			f.setDownload(true);
			ChatDAO.getInstance().saveChatFile(f);
		}
		Activity helper = Robolectric.buildActivity(FileHelperActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) helper.findViewById(R.id.list_file);
		for (int i = 0; i < names.length; i++) {
			// setSelection scrolls row i into view. The child index is the position minus the
			// first visible one, since only visible rows exist as children.
			list.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.btn_open).performClick();
			Intent opened = shadowOf(helper).getNextStartedActivity();
			// Intents with a component are checked by class name, the others by type and by a data
			// URI ending in the file name.
			if (opened.getComponent() != null) {
				assertEquals(names[i], types[i], opened.getComponent().getClassName());
			} else {
				assertEquals(names[i], types[i], opened.getType());
				assertTrue(opened.getDataString().endsWith("/" + names[i]));
			}
		}
	}

	private static ChatContentModel file(int id, int type, String token, String name) {
		ChatContentModel m = new ChatContentModel();
		m.setId(id);
		m.setChatid("1002");
		m.setContenttype(type);
		m.setAttachmentUrl(token);
		m.setAttachmentName(name);
		return m;
	}

	private File write(String name, byte[] data) throws Exception {
		File f = new File(sd, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** FileUploader's events: each percent reported, then the token (or "error"). */
	private static List<Object> uploader(Map<String, String> params, File file) throws Exception {
		final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
		new FileUploader(new FileUploader.UploadListener() {
			public void onSuccess(String message) {
				// Terminal answers are queued as strings with a leading = that uploader() strips,
				// while progress values are queued as Integers.
				queue.add("=" + message);
			}

			public void onTransferred(int transferredBytes) {
				queue.add(Integer.valueOf(transferredBytes));
			}

			public void onError() {
				queue.add("=error");
			}

			public void onCancel() {
			}
		}, 2, ECloudApp.i()).upload(params, file.getPath());
		List<Object> events = new ArrayList<Object>();
		// Collects progress events until the first string, which ends the list. A 20 second gap
		// without any event fails the test.
		for (Object e = queue.poll(20, TimeUnit.SECONDS); e != null; e = queue.poll(20, TimeUnit.SECONDS)) {
			if (e instanceof String) {
				events.add(((String) e).substring(1));
				return events;
			}
			events.add(e);
		}
		throw new AssertionError("no answer from the uploader");
	}
}
