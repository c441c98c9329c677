/*
 * Text-to-speech reader around one app-wide TextToSpeech engine. Callers split text with
 * getSegments and pass one segment at a time to start. When a segment ends, their Handler gets
 * what=4 with the utterance id, which is the cue to send the next one. Tts keeps the current
 * segment, so pause stops it and resume replays it from its start. destroy shuts the engine down
 * and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.renravik.ehuatuodoc.utils;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音朗读：逐段朗读，每段读完发送 what=4
 * 
 */
public class SpeekUtil {
	private static SpeekUtil instance;
	public Tts mTts;

	private SpeekUtil(Context context) {
		mTts = new Tts(context);
	}

	public static SpeekUtil getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's activity.
			instance = new SpeekUtil(context.getApplicationContext());
		}
		return instance;
	}

	/** 按句拆分成可朗读的段落 */
	public String[] getSegments(String text) {
		List<String> list = new ArrayList<String>();
		int max = TextToSpeech.getMaxSpeechInputLength();
		// The lookbehind split keeps each sentence mark on its own piece, so "你好。再见！" gives "你好。"
		// and "再见！". Pieces longer than the engine's input limit are cut into chunks, and blank
		// pieces add nothing.
		for (String s : text.split("(?<=[。！？；!?;\\n])")) {
			s = s.trim();
			for (int i = 0; i < s.length(); i += max) {
				list.add(s.substring(i, Math.min(s.length(), i + max)));
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/** 朗读一段，读完后 handler 收到 what=4 */
	public void start(String text, Handler handler) {
		mTts.speak(text, handler);
	}

	/** 停止并释放 */
	public void destroy() {
		mTts.shutdown();
		instance = null;
	}

	/** 朗读器（暂停、继续、停止） */
	public static class Tts implements TextToSpeech.OnInitListener {
		private final TextToSpeech tts;
		private boolean ready;
		private volatile boolean paused;
		private String text;
		private volatile String utteranceId;
		private Handler handler;
		private int count;

		Tts(Context context) {
			tts = new TextToSpeech(context, this);
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String id) {
				}

				@Override
				public void onDone(String id) {
					// Only the latest utterance counts; ids from flushed, paused or stopped speech
					// are ignored.
					if (id.equals(utteranceId) && !paused) {
						utteranceId = null;
						handler.obtainMessage(4, id).sendToTarget();
					}
				}

				@Override
				public void onError(String id) {
					// Errors also send what=4, so the caller moves on to the next segment.
					onDone(id);
				}
			});
		}

		@Override
		public void onInit(int status) {
			ready = status == TextToSpeech.SUCCESS;
			if (ready) {
				tts.setLanguage(Locale.CHINA);
				// Speech that was requested before the engine was ready starts here.
				if (text != null && !paused) {
					say();
				}
			}
		}

		void speak(String text, Handler handler) {
			this.text = text;
			this.handler = handler;
			paused = false;
			if (ready) {
				say();
			}
		}

		private void say() {
			// A new id on each call lets onDone tell the current utterance from older ones.
			utteranceId = String.valueOf(++count);
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
		}

		/** 暂停：停下当前段，继续时从该段开头读 */
		public void pauseSpeaking() {
			paused = true;
			utteranceId = null;
			tts.stop();
		}

		public void resumeSpeaking() {
			if (paused) {
				paused = false;
				if (text != null && ready) {
					say();
				}
			}
		}

		public void stopSpeaking() {
			text = null;
			utteranceId = null;
			tts.stop();
		}

		void shutdown() {
			stopSpeaking();
			tts.shutdown();
		}
	}
}
