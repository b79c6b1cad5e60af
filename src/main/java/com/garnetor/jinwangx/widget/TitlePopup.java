/*
 * A focusable PopupWindow holding a vertical list of rows built by addAction, shown below an
 * anchor view. Tapping a row dismisses the popup and reports that item and its index to the
 * listener. The transparent background drawable, together with outside-touchable, lets a touch
 * outside the popup close it.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 标题栏下拉弹窗：一列图标加标题，点击一项后关闭并回调该项和它的位置
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private LinearLayout mList;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(width, height);
		mContext = context;
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setBackgroundColor(0xee333333);
		setContentView(mList);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addAction(final ActionItem action) {
		// The index is the child count before the row is added, so positions follow call order
		// from 0.
		final int position = mList.getChildCount();
		TextView row = new TextView(mContext);
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		// The right padding is doubled: 20 dp on the right against 10 dp on the other sides.
		row.setPadding(pad, pad, pad * 2, pad);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTextColor(Color.WHITE);
		row.setText(action.mTitle);
		row.setCompoundDrawablePadding(pad);
		row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after the rows were added is
				// still used.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(action, position);
				}
			}
		});
		mList.addView(row);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 在标题栏按钮下方显示
	 */
	public void show(View view) {
		showAsDropDown(view);
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
