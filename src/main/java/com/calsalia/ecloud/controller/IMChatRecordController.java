/*
 * Pages through the user's stored chats 50 at a time and deletes either one chat or all chats
 * together with their attachment folders. Each load call recomputes the page count from the DAO
 * total, fetches the current page and advances it, and resetCurrentPage starts over. Deletions run
 * on an AsyncTask behind a progress dialog.
 */
package com.calsalia.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.ChatRecordScreen;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class IMChatRecordController {

	private Context context;
	private ChatDAO chatDao;
	private ProgressDialog progressDialog;
	
	private static final int PAGESIZE = 50;
	private int mUserid = 0;
	private String usercode = "";
	
	private int totalCount = 0;
	private int totalPage = 0;
	private int currentPage = 0;
	

	public IMChatRecordController(ChatRecordScreen context, int userid,String usercode){
		this.context = (Context) context;
		chatDao = ChatDAO.getInstance();
		mUserid = userid;
		this.usercode = usercode;
	}	
	
	public ArrayList<ChatModel> load(String searchText){
		ArrayList<ChatModel> result = new ArrayList<ChatModel>();
		totalCount = chatDao.getChatTotalCount(mUserid);
		// For example, 120 chats give 120/50 = 2 with a remainder of 20, so there are 3 pages; 0
		// chats give 0 pages and nothing is loaded.
		int mod = totalCount % PAGESIZE;
		totalPage = totalCount / PAGESIZE;
		if(mod > 0)
			totalPage ++;

		// Once the last page has been read, the method returns an empty list and currentPage stops
		// advancing. The total comes from getChatTotalCount, which receives only the user id and
		// not searchText.
		if(currentPage <= totalPage - 1){
			chatDao.loadChat(PAGESIZE, currentPage, mUserid, searchText, result);
			currentPage ++;
		}
		return result;
	}
	
	public int getTotalPage(){
		return totalPage;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public void resetCurrentPage(){
		currentPage = 0;
	}
	
	/**
	* 说明：删除全部聊天内容</br>
	 */
	public void deleteAllChat()
	{
		progressDialog = ProgressDialog.show(context, null, this.context.getResources().getString(R.string.deleting), false, false);
		DeleteChatTask deleteChatTask = new DeleteChatTask();
		// An empty string selects the delete-all path in the task.
		deleteChatTask.execute("");
	}
	/**
	* 说明：删除某个聊天内容</br>
	 */
	public void deleteChat(String chatid)
	{
		progressDialog = ProgressDialog.show(context, null, this.context.getResources().getString(R.string.deleting), false, false);
		DeleteChatTask deleteChatTask = new DeleteChatTask();
		deleteChatTask.execute(chatid);
	}
	
	/**
	 * Returns true once every page has been loaded, and returns true right away when there are 0
	 * pages.
	 */
	public boolean isPageEnd(){
		if(currentPage > totalPage-1)
		{
			return true;
		}
		return false;
	}
	
	private class DeleteChatTask  extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String chatid = params[0];
			// An empty id clears every chat for the user, calls DeleteGroupTimespan with an empty
			// string, and removes the user's whole attachment directory.
			if(TextUtils.isEmpty(chatid)){
				chatDao.deleteAllChat(mUserid);
				chatDao.DeleteGroupTimespan("");
				File f = new File(FileHelper.ecloud_root + "/"+ usercode +"/");
				FileHelper.deleteDir(f);
			}else{
				chatDao.deleteChat(chatid,mUserid);
				chatDao.DeleteGroupTimespan(chatid);
				File f = new File(FileHelper.ecloud_root+ "/"+ usercode + "/" + chatid+"/");
				FileHelper.deleteDir(f);
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(progressDialog !=null ) progressDialog.dismiss();
		}
	}
}
