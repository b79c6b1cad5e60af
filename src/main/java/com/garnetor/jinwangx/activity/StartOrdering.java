/*
 * Builds the ordering home screen from two separate JSON feeds, each drawn first from RequestCache
 * and then replaced by a network fetch. onCreate must call initView before getLocalData and
 * getLocalDataShop, because both loaders use the views and progressDialog that initView creates.
 * Worker threads fill the fields listBusiness and listShop, then post a code to handler or
 * shopHandler, which redraw on the UI thread. The kinds pager keeps subNum, views, points and
 * currentIndex in step: setSubView and initPoint both read subNum, and onPageSelected moves the
 * highlighted dot.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.GVBusinessListAdapter;
import com.garnetor.jinwangx.adapter.ShopListAdapter;
import com.garnetor.jinwangx.adapter.ViewPagerAdapter;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.database.RequestCache;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.MyListView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ordering home screen with two parts: a pager of business kinds (8 per page, with a dot
 * indicator) and a recommended shop list. Each part is first drawn from the local request cache,
 * then refreshed from the network on a TaskUtil thread. Results come back to the UI thread through
 * handler and shopHandler.
 */
public class StartOrdering extends Activity implements android.support.v4.view.ViewPager.OnPageChangeListener 
{
	/**
	 * 标题栏
	 */
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	/**
	 * 控件
	 */
	private LinearLayout lltDoc;			//锚点的父容器
	private RelativeLayout rltKind;			//业态分类的容器
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private Button btnMain;
	private Button btnMap;
	private Button btnMyOrder;
	private TextView tvNoData;
	private MyListView lvRecommend;
	
	/**
	 * 变量
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Filled only by getBusinessList on the worker thread; the cached kinds read in getLocalData
	 * go into a separate local list.
	 */
	private List<BusinessKind> listBusiness = new ArrayList<BusinessKind>();      //业态
	/**
	 * Filled only by getPreferentialList on the worker thread and read by createList; the cached
	 * shops in getLocalDataShop use a separate local list.
	 */
	private List<Shop> listShop = new ArrayList<Shop>();     //商铺list
	/**
	 * Page views shared with vpAdapter, which is built over this same list, so setSubView refills
	 * it in place.
	 */
	private ArrayList<View> views;
	/**
	 * Page count of the kinds pager; it must be set before setSubView and initPoint run, since
	 * both read it.
	 */
	private int subNum;
	/**
	 * One dot per page; the dot whose enabled state is false marks the current page.
	 */
	private ImageView[] points;
	private int currentIndex;
	private ShopListAdapter adapterShop;
	
	/**
	 * Shown when a cache read gives nothing, and dismissed by either handler on any message.
	 */
	private Dialog progressDialog = null;      //进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_ordering);
		PushAgent.getInstance(this).onAppStart();
		initTitleBar();             //初始化标题栏
		initView();                 //初始化控件
		
		// Each loader shows cached data at once and then starts its own network fetch, so the two
		// fetches run side by side.
		getLocalData();
		getLocalDataShop();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("开始订餐");
	}
	
	
	/**
	 * 初始化
	 */
	private void initView()
	{
		views = new ArrayList<View>();		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		lltDoc = (LinearLayout)findViewById(R.id.startOrdering_lltDoc);
		vpAdapter = new ViewPagerAdapter(views);
		rltKind = (RelativeLayout)findViewById(R.id.startOrdering_rltKind);
		
		btnMain = (Button)findViewById(R.id.startOrdering_btnMain);
		btnMain.setOnClickListener(viewClick);
		btnMap = (Button)findViewById(R.id.startOrdering_btnMap);
		btnMap.setOnClickListener(viewClick);
		btnMyOrder = (Button)findViewById(R.id.startOrdering_btnMyOrder);
		btnMyOrder.setOnClickListener(viewClick);
		lvRecommend = (MyListView)findViewById(R.id.startOrdering_lvShop);
		tvNoData = (TextView)findViewById(R.id.startOrdering_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		
		//初始化进度条
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		// Cancelable, so the back key can close the spinner while a fetch is still running.
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
		        android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在获取数据...");		
	}
	
	/**
	 * 从数据库中读取业态类型
	 */
	private void getLocalData()
	{
		RequestCache requestCache = new RequestCache();
		String jsonData = requestCache.getRequest(ApiUtil.formatUrl(StartOrdering.this, 
				R.string.get_business_kind_list));
		List<BusinessKind> listBusiness = analyJson(jsonData);
		// A null or empty cache result shows the spinner instead; either way the network fetch
		// below still runs.
		if(listBusiness != null && listBusiness.size() > 0)	
		{
			rltKind.setVisibility(View.VISIBLE);
			// With 8 kinds per page, 17 cached kinds give 3 pages.
			subNum = calculationSubNum(listBusiness.size(), 8);      //计算存在几页view
			setSubView(listBusiness);		//个子view的设置
			initPoint(subNum);       				//初始化锚点
		}
		else 
			progressDialog.show();
		getBusiness();
		
	}
	
	/**
	 * 从数据库读取商铺
	 */
	private void getLocalDataShop()
	{
		//从数据库获取商铺列表信息
		RequestCache requestCache = new RequestCache();
		String response = requestCache.getRequest(ApiUtil.formatUrl(StartOrdering.this, 
				R.string.get_recommend,1));
		List<Shop> listShop = analyJsonShop(response);
		if(listShop != null && listShop.size() > 0)
		{
			adapterShop = new ShopListAdapter(StartOrdering.this, listShop);
			lvRecommend.setAdapter(adapterShop);
		}
		else
			progressDialog.show();
		
		getPreferential();	
	}
	
	
	/**
	 * 子线程中获取业态分类列表
	 */
	private void getBusiness()
	{
		TaskUtil.submit(new getBusinessThread());
	}
	
	class getBusinessThread implements Runnable
	{
		@Override
		public void run()
		{
			getBusinessList();
		}
	}
	
	/**
	 * 获取业态分类列表
	 */
	private void getBusinessList()
	{
		// Runs on a TaskUtil thread; a null or empty body counts as a failure and posts 101.
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(StartOrdering.this, 
						R.string.get_business_kind_list), 
				StartOrdering.this);
		if(response != null && !response.equalsIgnoreCase(""))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(response);
				for(int i=0; i< jsonArray.length(); i++)
				{
					BusinessKind kind = new BusinessKind();
					kind.setId(jsonArray.getJSONObject(i).getString("id"));
					kind.setImgUrl(jsonArray.getJSONObject(i).getString("Img"));
					kind.setName(jsonArray.getJSONObject(i).getString("Name"));
					// Appends to the field list that handler reads after code 110; kinds added
					// before an entry that fails to parse stay in the list, but code 101 does not
					// redraw the pager.
					listBusiness.add(kind);
				}
				// The raw body is cached only after every entry parsed, under the same key
				// getLocalData reads.
				setJsonInDB(response);
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			}
			catch(JSONException e)
			{
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		}
		else
		{
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}
	}
	/**
	 * 解析字符串
	 * @param json 传入的字符串
	 * @return 业态分类集合
	 */
	private List<BusinessKind> analyJson(String json)
	{
		// Returns null when json is not a JSON array or an entry lacks id, Img or Name; an empty
		// array gives an empty list.
		List<BusinessKind> listBusiness = new ArrayList<BusinessKind>();
		try
		{
			JSONArray jsonArray = new JSONArray(json);
			for(int i=0; i< jsonArray.length(); i++)
			{
				BusinessKind kind = new BusinessKind();
				kind.setId(jsonArray.getJSONObject(i).getString("id"));
				kind.setImgUrl(jsonArray.getJSONObject(i).getString("Img"));
				kind.setName(jsonArray.getJSONObject(i).getString("Name"));
				listBusiness.add(kind);
			}
		}
		catch(JSONException e)
		{
			listBusiness = null;
		}
		return listBusiness;
	}
	
	/**
	 * 子view的设置
	 * @param listKind 业态分类的list
	 */
	private void setSubView(List<BusinessKind> listKind)
	{
		// views is the list vpAdapter wraps, so it is cleared and refilled rather than replaced.
		views.clear();
		List<BusinessKind> pageKinds;
		for(int i=0; i< subNum; i++)
		{
			// Every page takes 8 kinds except the last, which takes the rest; for 17 kinds and
			// subNum 3 the pages are [0,8), [8,16) and [16,17).
			if(i+1 == subNum)
				pageKinds = listKind.subList(i*8, listKind.size());
			else 
				pageKinds = listKind.subList(i*8, i*8 + 8);
			View view = LayoutInflater.from(this).inflate(R.layout.guide_sub_view, null);
			GridView gridView = (GridView)view.findViewById(R.id.guideSubView_gv);
			GVBusinessListAdapter adapter = new GVBusinessListAdapter(StartOrdering.this, pageKinds);
			gridView.setAdapter(adapter);
			views.add(view);
		}
		// Setting the adapter again makes the pager pick up the refilled views.
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * 计算viewPager中有几页view
	 * @param kindNum 总的业态分类数
	 * @param subKindNum 子view的分类数
	 * @return 计算得出需要的子view个数
	 */
	private int calculationSubNum(int kindNum, int subKindNum)
	{
		int subNum;
		if(subKindNum == 0)
			subNum = 0;
		else
		{
			// Ceiling division: 16 kinds give 2 pages and 17 give 3; fewer kinds than one page,
			// including 0, give 1, and a page size of 0 gives 0.
			if(kindNum / subKindNum == 0)
				subNum = 1;
			else
			{
				if(kindNum % subKindNum == 0)
					subNum = kindNum / subKindNum;
				else
					subNum = kindNum / subKindNum + 1;
			}
		}
		return subNum;   
	}
	
	/**
	 * 初始化锚点
	 * @param subNum 页数
	 */
	private void initPoint(int subNum)
	{
		lltDoc.removeAllViews();
		// A single page needs no indicator, so the row is hidden, but its one dot is still built.
		if(subNum <= 1)
			lltDoc.setVisibility(View.GONE);
		else
			lltDoc.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		lp.setMargins(9, 0, 9, 0);
		
		points = new ImageView[subNum];
		
		for(int i=0; i< subNum; i++)
		{
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.point);
			iv.setLayoutParams(lp);
			points[i] = iv;
			points[i].setEnabled(true);
			points[i].setTag(i);
			lltDoc.addView(points[i]);
		}
		// Resets to page 0; this needs subNum of at least 1 so that points[0] exists, which both
		// callers ensure by checking that the list is not empty.
		currentIndex = 0;
		points[currentIndex].setEnabled(false);
	}
	
	/**
	 * 将业态分类信息存入数据库
	 * @param json 传入的字符串
	 */
	private void setJsonInDB(String json)
	{
		RequestCache requestCache = new RequestCache();
		requestCache.setRequestList(ApiUtil.formatUrl(StartOrdering.this, 
				R.string.get_business_kind_list), json);
	}
	
	
	
	/**
	 * 获取推荐商铺列表
	 */
	private void getPreferential()
	{
		TaskUtil.submit(new getPreferentialThread());
	}
	
	class getPreferentialThread implements Runnable
	{
		@Override
		public void run()
		{
			getPreferentialList();
		}
	}
		
	/**
	 * 获取推荐商铺列表
	 */
	private void getPreferentialList()
	{
		// Worker thread; results reach the UI only through shopHandler.
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(StartOrdering.this, 
						R.string.get_recommend), 
				StartOrdering.this);
		// Same failure rule as getBusinessList, but failures here post 120.
		if(response != null && !response.equalsIgnoreCase(""))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(response);
				for(int i=0; i< jsonArray.length(); i++)
				{
					Shop shop = new Shop();
					shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
					shop.setShopName(jsonArray.getJSONObject(i).getString("ShopName"));
					shop.setMobile(jsonArray.getJSONObject(i).getString("Mobile"));
					shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));
					shop.setAddress(jsonArray.getJSONObject(i).getString("AddRess"));
					shop.setClassId(jsonArray.getJSONObject(i).getString("ClassID"));
					shop.setContent(jsonArray.getJSONObject(i).getString("Content"));
					shop.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					shop.setPostIP(jsonArray.getJSONObject(i).getString("PostIP"));
					// IsLock, IsRec, Longitude and Latitude are read as typed values, so a value
					// that cannot be converted throws JSONException and sends 120; shops added
					// before that entry stay in listShop.
					shop.setIsLock(jsonArray.getJSONObject(i).getInt("IsLock"));
					shop.setUserID(jsonArray.getJSONObject(i).getString("UserID"));
					shop.setClick(jsonArray.getJSONObject(i).getString("Click"));
					shop.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
					shop.setIsRec(jsonArray.getJSONObject(i).getBoolean("IsRec"));
					shop.setQQ(jsonArray.getJSONObject(i).getString("QQ"));
					shop.setBusinessHours(jsonArray.getJSONObject(i).getString("YYTime"));
					shop.setDiscount(jsonArray.getJSONObject(i).getString("Discount"));
					
					shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));
					shop.setUsuallyPay(jsonArray.getJSONObject(i).getString("XiaoFei"));
					shop.setLongitude(jsonArray.getJSONObject(i).getDouble("Longitude"));
					shop.setLatitude(jsonArray.getJSONObject(i).getDouble("Latitude"));
					
					listShop.add(shop);
				}
				// The raw body is cached only after every entry parsed, under the key that
				// getLocalDataShop reads.
				setShopJsonInDB(response);
				// 110 means the list parsed; 120 means the response was empty or bad.
				Message m = shopHandler.obtainMessage(110);
				shopHandler.sendMessage(m);
			}
			catch(JSONException e)
			{
				shopHandler.sendEmptyMessage(120);
				e.printStackTrace();
			}
		}
		else
		{
			Message m = shopHandler.obtainMessage(120);
			shopHandler.sendMessage(m);
		}
	}
	
	/**
	 * 将商铺信息存入数据库
	 * @param json 传入的字符串
	 */
	private void setShopJsonInDB(String json)
	{
		RequestCache requestCache = new RequestCache();
		requestCache.setRequestList(ApiUtil.formatUrl(StartOrdering.this, 
				R.string.get_recommend, 1), json);
	}
	
	/**
	 * 解析字符串
	 * @param json 传入的字符串
	 * @return 商铺集合
	 */
	private List<Shop> analyJsonShop(String json)
	{
		// Returns null if json is not an array or any entry is missing or mistyped; the caller
		// then shows the spinner and waits for the network.
		List<Shop> listShop = new ArrayList<Shop>();
		try
		{
			JSONArray jsonArray = new JSONArray(json);
			for(int i=0; i< jsonArray.length(); i++)
			{
				Shop shop = new Shop();
				shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
				shop.setShopName(jsonArray.getJSONObject(i).getString("ShopName"));
				shop.setMobile(jsonArray.getJSONObject(i).getString("Mobile"));
				shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));
				shop.setAddress(jsonArray.getJSONObject(i).getString("AddRess"));
				shop.setClassId(jsonArray.getJSONObject(i).getString("ClassID"));
				shop.setContent(jsonArray.getJSONObject(i).getString("Content"));
				shop.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
				shop.setPostIP(jsonArray.getJSONObject(i).getString("PostIP"));
				shop.setIsLock(jsonArray.getJSONObject(i).getInt("IsLock"));
				shop.setUserID(jsonArray.getJSONObject(i).getString("UserID"));
				shop.setClick(jsonArray.getJSONObject(i).getString("Click"));
				shop.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
				shop.setIsRec(jsonArray.getJSONObject(i).getBoolean("IsRec"));
				shop.setQQ(jsonArray.getJSONObject(i).getString("QQ"));
				shop.setBusinessHours(jsonArray.getJSONObject(i).getString("YYTime"));
				shop.setDiscount(jsonArray.getJSONObject(i).getString("Discount"));
				
				shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));
				shop.setUsuallyPay(jsonArray.getJSONObject(i).getString("XiaoFei"));
				shop.setLongitude(jsonArray.getJSONObject(i).getDouble("Longitude"));
				shop.setLatitude(jsonArray.getJSONObject(i).getDouble("Latitude"));
				
				listShop.add(shop);
			}
		}
		catch(JSONException e)
		{
			listShop = null;
			e.printStackTrace();
		}
		return listShop;
	}
	
	
	/**
	 * 创建推荐列表
	 */
	private void createList()
	{
		// Uses the fetched field listShop, not the cached list from getLocalDataShop, and replaces
		// any adapter that was built from the cache.
		if(listShop != null && listShop.size() > 0)
		{
			tvNoData.setVisibility(View.GONE);
			lvRecommend.setVisibility(View.VISIBLE);
			adapterShop = new ShopListAdapter(StartOrdering.this, listShop);
			lvRecommend.setAdapter(adapterShop);
		}
		else
			noData();
	}
	
	/**
	 * 显示空数据
	 */
	private void noData()
	{
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvRecommend.setVisibility(View.GONE);
	}
	
	
	/**
	 * 加载失败的提示
	 */
	private void dataLoadErr()
	{
		// Same layout as noData with the load-error text; tvNoData has a click listener, so
		// tapping either message retries the fetch.
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvRecommend.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * 业态分类列表的处理
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 110 redraws the pager from the fetched list; on 101 the pager drawn from the cache
			// stays as it was.
			if(110 == msg.what)
			{
				//初始化锚点
				if(listBusiness == null || listBusiness.size() == 0)
					rltKind.setVisibility(View.GONE);
				else
				{
					rltKind.setVisibility(View.VISIBLE);
					subNum = calculationSubNum(listBusiness.size(), 8);      //计算存在几页view
					setSubView(listBusiness);		//个子view的设置
					initPoint(subNum);       				//初始化锚点
				}

			}
			else if(101 == msg.what)
				UIUtil.toastShow(StartOrdering.this, "返回内容解析失败");
			// Dismissed for any code, so the first of the two fetches to answer closes the spinner
			// even if the other is still running.
			progressDialog.dismiss();
		}
	};
	
	
	/**
	 * 列表
	 */
	Handler shopHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 110 rebuilds the list from listShop; 120 hides the list even when cached shops were
			// showing.
			if(110 == msg.what)
			{
				createList();            //创建子列表
			}
			else if(120 == msg.what)     //数据加载失败的提示
			{
				dataLoadErr();
			}
			progressDialog.dismiss();
		}
	};
	
	/**
	 * 按钮响应事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			// Back and the main button both only finish this activity, which returns to the screen
			// that started it.
			case R.id.titleBar_btnBack:       //点击返回按钮
				finish();
				break;
			case R.id.startOrdering_btnMain:
				finish();
				break;
			case R.id.startOrdering_btnMyOrder:
				Intent intent = new Intent(StartOrdering.this, MyOrderList.class);
				startActivity(intent);
				break;
			// Shows the dialog again, since shopHandler dismisses it once the retry answers.
			case R.id.startOrdering_tvNoData:
				//重新加载
				progressDialog.show();
				getPreferential();	
				break;
			}
		}
	};

	
	/**
	 * viewPager的监听
	 */
	@Override
	public void onPageScrollStateChanged(int state)
	{
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		
	}

	/**
	 * Keeps the dots in step when the user swipes between pages.
	 */
	@Override
	public void onPageSelected(int position)
	{
		setCurDot(position);
	}
	
	/**
	 * 设置viewPager所在的view
	 * @param position 当前的位置数
	 */
	private void setCurView(int position)
	{
		// Ignores positions outside 0 to subNum-1, so the pager is never sent to a page that does
		// not exist.
		if(position < 0 || position >= subNum)
			return;
		viewPager.setCurrentItem(position);
	}
	
	
	/**
	 * 锚点的的变换设置
	 * @param position 当前的位置数
	 */
	private void setCurDot(int position)
	{
		// Out-of-range positions and the page that is already current are ignored; moving from
		// page 0 to page 2 disables points[2], enables points[0] and sets currentIndex to 2.
		if(position < 0 || position > subNum - 1 || currentIndex == position)
			return;
		points[position].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = position;
	}
	
	
}
