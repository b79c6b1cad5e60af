/*
 * Displays the web page named by the "Url" intent extra in a JavaScript-enabled WebView, and
 * shares it through UMShare using the "Title" and "PicUrl" extras. Links clicked inside the page
 * load in the same view. The hardware Back key walks back through that page history before closing
 * the screen.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.util.UMShare;

public class JumpTo extends Activity {
	private WebView wb;
	private LinearLayout btnBack;
	private LinearLayout btnShare;
	private String url;
	private UMShare umengShare;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.jumpto);

		String title = getIntent().getStringExtra("Title");
		url = getIntent().getStringExtra("Url");
		String picUrl = getIntent().getStringExtra("PicUrl");

		// A missing picture URL is normalized before it is handed to UMShare.
		if (picUrl == null || picUrl.length() == 0) {
			picUrl = "";
		}

		// Share text is the title, four spaces, then the URL: title "A" and url "b" give "A    b".
		// A null title appears as "null".
		String content = title + "    " + url;

		umengShare = new UMShare(this, content, title, url, picUrl);

		umengShare.initQQ(this);

		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		btnShare = (LinearLayout) findViewById(R.id.titleBar_lltRight);
		btnShare.setOnClickListener(viewClick);

		wb = (WebView) findViewById(R.id.jumpto_wv);

		wb.getSettings().setJavaScriptEnabled(true);

		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 在当前的webview中跳转到新的url
				return true;
			}
		};
		wb.setWebViewClient(client);
		load();
	}

	private void load() {
		wb.loadUrl(url);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;

			case R.id.titleBar_lltRight:
				umengShare.showShare();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity only once the WebView has no history left; other keys always
		// get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb.canGoBack()) {
			wb.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
