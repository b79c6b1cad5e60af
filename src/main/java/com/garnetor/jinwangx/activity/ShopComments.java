/*
 * Shows the paged comment list for one shop, using the "shopId" extra, and lets the user post a
 * comment when the server allows it. Each network call runs on a worker through TaskUtil.submit.
 * Each result comes back as a Message to one of three Handlers built on the main thread, which
 * update the views and close the shared progress dialog. Comments build up in listComments across
 * pages, and page and totalPage drive load-more. A refresh, or a successful post, resets to page 1
 * and clears the list before fetching again.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.ShopCommentsAdapter;
import com.garnetor.jinwangx.bean.ShopComment;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.RefreshListView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopComments extends Activity implements RefreshListView.IRefreshListViewListener{

	private Dialog progressDialog = null;
	private String sid;
	private LinearLayout btnBack;
	private TextView tvTitle;
	private EditText etInputComm;
	private Button btnSubmit;
	private RefreshListView lvComm;
	private ShopCommentsAdapter adapter;
	/**
	 * One request helper is used by every worker call in this screen.
	 */
	private ReqBakColation reqBakColation=new ReqBakColation();
	/**
	 * Holds every loaded page in order and is the list the adapter shows. It is only changed on
	 * the main thread, in handler and refresh.
	 */
	private List<ShopComment> listComments=new ArrayList<ShopComment>();
	private TextView tvNoData;
	private RelativeLayout rltWriteComm;
	/**
	 * Used only to delay refresh and load-more by 1000 ms. Request results arrive through the
	 * other three Handlers.
	 */
	private Handler mHandler;
	/**
	 * Written on the worker from TotalPageCount and read by onLoadMore to decide whether another
	 * page exists.
	 */
	private int totalPage;
	/**
	 * The 1-based page last requested. refresh and onLoadMore set it before getComments reads it.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_comments);
		
		//应用统计
		PushAgent.getInstance(this).onAppStart();
				
		// initView must run before ifComm and getComments, because getComments shows
		// progressDialog and the handlers use the list and write-area views that initView finds.
		initData();
		initTitleBar();
		initView();
		ifComm();
		getComments();
		
	}
	
	private void initData(){
		page=1;
		sid=this.getIntent().getStringExtra("shopId");
		mHandler = new Handler();
		// A missing id only shows a toast. The requests below still run with the null or empty
		// sid.
		if(sid==null||sid.equals("")){
			UIUtil.toastShow(this, "参数获取失败");
		}
	}
	
	private void initTitleBar(){
		btnBack=(LinearLayout)this.findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle=(TextView)this.findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("店铺评论");
	}
	
	private void initView(){
		btnSubmit=(Button)this.findViewById(R.id.shopComments_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		
		etInputComm=(EditText)this.findViewById(R.id.shopComments_etInputComm);
		
		lvComm=(RefreshListView)this.findViewById(R.id.shopComments_lvComm);
		lvComm.setPullLoadEnable(true);
		lvComm.setPullRefreshEnable(true);
		lvComm.setRefreshListViewListener(this);
		tvNoData = (TextView)this.findViewById(R.id.shopComments_tvNoData);
		rltWriteComm=(RelativeLayout)this.findViewById(R.id.shopComments_rltWriteComm);
		//初始化dialog
		progressDialog = new Dialog(this,R.style.progress_dialog);  
		progressDialog.setContentView(R.layout.dialog);  
		progressDialog.setCancelable(true);  
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);  
		msg.setText("卖力加载中");  
	}
	
	private void ifComm(){
		// Runs getIfComm off the main thread. Its answer shows or hides the write area through
		// canCommentHandler.
		TaskUtil.submit(new ifCommThread());
	}
	
	private void getIfComm(){
		// The password token goes in the POST body, not in the URL, which logs and proxies keep.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("sid",sid));
		parameters.add(new BasicNameValuePair("uid",Common.USER.getId()));
		parameters.add(new BasicNameValuePair("pwd",Common.USER.getRePassword()));
		String response=reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.get_if_can_comments),parameters,this);
		// Only the exact reply "3" opens the comment box. A null reply or any other text hides it
		// (101).
		if(response!=null&&response.equals("3")){
			canCommentHandler.sendMessage(canCommentHandler.obtainMessage(100));
		}else{
			canCommentHandler.sendMessage(canCommentHandler.obtainMessage(101));
		}
	}
	
	private void submitComm(){
		// submitHandler closes this dialog on every outcome, including a parse error (120).
		ShopComments.this.progressDialog.show();
		TaskUtil.submit(new submitCommThread());
	}
	
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("sid",sid));
		parameters.add(new BasicNameValuePair("uid",Common.USER.getId()));
		parameters.add(new BasicNameValuePair("comm",etInputComm.getText().toString()));
		// The star rating is always sent as "0".
		parameters.add(new BasicNameValuePair("star","0"));
		return parameters;
	}
	
	private void getSubmitShopComm(){
		String response=reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_submit_shop_comments),getPostParameters(), this);
		// A null or empty reply counts as a failed post (101), the same as a nonzero ErrCode. Only
		// unparsable JSON gives 120.
		if(response!=null&&!response.equals("")){
			try {
				JSONObject jsonObject=new JSONObject(response);
				if(jsonObject.getInt("ErrCode")==0){
					submitHandler.sendMessage(submitHandler.obtainMessage(100));
				}else{
					submitHandler.sendMessage(submitHandler.obtainMessage(101));
				}
			} catch (JSONException e) {
				submitHandler.sendMessage(submitHandler.obtainMessage(120));
				e.printStackTrace();
			}
		}else{
			submitHandler.sendMessage(submitHandler.obtainMessage(101));
		}
	}
	
	private void getComments(){
		// Fetches whatever the page field currently holds.
		ShopComments.this.progressDialog.show();
		TaskUtil.submit(new getCommentsThread());
	}
	
	class ifCommThread implements Runnable {
        public void run() {
        	ShopComments.this.getIfComm();
        }
    }
	
	class getCommentsThread implements Runnable {
        public void run() {
        	ShopComments.this.getCommentsList(page);
        }
    }
	
	class submitCommThread implements Runnable {
        public void run() {
        	ShopComments.this.getSubmitShopComm();
        }
    }
	
	private void getCommentsList(int page) {
	    
		// Runs on a worker. The get_shop_comments URL is filled with sid and page, so page 2 asks
		// the server for the second page.
		String response=reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_shop_comments,sid,page),this);
		if(response!=null&&!response.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject=new JSONObject(response);
				// totalPage is set before CommList is read. A reply with a valid TotalPageCount
				// but a bad CommList still updates it while reporting 120.
				totalPage=jsonObject.getInt("TotalPageCount");
	    		JSONArray jsonArray=jsonObject.getJSONArray("CommList");
	    		List<ShopComment> comments=new ArrayList<ShopComment>();
	    		// A missing key or wrong type in any single entry throws JSONException, which
	    		// drops the whole page rather than just that entry.
	    		for(int i=0;i<jsonArray.length();i++){
	    			ShopComment comment=new ShopComment();
	    			comment.setId(jsonArray.getJSONObject(i).getString("id"));
	    			comment.setPId(jsonArray.getJSONObject(i).getString("PID"));
	    			comment.setUserId(jsonArray.getJSONObject(i).getString("UserID"));
	    			comment.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
	    			comment.setPostIP(jsonArray.getJSONObject(i).getString("PostIP"));
	    			comment.setIsLock(jsonArray.getJSONObject(i).getBoolean("Islock"));
	    			comment.setCommid(jsonArray.getJSONObject(i).getString("commid"));
	    			comment.setCType(jsonArray.getJSONObject(i).getString("cType"));
	    			comment.setShopId(jsonArray.getJSONObject(i).getString("ShopID"));
	    			comment.setContent(jsonArray.getJSONObject(i).getString("Content"));
	    			comment.setUserName(jsonArray.getJSONObject(i).getString("UserName"));
	    			comments.add(comment);
	    		}
	    		// The comments reach listComments in handler, on the main thread, never under the ListView.
	    		handler.sendMessage(handler.obtainMessage(110, comments));
			} catch (JSONException e) {
				handler.sendMessage(handler.obtainMessage(120));
				e.printStackTrace();
			}
		}else{
			  handler.sendMessage(handler.obtainMessage(120));
		}
		
	}
	
	private void createCommentsList(){
		if(listComments!=null&&listComments.size()>0){
			tvNoData.setVisibility(View.GONE);
			lvComm.setVisibility(View.VISIBLE);
			// Later pages were appended to the list the adapter already holds, so a notify is
			// enough. Page 1 builds a fresh adapter and stamps the refresh time.
			if(page>1)
	    	adapter.notifyDataSetChanged();
	    	else{
	    	adapter=new ShopCommentsAdapter(this, listComments);
	    	lvComm.setAdapter(adapter);
	    	onLoad();
	    	}
		}else{
			// Reached only when no page has produced a comment, since an empty later page leaves
			// earlier comments in the list.
			noData();
		}
	}
	
	private void onLoad() {
        lvComm.setRefreshTime(Common.getTimeString());
    }
	
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_no_data);
        lvComm.setVisibility(View.GONE);
    }
	
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_load_err);
        lvComm.setVisibility(View.GONE);
    }
	
	//判断输入内容
	private boolean isOK() {
		// Whitespace-only text counts as empty. The text actually sent keeps its spaces, because
		// getPostParameters reads the raw field.
		if (StringUtil.trimSpace(etInputComm.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入评论内容");
			return false;
		}
		return true;
	}
	
	public void onRefresh() {
		// The delayed task runs on the main thread, so refresh changes listComments there.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				refresh();
			}
		}, 1000);
	}
	
	private void refresh() {
		page=1;
		// The adapter is notified right after clearing so the list view stops showing rows the
		// list no longer has while page 1 loads.
		listComments.clear();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		getComments();
	}
	
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// For example, with totalPage 3, load-more from pages 1 and 2 fetches the next
				// page. At page 3 the last-page toast shows and the footer stops.
				if (page < totalPage) {
					page += 1;
					getComments();
				} else {
					UIUtil.toastShow(ShopComments.this, getString(R.string.refresh_listview_footer_last_page));
					lvComm.stopLoadMore();
				}
			}
		}, 1000);
	}
	
	//点击监听
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			//返回
			case R.id.titleBar_btnBack:
				finish();
				break;
			//提交
			case R.id.shopComments_btnSubmit:
				if (isOK()){
					submitComm();
				}
				break;
			}
		}
	};
	
	//网络请求结果handler
	Handler submitHandler=new Handler(){
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				UIUtil.toastShow(ShopComments.this,"评论成功");
				etInputComm.setText("");
				ifComm();
				// refresh resets to page 1 and reloads so the new comment appears. ifComm asks
				// again whether posting is still allowed.
				refresh();
			}else if (101 == msg.what) {
				UIUtil.toastShow(ShopComments.this,"评论失败");			
			}else if (120 == msg.what) {
				UIUtil.toastShow(ShopComments.this,"服务器返回的数据解析错误");
			}
			//关闭dialog  
			ShopComments.this.progressDialog.dismiss(); 
		};
	};
	
	//网络请求结果(是否可以评论)
	Handler canCommentHandler=new Handler(){
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				rltWriteComm.setVisibility(View.VISIBLE);
			}else{
				rltWriteComm.setVisibility(View.GONE);
			}
		};
	};
	
	//网络请求结果handler
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// msg.obj is the list built in getCommentsList. Appending it keeps earlier pages
				// for load-more.
				listComments.addAll((List<ShopComment>) msg.obj);
				createCommentsList();
			}else if (120 == msg.what) {
				dataLoadErr();
			}
			// Both spinners are stopped on every message, whichever gesture started the load.
			lvComm.stopRefresh();
	        lvComm.stopLoadMore();
			//关闭dialog  
			ShopComments.this.progressDialog.dismiss(); 
		};
	}; 
	
}
