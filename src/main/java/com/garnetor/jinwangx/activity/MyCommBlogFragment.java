/*
 * Lists the user's comments on tip-offs from the myBlogComment endpoint, with the same paging as
 * MyBlogList: page 1 replaces the list, a pull-up asks for page + 1, and page advances only when
 * rows arrive. The first fetch is lazy and happens once, only after the views exist and the
 * fragment is visible (isVisible comes from BaseFragment). A "1202" reply logs out and starts
 * Login for a result with request code 7, leaving the fragment in place. A tap opens BlogDetail
 * for the comment.
 */
package com.garnetor.jinwangx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.MyBoloCommentsAdapter;
import com.garnetor.jinwangx.bean.BaseFragment;
import com.garnetor.jinwangx.bean.BolgCommentsEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的鲜料评论Fragment: the user's comments on tip-offs, as MyCommNewsFragment lists those on news; a
 * tap opens the tip-off.
 */
public class MyCommBlogFragment extends BaseFragment {
	/**
	 * isPrepared is set once the views exist; loaded lets the first fetch happen only once, and
	 * later loads come from pulls or the retry tap.
	 */
	private boolean isPrepared, loaded;
	private PullToRefreshListView lvBlog;
	private TextView tvNoData;
	private List<BolgCommentsEntity> listBlog = new ArrayList<BolgCommentsEntity>();
	private MyBoloCommentsAdapter adapter;
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the news-comment layout and reuses its view ids.
		View view = inflater.inflate(R.layout.my_comm_news_fragment, null);
		tvNoData = (TextView) view.findViewById(R.id.subNews_tvNoData);
		tvNoData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyBlogComment(1);
			}
		});
		lvBlog = (PullToRefreshListView) view.findViewById(R.id.subNews_lvNews);
		lvBlog.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MyBoloCommentsAdapter(getActivity(), listBlog);
		lvBlog.setAdapter(adapter);
		lvBlog.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMyBlogComment(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMyBlogComment(page + 1);
			}
		});
		lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BolgCommentsEntity blog = (BolgCommentsEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(), BlogDetail.class);
				// Unlike MyBlogList, this passes isFromMain as true, and the id extra comes from
				// getInfoid rather than getId.
				intent.putExtra("isFromMain", true);
				intent.putExtra("blog", blog);
				intent.putExtra("id", blog.getInfoid());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		// Set before lazyLoad so an already visible fragment loads at once; otherwise that call
		// returns and loading waits for a later lazyLoad call.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void getMyBlogComment(final int pagenow) {
		Userinfo customer = JSON.parseObject(SPUtils.get(getActivity()).getString("loginUser", ""), Userinfo.class);
		RequestParams params = HttpUtil.getRequestParams();
		params.put("userid", customer.getId());
		params.put("sn", customer.getSn());
		params.put("pagenow", pagenow);
		HttpUtil.post(MyTools.getRequestURL(getString(R.string.myBlogComment)), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				lvBlog.onRefreshComplete();
				String result = new String(response);
				if (result.equals("1202")) {
					T.showShort(getActivity(), "帐号已在其他设备登录，请重新登录！");
					MyTools.logout(getActivity(), getActivity().getCacheDir());
					// Unlike MyBlogList, the screen is not finished here.
					startActivityForResult(new Intent(getActivity(), Login.class), 7);
					return;
				}
				// Takes the "datas" array straight from the reply's JSON object.
				List<BolgCommentsEntity> list = JSON.parseObject(result).getJSONArray("datas").toJavaList(BolgCommentsEntity.class);
				// For example, on page 2 an empty reply to a request for page 3 toasts the
				// last-page text and leaves page at 2.
				if (pagenow == 1)
					listBlog.clear();
				else if (list.isEmpty())
					UIUtil.toastShow(getActivity(), getString(R.string.refresh_listview_footer_last_page));
				if (!list.isEmpty())
					page = pagenow;
				listBlog.addAll(list);
				adapter.notifyDataSetChanged();
				show(listBlog.isEmpty() ? R.string.tv_no_data : 0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				lvBlog.onRefreshComplete();
				show(R.string.tv_load_err);
			}
		});
	}

	/** Shows the list, or instead the given text (tap to retry). */
	private void show(int text) {
		tvNoData.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
		lvBlog.setVisibility(text == 0 ? View.VISIBLE : View.GONE);
		if (text != 0)
			tvNoData.setText(text);
	}

	@Override
	protected void lazyLoad() {
		// Each guard alone stops the load: views not built, fragment not visible, or the first
		// load already started.
		if (!isPrepared || !isVisible || loaded)
			return;
		// Marked before the request so that repeated calls cannot start a second first load; a
		// failed load does not clear it, and the user retries by tapping or pulling.
		loaded = true;
		getMyBlogComment(1);
	}
}
