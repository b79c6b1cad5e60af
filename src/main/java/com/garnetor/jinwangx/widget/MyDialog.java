/*
 * Static builders for three AlertDialog styles, each reporting the choice through its own listener
 * interface. The alert adds up to two extra buttons that return their labels. The timed dialog
 * counts down on a Handler bound to the calling thread's Looper and confirms by itself at zero.
 * The list dialog returns the tapped row's text.
 */
package com.garnetor.jinwangx.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 提示框、倒计时提示框和列表选择框
 */
public class MyDialog {

	/**
	 * 提示框：取消按钮回调cancel()，其他按钮回调confirm(按钮文字)
	 */
	public static void showAlertView(Context context, int icon, String title, String message,
			String cancel, final String[] others, final OnAlertViewClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(icon)
				.setTitle(title).setMessage(message);
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.cancel();
			}
		});
		if (others != null) {
			// 最多两个其他按钮：第一个为确定位，第二个为中间位
			for (int i = 0; i < others.length && i < 2; i++) {
				// Copied into a final local so each click handler keeps its own label.
				final String text = others[i];
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.confirm(text);
					}
				};
				if (i == 0) {
					builder.setPositiveButton(text, click);
				} else {
					builder.setNeutralButton(text, click);
				}
			}
		}
		// Closing it with back or an outside touch calls no listener method.
		builder.show();
	}

	/**
	 * 倒计时提示框：显示“剩余秒数+message”，点按钮或倒数到0时回调confirm()
	 */
	public static void showTimeAlertDialog(Context context, int icon, String title,
			final String message, String button, final int seconds,
			final OnTimeAlertViewClickListener listener) {
		final Handler handler = new Handler();
		final AlertDialog dialog = new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(seconds + message).setCancelable(false).create();
		final Runnable tick = new Runnable() {
			// The counter belongs to the runnable and is decremented before each check.
			int left = seconds;

			@Override
			public void run() {
				// With seconds = 3, the message reads 3, then 2 after one second and 1 after two.
				// At three seconds the dialog closes and confirm runs.
				if (--left > 0) {
					dialog.setMessage(left + message);
					handler.postDelayed(this, 1000);
				} else {
					dialog.dismiss();
					listener.confirm();
				}
			}
		};
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Removing the pending tick stops the countdown from calling confirm a
						// second time. The button itself closes the dialog.
						handler.removeCallbacks(tick);
						listener.confirm();
					}
				});
		dialog.show();
		// The first tick is posted after show, so the starting number stays visible for a full
		// second.
		handler.postDelayed(tick, 1000);
	}

	/**
	 * 列表选择框：点击一行回调confirm(该行文字)
	 */
	public static void ShowDialog(Context context, String title, final String[] items,
			final DialogItemClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index into items.
						listener.confirm(items[which]);
					}
				}).show();
	}

	public interface OnAlertViewClickListener {
		public void confirm(String result);

		public void cancel();
	}

	public interface OnTimeAlertViewClickListener {
		public void confirm();
	}

	public interface DialogItemClickListener {
		public void confirm(String result);
	}
}
