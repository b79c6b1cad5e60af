/*
 * Shows one live item's description and lets the user who is a reporter and that item's publisher
 * edit or delete it. The arguments bundle supplies the LiveEntity and Userinfo, which onCreateView
 * loads into fields before building the view. Edit forwards both objects to LiveUpdateActivity and
 * finishes the host activity. Delete posts the user id, sn and live id to a server endpoint and
 * turns the plain-text reply code into a toast, finishing the host activity on success.
 */
package com.garnetor.jinwangx.fragemnt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.LiveUpdateActivity;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;

import org.apache.http.Header;

public class LiveDetailsFragment extends Fragment implements OnClickListener {
	private TextView tv_details;
	private LiveEntity live;
	private Userinfo userinfo;
	private Button btn_details;
	private Button btn_delete;
	/**
	 * Holds the host activity; the delete callback casts it back to Activity to finish it.
	 */
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_details_fragment, null);
		context = getActivity();
		// getData must run before initview, because initview reads live and userinfo and would
		// otherwise hit null fields.
		getData();
		initview(view);
		return view;
	}

	private void initview(View v) {
		tv_details = (TextView) v.findViewById(R.id.tv_livedetails);
		btn_details = (Button) v.findViewById(R.id.btn_livedetails);
		btn_delete = (Button) v.findViewById(R.id.btn_livedetails_delect);
		tv_details.setText(live.getDesc());
		// Click listeners are registered only in this branch, so the hidden buttons never reach
		// onClick.
		if (userinfo.getIsrep() == 1 && live.getUserid() == userinfo.getId()) {// 判断该用户是否为记者且为该直播的发布者
			btn_details.setVisibility(View.VISIBLE); //显示修改按钮
			btn_details.setOnClickListener(this);
			btn_delete.setVisibility(View.VISIBLE); //显示删除按钮
			btn_delete.setOnClickListener(this);
		} else {
			btn_details.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
		}
	}

	private void getData() {
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle holding both keys, or this line or
		// initview fails with a NullPointerException.
		live = (LiveEntity) bundle.getSerializable("live");
		userinfo = (Userinfo) bundle.getSerializable("user");
	}

	private void deleteLive() {
		String url = MyTools.getRequestURL(getString(R.string.deleLive));
		RequestParams params = HttpUtil.getRequestParams();
		params.put("userid", userinfo.getId());
		params.put("sn", userinfo.getSn());
		params.put("liveid", live.getId());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Decoded with the platform default charset and matched exactly; a reply with
				// extra whitespace or an unlisted code matches no branch and shows nothing.
				String result = new String(response);
				if (result.equals("1202")) {
					T.showShort(context, "帐号已在其他设备登录，请重新登录！");
				} else if (result.equals("1001")) {
					T.showShort(context, "帐号不存在！");
				} else if (result.equals("1102")) {
					T.showShort(context, "帐号已锁定！");
				} else if (result.equals("1203")) {
					T.showShort(context, "不是记者！");
				}else if (result.equals("0")) {
					((Activity) context).finish();
					T.showShort(context, "删除成功！");
				}else if (result.equals("1")) {
					T.showShort(context, "删除失败！");
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				// Runs on network errors and non-2xx HTTP statuses.
				T.showShort(context, "操作失败！");
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// These are the same "live" and "user" keys that getData reads.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_livedetails:
			Intent intent = new Intent(getActivity(), LiveUpdateActivity.class);
			bundle.putSerializable("live", live);
			bundle.putSerializable("user", userinfo);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			getActivity().finish();
			// Called right after startActivity and finish so the slide animation applies to this
			// transition.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_livedetails_delect:
			deleteLive();
			break;
		}

	}

}
