/*
 * Shows one web image full screen, with its URL as text. onCreate rewrites the URL from the
 * "image" extra and hands the download to ThreadPoolUtils. The worker stores the decoded image in
 * the shared bitmap field and posts message 1 to mainHandler, which puts it on the view. After any
 * failure the worker posts message 2 instead, which shows a toast. Until message 1 arrives the
 * field holds a decoded transparent resource that is never set on the view.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.common.ZoomableImageView;
import com.garnetor.jinwangx.util.ThreadPoolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShowWebImageActivity extends Activity {

	private TextView imageTextView = null;
	private String imagePath = null;
	private ZoomableImageView imageView = null;
	private Bitmap bitmap;
	private Handler mainHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.show_webimage);

		//获取要显示图片的路径
		imagePath = getIntent().getStringExtra("image");

		//将图片路径的c0、b0、d0切换为a0
		imagePath = imagePath.replace("/c0", "/a0").replace("/b0", "/a0").replace("/d0", "/a0");

		// 显示图片的路径
		imageTextView = (TextView) findViewById(R.id.show_webimage_imagepath_textview);
		imageTextView.setText(imagePath);

		// 显示图片
		imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
		//初始化图片
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pic_colore_transparent);

		//初始化handle
		mainHandler = new MainAllListHandler();
		//线程池加载图片
		ThreadPoolUtils.execute(new ShowWebImgRunable());
	}

	 /**
	  * Blocks the calling thread. URL.getContent opens the connection, its result is cast to
	  * InputStream, and createFromStream decodes it into a Drawable.
	  */
	 public static Drawable loadImageFromUrl(String url) throws IOException {
	        URL link = new URL(url);
	        InputStream stream = (InputStream) link.getContent();
	        return Drawable.createFromStream(stream, "src");
	    }
	/**
	 * 处理信息
	 */
	private class MainAllListHandler extends Handler {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imageView.setImageBitmap(bitmap);
				break;
			case 2:
				System.out.println("出錯了!");
				Toast.makeText(getApplicationContext(), "载入图片出错",
						Toast.LENGTH_LONG).show();
				break;
			default:
				System.out.println("nothing to do");
				break;
			}
		}
	};

	/**
	 * 加载图片线程
	 */
	private class ShowWebImgRunable implements Runnable {

		@Override
		public void run() {
			try {
				// Any failure lands in the catch and sends message 2 instead of 1. This includes a
				// network error, a Drawable that is not a BitmapDrawable, or a null Drawable.
				bitmap = ((BitmapDrawable)loadImageFromUrl(imagePath)).getBitmap();
				mainHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				mainHandler.sendEmptyMessage(2);
			}
		}
	}
}
