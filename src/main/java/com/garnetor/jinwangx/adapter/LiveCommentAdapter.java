/*
 * Binds LiveCommentEntity objects to live_comment_item rows. The avatar goes to the ImageLoader
 * singleton with the user display options, and the name, time and text go into TextViews
 * unchanged. The list is held by reference, so new comments appear after the caller adds them and
 * notifies the adapter.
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
import com.garnetor.jinwangx.bean.LiveCommentEntity;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** Live comment rows: avatar, name, time and text. */
public class LiveCommentAdapter extends BaseAdapter {
	private List<LiveCommentEntity> list;
	private LayoutInflater inflater;

	public LiveCommentAdapter(List<LiveCommentEntity> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LiveCommentEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// live_comment_item must hold the liveItem_ivHead, liveItem_tvName, liveItem_tvTime
			// and liveItem_tvContent ids that are looked up below.
			convertView = inflater.inflate(R.layout.live_comment_item, null);
		}
		LiveCommentEntity comm = list.get(position);
		// An avatar string containing "http" is used as a full URL. Otherwise, for example for a
		// bare file path, it is combined with MyConstants.IMAGE_URL through
		// MyTools.getAppendString before loading.
		ImageLoader.getInstance().displayImage(comm.getHeadimg().indexOf("http") != -1 ? comm.getHeadimg()
				: MyTools.getAppendString(MyConstants.IMAGE_URL, comm.getHeadimg()),
				(ImageView) convertView.findViewById(R.id.liveItem_ivHead), Options.getUserOptions());
		((TextView) convertView.findViewById(R.id.liveItem_tvName)).setText(comm.getUsername());
		((TextView) convertView.findViewById(R.id.liveItem_tvTime)).setText(comm.getAddtime());
		((TextView) convertView.findViewById(R.id.liveItem_tvContent)).setText(comm.getContent());
		return convertView;
	}
}
