/*
 * Settings screen that shows the size of the app's SD-card folder, empties that folder, checks for
 * updates through the Umeng update agent and logs the user out. The size scan and the deletion
 * each run on a TaskUtil worker and report back through their own Handler, using code 110 for
 * success and 120 for failure. After a clear, clearHandler runs the size scan again, so the figure
 * shown follows the deletion.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.FileUtil;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.StatedRelativeLayout;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.text.DecimalFormat;

public class Setting extends BaseActivity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private StatedRelativeLayout rltClear;
	private StatedRelativeLayout rltCheckNew;
	private StatedRelativeLayout rltEsc;
	private TextView tvSize;
	private TextView tvVersion;
	/**
	 * Written only by getSizeThread on a worker thread; the UI sees only the formatted string
	 * passed in the message.
	 */
	private double size;

	private Dialog progressDialog = null;
	private Context context;
	/**
	 * Captured at creation and passed to MyTools.logout when the user logs out.
	 */
	private File cacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		this.setNeedBackGesture(true);
		MyApplication.mPushAgent.enable();
		cacheDir = getCacheDir();
		context = this;
		initTitleBar();
		initView();
		// The size is computed in the background and appears only when sizeHandler receives it.
		getSize();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("设置");
	}

	private void initView() {
		rltClear = (StatedRelativeLayout) findViewById(R.id.setting_rltClear);
		rltClear.setOnClickListener(viewClick);
		rltCheckNew = (StatedRelativeLayout) findViewById(R.id.setting_rltCheckNew);
		rltCheckNew.setOnClickListener(viewClick);
		rltEsc = (StatedRelativeLayout) findViewById(R.id.esc);
		rltEsc.setOnClickListener(viewClick);

		tvSize = (TextView) findViewById(R.id.setting_tvSize);
		tvVersion = (TextView) findViewById(R.id.setting_tvVersion);
		tvVersion.setText(getResources().getString(R.string.app_name) + " "
				+ Common.getLocalVersionName(this) + "版");

		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在清空缓存...");
	}

	private void getSize() {
		TaskUtil.submit(new getSizeThread());
	}
	
	private void delCache() {
		progressDialog.show();
		TaskUtil.submit(new delCacheThread());
	}
	
	private void checkUpdate() {
		// Turning off the automatic popup leaves the response to the listener below; it is
		// registered before update() so that it is in place when the result arrives.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status codes other than the four listed fall through with no feedback.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case 1: // has no update
					T.showShort(context, "当前以是最新版本");
					break;
				case 2: // none wifi
					T.showShort(context, "没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					T.showShort(context, "超时");
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
	
	// ui线程更新布局页面
	Handler sizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				tvSize.setText(msg.obj + "M");
			}
		}
	};

	class getSizeThread implements Runnable {
		@Override
		public void run() {

			File file = new File("/mnt/sdcard/JinWang/"); // 容错处理
			// If the folder is missing, no message is sent and tvSize keeps its layout text.
			if (file.exists() && file.isDirectory()) {
				try {
					size = FileUtil.getFolderSize(file);
					if (size >= 0) {
						// Divides twice by 1024 to show megabytes; for example, 3670016 becomes
						// 3.5 and is formatted as "3.50".
						size = size / 1024 / 1024;
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						String strSize = df.format(size);
						Message m = sizeHandler.obtainMessage(110, strSize);
						sizeHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// ui线程更新布局页面
	Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(Setting.this, "清空完成");
			} else if (120 == msg.what) {
				UIUtil.toastShow(Setting.this, "清空失败");
			}
			// Recomputing after both success and failure keeps the displayed size in line with
			// what the deletion left.
			getSize();
			progressDialog.dismiss();
		}
	};

	class delCacheThread implements Runnable {
		@Override
		public void run() {
			// The boolean from delAllFile alone decides which of the two messages clearHandler
			// receives.
			boolean isDeleted = FileUtil.delAllFile("/mnt/sdcard/JinWang/");
			if (isDeleted) {
				Message m = clearHandler.obtainMessage(110);
				clearHandler.sendMessage(m);
			} else {
				Message m = clearHandler.obtainMessage(120);
				clearHandler.sendMessage(m);
			}
		}
	}

	//监听器
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.setting_rltClear:
				delCache();
				break;
			case R.id.setting_rltCheckNew:
				checkUpdate();
				break;
			case R.id.esc:
				// Logout runs only for a logged-in user; MyApplication.isEsc is set before
				// finish(), so other code can see the logout flag once this screen has closed.
				if (MyTools.isLogin(context)) {
					MyTools.logout(context, cacheDir);
					MyApplication.isEsc = true;
					finish();
					T.showShort(context, "操作成功");
				} else {
					T.showShort(context, "您还没有登录喔");
				}
				break;
			default:
				break;
			}
		}

	};
	
}
