/*
 * Loads one life article by its numeric "id" extra, renders it as HTML in a WebView, and offers
 * sharing and posting a comment. getDataContent hands the fetch to a worker. getContent fills the
 * shared newsContent and reports 100, 101 or 120 to handler, which builds the page and creates
 * umengShare, closes the screen, or shows an id error. Posting a comment follows the same
 * worker-then-submitHandler path, using the user's id and password. Because onResume follows
 * onCreate, the article is fetched on start and again on every return to the screen.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.MyWebViewClient;
import com.garnetor.jinwangx.bean.NewsContent;
import com.garnetor.jinwangx.bean.jsInterface;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.util.UMShare;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetail extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private EditText etInputComm;
	private WebView webView;
	private Button btnSubmit;
	private Dialog progressDialog = null;
	/**
	 * Written by the worker in getContent and read on the main thread after message 100.
	 */
	private NewsContent newsContent=new NewsContent();
	private ReqBakColation reqBakColation=new ReqBakColation();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail);
        
 		//应用统计
 		PushAgent.getInstance(this).onAppStart();
        
        initData();
		initTitleBar();
		initView();
		getDataContent();
    }
    
    /**
     * Stays null until an article has loaded, so a share tap or a forwarded result before that
     * does nothing.
     */
    private UMShare umengShare;
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Passes results of activities started by the share flow back to UMShare.
		if (umengShare != null)
			umengShare.result(requestCode, resultCode, data);
	}
    
    private LinearLayout lltShare;
    private void initTitleBar(){
		btnBack=(LinearLayout)this.findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(btnClick);
		
		tvTitle=(TextView)this.findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("生活正文");
		//分享
		lltShare=(LinearLayout)this.findViewById(R.id.titleBar_lltRight);
		lltShare.setOnClickListener(btnClick);
	}
    
    private void initData(){
    	newsContent.setId(this.getIntent().getStringExtra("id"));
    	//tempImgUrl为缩略图url
    	tempImgUrl=this.getIntent().getStringExtra("imgUrl");
	}
    
    private String tempImgUrl;
    
    private void initView() {
    	//初始化dialog
		progressDialog = new Dialog(this,R.style.progress_dialog);  
		progressDialog.setContentView(R.layout.dialog);  
		progressDialog.setCancelable(true);  
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);  
		msg.setText("卖力加载中");
		// This is the same dialog that getDataContent shows again, so one dismiss closes it.
		progressDialog.show();
		webView = (WebView) findViewById(R.id.newsDetail_wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置成适应屏幕的大小
		webSettings.setJavaScriptEnabled(true);//启用JS脚本
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		// Page scripts can call the jsInterface object under the name "imagelistener", which needs
		// the JavaScript setting enabled above.
		webView.addJavascriptInterface(new jsInterface(this), "imagelistener");
		btnSubmit=(Button)this.findViewById(R.id.newsDetail_btnSubmit);
		btnSubmit.setOnClickListener(btnClick);
		etInputComm=(EditText)findViewById(R.id.newsDetail_etInputComm);
	}
    
    protected void onPause() {
		webView.loadUrl("about:black");//Activity暂停时让webview停止播放
		super.onPause();
	}
    
    protected void onResume() {
		// Reloads the article on every resume, so the content that onPause replaced is drawn
		// again.
		getDataContent();
		super.onResume();
	}
    
    private void getDataContent() {
        progressDialog.show();
        TaskUtil.submit(new getContentThread());
	}
    
    //获取文章详细内容的线程
    class getContentThread implements Runnable {
        public void run() {
        	// A null or non-numeric id skips the request and reports 120 instead.
        	if(newsContent.getId()!=null&&StringUtil.isNum(newsContent.getId())){
        		ShopDetail.this.getContent();
        	}else{
				handler.sendMessage(handler.obtainMessage(120));
			}
        }
    }
    private void getContent() {
    	String response=reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_life_detail,newsContent.getId()),this);
    	if(response!=null&&!response.equalsIgnoreCase("")){
    		try {
    			JSONObject jsonObj=new JSONObject(response);
    			newsContent.setTitle(jsonObj.getString("Title"));
    			newsContent.setAuthor(jsonObj.getString("Author"));
    			// getTime turns DateNum into "yyyy-MM-dd HH:mm:ss" before it is stored.
    			newsContent.setPostTime(getTime(jsonObj.getString("DateNum")));
    			newsContent.setContent(jsonObj.getString("Content"));
    			handler.sendMessage(handler.obtainMessage(100));
			} catch (JSONException | NumberFormatException e) {
				// A DateNum without digits fails in getTime; it closes the page as a bad reply does.
				handler.sendEmptyMessage(101);
				e.printStackTrace();
			}
    	}else{
    		handler.sendMessage(handler.obtainMessage(101));
    	}
	}
    
  //时间转换
    private String getTime(String str){
    	String tempStr=StringUtil.screeningDigital(str);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        // The digits are read as epoch milliseconds and formatted in the device's default time
        // zone. A digit string too long for a long also throws NumberFormatException.
        Date curDate = new Date(Long.parseLong(tempStr));
        return formatter.format(curDate);
    }
    
    private boolean isOK() {
		if (StringUtil.trimSpace(etInputComm.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入评论内容");
			return false;
		}else if(etInputComm.getText().toString().length()!=StringUtil.trimSpace(etInputComm.getText().toString()).length()){
			UIUtil.toastShow(this, "评论不能有空格和回车换行");
			return false;
		}
		return true;
	}
    
    Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				String pTitleDiv="<center> <div style=\"margin-left:10px;margin-right:10px;color:#464646;padding:3px 0;font-size:20px;font-weight: bold\">";
				String pTimeDiv="</div> <div style=\"color: #949494;padding: 0px 0;font-size: 14px;width:100%\">";
				String pAuthorDiv="</div> <div style=\"color: #949494;padding: 0px 0;font-size: 14px;width:100%\">";
				 String line="</div> <hr style=\"margin-left:10px;margin-right:10px\"/> </center>";
				 String pDiv="<div style=\"color:#5c5c5c;font-size:18px;line-height:160%;padding:0 5px 20px 15px\">";
				String lDiv="</div>";
				 // Title, time and author are escaped through htmlText. Content is inserted
				 // unchanged, so its markup renders.
				 String content=pTitleDiv+htmlText(newsContent.getTitle())+pTimeDiv+htmlText(newsContent.getPostTime())+pAuthorDiv+htmlText(newsContent.getAuthor())+line+pDiv+newsContent.getContent()+lDiv;
				
				    String reg = "<img";//转换让图片宽度自动适应屏幕宽度
					String replace = "<img width=\"100%\"";
					// Every "<img" gets width 100% so images fit the screen. If a tag already has
					// a width, HTML parsing keeps the first attribute, which is the new one.
					content = content.replace(reg, replace);
					
					String reg2 = "<video width=";//转换视频宽度自动适应屏幕宽度
					String replace2 = "<video width='100%' abc=";
					// For videos that declare a width, the original value moves to the attribute
					// abc, so width 100% takes effect.
					content = content.replace(reg2, replace2);
					
			        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
					
					String shareURL="http://news.example/web/lifeinfo.aspx?nid="+newsContent.getId();
					System.out.println("content"+getIntent().getStringExtra("content")+"Title"+newsContent.getTitle()+shareURL+"tempImgUrl"+tempImgUrl);
					// umengShare is created only here, after a successful load, with the "content"
					// extra as the share text and the thumbnail URL from initData.
					umengShare = new UMShare(ShopDetail.this,getIntent().getStringExtra("content"),newsContent.getTitle(), shareURL, tempImgUrl);
				    umengShare.initQQ(ShopDetail.this);
			}else if (101 == msg.what) {
				// A failed or unparsable fetch closes the screen instead of showing an error.
				finish();
			}else if (120 == msg.what) {
				   UIUtil.toastShow(ShopDetail.this,"ID获取有误");
			}
			//关闭dialog  
			ShopDetail.this.progressDialog.dismiss(); 
		};
	}; 
	
	private static String htmlText(String text) {
		// A null value becomes the text "null", the same result plain concatenation would give.
		// Other text has its HTML special characters escaped.
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_lltRight:
				if (umengShare != null)
					umengShare.showShare();
				break;	
			case R.id.titleBar_btnRight:
				Intent intent = new Intent(ShopDetail.this, NewsComment.class);
				intent.putExtra("id", newsContent.getId());
				startActivity(intent);
				break;
			case R.id.titleBar_btnBack:
				ShopDetail.this.finish();
				break;
			case R.id.newsDetail_btnSubmit:
				// Posting needs a logged-in user with a non-empty id. Otherwise the login screen
				// opens and the typed text stays in the field.
				if(Common.IS_LOGGED_IN&&!Common.USER.getId().equals("")){
					if (isOK()){
						submitComm();
					}
				}else{
					startActivity(new Intent(ShopDetail.this, Login.class));
				}
				break;
			}
		}
	};
	
	//提交评论
	private void submitComm() {
		ShopDetail.this.progressDialog.show();
		TaskUtil.submit(new submitCommThread());
	}

	// 提交评论线程
	class submitCommThread implements Runnable {

		public void run() {
			ShopDetail.this.getSubmitNewsComm();
		}

	}

	// 获取提交评论结果
	private void getSubmitNewsComm() {
		String response = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_news_comments_submit),
				getPostParameters(), this);
		if (response != null && !response.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// ErrCode 0 means success. A null or empty reply counts as failure (101), and only
				// unparsable JSON gives 120.
				if (jsonObject.getInt("ErrCode") == 0) {
					submitHandler.sendMessage(submitHandler.obtainMessage(100));
				} else {
					submitHandler.sendMessage(submitHandler.obtainMessage(101));
				}
			} catch (JSONException e) {
				submitHandler.sendMessage(submitHandler.obtainMessage(120));
				e.printStackTrace();
			}
		} else {
			submitHandler.sendMessage(submitHandler.obtainMessage(101));
		}
	}
	
	Handler submitHandler=new Handler(){
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				UIUtil.toastShow(ShopDetail.this,"评论成功");
				// Only the input is cleared. The article is not reloaded after a post.
				etInputComm.setText("");
			}else if (101 == msg.what) {
				UIUtil.toastShow(ShopDetail.this,"评论失败");			
			}else if (120 == msg.what) {
				UIUtil.toastShow(ShopDetail.this,"服务器返回的数据解析错误");
			}
			//关闭dialog  
			ShopDetail.this.progressDialog.dismiss(); 
		};
	};
	
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid",Common.USER.getId()));
		parameters.add(new BasicNameValuePair("Pwd",Common.USER.getRePassword()));
		parameters.add(new BasicNameValuePair("infoid",newsContent.getId()));
		// The raw field text is sent. isOK has already rejected any input that trimSpace would
		// change.
		parameters.add(new BasicNameValuePair("comm",etInputComm.getText().toString()));
		return parameters;
	}
}
