/*
 * Hosts the main screen inside a sliding-menu activity: onCreate starts push and location, builds
 * the menu and content fragments, copies a bundled database, tries an automatic login, checks for
 * updates and refreshes an ad image. Network work (login chain, ad refresh) runs as TaskUtil
 * background tasks and reports back through `handler`, which shows a toast per message code and
 * dismisses the loading dialog. initView must run before autoLogin, because login() shows the
 * dialog it creates. Location fixes land in the static localLat/localLng, and the static
 * mSlidingMenu and setAlias are reached from elsewhere, including MainFragment and getUserinfo.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.lib.slidingmenu.SlidingFragmentActivity;
import com.garnetor.jinwangx.lib.slidingmenu.SlidingMenu;
import com.garnetor.jinwangx.service.HttpImgLoad;
import com.garnetor.jinwangx.service.UpdateManager;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.FileUtil;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SlidingMenu功能橱子界面
 * 
 * 包含centerlist 和 left
 */
public class MainActivity extends SlidingFragmentActivity  implements AMapLocationListener {

	/**
	 * Static so MainFragment can toggle the menu and set ignored views on it; assigned in
	 * initSlidingMenu, which runs before any fragment view is created.
	 */
	public static SlidingMenu mSlidingMenu;
	private Dialog progressDialog = null;
	/**
	 * Last good latitude and longitude from onLocationChanged(AMapLocation); both stay 0 until the
	 * first successful fix.
	 */
	public static double localLat = 0;
	public static double localLng = 0;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Assigned only in startUmengPush, so setAlias depends on onCreate having run first.
	 */
	private static PushAgent mPushAgent;
	// 包含上次按返回键退出程序的时间：
	private long mExitTime;

	/**
	 * Call order matters here: initView creates progressDialog before autoLogin can call login(),
	 * which shows it. The first-start flag defaults to 1, so a missing key counts as a first
	 * launch, and it is saved as 0 before the guide opens, so the guide appears only once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);

		startUmengPush();
		initLocation();
		// 使用自定义的布局文件作为侧滑菜单
		// 说明是左侧菜单

		initSlidingMenu();
		initView();
		copyDB();
		autoLogin();
		// 检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.silentUpdate(this);
		UmengUpdateAgent.update(this);
		
		new UpdateManager(this).getVersionInfo(false);
		
		updateAD();
		// 第一次启动时先显示引导页
		if (Common.getUserInfoInt(this, PersistenceKey.FIRST_START, 1) == 1) {
			Common.saveUserInfo(this, PersistenceKey.FIRST_START, 0);
			startActivity(new Intent(this, Guide.class));
		}
	}

	private void updateAD() {
		// 启动线程管理类中的一个线程
		TaskUtil.submit(new updateADThread());
		
	}

	/**
	 * Runs on a background thread. It shows nothing on screen and sends nothing to the handler. A
	 * null or empty response changes nothing. With Errcode1 equal to 200, the image at Datalist is
	 * downloaded only when the server PageIndex is above the stored adIndex (default -1). For
	 * example, stored 3 and server 4 downloads, while stored 3 and server 3 skips. Any other
	 * Errcode1 deletes the cached ad.png.
	 */
	private void getUpdateAD() {
		String adCode=reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_ad), this);
		if (adCode != null && !adCode.equalsIgnoreCase("")) {
			try {
				int adIndex=Common.getUserInfoInt(this, "adIndex", -1);
				
				JSONObject jsonObject = new JSONObject(adCode);
				if (jsonObject.getInt("Errcode1") == 200) {
					//对比序列号
					if (adIndex<jsonObject.getInt("PageIndex")) {
						//下载图片
						InputStream bitmapIs = HttpImgLoad
								.getStreamFromURL(jsonObject.getString("Datalist"));
						FileUtil.saveBitmapToFile(BitmapFactory.decodeStream(bitmapIs),
								"/mnt/sdcard/JinWang/.img/ad.png");
						// If the download or the save throws an IOException, this line is skipped,
						// so the same PageIndex is tried again on the next launch.
						Common.saveUserInfo(this, "adIndex", jsonObject.getInt("PageIndex"));
					}
					
				}else {
					File file=new File("/mnt/sdcard/JinWang/.img/ad.png");
					FileUtil.deleteFile(file);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 启动友盟push
	 */
	private void startUmengPush() {
		// onAppStart is called before enable. The same PushAgent instance is then kept in the
		// static field for later alias calls.
		PushAgent.getInstance(this).onAppStart();
		// Umeng Push注册开始********
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
	}

	/**
	 * 设置推送别名
	 * 
	 * @param id
	 */
	public static void setAlias(String id) {
		// Every exception is printed and swallowed. getUserinfo therefore still sends its success
		// message even if adding the alias fails.
		try {
			mPushAgent.addAlias(id, "my");
		} catch (k.e e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies the bundled raw database into the app's databases directory only when jinblogdata.db
	 * is absent, so an existing database is never overwritten. The directory is created first
	 * because FileOutputStream cannot create missing parent folders.
	 */
	private void copyDB() {
		File dir = new File("data/data/com.garnetor.jinwangx/databases");
		// 文件或者是夹判断是否存在
		if (!dir.exists()) {
			dir.mkdirs();
		}
		boolean exists = new File(
				"data/data/com.garnetor.jinwangx/databases/jinblogdata.db")
				.exists();
		try {
			if (!exists) {
				FileOutputStream fos = new FileOutputStream(
						"data/data/com.garnetor.jinwangx/databases/jinblogdata.db");
				// 将大文件 copy8k
				byte[] buffer = new byte[8 * 1024];
				// 从raw资源中读取数据库
				InputStream is = getResources().openRawResource(R.raw.jinblogdata);
				int count = 0;
				// read returns -1 at end of stream, which ends the loop. Each chunk of up to 8 KB
				// is written with its actual count, so a short final read is copied exactly.
				while ((count = is.read(buffer)) > 0) {
					// 将信息存储到指定数据库中
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The content frame receives MainFragment and the behind view receives MenuFragment.
	 * setContentView must come before the replace into content_frame, and setBehindContentView
	 * before the replace into menu_frame, so that each container exists.
	 */
	private void initSlidingMenu() {
		// 设置左侧滑动菜单
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置touch模式
		mSlidingMenu.setTouchModeAbove(1);
		// 设置要显示的view
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new MainFragment()).commit();
		// 设置左侧滑动的菜单
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment())
				.commit();
	}

	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Created on the main thread, so messages sent from the background login tasks are handled on
	 * the UI thread. Code 110 means success, 120 means failure, and 121 carries its text in obj.
	 * The dialog is dismissed after every message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (110 == msg.what) {
				UIUtil.toastShow(MainActivity.this, "登录成功");
			} else if (120 == msg.what) {
				UIUtil.toastShow(MainActivity.this, "登录失败");
			} else if (121 == msg.what) {
				UIUtil.toastShow(MainActivity.this, msg.obj.toString());
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * Builds and configures the loading dialog without showing it; login() shows it later.
	 */
	private void initView() {
		// 登录loading
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在登录");
	}

	/**
	 * 切换到其他的fragment
	 */
	public void switchRightFragment(Fragment fragment) {
		try {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			mSlidingMenu.showContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		// Auto-login starts only when both the stored user name and the stored password are
		// neither empty nor the literal string "null".
		if (!Common.getUserInfoString(this, PersistenceKey.USER_NAME, "").equals("")
				&& !Common.getUserInfoString(this, PersistenceKey.USER_NAME, "").equals("null")
				&& !Common.getUserInfoString(this, PersistenceKey.PASS_WORD, "").equals("")
				&& !Common.getUserInfoString(this, PersistenceKey.PASS_WORD, "").equals("null")) {
			setUser();
			login();
		}
	}
	
	/**
	 * Copies the stored credentials into the shared Common.USER, which getLogin reads from the
	 * background thread.
	 */
	private void setUser() {
		Common.USER.setUserName(Common.getUserInfoString(this, PersistenceKey.USER_NAME, ""));
		Common.USER.setPassword(Common.getUserInfoString(this, PersistenceKey.PASS_WORD, ""));
	}

	/**
	 * 登陆操作主线程
	 */
	private void login() {
		// The dialog is shown here on the UI thread, before the request moves to the background.
		progressDialog.show();
		// 启动线程管理类中的一个线程
		TaskUtil.submit(new loginThread());
	}

	/**
	 * 登陆请求，根据登陆类型分别处理
	 */
	private void getLogin() {
		// The login type is stored as a string. A missing key yields -1, which takes the password
		// path. The values 0, 1 and 2 take the third-party path, using the stored user name as the
		// account. Any other value matches no case. Both paths call getUserinfo on success, and
		// that call sends the final message.
		int loginFrom = Integer.parseInt(SPUtils.get(this).getString(MyConstants.LOGIN_UM, "-1")); // 登录页保存的登录方式
		switch (loginFrom) {

		case 0:
		case 1:
		case 2:
			// 第三方登陆
			String thirdPartyLogin = reqBakColation.readContentFromGet(
					ApiUtil.formatUrl(this, R.string.get_thirdpartylogin,
							Common.USER.getUserName(), loginFrom),
					this);
			if (thirdPartyLogin != null
					&& !thirdPartyLogin.equalsIgnoreCase("")) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(thirdPartyLogin);
					// For third-party logins, success means a non-empty UserID. An empty one sends
					// a fixed 121 message asking the user to re-bind.
					if (jsonObject.getString("UserID").length() > 0) {
						// 登陆成功
						Common.USER.setId(jsonObject.getString("UserID"));
						Common.USER.setRePassword(jsonObject.getString("Password"));
						// 获取到个人信息
						getUserinfo();
					} else {
						Message m = handler.obtainMessage(121, "第三方登录失败，请重新绑定账号");
						handler.sendMessage(m);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(120);
				}
			} else {
				// 没有返回信息，发送失败信息
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}

			break;
		case -1:
			String login = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this,
					R.string.get_login,
					Common.USER.getUserName(),
					Common.USER.getPassword()), this);
			if (login != null && !login.equalsIgnoreCase("")) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(login);
					// For password logins, success means the server Message contains "成功".
					// Otherwise that Message itself is shown through code 121.
					if (StringUtil.contains(
							jsonObject.getString("Message"), "成功")) {
						// 登陆成功
						Common.USER.setId(jsonObject.getString("UserId"));
						Common.USER.setRePassword(jsonObject.getString("Password"));
						// 获取到个人信息
						getUserinfo();
					} else {

						Message m = handler.obtainMessage(121,
								jsonObject.getString("Message"));
						handler.sendMessage(m);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(120);
				}
			} else {
				// 没有返回信息，发送失败信息
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserinfo() {
		// Still on the background thread. "女" maps gender to "1" and "男" to "0"; any other value
		// leaves gender unchanged. The photo, logged-in flag and push alias are set before message
		// 110 is sent. A JSON error or an empty response sends 120.
		String userinfo = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_user_info,
						Common.USER.getId()), this);
		if (userinfo != null && !userinfo.equalsIgnoreCase("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(userinfo);
				if (jsonObject.getString("Sex").equals("女")) {
					Common.USER.setGender("1");
				} else if (jsonObject.getString("Sex").equals("男")) {
					Common.USER.setGender("0");
				}
				Common.USER.setPhotoUrl(jsonObject.getString("PicHead"));
				// 登陆成功
				Common.setLoggedIn();
				// 设置alias
				setAlias(Common.USER.getId());
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(120);
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	/**
	 * Wrap getLogin and getUpdateAD as Runnables so that TaskUtil runs them off the UI thread.
	 */
	class loginThread implements Runnable {
		public void run() {
			getLogin();
		}
	}

	class updateADThread implements Runnable {
		public void run() {
			getUpdateAD();
		}
	}

	// 为控制变现按返回键两次来实现退出程序重写keydown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	

	/**
	 * 初始化定位
	 */
	private void initLocation() {
        // Requests "lbs" (network) updates at most every 60 000 ms or 15 m, with GPS turned off.
        // Results arrive in onLocationChanged(AMapLocation).
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // 设置定位监听
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
        // 不启用GPS定位
        mLocationManagerProxy.setGpsEnable(false);
	}

	/**
	 * The four platform LocationListener callbacks have empty bodies; only the AMapLocation
	 * overload stores a position.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only error code 0 counts as a valid fix; anything else keeps the previous coordinates.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {

			localLat = amapLocation.getLatitude();
			localLng = amapLocation.getLongitude();
		}
	}
	
	/**
	 * Location stops on the first pause, and onResume does not call initLocation again. Updates
	 * therefore run only from onCreate until that pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
		MobclickAgent.onPause(this);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
}
