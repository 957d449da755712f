/*
 * Runs a dispatcher thread that takes queued employees and downloads each one's small portrait on
 * its own worker thread, with ThreadNum gating how many workers run at once. addDownload and the
 * workers share the queue and the downloading id set, both guarded by the queue's monitor, so an
 * id is not queued again while it is pending or in flight. A successful worker records the
 * employee's album update time in OrganizationDAO. When the requester is the logged-in user, it
 * also records the login info's own album time. The dispatcher processes requests only after start
 * is called, and stopDown ends it.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.store.OrganizationDAO;

import java.util.HashSet;
import java.util.Vector;

/**
 * 头像下载管理器，根据通讯录的头像版本号，比较下载
 * 
 */
public class AlbumDownLoadManager extends Thread {

    private static String TAG = "AlbumDownLoadManager";
    /**
     * Holds ids that are queued or downloading; an id leaves only when its worker finishes,
     * whatever the result.
     */
    private HashSet<Integer> downloading;
    private Vector<Employee> queue;
    private int userid;
    private boolean isRunning;
    private Context context;
    private OrganizationDAO dao;
    private ThreadNum threadNum;

    /**
     * 开启下载请求管理线程，等待下载请求
     * 
     * @param context
     *            上下文
     * @param srcid
     *            请求头像的用户id
     */
    public AlbumDownLoadManager(Context context, int srcid) {
        Log.i(TAG, "头像管理创建");
        this.userid = srcid;
        this.context = context;
        queue = new Vector<Employee>();
        downloading = new HashSet<Integer>();
        dao = OrganizationDAO.getInstance();
        threadNum = new ThreadNum();
        isRunning = false;
    }

    /**
     * Loops while isRunning: waits on the queue's monitor for addDownload's notify, takes the
     * oldest request, reserves a worker slot and starts the worker.
     */
    public void run() {
        isRunning = true;
        Log.i(TAG, "头像管理线程启动");
        while (isRunning) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        Log.i(TAG, "没有头像下载,等待");
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;// 中断则取消线程
                    }
                }
                // A wake-up that still finds the queue empty also ends the thread, not only an
                // interrupt.
                if (queue.isEmpty()) {
                    return;// 中断则取消线程
                }
            }
            // 取出第一个请求下载
            final Employee employee = queue.remove(0);
            // Blocks here while five workers hold slots, so requests keep accumulating in the
            // queue until a worker calls reduce.
            threadNum.add();
            new Thread(new Runnable() {
                public void run() {
                    AlbumDownLoad albumDownLoad = new AlbumDownLoad(context);
                    boolean isDone = albumDownLoad.download(userid,
                            employee.getUserid(), 1);
                    if (isDone) {
                        dao.saveAlbumUpdateTime(employee.getUserid(),
                                employee.getAlbumUpdateTime());
                        // userid is the requester passed to the constructor; the self album time
                        // is updated and persisted only when it matches the logged-in user.
                        if (userid == ECloudApp.i().getLoginInfo().getUserid()) {
                            ECloudApp.i().getLoginInfo()
                                    .setalbumtime_self(
                                            employee.getAlbumUpdateTime());
                            OrganizationDAO.getInstance().saveLoginInfoTimestamp(
                                    ECloudApp.i().getLoginInfo());
                        }
                        // The slot is released on both outcomes; on success it is released before
                        // FileHelper.deleteUserAlbum runs for the target id.
                        threadNum.reduce();
                        FileHelper.deleteUserAlbum(employee.getUserid() + "");
                    } else {
                        threadNum.reduce();
                    }
                    synchronized (queue) {
                        // Removing the id under the queue lock lets a later addDownload queue this
                        // employee again.
                        downloading.remove(employee.getUserid());
                    }
                }
            }).start();
        }
    }

    /**
     * 提交头像下载请求
     * 
     * @param employee
     *            待下载头像的用户
     */
    public void addDownload(Employee employee) {
        if (!downloading.contains(employee.getUserid())) {
            synchronized (queue) {
                Log.i(TAG, "新增头像下载");
                downloading.add(employee.getUserid());
                queue.add(employee);
                // Wakes the dispatcher if it is waiting on an empty queue.
                queue.notify();
            }
        }
    }

    /**
     * 停止下载
     */
    public void stopDown() {
        // Clearing the flag stops the loop after the current pass, and the interrupt breaks a wait
        // on the queue so run returns; workers already started run to completion.
        isRunning = false;
        this.interrupt();
        Log.i(TAG, "停止头像下载");
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Counting gate for worker threads: add takes a slot, waiting on this object when nowNum has
     * reached MAX_THREAD, and reduce returns one slot and wakes one waiter.
     */
    class ThreadNum {

        private int MAX_THREAD = 5;// 最大线程数
        private int nowNum = 0;// 当前线程数

        public synchronized void add() {
            if (nowNum >= MAX_THREAD) {
                Log.i(TAG, "子线程数量不足,等待空余子线程");
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt during the wait is only printed; add still goes on to increment
                    // the count.
                    e.printStackTrace();
                }
            }
            nowNum++;
            Log.i(TAG, "开始下载,当前线程数量为:" + nowNum);
        }

        public synchronized void reduce() {
            nowNum--;
            notify();
        }

    }

}
