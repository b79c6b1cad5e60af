/*
 * Declares what an activity hosting a SlidingMenu offers: setting the view behind the content,
 * reaching the menu, and switching between content, primary menu and secondary menu, or toggling.
 */
package com.garnetor.jinwangx.lib.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
  // 设置Activity显示的内容为Menu的内容
  public void setBehindContentView(int id);

  // 设置Activity显示的内容为Menu的内容
  public void setBehindContentView(View v);

  // 设置Activity的内容为Menu的内容
  public void setBehindContentView(View v, ViewGroup.LayoutParams params);

  // 返回滑动菜单
  public SlidingMenu getSlidingMenu();

  // 切换滑动菜单
  public void toggle();

  // 显示内容
  public void showContent();

  // 显示菜单
  public void showMenu();

  // 显示次级菜单
  public void showSecondaryMenu();

  public void setSlidingActionBarEnabled(boolean b);

}
