/*
 * A TextView subclass with only the XML-inflation constructor and no added behaviour.
 */
package com.renravik.ehuatuodoc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView1 extends TextView {

	public TextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
