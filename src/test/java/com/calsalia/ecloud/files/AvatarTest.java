/*
 * Drives the app under Robolectric through changing the user's own avatar from the gallery and
 * then fetching another user's avatar. A second logged-in Peer, lina, acts as the other user over
 * the protocol, and OtherSide's HTTP calls reach the server. The first half checks that the
 * cropped picture lands in the local album file, that the server returns the same bytes and that
 * lina sees a positive album time. The second half uploads lina's pictures, sends her notices,
 * opens her contact card and waits until the small album file holds the new bytes.
 */
package com.calsalia.ecloud.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.UserInfoActivity;
import com.calsalia.ecloud.communication.protocol.incoming.In0046;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0029;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0045;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Job (c): the user changes the avatar and others can fetch it; another user's new avatar is fetched and shown. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	@Test
	public void aChangedAvatarReachesTheServerAndAnotherUsersAvatarIsFetched() throws Exception {
		AppHost host = OtherSide.logInWithStorage();

		host.screen.startActivity(new Intent(host.screen, UserInfoActivity.class));
		Activity info = host.next(5000);
		// 从相册选择: the gallery (another app, played here) answers with a picture of the media store; the host crops it
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/face.png");
		picture.getParentFile().mkdirs();
		// A 300 × 400 PNG on external storage, so the media store can find it by path.
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The picture's media-store _ID builds the content URI that the gallery answers with
		// below.
		Cursor listed = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?", new String[] { picture.getPath() }, null);
		listed.moveToFirst();
		// Opening the avatar edit dialog and choosing the gallery must start an ACTION_PICK
		// activity.
		info.findViewById(R.id.user_logo_edit_div).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectImage).performClick();
		Intent pick = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, listed.getLong(0))));
		host.next(2000);
		File mine = new File(FileHelper.ecloud_album + "1001");
		// Crop and upload finish later, so up to 100 runs of 200 ms wait for the album file of
		// user 1001.
		for (int t = 0; t < 100 && !mine.exists(); t++) {
			host.run(200);
		}
		assertTrue(mine.exists());
		// The server's download for dstid 1001 must match the local file byte for byte.
		assertArrayEquals(Files.readAllBytes(mine.toPath()),
				OtherSide.http(Const.albumdownload_url + "?srcid=1002&dstid=1001&type=0", null));
		Peer lina = new Peer("lina", "ln123456");
		lina.send(new Out0045(1001, 0));
		// In0046 keeps the employee in a private field, which is read here by reflection.
		Field f = In0046.class.getDeclaredField("employee");
		f.setAccessible(true);
		Employee me = (Employee) f.get(lina.receive(46));
		assertTrue(me.getAlbumUpdateTime() > 0);
		assertEquals(1, me.getSex());

		// A 90 × 120 JPEG with one red pixel. t is the time in seconds and goes both with the
		// upload and with the Out0029 notice.
		BufferedImage face = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
		face.setRGB(45, 60, 0xff0000);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(face, "jpg", jpg);
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		OtherSide.http(Const.albumupload_url + "?userid=1002&t=" + t, jpg.toByteArray());
		lina.send(new Out0029(1002, 15, t));
		// Waits for the answer to the notice before the card is opened.
		lina.receive(30);

		host.screen.startActivity(new Intent(host.screen, ContactViewActivity.class).putExtra("userid", 1002));
		host.next(5000);
		// small1002 is where the contact card's download of lina's avatar is written.
		File hers = new File(FileHelper.ecloud_album + "small1002");
		// the download writes straight into the file: wait for all of it
		for (int i = 0; i < 100 && hers.length() < jpg.size(); i++) {
			host.run(200);
		}
		assertArrayEquals(jpg.toByteArray(), Files.readAllBytes(hers.toPath()));
		// Opened again, the card must show a BitmapDrawable, and the user's own album file 1001
		// must still be there.
		host.screen.startActivity(new Intent(host.screen, ContactViewActivity.class).putExtra("userid", 1002));
		Activity contact = host.next(5000);
		assertTrue(((ImageView) contact.findViewById(R.id.iv_contact_logo)).getDrawable() instanceof BitmapDrawable);
		assertTrue(mine.exists());

		// lina changes her avatar again: her card, opened once more, fetches the new one too
		face.setRGB(10, 10, 0x00ff00);
		jpg.reset();
		ImageIO.write(face, "jpg", jpg);
		// t grows by one, so the second notice carries a later time than the first.
		t = String.valueOf(Integer.parseInt(t) + 1);
		OtherSide.http(Const.albumupload_url + "?userid=1002&t=" + t, jpg.toByteArray());
		lina.send(new Out0029(1002, 15, t));
		lina.receive(30);
		host.screen.startActivity(new Intent(host.screen, ContactViewActivity.class).putExtra("userid", 1002));
		host.next(5000);
		// Compares the bytes themselves, because the file from the first fetch already exists.
		for (int i = 0; i < 100 && !Arrays.equals(jpg.toByteArray(), Files.readAllBytes(hers.toPath())); i++) {
			host.run(200);
		}
		assertArrayEquals(jpg.toByteArray(), Files.readAllBytes(hers.toPath()));
		lina.close();
	}
}
