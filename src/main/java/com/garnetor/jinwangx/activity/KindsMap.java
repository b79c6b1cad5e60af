/*
 * Shows the shops of one business kind as markers on an AMap 2D map and lets the user switch kinds
 * from a dropdown popup. onCreate reads the kind list from the intent, and getShop fetches that
 * kind's shops on a worker task. The worker fills listShop and posts 110 on success or 120 on
 * failure to the UI handler, which redraws the map or shows a toast. Each shop marker's info
 * window offers driving and bus routes from the current location and opens the shop details when
 * tapped. Location callbacks move a custom marker and orientation sensor events rotate it; both
 * are switched off in onPause through deactivate.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.PopKindListAdapter;
import com.garnetor.jinwangx.bean.BaseActivity;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.AMap_Method;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 按分类显示商铺
 */
public class KindsMap extends BaseActivity implements LocationSource, AMapLocationListener, SensorEventListener, AMap.InfoWindowAdapter,
        RouteSearch.OnRouteSearchListener {
    // ==================================控件===============================================================================
    private MapView mapView;//地图
    private LinearLayout lltBg = null;// 背景布局
    private View mPopView = null;// 气泡实例
    /**
     * Besides showing the title, its tag holds the LatLng of the marker whose info window was
     * built last; the driving and bus buttons read that tag as the route destination.
     */
    private TextView popTvTitle = null;// 标题 这里显示地点名称
    private TextView popContent = null;// 主题内容
    private Button btnDriving;// 驾车
    private Button btnBus; // 公交
    private RelativeLayout rltGetKind;
    private TextView tvGetKind;
    private ImageView toggle;
    private LinearLayout llback;
    // ================================工具===============================================================================
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private View vFilter;
    private AMap aMap;
    /**
     * Tracks whether the kind popup is showing; changePopState flips it and the popup's dismiss
     * listener resets it to false.
     */
    private boolean isOpenPop = false;
    private Dialog progressDialog = null;// 进度条
    /**
     * Filled by getShopList and read by addMarkersToMap and popClick; a marker's index into this
     * list links a tapped info window back to its Shop.
     */
    private List<Shop> listShop = new ArrayList<Shop>();
    private ReqBakColation reqBakColation = new ReqBakColation();
    // ===============================数据=================================================================================
    private List<BusinessKind> listBusiness;// 分类列表
    /**
     * Kind currently shown; getShopList reads its id to build the request URL, so it must be set
     * before the task is submitted.
     */
    private BusinessKind businessKind;
    private PopKindListAdapter adapter;
    // ==============================定位===============================================================================
    private Marker mGPSMarker;// 自定义定位小蓝点的Marker
    private Sensor mSensor;
    private SensorManager mSensorManager;
    /**
     * Time of the last applied rotation, in milliseconds; it is updated only when the marker
     * actually rotates.
     */
    private long lastTime = 0;
    /**
     * Minimum gap in milliseconds between applied rotations; events that arrive sooner are
     * dropped.
     */
    private final int TIME_SENSOR = 100;// 传感器响应频率
    /**
     * Last applied heading in degrees, kept within -180 to 180; the marker is rotated by its
     * negative.
     */
    private float mAngle;//方向
    /**
     * 定位服务类
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * 定位监听器
     */
    private LocationSource.OnLocationChangedListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kinds_map);
        PushAgent.getInstance(this).onAppStart();
        // Must run before initData, which writes to tvGetKind, and before getShop, which uses
        // progressDialog and the map.
        initView(savedInstanceState);
        // initData may call finish(), but onCreate keeps going; businessKind then stays null, so
        // the guard below skips the load.
        initData();
        // 分类列表获取失败或为空时不加载商铺
        if (businessKind != null) {
            getShop(businessKind);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        registerSensorListener();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // deactivate stops location updates and also unregisters the orientation sensor; onResume
        // re-registers only the sensor.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public void getShop(BusinessKind kind) {
        // getShopList only appends to listShop, so clearing it first keeps the previous kind's
        // shops out of the next redraw.
        listShop.clear();// 更新分类要情空商铺列表
        businessKind = kind;
        // 更新标题分类名称
        tvGetKind.setText(businessKind.getName());
        progressDialog.show();// 加载进度条
        // Picking a kind from the popup list ends up here, so the popup closes as the load starts;
        // on the first load popupWindow is still null.
        closePopWindow(popupWindow);
        // 获得分类下第的详细信息
        TaskUtil.submit(new getShopThread());
    }

    /**
     * @功能 启动线程获取商铺数据
     */
    class getShopThread implements Runnable {
        @Override
        public void run() {
            getShopList();
        }
    }

    private void getShopList() {
        // Requests the shop list for the current kind's id. A null or empty reply counts as
        // failure and posts 120.
        String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_shop_list1, 1, businessKind.getId(), ""),
                this);
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                // Expects an object whose "Datalist" array holds one object per shop. Each field
                // is read with a strict getter, so a missing or mistyped field throws
                // JSONException and stops parsing.
                JSONObject jsonList = new JSONObject(response);
                JSONArray jsonArray = jsonList.getJSONArray("Datalist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Shop shop = new Shop();
                    shop.setShopId(jsonArray.getJSONObject(i).getString("id"));// 商铺id
                    shop.setShopName(jsonArray.getJSONObject(i).getString("ShopName"));// 商铺名称
                    shop.setMobile(jsonArray.getJSONObject(i).getString("Mobile"));// 商铺手机号
                    shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));// 商铺座机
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
                    shop.setBusinessHours(jsonArray.getJSONObject(i).getString("YYTime"));// 商铺营业时间
                    shop.setDiscount(jsonArray.getJSONObject(i).getString("Discount"));// 商铺优惠折扣
                    shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));// 商铺风格
                    shop.setUsuallyPay(jsonArray.getJSONObject(i).getString("XiaoFei"));// 一般消费
                    shop.setLongitude(jsonArray.getJSONObject(i).getDouble("Longitude"));
                    shop.setLatitude(jsonArray.getJSONObject(i).getDouble("Latitude"));
                    // If a later entry fails to parse, the shops added before it stay in listShop,
                    // but the failure path posts only 120, so they are not drawn.
                    listShop.add(shop);
                }
                // 商铺信息加载成功
                handler.sendMessage(handler.obtainMessage(110));
            } catch (JSONException e) {
                handler.sendEmptyMessage(120);
                e.printStackTrace();
            }
        } else {
            // 商铺信息加载失败
            handler.sendMessage(handler.obtainMessage(120));
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread. 110 redraws the map, 120 shows a toast, and both hide the progress
     * dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (110 == msg.what) {
                // initMap does nothing once aMap exists. aMap.clear() removes every marker and
                // overlay, including a drawn route and the old mGPSMarker, so setUpMap must run
                // before the shop markers are added.
                initMap();
                aMap.clear();
                setUpMap();
                addMarkersToMap();
            } else if (120 == msg.what) {
                UIUtil.toastShow(KindsMap.this, "店铺数据加载失败，请重试");
            }
            progressDialog.dismiss();
        }
    };

    /**
     * 初始化控件
     */
    private void initView(Bundle savedInstanceState) {
        llback = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        llback.setOnClickListener(viewClick);
        rltGetKind = (RelativeLayout) findViewById(R.id.kindsMap_rltGetKind);
        rltGetKind.setOnClickListener(viewClick);
        tvGetKind = (TextView) findViewById(R.id.kindsMap_tvGetKind);

        inflater = LayoutInflater.from(this);
        vFilter = inflater.inflate(R.layout.popup_window_kind, null);

        // 加载进度条
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Cancelable, so Back hides the spinner while the load keeps running; the handler calls
        // dismiss again when the result arrives.
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("卖力加载中");

        mapView = (MapView) findViewById(R.id.kindsMap_mapview);
        // Must run before initMap calls getMap, and it passes on the saved state.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // 初始化传感器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // This sensor drives the marker rotation in onSensorChanged; onResume registers it and
        // deactivate unregisters it.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Sets up aMap here so it exists before the first load finishes and the handler calls
        // aMap.clear().
        initMap();
    }

    private void initData() {
        // The caller passes the kind list as a serializable extra under "kindList". A missing list
        // finishes the activity; an empty list leaves businessKind null, so nothing loads.
        listBusiness = (List<BusinessKind>) getIntent().getSerializableExtra("kindList");
        if (listBusiness == null) {
            UIUtil.toastShow(this, "分类列表获取失败");
            finish();
        } else {
            // Runs before index 0 is chosen, so the removed kind can never be the default.
            delAfternoonTea();// 去掉下午茶
            if (listBusiness.size() > 0) {
                businessKind = listBusiness.get(0);
                tvGetKind.setText(listBusiness.get(0).getName());
            }
        }
    }

    private void delAfternoonTea() {
        // Scans the whole list and keeps only the index of the last kind whose id equals "8", so
        // just that one entry is removed. Example: ids 3, 8, 5 give position 1, leaving 3, 5.
        int position = -1;
        for (int i = 0; i < listBusiness.size(); i++) {
            if (listBusiness.get(i).getId().equals("8")) {
                position = i;
            }
        }
        if (position != -1) {
            listBusiness.remove(position);
        }
    }

    /**
     * 初始化AMap对象camera,visibleRegion
     */
    private void initMap() {
        // The guard makes later calls from the handler keep the user's current camera instead of
        // recentering it.
        if (aMap == null) {
            aMap = mapView.getMap();
            // 获得infoWindow
            aMap.setInfoWindowAdapter(this);
            LatLng center = new LatLng(24.3300, 109.4100);// 地图初始中心点
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));

            // 设置地图缩放等级
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        }
    }

    /**
     * @功能 设置定位图层和定位标注
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The built-in location icon is a transparent image and the accuracy circle has no stroke
        // and no fill alpha, so only mGPSMarker shows the position.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_transparent));
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 隐藏精确范围
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));// 隐藏精确范围
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Anchoring at 0.5, 0.5 centers the icon on the fix, so setRotateAngle spins it in place.
        mGPSMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.location_marker))).anchor(0.5f, 0.5f));
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    /**
     * @功能 控制气泡显示
     */
    public void changePopState(View v) {
        isOpenPop = !isOpenPop;

        if (isOpenPop) {
            popWindow(v);
        } else {
            closePopWindow(popupWindow);
        }
    }

    /**
     * @功能 载入筛选气泡
     */
    private void popWindow(View parent) {
        // Built once and reused afterward; vFilter, inflated in initView, is its content.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(vFilter, getResources().getDimensionPixelSize(R.dimen.pop_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The adapter is rebuilt from listBusiness each time the popup opens.
        initPopView(vFilter);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shows the popup below the kind bar at the pop_yoff vertical offset.
        popupWindow.showAsDropDown(parent, 0, getResources().getDimensionPixelSize(R.dimen.pop_yoff));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Keeps isOpenPop in step when an outside tap or Back closes the popup, so the
                // next tap on the kind bar opens it instead of toggling to false.
                isOpenPop = false;
            }
        });
        // 如果外面的控件不需要PopupWindow响应点击事件，按照如下两个步骤做就可以了。
        popupWindow.setFocusable(true);
        // 该步骤是为了实现如果点击屏幕其它地方关闭popupwindow的效果。
        popupWindow.setOutsideTouchable(true);
        // 改动为了刷新pop的位置
        popupWindow.update();

    }

    /**
     * @功能 初始化筛选气泡
     */
    private void initPopView(View v) {
        ListView lvList = (ListView) v.findViewById(R.id.popWindowKind_lvList);
        adapter = new PopKindListAdapter(this, listBusiness);
        lvList.setAdapter(adapter);
    }

    /**
     * @功能 关闭pop
     */
    private void closePopWindow(PopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * @功能 按钮事件
     */
    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back button, the kind bar and the two route buttons inside
            // each info window.
            switch (v.getId()) {
                case R.id.titleBar_btnBack:// 返回
                    finish();
                    break;
                case R.id.kindsMap_rltGetKind:// 获取分类pop
                    changePopState(v);
                    break;
                case R.id.mapPop_btnDriving:// 驾车路线
                    // render set this tag to the tapped marker's position.
                    LatLng endLatLng = (LatLng) popTvTitle.getTag();
                    // 获取gps位置
                    Location mLocation = aMap.getMyLocation();
                    // A null location, or a longitude of exactly 0.0, counts as no fix yet, so the
                    // route search waits for a real position.
                    if (mLocation == null || mLocation.getLongitude() == 0.0) {
                        UIUtil.toastShow(KindsMap.this, "请等待定位成功后再进行路线查询");
                    } else {
                        // Origin is the current fix and destination the marker; driving passes 2
                        // as the last argument, while the bus branch passes 0.
                        AMap_Method.searchRouteResult(KindsMap.this, new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude()),
                                new LatLonPoint(endLatLng.latitude, endLatLng.longitude), 2);
                    }
                    break;
                case R.id.mapPop_btnBus:// 公交路线
                    LatLng endLatLng2 = (LatLng) popTvTitle.getTag();
                    // 获取gps位置
                    Location mLocation2 = aMap.getMyLocation();
                    if (mLocation2 == null || mLocation2.getLongitude() == 0.0) {
                        UIUtil.toastShow(KindsMap.this, "请等待定位成功后再进行路线查询");
                    } else {
                        AMap_Method.searchRouteResult(KindsMap.this, new LatLonPoint(mLocation2.getLatitude(), mLocation2.getLongitude()),
                                new LatLonPoint(endLatLng2.latitude, endLatLng2.longitude), 0);
                    }
                    break;
            }
        }
    };

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly instead of using the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 此方法已经废弃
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

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // mListener is non-null only between activate and deactivate, so fixes that arrive after
        // onPause are ignored.
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);//显示系统小蓝点
            mGPSMarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // Requests updates only when no proxy exists, from the "lbs" provider, with at least 2000
        // ms and 10 m between updates.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            // The proxy is dropped after destory, so the next activate creates and requests a new
            // one.
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
        unRegisterSensorListener();
    }

    /**
     * 注册传感器监听
     */
    public void registerSensorListener() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 移除传感器监听
     */
    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);// 关闭方向传感器
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 方向传感器变化时旋转定位标注
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Limits rotation updates to one per TIME_SENSOR milliseconds measured from the last
        // applied rotation.
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                float x = event.values[SensorManager.DATA_X];
                // Adds the screen rotation so the heading follows how the phone is held. Example:
                // azimuth 350 at ROTATION_90 gives 440, then 440 % 360 = 80, which is kept;
                // azimuth 300 in portrait gives 300, which becomes -60.
                x += getScreenRotationOnPhone(this);// 与手机方向一致
                x %= 360.0F;
                if (x > 180.0F) {
                    x -= 360.0F;
                } else if (x < -180.0F) {
                    x += 360.0F;
                }
                // When this skip is taken, lastTime is left unchanged, so the next event is
                // checked right away instead of waiting TIME_SENSOR.
                if (Math.abs(mAngle - 90 + x) < 3.0f) {// 旋转角度偏差不超过3°不开始动画
                    break;
                }
                mAngle = x;
                if (this.mGPSMarker != null) {
                    mGPSMarker.setRotateAngle(-mAngle);
                    // Redraws the map so the new marker angle shows at once.
                    aMap.invalidate();
                }
                lastTime = System.currentTimeMillis();
                break;
        }
    }

    /**
     * 获取手机方向
     */
    public static int getScreenRotationOnPhone(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Converts display rotation to degrees added to the azimuth; ROTATION_270 returns -90,
        // which is 270 modulo 360, and any other value returns 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return 0;

            case Surface.ROTATION_90:
                return 90;

            case Surface.ROTATION_180:
                return 180;

            case Surface.ROTATION_270:
                return -90;
        }
        return 0;
    }

    /**
     * @功能 添加标注
     */
    private void addMarkersToMap() {
        // Each marker's period is its list index plus one, and its object is the index; render
        // recovers the index as period minus one. Example: the third shop, i = 2, gets period 3,
        // its info window tag becomes 2, and popClick opens listShop.get(2).
        for (int i = 0; i < listShop.size(); i++) {
            // 在每个marker的位置，添加一个定制的气泡view,绑定到marker上,当点击该marker，会弹出对应的气泡。
            aMap.addMarker(
                    new MarkerOptions().period(i + 1).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_blue))
                            .position(new LatLng(listShop.get(i).getLatitude(), listShop.get(i).getLongitude())).title(listShop.get(i)
                            .getShopName()).snippet(listShop.get(i).getAddress()).draggable(false)).setObject(i);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow supplies the view for the whole window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated on each call, and render points lltBg, popTvTitle, popContent
        // and both buttons at it, so those fields always refer to the newest window.
        View infoWindow = getLayoutInflater().inflate(R.layout.map_popwiew, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * @功能 设置气泡属性
     */
    public void render(Marker marker, View v) {
        // 气泡背景
        lltBg = (LinearLayout) v.findViewById(R.id.mapPop_lltBg);
        // This tag is the shop's index in listShop, which popClick reads.
        lltBg.setTag(marker.getPeriod() - 1);
        lltBg.setOnClickListener(popClick);
        // 气泡标题
        popTvTitle = ((TextView) v.findViewById(R.id.mapPop_tvTitle));
        popTvTitle.setText(marker.getTitle());
        // 气泡内容
        popContent = ((TextView) v.findViewById(R.id.mapPop_popContent));
        popContent.setText(marker.getSnippet());
        // 驾车路线
        btnDriving = (Button) v.findViewById(R.id.mapPop_btnDriving);
        btnDriving.setOnClickListener(viewClick);
        // 公交路线
        btnBus = (Button) v.findViewById(R.id.mapPop_btnBus);
        btnBus.setOnClickListener(viewClick);

        popTvTitle.setTag(marker.getPosition());
    }

    /**
     * @功能 气泡点击事件，打开商铺详情
     */
    View.OnClickListener popClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mapPop_lltBg:
                    // The index from render's tag; listShop must still hold the list the markers
                    // were built from.
                    int position = (Integer) v.getTag();
                    Intent intent = new Intent(KindsMap.this, ShopInfo.class);
                    // Passing Shop as an extra compiles only because Shop is Serializable or
                    // Parcelable; ShopInfo reads it under the key "shop".
                    intent.putExtra("shop", listShop.get(position));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 驾车路线查询回调函数
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // 0 is success; 27 and 32 get their own messages, and any other code is shown in the toast
        // text.
        switch (rCode) {
            case 0:// 无错误
                if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                    // 驾车路线
                    // Only the first returned path is drawn. aMap.clear() also removes the shop
                    // markers and the location marker, which come back only after another shop
                    // load.
                    final DrivePath drivePath = result.getPaths().get(0);
                    aMap.clear();
                    // The overlay draws the route between the search's start and target points;
                    // zoomToSpan then moves the camera to fit the route.
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, result.getStartPos(),
                            result.getTargetPos());
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();

                } else {
                    // Reached when the search succeeds but returns no usable path.
                    UIUtil.toastShow(KindsMap.this, "对不起，没有搜索到相关数据！");
                }
                break;
            case 27:
                UIUtil.toastShow(KindsMap.this, "搜索失败,请检查网络连接！");
                break;
            case 32:
                UIUtil.toastShow(KindsMap.this, "key验证无效！");
                break;
            default:
                UIUtil.toastShow(KindsMap.this, "未知错误，请稍后重试!错误码为" + rCode);
                break;
        }
    }

    /**
     * 公交路线查询回调函数
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // Uses the same result-code handling as the drive callback.
        switch (rCode) {
            case 0:// 无错误
                if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                    // 公交路线
                    // Same as the drive case: only the first path is drawn, after clearing all
                    // markers.
                    final BusPath busPath = result.getPaths().get(0);
                    aMap.clear();
                    // Draws the bus path between the search's start and target points, then fits
                    // the camera to it.
                    BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, busPath, result.getStartPos(),
                            result.getTargetPos());
                    busRouteOverlay.removeFromMap();
                    busRouteOverlay.addToMap();
                    busRouteOverlay.zoomToSpan();

                } else {
                    UIUtil.toastShow(KindsMap.this, "对不起，没有搜索到相关数据！");
                }
                break;
            case 27:
                UIUtil.toastShow(KindsMap.this, "搜索失败,请检查网络连接！");
                break;
            case 32:
                UIUtil.toastShow(KindsMap.this, "key验证无效！");
                break;
            default:
                UIUtil.toastShow(KindsMap.this, "未知错误，请稍后重试!错误码为" + rCode);
                break;
        }
    }

    /**
     * 步行路线查询回调函数
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }
}
