/*
 * Fills a chat member grid from ChatMemberModel items, choosing for each item between a member row
 * and one of two plain layouts. getView reads the item type. Types 1 to 3 turn a member row into
 * an add button, a delete button or a blank cell. Types 4 and 5 inflate separate down and up
 * layouts, and any other type shows the member's name, avatar and presence badge. Avatars come
 * from a per-adapter cache of soft bitmap references keyed by user id, then from the album file on
 * disk, then from a status drawable; onDestory recycles whatever the cache still holds.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoad;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatMemberListAdapter extends ArrayAdapter<ChatMemberModel> {

    /**
     * Avatar cache keyed by user id; soft references let the runtime reclaim bitmaps, so a hit can
     * still yield null, and the caller then falls back to the disk read.
     */
    private HashMap<Integer,SoftReference<Bitmap>> imageCache=new HashMap<Integer,SoftReference<Bitmap>>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Read only inside getView, so rows already on screen keep their old delete badge until they
     * are bound again.
     */
    private boolean isDeleteStatus = false;

    public void setDeleteStatus(boolean isDeleteStatus) {
        this.isDeleteStatus = isDeleteStatus;
    }

    public ChatMemberListAdapter(Context context, List<ChatMemberModel> items) {
        super(context, 0, items);
        this.context=context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Types 4 and 5 map to view type 1 and everything else to 0; the result must stay below
     * getViewTypeCount because the list recycles views separately per view type.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMemberModel memberModel=getItem(position);
        if(memberModel.getItemtype()==4||memberModel.getItemtype()==5)
        {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ChatMemberHolder holder = null;
        ChatMemberModel memberModel=getItem(position);

        //根据当前Item类型设置显示
        int type = getItemViewType(position);
        // The list only hands back a convertView of the same view type, so a recycled type-0 view
        // always carries the ChatMemberHolder set below.
        if(type == 0) {
            if (view == null) {
                // The holder goes into the tag so later binds of this view skip findViewById.
                view = mInflater.inflate(R.layout.im_chat_members_item, null);
                holder = new ChatMemberHolder(view);
                view.setTag(holder);
            } else {
                holder = (ChatMemberHolder) view.getTag();
            }
            // Types 1 and 2 reuse the avatar view to show the add or delete button with an empty
            // title, and type 3 hides the icons to leave an empty cell.
            if (memberModel.getItemtype() == 1) {
                holder.leaveico.setVisibility(View.GONE);
                holder.ivDeleteIco.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.im_member_add_button_selector);
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setText("");
            } else if (memberModel.getItemtype() == 2) {
                holder.leaveico.setVisibility(View.GONE);
                holder.ivDeleteIco.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.im_member_del_button_selector);
                holder.title.setText("");
            } else if (memberModel.getItemtype() == 3) {
                holder.leaveico.setVisibility(View.GONE);
                holder.ivDeleteIco.setVisibility(View.GONE);
                holder.ivEditIcon.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.title.setText("");
            } else {
                // Ordinary member: the delete badge follows the adapter-wide flag set through
                // setDeleteStatus.
                if (isDeleteStatus) {
                    holder.ivDeleteIco.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDeleteIco.setVisibility(View.GONE);
                }
                holder.icon.setVisibility(View.VISIBLE);
                showNameText(memberModel, holder);
                showUserAlbum(memberModel, holder);
            }
            //如果是群聊
            if (memberModel.getUsername() != null && memberModel.getChatid() != null && memberModel.getChatid().length() > 0) {
                // Runs after showNameText, so for members ChatDAO reports through isSelfGroup for
                // this chat, the orange color overrides the gray set there.
                if(ChatDAO.getInstance().isSelfGroup(memberModel.getChatid(),memberModel.getUserid())){
                    holder.title.setTextColor(Color.parseColor("#FF8C00"));
                }
            }

        }
        else {

            // These rows are inflated fresh on every call, ignoring convertView, and get no holder
            // or tag.
            if(memberModel.getItemtype() == 4){
                view =mInflater.inflate(R.layout.im_chat_members_item_down, null);
            }else if(memberModel.getItemtype() == 5){
                view =mInflater.inflate(R.layout.im_chat_members_item_up, null);
            }
        }
        return view;
    }

    /**
     * Resets the title to gray before setting the name, so a recycled row starts from the default
     * color; getView may recolor it afterwards.
     */
    @SuppressLint("ResourceAsColor")
	private void showNameText(ChatMemberModel model,ChatMemberHolder holder) {
        ECloudApp.i().getUserOnLineType(model.getUserid());
        holder.title.setTextColor(context.getResources().getColor(R.color.search_gray));
        holder.title.setText(model.getUsername());
    }

    /**
     * Chooses the avatar and then the presence badge for one member. The avatar step compares the
     * server's album update time with the local one to decide whether the cache may be used and
     * whether user info is requested again.
     */
    private void showUserAlbum(ChatMemberModel model,ChatMemberHolder holder) {
        int userid = model.getUserid();
        int localalbumtime=OrganizationDAO.getInstance().getAlbumUpdateTime(userid);//本地头像更新时间
        int seralbumtime    = OrganizationDAO.getInstance().getSerAlbumUpdateTime(userid);
        int logintype=model.getState();
        int onlinetype = ECloudApp.i().getUserOnLineType(userid);
        // With a local update time of 0 and no album path from FileHelper, only the sex-based
        // status drawable is shown, and user info is requested with flag 0.
        if(localalbumtime==0 && "".equals(FileHelper.getAlbum(userid))){
            int resid=ImageUtil.getUserStatusRes(userid,model.getSex());
            holder.icon.setImageResource(resid);
            ECloudApp.i().getUserInfo(userid, 0);
        }else {
            Bitmap bitmap = null;
            // The server's copy is newer: a cached bitmap is shown once and evicted, and the disk
            // image read below is not put back in the cache.
            if (seralbumtime>localalbumtime) {
                if(imageCache.containsKey(userid))
                {
                    SoftReference<Bitmap> softreference = imageCache.get(userid);
                    bitmap = softreference.get();
                    imageCache.remove(userid);
                    holder.icon.setImageBitmap(bitmap);
                }
                // A cache miss or a cleared soft reference falls through to reading the album file
                // at 90 by 120 and rounding its corners by 10.
                if(bitmap == null) {
                    bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
                    if(bitmap != null)
                    {
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                        holder.icon.setImageBitmap(bitmap);
                    }
                }
                // Neither cache nor disk gave an image, so the sex-based status drawable fills the
                // slot.
                if(bitmap == null){
                    int resid=ImageUtil.getUserStatusRes(userid,model.getSex());
                    holder.icon.setImageResource(resid);
                }
                // The newer server time leads to a user info request with flag 1.
                ECloudApp.i().getUserInfo(userid,1);
            } else {
                // The local copy is current, so a disk hit is cached and later binds of this user
                // skip the file read.
                if(imageCache.containsKey(userid))
                {
                    SoftReference<Bitmap> softreference = imageCache.get(userid);
                    bitmap = softreference.get();
                    holder.icon.setImageBitmap(bitmap);
                }
                if(bitmap == null) {
                    bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
                    if(bitmap != null)
                    {
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                        imageCache.put(userid,new SoftReference<Bitmap>(bitmap));
                        holder.icon.setImageBitmap(bitmap);
                    }
                }
                if(bitmap == null){
                    int resid=ImageUtil.getUserStatusRes(userid,model.getSex());
                    holder.icon.setImageResource(resid);
                }
            }
        }
        // onlinetype takes priority: 0 or 3 shows offline and 2 shows away. Only otherwise does
        // the model's state choose phone (1 or 2) or PC (3), and any other value hides the badge.
        // Example: onlinetype 1 with state 3 shows the PC badge.
        if(onlinetype==0 || onlinetype==3)
        {
            //离线
            holder.leaveico.setVisibility(View.VISIBLE);
            holder.leaveico.setImageResource(R.drawable.state_offline);
        }else if(onlinetype==2)
        {
            //离开
            holder.leaveico.setVisibility(View.VISIBLE);
            holder.leaveico.setImageResource(R.drawable.state_leave);
        }else if(logintype==1 || logintype==2)
        {
            //mobile online
            holder.leaveico.setImageResource(R.drawable.state_phone);
            holder.leaveico.setVisibility(View.VISIBLE);
        }else if(logintype==3)
        {
            //pc online
            holder.leaveico.setImageResource(R.drawable.state_pc);
            holder.leaveico.setVisibility(View.VISIBLE);
        }else
        {
            holder.leaveico.setVisibility(View.GONE);
        }

    }

    /**
     * Worker that takes members from a queue in order and downloads each one's album. On success
     * it stores the model's album value as that user's local album update time. run ends as soon
     * as it finds the queue empty.
     */
    private class DownLoadUserAlbum extends Thread
    {
        private Vector<ChatMemberModel> queue=new Vector<ChatMemberModel>();
        private boolean isRunning;
        private AlbumDownLoad albumDownLoad;
        /**
         * User ids ever queued on this worker; ids are never removed, so each user is queued at
         * most once per instance.
         */
        private HashSet<Integer> downloading = new HashSet<Integer>();
        private OrganizationDAO dao= OrganizationDAO.getInstance();
        public DownLoadUserAlbum()
        {
            albumDownLoad=new AlbumDownLoad(ChatMemberListAdapter.this.getContext());
        }

        @Override
        public void run()
        {
            Log.v("ChatMemberListAdapter", "下载用户头像");
            isRunning=true;
            while (isRunning)
            {
                ChatMemberModel mode=null;
                // The queue lock is held only while the head item is taken, so notifyRun is not
                // blocked during a download.
                synchronized (queue)
                {
                    if(!queue.isEmpty())
                    {
                        mode=queue.remove(0);
                    }
                    else
                    {
                        break;
                    }
                }
                boolean isDone=albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(), mode.getUserid(), 1);
                if(isDone)
                {
                    // Integer.parseInt throws NumberFormatException when the album string is not a
                    // whole number, which ends run.
                    dao.saveAlbumUpdateTime(mode.getUserid(), Integer.parseInt(mode.getAlbum()));
                }
            }
            Log.v("ChatMemberListAdapter", "结束下载用户头像");
        }

        /**
         * Adds the member only if its id has not been queued before on this worker.
         */
        public void notifyRun(ChatMemberModel user)
        {
            synchronized (queue)
            {
                if(!downloading.contains(user.getUserid()))
                {
                    downloading.add(user.getUserid());
                    queue.add(user);
                    queue.notify();
                }
            }
        }

        public boolean isRunning()
        {
            return isRunning;
        }

        /**
         * Sets the flag under the queue lock; the loop checks it before taking the next item, so a
         * download already in progress completes first.
         */
        public void stopRun()
        {
            synchronized (queue)
            {
                isRunning = false;
                queue.notify();
            }
        }
    }

    /**
     * Holds the adapter directly; any message it handles triggers notifyDataSetChanged, so visible
     * rows rebind and reread their avatars.
     */
    static class UpdateAlbumHandler extends Handler
    {
        private ChatMemberListAdapter adapter;
        public UpdateAlbumHandler(ChatMemberListAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Recycles each cached bitmap that is still alive, then empties the cache. Views still showing
     * one of those bitmaps must not draw it again, since drawing a recycled bitmap throws.
     */
    public void onDestory() {
    	for (SoftReference<Bitmap> softReference : imageCache.values()) {
    		Bitmap bmp = softReference.get();
    		if(bmp != null && !bmp.isRecycled()) {
    		    bmp.recycle();
    		}
		}
    	System.gc();
    	imageCache.clear();
    }

}
