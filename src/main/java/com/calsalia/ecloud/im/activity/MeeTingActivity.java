/*
 * Shows the outcome screen for a meeting-room or door action and offers a follow-up step, both
 * chosen by the "select" code from the launching Intent. onCreate binds the views and then
 * select() reads the "select", "result" and "meetingId" extras and styles the icon, status, name,
 * button and hint for codes "1" to "6". onClick branches on the same code. "1" calls
 * getMeetingStart and rewrites the screen from the reply. "2" and "4" call getMeetingRoomById and
 * open a BrowserActivity with a built URL. "5" and "6" just finish. Both requests send the stored
 * login name and a token from SharedPreferences, with the RunningDialog shown while they run.
 */
package com.calsalia.ecloud.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Net.NetInterface;
import com.calsalia.ecloud.Net.NetInterfaceCallBack;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.dialog.RunningDialog;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.json.ResJSONUtils;
import com.calsalia.ecloud.response.OpenMeetingRes;
import com.calsalia.ecloud.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeeTingActivity extends Activity implements View.OnClickListener{

	private ImageView mCloseView;
	private ImageView mSignView;
	private TextView mStateTextView;//成功，失败
	private TextView mStatename;//会议名称
	private TextView mSelectButton;//下面
	/**
	 * Screen code taken from the "select" extra; both select() and onClick branch on its value,
	 * from "1" to "6".
	 */
	private String select;//类型
	/**
	 * Text from the "result" extra. It is the meeting name for code "1" and for the start-meeting
	 * reply, and the status text for code "5"; each of these has a fallback when it is empty.
	 */
	private String result;//消息
	/**
	 * Sent as the id argument of both getMeetingStart and getMeetingRoomById.
	 */
	private String meetingId;//会议id
	private TextView mHintText;//提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mee_ting);
		initView();
		select();
		// Created last, so a showProgressDialog call before this line does nothing because of its
		// null check; show calls only come from clicks.
		runningDialog = new RunningDialog(this, "", R.drawable.frameround);
	}

	private void initView() {
		mCloseView = (ImageView) findViewById(R.id.mCloseView);
		mSignView = (ImageView) findViewById(R.id.mSignView);
		mStateTextView = (TextView) findViewById(R.id.mStateTextView);
		mStatename = (TextView) findViewById(R.id.mStatename);
		mSelectButton = (TextView) findViewById(R.id.mSelectButton);
		mHintText = (TextView) findViewById(R.id.mHintText);
		mCloseView.setOnClickListener(this);
		mSelectButton.setOnClickListener(this);
	}
	private void select() {
		if(getIntent() != null){
			select = getIntent().getStringExtra("select");
			result = getIntent().getStringExtra("result");
			meetingId = getIntent().getStringExtra("meetingId");
		}
		
		// A code outside "1" to "6" matches no branch, and the layout keeps its default icon and
		// texts.
		if(select.equals("1")){
			//会议开启成功
			mSignView.setBackgroundResource(R.drawable.yes);
			mStateTextView.setText(R.string.opensuccess);
			mStateTextView.setTextColor(Color.rgb(17, 140, 97));
			String info = "";
			// A null or empty result falls back to the economic_analysis_meeting string.
			if (TextUtils.isEmpty(result)) {
				info = getResources().getString(R.string.economic_analysis_meeting);
			} else {
				info = result;
			}
			mStatename.setText(info);
			mSelectButton.setText(R.string.open_meeting);
			mHintText.setVisibility(View.GONE);
		}else
		if(select.equals("2")){
			//预定失败
			mSignView.setBackgroundResource(R.drawable.orderview);
			mStateTextView.setText(R.string.The_meeting_room_has_been_booked);
			mStateTextView.setTextColor(Color.rgb(251, 73, 73));
			mStatename.setVisibility(View.GONE);
			mSelectButton.setText(R.string.Select_other_time_periods);
			mHintText.setVisibility(View.VISIBLE);
		}else
		if(select.equals("3")){
			//会议成功
			mSignView.setBackgroundResource(R.drawable.yes);
			mStateTextView.setText(R.string.opensuccess);
			mStateTextView.setTextColor(Color.rgb(17, 140, 97));
			mStatename.setText(R.string.economic_analysis_meeting);
			// Code "3" sets the texts but then hides the name, button and hint, so only the icon
			// and status stay visible.
			mStatename.setVisibility(View.GONE);
			mSelectButton.setText(R.string.open_meeting);
			mSelectButton.setVisibility(View.GONE);
			mHintText.setVisibility(View.GONE);
		}else
		if(select.equals("4")){
			//开门失败 没有权限
			mSignView.setBackgroundResource(R.drawable.jurisdiction);
			mStateTextView.setText(R.string.Open_access);
			mStateTextView.setTextColor(Color.rgb(251, 73, 73));
			mStatename.setVisibility(View.GONE);
			mSelectButton.setText(R.string.book_a_meeting_room);
			mHintText.setVisibility(View.VISIBLE);
		}else
		if(select.equals("5")){
			//开门失败
			mSignView.setBackgroundResource(R.drawable.openno);
			String s = "";
			// Code "5" uses the result text itself as the red status line, with a fixed failure
			// text when it is empty.
			if (TextUtils.isEmpty(result)) {
				s = "开门失败";
			} else {
				s = result;
			}
			mStateTextView.setText(s);
			mStateTextView.setTextColor(Color.rgb(251, 73, 73));
			mStatename.setVisibility(View.GONE);
			mSelectButton.setText(R.string.got_it);
			mHintText.setVisibility(View.VISIBLE);
		}else 
		if(select.equals("6")){
			//开门成功
			mSignView.setBackgroundResource(R.drawable.yes);
			mStateTextView.setText(R.string.opensuccess);
			mStateTextView.setTextColor(Color.rgb(17, 140, 97));
			mStatename.setVisibility(View.GONE);
			mSelectButton.setText(R.string.got_it);
			mHintText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mCloseView:
			//关闭
			finish();
			break;
		case R.id.mSelectButton:
			// Code "1": asks the server to start the meeting and shows the outcome in place.
			if(select.equals("1")){
				ECloudApp app = ECloudApp.i();
				String usercode = app.getLoginInfo().getLoginName();
				// The token is read from preferences named by the packagename string; a missing
				// token is sent as an empty string.
				SharedPreferences sp = app.getSharedPreferences(app.getResources().getString(R.string.packagename), MODE_PRIVATE);
				String token = sp.getString("token", "");

				// Not cancelable by touch, but the back key still dismisses it through
				// onKeyListener.
				showProgressDialog(false);
				NetInterface netInter = new NetInterface(MeeTingActivity.this);
				netInter.getMeetingStart(new NetInterfaceCallBack() {
					@Override
					public void onNetResult(String interfaceAction, String result) {
						
						// An empty reply leaves the screen as it was, and only the dialog is
						// hidden.
						if(!TextUtils.isEmpty(result)){
							Gson gson = new Gson();
			                // Code "0" means the meeting started. Both branches use the same icon
			                // and green colour and hide the button and hint. Only the status
			                // string differs.
			                OpenMeetingRes openMeetingRes = gson.fromJson(result.toString(), OpenMeetingRes.class);
			                String	resultcode = openMeetingRes.getCode();
							if("0".equals(resultcode)){
								mSignView.setBackgroundResource(R.drawable.siginview);
								mStateTextView.setText(R.string.meeting_yes);
								mStateTextView.setTextColor(Color.rgb(17, 140, 97));
								String info = "";
								// The qualified field is needed here because the callback
								// parameter named result hides the activity's result field.
								if (TextUtils.isEmpty(MeeTingActivity.this.result)) {
									info = getResources().getString(R.string.economic_analysis_meeting);
								} else {
									info = MeeTingActivity.this.result;
								}
								mStatename.setText(info);
								mSelectButton.setVisibility(View.GONE);
								mHintText.setVisibility(View.GONE);
							}else{
								mSignView.setBackgroundResource(R.drawable.siginview);
								mStateTextView.setText(R.string.Start_meeting_failure);
								mStateTextView.setTextColor(Color.rgb(17, 140, 97));
								String info = "";
								if (TextUtils.isEmpty(MeeTingActivity.this.result)) {
									info = getResources().getString(R.string.economic_analysis_meeting);
								} else {
									info = MeeTingActivity.this.result;
								}
								mStatename.setText(info);
								mSelectButton.setVisibility(View.GONE);
								mHintText.setVisibility(View.GONE);
							}
							
						}
						
						// onNetFinished may also call hideProgressDialog; a second call does
						// nothing once the dialog is not showing.
						hideProgressDialog();
					}

					@Override
					public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
						hideProgressDialog();
					}

					@Override
					public void onNetFinished(String interfaceAction) {
						hideProgressDialog();
					}

				}, meetingId, token, usercode);
			}else if(select.equals("2") || select.equals("4")){
				    ECloudApp app = ECloudApp.i();
					String usercode = app.getLoginInfo().getLoginName();
					SharedPreferences sp = app.getSharedPreferences(app.getResources().getString(R.string.packagename), MODE_PRIVATE);
					String token = sp.getString("token", "");
					
					showProgressDialog(false);
					NetInterface netInter = new NetInterface(MeeTingActivity.this);
					netInter.getMeetingRoomById(new NetInterfaceCallBack() {
						@Override
						public void onNetResult(String interfaceAction, String result) {
							// Hidden first because most paths below finish the activity.
							hideProgressDialog();
							if(!TextUtils.isEmpty(result)){
								JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(result);
								try {
									String code = "";
									if (jsonRes.has("code")) {
										code = jsonRes.getString("code");
									}
									String message = "";
									if (jsonRes.has("message")) {
										message = jsonRes.getString("message");
									}
									
									// The "data" object of the reply; it may be null, which the
									// branch below checks.
									JSONObject json_object = ResJSONUtils.getJsonObjectBykey(jsonRes, "data");
									
									
									// With code "0", data present opens the page and finishes, and
									// no data just finishes. With another code, the activity
									// toasts and finishes only when a message is present;
									// otherwise the screen stays open.
									if ("0".equals(code)) {
										//正确返回数据
										 if(json_object != null){
											 //直接打开
											    String companyid = "";
												if (json_object.has("companyId")) {
													companyid = json_object.getString("companyId");
												}
												
												String companyName = "";
												if (json_object.has("companyName")) {
													companyName = json_object.getString("companyName");
												}
												
												// This local hides the meetingId field; the page
												// gets the room id from the reply, not the id from
												// the Intent.
												String meetingId = "";
												if (json_object.has("meetingroomId")) {
													meetingId = json_object.getString("meetingroomId");
												}
												
												ECloudApp app = ECloudApp.i();
												String usercode = app.getLoginInfo().getLoginName();
												SharedPreferences sp = app.getSharedPreferences(app.getResources().getString(R.string.packagename) , MODE_PRIVATE);
												String token  = sp.getString("token", "");
												

												// Query parameters for the page. HashMap does not
												// keep insertion order, so the parameter order in
												// the URL is not fixed. The login name goes in under
												// both usercode and userCode, and the date and time
												// keys are sent empty.
												Map<String, String> shit = new HashMap<String, String>();
												shit.put("TARGET_NEW", "1");// 目标窗口识别标记
												shit.put("VIEWSHOW_NOHEAD", "1");
												shit.put("token", token);// token

												shit.put("usercode", usercode);// 用户编码

												shit.put("begingday", "");// 日期
												shit.put("endday", "");
												shit.put("begingtime", "");
												shit.put("endtime", "");

												shit.put("userCode", usercode);//用户编码
												shit.put("list", String.valueOf(true));//单点标识位
												
												shit.put("companyId", companyid);//公司id
												shit.put("meetingRoomId", meetingId);//会议室id
												shit.put("saoma", String.valueOf(true));//扫码标识位
												try {
													// The company name is URL-encoded twice. For
													// example, a space becomes "+" and then "%2B". If
													// encoding throws, companyName is left out of the
													// map.
													String strname = URLEncoder.encode(companyName, "utf-8");
													String stringname2 = URLEncoder.encode(strname,
															"utf-8");
													shit.put("companyName", stringname2);//公司名称
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												StringBuilder sb = new StringBuilder();
												// Each entry is appended as "&key=value" after
												// Const.meetingurl plus Const.meet_webview; only
												// companyName is encoded, and the other values go in
												// as they are.
												sb.append(Const.meetingurl + Const.meet_webview);
												for (Map.Entry<String, String> me : shit.entrySet()) {
													sb.append("&")
															.append(me.getKey())
															.append("=")
															.append(me.getValue());
												}
												String url = sb.toString();
												
												Intent intent = new Intent(MeeTingActivity.this, BrowserActivity.class);
												intent.putExtra("url", url);
												intent.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
												startActivity(intent);
												MeeTingActivity.this.finish();
										 }else{
											 MeeTingActivity.this.finish(); 
										 }
									}else{
										if(!StringUtils.isNull(message)){
											Toast.makeText(MeeTingActivity.this, message, Toast.LENGTH_SHORT).show();
											MeeTingActivity.this.finish();
										}
									}
								} catch (Exception e) {
									// A JSON error on any field also closes the screen.
									e.printStackTrace();
									MeeTingActivity.this.finish();
								}
							}
						}

						@Override
						public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
							hideProgressDialog();
							// A network failure shows a toast but keeps the screen open, so the
							// button can be pressed again.
							String erroinfo = getResources().getString(R.string.network_requests_fail);
							Toast.makeText(MeeTingActivity.this, erroinfo, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onNetFinished(String interfaceAction) {
							hideProgressDialog();
						}

					}, meetingId, token, usercode);
			}else if(select.equals("5")){
				//关闭
				finish();
			}else if(select.equals("6")){
				finish();
			}
			break;
		}
	}

	/**
	 * Bound to the looper of the thread that builds the activity; every message reaches
	 * processMessage.
	 */
	public  Handler  basicHandler = new BasicHandle();
    class BasicHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isDispatch = false;
            if (!isDispatch) {
                processMessage(msg);
            }
        }
    }
    
    public static final int REFLASH_SHOWING = 4097;
    public static final int CANCAL_SHOWING = 4098;
    /**
     * REFLASH_SHOWING shows a non-cancelable dialog and CANCAL_SHOWING hides it; other codes are
     * ignored.
     */
    protected void processMessage(Message msg){
        switch(msg.what){
        
            case REFLASH_SHOWING:
                showProgressDialog(false);
                break;
            case CANCAL_SHOWING:
                hideProgressDialog();
                break;
            default:
        }
    }

   protected RunningDialog runningDialog;

    /**
     * A back key-down dismisses the dialog; returning false leaves the key event unconsumed.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideProgressDialog();
            }
            return false;
        }
    };

    /**
     * Does nothing when the dialog is missing or already showing; cancelability is set after show.
     */
    public void showProgressDialog(boolean isCancelable) {
        if (null != runningDialog && !runningDialog.isShowing()) {
            runningDialog.show();
            runningDialog.setCancelable(isCancelable);
            runningDialog.setOnKeyListener(onKeyListener);
        }
    }

    /**
     * Sets cancelability before show and clears the key listener, so back closes the dialog only
     * when isCancelable is true.
     */
    public void showProgressDialog1(boolean isCancelable) {
        if (null != runningDialog && !runningDialog.isShowing()) {
            runningDialog.setCancelable(isCancelable);
            runningDialog.show();
            runningDialog.setOnKeyListener(null);
        }
    }
	
    public void hideProgressDialog() {
        if (null != runningDialog && runningDialog.isShowing()) {
        	runningDialog.dismiss();
        }
    }
}
