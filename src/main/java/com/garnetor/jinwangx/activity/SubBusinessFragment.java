/*
 * Loads the list of business kinds each time the view is created and shows it in a plain ListView.
 * getBusiness shows the loading dialog and hands a getBusinessThread to TaskUtil. Its run calls
 * getBusinessList, which fetches the kinds URL, parses the JSON array and posts the outcome to
 * handler as message code 110, 120 or 101. handler then fills listBusiness and calls createList,
 * or shows the error text, and it dismisses the dialog for every message it gets. A tap on the
 * no-data text starts the same load again.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.BusinessListAdapter;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubBusinessFragment extends Fragment {

	private Dialog progressDialog = null;
	private ListView lvBusiness;
	private TextView tvNoData;
	/**
	 * Set to 1 in initData; createList reads it to choose between building a new adapter and
	 * notifying the existing one.
	 */
	private int page;
	private int totalPage;
	private BusinessListAdapter adapter;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	/**
	 * The one list instance given to the adapter; loads clear and refill it rather than replace
	 * it.
	 */
	private List<BusinessKind> listBusiness = new ArrayList<BusinessKind>();
	
	// 110: 请求成功, 120: 请求失败, 101: 解析失败. Once the fragment has left its activity only the
	// dialog is closed, since the list and the toast need the activity.
	Handler handler = new Handler() {
		// The handler is created with the no-argument Handler constructor, so messages run on the
		// looper of the thread that creates the fragment.
		public void handleMessage(Message msg) {
			if (110 == msg.what && getActivity() != null) {
				// Each load replaces the kinds, so a recreated view does not list them twice.
				listBusiness.clear();
				listBusiness.addAll((List<BusinessKind>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				// Code 120 comes from a null or empty response.
				dataLoadErr();
			}else if(101==msg.what && getActivity() != null){
				UIUtil.toastShow(getActivity(), "返回内容解析失败");
			}
			progressDialog.dismiss();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_business, null);
		initView(view);
		initData();
		getBusiness();
		return view;
	}

	private void initView(View view) {
		lvBusiness = (ListView) view
				.findViewById(R.id.subBusiness_lvBusiness);
		tvNoData = (TextView) view.findViewById(R.id.subBusiness_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	private void initData() {
		page = 1;
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.subBusiness_tvNoData:
				getBusiness();
				break;
			}
		}
	};

	private void getBusiness() {
		progressDialog.show();
		TaskUtil.submit(new getBusinessThread());
	}

	private void getBusinessList(int page) {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				getActivity(), R.string.get_business_kind_list), getActivity());

		// A null response and an empty body are treated the same, as a load error.
		if (response == null || response.equalsIgnoreCase("")) {
			handler.sendMessage(handler.obtainMessage(120));
		} else {
			try {
				// Each array element must be an object with id, Img and Name keys; a missing key
				// throws a JSONException and leads to message 101.
				JSONArray jsonArray = new JSONArray(response);
				List<BusinessKind> kinds = new ArrayList<BusinessKind>();
				for (int i = 0; i < jsonArray.length(); i++) {
					BusinessKind kind = new BusinessKind();
					kind.setId(jsonArray.getJSONObject(i).getString("id"));
					kind.setImgUrl(jsonArray.getJSONObject(i).getString("Img"));
					kind.setName(jsonArray.getJSONObject(i).getString("Name"));
					// A JSONException drops the items parsed so far; the error then posts 101.
					kinds.add(kind);
				}
				// The kinds reach listBusiness on the main thread, in handler.
				handler.sendMessage(handler.obtainMessage(110, kinds));
			} catch (JSONException e) {
				handler.sendMessage(handler.obtainMessage(101));
				e.printStackTrace();
			}
		}
	}

	class getBusinessThread implements Runnable {

		@Override
		public void run() {
			getBusinessList(page);
		}

	}

	private void createList() {
		// An empty JSON array still posts 110, and with no kinds this branch shows the no-data
		// text.
		if (listBusiness != null && listBusiness.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvBusiness.setVisibility(View.VISIBLE);
			// Since page stays 1 in this class, each successful load builds a new adapter over
			// listBusiness and sets it on the list view.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new BusinessListAdapter(getActivity(), listBusiness);
				lvBusiness.setAdapter(adapter);
			}
		} else {
			noData();
		}
	}

	/**
	 * Both this and dataLoadErr hide the list and show tvNoData, differing only in text; tapping
	 * tvNoData calls getBusiness again.
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvBusiness.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvBusiness.setVisibility(View.GONE);
	}
	
	
}
