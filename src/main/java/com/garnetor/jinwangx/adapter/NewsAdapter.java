/*
 * Binds NewsEntity items to item_news rows with title, source name and post time, plus at most one
 * image. The image comes from the first entry of the comma-separated titleimg string and is hidden
 * when that entry is empty.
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
import com.garnetor.jinwangx.bean.NewsEntity;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 新闻列表: title, source, time and the first title image. The list is kept by reference, so
 * callers append to it and notify.
 */
public class NewsAdapter extends BaseAdapter {
	private List<NewsEntity> list;
	private LayoutInflater inflater;

	public NewsAdapter(Context context, List<NewsEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_news, null);
		NewsEntity news = list.get(position);
		((TextView) convertView.findViewById(R.id.itemNews_tvTitle)).setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.itemNews_tvSource)).setText(news.getUsername());
		((TextView) convertView.findViewById(R.id.itemNews_tvTime)).setText(news.getPosttime());
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.itemNews_ivImg);
		// Only the first comma-separated entry is used, so "a.jpg,b.jpg" gives "a.jpg". Null, ""
		// and ",b.jpg" all give "", which hides the image.
		String img = news.getTitleimg() == null ? "" : news.getTitleimg().split(",")[0];
		// Visibility is set on every bind, so a recycled row that showed an image hides it again
		// when this item has none.
		ivImg.setVisibility(img.equals("") ? View.GONE : View.VISIBLE);
		// The entry is combined with a fixed news host by MyTools.getAppendString, not with
		// MyConstants.IMAGE_URL.
		if (!img.equals(""))
			ImageLoader.getInstance().displayImage(MyTools.getAppendString("http://www.newsportal.example", img), ivImg,
					Options.getListOptions());
		return convertView;
	}
}
