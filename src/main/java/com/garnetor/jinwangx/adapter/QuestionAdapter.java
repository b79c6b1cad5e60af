/*
 * Binds BlogEntity rows to the item_blog_list3 layout: avatar, author, relative post time, title,
 * attention count, click count and up to three title images. getView reuses rows through a
 * ViewHolder kept as the view's tag. For each position it picks a three-image strip, a single
 * image or no images, based on the comma-separated titleimg field. Image paths without http are
 * joined to the site base before ImageLoader loads them, and avatars and title images use separate
 * display options.
 */
package com.garnetor.jinwangx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.DateTools;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

	private List<BlogEntity> list;
	private Context context;

	private boolean isFromMain;
	private boolean islike = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	LayoutInflater inflater = null;

	/**
	 * useroptions holds the display settings for avatars and options holds them for the
	 * title-image strip; both come from Options at construction.
	 */
	DisplayImageOptions useroptions;
	DisplayImageOptions options;

	public QuestionAdapter(List<BlogEntity> list, Context context) {
		this.list = list;
		this.context = context;
		this.useroptions = Options.getUserOptions();
		this.options = Options.getListOptions();
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty, so an adapter built with no data shows zero rows.
		return list == null ? 0 : list.size();
	}

	public BlogEntity getItem(int position) {
		if (list == null || list.size() == 0)
			return null;
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_blog_list3, null);

			mHolder.ask_img = (CircleImageView) convertView.findViewById(R.id.ask_user_img);
			mHolder.ask_name = (TextView) convertView.findViewById(R.id.askname);
			mHolder.ask_time = (TextView) convertView.findViewById(R.id.askfocus);
			mHolder.ask_context = (TextView) convertView.findViewById(R.id.ask_comment);
			mHolder.ask_type = (TextView) convertView.findViewById(R.id.asktype);
			mHolder.ask_zan = (TextView) convertView.findViewById(R.id.askzan);

			mHolder.item_image_0 = (ImageView) convertView.findViewById(R.id.item_image_0);
			mHolder.item_image_1 = (ImageView) convertView.findViewById(R.id.item_image_1);
			mHolder.item_image_2 = (ImageView) convertView.findViewById(R.id.item_image_2);

			convertView.setTag(mHolder);
		} else
			mHolder = (ViewHolder) convertView.getTag();
		// Every view below is set on each call, in both branches, because a recycled row still
		// shows the previous position's images and visibility.
		BlogEntity blog = list.get(position);
		String titleImg = blog.getTitleimg();
		if (titleImg != null && !titleImg.equals("")) {
			String[] array = titleImg.split(",");
			// Three or more entries fill all three slots, and entries past the third are ignored;
			// for example "a.jpg,b.jpg,c.jpg,d.jpg" loads a, b and c.
			if (3 <= array.length) {
				mHolder.item_image_0.setVisibility(View.VISIBLE);
				mHolder.item_image_2.setVisibility(View.VISIBLE);
				mHolder.item_image_1.setVisibility(View.VISIBLE);
				// The http test runs on the whole field, not on each entry, so a single full
				// address makes every entry load unchanged.
				if (titleImg.indexOf("http") != -1) {
					String[] titleImgs = titleImg.split(",");

					imageLoader.displayImage(titleImgs[0], mHolder.item_image_0, options);
					imageLoader.displayImage(titleImgs[1], mHolder.item_image_1, options);
					imageLoader.displayImage(titleImgs[2], mHolder.item_image_2, options);
				} else {
					String[] titleImgs = titleImg.split(",");
					imageLoader.displayImage(MyTools.getAppendString("http://www.portal.example", titleImgs[0]),
							mHolder.item_image_0, options);
					imageLoader.displayImage(MyTools.getAppendString("http://www.portal.example", titleImgs[1]),
							mHolder.item_image_1, options);
					imageLoader.displayImage(MyTools.getAppendString("http://www.portal.example", titleImgs[2]),
							mHolder.item_image_2, options);
				}
			} else {
				// With one or two entries only the first is loaded. The other two slots become
				// INVISIBLE rather than GONE, so they still take up their layout space, and they
				// get the bg drawable so that no stale image stays in them.
				mHolder.item_image_0.setVisibility(View.VISIBLE);
				mHolder.item_image_2.setVisibility(View.INVISIBLE);
				mHolder.item_image_1.setVisibility(View.INVISIBLE);
				mHolder.item_image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.bg));
				mHolder.item_image_1.setImageDrawable(context.getResources().getDrawable(R.drawable.bg));

				if (titleImg.indexOf("http") != -1) {
					// The tag records the address being loaded into this slot.
					mHolder.item_image_0.setTag(array[0]);
					imageLoader.displayImage(array[0], mHolder.item_image_0, options);

				} else {
					mHolder.item_image_0.setTag(MyTools.getAppendString("http://www.portal.example", array[0]));
					imageLoader.displayImage(MyTools.getAppendString("http://www.portal.example", array[0]), mHolder.item_image_0,
							options);
				}
			}
		} else {
			// A null or empty field resets all three drawables and then hides the slots with GONE,
			// so they take no space in the row.
			mHolder.item_image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.bg));
			mHolder.item_image_1.setImageDrawable(context.getResources().getDrawable(R.drawable.bg));
			mHolder.item_image_0.setImageDrawable(context.getResources().getDrawable(R.drawable.bg));
			mHolder.item_image_2.setVisibility(View.GONE);
			mHolder.item_image_1.setVisibility(View.GONE);
			mHolder.item_image_0.setVisibility(View.GONE);
		}

		String headImg = blog.getHeadimg();
		// A null or empty head image falls back to Common.setImageView with user_boy as the
		// default drawable. Otherwise the image is loaded like the title images and joined to the
		// site base when it lacks http.
		if (headImg != null && !headImg.equals("")) {
			if (headImg.indexOf("http") != -1) {
				imageLoader.displayImage(headImg, mHolder.ask_img, useroptions);
			} else {
				imageLoader.displayImage(MyTools.getAppendString("http://www.portal.example", headImg), mHolder.ask_img, useroptions);
			}
		} else {
			mHolder.ask_img.setTag(headImg);
			Common.setImageView(mHolder.ask_img, headImg, R.drawable.user_boy);
		}

		if (list.get(position).getUsername() != null) {
			mHolder.ask_name.setText(list.get(position).getUsername());
		} else {
			// A missing username shows the fixed placeholder text instead.
			mHolder.ask_name.setText("来客户端用户");
		}

		if (list.get(position).getClick() > 0) {
			mHolder.ask_zan.setText(String.valueOf(list.get(position).getClick()));
		} else {
			mHolder.ask_zan.setText(String.valueOf(list.get(position).getClick()));
		}

		if (list.get(position).getPosttime() != null) {
			mHolder.ask_time.setText(DateTools.getTimeBefore(list.get(position).getPosttime()));
		} else {
			// Without a post time, the time slot shows the literal "unknow".
			mHolder.ask_time.setText("unknow");
		}

		// The type slot shows the attention count, while ask_zan above shows the click count.
		mHolder.ask_type.setText(String.valueOf(list.get(position).getAttnumber()));
		if (list.get(position).getTitle() != null) {
			mHolder.ask_context.setText(list.get(position).getTitle());
		} else {
			mHolder.ask_context.setText("暂无新闻");
		}

		return convertView;
	}

	static class ViewHolder {
		CircleImageView ask_img;
		TextView ask_name;
		TextView ask_time;
		TextView ask_context;
		TextView ask_type;
		LinearLayout line;
		TextView user_name;
		TextView user_time;
		TextView user_context;
		LinearLayout reply;
		LinearLayout bottom_comment;
		TextView ask_zan;
		ImageView item_image_0;
		ImageView item_image_1;
		ImageView item_image_2;
	}
}
