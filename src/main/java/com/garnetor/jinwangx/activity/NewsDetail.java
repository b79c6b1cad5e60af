/*
 * Shows one news article in a WebView loaded from a URL built from the intent's id, and lets a
 * logged-in user post a comment on it. initView queues message 110 to handler, and handling it
 * builds the share helper from the NewsEntity in the intent; that helper is then used by the share
 * button and by onActivityResult. A comment is sent as an asynchronous HTTP POST. On success the
 * input is cleared and the page's own refreshPage script is called, so the article page shows the
 * new comment. The logged-in user is re-read from shared preferences on each resume and again at
 * submit time.
 */
package com.garnetor.jinwangx.activity;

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
import com.garnetor.jinwangx.bean.Comments;
import com.garnetor.jinwangx.bean.MapPoint;
import com.garnetor.jinwangx.bean.MyWebViewClient;
import com.garnetor.jinwangx.bean.NewsContent;
import com.garnetor.jinwangx.bean.NewsEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.bean.jsInterface;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UMShare;
import com.garnetor.jinwangx.widget.MyListView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class NewsDetail extends BaseActivity {

    private TextView tvTitle;

    private Button btnMore;

    private LinearLayout lltShare;
    private LinearLayout btnBack;

    private WebView webView;
    /**
     * Logged-in user parsed from the "loginUser" JSON in shared preferences; it keeps its last
     * value when that preference is blank.
     */
    Userinfo customer;

    private Button btnSubmit;
    private EditText etInputComm;
    private List<Comments> listComments = new ArrayList<Comments>();
    private CommentsListAdapter adapter;
    public MyListView lvComments;
    private TextView tvNoData;
    private Dialog progressDialog = null;
    private NewsContent newsContent = new NewsContent();
    private int page;
    private boolean isVideo = false;
    private UMShare umengShare;
    private String url;
    private boolean isFromMain;// 是否从首页跳转而来
    /**
     * News id read from the intent extras; it is used in the page URL, the share URL and the
     * comment request.
     */
    int id;
    private Context context;
    /**
     * Serializable "news" extra; the share setup and the address button dereference it, so callers
     * must supply it.
     */
    NewsEntity news;
    private ImageView ivAddress;
    private SharedPreferences sharedPreferences;

    private int totalPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        setNeedBackGesture(true);

        PushAgent.getInstance(this).onAppStart();

        // Set before the init methods because the click handlers and HTTP callbacks use it for
        // toasts and preferences.
        context = this;
        initData();
        initTitleBar();
        initView();
        getContentThread();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share helper, which needs them to finish a share started from
        // this screen.
        umengShare.result(requestCode, resultCode, data);
    }

    // 标题栏初始化
    private void initTitleBar() {
        // 返回
        btnBack = (LinearLayout) this.findViewById(R.id.titleBar_btnBack);
        btnBack.setOnClickListener(btnClick);
        // 分享
        lltShare = (LinearLayout) this.findViewById(R.id.titleBar_lltRight);
        lltShare.setOnClickListener(btnClick);
        // 评论列表
        findViewById(R.id.titleBar_btnRight).setOnClickListener(btnClick);
    }

    private void initData() {
        Intent intent = getIntent();

        news = (NewsEntity) getIntent().getSerializableExtra("news");

        // 新闻分页
        page = 1;

        // getInt returns 0 when the "id" extra is absent.
        id = getIntent().getExtras().getInt("id");
        // Stored as a string because NewsComment reads its "id" extra with getStringExtra.
        newsContent.setId(String.valueOf(id));
        // Defaults to true, so leaving this screen brings the main activity forward unless the
        // caller passes false.
        isFromMain = intent.getBooleanExtra("isFromMain", true);

        // The id is appended as the newsid query value, for example id 42 gives a URL ending in
        // newsid=42.
        url = MyTools.getStringBuffer().append("http://www.newsportal.example").append("/app/news/getNewsDetail?newsid=")
                .append(id).toString();

    }

    private void initView() {
        btnMore = (Button) this.findViewById(R.id.newsDetail_btnMore);
        btnMore.setOnClickListener(btnClick);

        webView = (WebView) this.findViewById(R.id.newsDetail_wv);
        // One dialog is shared by the page load and comment submission; submit changes its text,
        // and nothing sets it back.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("卖力加载中");

        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript must be on for page scripts and for the later javascript:refreshPage() call
        // after a comment is posted.
        webSettings.setJavaScriptEnabled(true);

        // 内嵌图片可点击
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // Exposes a jsInterface instance to page scripts under the name "imagelistener".
        webView.addJavascriptInterface(new jsInterface(this), "imagelistener");

        ivAddress = (ImageView) this.findViewById(R.id.detail_ivAddress);
        ivAddress.setOnClickListener(btnClick);
        btnSubmit = (Button) this.findViewById(R.id.newsDetail_btnSubmit);
        btnSubmit.setOnClickListener(btnClick);
        etInputComm = (EditText) this.findViewById(R.id.newsDetail_etInputComm);
        // 初始化分享
        Message m = handler.obtainMessage(110);
        // The message is handled only after onCreate returns, so umengShare stays null until then.
        handler.sendMessage(m);
    }


    /**
     * 获取详细内容
     */
    private void getContentThread() {
        // handler dismisses this dialog after every message it handles, including the queued
        // message 110.
        progressDialog.show();
        // Blanks the WebView before the article URL is loaded.
        webView.loadData("", "text/html", null);
        webView.loadUrl(url);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the WebView along with the activity lets it suspend and restart its
        // own work.
        webView.onPause();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences = SPUtils.get(context);
        // A blank value leaves customer as it was, for example from an earlier resume.
        String loginUser = sharedPreferences.getString("loginUser", "");
        if (StringUtils.isNotBlank(loginUser)) {
            customer = JSON.parseObject(loginUser, Userinfo.class);
        }
        webView.onResume();

    }


    // 评论提交
    private void submit() {
        // Only an empty field is rejected here; whitespace-only input passes, is sent as an empty
        // string after trim, and the server's 3002 reply then shows the empty-content toast.
        if (etInputComm.length() <= 0) {
            T.showShort(context, "你确定不说点什么吗？");
        } else {
            TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
            msg.setText("正在提交");
            progressDialog.show();
            final RequestParams params = HttpUtil.getRequestParams();
            final String content = etInputComm.getText().toString().trim();
            String url = MyTools.getRequestURL(getString(R.string.addNewsComment));
            sharedPreferences = SPUtils.get(context);
            String loginUser = sharedPreferences.getString("loginUser", "");
            // The request is sent only when a stored user parses to a non-null Userinfo.
            if (StringUtils.isNotBlank(loginUser)) {
                customer = JSON.parseObject(loginUser, Userinfo.class);
                if (customer != null) {
                    // The user id and sn from the stored login go with the news id and trimmed
                    // text as form parameters.
                    params.put("userid", customer.getId());
                    params.put("sn", customer.getSn());
                    params.put("newsid", id);
                    params.put("content", content);

                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // The body is compared as a plain code string; any code not listed
                            // below dismisses the dialog and shows nothing.
                            String result = new String(response);
                            progressDialog.dismiss();
                            if (result.equals("1001")) {
                                T.showShort(context, "帐号不存在");
                            } else if (result.equals("1102")) {
                                T.showShort(context, "帐号已锁定");
                            } else if (result.equals("1202")) {
                                T.showShort(context, "帐号未登录");
                            } else if (result.equals("3001")) {
                                T.showShort(context, "新闻不存在");
                            } else if (result.equals("3002")) {
                                T.showShort(context, "评论内容不能为空");
                            } else if (result.equals("0")) {
                                // The toast shows at once, while clearing the input and calling
                                // the page's refreshPage script wait 500 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        etInputComm.setText("");
                                        // 刷新评论列表
                                        webView.loadUrl("javascript:refreshPage()");

                                    }
                                }, 500);
                                T.showShort(context, "评论成功");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                            // Network or HTTP errors only dismiss the dialog and show a generic
                            // failure toast; the input text is kept.
                            progressDialog.dismiss();
                            T.showShort(context, "评论失败");
                        }

                    });
                }
            }

        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url, titleImg, text, title;
            // Only message 110 builds the share helper, but the dialog is dismissed for every
            // message.
            if (110 == msg.what) {
                url = MyTools.getStringBuffer().append("http://www.newsportal.example").append("/app/news/shareNewsDetail?newsid=")
                        .append(id).toString();
                text = news.getContent();
                title = news.getTitle();
                titleImg = news.getTitleimg();
                // Picks the share image from titleImg: two or more comma-separated relative names
                // use the first one with the site prefix added; a value containing "http" uses its
                // first part as is when it holds a comma, and the whole value otherwise; null or
                // empty is passed unchanged; a single relative name gets the site prefix. For
                // example, "a.jpg,b.jpg" shares the prefixed "a.jpg".
                if (titleImg != null && !titleImg.equals("") && 2 <= titleImg.split(",").length
                        && titleImg.indexOf("http") == -1) {
                    String[] titleImgs = news.getTitleimg().split(",");

                    umengShare = new UMShare(NewsDetail.this, text, title, url, MyTools.getAppendString(
                            "http://www.newsportal.example", titleImgs[0]));
                    umengShare.initQQ(NewsDetail.this);
                } else if (titleImg != null && titleImg.indexOf("http") != -1) {
                    if (2 <= titleImg.split(",").length) {
                        String[] titleImgs = news.getTitleimg().split(",");
                        umengShare = new UMShare(NewsDetail.this, text, title, url, titleImgs[0]);
                        umengShare.initQQ(NewsDetail.this);
                    } else {
                        umengShare = new UMShare(NewsDetail.this, text, title, url, titleImg);
                        umengShare.initQQ(NewsDetail.this);
                    }
                } else if (titleImg == null || titleImg.equals("")) {
                    umengShare = new UMShare(NewsDetail.this, text, title, url, titleImg);
                    umengShare.initQQ(NewsDetail.this);
                } else {
                    umengShare = new UMShare(NewsDetail.this, text, title, url, MyTools
                            .getAppendString("http://www.newsportal.example", titleImg));
                    umengShare.initQQ(NewsDetail.this);
                }

            }
            progressDialog.dismiss();
        }
    };

    /**
     * 按键动作
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBar_btnBack:
                    // Brings the main activity forward first when this screen was opened from it,
                    // then closes this one.
                    startMain();
                    finish();
                    break;
                case R.id.titleBar_lltRight:
                    // Depends on message 110 having already been handled.
                    umengShare.showShare();
                    break;
                case R.id.titleBar_btnRight:
                    Intent intent2 = new Intent(NewsDetail.this, NewsComment.class);
                    // Opens the comment list for this article, passing the id as the string extra
                    // NewsComment expects.
                    intent2.putExtra("id", newsContent.getId());
                    startActivity(intent2);
                    break;
                case R.id.newsDetail_btnSubmit:
                    // Users who are not logged in are sent to Login, and the typed comment is kept
                    // in the field.
                    if (MyTools.isLogin(context)) {
                        submit();
                    } else {
                        // 未登录，跳转至登录界面
                        Intent intent = new Intent(NewsDetail.this, Login.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.detail_ivAddress:
                    Intent intent = new Intent(NewsDetail.this, MapShow.class);
                    // Passes the article's longitude, latitude, title and post time to the map
                    // screen as the "Info" extra.
                    MapPoint mp = new MapPoint(news.getLongitude(), news.getLatitude(), news.getTitle(), news.getPosttime());
                    intent.putExtra("Info", mp);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every back-key event that reaches onKeyDown, before the check below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startMain();
            finish();
        }

        // Only the back key's down event is consumed and returns true; every other key returns
        // false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            webView.loadData("", "text/html; charset=UTF-8", null);
            finish();
            return true;
        } else {
            return false;
        }
    }

    private void startMain() {
        if (isFromMain) {
            Intent intent = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT moves an existing MainActivity to the top of the task instead of
            // stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

}
