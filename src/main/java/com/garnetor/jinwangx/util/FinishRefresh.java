/*
 * Ends a pull-to-refresh list's refreshing state one step later. The empty background task makes
 * onRefreshComplete run on the main thread after the current callback returns.
 */
package com.garnetor.jinwangx.util;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

// 结束下拉刷新(不能在刷新回调里直接结束，所以放到下一轮)
public class FinishRefresh extends AsyncTask<Void, Void, Void> {
	private PullToRefreshListView listView;

	public FinishRefresh(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Nothing to do here. The task exists only to defer onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listView.onRefreshComplete();
	}
}
