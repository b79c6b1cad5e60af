/*
 * Each row is a plain simple_list_item_1 TextView showing one interval label. The click handler
 * reaches the feed through the static LiveNewsActivity.mPager, taking page 0 of that pager's
 * FragmentPagerAdapter as a LiveFragment. This works only while that activity's pager is set up
 * with the feed at index 0.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnetor.jinwangx.activity.LiveNewsActivity;
import com.garnetor.jinwangx.fragemnt.LiveFragment;

import java.util.List;

/**
 * Rows of the feed's refresh intervals ("15s", "30s", "45s", "手动"). A tap shows the choice in tvTime, closes the
 * popup and restarts the feed page's timer at that interval; "手动" stops it (pull to refresh only).
 */
public class TimeAdapter extends BaseAdapter {
	private List<String> list;
	private TextView tvTime;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;

	public TimeAdapter(Context context, List<String> list, TextView tvTime, PopupWindow popupWindow) {
		this.list = list;
		this.tvTime = tvTime;
		this.popupWindow = popupWindow;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		final String time = list.get(position);
		((TextView) convertView).setText(time);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvTime.setText(time);
				popupWindow.dismiss();
				LiveFragment feed = (LiveFragment) ((FragmentPagerAdapter) LiveNewsActivity.mPager.getAdapter()).getItem(0);
				// removeTime is called for every choice, and only labels ending in "s" go on to
				// restart the timer.
				feed.removeTime();
				if (time.endsWith("s")) {
					// A label becomes milliseconds this way: "30s" loses its "s", parses to 30 and
					// becomes 30000. A label ending in "s" without a number before it would throw
					// NumberFormatException.
					int ms = Integer.parseInt(time.replace("s", "")) * 1000;
					feed.Timetorefresh(ms);
					feed.startTime(ms);
				}
			}
		});
		return convertView;
	}
}
