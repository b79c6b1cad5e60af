/*
 * Wraps the caller's click listener so that each click first runs it, then disables the button and
 * counts down 60 seconds on a Handler. Each tick shows the seconds left, the saved text comes back
 * at zero, and detaching removes the pending tick.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后先执行调用者的点击事件，再倒数60秒，期间不可点击
 */
public class TimeButton extends Button {
	private static final int SECONDS = 60;
	private final Handler mHandler = new Handler();
	private CharSequence mText;
	private int mLeft;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Pre-decrement: the click shows 60, the ticks show 59 down to 1, and the tick that
			// reaches 0 restores the text.
			if (--mLeft > 0) {
				setText(mLeft + "秒后重新获取");
				mHandler.postDelayed(this, 1000);
			} else {
				setText(mText);
				setEnabled(true);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v);
				mText = getText();
				mLeft = SECONDS;
				setEnabled(false);
				setText(mLeft + "秒后重新获取");
				mHandler.postDelayed(mTick, 1000);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
