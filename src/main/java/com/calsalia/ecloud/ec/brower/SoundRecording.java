/*
 * Records one voice clip at a time into a new temp .amr file under the given folder with
 * VoiceRecorder. The last clip plays back through the shared H5VoiceHelper.
 */
package com.calsalia.ecloud.ec.brower;

import com.calsalia.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;

public class SoundRecording {

	private VoiceRecorder recorder = null;
	private File audioFile = null;
	private H5VoiceHelper voicePlayer;
	private String path;

	public SoundRecording(String Filepath) {
		path = Filepath;
		voicePlayer = H5VoiceHelper.getInstance();
	}

	public String getSoundRecordingPath() {
		return audioFile != null ? audioFile.getAbsolutePath() : null;
	}

	public void startSoundRecording() {
		File iRecAudioDir = new File(path);
		if (!iRecAudioDir.exists()) {
			iRecAudioDir.mkdirs();
		}

		try {
			// createTempFile puts random digits between "record" and ".amr", so each recording
			// gets a new file. On failure audioFile is null, getSoundRecordingPath returns null,
			// and playback does nothing.
			audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
		} catch (IOException e) {
			e.printStackTrace();
			audioFile = null;
		}

		if (audioFile != null) {
			recorder = new VoiceRecorder(audioFile.getAbsolutePath());
			recorder.measureStart();
		}
	}

	public void stopSoundRecording() {
		if (recorder != null) {
			recorder.measureStop();
		}

	}

	public void startPlayVoice() {
		if (audioFile != null) {
			voicePlayer.play(audioFile.getAbsoluteFile());
		}
	}

	public void stopPlayVoice() {
		voicePlayer.stop();
	}

}
