/*
 * Sends files and pictures from the logged-in user's chat with the peer through the chat menu and
 * checks what the peer receives. It reads the message fields from the peer's incoming message and
 * fetches the bytes back from the download services by the message's token. Further tests cover
 * the camera, the all-files screen's back arrow, the stored-videos list, and the gallery's
 * handling of large pictures and of its nine-picture limit. Positions in the chat menu grid pick
 * the feature: 0 pictures, 1 camera, 2 video, 3 files.
 */
package com.calsalia.ecloud.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.incoming.In0063;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.multimage.GalleryActivity;
import com.calsalia.ecloud.im.video.VideoInfoListActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/** Job (a): a file and a picture sent from a chat reach the other user, who can fetch their bytes. */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {

	@Test
	public void aFileAndAPicturePickedInTheChatReachThePeerWithTheirBytes() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		File sd = Environment.getExternalStorageDirectory();
		byte[] bytes = "quarterly report, 第三季度\n".getBytes("UTF-8");
		// The file is written before the chat opens so that the all-files list includes it.
		FileOutputStream out = new FileOutputStream(new File(sd, "report.txt"));
		out.write(bytes);
		out.close();

		ChatActivity chat = OtherSide.chatWithLina(host);
		GridView menu = (GridView) chat.findViewById(R.id.menu_grid_view);
		// Grid position 3 opens the file selection screen, whose function text button leads to the
		// list of all files.
		menu.performItemClick(null, 3, 3);
		Activity select = host.next(5000);
		select.findViewById(R.id.function_text_button).performClick();
		Activity all = host.next(5000);
		ListView files = (ListView) all.findViewById(R.id.app_im_file_select_list);
		int row = 0;
		// Rows are maps with a name key. The scan has no bound, so the file must be in the list.
		while (!"report.txt".equals(((Map<?, ?>) files.getAdapter().getItem(row)).get("name"))) {
			row++;
		}
		files.performItemClick(null, row, row);
		// sent waits until the chat's last row is a type-4 message with its upload token set.
		assertEquals("report.txt", sent(host, chat, 4).getAttachmentName());
		ChatMessage msg = message(lina);
		assertEquals(1001, msg.getSenderId());
		assertEquals(4, msg.getMessageType());
		assertEquals("report.txt", msg.getFilename());
		assertEquals(bytes.length, msg.getFilesize());
		// The token in the peer's message must fetch back the exact bytes that were written.
		assertArrayEquals(bytes, OtherSide.http(Const.filedownload_url + "/?token=" + msg.getUrl(), null));

		File picture = new File(sd, "photo.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Storage is mounted and given storage stats only now, just before the gallery is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sd, 1000, 1000, 1000);
		// 图片: the gallery's folders, the picture in its folder, 发送 (a small picture goes as it is)
		pickFirstPicture(host, chat, sd);
		assertEquals("photo.png", sent(host, chat, 1).getAttachmentName());
		msg = message(lina);
		assertEquals(1, msg.getMessageType());
		assertEquals("photo.png", msg.getFilename());
		// A small picture is sent unchanged, so the image service with type=1 returns the file's
		// exact bytes.
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				OtherSide.http(Const.imagedownload_url + "/?token=" + msg.getUrl() + "&type=1", null));
		lina.close();
	}

	/** 拍照: the camera's shot (played by the host), 使用, and lina receives its bytes. */
	@Test
	public void aPictureTakenInTheChatReachesThePeer() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		Peer lina = new Peer("lina", "ln123456");
		ChatActivity chat = OtherSide.chatWithLina(host);
		((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 1, 1);
		// The camera screen's use button sends the shot; its generated name must match the one the
		// peer receives.
		host.next(5000).findViewById(R.id.use_btn).performClick();
		String name = sent(host, chat, 1).getAttachmentName();
		ChatMessage msg = message(lina);
		assertEquals(name, msg.getFilename());
		assertTrue(OtherSide.http(Const.imagedownload_url + "/?token=" + msg.getUrl() + "&type=1", null).length > 0);
		lina.close();
	}

	/** 全部文件's back arrow closes the screen at the card's root. */
	@Test
	public void theBackArrowOfAllFilesClosesIt() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		ChatActivity chat = OtherSide.chatWithLina(host);
		((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 3, 3);
		Activity select = host.next(5000);
		select.findViewById(R.id.function_text_button).performClick();
		Activity all = host.next(5000);
		all.findViewById(R.id.backimage).performClick();
		assertTrue(all.isFinishing());
	}

	/** 视频: the recording screen's button for the stored videos is labelled so, and opens their list. */
	@Test
	public void theVideoScreensStoredVideosButtonOpensTheirList() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		// Two empty clips in the app's root folder give the stored-videos list two entries.
		File clips = new File(FileHelper.ecloud_root);
		clips.mkdirs();
		new File(clips, "a.mp4").createNewFile();
		new File(clips, "b.mp4").createNewFile();
		ChatActivity chat = OtherSide.chatWithLina(host);
		((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 2, 2);
		Activity video = host.next(5000);
		// The stored-videos button carries the cancel_button id; the check is on its label.
		Button stored = (Button) video.findViewById(R.id.cancel_button);
		assertEquals("Saved videos", stored.getText().toString());
		stored.performClick();
		Activity videos = host.next(5000);
		assertTrue(videos instanceof VideoInfoListActivity);
		// one video may be ticked: a second is refused, its box unticked and its thumbnail not greyed
		GridView grid = (GridView) videos.findViewById(R.id.gallery_list_gridview);
		host.run(300);
		// Only one video may be ticked, so the second tick is refused and leaves the second
		// thumbnail without a colour filter.
		grid.getChildAt(0).findViewById(R.id.folder_list_item_check).performClick();
		grid.getChildAt(1).findViewById(R.id.folder_list_item_check).performClick();
		host.run(300);
		assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.folder_list_item_check)).isChecked());
		assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.folder_list_item_img)).getColorFilter());
	}

	/** 图片: a large picture picked in a chat is compressed into that chat's own folder. */
	@Test
	public void aLargePicturePickedInAChatIsCompressedIntoItsFolder() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		File sd = Environment.getExternalStorageDirectory();
		// Varied pixels keep the PNG large, so the gallery compresses it instead of sending it as
		// it is.
		BufferedImage image = new BufferedImage(2700, 1800, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 2700 * 1800; i++) {
			image.setRGB(i % 2700, i / 2700, i * 7919);
		}
		ImageIO.write(image, "png", new File(sd, "large.png"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sd, 1000, 1000, 1000);
		ChatActivity chat = OtherSide.chatWithLina(host);
		GalleryActivity gallery = pickFirstPicture(host, chat, sd);
		// The gallery's result lists the compressed file under paths; its grandparent folder is
		// named after the chat id 1002.
		File compressed = new File(shadowOf(gallery).getResultIntent().getStringArrayListExtra("paths").get(0));
		assertTrue(compressed.isFile());
		assertEquals("1002", compressed.getParentFile().getParentFile().getName());
	}

	/** 图片: with nine pictures ticked, a tenth is refused: its box is unticked and its thumbnail not greyed. */
	@Test
	public void aTenthPictureTickedIsRefusedAndLeftUngreyed() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		File sd = Environment.getExternalStorageDirectory();
		for (int i = 0; i < 10; i++) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(sd, "p" + i + ".png"));
		}
		ChatActivity chat = OtherSide.chatWithLina(host);
		openFolder(host, chat, sd);
		GridView grid = (GridView) host.screen.findViewById(R.id.gallery_list_gridview);
		host.run(300);
		// All ten boxes are ticked in turn; the tenth goes over the limit of nine.
		for (int i = 0; i < 10; i++) {
			grid.getChildAt(i).findViewById(R.id.folder_list_item_check).performClick();
		}
		host.run(300);
		// Refusal shows this toast, unticks the tenth box and leaves its thumbnail ungreyed, while
		// a ticked one such as the ninth carries a colour filter.
		assertEquals("最多只能选择9张略图", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) grid.getChildAt(9).findViewById(R.id.folder_list_item_check)).isChecked());
		assertNull(((ImageView) grid.getChildAt(9).findViewById(R.id.folder_list_item_img)).getColorFilter());
		assertNotNull(((ImageView) grid.getChildAt(8).findViewById(R.id.folder_list_item_img)).getColorFilter());
	}

	/** 图片: the gallery's folder of this directory, its first picture ticked, 发送; the gallery once it has finished. */
	public static GalleryActivity pickFirstPicture(AppHost host, Activity chat, File sd) throws Exception {
		GalleryActivity gallery = openFolder(host, chat, sd);
		Activity pictures = host.screen;
		GridView grid = (GridView) pictures.findViewById(R.id.gallery_list_gridview);
		// Builds a fresh view for the first item through the adapter and ticks its box, so this
		// step does not depend on the grid having laid out its children.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.folder_list_item_check).performClick();
		pictures.findViewById(R.id.pic_send).performClick();
		// Sending finishes the gallery. This waits up to 100 rounds of 100 ms for that and returns
		// the gallery either way.
		for (int t = 0; t < 100 && !gallery.isFinishing(); t++) {
			host.run(100);
		}
		return gallery;
	}

	/** 图片: the gallery's folder of this directory, whose pictures' screen comes up over the gallery. */
	private static GalleryActivity openFolder(AppHost host, Activity chat, File sd) throws Exception {
		((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 0, 0);
		GalleryActivity gallery = (GalleryActivity) host.next(5000);
		GridView folders = (GridView) gallery.findViewById(R.id.gallery_gridview);
		int folder = 0;
		// Builds each folder's view until its name label equals the directory's name; with no such
		// folder the loop runs past the adapter's end.
		while (!sd.getName().equals(((TextView) folders.getAdapter().getView(folder, null, folders).findViewById(R.id.folder_name)).getText().toString())) {
			folder++;
		}
		folders.performItemClick(null, folder, folder);
		// The pictures screen comes up over the gallery, and the callers reach its grid through
		// host.screen.
		host.next(5000);
		return gallery;
	}

	/** Runs the app until the chat list's last message is of this type and carries its file's token. */
	private static ChatContentModel sent(AppHost host, Activity chat, int type) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Waits up to 100 rounds of 200 ms. A row counts only when it is the last, has the type
		// and has its attachment url set, meaning its upload has produced a token.
		for (int t = 0; t < 100; t++) {
			host.run(200);
			int n = list.getAdapter().getCount();
			Object last = n == 0 ? null : list.getAdapter().getItem(n - 1);
			if (last instanceof ChatContentModel && ((ChatContentModel) last).getContenttype() == type
					&& ((ChatContentModel) last).getAttachmentUrl() != null) {
				return (ChatContentModel) last;
			}
		}
		throw new AssertionError("no uploaded message of type " + type);
	}

	private static ChatMessage message(Peer peer) throws Exception {
		// Takes the peer's next message of kind 63 and reads its private chatMsg field by
		// reflection.
		In0063 in = (In0063) peer.receive(63);
		Field f = In0063.class.getDeclaredField("chatMsg");
		f.setAccessible(true);
		return (ChatMessage) f.get(in);
	}
}
