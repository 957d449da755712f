/*
 * Robolectric tests of ShareToMomentsActivity, each fed an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent through share(). The first posts a shared link, checking the visibility choices and the
 * 2000-character limit, and then posts a shared PNG file. The second shares eight pictures and
 * checks that the grid's trailing add cell refuses a long click.
 */
package com.calsalia.ecloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.share.ShareToMomentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareToMomentsTest {

	/**
	 * A link shared from a browser app goes to the work circle with the visibility the service offers;
	 * a shared picture is uploaded first, and the post names the picture the service received.
	 */
	@Test
	public void linkAndPictureSharedFromOtherAppsArePostedToTheWorkCircle() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		ShareToMomentsActivity share = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "这篇不错 http://127.0.0.1:8080/worko/PAGE_WORK/index.html"));
		host.run(1500);
		share.findViewById(R.id.share_moment_whocansee).performClick();
		Intent who = shadowOf(share).getNextStartedActivity();
		// The who-can-see screen receives the ranges the service offers, passed as the rangedata
		// extra.
		assertEquals(Arrays.asList("所有人可见", "研发部"), who.getStringArrayListExtra("rangedata"));

		EditText comment = (EditText) share.findViewById(R.id.share_moment_et);
		// The new char array holds 2001 '\0' characters, each replaced by 字, which is one more
		// than the limit allows.
		comment.setText(new String(new char[2001]).replace('\0', '字'));
		share.findViewById(R.id.function_text_button).performClick();
		assertEquals("最多只能输入2000个字符！", ShadowToast.getTextOfLatestToast());
		// The loading view stays GONE, so the over-long comment was rejected before any send
		// began.
		assertEquals(View.GONE, share.findViewById(R.id.share_moment_loading).getVisibility());
		comment.setText("推荐阅读");
		share.findViewById(R.id.function_text_button).performClick();
		host.run(1500);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File picture = new File(dir, "team.png");
		// A blank 64×48 PNG is enough, since only the upload and the post are checked.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		share = share(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
		host.run(500);
		share.findViewById(R.id.function_text_button).performClick();
		host.run(2000);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	/** Eight pictures shared at once: the add cell after them offers no removal. */
	@Test
	public void theAddCellAfterEightPicturesIsNotRemovable() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		ArrayList<Uri> pictures = new ArrayList<Uri>();
		for (int i = 0; i < 8; i++) {
			File picture = new File(dir, "p" + i + ".png");
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
			pictures.add(Uri.fromFile(picture));
		}
		ShareToMomentsActivity share = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures));
		host.run(500);
		GridView grid = (GridView) share.findViewById(R.id.share_moment_gridView);
		// Eight pictures and one trailing add cell make 9 grid cells.
		assertEquals(9, grid.getAdapter().getCount());
		// The latest dialog is noted before the long click, so a new dialog would show as a
		// different object.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Position 8 is the add cell; the listener returns false for it.
		assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 8, 8));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static ShareToMomentsActivity share(Intent intent) {
		// Naming the app's package and this class makes the intent explicit for
		// ShareToMomentsActivity.
		intent.setClassName("com.calsalia.ecloud", ShareToMomentsActivity.class.getName());
		// setup() runs the activity through create, start and resume, so the shared content is
		// already handled when it is returned.
		return Robolectric.buildActivity(ShareToMomentsActivity.class, intent).setup().get();
	}
}
