/*
 * Lists LiveEntity rooms in live_item rows, loading the cover through the ImageLoader singleton
 * and filling in the title, status text and user name. The status integer is turned into text by
 * indexing the STATUS table.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** Live room rows: cover, title, status and the reporter's name. */
public class LiveitemAdapter extends BaseAdapter {
	/**
	 * The index must match LiveEntity.status: 0, 1 and 2 pick the three labels in order, so status
	 * 1 shows "正在直播". Any other value has no entry.
	 */
	private static final String[] STATUS = { "即将直播", "正在直播", "直播结束" };
	private List<LiveEntity> list;
	private LayoutInflater inflater;

	public LiveitemAdapter(List<LiveEntity> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LiveEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated once and then reused, and every field below is rewritten on each
		// bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.live_item, null);
		}
		LiveEntity live = list.get(position);
		// The cover path livebg is always combined with MyConstants.IMAGE_URL before loading.
		ImageLoader.getInstance().displayImage(MyTools.getAppendString(MyConstants.IMAGE_URL, live.getLivebg()),
				(ImageView) convertView.findViewById(R.id.liveItem_ivCover), Options.getListOptions());
		((TextView) convertView.findViewById(R.id.liveItem_tvTitle)).setText(live.getTitle());
		((TextView) convertView.findViewById(R.id.liveItem_tvStatus)).setText(STATUS[live.getStatus()]);
		((TextView) convertView.findViewById(R.id.liveItem_tvName)).setText(live.getUsername());
		return convertView;
	}
}
