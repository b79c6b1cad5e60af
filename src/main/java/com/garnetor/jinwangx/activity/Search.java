/*
 * Lets the user type a keyword, pick one of three result kinds with tab buttons (news, posts, shop
 * info) and open the matching result screen, while a map overlay tracks the device location that
 * is sent along with the search. onCreate runs in order: load the per-user keyword history, wire
 * the title bar, then the buttons and history grid, then start location tracking. Each location
 * fix writes longitude and latitude, which the search click copies into the intent with the
 * keyword. A search first saves the keyword at the front of the history, capped at 12 entries,
 * then starts the screen chosen by checkKind.
 */
package com.garnetor.jinwangx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.KeyWordHistoryAdapter;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.SearchEditText;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapActivity;
import com.tianditu.android.maps.MapController;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.MyLocationOverlay;
import com.tianditu.android.maps.TGeoAddress;
import com.tianditu.android.maps.TGeoDecode;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 搜索页面
 */
public class Search extends MapActivity implements TGeoDecode.OnGeoResultListener{
	
	private LinearLayout btnBack;
	private Button btnSearch;
	private TextView tvTitle,tvKeyword;
	private SearchEditText etInput;
	private Button btnNews,btnBlog,btnShop;
	
	/**
	 * Map view, its controller, the location overlay and the reverse geocoder are all created in
	 * initMap, so they stay null until onCreate has finished.
	 */
	private MapView mMapView = null;
	protected MapController  mController = null;
	private MyLocationOverlay myLocation = null;
	private TGeoDecode decode = null;
	/**
	 * Position from the latest location fix, kept in the map's E6 form (degrees times 1,000,000,
	 * so 116.4 becomes 116400000.0). It stays 0.0 until a fix arrives, and that is what gets sent
	 * if the user searches first.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;
	
	/**
	 * Keywords with the newest at index 0. It is filled from preferences in initData before
	 * initView hands it to the history grid's adapter.
	 */
	private List<String> searchHistory;
	private GridView gvKeyword;
	private KeyWordHistoryAdapter adapter;
	
	private int checkKind = 0;	// 0:新闻, 1:帖子, 2:商家信息
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        PushAgent.getInstance(this).onAppStart();
        initData();
        initTitleBar();
        initView();
        initMap();
    }
    
	@Override
	protected void onDestroy() {
        // Stops the location updates, then replaces the layout that holds the map view before the
        // superclass teardown runs.
        myLocation.disableCompass();
        myLocation.disableMyLocation();
        setContentView(R.layout.view_null);
        super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid from its adapter whenever the screen comes back, since a search made
		// before leaving may have changed searchHistory.
		adapter.notifyDataSetChanged();
	}
    
    private void initData(){
    	searchHistory = new ArrayList<String>();
    	// The list must exist before initView builds the adapter, which is why initData runs first
    	// in onCreate.
    	getSearchHistory();
    }
    
    private void initTitleBar(){
    	btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
    	btnBack.setOnClickListener(viewClick);
    	
    	tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
    	tvTitle.setText("搜索");
    }
    
    private void initView(){
    	btnSearch = (Button)findViewById(R.id.search_btnSearch);
    	btnSearch.setOnClickListener(viewClick);
    	etInput = (SearchEditText)findViewById(R.id.search_etInput);
    	tvKeyword = (TextView)findViewById(R.id.search_tvKeyword);
    	gvKeyword = (GridView)findViewById(R.id.search_gvKeyword);
    	adapter = new KeyWordHistoryAdapter(this, searchHistory);
		gvKeyword.setAdapter(adapter);
		btnNews = (Button)findViewById(R.id.search_btnNews);
		btnNews.setOnClickListener(viewClick);
		btnBlog = (Button)findViewById(R.id.search_btnBlog);
		btnBlog.setOnClickListener(viewClick);
		btnShop = (Button)findViewById(R.id.search_btnShop);
		btnShop.setOnClickListener(viewClick);
    }
    
	private void initMap(){
		mMapView = (MapView) findViewById(R.id.search_mapview);
		mController = mMapView.getController();
		decode = new TGeoDecode(this);
        // Uses the inner MyOverlay so every location change also updates the stored coordinates,
        // moves the map and starts a reverse geocode.
        myLocation = new MyOverlay(this, mMapView);
        myLocation.enableCompass();
        myLocation.enableMyLocation();
        mMapView.getOverlays().add(myLocation);
	    mMapView.setEnabled(true);
	    mMapView.setFocusable(true);
	}
    
	@Override
	public void onGeoDecodeResult(TGeoAddress addr, int errCode) {
		// The geocode result is only checked for errors here. A successful address is not used, so
		// only a failure is visible, as a toast.
		if(errCode != 0) {	// 错误处理
			UIUtil.toastShow(this, "获取地址失败！");
		}
	}

    View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;

			case R.id.search_btnNews: // 新闻
				// checkKind selects the result screen when search is pressed. Each tab sets its
				// own value and restyles all three buttons, so exactly one looks selected.
				checkKind = 0;
				tabChecked(btnNews);
				tabUncheck(btnShop);
				tabUncheck(btnBlog);
				break;
				
			case R.id.search_btnBlog: // 帖子
				checkKind = 1;
				tabChecked(btnBlog);
				tabUncheck(btnNews);
				tabUncheck(btnShop);
				break;

			case R.id.search_btnShop: // 商家信息
				checkKind = 2;
				tabChecked(btnShop);
				tabUncheck(btnNews);
				tabUncheck(btnBlog);
				break;
				
			case R.id.search_btnSearch: // 开始搜索
				// The keyword is saved before the next screen starts, so the history already holds
				// it when the user comes back and onResume redraws the grid.
				saveSearchHistory(etInput.getText().toString());
				intent = new Intent();
				// Only the three tab cases set checkKind (0, 1 or 2), and each one replaces the
				// placeholder intent created just above.
				switch (checkKind) {
				case 0:
					intent = new Intent(Search.this, SearchNews.class);
					break;
					
				case 1:
					intent = new Intent(Search.this, SearchBlog.class);
					break;
					
				case 2:
					intent = new Intent(Search.this, SearchShopAd.class);
					break;
				}
				// The receiving screens read these three extras by these exact keys. The
				// coordinates go out still in E6 form.
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("keyWord", etInput.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Selected style: light red background with white text. tabUncheck restores the selector
	 * background and the user-name text colour.
	 */
	private void tabChecked(Button btn){
		btn.setBackgroundResource(R.color.main_red_light);
		ColorStateList csl = getResources().getColorStateList(R.color.white);
    	if(csl != null)
    		btn.setTextColor(csl);
	}
	
	private void tabUncheck(Button btn){
		btn.setBackgroundResource(R.drawable.btn_back_selector);
		ColorStateList csl = getResources().getColorStateList(R.color.user_name);
    	if(csl != null)
    		btn.setTextColor(csl);
	}
	
	/**
	 * @Description 设置EditText的TEXT的值并开始搜索
	 * @param keyWord 所要设置的值
	 */
	public void setEditText(String keyWord){
		// performClick runs the same path as tapping the search button, so the keyword is saved to
		// history and the screen for the current tab opens.
		etInput.setText(keyWord);
		btnSearch.performClick();
	}
	
    /**
     * 取得关键字的历史数据
     */
    private void  getSearchHistory(){
		// History is stored per user under the user name plus "_search", as one string with the
		// keywords joined by "_". Example: "a_b_c" loads as [a, b, c]. An empty string means no
		// history.
		String strKeyWord = Common.getUserInfoString(Search.this, Common.USER.getUserName()+"_search", "");
		if(!strKeyWord.equals("")){
			// Split on the same separator that saveSearchHistory joins with, so a keyword that
			// itself contains "_" comes back as several entries.
			String[] keyWords = strKeyWord.split("_");
			for(int i = 0; i < keyWords.length; i++){
				searchHistory.add(keyWords[i]);
			}
		}
	}
    
    private void saveSearchHistory(String newKeyWord){
    	// Blank input and exact duplicates are not added. The list is still trimmed and written
    	// back either way.
    	if(!StringUtil.trimSpace(newKeyWord).equals("")){	// 若为空则不保存
    		if(!haveKeyWord(newKeyWord)){
    			searchHistory.add(0, newKeyWord);
    		}
    	}
    	// New keywords go in at index 0, so trimming past index 11 drops the oldest ones. Example:
    	// with 12 stored, adding "x" makes 13, and the 13th (oldest) is removed.
    	delRedundant();
		String strKeyWord = "";
		// Joins with a trailing "_" after every item, and the next step cuts the last character
		// off. [a, b] gives "a_b_", which becomes "a_b". An empty list stays "".
		for(int i = 0; i < searchHistory.size(); i++){
			strKeyWord += searchHistory.get(i) + "_";
		}
		if(strKeyWord != null && strKeyWord.length()>0){
			strKeyWord = strKeyWord.substring(0, strKeyWord.length()-1);
		}
    	Common.saveUserInfo(Search.this, Common.USER.getUserName()+"_search", strKeyWord);
    }
    
    private void delRedundant(){
    	while(searchHistory.size() > 12){ // 保留最近的12条记录
    		searchHistory.remove(12);    // 删除多余的旧记录
    	}
    }
    
    private boolean haveKeyWord(String newKeyWord){
    	if(!StringUtil.trimSpace(newKeyWord).equals("")){
			for(int i = 0; i < searchHistory.size(); i++){
				// Plain equals, so " tea" and "tea" count as different keywords. Only the blank
				// check uses the trimmed value.
				if(newKeyWord.equals(searchHistory.get(i))){
					return true;
				}
			}
			return false;
    	}else{
    		return false;
    	}
    }
    
    /**
     * Location overlay that pushes each fix into the activity's fields. It reads them from the
     * outer myLocation, which is this same overlay instance.
     */
    class MyOverlay extends MyLocationOverlay {
		public MyOverlay(Context context, MapView mapView) {
			super(context, mapView);
		}

		@Override
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			// super.onLocationChanged runs first so the overlay's own location is updated before
			// getMyLocation reads it. A null point leaves the old coordinates in place.
			GeoPoint point = myLocation.getMyLocation();
			if (point != null) {
		        longitude = point.getLongitudeE6();
		        latitude = point.getLatitudeE6();
				mMapView.getController().animateTo(point);
				// Starts the reverse geocode. Its result arrives in onGeoDecodeResult, which this
				// activity registered as the listener when creating the decoder.
				decode.search(point);
			}
		}
	}
    
}
