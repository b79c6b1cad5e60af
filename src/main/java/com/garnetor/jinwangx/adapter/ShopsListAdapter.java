/*
 * Binds a list of News items to recycled rows showing a picture, title, content and comment count.
 * A tap opens ShopDetail with the item's id, picture URL and content. Rows follow the ViewHolder
 * pattern: a row is inflated only when no convertView is given, its holder is kept in the view's
 * tag, and every field and the click handler are bound again on each call, so reused rows never
 * show stale data.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.ShopDetail;
import com.garnetor.jinwangx.bean.News;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

/**
 * 店家列表
 */
public class ShopsListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<News> list;
	private Context mContext;
	
	public ShopsListAdapter(Context context, List<News> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			holder = new ViewHolder();
			// The row is built from item_news_list, so every view id looked up below carries the
			// itemNewsList_ prefix.
			convertView = mInflater.inflate(R.layout.item_news_list, null);
			holder.ivImg=(ImageView) convertView.findViewById(R.id.itemNewsList_ivImg);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.itemNewsList_tvTitle);
			holder.tvContent=(TextView) convertView.findViewById(R.id.itemNewsList_tvContent);
			holder.lltItem=(RelativeLayout) convertView.findViewById(R.id.itemNewsList_lltItem);
			holder.tvCommentsNum=(TextView) convertView.findViewById(R.id.itemNewsList_tvCommentsNum);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is set to this row's URL before Common.setImageViewGone runs, so a recycled
		// ImageView never keeps the previous item's URL in its tag.
		holder.ivImg.setTag(list.get(position).getPicUrl());
		Common.setImageViewGone (holder.ivImg, list.get(position).getPicUrl());
		holder.tvTitle.setText(list.get(position).getTitle());
		holder.tvContent.setText(list.get(position).getContent());
		// The comment count is joined to a fixed label by string concatenation, so a null count
		// would show as the text "null".
		holder.tvCommentsNum.setText("评论："+list.get(position).getComments());
		// The listener is replaced on each bind so that position refers to the item now shown, not
		// the one the recycled row held before.
		holder.lltItem.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ShopDetail.class);
				// The receiving activity reads these extras by the keys "id", "imgUrl" and
				// "content", so renaming a key here needs the same change there.
				intent.putExtra("id", list.get(position).getNewsId());
				intent.putExtra("imgUrl", list.get(position).getPicUrl());
				intent.putExtra("content", list.get(position).getContent());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}
	
	public class ViewHolder {
		public ImageView ivImg;
		public TextView tvTitle,tvContent,tvCommentsNum;
		public RelativeLayout lltItem;
	}

}
