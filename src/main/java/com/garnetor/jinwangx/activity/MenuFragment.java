/*
 * A side menu fragment that shows the signed-in user's avatar and name and opens a different
 * screen for each menu row. When its view is built it reads the saved login JSON from shared
 * preferences, parses it into a Userinfo and fills in the header. The live row is shown only when
 * isrep equals 1. Rows that need a login open Login for a result when the user is not signed in.
 * onActivityResult refreshes the header from a login result or from a profile-edit result.
 * onResume resets the header to the guest look whenever the static MyApplication.isEsc flag is
 * set.
 */
package com.garnetor.jinwangx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.MyLiveActivity;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.MyApplication;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class MenuFragment extends Fragment{
	
	private View mMenuView;
	private LinearLayout lltUserHead;
	private RelativeLayout rltReport,rltMyOrder,rltMyComment,rltSetting,rltSearch;
	private ImageView ivUserHead;
	private TextView tvUserName,tvVersionName;
	Userinfo customer;
	private RelativeLayout rltProblemBar;
	private RelativeLayout rltmyliveBar;
	private String loginData;
	private Button btnWriteBlog;
	private SharedPreferences sharedPreferences;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	/**
	 * Retaining the instance keeps field values such as customer when the host activity is
	 * re-created, while the view itself is still rebuilt through onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保存fragement状态
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container is not used here; the fragment manager
		// attaches the returned view.
		mMenuView = inflater.inflate(R.layout.menu_fragment, null);
		lltUserHead = (LinearLayout) mMenuView.findViewById(R.id.menuFragment_lltUserHead);
		lltUserHead.setOnClickListener(viewClick);
		
		rltReport = (RelativeLayout) mMenuView.findViewById(R.id.menuFragment_rltReport);
		rltReport.setOnClickListener(viewClick);
		rltMyOrder = (RelativeLayout) mMenuView.findViewById(R.id.menuFragment_rltMyOrder);
		rltMyOrder.setOnClickListener(viewClick);
		rltMyComment = (RelativeLayout) mMenuView.findViewById(R.id.menuFragment_rltMyComment);
		rltMyComment.setOnClickListener(viewClick);
		rltSearch = (RelativeLayout) mMenuView.findViewById(R.id.menuFragment_rltSearch);
		rltSearch.setOnClickListener(viewClick);
		
		rltSetting = (RelativeLayout) mMenuView.findViewById(R.id.menuFragment_rltSetting);
		rltSetting.setOnClickListener(viewClick);
		ivUserHead = (ImageView) mMenuView.findViewById(R.id.menuFragment_ivUserHead);
		
		tvUserName = (TextView) mMenuView.findViewById(R.id.menuFragment_tvUserName);
		
		rltProblemBar=(RelativeLayout) mMenuView.findViewById(R.id.menuFragment_rltProblemBar);
		
		
		rltProblemBar.setOnClickListener(viewClick);
		
		rltmyliveBar=(RelativeLayout) mMenuView.findViewById(R.id.menuFragment_rltMyliveBar);
		
		
		// Must run after ivUserHead, tvUserName and rltmyliveBar are looked up above, because
		// showLoginUser writes to all three.
		showLoginUser();
		 tvVersionName = (TextView) mMenuView.findViewById(R.id.menuFragment_tvVersionName);
		tvVersionName.setText("版本V"+Common.getLocalVersionName(getActivity()));
		return mMenuView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isEsc is shared static state checked on every resume; clearing it means the guest reset
		// happens once each time the flag is set.
		if(true==MyApplication.isEsc){
			ivUserHead.setImageDrawable(getResources().getDrawable(R.drawable.user_boy));
			tvUserName.setText("亲！你还没有登录喔~");
			MyApplication.isEsc=false;
		}
	}
	
	/**
	 * Reads LOGIN_USER with an empty default; a blank value leaves the header with its layout
	 * defaults. An avatar path containing "http" anywhere is used as is, otherwise it is appended
	 * to the site base with MyTools.getAppendString, so "/upload/a.jpg" becomes the base followed
	 * by that path.
	 */
	private void showLoginUser(){
		
		sharedPreferences = SPUtils.get(getActivity());
		String loginUser = sharedPreferences.getString(MyConstants.LOGIN_USER, "");
		if (StringUtils.isNotBlank(loginUser)) {
			customer = JSON.parseObject(loginUser,Userinfo.class);
			if (customer!=null) {
				// Only an isrep of exactly 1 shows the live row and attaches the click listener;
				// any other value hides it.
				if(customer.getIsrep()==1){
					rltmyliveBar.setVisibility(RelativeLayout.VISIBLE);
					rltmyliveBar.setOnClickListener(viewClick);
					}else{
					rltmyliveBar.setVisibility(RelativeLayout.GONE);
					}
				String head = customer.getHeadimg();
				if (StringUtils.isNotBlank(head)) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(head.indexOf("http") != -1 ? head
							: MyTools.getAppendString(
									"http://www.newsportal.example", head),
							ivUserHead);
				} else {
					ivUserHead.setImageDrawable(getResources().getDrawable(R.drawable.user_boy));
				}
				tvUserName.setText(customer.getUsername());
			}
		}
	}
	
	/**
	 * One listener serves every row and dispatches on the view id. The header, blog, comment, live
	 * and order rows check MyTools.isLogin first; search, setting and problem open without a
	 * check.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.menuFragment_lltUserHead:
				if(MyTools.isLogin(getActivity())){
					intent = new Intent(getActivity(),UserInfoActivity.class);
					// onActivityResult branches on resultCode, not on this request code, so the
					// profile screen's reply is recognised by the result code it returns.
					startActivityForResult(intent, 10);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					
					
				}else{
					intent = new Intent(getActivity(),Login.class);
					// Started from the fragment rather than the activity so that the login result
					// is delivered to this fragment's onActivityResult.
					startActivityForResult(intent, 7);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);}
				break;
			case R.id.menuFragment_rltSearch:	// 搜索
				intent = new Intent(getActivity(), Search.class);
				// No result is expected from search, so the host activity starts it directly.
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.menuFragment_rltReport:									// 我的博客
				if(MyTools.isLogin(getActivity())){
					intent = new Intent(getActivity(),MyBlogList.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					intent = new Intent(getActivity(),Login.class);
					startActivityForResult(intent, 7);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}break;
			case R.id.menuFragment_rltMyComment:									// 我的评论
				if(MyTools.isLogin(getActivity())){
					intent = new Intent(getActivity(),MyComments.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					intent = new Intent(getActivity(),Login.class);
					startActivityForResult(intent, 7);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}break;
			case R.id.menuFragment_rltMyliveBar:									// 我的直播
				if(MyTools.isLogin(getActivity())){
					intent = new Intent(getActivity(),MyLiveActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					intent = new Intent(getActivity(),Login.class);
					startActivityForResult(intent, 7);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}break;
			case R.id.menuFragment_rltMyOrder:									// 我的订单	
				if(MyTools.isLogin(getActivity())){
					intent = new Intent(getActivity(),MyOrderList.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					intent = new Intent(getActivity(),Login.class);
					startActivityForResult(intent, 7);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;
			case R.id.menuFragment_rltSetting:									// 设置
				intent = new Intent(getActivity(),Setting.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.menuFragment_rltProblemBar:									// 咨询问题
				intent = new Intent(getActivity(),ProblemActivity.class);
				// The fragment's own startActivity is used here; no result is read back for this
				// screen either.
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
			}
		}
	};
	
	//子Activity退出时的回调函数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two checks below are independent ifs on resultCode, and each also requires a
		// non-null data intent.
		super.onActivityResult(requestCode, resultCode, data);
		
		//登录子Activity返回的结果
				if (resultCode == MyConstants.LOGIN_SUCCESS && data != null) {
					// The login screen returns the user as JSON in the "data" extra. Unlike
					// showLoginUser, only a null headimg falls back to the default avatar, and a
					// welcome toast follows.
					loginData = data.getStringExtra("data");
					customer = JSON.parseObject(loginData, Userinfo.class);
					tvUserName.setText(customer.getUsername());
					if(customer.getIsrep()==1){
						rltmyliveBar.setVisibility(RelativeLayout.VISIBLE);
						rltmyliveBar.setOnClickListener(viewClick);
					}else{
						rltmyliveBar.setVisibility(RelativeLayout.GONE);
					}
					
					if(customer.getHeadimg()!=null){
						if(customer.getHeadimg().indexOf("http")!=-1){
							imageLoader.displayImage(customer.getHeadimg(), ivUserHead,options);
						}else{
							imageLoader.displayImage(MyTools.getAppendString("http://www.newsportal.example", customer.getHeadimg()), ivUserHead,options);
						}
					}else{
						ivUserHead.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.user_boy));
					}
					
					T.showShort(getActivity(), customer.getUsername()+"欢迎您登录壹今新闻客户端");
				}
				
				//修改个人信息子Activity返回的结果
				if (resultCode == 10 && data != null) {
					// The bitmap extra is optional and only replaces the avatar when present; the
					// name extra is always written to the label.
					Bitmap bitmap = (Bitmap) data.getParcelableExtra("bitmap");
					String name = data.getExtras().getString("name");
					if (bitmap != null) // 没有换头像时不传图片
						ivUserHead.setImageBitmap(bitmap);
					tvUserName.setText(name);
				}
	}
}
