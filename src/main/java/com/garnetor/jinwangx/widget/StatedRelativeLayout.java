/*
 * A clickable RelativeLayout that draws a translucent dark layer over its children while pressed.
 * Redrawing on every drawable state change makes the layer appear and disappear with the press.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可点击的条目：按下时蒙上一层半透明灰色
 */
public class StatedRelativeLayout extends RelativeLayout {

	public StatedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(0x33000000);
		}
	}
}
