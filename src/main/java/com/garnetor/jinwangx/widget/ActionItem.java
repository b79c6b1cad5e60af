/*
 * Holds a title and a drawable, resolved once from a resource id at construction. Both fields are
 * public and mutable.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 标题栏弹窗的一项：图标和标题
 */
public class ActionItem {
	public CharSequence mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
