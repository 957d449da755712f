/*
 * Pages through the user's stored broadcasts 30 rows at a time using ChatDAO, and marks them read
 * when the controller is created. Each loadBroadcas call re-counts the rows, loads the current
 * page and advances currentPage; isPageEnd reports when no page is left.
 */
package com.calsalia.ecloud.controller;

import android.content.Context;

import com.calsalia.ecloud.im.data.Broadcast;
import com.calsalia.ecloud.im.data.Chat;
import com.calsalia.ecloud.store.ChatDAO;

import java.util.ArrayList;

public class BroadcastController {

    private ChatDAO chatDao;
    private static final int PAGESIZE = 30;
    private int mUserid = 0;
    private int totalCount = 0;
    private int totalPage = 0;
    private int currentPage = 0;

    /**
     * Marks all of this user's broadcasts read, then notifies both the broadcast and chat URIs so
     * their observers reload.
     */
    public BroadcastController(Context context, int userid) {
        this.chatDao = ChatDAO.getInstance();
        this.mUserid = userid;
        chatDao.updateBroadcastRead(this.mUserid);
        context.getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
        context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
    }

    public ArrayList<com.calsalia.ecloud.model.Broadcast> loadBroadcas() {
        ArrayList<com.calsalia.ecloud.model.Broadcast> broadcastList = new ArrayList<com.calsalia.ecloud.model.Broadcast>();
        // The count is re-read on each call; 65 rows give 65/30 = 2 with remainder 5, so 3 pages.
        totalCount = chatDao.getBroadcastCount(mUserid);
        int mod = totalCount % PAGESIZE;
        totalPage = totalCount / PAGESIZE;
        totalPage = (mod > 0) ? totalPage + 1 : totalPage;
        // Loads only while pages remain; past the last page an empty list is returned and
        // currentPage no longer moves.
        if (currentPage <= totalPage - 1) {
            chatDao.loadBroadcasts(mUserid, PAGESIZE, currentPage,
                    broadcastList);
            currentPage++;
        }
        return broadcastList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void deleteBroadcast(int id) {
        chatDao.deleteBroadcast(id);
    }

    public void deleteBroadcasts() {
        chatDao.deleteBroadcasts(mUserid);
    }

    /**
     * Also true before the first loadBroadcas call and when there are no rows, since totalPage is
     * then 0 and 0 > -1.
     */
    public boolean isPageEnd() {
        return currentPage > totalPage - 1;
    }

}
