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
	private String Url;
	private UMShare umengShare;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.jumpto);

		String Title = getIntent().getStringExtra("Title");
		Url = getIntent().getStringExtra("Url");
		String PicUrl = getIntent().getStringExtra("PicUrl");

		// A missing picture URL is replaced by an empty string before being passed to the share
		// helper.
		if (PicUrl == null || PicUrl.length() == 0) {
			PicUrl = "";
		}

		// Share text is the title, four spaces, then the URL. Title "A" and Url "b" give "A    b".
		// A null Title appears as "null".
		String Content = Title + "    " + Url;

		umengShare = new UMShare(this, Content, Title, Url, PicUrl);

		umengShare.initQQ(this);

		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(OnClick);

		btnShare = (LinearLayout) findViewById(R.id.titleBar_lltRight);
		btnShare.setOnClickListener(OnClick);

		wb = (WebView) findViewById(R.id.jumpto_wv);

		wb.getSettings().setJavaScriptEnabled(true);

		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url); // 在当前的webview中跳转到新的url
				return true;
			}
		};
		wb.setWebViewClient(client);
		Load();
	}

	private void Load() {
		wb.loadUrl(Url);
	}

	View.OnClickListener OnClick = new View.OnClickListener() {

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
		// Back first steps through the page history. Only when there is none does it fall through
		// and close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb.canGoBack()) {
			wb.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
