// Stand-in for com.buihha.audiorecorder.Mp3Recorder: records the microphone through MediaRecorder.
package com.buihha.audiorecorder;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;
import android.os.Environment;

import com.renravik.ehuatuodoc.home.expert.AddReplyActivity;

public class Mp3Recorder {
	private MediaRecorder recorder;

	// Writes to the file AddReplyActivity plays and uploads: <external storage>/<AddReplyActivity.voiceFileName>.mp3
	public void startRecording() throws IOException {
		if (recorder != null) {
			return;
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// Writes AAC audio in an MPEG-4 container under a .mp3 name, whereas the library encodes
		// real MP3.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(Environment.getExternalStorageDirectory() + File.separator + AddReplyActivity.voiceFileName + ".mp3");
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			throw e;
		} catch (RuntimeException e) {
			recorder.release();
			recorder = null;
			throw new IOException(e);
		}
	}

	public void stopRecording() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}
}
