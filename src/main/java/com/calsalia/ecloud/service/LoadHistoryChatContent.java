/*
 * Runs a background thread that serves queued requests for pages of a chat window's history. Each
 * request is counted and paged through ChatDAO, one page of up to PAGESIZE records is loaded, and
 * the result goes to the listener. notifyContentLoad queues a request and wakes the thread,
 * stopLoad ends it, and both share the queue's lock with run.
 */
package com.calsalia.ecloud.service;

import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

public class LoadHistoryChatContent extends Thread{
	
	private static final int PAGESIZE=100;
	
	private int userid;//自己的id
	private String chatid;//聊天窗口id
	
	
	private Vector<HistoryModel> queue;
	private boolean isRunning;
	private ChatDAO chatDAO;
	
	/**
	 * Chat time of the last record in the previous page, passed to the next load; kept only for
	 * requests of type 2.
	 */
	private int lastDate=0;
	
	private LoadHistoryMessageLisenter lisenter;
	public LoadHistoryChatContent(int myuserid,String chatid,LoadHistoryMessageLisenter lisenter) {
		isRunning=true;
		this.userid=myuserid;
		this.chatid=chatid;
		chatDAO=ChatDAO.getInstance();
		queue = new Vector<HistoryModel>();
		this.lisenter=lisenter;
	}

	@Override
	public void run() {
		while(isRunning){
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (!isRunning) {
						break;
					} else {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				if (!queue.isEmpty()) {
					HistoryModel model = queue.remove(0);
					ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
					//type不为2时重置lastDate
					if(model.type!=2){
						lastDate=0;
					}
					String queryParam = model.queryParam;
					int total = chatDAO.getChatContentTotalCount(chatid,
							userid, model.queryParam);// 总条数
					int page = model.currentPage;
					// For 250 matches, first is 50 and totalPage is 3, so a request for page 2
					// loads and reports page 3; with 0 matches nothing loads and an empty list is
					// reported.
					int first = total % PAGESIZE;
					int totalPage = first > 0 ? (total/PAGESIZE) + 1 : total
							/ PAGESIZE;
					if(page <= totalPage-1 ){
						chatDAO.loadHistoryChatContent(chatid, PAGESIZE, page, queryParam, list, userid,lastDate);
						page++;
					}
					if(list.size()>0){
						lastDate=list.get(list.size()-1).getChattime();
					}
					// Called while the queue lock is held, so other threads calling
					// notifyContentLoad wait until the listener returns.
					lisenter.loadComplete(totalPage, page,list);
				} else {
					isRunning = false;
					break;
				}
			}
		}
	}
	public void notifyContentLoad(HistoryModel model){
		synchronized (queue) {
			queue.add(model);
			queue.notifyAll();
		}
	}
	
	public void stopLoad(){
		synchronized (queue) {
			isRunning=false;
			queue.notifyAll();
		}
	}
	public boolean isRunning(){
		return isRunning;
	}
	public class HistoryModel{
		public int currentPage;
		public String queryParam;
		public int type;
	}
	public interface LoadHistoryMessageLisenter{
		void loadComplete(int totalPage,int currentPage,ArrayList<ChatContentModel> chatContentList);
	}
	
}
