/*
 * Image button drawn as a colored circle that darkens while pressed, with its icon centered and
 * not scaled.
 */
package com.renravik.ehuatuodoc.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** Round button with an icon, floating over the page. */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, circle(0xFF1E8F99));
		// The empty state set matches every state, so it must come after the pressed entry;
		// StateListDrawable uses the first entry that matches.
		bg.addState(new int[0], circle(0xFF2AB4C1));
		setBackgroundDrawable(bg);
		setScaleType(ScaleType.CENTER);
	}

	private static GradientDrawable circle(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		return d;
	}

	public void setIcon(int icon) {
		setImageResource(icon);
	}
}
