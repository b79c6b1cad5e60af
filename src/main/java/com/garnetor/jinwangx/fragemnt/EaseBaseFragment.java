/*
 * Subclasses must implement both hooks. Since they run from onActivityCreated, the fragment's view
 * and its activity already exist when they are called.
 */
package com.garnetor.jinwangx.fragemnt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 视图创建好以后依次调用 initView、setUpView
 */
public abstract class EaseBaseFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected abstract void initView();

	protected abstract void setUpView();
}
