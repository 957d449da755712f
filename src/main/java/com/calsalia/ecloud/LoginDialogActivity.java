package com.calsalia.ecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsalia.ecloud.controller.ReLoginController;

/**
 * Started by CommunicationService when the server reports that this account has logged in
 * elsewhere. It tells the user so and offers to log in again here or to go back to the log-in
 * screen.
 */
public class LoginDialogActivity extends Activity implements View.OnClickListener {

	private ReLoginController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog_activity);
		setFinishOnTouchOutside(false);
		findViewById(R.id.login_dialog_relogin).setOnClickListener(this);
		findViewById(R.id.login_dialog_exit).setOnClickListener(this);
		controller = new ReLoginController(this);
		// true: the controller closes this screen once the login answer has arrived.
		controller.initialize(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_dialog_relogin) {
			controller.login();
		} else if (v.getId() == R.id.login_dialog_exit) {
			getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE)
					.edit().putBoolean("started", false).commit();
			controller.logout();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		controller.destroy();
		super.onDestroy();
	}
}
