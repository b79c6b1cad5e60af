/*
 * Supplies one row per News item for a list. getView builds a position's row the first time that
 * position is asked for: it fills the picture, title, content, comment count and post time, then
 * caches the row in viewArray. Later requests for that position return the cached row, so the
 * recycled convertView passed in is never used. Tapping a row opens NewsDetail with the item's id,
 * picture URL and content, plus the isFromMain flag given to the constructor.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.NewsDetail;
import com.garnetor.jinwangx.bean.News;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

// 新闻公告列表数据适配器
public class NewsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<News> list;
	/**
	 * Holds the rows already built, keyed by list position. Entries are added in getView and never
	 * removed here, so each position is inflated at most once per adapter.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();
	private Context mContext;
	private boolean isFromMain;

	public NewsListAdapter(Context context, List<News> list,
			boolean isFromMain) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.isFromMain = isFromMain;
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
		// Ids are the positions themselves, so an item's id changes if items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only an unbuilt position inflates a row. Once a row is cached, later calls return it
		// unchanged, so later edits to the News at that position are not shown by this adapter.
		if (viewArray.get(position) == null) {
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_news_list, null);
			holder.ivImg = (ImageView) convertView
					.findViewById(R.id.itemNewsList_ivImg);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.itemNewsList_tvTitle);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.itemNewsList_tvContent);
			holder.lltItem = (RelativeLayout) convertView
					.findViewById(R.id.itemNewsList_lltItem);
			holder.tvCommentsNum = (TextView) convertView
					.findViewById(R.id.itemNewsList_tvCommentsNum);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.itemNewsList_tvTime);

			// The tag is set before Common.setImageViewGone runs, so the view already carries this
			// row's picture URL during that call.
			holder.ivImg.setTag(list.get(position).getPicUrl());
			Common.setImageViewGone(holder.ivImg, list.get(position)
					.getPicUrl());
			holder.tvTitle.setText(list.get(position).getTitle());
			holder.tvContent.setText(list.get(position).getContent());
			holder.tvCommentsNum.setText("评论："
					+ list.get(position).getComments());
			holder.tvTime.setText(list.get(position).getPostTime());

			holder.lltItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the row is built, and the News is read from list
					// at tap time, so the extras come from whatever item then sits at that
					// position.
					Intent intent = new Intent(mContext, NewsDetail.class);
					intent.putExtra("isFromMain", isFromMain);
					intent.putExtra("id", list.get(position).getNewsId());
					intent.putExtra("imgUrl", list.get(position).getPicUrl());
					intent.putExtra("content", list.get(position).getContent());
					mContext.startActivity(intent);
				}
			});

			viewArray.put(position, convertView);
		}
		return viewArray.get(position);

	}

	public class ViewHolder {
		public ImageView ivImg;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvCommentsNum;
		public TextView tvTime;
		public RelativeLayout lltItem;

	}
}
