/*
 * Checks that the peer's messages carrying an uploaded file, picture or video reach an open chat
 * and are downloaded and shown. The picture comes first as a smaller thumbnail, then in full in
 * the image screen, where it can be saved. The file downloads after a confirmed tap, and the video
 * plays in its player sized to its first frame. The tall screen qualifier lets more chat rows be
 * laid out as list children, which the view helper needs.
 */
package com.calsalia.ecloud.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.video.VideoPlayerActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.store.ChatDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Job (b): a file and a picture the other user uploads and sends are fetched by the app and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ReceiveFileTest {

	@Test
	public void aFileAndAPictureFromThePeerAreDownloadedAndShown() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		ChatActivity chat = OtherSide.chatWithLina(host);

		Peer lina = new Peer("lina", "ln123456");
		byte[] minutes = "会议纪要 minutes\n".getBytes("UTF-8");
		OtherSide.send(lina, 4, "minutes.txt", minutes);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Pixel values vary across the whole image so the PNG stays large enough that its
		// thumbnail must come out smaller.
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 600 * 400; i++) {
			image.setRGB(i % 600, i / 600, i * 7919);
		}
		ImageIO.write(image, "png", png);
		OtherSide.send(lina, 1, "view.png", png.toByteArray());

		ListView list = (ListView) chat.findViewById(R.id.listview);
		ChatContentModel picture = null;
		// Waits up to 100 rounds of 200 ms for the newest picture row to carry a local attachment
		// path. The row is looked up again each round, since it may appear later.
		for (int t = 0; t < 100 && (picture == null || picture.getAttachment() == null || picture.getAttachment().isEmpty()); t++) {
			host.run(200);
			picture = row(list, 1);
		}
		long thumbnail = new File(picture.getAttachment()).length();
		// A picture's first attachment is its thumbnail, so it must be non-empty and smaller than
		// the sent PNG.
		assertTrue(thumbnail > 0 && thumbnail < png.size());
		View pictureRow = view(list, picture);
		assertTrue(((ImageView) pictureRow.findViewById(R.id.ivImageIco)).getDrawable() instanceof BitmapDrawable);

		ChatContentModel file = row(list, 4);
		View fileRow = view(list, file);
		assertEquals("minutes.txt", ((TextView) fileRow.findViewById(R.id.tvAttachmentDesc)).getText().toString());
		fileRow.findViewById(R.id.chatContentCell).performClick();
		// Tapping a file row asks for confirmation; only the positive button starts the download
		// that fills the attachment path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int t = 0; t < 100 && (file.getAttachment() == null || file.getAttachment().isEmpty()); t++) {
			host.run(200);
		}
		assertArrayEquals(minutes, Files.readAllBytes(new File(file.getAttachment()).toPath()));

		pictureRow.findViewById(R.id.chatContentCell).performClick();
		Activity view = host.next(5000);
		assertTrue(view instanceof ImageViewActivity);
		ChatContentModel stored = null;
		// Opening the picture fetches the full image. The stored record is polled until its
		// thumbnail flag is 0, and its file must then equal the sent PNG byte for byte.
		for (int t = 0; t < 100 && (stored == null || stored.getIsthumbnail() != 0); t++) {
			host.run(200);
			stored = ChatDAO.getInstance().getChatContentModel(picture.getId());
		}
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(stored.getAttachment()).toPath()));

		// a long press on the picture offers 保存, which saves it to the pictures
		ShadowToast.reset();
		((ImageSwitcher) view.findViewById(R.id.zoomview)).getCurrentView().performLongClick();
		ListView offer = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
		// The first item of the long-press list is the save action, which reports through a toast.
		offer.performItemClick(null, 0, 0);
		for (int t = 0; t < 100 && ShadowToast.getLatestToast() == null; t++) {
			host.run(100);
		}
		assertEquals(view.getString(R.string.saved_photos), ShadowToast.getTextOfLatestToast());
		lina.close();
	}

	/** A video from the peer is fetched and, tapped, plays in its screen laid out past its first frame. */
	@Test
	public void aVideoFromThePeerPlaysPastItsFirstFrame() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		ChatActivity chat = OtherSide.chatWithLina(host);
		Peer lina = new Peer("lina", "ln123456");
		OtherSide.send(lina, 3, "clip.mp4", "a short clip".getBytes("UTF-8"));
		ListView list = (ListView) chat.findViewById(R.id.listview);
		ChatContentModel video = null;
		for (int t = 0; t < 100 && (video == null || video.getAttachment() == null || video.getAttachment().isEmpty()); t++) {
			host.run(200);
			video = row(list, 3);
		}
		// Registers a 640 by 360 frame for the downloaded file so the player can read the video's
		// size; the sent bytes are not a real video.
		ShadowMediaMetadataRetriever.addFrame(video.getAttachment(), 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
		view(list, video).findViewById(R.id.chatContentCell).performClick();
		Activity player = host.next(5000);
		host.run(500);
		assertTrue(player instanceof VideoPlayerActivity);
		View picture = player.findViewById(R.id.movieplayerView);
		assertTrue(picture.getWidth() > 0);
		// The player view keeps the frame's ratio. For a width of 1080 the height is 1080 * 360 /
		// 640 = 607 in integer division, allowed to differ by one.
		assertEquals(picture.getWidth() * 360 / 640, picture.getHeight(), 1);
		lina.close();
	}

	/** The last row of the chat list with this content type. */
	private static ChatContentModel row(ListView list, int type) {
		// Keeps overwriting the match, so the last row of the type wins; the result is null when
		// there is none.
		ChatContentModel found = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatContentModel && ((ChatContentModel) item).getContenttype() == type) {
				found = (ChatContentModel) item;
			}
		}
		return found;
	}

	private static View view(ListView list, ChatContentModel model) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity, so the model must be the adapter's own object. Returns null if
			// it is not in the adapter, and a child exists only for rows laid out on screen.
			if (list.getAdapter().getItem(i) == model) {
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		return null;
	}
}
