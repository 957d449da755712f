/*
 * Lets the user pick a region at three levels, one country, one state inside it and any number of
 * cities inside that state, and returns the choice as a RegionResult in the "region" extra. Each
 * level's options come from OrganizationDAO.getRegion with companyid and the parent region id,
 * where 0 gives the top level. An incoming "region" extra restores earlier picks into the labels
 * and selection fields. Picking a different country clears the state and cities, and picking a
 * different state clears the cities, so lower picks are not kept under a new parent.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.RegionResult;
import com.calsalia.ecloud.model.UserRegion;
import com.calsalia.ecloud.store.OrganizationDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class RegionSelectActivity extends BaseActivity{

	public static final String TAG = "RegionSelectActivity";
	private TextView tvCountry,tvState,tvCity;
	private OrganizationDAO dao;
	/**
	 * Region ids of the chosen country and state, where 0 means none is chosen; select_state and
	 * select_city do nothing while their parent is 0.
	 */
	private int selectCountry,selectState;
	private HashSet<Integer> selectCitys;
	/**
	 * Positions of the current choice in the state and country lists; -1 leaves nothing checked
	 * when the dialog opens.
	 */
	private int stateIndex=-1,countryIndex = -1;
	private String stateNameArray[],countryNameArray[],cityNameArray[];
	private ArrayList<UserRegion> states,countrys,citys;
	/**
	 * Matches citys and cityNameArray index for index; the multi-choice dialog reads it for its
	 * initial checks and its listener updates it.
	 */
	private boolean[] citySelectFlag ;
	private RegionResult regionResult,result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_region_select);
		initView();
	}
	
	private void initView(){
		initHeader();
		setTopTitle(R.string.chat_select_region_lable);
		selectCitys = new HashSet<Integer>();
		tvCountry = (TextView)findViewById(R.id.tv_country);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvCity = (TextView)findViewById(R.id.tv_city);
		
		Serializable serializableExtra = getIntent().getSerializableExtra("region");
		if(serializableExtra!=null){
			regionResult = (RegionResult)serializableExtra;
		}
		
		dao = OrganizationDAO.getInstance();
		if(regionResult!=null){
			selectCountry = regionResult.getSelectCountry();
			// A state id of 0 in the extra means no state was chosen, so the state label stays
			// empty.
			if(regionResult.getSelectState()!=0){
				selectState = regionResult.getSelectState();
				tvState.setText(dao.getRegionName(selectState));
			}
			if(regionResult.getSelectCity().size()>0){
				selectCitys = regionResult.getSelectCity();
				Iterator<Integer> iterator = selectCitys.iterator();
				// Each name is added with a leading comma and substring(1) drops the first one,
				// e.g. cities A and B give ",A,B" and then "A,B"; the size check above ensures the
				// string is not empty.
				String cityName = "";
				
				while(iterator.hasNext()){
					int regionid = (Integer)iterator.next();
					cityName +=","+dao.getRegionName(regionid);
				}
				tvCity.setText(cityName.substring(1));
			}
		}
		
		// Parent id 0 gives the countries; countryIndex is set where the restored country matches,
		// so the country dialog opens with that country checked.
		countrys = dao.getRegion(companyid,0);
		countryNameArray = new String[countrys.size()];
		for(int i= 0;i<countrys.size();i++){
			countryNameArray[i] = countrys.get(i).toString();
			if((selectCountry)==countrys.get(i).getRegionid()){
				countryIndex = i;
				tvCountry.setText(countrys.get(i).toString());
			}
		}
	}
	
	public void submit_click(View v){
		Intent result1 = new Intent();
		result = new RegionResult();
		// Without a country no result is set and the caller gets RESULT_CANCELED. Otherwise the
		// label joins country, state and cities with "/" and skips empty levels, e.g.
		// "Country/State/A,B".
		if(selectCountry!=0){
			result.setSelectCountry(selectCountry);
			result.setSelectState(selectState);
			result.setSelectCity(selectCitys);
			String resultStr = tvCountry.getText().toString();
			if(selectState!=0)resultStr += "/"+tvState.getText().toString();
			if(selectCitys.size()>0)resultStr +="/"+tvCity.getText().toString();
			result.setResult(resultStr);
			result1.putExtra("region", result);
			setResult(RESULT_OK, result1);
		}
		finish();
	}

	@SuppressWarnings("deprecation")
	public void select_country(View v){
		// Managed dialog: onCreateDialog builds it on the first showDialog(1) call, and later
		// calls reuse that same dialog.
		showDialog(1);
	}
	
	public void select_state(View v){
		if(selectCountry!=0){
			// The state list is loaded again on each call because it depends on the current
			// country.
			states = dao.getRegion(companyid,selectCountry);
			stateNameArray = new String[states.size()];
			for(int i= 0;i<states.size();i++){
				stateNameArray[i] = states.get(i).toString();
				if(selectState==states.get(i).getRegionid()){
					stateIndex = i;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.province));
			builder.setSingleChoiceItems(stateNameArray, stateIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tvState.setText(stateNameArray[which]);
					selectState = states.get(which).getRegionid();
					// Choosing a different state clears the chosen cities and their label;
					// choosing the same state again keeps them.
					if(stateIndex!=which){
						selectCitys.clear();
						tvCity.setText("");
					}
					stateIndex = which;
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		}
	}
	
	public void select_city(View v){
		if(selectState!=0){
			citys = dao.getRegion(companyid,selectState);
			cityNameArray = new String[citys.size()];
			citySelectFlag = new boolean[citys.size()];
			// Pre-checks the cities already in selectCitys, so reopening the dialog shows the
			// earlier picks.
			for(int i = 0;i<citys.size();i++){
				cityNameArray[i] = citys.get(i).toString();
				if(selectCitys.contains(citys.get(i).getRegionid())){
					citySelectFlag[i] = true;
				}else{
					citySelectFlag[i] = false;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setTitle(getResources().getString(R.string.region));
			builder.setMultiChoiceItems(cityNameArray, citySelectFlag,new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,boolean isChecked) {
					citySelectFlag[which] = isChecked;
					String results = "";
					if(isChecked){//加入城市集合
						selectCitys.add(citys.get(which).getRegionid());
					}else{//从集合中删除对应的城市
						selectCitys.remove(citys.get(which).getRegionid()); 
					}
					// The label is rebuilt from all flags on every toggle; when none remain
					// checked, results is empty and the label is cleared.
					for(int i = 0;i<citySelectFlag.length;i++){
						if(citySelectFlag[i]){
							results +=","+cityNameArray[i];
						}
					}
					if(results.length()>1){
						tvCity.setText(results.substring(1));//去除字串中“，”号
					}else{
						tvCity.setText(results);
					}
				}
			});
			// The button only closes the dialog, since the item listener has already applied each
			// choice.
			builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id){
        Dialog dialog = null;
        switch(id){
        case 1:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(getResources().getString(R.string.country));
    		builder.setSingleChoiceItems(countryNameArray, countryIndex,new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				tvCountry.setText(countryNameArray[which]);
    				int country = countrys.get(which).getRegionid();
    				// A new country clears the state, its dialog index and the cities; choosing
    				// the same country again keeps them.
    				if(country!=selectCountry){
    					tvState.setText("");
    					selectState = 0;
    					stateIndex = -1;
    					selectCitys.clear(); 
    					tvCity.setText("");
    				}
    				selectCountry = country;
    				dialog.dismiss();
    			}
    		});
        	dialog = builder.create();
            break;
        default:
            break;
        }
        return dialog;
    }
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
}
