/*
 * Base for the app's screens, providing toasts, a reusable loading dialog, a JSON POST through the
 * shared HTTP client, activity launch helpers and popup windows. postJson shows the loading
 * dialog, and the response handler must call endView to close it. mPopuwindow holds the most
 * recently opened popup; the wheel picker's confirm button dismisses it. bundle and params are
 * protected fields that subclasses reuse between calls.
 */
package com.renravik.ehuatuodoc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 页面基类
 * 
 */
public class BaseActivity extends FragmentActivity {
	protected String message;
	/**
	 * Created once per activity and reused, so keys put earlier remain unless they are overwritten
	 * or the field is replaced.
	 */
	protected Bundle bundle = new Bundle();
	protected RequestParams params;
	protected PopupWindow mPopuwindow;
	private Dialog loadingDialog;

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 显示加载框（已显示时不重复显示） */
	public void loadView() {
		// The dialog and its spinning animation are built on first use only; later calls just show
		// it again.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setContentView(R.layout.loading);
			loadingDialog.findViewById(R.id.img).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.loading_animation));
		}
		// The isShowing check keeps repeated calls from showing the dialog twice.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** 关闭加载框 */
	public void endView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** POST 一个 JSON 实体，显示加载框 */
	public void postJson(String url, Object body, Handler handler, int what) {
		params = new RequestParams();
		params.setContentType("application/json");
		try {
			// If the entity cannot be built, the exception is only printed and the request is
			// still sent without a body entity set.
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(body), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog opens before posting; the handler receiving what must call endView.
		loadView();
		ClientHttp.getInstance().post(url, params, handler, what);
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		// Null extras are allowed and are simply skipped.
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public void startForResultActivity(Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, requestCode);
	}

	/** 底部弹出窗口 */
	public void bottomPopupWindow(int x, int y, View view) {
		// Passing true makes the popup focusable. Together with the background drawable and
		// outside-touchable flag, this lets a touch outside the popup close it.
		mPopuwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopuwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopuwindow.setOutsideTouchable(true);
		// The popup is anchored to the bottom of the window's decor view and shifted by x and y.
		mPopuwindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, x, y);
	}

	/** 在 view 下方弹出列表 */
	public void dropDownPopupWindow(View view, int xOff, int yOff, ListView listView, int width) {
		mPopuwindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopuwindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopuwindow.setOutsideTouchable(true);
		mPopuwindow.showAsDropDown(view, xOff, yOff);
	}

	/** 底部滚轮选择，确定后写入 textView */
	public void wheel(final List<String> list, final TextView textView) {
		View view = getLayoutInflater().inflate(R.layout.wheel, null);
		final NumberPicker picker = (NumberPicker) view.findViewById(R.id.cycleWheelView);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(0);
		// An empty list would give a maximum of -1, so the list must hold at least one entry. The
		// displayed values then number max - min + 1, which equals the list size.
		picker.setMaxValue(list.size() - 1);
		picker.setDisplayedValues(list.toArray(new String[list.size()]));
		picker.setWrapSelectorWheel(false);
		// Preselects the entry equal to the text view's current text, or the first entry when none
		// matches. With list [A, B, C] and text "B", the index is 1.
		int index = list.indexOf(textView.getText().toString());
		picker.setValue(index < 0 ? 0 : index);
		view.findViewById(R.id.picker_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPopuwindow is set by bottomPopupWindow below before any click can happen, so it
				// refers to this popup.
				textView.setText(list.get(picker.getValue()));
				mPopuwindow.dismiss();
			}
		});
		bottomPopupWindow(0, 0, view);
	}
}
