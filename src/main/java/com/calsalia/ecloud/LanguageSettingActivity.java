/*
 * Lets the user choose between two languages and applies the choice by restarting the main screen.
 * initView restores the saved index, "lang_select_index", default 0, and checks that row. Row
 * clicks only move the check mark and remember the index. call, triggered from the header button
 * labelled for saving, applies the index through ECloudApp, stores it and restarts.
 */
package com.calsalia.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsalia.ecloud.ec.activity.adapter.SelectListAdapter;
import com.calsalia.ecloud.ec.activity.adapter.holder.SelectItemHolder;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;

import java.util.ArrayList;

public class LanguageSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	public static final String TAG = "LanguageSettingActivity";
	private ListView langListView;
	private ArrayList<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
	private SelectListAdapter adapter;
	private SharedPreferences mPrefs ;
	private int curLangIndex ;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lang_set);
		initHeader();
		hiddenFunctionButton();
		setFunctionText(getResources().getString(R.string.language_save));
		setTopTitle(R.string.language_setting);
		initView();
	}
	
	
	/**
	 * The order of rows is what the stored index refers to: 0 is Chinese, 1 is English.
	 */
	private void initView(){
		mPrefs = getSharedPreferences(getResources().getString(
				R.string.packagename), 0);
		langListView = (ListView) findViewById(R.id.lang_listview);
		langListView.setOnItemClickListener(this);
		curLangIndex = mPrefs.getInt("lang_select_index", 0);
		listData.add(new SelectItemHolder("中文", false));
		listData.add(new SelectItemHolder("English", false));
		listData.get(curLangIndex).setSelected(true);
		adapter = new SelectListAdapter(this,listData);
		langListView.setAdapter(adapter);
	}
	
	@Override
	protected String getTAG() {
		
		return TAG;
	}
	
	/**
	 * CLEAR_TASK together with NEW_TASK discards the existing back stack, so every screen is
	 * rebuilt under the new language. The login details are passed along to the new main activity.
	 */
	private void restart(){
		Intent intent = new Intent();
		intent.putExtra("isSetLanguage", true);
		intent.putExtra("userId", ECloudApp.i().getLoginInfo().getUserid());
		intent.putExtra("userCode", ECloudApp.i().getLoginInfo().getUsercode());
		intent.putExtra("companyId", ECloudApp.i().getLoginInfo().getCompanyid());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, MainFragmentActivity.class);
		startActivity(intent);
		finish();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing is saved or applied here; a change takes effect only when call runs.
		for(SelectItemHolder item : listData){
			item.setSelected(false);
		}
		listData.get(position).setSelected(true);
		adapter.notifyDataSetChanged();
		curLangIndex = position;
	}


	@Override
	protected void call() {
		ECloudApp.i().switchLanguage(curLangIndex);
		// The index is stored after switchLanguage and before the restart, so the next launch's
		// initView checks the same row.
		mPrefs.edit().putInt("lang_select_index", curLangIndex).commit();
		ECloudApp.i().SetCurrnetLang(curLangIndex);
		this.restart();
	}
}
