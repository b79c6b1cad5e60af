/*
 * Shows a grid of photos for WriteBlog, inflating a new cell on each getView call. A Painting with
 * an empty local path is the add cell: it shows the add-picture image and opens WriteBlog's dialog
 * when tapped. Other cells load their file as a bitmap and show a check mark when the photo is
 * selected. Tapping a photo flips the mark and reports the new state through
 * WriteBlog.setCheckImg.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.WriteBlog;
import com.garnetor.jinwangx.bean.Painting;
import com.garnetor.jinwangx.util.FileUtil;

import java.util.List;

// 选取照片数据适配器
public class PaintingListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Painting> list;
	private Context mContext;
	private WriteBlog writeBlog;

	public PaintingListAdapter(Context context, List<Painting> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		// The context must be a WriteBlog, or this cast throws ClassCastException when the adapter
		// is created.
		writeBlog = (WriteBlog) context;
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
		final ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_gv_painting, null);
		holder.ivImg = (ImageView) convertView
				.findViewById(R.id.itemGvPainting_ivImg);
		holder.ivChecked = (ImageView) convertView
				.findViewById(R.id.itemGvPainting_ivChecked);
		convertView.setTag(holder);

		if (list.get(position).getLocalUrl().equals("")) {
			holder.ivImg.setBackgroundResource(R.drawable.btn_add_pic);
		} else {
			Bitmap bitmap = FileUtil.getLoacalBitmap(list.get(position)
					.getLocalUrl());
			// If the file yields no bitmap, the launcher icon is shown in its place.
			if (bitmap == null) {
				holder.ivImg.setImageResource(R.drawable.ic_launcher);
			} else {
				holder.ivImg.setImageBitmap(bitmap);
			}

			if (list.get(position).getIsChecked()) {
				holder.ivChecked.setVisibility(View.VISIBLE);
			} else {
				holder.ivChecked.setVisibility(View.GONE);
			}
		}

		holder.ivImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getLocalUrl().equals("")) {
					writeBlog.showDialog();
				} else {
					// The current state is read from the Painting at tap time. The mark is changed
					// here at once, and WriteBlog is told the position and the new value.
					if (list.get(position).getIsChecked()) {
						holder.ivChecked.setVisibility(View.GONE);
						writeBlog.setCheckImg(position, false);
					} else {
						holder.ivChecked.setVisibility(View.VISIBLE);
						writeBlog.setCheckImg(position, true);
					}
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public ImageView ivImg;
		public ImageView ivChecked;
	}
}
