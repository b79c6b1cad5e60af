/*
 * Shows one live broadcast screen. It reads a LiveEntity and Userinfo from the launching Intent
 * and fills the cover image, title and status label, then builds three fragment pages in a
 * ViewPager that the first three tab headers switch between. A fourth header opens a drop-down
 * list of time choices handled by TimeAdapter. Selecting a page restyles the tabs, passes the
 * index to an optional MyPageChangeListener and updates whether MainActivity's sliding menu
 * ignores the pager. The user is refreshed from preferences on resume or from a login result, and
 * the share icon builds a share message from the live's title and background.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.TimeAdapter;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.fragemnt.LiveCommentFragment;
import com.garnetor.jinwangx.fragemnt.LiveDetailsFragment;
import com.garnetor.jinwangx.fragemnt.LiveFragment;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UMShare;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.proguard.k;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class LiveNewsActivity extends FragmentActivity implements
		android.view.View.OnClickListener {
	/**
	 * Static, so it holds the pager of whichever instance ran initView last; isFirst, isEnd and
	 * the tab click listeners all read it.
	 */
	public static ViewPager mPager;
	private Context context;
	private RelativeLayout rltlive, rltcomment, rltlivedetails, rltTime;
	private TextView tvlive, tvcomment, tvlivedetails, tvTime;
	private MyPageChangeListener myPageChangeListener;
	private TextView tv_title;
	private LiveEntity live;
	private SharedPreferences sharedPreferences;
	private ImageView livecover, iv_back, iv_share;
	private View vFilter;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private TimeAdapter adapter;
	/**
	 * Labels for the time popup, copied into itemList by initData; the fourth entry is not a
	 * seconds value.
	 */
	private String[] time = { "15s", "30s", "45s", "手动" };
	/**
	 * Tracks whether the time popup is shown; changePopState flips it and the dismiss listener
	 * resets it.
	 */
	private boolean isOpenPop = false;
	private MyAdapter mAdapter;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private Userinfo userinfo;
	private List<String> itemList;
	private Handler mHandler = new Handler();
	private TextView tv_stop;
	private UMShare umengShare;
	DisplayImageOptions option = Options.getListOptions();
	/**
	 * Stays 0 when the Intent carries no live, and that 0 is what the fragments then receive.
	 */
	private int liveID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_news);
		context = LiveNewsActivity.this;
		// initView must run first because getUserData writes into livecover, tv_title and tv_stop,
		// and getUserData must run before Tab so liveID, live and userinfo are set when they go
		// into the fragment arguments.
		initView();
		getUserData();
		Tab();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		mPager = (ViewPager) findViewById(R.id.livePager);
		rltlive = (RelativeLayout) findViewById(R.id.rl_tlive);
		rltlive.setOnClickListener(new MyOnClickListener(0));
		rltcomment = (RelativeLayout) findViewById(R.id.rltcomment);
		rltcomment.setOnClickListener(new MyOnClickListener(1));
		rltlivedetails = (RelativeLayout) findViewById(R.id.rltlivedetails);
		rltlivedetails.setOnClickListener(new MyOnClickListener(2));
		rltTime = (RelativeLayout) findViewById(R.id.rltTime);
		rltTime.setOnClickListener(this);
		tvlive = (TextView) findViewById(R.id.live);
		tvcomment = (TextView) findViewById(R.id.comment);
		tvlivedetails = (TextView) findViewById(R.id.livedetails);
		tvTime = (TextView) findViewById(R.id.tvTime);
		livecover = (ImageView) findViewById(R.id.livecover);
		inflater = LayoutInflater.from(context);
		vFilter = inflater.inflate(R.layout.popup_window_kind, null);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		tv_stop = (TextView) findViewById(R.id.tv_stop);
		initData();

	}

	/**
	 * Copies the four time labels into a list, in order, because TimeAdapter takes a List rather
	 * than the array.
	 */
	private void initData() {
		itemList = new ArrayList<String>();
		for (int i = 0; i < time.length; i++) {
			itemList.add(time[i]);
		}
	}

	/**
	 * Builds the three pages in fixed order 0, 1, 2, which must match the indexes given to the
	 * MyOnClickListener instances and the cases in onPageSelected.
	 */
	private void Tab() {
		Bundle bundle = new Bundle();
		LiveFragment page1 = new LiveFragment();
		bundle.putInt("liveid", liveID);
		bundle.putSerializable("live", live);
		bundle.putSerializable("user", userinfo);
		// The same Bundle object is handed to all three pages, so the later puts only repeat keys
		// it already holds.
		page1.setArguments(bundle);
		LiveCommentFragment page2 = new LiveCommentFragment();
		bundle.putInt("liveid", liveID);
		bundle.putSerializable("user", userinfo);
		page2.setArguments(bundle);
		LiveDetailsFragment page3 = new LiveDetailsFragment();
		bundle.putSerializable("live", live);
		bundle.putSerializable("user", userinfo);
		page3.setArguments(bundle);
		pagerItemList.add(page1);
		pagerItemList.add(page2);
		pagerItemList.add(page3);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// A limit of 3 covers every page, so none of the three fragments is torn down when the
		// user swipes away from it.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// setCurrentItem(0) on a fresh adapter may not fire onPageSelected, so tab 0 is styled
		// here directly.
		tabChecked(rltlive, tvlive);
	}

	/**
	 * A null live leaves liveID at 0 and shows the bundled bg drawable instead of a loaded cover.
	 */
	private void getUserData() {
		live = (LiveEntity) getIntent().getSerializableExtra("live");
		userinfo = (Userinfo) getIntent().getSerializableExtra("user");
		if (live != null) {
			String bg = live.getLivebg();
			liveID = live.getId();
			ImageLoader imageLoader = ImageLoader.getInstance();
			livecover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cover path from the live is appended to the site base before loading, with
			// center crop and the shared list display options.
			imageLoader.displayImage(
					MyTools.getAppendString("http://www.newsapp.example", bg), livecover, option);
			tv_title.setText(live.getTitle());
			// Counts characters of the text set just above, so a 20-character title becomes a
			// single line ending in an ellipsis, while a 12-character one may wrap.
			if (tv_title.length() > 15) {
				tv_title.setSingleLine();
				tv_title.setEllipsize(TextUtils.TruncateAt.END);
			}
		} else {
			livecover.setImageDrawable(context.getResources().getDrawable(
					R.drawable.bg));
		}
		// Status 1, 0 and 2 each pick a label; any other status, or a null live, keeps the
		// layout's text yet still shows the view.
		tv_stop.setVisibility(View.VISIBLE);
		if (live != null) {
			if (live.getStatus() == 1) {
				tv_stop.setText("正在直播");
			} else if (live.getStatus() == 0) {
				tv_stop.setText("即将直播");
			} else if (live.getStatus() == 2) {
				tv_stop.setText("直播结束");
			}
		}
	}

	/**
	 * Only the text changes: selected tabs use the white colour at 17sp and tabUncheck restores
	 * the default colour at 16sp; the layout argument is not touched.
	 */
	private void tabChecked(RelativeLayout rlt, TextView tv) {
		Common.setTextColorinSrc(tv, R.color.whites, context);
		tv.setTextSize(17.0f);

	}

	private void tabUncheck(RelativeLayout rlt, TextView tv) {
		Common.setTextColorinSrc(tv, R.color.title_bar_default, context);
		tv.setTextSize(16.0f);
	}

	public boolean isFirst() {
		return mPager.getCurrentItem() == 0;
	}

	/**
	 * With the three pages built in Tab, this is true only at index 2.
	 */
	public boolean isEnd() {
		return mPager.getCurrentItem() == pagerItemList.size() - 1;
	}

	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Any position past the list falls back to the first page rather than throwing.
			if (position < pagerItemList.size()) {
				fragment = pagerItemList.get(position);
			} else {
				fragment = pagerItemList.get(0);
			}
			return fragment;
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(final int position) {
			switch (position) {
			case 0:
				tabChecked(rltlive, tvlive);
				tabUncheck(rltcomment, tvcomment);
				tabUncheck(rltlivedetails, tvlivedetails);
				tabUncheck(rltTime, tvTime);
				break;
			case 1:
				tabUncheck(rltlive, tvlive);
				tabChecked(rltcomment, tvcomment);
				tabUncheck(rltlivedetails, tvlivedetails);
				tabUncheck(rltTime, tvTime);
				break;
			case 2:
				tabUncheck(rltlive, tvlive);
				tabUncheck(rltcomment, tvcomment);
				tabChecked(rltlivedetails, tvlivedetails);
				tabUncheck(rltTime, tvTime);
				break;
			default:
				break;
			}
			// The follow-up work is posted with a 1 ms delay, so it runs on a later turn of the
			// main loop after the selection has finished.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (myPageChangeListener != null) {
						myPageChangeListener.onPageSelected(position);
					}
					// The sliding menu may not exist, in which case the outside listener has
					// already been told and nothing else is done.
					if (MainActivity.mSlidingMenu == null) {
						return;
					}
					// On page 0 the pager is removed from the menu's ignored views; on any other
					// page it is added.
					if (isFirst()) {
						MainActivity.mSlidingMenu.removeIgnoredView(mPager);
					} else {
						MainActivity.mSlidingMenu.addIgnoredView(mPager);
					}
				}
			}, 1);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public interface MyPageChangeListener {
		void onPageSelected(int position);
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null turns forwarding
	 * off.
	 */
	public void setMyPageChangeListener(
			MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		super.onResume();
		// A blank or missing loginUser keeps the userinfo already held, which may be the one from
		// the Intent.
		sharedPreferences = SPUtils.get(context);
		String loginUser = sharedPreferences.getString("loginUser", "");
		if (StringUtils.isNotBlank(loginUser)) {
			userinfo = JSON.parseObject(loginUser, Userinfo.class);
		}
	}

	/**
	 * Result code that onActivityResult treats as a finished login, whatever the request code.
	 */
	private static final int LOGIN_RESULT_CODE = 7;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == LOGIN_RESULT_CODE && data != null) {
			// The login result carries the user as JSON under the data extra.
			String userJson = data.getStringExtra("data");
			userinfo = JSON.parseObject(userJson, Userinfo.class);
			try {
				// Registers a push alias built from the user id; any failure here is only printed,
				// and the success toast below is shown either way.
				MyApplication.mPushAgent.addAlias("alias:android"
						+ userinfo.getId(), "androidalias");
			} catch (k.e e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			T.showShort(this, "登录成功");
		}
	};

	/**
	 * Example: first tap sets true and shows; an outside touch dismisses and onDismiss sets false;
	 * the next tap sets true again and reopens instead of closing an already hidden window.
	 */
	public void changePopState(View v) {
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popWindow(v);
		} else {
			closePopWindow(popupWindow);
		}
	}

	private void popWindow(View parent) {
		// The popup is built once with the pop_width dimension and reused on later opens.
		if (null == popupWindow) {
			popupWindow = new PopupWindow(vFilter,
					getResources().getDimensionPixelSize(R.dimen.pop_width),
					LayoutParams.WRAP_CONTENT);
		}
		// A new TimeAdapter is made on every open, after the window exists, so it always gets a
		// non-null popupWindow along with tvTime.
		initPopView(vFilter);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it, which the outside-touchable setting below relies on.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0,
				getResources().getDimensionPixelSize(R.dimen.pop_yoff));

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpenPop = false;
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	private void initPopView(View v) {
		ListView lvList = (ListView) v.findViewById(R.id.popWindowKind_lvList);
		adapter = new TimeAdapter(context, itemList, tvTime, popupWindow);
		lvList.setAdapter(adapter);
	}

	private void closePopWindow(PopupWindow window) {
		if (window != null) {
			window.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The three page tabs use MyOnClickListener instead, so only the time tab, back and share
		// come through here.
		switch (v.getId()) {
		case R.id.rltTime:// 时间选择
			tabUncheck(rltlive, tvlive);
			tabUncheck(rltcomment, tvcomment);
			tabUncheck(rltlivedetails, tvlivedetails);
			tabChecked(rltTime, tvTime);
			changePopState(v);
			break;
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.iv_share:// 分享
			// The share text quotes the live's title, the link points to the site's download page
			// and the image is the live's background.
			final String title = "壹今新闻App正在直播...";
			final String text = "我正在使用壹今新闻App观看'" + live.getTitle()
					+ "',欢迎围观";
			final String url = MyTools.getStringBuffer().append("http://www.newsapp.example")
					.append("/app/news/download").toString();
			String imgurl = MyTools.getAppendString("http://www.newsapp.example",
					live.getLivebg());
			umengShare = new UMShare(this, text, title, url, imgurl);
			umengShare.initQQ(this);
			umengShare.showShare();
			break;
		default:
			break;
		}
	}

}
