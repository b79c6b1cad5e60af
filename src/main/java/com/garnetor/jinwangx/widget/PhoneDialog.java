/*
 * Shows a list dialog whose rows use the platform select_dialog_item layout, with icons[i] drawn
 * left of items[i]. icons needs at least as many entries as items. Tapping a row passes its text
 * to the listener, and the dialog closes itself.
 */
package com.garnetor.jinwangx.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 图片来源选择框（相册/拍照）：每行一个图标和文字，点击后关闭并回调该行文字
 */
public class PhoneDialog {

	public static void showPhotoDialog(Context context, String title, final int[] icons,
			final String[] items, final MyDialogItemOnClick listener) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The platform row is a TextView, so the icon can be set on it as a compound
				// drawable.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
				// The gap between icon and text equals the row's left padding.
				row.setCompoundDrawablePadding(row.getPaddingLeft());
				return row;
			}
		};
		new AlertDialog.Builder(context).setTitle(title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.itemSelect(items[which]);
					}
				}).show();
	}

	public interface MyDialogItemOnClick {
		public void itemSelect(String item);
	}
}
