package com.calsalia.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.service.CommunicationService;

/**
 * Shows the version the server offers and its description. Upgrading hands the download to
 * CommunicationService (action com.wanda.ecloud.im.downloadapp), which installs the package when
 * it is complete.
 */
public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "UpgradeActivity";
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.version_hint);
		settings = getSharedPreferences(getResources().getString(R.string.packagename), 0);
		// AboutActivity and the service store the checked version under "version".
		String version = settings.getString("version", app.getOptVersion());
		((TextView) findViewById(R.id.upgrade_version_tv))
				.setText(getResources().getString(R.string.feixin) + version);
		String desc = app.getOptVersionDesc();
		((TextView) findViewById(R.id.upgrade_desc_tv)).setText(TextUtils.isEmpty(desc) ? ""
				: getResources().getString(R.string.upgrade_hint) + desc);
		findViewById(R.id.upgrade_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The service falls back to "upgradeurl2" when no version check ran in this process.
		settings.edit().putString("upgradeurl2", settings.getString("upgradeurl", "")).commit();
		Intent intent = new Intent(this, CommunicationService.class);
		intent.setAction(CommunicationService.ACTION_INTENT_DOWNLOADAPP);
		startService(intent);
		Toast.makeText(this, R.string.downing_new_version, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
