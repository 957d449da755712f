/*
 * Checks runtime permissions and, when some are missing, requests them through a headless fragment
 * added to the activity, reporting back through PermissionListener. requestPermission stores the
 * listener, the permissions and the optional TipInfo in RequestFragment's fields. The fragment
 * asks in onCreate and, on the result, removes itself. It then calls permissionGranted with the
 * full original list, or permissionDenied with the denied ones, optionally after a dialog that can
 * open the app's settings page.
 */
package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.calsalia.ecloud.ui.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查，申请（结果交给PermissionListener），被拒时可按TipInfo提示去设置里打开
 */
public final class PermissionsUtil {

	private static final String FRAGMENT_TAG = "PermissionsUtil";
	/**
	 * The fragment sends this request code and filters results on it, so results carrying any
	 * other code are ignored.
	 */
	private static final int REQUEST_CODE = 0x5050;

	private PermissionsUtil() {
	}

	/**
	 * Returns true only when every listed permission is granted; an empty argument list gives
	 * true.
	 */
	public static boolean hasPermission(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives the same answer as hasPermission.
	 */
	public static boolean allPermissionGranted(Context context, String... permissions) {
		return hasPermission(context, permissions);
	}

	/**
	 * If everything is already granted, the listener is called at once and no fragment is added.
	 * commitAllowingStateLoss lets the fragment be added even after the activity has saved its
	 * state.
	 */
	public static void requestPermission(Activity activity, PermissionListener listener, String[] permissions,
			boolean showTip, TipInfo tip) {
		if (hasPermission(activity, permissions)) {
			listener.permissionGranted(permissions);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.listener = listener;
		fragment.permissions = permissions;
		fragment.showTip = showTip;
		fragment.tip = tip;
		FragmentManager fm = activity.getFragmentManager();
		fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	/**
	 * 被拒时的提示框文字
	 */
	public static class TipInfo {
		public String title;
		public String content;
		public String cancel;
		public String ensure;

		public TipInfo(String title, String content, String cancel, String ensure) {
			this.title = title;
			this.content = content;
			this.cancel = cancel;
			this.ensure = ensure;
		}
	}

	/**
	 * 无界面的Fragment，代为申请权限并接收结果
	 */
	public static class RequestFragment extends Fragment {
		PermissionListener listener;
		String[] permissions;
		boolean showTip;
		TipInfo tip;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A fragment re-created by the system comes back without these fields, so it removes
			// itself instead of requesting nothing.
			if (permissions == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
			if (requestCode != REQUEST_CODE) {
				return;
			}
			final Activity activity = getActivity();
			// The activity is captured before the fragment removes itself, so the dialog and the
			// settings intent still have it afterwards.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < perms.length; i++) {
				// A permission with no matching grant entry counts as denied.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(perms[i]);
				}
			}
			// An empty perms array never counts as granted: it falls through with denied empty, so
			// deniedArray becomes the full requested list.
			if (perms.length > 0 && denied.isEmpty()) {
				listener.permissionGranted(permissions);
				return;
			}
			final String[] deniedArray = denied.isEmpty() ? permissions : denied.toArray(new String[denied.size()]);
			// Without showTip, a tip or an attached activity, the denial is reported at once with
			// no dialog.
			if (showTip && tip != null && activity != null) {
				final PermissionListener l = listener;
				// The dialog cannot be dismissed by back or an outside tap, so one of its two
				// buttons always runs, and both report the denial. The positive button first opens
				// this app's system details page, where the user can grant the permissions by
				// hand.
				new AlertDialog.Builder(activity).setTitle(tip.title).setMessage(tip.content)
						.setNegativeButton(tip.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								l.permissionDenied(deniedArray);
							}
						}).setPositiveButton(tip.ensure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.parse("package:" + activity.getPackageName()));
								activity.startActivity(intent);
								l.permissionDenied(deniedArray);
							}
						}).setCancelable(false).show();
			} else {
				listener.permissionDenied(deniedArray);
			}
		}
	}
}
