/*
 * A full-window dialog offering login and exit choices. Tapping either choice reports the tapped
 * view's id to the DialogClick callback and then closes the dialog. Tapping the surrounding
 * layout, pressing back or touching outside only closes it.
 */
package com.calsalia.ecloud.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;

public class ExitLoginDialog extends AlertDialog implements View.OnClickListener{

	private LinearLayout login;
	
	private LinearLayout exit;
	
	private RelativeLayout dialogLayout;
	
	private DialogClick click;
	
	private ECloudApp app;
	
	private Context context;
	
	public ExitLoginDialog(Context context,DialogClick click,ECloudApp app) {
		super(context);
		this.context = context;
		this.click = click;
		this.app = app;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Window window=getWindow();
		window.setContentView(R.layout.exit_login_dialog);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(R.style.exit_login_dialog_style);
		login = (LinearLayout)findViewById(R.id.login_dialog_layout);
		exit = (LinearLayout)findViewById(R.id.exit_dialog_layout);
		dialogLayout = (RelativeLayout)findViewById(R.id.dialog_layout);
		
		login.setOnClickListener(this);
		exit.setOnClickListener(this);
		
		// The login choice is shown only when the app reports a repeat login; otherwise exit is
		// the only choice.
		if(!app.isRepeatLogin())
		{
			login.setVisibility(View.GONE);
		}
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		// The callback tells the choices apart by view id, either login_dialog_layout or
		// exit_dialog_layout.
		int id = v.getId();
		click.onClick(id);
		// Dismissal comes after the callback, so the callback runs while the dialog is still
		// showing.
		dismiss();
	}
	
	public interface DialogClick
	{
		public void onClick(int id);
	}
}
