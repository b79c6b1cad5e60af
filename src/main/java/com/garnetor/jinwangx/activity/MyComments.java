/*
 * Shows three comment lists (news, blog, business) in a swipeable ViewPager under a title bar with
 * a back button. Tapping a tab header calls setCurrentItem with that tab's index. Both taps and
 * swipes end in MyOnPageChangeListener.onPageSelected, which enlarges the selected tab's text and
 * shrinks the other two. It then forwards the position to an optional MyPageChangeListener and
 * adds or removes the pager from MainActivity's sliding menu ignore list, depending on whether the
 * last page is showing. pagerItemList is shared by the adapter, isEnd and the tab indices, so its
 * order defines the page numbers.
 */
package com.garnetor.jinwangx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.common.Common;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/***
 * 我的评论
 */
public class MyComments extends FragmentActivity {
	/**
	 * All tabs keep the same color and only the text size changes (20sp selected, 17sp not), so
	 * the font size is the sole highlight.
	 */
	private LinearLayout btnBack;// 返回
	private TextView tvTitle;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();// tab对应的页面
	private MyPageChangeListener myPageChangeListener;
	private RelativeLayout rltNews;
	private RelativeLayout rltBlog;
	private RelativeLayout rltBusiness;
	private TextView tvNews;
	private TextView tvBlog;
	private TextView tvBusiness;
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitleBar and initView, because both look up views in
		// it.
		setContentView(R.layout.my_comments);
		PushAgent.getInstance(this).onAppStart();
		initTitleBar();
		initView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		// The back button shares viewClick, whose only handled id closes this activity.
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("我的评论");
	}

	/**
	 * 初始化视图组件
	 */
	private void initView() {
		mPager = (ViewPager) findViewById(R.id.myComments_vPager);
		rltNews = (RelativeLayout) findViewById(R.id.myComments_rltNews);
		// Each index passed here must match the fragment's position in pagerItemList: 0 is news,
		// 1 is blog and 2 is business.
		rltNews.setOnClickListener(new MyOnClickListener(0));
		rltBlog = (RelativeLayout) findViewById(R.id.myComments_rltBlog);
		rltBlog.setOnClickListener(new MyOnClickListener(1));
		rltBusiness = (RelativeLayout) findViewById(R.id.myComments_rltBusiness);
		rltBusiness.setOnClickListener(new MyOnClickListener(2));
		tvNews = (TextView) findViewById(R.id.myComments_tvNews);
		tvBlog = (TextView) findViewById(R.id.myComments_tvBlog);
		tvBusiness = (TextView) findViewById(R.id.myComments_tvBusiness);
		// 将要分页显示的View装入数组中
		MyCommNewsFragment page1 = new MyCommNewsFragment();
		MyCommBlogFragment page2 = new MyCommBlogFragment();
		MyCommBusinessFragment page3 = new MyCommBusinessFragment();
		pagerItemList.add(page1);
		pagerItemList.add(page2);
		pagerItemList.add(page3);

		// The adapter reads pagerItemList, so the three fragments must be added before it is set
		// on the pager.
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// A limit of 3 covers every other page, so every page stays attached and keeps its state
		// while swiping.
		mPager.setOffscreenPageLimit(3);
		// The listener is attached after setCurrentItem(0), so that call produces no selection
		// callback.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Because no callback ran for page 0, this styles the first tab by hand; the blog and
		// business tabs keep the size the layout gives them. Page 0 is not the last page, so the
		// pager also starts on the sliding menu's ignored list, just as onPageSelected would leave
		// it.
		tabChecked(rltNews, tvNews);
		// 添加此VIEW需要过滤的VIEW
		MainActivity.mSlidingMenu.addIgnoredView(mPager);
	}

	/**
	 * 点击Tab时字体颜色、大小的变化
	 * 
	 * @param rlt
	 *            点击的，要显示高亮的RelativeLayout组件
	 * @param tv
	 *            点击的RelativeLayout的孩子元素文本框
	 */
	private void tabChecked(RelativeLayout rlt, TextView tv) {
		// Only the TextView changes; the RelativeLayout argument is not used.
		Common.setTextColorinSrc(tv, R.color.user_name, this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

	}

	/**
	 * 取消Tab时字体颜色、大小的变化
	 * 
	 * @param rlt
	 *            取消高亮的RelativeLayout组件
	 * @param tv
	 *            该RelativeLayout的孩子元素文本框
	 */
	private void tabUncheck(RelativeLayout rlt, TextView tv) {
		Common.setTextColorinSrc(tv, R.color.user_name, this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
	}

	/**
	 * 点击事件的监听
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the title bar's back button is registered with this listener, so every other id
			// falls through.
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/***
	 * 滑动事件监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Each branch highlights one tab and resets the other two. A position outside 0 to 2
			// changes no tab style but still runs the forwarding and ignore-list steps below.
			if (position == 0) {
				tabChecked(rltNews, tvNews);
				tabUncheck(rltBlog, tvBlog);
				tabUncheck(rltBusiness, tvBusiness);
			} else if (1 == position) {
				tabUncheck(rltNews, tvNews);
				tabChecked(rltBlog, tvBlog);
				tabUncheck(rltBusiness, tvBusiness);
			} else if (2 == position) {
				tabUncheck(rltNews, tvNews);
				tabUncheck(rltBlog, tvBlog);
				tabChecked(rltBusiness, tvBusiness);
			}

			// This stays null unless setMyPageChangeListener was called, so forwarding is
			// optional.
			if (myPageChangeListener != null)
				myPageChangeListener.onPageSelected(position);

			// For example, when page 2 is current, isEnd is true and the pager is removed from the
			// ignore list; returning to page 1 adds it back.
			if (isEnd()) {
				MainActivity.mSlidingMenu.removeIgnoredView(mPager);
			} else {
				MainActivity.mSlidingMenu.addIgnoredView(mPager);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/***
	 * 当前页是否为最后一页
	 * 
	 * @return boolean
	 */
	public boolean isEnd() {
		// With three pages this is true only at index 2; an empty list compares against -1 and
		// never matches.
		return mPager.getCurrentItem() == pagerItemList.size() - 1;
	}

	/***
	 * 页签的点击事件监听器 创建一个类MyOnClickListener实现View.OnClickListener并重写其onClick方法
	 * 该方法会检测你点的是哪个选项卡，并且将mViewPager.setCurrentItem改成相应的页码。
	 * 还有两个方法 isEnd和setMyPageChangeListener isEnd用于判断当前是否为最后一页
	 * setMyPageChangeListener用于装入自定义的PageChangeListener
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page number this tab header switches to, fixed at construction.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// When the index differs from the current page, the pager fires onPageSelected, which
			// restyles the tabs.
			mPager.setCurrentItem(index);
		}
	};

	/***
	 * ViewPage,适配器,装入页面
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// The count follows the list size, which is 3 once initView has run.
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment pagerItem;
			// A position past the end returns the first fragment; with an empty list, get(0) would
			// throw IndexOutOfBoundsException.
			if (position < pagerItemList.size())
				pagerItem = pagerItemList.get(position);
			else
				pagerItem = pagerItemList.get(0);
			return pagerItem;
		}

	}

	/*
	 * 装入自定义的PageChangeListener
	 */
	public void setMyPageChangeListener(MyPageChangeListener listener) {
		// Only one listener is held, so a later call replaces the earlier one.
		this.myPageChangeListener = listener;
	}

	/***
	 * 创建一个自定义的PageChangeLister
	 * 在subActivity中实现onPageSelected方法，就能够在页面切换过程中，得到当前选中页码。
	 */
	public interface MyPageChangeListener {
		/**
		 * Called from onPageSelected after the tabs are restyled, with the same position.
		 */
		public void onPageSelected(int i);
	}

}
