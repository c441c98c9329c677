/*
 * Keeps at most one loading dialog on screen through a lazily created shared instance. Starting a
 * dialog first dismisses any earlier one, and stopping clears the reference, so a second stop does
 * nothing.
 */
package com.renravik.ehuatuodoc.view;

import android.app.ProgressDialog;
import android.content.Context;

/** One modal loading dialog at a time. */
public class ProgressDialogUtils {

	private static ProgressDialogUtils instance;
	private ProgressDialog dialog;

	public static ProgressDialogUtils getInstance() {
		if (instance == null)
			instance = new ProgressDialogUtils();
		return instance;
	}

	public void startProgressDialog(Context context) {
		stopProgressDialog(context);
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void stopProgressDialog(Context context) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
