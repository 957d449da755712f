/*
 * Handles uncaught exceptions for the process. handleException prints the stack trace, shows a
 * crash toast on a helper thread and appends the trace to a log file for the day;
 * uncaughtException then waits, either schedules a restart of WelcomeActivity or stops
 * CommunicationService, finishes every tracked activity and kills the process. init must be called
 * with a Context before any crash, because the toast, the alarm and the service call all use
 * mContext.
 */
package com.calsalia.ecloud;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Turns today's date into the log file name, which gives one file per calendar day:
     * yyyy-MM-dd-bug.log.
     */
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);

        // 休眠
        try {
            // The pause gives the toast thread time to show its message before the process is
            // killed.
            Thread.sleep(1500);
            // A restart is scheduled only when the user is not logged out and more than two
            // activities are tracked; with two activities or fewer, the communication service is
            // stopped instead.
            if (!ECloudApp.i().isLogout() && ECloudApp.activityList.size() > 2) {
                // 自动启动
                Intent intent = new Intent();
                intent.setClassName("com.calsalia.ecloud", "com.calsalia.ecloud.WelcomeActivity");
                PendingIntent restartIntent = PendingIntent.getActivity(this.mContext.getApplicationContext(), 0,
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                AlarmManager mgr = (AlarmManager)this.mContext.getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm fires 1000 ms from now, after this process has been killed, and
                // launches WelcomeActivity in a new task.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            } else {
                // 停止通信服务
                Intent i = new Intent(this.mContext, CommunicationService.class);
                i.setAction("com.wanda.ecloud.communication.STOP");
                this.mContext.startService(i);
            }
            // close all activities
            for (Activity activity : ECloudApp.activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            // exit
            android.os.Process.killProcess(android.os.Process.myPid());
            // 退出
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 自定义异常处理方法
     * 
     * @param ex
     * @return 是否处理掉
     */
    private boolean handleException(Throwable ex) {
        // A null throwable gets no toast and no log file.
        if (ex == null) {
            return false;// 默认不处理
        }
        // 打印
        ex.printStackTrace();
        // 显示异常toast
        new Thread() {

            @Override
            public void run() {
                // Toast needs a Looper on the thread that shows it, and this new thread has none,
                // so it prepares one and then loops.
                Looper.prepare();
                Toast.makeText(mContext, R.string.crash_hint, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }

        }.start();
        // 保存到文件
        saveCrashInfo2File(ex);
        return true;
    }

    private void saveCrashInfo2File(Throwable ex) {
        // With no mounted SD card, nothing is written.
        if (!FileHelper.isSDCardMounted()) {
            return;
        }
        try {
            StringWriter wr = new StringWriter();
            PrintWriter pw = new PrintWriter(wr);
            ex.printStackTrace(pw);
            String errorlog = wr.toString();

            // Each entry begins with the current Date's toString on its own line, followed by the
            // stack trace.
            String log = new Date() + "\n" + errorlog + "\n";

            File fileexceptionlog = new File(FileHelper.ecloud_root, sdf1.format(Calendar
                .getInstance().getTime()) + "-bug.log");
            if (!fileexceptionlog.exists()) {
                // 创建文件
                fileexceptionlog.createNewFile();
            }
            // Opened in append mode, so every crash on the same day adds to the end of that day's
            // file instead of overwriting it.
            FileWriter writer = new FileWriter(fileexceptionlog, true);
            writer.write(log);
            writer.flush();
            writer.close();
        } catch (Exception e) {
        }
    }

}
