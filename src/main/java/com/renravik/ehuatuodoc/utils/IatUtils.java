/*
 * Singleton around the platform SpeechRecognizer that appends recognized speech to an EditText.
 * Each start call first releases any earlier recognizer, so only one session runs at a time. It
 * then listens for free-form speech in "zh-CN". The top match is appended to the field, and any
 * error just shows a retry toast. Callers release the recognizer through onDestroy when they are
 * done with it.
 */
package com.renravik.ehuatuodoc.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 语音听写：识别结果追加到输入框
 * 
 */
public class IatUtils {
	private static IatUtils instance = new IatUtils();
	private SpeechRecognizer recognizer;

	public static IatUtils getInstance() {
		return instance;
	}

	public void start(final Activity activity, final EditText editText) {
		// Drops the previous recognizer together with its listener, which still held the earlier
		// activity and EditText.
		onDestroy();
		recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
		recognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				if (list != null && !list.isEmpty()) {
					// Index 0 is the top-ranked result. It is appended to the existing text, and
					// the cursor then moves to the end.
					editText.append(list.get(0));
					editText.setSelection(editText.length());
				}
			}

			@Override
			public void onError(int error) {
				Toast.makeText(activity, "没有听清，请再说一遍！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onReadyForSpeech(Bundle params) {
				Toast.makeText(activity, "请开始说话…", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBeginningOfSpeech() {
			}

			@Override
			public void onRmsChanged(float rmsdB) {
			}

			@Override
			public void onBufferReceived(byte[] buffer) {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
			}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		recognizer.startListening(intent);
	}

	/** 释放识别器 */
	public void onDestroy() {
		if (recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
	}
}
