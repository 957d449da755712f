/*
 * Builds a scan-error alert with a cancel button and a retry button, where retry reopens the QR
 * scanning screen with the same channel values. The constructor builds the dialog at once, so the
 * message and extras are fixed when the object is created and showErrorTip can be called any time
 * afterwards.
 */
package com.calsalia.ecloud.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.myzxingtest.QrMainActivity;

public class ScanErrorTip {
    private Context context;
    private AlertDialog dialog;
    private String errorTip;
    private String channelData;
    private String channel;
    
    public ScanErrorTip(String errorTip, String channel, String channelData, Context context){
        this.errorTip = errorTip;
        this.channelData = channelData;
        this.context = context;
        this.channel = channel;
        init();
    }
    
    private void init(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage(errorTip);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and does not navigate.
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("重试一下", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, QrMainActivity.class);
                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is
                // not an Activity, such as the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The scanner receives the same channel and channelData that were passed to the
                // constructor, so a retry targets the same channel.
                intent.putExtra("channel", channel);
                intent.putExtra("channelData", channelData);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        // Each call to showErrorTip reuses this one dialog instance.
        dialog = builder.create();
    }
    
    public void showErrorTip(){
        dialog.show();
    }
    
    public boolean checkShowTip(){
        return true;
    }
}
