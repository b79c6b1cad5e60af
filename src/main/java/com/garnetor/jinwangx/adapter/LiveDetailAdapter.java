/*
 * Renders a live room's LiveDetailEntity feed in live_detail_item rows, and every row is headed by
 * the same reporter avatar and name given to the constructor. Each row's contenttype chooses its
 * body. SEND_PHOTO hides the text and loads content as an image. SEND_VIDEO shows a fixed label
 * that opens content in a video player. Any other type shows content as plain text. The stored
 * Context is kept for starting that player.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.LiveDetailEntity;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** Feed rows of a live room, each under the reporter's avatar and name: text, a photo, or a video opened by a tap. */
public class LiveDetailAdapter extends BaseAdapter {
	private List<LiveDetailEntity> list;
	private Context context;
	private LayoutInflater inflater;
	private String userImg, userName;

	public LiveDetailAdapter(List<LiveDetailEntity> list, Context context, String userImg, String userName) {
		this.list = list;
		this.context = context;
		this.userImg = userImg;
		this.userName = userName;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LiveDetailEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.live_detail_item, null);
		}
		final LiveDetailEntity entity = list.get(position);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// userImg is always passed through MyTools.getAppendString with MyConstants.IMAGE_URL, the
		// same for every row.
		imageLoader.displayImage(MyTools.getAppendString(MyConstants.IMAGE_URL, userImg),
				(ImageView) convertView.findViewById(R.id.liveItem_ivHead), Options.getUserOptions());
		((TextView) convertView.findViewById(R.id.liveItem_tvName)).setText(userName);
		((TextView) convertView.findViewById(R.id.liveItem_tvTime)).setText(entity.getAddtime());
		TextView content = (TextView) convertView.findViewById(R.id.liveItem_tvContent);
		ImageView photo = (ImageView) convertView.findViewById(R.id.liveItem_ivPhoto);
		// The photo and text views swap visibility on every bind, since a recycled row may have
		// held the other kind.
		photo.setVisibility(entity.getContenttype() == MyConstants.SEND_PHOTO ? View.VISIBLE : View.GONE);
		content.setVisibility(entity.getContenttype() == MyConstants.SEND_PHOTO ? View.GONE : View.VISIBLE);
		if (entity.getContenttype() == MyConstants.SEND_PHOTO) {
			imageLoader.displayImage(MyTools.getAppendString(MyConstants.IMAGE_URL, entity.getContent()), photo,
					Options.getListOptions());
		} else if (entity.getContenttype() == MyConstants.SEND_VIDEO) {
			content.setText("[视频]");
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(MyTools.getAppendString(MyConstants.IMAGE_URL, entity.getContent())), "video/*");
					context.startActivity(intent);
				}
			});
		} else {
			content.setText(entity.getContent());
			// Views are recycled, so a text row reused from a video row would still open that old
			// video without this reset. setClickable(false) follows because
			// setOnClickListener(null) leaves the view clickable.
			content.setOnClickListener(null);
			content.setClickable(false);
		}
		return convertView;
	}
}
