/*
 * Shows which recipients of one broadcast have replied, in a grid of BroadcastReply entries.
 * initData reads the broadcast id and chat id from the intent and loads the reply map, keyed by
 * user id, from BroadcastDAO. It then parses the stored recipient JSON to choose a mode: every
 * member of a single department without child departments, only the recipients listed under
 * "rank", or, when there are none, a hand-off to BroadcastReplyListActivity. Returning from any
 * started screen reloads the reply map and rebuilds the grid in the same mode.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.MemberGridView;
import com.calsalia.ecloud.im.activity.adapter.BroadcastReplyAdapter;
import com.calsalia.ecloud.model.BroadcastReply;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.store.BroadcastDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.BroadcastreplySortUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：群发通知
 */
public class BroadcastReplyActivity extends BaseActivity {

	private GridView userGridView;
	private BroadcastReplyAdapter adapter;
	private ArrayList<BroadcastReply> replyList;
	private OrganizationDAO orgDao;
	private BroadcastDAO broadcastDAO;
	private long broadcastid;
	private String reciver;
	/**
	 * Maps user id to reply record. The rank loader removes the entries it shows, so afterwards
	 * the map holds only repliers left out of the grid, and those feed the footer count.
	 */
	private HashMap<Integer, BroadcastReply> broadcastReplyList;
	private RelativeLayout moreLayout;
	private TextView tvMorereply;
	private int deptid;
	/**
	 * Set only in initData and fixed afterwards, so refreshes keep the mode first chosen.
	 */
	private boolean showAllDept = false;
	private HashSet<Integer> rankuser = new HashSet<Integer>();;
	
	public static final String	TAG	= "BroadcastReplyActivity";

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_reply);
		initHeaderView();
		initData();



	}
	
	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.yhwy_reply));
		hiddenFunctionButton();
		userGridView = (MemberGridView)findViewById(R.id.user_grid_view);
		tvMorereply = (TextView)findViewById(R.id.tv_morereply);
		moreLayout = (RelativeLayout)findViewById(R.id.more_layout);
		replyList = new ArrayList<BroadcastReply>();
		adapter = new BroadcastReplyAdapter(this, replyList);
		userGridView.setAdapter(adapter);
		
		
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BroadcastReply broadcastReply = replyList.get(position);
				// Clears the unread count in memory and in storage before opening the one-to-one
				// chat, with chat type 0 and the user id as chat id.
				broadcastReply.setReplyNewCount(0);
				broadcastDAO.resetUnReadCount(broadcastid,broadcastReply.getUserid());
				Intent intent = new Intent(BroadcastReplyActivity.this,ChatActivity.class);
				intent.putExtra("subject", broadcastReply.getUsername());
				intent.putExtra("chatid", String.valueOf(broadcastReply.getUserid()));
				intent.putExtra("chattype", 0);
				startActivityForResult(intent, 0);
			}
			
			
		});
	}
	
	public void view_more(View view){
		Intent intent = new Intent(this,BroadcastReplyListActivity.class);
		intent.putExtra("reciver", reciver);
		intent.putExtra("broadcastid", broadcastid);
		startActivityForResult(intent, 0);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		broadcastReplyList = broadcastDAO.getBroadcastReplyList(broadcastid);
		replyList.clear();
		if(!showAllDept) {
			loadRankBroadcastReplyUser();
		} else {
			loadAllBroadcastReplyUser(deptid);

		}
	}
	
	private void initData() {
		broadcastDAO = BroadcastDAO.getInstance();
		orgDao = OrganizationDAO.getInstance();
		
		Intent intent = getIntent();
		String chatid = intent.getStringExtra("chatid");
		String broadcast_id = intent.getStringExtra("broadcastid");
		// The broadcastid extra must be a numeric string, or Long.valueOf throws before any JSON
		// is read.
		broadcastid = Long.valueOf(broadcast_id);
		broadcastReplyList = broadcastDAO.getBroadcastReplyList(broadcastid);
		reciver = broadcastDAO.getBroadcastReciver(chatid);
		try {
			JSONObject data = new JSONObject(reciver);
			JSONObject member = data.getJSONObject("member");
			JSONArray rankdata = member.getJSONArray("rank");
			JSONArray deptdata = member.getJSONArray("deptid");
			JSONArray userdata = member.getJSONArray("userid");
			for (int i = 0; i < rankdata.length(); i++) {
				// Each rank entry must be an integer for this cast. A missing member, rank, deptid
				// or userid key raises JSONException, which is caught below and leaves the grid
				// empty.
				int userid = (Integer) rankdata.get(i);
				rankuser.add(userid);
			}
			
			//当只选择了一个部门并且部门不包含子部门
			if (deptdata.length()==1 && userdata.length()==0) {
				deptid = deptdata.getInt(0);
				// Without child departments the whole department fills the grid, so the link to
				// the full reply list is hidden.
				boolean flag = orgDao.isContainsKeyChildren(deptid);
				if (!flag) {
					showAllDept = true;
					loadAllBroadcastReplyUser(deptid);
					moreLayout.setVisibility(View.GONE);
				}
			}
			// With no departments and as many users as distinct rank ids, for example users [5,7]
			// and rank [5,7], everyone is already in the grid, so the more row is hidden.
			if (deptdata.length()==0 && userdata.length() == rankuser.size()) {
				moreLayout.setVisibility(View.GONE);
			}
			
			if (!showAllDept) {
				if (rankdata.length()>0) {
					
					loadRankBroadcastReplyUser();
				} else {
					// With no rank users, the full list screen takes over and this one finishes.
					Intent Allintent = new Intent(BroadcastReplyActivity.this,BroadcastReplyListActivity.class);
					Allintent.putExtra("reciver", reciver);
					Allintent.putExtra("broadcastid", broadcastid);
					startActivity(Allintent);
					finish();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载所有参与的用户
	 */
	private void loadAllBroadcastReplyUser(final int deptid) {
		new AsyncTask<Void, Void, ArrayList<BroadcastReply>>() {
			@Override
			protected ArrayList<BroadcastReply> doInBackground(Void... params) {
				ArrayList<BroadcastReply> result = new ArrayList<BroadcastReply>();
				HashMap<Integer, BroadcastReply> allBroadcastReply = broadcastDAO.getUserBroadcastReply(deptid);
				Iterator<Integer> useridIterator = broadcastReplyList.keySet().iterator();
				while (useridIterator.hasNext()) {
					int userid = useridIterator.next();
					if (allBroadcastReply.containsKey(userid)) {
						allBroadcastReply.remove(userid);
						result.add(broadcastReplyList.get(userid));
					}
				}
				result.addAll(allBroadcastReply.values());
				//排序
				BroadcastreplySortUtils.sortBroadcastReply(result);
				
				
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<BroadcastReply> result) {
				replyList.addAll(result);
				adapter.notifyDataSetChanged();
			}

		}.execute();
		
	}

	/**
	 * 加载代表用户
	 */
	private void loadRankBroadcastReplyUser() {
		new AsyncTask<Void, Void, ArrayList<BroadcastReply>>() {
			@Override
			protected ArrayList<BroadcastReply> doInBackground(Void... params) {
				ArrayList<BroadcastReply> result = new ArrayList<BroadcastReply>();
				try {
					Iterator<Integer> iterator = rankuser.iterator();
					while(iterator.hasNext()) {
						int userid = iterator.next();
						if (userid!=app.getLoginInfo().getUserid()) {
							if (broadcastReplyList.containsKey(userid)) {
								result.add(broadcastReplyList.remove(userid));
							} else {
								BroadcastReply broadcastReply = new BroadcastReply();
								Employee employee = orgDao.getEmployeeInfo(userid);
								broadcastReply.setSex(employee.getSex());
								broadcastReply.setUsername(employee.getUsername());
								broadcastReply.setLocalalbum(employee.getLocalalbum());
								broadcastReply.setAlbum(employee.getAlbum());
								broadcastReply.setUserid(employee.getUserid());
								result.add(broadcastReply);
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//排序
				BroadcastreplySortUtils.sortBroadcastReply(result);
				
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<BroadcastReply> result) {
				replyList.addAll(result);
				adapter.notifyDataSetChanged();
				// Sums unread counts over the repliers still left in the map. For example, two
				// left with 3 and 1 new replies give 4 unread over 2 people in the footer text.
				Iterator<BroadcastReply> iterator = broadcastReplyList.values().iterator();
				int count = 0;
				while (iterator.hasNext()) {
					count+= iterator.next().getReplyNewCount();
				}
				tvMorereply.setText(String.format("查看更多回复者(%d条未读/%d人)",count,broadcastReplyList.size()));
				
			}

		}.execute();
		
	}
}
