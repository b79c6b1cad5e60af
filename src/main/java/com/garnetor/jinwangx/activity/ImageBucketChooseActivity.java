/*
 * Reads every image from the device's media store, groups the images by album name and lists the
 * albums, then lists the chosen album's files as a multiple-choice list. The field bucket records
 * which screen is showing: null means the album list, otherwise the file list, and back steps from
 * files to albums. Picks build up in selected across albums, and each ImageItem's isSelected flag
 * mirrors whether it is in that list. The right title-bar button returns WriteBlog.mDataList
 * followed by the new picks.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.ImageBucket;
import com.garnetor.jinwangx.bean.ImageItem;
import com.garnetor.jinwangx.util.CustomConstants;
import com.garnetor.jinwangx.util.IntentConstants;
import com.garnetor.jinwangx.util.UIUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the device's albums; in an album the pictures are checked on and off, together with those
 * WriteBlog already holds at most CustomConstants.MAX_IMAGE_SIZE - 1 (the grid's last cell adds). "完成"
 * returns the whole selection as the "image_list" extra.
 */
public class ImageBucketChooseActivity extends Activity {
	/**
	 * Filled once by initData; a tap's position in the album list is an index into this list.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Holds picks in tap order; the entries are the same objects held in buckets, so an item's
	 * isSelected flag and its membership here change together.
	 */
	private List<ImageItem> selected = new ArrayList<ImageItem>();
	private ImageBucket bucket;// 正在显示的相册，null 时显示相册列表
	private ListView lv;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_bucket_choose);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		findViewById(R.id.titleBar_btnBack).setOnClickListener(viewClick);
		findViewById(R.id.titleBar_btnRight).setOnClickListener(viewClick);
		lv = (ListView) findViewById(R.id.imageBucket_lv);
		lv.setOnItemClickListener(itemClick);
		initData();
		showBuckets();
	}

	private void initData() {
		// A LinkedHashMap keeps the albums in the order their first image comes from the cursor; a
		// plain HashMap would shuffle the album list.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, null);
		// A null cursor skips the loop, leaves buckets empty and so shows the no-data text.
		while (cursor != null && cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.sourcePath = cursor.getString(1);
			// Images whose album name is null all group under the null key, and the album list
			// shows that name as "null".
			ImageBucket b = map.get(cursor.getString(2));
			if (b == null) {
				b = new ImageBucket();
				b.bucketName = cursor.getString(2);
				b.imageList = new ArrayList<ImageItem>();
				map.put(b.bucketName, b);
			}
			b.imageList.add(item);
			b.count++;
		}
		if (cursor != null)
			cursor.close();
		buckets.addAll(map.values());
		if (buckets.isEmpty()) {
			TextView tvNoData = (TextView) findViewById(R.id.imageBucket_tvNoData);
			tvNoData.setText("没有图片");
			tvNoData.setVisibility(View.VISIBLE);
		}
	}

	private void showBuckets() {
		// Clearing bucket first makes item taps open albums again.
		bucket = null;
		tvTitle.setText("相册");
		List<String> names = new ArrayList<String>();
		for (ImageBucket b : buckets)
			names.add(b.bucketName + "(" + b.count + ")");
		// No choice mode, so album rows show no check marks left over from a file list.
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void showImages(ImageBucket b) {
		bucket = b;
		tvTitle.setText(b.bucketName);
		List<String> names = new ArrayList<String>();
		for (ImageItem item : b.imageList)
			names.add(new File(item.sourcePath).getName());
		// The adapter is rebuilt on each visit, so the check marks are restored from isSelected;
		// for example, two picks made in an album stay checked when it is reopened.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < b.imageList.size(); i++)
			lv.setItemChecked(i, b.imageList.get(i).isSelected);
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (bucket == null) {
				showImages(buckets.get(position));
				return;
			}
			ImageItem item = bucket.imageList.get(position);
			// Only a new pick is capped; unchecking is always allowed. For example, if the cap
			// were 8 with 3 images in WriteBlog and 5 picked here, 3 + 5 >= 8 refuses a sixth.
			if (!item.isSelected && WriteBlog.mDataList.size() + selected.size() >= CustomConstants.MAX_IMAGE_SIZE - 1) {
				UIUtil.toastShow(ImageBucketChooseActivity.this, "最多选择" + (CustomConstants.MAX_IMAGE_SIZE - 1) + "张图片");
			} else {
				item.isSelected = !item.isSelected;
				if (item.isSelected)
					selected.add(item);
				else
					selected.remove(item);
			}
			// In multiple-choice mode the ListView has already toggled the row before this
			// listener runs, so this resets the row to the item's real state; a refused pick gets
			// unticked.
			lv.setItemChecked(position, item.isSelected);
		}
	};

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routed through onBackPressed so that inside an album the back button returns to the
			// album list instead of closing.
			if (v.getId() == R.id.titleBar_btnBack) {
				onBackPressed();
				return;
			}
			// The images WriteBlog already holds come first and the new picks follow, all copied
			// into a new ArrayList, which is Serializable.
			List<ImageItem> list = new ArrayList<ImageItem>(WriteBlog.mDataList);
			list.addAll(selected);
			Intent data = new Intent();
			data.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) list);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		if (bucket != null)
			showBuckets();
		else
			super.onBackPressed();
	}
}
