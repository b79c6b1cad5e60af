/*
 * Keeps a single-line EditText's drawables in step with its text: a search icon on the left, plus
 * a clear icon on the right only while there is text.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 搜索输入框：左边搜索图标，有文字时右边显示清除图标，点它清空输入
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		showIcons();
	}

	private void showIcons() {
		setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0,
				length() > 0 ? android.R.drawable.ic_menu_close_clear_cancel : 0, 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		showIcons();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
