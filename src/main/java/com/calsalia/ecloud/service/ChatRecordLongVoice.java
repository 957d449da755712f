/*
 * Records voice on a background thread into temporary AMR files in the given directory, split into
 * 60-second segments. At each full minute the current recording is stopped, passed to the callback
 * with length 60, and a new file is started. stopRecodeVoice ends recording and sends the last
 * segment if it is at least 2 seconds long. close stops recording and deletes the current file
 * without sending it.
 */
package com.calsalia.ecloud.service;

import com.calsalia.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 聊天语音超过一分钟时，需要录制并发送
 */
public class ChatRecordLongVoice {
	
	
	private RecordVoiceThread voiceThread;
	private VoiceRecorder voiceRecorder;
	
	private File audioFile;
	private String voiceSavePath;
	private SendVoiceCallback voiceCallback;
	
	public ChatRecordLongVoice(String voiceSavePath,SendVoiceCallback voiceCallback) {
		this.voiceSavePath = voiceSavePath;
		this.voiceCallback = voiceCallback;
	}
	
	public void recordVoice(){
		//生成语音文件
		try {
			File iRecAudioDir = new File(voiceSavePath);
			if(!iRecAudioDir.exists()){
				iRecAudioDir.mkdirs();
			}
			audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
			voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
			voiceRecorder.measureStart();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure both fields are cleared, and the recording thread checks voiceRecorder to
			// stop.
			voiceRecorder = null;
			audioFile = null;
		}
	}
	
	public void startRecordVoice(){
		voiceThread = new RecordVoiceThread();
		voiceThread.start();
	}
	
	public void stopRecodeVoice(){
		if(voiceThread != null){
			voiceThread.stopVoice();
		}
	}
	
	public void destory(){
		voiceThread = null;
	}
	
	public void sendVoice(int recordLen){
		// Reads the current audioFile, so it must run before recordVoice replaces that file for
		// the next segment.
		voiceCallback.sendVoice(audioFile.getAbsolutePath(),recordLen,audioFile.getName());
	}
	
	public void close(){
		if(voiceThread != null){
			voiceThread.close();
		}
	}
	
	private class RecordVoiceThread extends Thread{
		
		private boolean isRunning = true;
		private boolean isStop = false;
		private Object object = new Object();
		private long starttime = 0;

		@Override
		public void run() {
			
			starttime = System.currentTimeMillis();
			recordVoice();
			if(voiceRecorder == null){
				return;
			}
			while(true){
				synchronized (object) {
					try {
						if(isRunning){
							// Waits up to 60 seconds. A timeout with isRunning still true marks a
							// full segment, while stopVoice or close wake the thread early.
							object.wait(60000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(isStop){
						voiceRecorder.measureStop();
						audioFile.delete();
						break;
					}else{
						if(isRunning){
							voiceRecorder.measureStop();
							sendVoice(60);
							recordVoice();
							if(voiceRecorder == null){
								break;
							}
							starttime = System.currentTimeMillis();
						}else{
							// Length of this segment in whole seconds; for example, 1.9 seconds
							// gives 1, so nothing is sent.
							int len = (int) ((System.currentTimeMillis() - starttime)/1000);
							voiceRecorder.measureStop();
							if(len >= 2){
								sendVoice(len);
							}
							break;
						}
					}
				}
			}
		}
		
		public void stopVoice(){
			synchronized (object) {
				isRunning = false;
				object.notify();
			}
		}
		
		public void close(){
			synchronized (object) {
				isRunning = false;
				isStop = true;
				object.notify();
			}
		}
	}
	
	public interface SendVoiceCallback{
		void sendVoice(String voicePath,int recordLen,String name);
	}
}
