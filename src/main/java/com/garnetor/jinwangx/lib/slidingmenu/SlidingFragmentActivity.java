/*
 * Wraps the whole window in one SlidingMenu created in onCreate. Every setContentView overload
 * goes into that menu's content slot, and every setBehindContentView overload goes into its menu
 * slot. toggle, showContent and showMenu forward to the SlidingMenu. Subclasses must call
 * super.onCreate before setting either view, because mSlidingMenu is null until then.
 */
package com.garnetor.jinwangx.lib.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 带侧滑菜单的FragmentActivity：setContentView设置上层内容，setBehindContentView设置下层菜单
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls the superclass version so the override below does not receive this call and try to
		// place the menu inside itself.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int id) {
		// Inflating with the menu as parent but attachToRoot false gives the root its XML layout
		// params without adding it. The next overload then replaces those params with MATCH_PARENT
		// in both directions.
		setContentView(getLayoutInflater().inflate(id, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		// setContent removes any earlier content view first, so calling this again swaps the
		// content rather than stacking views.
		mSlidingMenu.setContent(v);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// The params argument is dropped; setMenu gives the menu its own full-size params with a
		// right margin of the behind offset.
		mSlidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * 只有左侧菜单，没有次级（右侧）菜单
	 */
	@Override
	public void showSecondaryMenu() {
	}

	/**
	 * 本应用没有ActionBar，滑动的总是内容视图
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
