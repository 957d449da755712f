/*
 * Drives a chat-history screen by marking the chat read, starting a LoadHistoryChatContent loader
 * and sending it query and page requests. Results return through loadComplete, which stores the
 * reported page and passes the models on to the screen. Deleting one record also removes its
 * attachment file. Clearing a chat wipes its records and its folder on a background task behind a
 * modal progress dialog. initialize must run before the other methods, since it creates the DAO,
 * loader and model.
 */
package com.calsalia.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.service.LoadHistoryChatContent;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.ChatContentScreen;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class IMChatContentRecordController implements LoadHistoryChatContent.LoadHistoryMessageLisenter {
	private Context context;
	private String chatid;
	private ChatContentScreen screen;
	private LoadHistoryChatContent.HistoryModel model;
	private LoadHistoryChatContent loadHistoryContent;
	private int currentPage = 0;
	private ProgressDialog progressDialog;
	private int userid;
	private String usercode = "";

	private ChatDAO chatDAO;

	public IMChatContentRecordController(Context context,
			ChatContentScreen screen, String chatid) {
		this.context = context;
		this.chatid = chatid;
		this.screen = screen;
	}

	public void initialize(int userid, String usercode) {
		this.userid = userid;
		this.usercode = usercode;
		this.chatDAO = ChatDAO.getInstance();
		chatDAO.updateMessageRead(chatid, userid);
		loadHistoryContent = new LoadHistoryChatContent(userid, chatid, this);
		loadHistoryContent.start();
		// A single HistoryModel is reused, so each loadChatContent call overwrites the fields of
		// the previous request.
		model = loadHistoryContent.new HistoryModel();
	}

	public void destroy() {
		loadHistoryContent.stopLoad();
	}

	public void loadChatContent(String query, int type) {
		model.queryParam = query;
		// Sends the page last reported by loadComplete, or 0 after resetCurrentPage.
		model.currentPage = currentPage;
		loadHistoryContent.notifyContentLoad(model);

	}

	public void resetCurrentPage() {
		currentPage = 0;
	}

	@Override
	public void loadComplete(int resultCount, int currentPage,
			ArrayList<ChatContentModel> models) {
		// Keeps the loader's page so the next request continues from it.
		this.currentPage = currentPage;
		screen.loadComplete(resultCount, currentPage, models);
	}

	// 删除聊天内容
	public void deleteChatContent(ChatContentModel model) {
		chatDAO.deleteChatContent(chatid, model.getId());
		// Content type 0 is treated as having no attachment file; any other type removes the file
		// at the attachment path if it exists.
		if (model.getContenttype() != 0) {
			File file = new File(model.getAttachment());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public void deleteAllChatContent() {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.deleting), false, false);
		DeleteChatTask deleteChatTask = new DeleteChatTask();
		deleteChatTask.execute();
	}

	private class DeleteChatTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			chatDAO.deleteAllChatContent(chatid, userid);
			// Each user code and chat id has its own folder under ecloud_root.
			File file = new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/");
			FileHelper.deleteDir(file);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
}
