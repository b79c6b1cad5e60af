/*
 * Shows one blog post: the post is rendered in a WebView loaded from a detail URL built from the
 * "id" extra, and a comment box posts new comments to the server and then asks the page's script
 * to refresh. onCreate runs initData, initTitleBar, initView and getDataContent in that order. The
 * handler, fed from initView, builds the share helper from the serialized "blog" extra, and both
 * the share button and onActivityResult depend on it. Leaving the screen returns to MainActivity
 * when the screen was opened from there.
 */
package com.garnetor.jinwangx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.CommentsListAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.BlogContent;
import com.garnetor.jinwangx.bean.BlogEntity;
import com.garnetor.jinwangx.bean.Comments;
import com.garnetor.jinwangx.bean.MapPoint;
import com.garnetor.jinwangx.bean.MyWebViewClient;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.bean.jsInterface;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UMShare;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.garnetor.jinwangx.widget.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * Suppresses the lint warning for setJavaScriptEnabled(true) in initView; the page needs scripts
 * for the imagelistener bridge and for the refreshPage() call after a comment is posted.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BlogDetail extends BaseActivity {
    private LinearLayout lltShare;
    private Button btnSubmit;
    Userinfo customer;
    private ImageView ivAddress;
    private EditText etInputComm;
    private TextView tvUserName,tvTime,tvBlogTitle;
    private LinearLayout btnBack;
    private WebView webView;
    private String url;
    DisplayImageOptions options;
    DisplayImageOptions useroptions;
    public MyListView lvComments;
    private CommentsListAdapter adapter;
    private int totalPage;
    private int page;
    /**
     * Read from the "isFromMain" extra, defaulting to true when absent; startMain uses it to
     * decide whether to bring MainActivity forward when leaving.
     */
    private boolean isFromMain;
    /**
     * Blog id from the "id" extra; used in the detail URL, the share URL and the comment request,
     * and stored as a string in blogContent.
     */
    private int id;
    /**
     * Serialized post from the "blog" extra; supplies the share text, title and image and the map
     * coordinates, and the handler and map click read it directly, so the extra must be present.
     */
    BlogEntity blog;
    private List<Comments> listComments=new ArrayList<>();
    private TextView tvTitle, ask_type, ask_zan;
    private TextView tvNoData;
    private Button btnMore,btnVote;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private SharedPreferences sharedPreferences;
    private String tempImgUrl;
    private Context context;
    private CircleImageView ivUserPhoto;
    private Dialog progressDialog = null;
	/**
	 * Only its blog id is set here; the comments button passes that string id on to BlogComment.
	 */
	private BlogContent blogContent = new BlogContent();
	private ReqBakColation reqBakColation = new ReqBakColation();
    /**
     * Created by the handler when message 110 is handled, so it is null until then; the share
     * click and onActivityResult both call into it.
     */
    private UMShare umengShare;
    /**
     * Only when true does onPause replace the page.
     */
    private boolean isVideo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog_detail);
        context = this;
        // Registers this activity's start with the push library.
        PushAgent.getInstance(this).onAppStart();
        // Order matters: initData sets id and url, which are read by the handler message posted at
        // the end of initView and by the load in getDataContent.
        initData();
        initTitleBar();
        initView();
        getDataContent();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results from screens opened by the share helper back to it; umengShare must exist
        // by then, which holds once message 110 has been handled.
        umengShare.result(requestCode, resultCode, data);
    }
    private void initData() {
        isFromMain = getIntent().getBooleanExtra("isFromMain", true);
        page = 1;
        blog = (BlogEntity) getIntent().getSerializableExtra("blog");
        // getInt returns 0 when the key is absent, which would build the URLs for blog 0.
        id=getIntent().getExtras().getInt("id");
        blogContent.setBlogId(String.valueOf(id));

        // For id 42 this ends in /app/blog/getBlogDetail?blogid=42.
        url = MyTools.getStringBuffer().append("http://www.portal.example")
                .append("/app/blog/getBlogDetail?blogid=")
                .append(id)
                .toString();
    }
    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        btnBack.setOnClickListener(btnClick);
        lltShare=(LinearLayout)findViewById(R.id.titleBar_lltRight);
        lltShare.setOnClickListener(btnClick);
        // 评论列表
        findViewById(R.id.titleBar_btnRight).setOnClickListener(btnClick);
    }

    private void initView() {
        useroptions = Options.getUserOptions();
        ivUserPhoto = (CircleImageView) findViewById(R.id.ask_user_img);
        imageLoader.displayImage(blogContent.getUserPhoto(), ivUserPhoto, useroptions);

        // One dialog is reused for page loading and for comment submission; addBlogComment swaps
        // its message text before showing it.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg))
                .setText("卖力加载中");

        webView = (WebView) findViewById(R.id.blogDetail_wv);
        WebSettings webSettings = webView.getSettings();
        // SINGLE_COLUMN fits the page content to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // Exposes a jsInterface to page scripts under the name imagelistener, so that name must
        // stay in step with the page.
        webView.addJavascriptInterface(new jsInterface(this),"imagelistener");

        btnSubmit = (Button) findViewById(R.id.blogDetail_btnSubmit);
        btnSubmit.setOnClickListener(btnClick);
        etInputComm=(EditText)findViewById(R.id.blogDetail_etInputComm);

        ivAddress = (ImageView) findViewById(R.id.detail_ivAddress);
        ivAddress.setOnClickListener(viewClick);

        // Posting message 110 instead of calling directly defers share setup until the main looper
        // handles it, after onCreate returns.
        Message m = handler.obtainMessage(110);
        handler.sendMessage(m);
    }
    @Override
    protected void onPause() {
        if(isVideo){
            // Loading a different URL replaces the current page, so a playing video stops when the
            // activity goes to the background.
            webView.loadUrl("about:black");
        }
        super.onPause();
    }
    private void getDataContent() {

        // Loading empty HTML first clears any earlier content before the detail URL loads.
        webView.loadData("", "text/html", null);
        webView.loadUrl(url);
        progressDialog.dismiss();
    }

    /**
     * 加载webview数据线程
     */
    class getContentThread implements Runnable {
        @Override
        public void run() {
            webView.loadData("", "text/html", null);
            webView.loadUrl(url);
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each resume, so a login made in the Login screen opened by the submit button
        // is picked up on return; with no stored login, customer keeps its previous value.
        sharedPreferences = SPUtils.get(context);
        String loginUser=sharedPreferences.getString("loginUser","");
        if(StringUtils.isNotBlank(loginUser)){
            customer = JSON.parseObject(loginUser,Userinfo.class);

        }
    }
    View.OnClickListener viewClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detail_ivAddress:
                    Intent intent = new Intent(BlogDetail.this,MapShow.class);
                    // MapPoint takes longitude before latitude, then the title and post time to
                    // show on the map.
                    MapPoint mp=new MapPoint(blog.getLongitude(),blog.getLatitude(),blog.getTitle(),blog.getPosttime());
                    intent.putExtra("Info",mp);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBar_btnBack:
                    // Same exit path as the hardware back key in onKeyDown.
                    startMain();
                    BlogDetail.this.finish();
                    break;
                case R.id.titleBar_btnRight:
                    Intent intent=new Intent(BlogDetail.this,BlogComment.class);
                    // Passes the id as a String taken from blogContent, not the int field.
                    intent.putExtra("id",blogContent.getBlogId());
                    startActivity(intent);
                    break;

                case R.id.blogDetail_btnSubmit:
                    if(MyTools.isLogin(context)){
                        addBlogComment();
                    }else {
                        Intent intent2 = new Intent(BlogDetail.this, Login.class);
                        startActivity(intent2);
                    }
                    break;
                case R.id.titleBar_lltRight:
                    umengShare.showShare();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 增加评论
     */
    private void addBlogComment() {

        // length() counts raw characters, so input of only spaces passes this check and is sent as
        // an empty string after the trim below.
        if(etInputComm.length()<=0){
            T.showShort(context, "你确定不说点什么吗？");
        }else{
            ((TextView)progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("正在提交");
            progressDialog.show();

            RequestParams params= HttpUtil.getRequestParams();

            String content = etInputComm.getText().toString().trim();

            String url = MyTools.getRequestURL(getString(R.string.addBlogComment));
            // The stored login JSON is parsed again here rather than relying on customer from
            // onResume; if nothing is stored or it parses to null, no request is sent.
            sharedPreferences = SPUtils.get(context);
            String loginUser = sharedPreferences.getString("loginUser", "");
            if(StringUtils.isNotBlank(loginUser)){
                customer = JSON.parseObject(loginUser, Userinfo.class);
                if(customer!=null){
                // userid and sn from the stored user record identify the poster to the server.
                params.put("userid",customer.getId());
                params.put("sn",customer.getSn());
                params.put("blogid",id);
                params.put("content",content);
                HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // The server answers with a bare status code as text; only "0" counts as
                        // success, and a code not listed below only closes the dialog.
                        String result=new String(response);
                        progressDialog.dismiss();

                        if(result.equals("1001")){//1001 帐号不存在
                            T.showShort(context, "帐号不存在");
                        }else if(result.equals("1102")){//1102 帐号已锁定
                            T.showShort(context,"帐号已锁定");
                        }else if(result.equals("1202")){//1202 帐号未登录
                            T.showShort(context,"帐号未登录");
                        }else if(result.equals("3001")){//3001 鲜料不存在
                            T.showShort(context,"鲜料不存在");
                        }else if(result.equals("3002")){//3002 评论内容不能为空
                            T.showShort(context,"评论内容不能为空");
                        } else if(result.equals("0")){//评论成功
                            // After 500 ms the input is cleared and the page's refreshPage()
                            // script function is called, so the new comment appears in the
                            // WebView.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    etInputComm.setText("");
                                    webView.loadUrl("javascript:refreshPage()");
                                }
                            }, 500);
                            T.showShort(context,"评论成功");
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        progressDialog.dismiss();
                        T.showShort(context,"评论失败");
                    }
                });
            }
          }

        }
    }

    /**
     * 网络加载失败
     */
    private void dataLoadErr() {
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_load_err);
        lvComments.setVisibility(View.GONE);
        btnMore.setVisibility(View.GONE);
    }

    /**
     * Built on the main thread, so messages run there: 110 sets up sharing, 120 shows the load
     * error, and every message ends by closing the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(110== msg.what){
                String url = MyTools.getStringBuffer()
                        .append("http://www.portal.example")
                        .append("/app/blog/shareBlogDetail?blogid=")
                        .append(id)
                        .toString();
                String text=blog.getContent();
                String title=blog.getTitle();
                String titleImg=blog.getTitleimg();
                // titleImg is a comma list of image paths. With two or more entries and none
                // containing "http", the first relative path is combined with the site root; for
                // example "a.jpg,b.jpg" shares the site root plus "a.jpg".
                if(titleImg!=null&&!titleImg.equals("")&&2<=titleImg.split(",").length&&titleImg.indexOf("http")==-1){
                    String[] titleImgs=blog.getTitleimg().split(",");
                    umengShare = new UMShare(BlogDetail.this, text,title, url, MyTools.getAppendString("http://www.portal.example", titleImgs[0]));
                    umengShare.initQQ(BlogDetail.this);

                }else if(titleImg!=null&&titleImg.indexOf("http")!=-1) {
                    if(2<=titleImg.split(",").length){
                        String[] titleImgs=blog.getTitleimg().split(",");
                        umengShare = new UMShare(BlogDetail.this, text, title,url, titleImgs[0]);
                        umengShare.initQQ(BlogDetail.this);
                    }else {
                        umengShare = new UMShare(BlogDetail.this, text,title, url, titleImg);
                        umengShare.initQQ(BlogDetail.this);
                    }
                }else if(titleImg==null||titleImg.equals("")){
                      umengShare = new UMShare(BlogDetail.this, text,title, url, titleImg);
                      umengShare.initQQ(BlogDetail.this);
                }
                else {
                    umengShare = new UMShare(BlogDetail.this, text,title, url, MyTools.getAppendString("http://www.portal.example", titleImg));
                    umengShare.initQQ(BlogDetail.this);
                }
            }else if (120 == msg.what) {
                dataLoadErr();
            }
            progressDialog.dismiss();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key takes the same exit path as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startMain();
            BlogDetail.this.finish();
        }
        return false;
    }

    private void startMain() {
	    /*
		 * 如果是从MainActivity界面进来，在此需要跳转到主页面
		 */
        if(isFromMain){
            Intent intent=new Intent(BlogDetail.this,MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
}
