/*
 * Checks a server for a newer build of the app, offers it in a dialog, downloads the package to
 * external storage and passes it to the system installer once its signatures match the installed
 * app. getVersionInfo starts a background fetch that fills the shared info field and posts a
 * result code to versionHandler. Code 100 leads to checkUpdate, which compares the server's number
 * with the local version code. Accepting the offer opens a progress dialog and starts a plain
 * thread whose progress, completion and failure reach the UI only through downloadHandler.
 * installApk then reads the same file path that thread wrote.
 */
package com.garnetor.jinwangx.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.VersionInfo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	
	private Context mContext;
	/**
	 * Set by getVersion on the worker thread only when ErrCode is 0; checkUpdate does nothing
	 * while it is still null, and the download and install steps read it afterwards.
	 */
	private VersionInfo info = null ;
	/** 是否取消下载   */
	private boolean isInterceptDownload = false;
	/**
	 * Written by the download thread and read by downloadHandler case 1 as a whole percentage from
	 * 0 to 100.
	 */
	private int progress = 0;  //当前下载的进度
	private ReqBakColation reqBakColation = new ReqBakColation();
	private ProgressDialog progressDialog = null;
	private boolean showPrompt; //是否显示“当前已是最新版本”的提示
	private ProgressBar progressBar;//下载进度条
	private TextView tvProgress;
	private AlertDialog dialog;//下载进度对话框
	private TextView tvSize;
	private AlertDialog.Builder builder;
	/**
	 * Every dialog here is built from this context and installApk starts an activity with it, so
	 * it needs to be one that can host dialogs, such as an Activity.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 检查更新
	 */
	public void getVersionInfo() {
		// Shows the spinner and, when nothing is newer, the already-latest toast.
		getVersionInfo(true);
	}
	
	/**
	 * 检查更新
	 */
	@SuppressWarnings("deprecation")
	public void getVersionInfo(boolean showPrompt) {
		// Set before the task is submitted because versionHandler reads it to decide whether to dismiss
		// progressDialog. When false, progressDialog is not created here.
		this.showPrompt = showPrompt;
		
		if (showPrompt) {
			progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在检查更新...");
            progressDialog.show();
		}
		
		// Runs off the main thread. The result comes back through versionHandler as 100 (success), 101
		// (empty reply or nonzero ErrCode) or 120 (unparsable JSON).
		TaskUtil.submit(new getVersionInfoThread());
	}
	/**
	 * Wraps getVersion so the request can be handed to TaskUtil.submit.
	 */
	class getVersionInfoThread implements Runnable{

		@Override
		public void run() {
			getVersion();
			
		}
		
	}
	/**
	 * Makes a blocking GET on the worker thread and turns the reply into one of the three message
	 * codes; only the success path replaces info.
	 */
	private void getVersion() {
		String response = this.reqBakColation.readContentFromGet(ApiUtil.formatUrl(mContext, R.string.get_version_info), mContext);
		// A null or empty body is treated the same as a nonzero ErrCode and reported with code
		// 101.
		if (response == null || response.equalsIgnoreCase("")){
			Message m=versionHandler.obtainMessage(101);
			versionHandler.sendMessage(m);
		} else {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// getInt throws JSONException when ErrCode is missing or not numeric, which sends
				// code 120 instead.
				int errCode = jsonObj.getInt("ErrCode");
				if (errCode == 0) {
					info = new VersionInfo();
					info.setApkUrl(jsonObj.getString("Url"));
					// The file name is fixed, so every download writes the same file and
					// installApk can rebuild its path.
					info.setAppName("XWDT.apk");
					// The server's UserId field is what checkUpdate compares against the local
					// version code.
					info.setNewVersion(jsonObj.getInt("UserId"));
					info.setUpdateInfo(jsonObj.getString("Depict"));
					
					Message m=versionHandler.obtainMessage(100);
					versionHandler.sendMessage(m);
				} else {
					Message m=versionHandler.obtainMessage(101);
					versionHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m=versionHandler.obtainMessage(120);
				versionHandler.sendMessage(m);
			}
		}
	}
	/**
	 * 处理版本信息的获取结果
	 */
	Handler versionHandler = new Handler() {  
		// The handler was created without a looper argument, so it binds to the creating thread's
		// looper; the toasts and checkUpdate's dialog are shown there rather than on the worker.
		public void handleMessage(Message msg) {
			if(100==msg.what){
				checkUpdate();
			}else if (101==msg.what) {
				UIUtil.toastShow(mContext, "获取版本号失败");
			} else if (120==msg.what) {
				UIUtil.toastShow(mContext, "获取数据解析失败");
			}
			// Runs for every code, so the spinner closes whether the check succeeded or failed.
			if(showPrompt){
				progressDialog.dismiss();
			}
		};
	};
	/**
	 * Opens the update dialog only when the server number is strictly higher: for example, local
	 * 12 against server 13 shows it, while 13 against 13 only toasts, and only if showPrompt is
	 * set.
	 */
	public void checkUpdate(){
		if (info != null) {
			int versionCode = Common.getLocalVersionCode(mContext);	
			if(versionCode < info.getNewVersion()){
				//显示提示对话框
				showUpdateDialog();
			}else{
				if (showPrompt) {
					UIUtil.toastShow(mContext, "当前已是最新版本");
				}
			}
		}
	}
	/**显示更新提示    */
	private void showUpdateDialog(){
		// A local builder, separate from the builder field that the download dialog uses.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage(info.getUpdateInfo());
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//显示下载对话框
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Assigns the progress views before starting the download, because downloadHandler case 1
	 * writes to them as soon as the thread posts.
	 */
	private void showDownloadDialog() {
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle("安装包下载");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		tvProgress = (TextView) v.findViewById(R.id.pb_update_tvProgress);
		tvSize = (TextView) v.findViewById(R.id.pb_update_tvSize);
		tvProgress.setText("已下载 0%");
		tvSize.setText("总大小 0.0 M");
		builder.setView(v);  
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download thread checks this flag only at the end of each loop pass, so it
				// can write one more block after the tap.
				isInterceptDownload = true;
			}
		});
		// Kept in a field so that downloadHandler can close it on completion or failure.
		dialog = builder.show();	
		downloadApk();
	}
	
	private Handler downloadHandler = new Handler() {  
		public void handleMessage(Message msg) {
			// Case 1 refreshes the bar and the size text. Case 0 means finished: it closes the
			// dialog and installs. Case 2 means the download failed: it closes the dialog and says so.
			switch (msg.what) {
			case 1:
				progressBar.setProgress(progress);
				tvProgress.setText("已下载 "+progress+"%");
				// apkSize is assigned by the download thread before it posts its first case 1
				// message.
				tvSize.setText("总大小"+apkSize+"M");
				break;
			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				tvProgress.setText("下载完成");
				dialog.dismiss();
				installApk();
				break;
			case 2:
				dialog.dismiss();
				UIUtil.toastShow(mContext, "安装包下载失败");
				break;
			default:
				break;
			}
		 };
	 };   
	
	/**
	 * Content length in megabytes; for example, 5242880 bytes gives 5242880/1024/1024 = 5.0, which
	 * the "#.00" pattern formats as 5.00.
	 */
	private double size;
	private String apkSize;
	/*** 下载apk     */
	private void downloadApk(){
		// Each call starts a new thread rather than using TaskUtil.
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}
	
	/******   下载线程   **/
		private Runnable downApkRunnable = new Runnable() { 	
			// Runs on a plain thread. All UI work goes through downloadHandler.
			@SuppressWarnings("resource")
			@Override
			public void run() {
				//判断是否有SD卡
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					//对话框只能在主线程中显示
					downloadHandler.post(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("提示");
							builder.setMessage("当前设备无SD卡，数据无法下载");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						}
					});
					// Nothing is downloaded or posted to downloadHandler when external storage is
					// not mounted.
					return;
				}
				
				try {
					URL url = new URL(info.getApkUrl());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// Used both for the size text and as the divisor for every progress value.
					final int length=conn.getContentLength();
					size=(double)length/1024/1024;
					DecimalFormat    df   = new DecimalFormat("#.00");  
					apkSize = df.format(size);
					InputStream is = conn.getInputStream();
					
					File file = new File("/mnt/sdcard/JinWang/updateApkFile/");
					if(!file.exists()){
						file.mkdirs();
					}
					String apkPath = "/mnt/sdcard/JinWang/updateApkFile/"+info.getAppName();
					File apkFile = new File(apkPath);
					// Opening the stream this way truncates any earlier copy of the package.
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					
					// Each pass reads up to 1024 bytes and posts a case 1 update before testing
					// for the end of the stream; read returns -1 at the end, which posts case 0
					// and leaves the loop, while a cancel leaves it without posting anything.
					do{   
						int numread = is.read(buf);
						count += numread;
						// For example, 2560 bytes out of 10240 gives (int)(0.25*100) = 25.
						progress =(int)(((float)count/length)*100);	
						downloadHandler.sendEmptyMessage(1);
						if(numread <= 0){	
							//下载完成
							downloadHandler.sendEmptyMessage(0);
							break;
						}
						fos.write(buf,0,numread);
					}while(!isInterceptDownload);//点击取消就停止下载.
					
				} catch (MalformedURLException e) {
					// Both a malformed URL and an I/O failure post case 2, which closes the dialog
					// and shows the failure toast.
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(2);
				} catch(IOException e){
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(2);
				}
			}
		};
		
		/**  安装下载好的apk   */
		private void installApk() {
			// Rebuilds the path the download thread wrote; if the file is missing it returns
			// without any message.
			File apkfile = new File("/mnt/sdcard/JinWang/updateApkFile/"+info.getAppName());
			if (!apkfile.exists()) {
				return;
			}
			// A package whose name or signatures differ from the running app is deleted rather
			// than installed.
			if (!isSignedLikeInstalledApp(apkfile)) {
				apkfile.delete();
				UIUtil.toastShow(mContext, "安装包校验失败");
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())),	"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}

		/** 下载的安装包须与当前应用包名相同且签名一致 */
		private boolean isSignedLikeInstalledApp(File apkfile) {
			// Reads the archive's package name and signatures without installing it; an unreadable
			// archive, no signatures or a different package name fails here.
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
				// Arrays.equals compares the two signature arrays element by element in order, so
				// they must match in length, content and order.
				return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
}
