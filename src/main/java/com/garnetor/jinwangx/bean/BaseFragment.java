/*
 * Calls lazyLoad each time the fragment is reported visible, so subclasses must cope with repeated
 * calls; isVisible keeps the latest hint.
 */
package com.garnetor.jinwangx.bean;

import android.support.v4.app.Fragment;

/**
 * 懒加载：页面对用户可见时才调用 lazyLoad
 */
public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisible) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
