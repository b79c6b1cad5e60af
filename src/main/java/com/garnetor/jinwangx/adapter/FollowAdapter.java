/*
 * Fills askbar_item rows from FollowEntity objects with a background image, an avatar, the topic
 * user, the title and the follower count. Both images go to the shared ImageLoader singleton,
 * which loads them into the row's ImageViews with the list or user display options from Options.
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
import com.garnetor.jinwangx.bean.FollowEntity;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The topics the user follows, shown like the topic list rows.
 */
public class FollowAdapter extends BaseAdapter {
	private List<FollowEntity> list;
	private LayoutInflater inflater;

	public FollowAdapter(List<FollowEntity> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FollowEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.askbar_item, null);
		// item is read once per bind. follownum is later passed through String.valueOf because
		// TextView.setText with an int looks up a string resource id.
		FollowEntity item = list.get(position);
		// The background path is always combined with MyConstants.IMAGE_URL by
		// MyTools.getAppendString.
		ImageLoader.getInstance().displayImage(MyTools.getAppendString(MyConstants.IMAGE_URL, item.getBgimg()),
				(ImageView) convertView.findViewById(R.id.iv_ask_bg), Options.getListOptions());
		// An avatar string that contains "http" anywhere is used as it stands. Any other value,
		// such as a bare path, is first combined with MyConstants.IMAGE_URL.
		ImageLoader.getInstance().displayImage(item.getHeadimg().indexOf("http") != -1 ? item.getHeadimg()
				: MyTools.getAppendString(MyConstants.IMAGE_URL, item.getHeadimg()),
				(ImageView) convertView.findViewById(R.id.askimg), Options.getUserOptions());
		((TextView) convertView.findViewById(R.id.askname)).setText(item.getTopicuser());
		((TextView) convertView.findViewById(R.id.askcount)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.askfocus)).setText(String.valueOf(item.getFollownum()));
		return convertView;
	}
}
