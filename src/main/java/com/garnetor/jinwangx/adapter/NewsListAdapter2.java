/*
 * Supplies one row per News2 item. getView builds each position's row once and caches it in
 * viewArray; after that the cached row is returned and the passed convertView is ignored. Which
 * image slots a row fills depends on its position and picture count. The first row may show one
 * large picture. Other rows show one thumbnail for one or two pictures, or three thumbnails for
 * three or more. Title, time and summary are always set. A tap opens NewsDetail when the item's
 * Url is empty and JumpTo with that Url otherwise.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.JumpTo;
import com.garnetor.jinwangx.activity.NewsDetail;
import com.garnetor.jinwangx.bean.News2;
import com.garnetor.jinwangx.common.Common;

import java.util.List;

// 新闻公告列表数据适配器
public class NewsListAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<News2> list;
	/**
	 * Holds the built rows, keyed by position. The map is never cleared here, so each position is
	 * inflated at most once per adapter and edits to an item already shown are not redrawn.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();
	private Context mContext;
	private boolean isFromMain;

	public NewsListAdapter2(Context context, List<News2> list,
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (viewArray.get(position) == null) {
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_news_list2, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textView_NewsItem2_Title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.textView_NewsItem2_Time);
			holder.tvSummary = (TextView) convertView
					.findViewById(R.id.textView_NewsItem2_Summary);
			holder.ll = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_News2_listItem);

			// Position 0 is the pinned item and uses only the large image slot. With no pictures,
			// no image slot is filled for it.
			if (position == 0) {
				// 置顶的新闻，显示大图
				if (list.get(position).PictureArray != null
						&& list.get(position).PictureArray.size() > 0) {
					holder.ivImg_Main = (ImageView) convertView
							.findViewById(R.id.imageView_NewsItem2_Main);

					holder.ivImg_Main.setTag(list.get(position).PictureArray
							.get(0));
					Common.setImageViewGone(holder.ivImg_Main, list
							.get(position).PictureArray.get(0));
				}

			} else {
				// 普通新闻，显示缩略图
				if (list.get(position).PictureArray != null) {
					// Example: two pictures fill ivImg_One with the first URL. Five pictures fill
					// the three-image slots with URLs 0, 1 and 2, and pictures past the third are
					// not shown. An empty array fills no slot.
					if (list.get(position).PictureArray.size() > 0
							&& list.get(position).PictureArray.size() < 3) {
						holder.ivImg_One = (ImageView) convertView
								.findViewById(R.id.imageView_NewsItem2_One);

						holder.ivImg_One.setTag(list.get(position).PictureArray
								.get(0));
						Common.setImageViewGone(holder.ivImg_One, list
								.get(position).PictureArray.get(0));

					} else if (list.get(position).PictureArray.size() > 2) {
						holder.ivImg_Three_First = (ImageView) convertView
								.findViewById(R.id.imageView_NewsItem2_Three_First);
						holder.ivImg_Three_Second = (ImageView) convertView
								.findViewById(R.id.imageView_NewsItem2_Three_Second);
						holder.ivImg_Three_Third = (ImageView) convertView
								.findViewById(R.id.imageView_NewsItem2_Three_Third);

						holder.ivImg_Three_First
								.setTag(list.get(position).PictureArray.get(0));
						holder.ivImg_Three_Second
								.setTag(list.get(position).PictureArray.get(1));
						holder.ivImg_Three_Third
								.setTag(list.get(position).PictureArray.get(2));

						Common.setImageViewGone(holder.ivImg_Three_First, list
								.get(position).PictureArray.get(0));
						Common.setImageViewGone(holder.ivImg_Three_Second,
								list.get(position).PictureArray.get(1));
						Common.setImageViewGone(holder.ivImg_Three_Third, list
								.get(position).PictureArray.get(2));
					}
				}
			}

			holder.tvTitle.setText(list.get(position).Title);
			holder.tvTime.setText(list.get(position).PostTime);
			holder.tvSummary.setText(list.get(position).Summary);

			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Url decides the target. When it is empty, the article opens in NewsDetail
					// with ID turned into a String for the id extra. When it is not empty, JumpTo
					// opens with the item's Title and Url.
					if (list.get(position).Url.length() == 0) {
						Intent intent = new Intent(mContext, NewsDetail.class);
						intent.putExtra("isFromMain", isFromMain);
						intent.putExtra("id",
								Integer.toString(list.get(position).ID));
						intent.putExtra("imgUrl", list.get(position).Img);
						intent.putExtra("content", list.get(position).Content);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, JumpTo.class);
						intent.putExtra("Title", list.get(position).Title);
						intent.putExtra("Url", list.get(position).Url);
						// PicUrl is added only when a first picture exists, so JumpTo may receive
						// no PicUrl extra at all.
						if (list.get(position).PictureArray != null
								&& list.get(position).PictureArray.size() > 0) {
							intent.putExtra("PicUrl",
									list.get(position).PictureArray.get(0));
						}
						mContext.startActivity(intent);
					}

				}
			});

			viewArray.put(position, convertView);
		}
		return viewArray.get(position);

	}

	/**
	 * Only the image fields for the case a row takes are looked up, so the other image fields of
	 * that holder stay null.
	 */
	public class ViewHolder {
		public LinearLayout ll;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvSummary;

		// 在一张图片的情况下，只需用ivImg_One
		public ImageView ivImg_One;

		// 在三张图片的情况下，ivImg_One已为空，同时需用ivImg_Three_First/Second/Third
		public ImageView ivImg_Three_First;
		public ImageView ivImg_Three_Second;
		public ImageView ivImg_Three_Third;

		// 在置顶新闻的情况下，用ivImg_Main
		public ImageView ivImg_Main;
	}
}
