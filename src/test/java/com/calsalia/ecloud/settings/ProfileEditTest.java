/*
 * Edits zhangwei's profile from 我的 → 编辑 and checks each change on the screen, in the stored
 * organization data, through the server and at another logged-in user. edit and answer drive the
 * AlertDialog a row opens: type the value, tap 确定, then run the host until the progress dialog
 * shown by that tap has closed. The tests share StoredChoicesTest's helpers for reading fields by
 * reflection, finding views and closing screens, and each starts from its own AppHost and log-in.
 */
package com.calsalia.ecloud.settings;

import static com.calsalia.ecloud.settings.StoredChoicesTest.close;
import static com.calsalia.ecloud.settings.StoredChoicesTest.field;
import static com.calsalia.ecloud.settings.StoredChoicesTest.find;
import static com.calsalia.ecloud.settings.StoredChoicesTest.openSettings;
import static com.calsalia.ecloud.settings.StoredChoicesTest.send;
import static com.calsalia.ecloud.settings.StoredChoicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteCallbackList;
import android.view.View;
import android.widget.EditText;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SettingActivityNew;
import com.calsalia.ecloud.UserInfoActivity;
import com.calsalia.ecloud.communication.protocol.incoming.In0095;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0045;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.store.OrganizationDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	/** Out0029 to the server, its In0030 back into the app, and the change told (In0095) to a recent chat partner. */
	@Test
	public void signatureAndPhoneGoThroughTheServerAndReachAPeer() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		// lina's message to 1001 starts the chat that makes her a partner to be told of his edits.
		send(lina, 1001, "在吗", 1);
		host.run(3000);
		main.findViewById(R.id.im_mine_tab).performClick();
		host.run(500);
		UserInfoActivity info = openProfile(host, main);

		edit(host, info, R.id.tv_sign, "今天也要加油");
		In0095 notice = (In0095) lina.receive(95);
		assertEquals(1001, field(notice, "contactid"));
		// Type 8 marks the signature here and type 5 the phone below; value carries the new text
		// in both.
		assertEquals(8, field(notice, "type"));
		assertEquals("今天也要加油", field(notice, "value"));

		edit(host, info, R.id.user_phone_edit_layout, "13800138000");
		notice = (In0095) lina.receive(95);
		assertEquals(5, field(notice, "type"));
		assertEquals("13800138000", field(notice, "value"));

		// the 邮箱 row opens its edit dialog; the address typed and 确定 goes to the server, which gives it to lina
		((View) info.findViewById(R.id.tv_user_email).getParent()).performClick();
		answer("zhangwei@example.com");
		// Taken right after 确定, so this is the progress dialog the tap showed, checked after the
		// host has run.
		Dialog progress = ShadowDialog.getLatestDialog();
		host.run(3000);
		assertFalse(progress.isShowing());
		assertEquals("zhangwei@example.com", text(info, R.id.tv_user_email));
		// Asks the server for employee 1001's record; the email in its In0046 answer comes from
		// the server, not from a notice.
		lina.send(new Out0045(1001, 0));
		assertEquals("zhangwei@example.com", ((Employee) field(lina.receive(46), "employee")).getEmail());
		// No toast means none of the three edits showed a failure message.
		assertNull(ShadowToast.getLatestToast());
		close(host, info);

		// Reopened so the three values are read from the stored data by a new screen, not from the
		// one that was edited.
		info = openProfile(host, main);
		assertEquals("今天也要加油", text(info, R.id.tv_sign));
		assertEquals("13800138000", text(info, R.id.tv_user_phone));
		assertEquals("zhangwei@example.com", text(info, R.id.tv_user_email));
		lina.close();
	}

	/** A home-phone edit saves the phone alone: the avatar's update time stays. */
	@Test
	public void aPhoneEditLeavesTheAvatarTimeAlone() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		// Read before the edit and compared after, so any change to the avatar's time during a
		// phone edit fails the test.
		int avatarTime = OrganizationDAO.getInstance().getAlbumUpdateTime(1001);
		main.findViewById(R.id.im_mine_tab).performClick();
		host.run(500);
		UserInfoActivity info = openProfile(host, main);
		info.findViewById(R.id.hometel_layout).performClick();
		answer("6688");
		host.run(3000);
		assertEquals("6688", text(info, R.id.tv_home_tel));
		assertEquals(avatarTime, OrganizationDAO.getInstance().getAlbumUpdateTime(1001));
	}

	/** 设置 → 通用, opened and closed, leaves no callback of theirs with the service: the next edit succeeds. */
	@Test
	public void anEditAfterTheSettingsScreensSucceeds() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		main.findViewById(R.id.im_mine_tab).performClick();
		host.run(500);
		// editUserInfoCallback is read from the service by reflection; its count before and after
		// the two settings screens must match, so they leave no callback registered.
		RemoteCallbackList<?> callbacks = (RemoteCallbackList<?>) field(host.service, "editUserInfoCallback");
		int registered = callbacks.getRegisteredCallbackCount();
		SettingActivityNew settings = openSettings(host, main);
		settings.findViewById(R.id.common_layout).performClick();
		Activity common = host.next(5000);
		host.run(500);
		close(host, common);
		close(host, settings);
		assertEquals(registered, callbacks.getRegisteredCallbackCount());

		UserInfoActivity info = openProfile(host, main);
		edit(host, info, R.id.tv_sign, "周五发布");
		// No failure toast and the new signature shown mean the edit got its answer through the
		// service's callbacks.
		assertNull(ShadowToast.getLatestToast());
		assertEquals("周五发布", text(info, R.id.tv_sign));
	}

	/** 我的's 编辑: the profile screen. */
	private static UserInfoActivity openProfile(AppHost host, Activity main) throws Exception {
		main.findViewById(R.id.bianjitext).performClick();
		UserInfoActivity info = (UserInfoActivity) host.next(5000);
		host.run(500);
		return info;
	}

	/** Taps the row, types the value and 确定; the progress dialog closes once the server has answered. */
	private static void edit(AppHost host, UserInfoActivity info, int row, String value) throws Exception {
		info.findViewById(row).performClick();
		answer(value);
		// Taken right after 确定, so this is the progress dialog that tap showed; after 3000 ms of
		// host time it must be closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		host.run(3000);
		assertFalse(progress.isShowing());
	}

	/** Types into the edit dialog that shows and taps 确定. */
	private static void answer(String value) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Fails early if the tap opened no dialog, or the latest dialog has already closed.
		assertTrue(dialog.isShowing());
		find(dialog.getWindow().getDecorView(), EditText.class, null).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
