/*
 * Builds the central screen: a ViewPager of five section fragments under a row of five tab labels,
 * plus a button that toggles the menu and one that opens WriteBlog. Tapping a tab moves the pager
 * through MyOnClickListener. Page changes restyle the tabs in MyOnPageChangeListener, forward the
 * position to an optional MyPageChangeListener, and let the host's sliding menu react to swipes
 * only on page 0. It relies on MainActivity.mSlidingMenu, which MainActivity assigns before adding
 * this fragment.
 */
package com.garnetor.jinwangx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.common.Common;

import java.util.ArrayList;

/**
 * 中间主要界面
 */
public class MainFragment extends Fragment {

	/**
	 * Static so other classes can reach the pager; assigned in initView.
	 */
	public static ViewPager mPager;
	private MyPageChangeListener myPageChangeListener;
	/**
	 * The order of adds sets the page index: 0 news, 1 blog, 2 kinds, 3 live, 4 activities,
	 * matching the tab indexes given to MyOnClickListener.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private MyAdapter mAdapter;
	private Handler mHandler = new Handler();
	private ImageView btn_toggle;
	private ImageView tipoff;
	private RelativeLayout rltNews;
	private RelativeLayout rltBlog;
	private RelativeLayout rltBusiness;
	private RelativeLayout rltLive;
	private RelativeLayout rltLife;
	private TextView tvNews;
	private TextView tvBlog;
	private TextView tvBusiness;
	private TextView tvLive;
	private TextView tvLife;
	
	/**
	 * One listener shared by the toggle and tipoff buttons, dispatched by view id. The WriteBlog
	 * screen opens with a right-to-left slide.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toggle:
				MainActivity.mSlidingMenu.toggle();
				break;
			case R.id.tipoff:
				Intent intent = new Intent(getActivity(), WriteBlog.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);//进入效果和退出效果，不设置会有默认的效果。
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_fragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {

		 mPager = (ViewPager) view.findViewById(R.id.vPager);
		 
		rltNews = (RelativeLayout) view.findViewById(R.id.rltNews);
		rltNews.setOnClickListener(new MyOnClickListener(0));
		 
		rltBlog = (RelativeLayout) view.findViewById(R.id.rltBlog);
		rltBlog.setOnClickListener(new MyOnClickListener(1));
		 
		rltBusiness = (RelativeLayout) view.findViewById(R.id.rltBusiness);
		rltBusiness.setOnClickListener(new MyOnClickListener(2));
		
		rltLive = (RelativeLayout) view.findViewById(R.id.rltlive);
		rltLive.setOnClickListener(new MyOnClickListener(3));
		
		rltLife = (RelativeLayout) view.findViewById(R.id.rltLife);
		rltLife.setOnClickListener(new MyOnClickListener(4));
		 
		tvNews = (TextView) view.findViewById(R.id.tvNews);
		tvBlog = (TextView) view.findViewById(R.id.tvBlog);
		tvBusiness = (TextView) view.findViewById(R.id.tvBusiness);
		tvLive = (TextView) view.findViewById(R.id.tvlive);
		tvLife = (TextView) view.findViewById(R.id.tvLife);
		
		btn_toggle = (ImageView) view.findViewById(R.id.toggle);
		btn_toggle.setOnClickListener(viewClick);
		tipoff = (ImageView) view.findViewById(R.id.tipoff);
		tipoff.setOnClickListener(viewClick);
		
		
		SubNewsFragment page1 = new SubNewsFragment();
		SubBlogFragment page2 = new SubBlogFragment();
		SubKindsFragment page3 = new SubKindsFragment();
		LiveItemFragment page4 = new LiveItemFragment();
		SubActivitiesFragment page5 = new SubActivitiesFragment();

		pagerItemList.add(page1);
		pagerItemList.add(page2);
		pagerItemList.add(page3);
		pagerItemList.add(page4);
		pagerItemList.add(page5);

		// Uses the support FragmentManager, since this class is a support-library Fragment.
		mAdapter = new MyAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);
		// 设置初始化adapter
		mPager.setCurrentItem(0);
		// A limit of 4 keeps all five pages alive, because every other page is within 4 positions
		// of any page.
		mPager.setOffscreenPageLimit(4);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The page listener is registered after setCurrentItem(0), so page 0's tab is styled
		// directly here.
		tabChecked(rltNews, tvNews);
		// The first page lets the menu be swiped open, as onPageSelected sets for page 0.
		MainActivity.mSlidingMenu.removeIgnoredView(mPager);
	}

	/**
	 * getCount equals the list size, so the fallback to page 0 in getItem is reached only for
	 * out-of-range positions.
	 */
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
			Fragment fragment;
			if (position < pagerItemList.size()) {
				fragment = pagerItemList.get(position);
			} else {
				fragment = pagerItemList.get(0);
			}
			return fragment;
		}

	}
	

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * The selected tab gets the title_bar_pre color at 20 sp and the other four get the
		 * default color at 18 sp. A position outside 0–4 leaves the tabs unchanged.
		 */
		@Override
		public void onPageSelected(final int position) {
			switch (position) {
			case 0:
				tabChecked(rltNews, tvNews);
				tabUncheck(rltBlog, tvBlog);
				tabUncheck(rltBusiness, tvBusiness);
				tabUncheck(rltLive, tvLive);
				tabUncheck(rltLife, tvLife);
				break;
			case 1:
				tabUncheck(rltNews, tvNews);
				tabChecked(rltBlog, tvBlog);
				tabUncheck(rltBusiness, tvBusiness);
				tabUncheck(rltLive, tvLive);
				tabUncheck(rltLife, tvLife);
				break;
			case 2:
				tabUncheck(rltNews, tvNews);
				tabUncheck(rltBlog, tvBlog);
				tabChecked(rltBusiness, tvBusiness);
				tabUncheck(rltLive, tvLive);
				tabUncheck(rltLife, tvLife);
				break;
			case 3:
				tabUncheck(rltNews, tvNews);
				tabUncheck(rltBlog, tvBlog);
				tabUncheck(rltBusiness, tvBusiness);
				tabChecked(rltLive, tvLive);
				tabUncheck(rltLife, tvLife);
				break;
			case 4:
				tabUncheck(rltNews, tvNews);
				tabUncheck(rltBlog, tvBlog);
				tabUncheck(rltBusiness, tvBusiness);
				tabUncheck(rltLive, tvLive);
				tabChecked(rltLife, tvLife);
				break;
			default:
				break;
			}
			// Posted through mHandler with a 1 ms delay, so it runs after this callback returns.
			// Outside page 0 the pager is added as an ignored view, so horizontal swipes there
			// move pages instead of opening the menu.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (null != myPageChangeListener) {
						myPageChangeListener.onPageSelected(position);
					}
					if (isFirst()) {
						MainActivity.mSlidingMenu.removeIgnoredView(mPager);
					} else {
						MainActivity.mSlidingMenu.addIgnoredView(mPager);
					}

				}
			}, 1);
		}

	}
	/**
	 * Each instance holds the fixed page index (0–4) it was given in initView.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	
	/**
	 * The RelativeLayout argument is not used; only the label's color and size change.
	 */
	private void tabChecked(RelativeLayout rlt, TextView tv) {
		Common.setTextColorinSrc(tv, R.color.title_bar_pre, getActivity());
		tv.setTextSize(20);
	}
	private void tabUncheck(RelativeLayout rlt, TextView tv) {
		Common.setTextColorinSrc(tv, R.color.title_bar_default, getActivity());
		tv.setTextSize(18);
	}

	/**
	 * @return 是否为第一页，如果是第一页MainFragment可以toggle，否则不能响应滑动事件
	 */
	public boolean isFirst() {
		return mPager.getCurrentItem() == 0;
	}

	/**
	 * @return 是否为最后页
	 */
	public boolean isEnd() {
		return mPager.getCurrentItem() == pagerItemList.size() - 1;
	}

	/**
	 * 监听页数切换
	 */
	public void setMyPageChangeListener(MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}

	/**
	 * Only one listener is held, and setMyPageChangeListener replaces any earlier one. It receives
	 * the position after the 1 ms delay in onPageSelected.
	 */
	public interface MyPageChangeListener {
		public void onPageSelected(int position);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	
}
