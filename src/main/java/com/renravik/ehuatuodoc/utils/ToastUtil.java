/*
 * Shows a short, centered toast built from the view_tips layout, with the given icon and message.
 */
package com.renravik.ehuatuodoc.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetia.zgxh.R;

/**
 * 带图标的 Toast
 * 
 */
public class ToastUtil {

	public static void showToastView(Context context, int iconRes, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		((ImageView) view.findViewById(R.id.tips_icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		// Built with new Toast and setView, since makeText only fills in its own text layout.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
