/*
 * Screen for composing a post with a title, body text, an optional picked location and a grid of
 * local photos, which it sends to the server as one form request. Photos come back from an album
 * picker or the camera through onActivityResult into the static mDataList. createImgList then
 * rebuilds listPainting from it for the grid, ending with an empty placeholder entry that serves
 * as the add slot. Checking grid items through setCheckImg shows a delete button, and delImg
 * removes checked photos from both lists. Submitting runs isOK, then submit, which reads the
 * stored login, JPEG-encodes each photo into a comma-joined Base64 string and posts it.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.AddressListAdapter;
import com.garnetor.jinwangx.adapter.PaintingListAdapter;
import com.garnetor.jinwangx.bean.ImageItem;
import com.garnetor.jinwangx.bean.Painting;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.FileUtil;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.SPUtils;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.UIUtil;
import com.garnetor.jinwangx.widget.MultiGridView;
import com.garnetor.jinwangx.widget.MyDialog;
import com.garnetor.jinwangx.widget.PhoneDialog;
import com.tianditu.android.maps.MapActivity;
import com.umeng.message.PushAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 发表新闻功能
 */
public class WriteBlog extends MapActivity implements AMapLocationListener {

    private LinearLayout layout;
    private TextView tvTitle, tvLocation;
    private EditText etTitle, etContent;
    private MultiGridView gvImg;
    private Button btnDelImg;
    private LinearLayout btnBack;
    private Button btnWriteBlog;
    private Context context;
    private AddressListAdapter addressListAdapter;
    private PaintingListAdapter adapter;
    Bitmap bitmap;
    /**
     * Replaced with a fresh stream for every image in submit, so it only ever holds the bytes of
     * the last photo that was encoded.
     */
    private ByteArrayOutputStream out;
    private Bitmap photo;
    private Uri photoUri;

    private SharedPreferences sharedPreferences;
    /**
     * Filled only from the location screen's result in onActivityResult; latitude and longitude
     * stay null until a place has been picked, and submit sends them as they are.
     */
    private String lbsAddress;
    Double latitude;
    Double longitude;

    @Override
    protected void onPause() {
        // Location updates are released every time the screen leaves the foreground; the location
        // proxy is only created again in onCreate.
        super.onPause();
        stopLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_blog);
        PushAgent.getInstance(this).onAppStart();
        context = this;
        // 上一次的图片不带进新的鲜料
        mDataList = new ArrayList<ImageItem>();
        // initView must run before createImgList, because createImgList hands its adapter to
        // gvImg, which initView looks up.
        initTitleBar();
        initView();
        initData();
        createImgList();
        initMap();

    }

    private void initData() {
        initListPainting();

    }

    /**
     * Model behind the photo grid; the entry whose localUrl is empty is the add-slot placeholder,
     * and images are inserted at index 0 so the placeholder stays last.
     */
    public List<Painting> listPainting = new ArrayList<Painting>();

    /*
     * 初始化listdata的值 加第一个画刷，加空的对象
     */
    private void initListPainting() {
        // Resets the list to the single placeholder; haveAddBtn recognises it by its empty
        // localUrl.
        listPainting.clear();
        Painting painting = new Painting();
        painting.setImgUrl("");
        painting.setLocalUrl("");
        listPainting.add(0, painting);
    }

    /* 创建最多八个图片的成员列表 */
    private void createImgList() {
        String sourcePath;
        initListPainting();
        // Each path is inserted at the front, so the order is reversed: mDataList [a, b] becomes
        // [b, a, placeholder].
        for (int i = 0; i < mDataList.size(); i++) {
            sourcePath = mDataList.get(i).sourcePath;
            if (sourcePath != null
                    && (sourcePath.endsWith(".png")
                            || sourcePath.endsWith(".PNG")
                            || sourcePath.endsWith(".jpg") || sourcePath
                                .endsWith(".JPG"))) {
                Painting painting = new Painting();
                painting.setLocalUrl(sourcePath);
                painting.setIsChecked(false);
                listPainting.add(0, painting);
            } else {
                // A path without a png or jpg extension ends the rebuild at once, before the
                // adapter step below; entries added before it stay in listPainting.
                UIUtil.toastShow(this, "选择图片文件不正确");
                return;
            }
        }
        // An existing adapter is reused and notified when at least one image was added; with eight
        // images the list holds nine entries and index 8, the placeholder, is removed, so the grid
        // shows no add slot.
        if (listPainting.size() > 1 && adapter != null) {
            adapter.notifyDataSetChanged();
            if (listPainting.size() == 9) {
                listPainting.remove(8);
            }
        } else {
            // Reached on the first call, when the adapter is still null, or when only the
            // placeholder is left; the new adapter wraps the same listPainting instance.
            adapter = new PaintingListAdapter(this, listPainting);
            gvImg.setAdapter(adapter);
        }
    }

    private void initTitleBar() {
        btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
        btnBack.setOnClickListener(viewClick);
        btnWriteBlog = (Button) findViewById(R.id.titleBar_btnRight);
        btnWriteBlog.setOnClickListener(viewClick);
        btnWriteBlog.setText("提交");
        tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
        tvTitle.setText("报个鲜料");
    }

    /**
     * One listener serves the back, submit, delete and location views, dispatching on the clicked
     * view's id.
     */
    View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.titleBar_btnBack:

                finish();
                break;
            case R.id.titleBar_btnRight:
                // isOK shows its own toast, or opens the login screen, when it returns false, so
                // nothing more is needed here on failure.
                if (isOK()) {
                    btnWriteBlog.setEnabled(true);
                    submitBlog();
                }

                break;
            case R.id.writeBlog_btnDelImg:
                delImg();
                break;
            case R.id.writeBlog_tvLocation:

                // The location screen is started with request code 11; its answer is recognised in
                // onActivityResult by result code 11, not by the request code.
                Intent intent = new Intent(WriteBlog.this, LbsActivity.class);
                startActivityForResult(intent, 11);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);

                break;

            }
        }

    };

    private void initView() {
        tvLocation = (TextView) findViewById(R.id.writeBlog_tvLocation);
        tvLocation.setOnClickListener(viewClick);
        etTitle = (EditText) findViewById(R.id.writeBlog_etTitle);
        etContent = (EditText) findViewById(R.id.writeBlog_etContent);
        gvImg = (MultiGridView) findViewById(R.id.writeBlog_gvImg);
        btnDelImg = (Button) findViewById(R.id.writeBlog_btnDelImg);
        btnDelImg.setOnClickListener(viewClick);
        // The progress dialog is built once here and reused for every submit; the back key can
        // cancel it but a touch outside cannot.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        msg.setText("正在提交...");
        progressDialog.setCanceledOnTouchOutside(false);
        layout = new LinearLayout(this);
    }

    private PoiResult poiResult; // poi返回的结果

    /* 初始化地图引擎,获取当前位置 */
    private LocationManagerProxy mLocationManagerProxy;

    private void initMap() {
        // GPS is switched on for the proxy before getPosition; stopLocation destroys this proxy
        // when the screen pauses.
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.setGpsEnable(true);
        getPosition();

    }

    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    private ReqBakColation reqBakColation = new ReqBakColation();

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    private void getPosition() {
    }

    /* 删除选中图片 */
    private void delImg() {
        // Checked entries are collected first and removed afterwards, so listPainting is never
        // changed while its index loop is running.
        List<Painting> listTemp = new ArrayList<Painting>();
        for (int i = 0; i < listPainting.size(); i++) {
            if (listPainting.get(i).getIsChecked()) {
                listTemp.add(listPainting.get(i));
            }
        }
        listPainting.removeAll(listTemp);
        // mDataList is walked from the end so that remove(j) only shifts entries already visited;
        // every item sharing the removed path is dropped.
        for (Painting p : listTemp)
            for (int j = mDataList.size() - 1; j >= 0; j--)
                if (p.getLocalUrl().equals(mDataList.get(j).sourcePath))
                    mDataList.remove(j);
        // With eight pictures the add slot was dropped; rebuilding the list brings it back.
        if (haveAddBtn() == false) {
            createImgList();
        }
        // Relies on adapter having been set, which the createImgList call in onCreate does.
        adapter.notifyDataSetChanged();
        // Nothing is checked after the removal, so the delete button is hidden again.
        btnDelImg.setVisibility(View.GONE);
    }

    /**
     * True when any entry has an empty localUrl, that is when the add-slot placeholder is present.
     */
    private boolean haveAddBtn() {
        boolean result = false;
        for (int i = 0; i < listPainting.size(); i++) {
            if (listPainting.get(i).getLocalUrl().equals("")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Request codes for the album picker and the camera; onActivityResult sends both through
     * getPath and then rebuilds the grid.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Checks run in order: login first, then the title, then the content, each trimmed through
     * StringUtil.trimSpace; the first failing check shows its message and the result stays false.
     */
    private boolean isOK() {
        boolean result = false;
        if (!MyTools.isLogin(context)) {
            UIUtil.toastShow(this, "请先登录");
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
        } else if (StringUtil.trimSpace(etTitle.getText().toString()).equals(
                "")) {
            UIUtil.toastShow(this, "请填写标题");
        } else if (StringUtil.trimSpace(etContent.getText().toString()).equals(
                "")) {
            UIUtil.toastShow(this, "请填写内容");
        } else
            result = true;
        return result;
    }

    private Dialog progressDialog = null;

    /**
     * The dialog text is reset here because submit rewrites it to a compression message while it
     * encodes the photos.
     */
    public void submitBlog() {
        ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg))
                .setText("正在提交...");
        progressDialog.show();
        submit();
    }

    public void setCheckImg(int position, boolean check) {
        // position is an index into listPainting; the delete button is shown whenever any entry is
        // still checked after this change.
        listPainting.get(position).setIsChecked(check);
        if (haveChecked())
            btnDelImg.setVisibility(View.VISIBLE);
        else
            btnDelImg.setVisibility(View.GONE);
    }

    // 是否有图片被选中
    private boolean haveChecked() {
        boolean result = false;
        for (int i = 0; i < listPainting.size(); i++) {
            if (listPainting.get(i).getIsChecked()) {
                result = true;
                break;
            }
        }
        return result;
    }

    String file = "";
    private String path = "";
    private String[] items = new String[] { "选择本地图片", "拍照" };

    /**
     * itemSelect compares against the same labels passed in this call, so renaming a label means
     * changing both places.
     */
    public void showDialog() {
        PhoneDialog.showPhotoDialog(context, "上传图片", new int[] {
                        R.drawable.conversation_options_secretfile,
                        R.drawable.conversation_options_camera },
                new String[] { "相册", "拍照" },
                new PhoneDialog.MyDialogItemOnClick() {
                    @Override
                    public void itemSelect(String itemSelect) {
                        if (itemSelect.equals("相册")) {
                            Intent intent = new Intent(WriteBlog.this,
                                    ImageBucketChooseActivity.class);
                            startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        }
                        if (itemSelect.equals("拍照")) {
                            takePhoto();
                        }
                    }
                });
    }

    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // An empty MediaStore row is inserted to get a Uri the camera app writes the photo
            // into; photoUri is kept in a field so getPath can resolve it when the result arrives.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, RESULT_REQUEST_CODE);
        } else {
            Toast.makeText(WriteBlog.this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 11 comes from the location screen and carries the address text and the
        // coordinates.
        if (resultCode == 11) {
            lbsAddress = data.getStringExtra("address");
            latitude = data.getExtras().getDouble("latitude");
            longitude = data.getExtras().getDouble("longitude");
            tvLocation.setText(lbsAddress);
        }
        if (resultCode == RESULT_CANCELED) {
        } else {
            // Any result that is not cancelled and carries one of the two image request codes
            // reloads mDataList through getPath and then rebuilds the grid.
            switch (requestCode) {
            case IMAGE_REQUEST_CODE:
            case RESULT_REQUEST_CODE:
                getPath(data, requestCode);
                createImgList();
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* imageitem的list */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

    private void getPath(Intent data, int requestCode) {
        // 第一通道 获取选择照片
        if (requestCode == IMAGE_REQUEST_CODE) {
            if (data == null) {
                UIUtil.toastShow(this, "选择图片文件出错");
                return;
            }
            // An album result replaces the whole list with the picker's image_list extra rather
            // than appending to it.
            mDataList = (List<ImageItem>) data
                    .getSerializableExtra("image_list");
            if (mDataList == null) {
                UIUtil.toastShow(this, "选择图片文件出错");
                return;
            }
        }

        // 第二通道 获取拍照
        if (requestCode == RESULT_REQUEST_CODE) {
            String picPath = null;
            String[] proj = { MediaStore.Images.Media.DATA };
            // The DATA column of the inserted MediaStore row gives the file path of the photo the
            // camera wrote.
            Cursor cursor = managedQuery(photoUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picPath = cursor.getString(column_index);
            }
            // Same png or jpg extension check as createImgList; any other path is rejected with a
            // toast.
            if (picPath != null
                    && (picPath.endsWith(".png") || picPath.endsWith(".PNG")
                            || picPath.endsWith(".jpg") || picPath
                                .endsWith(".JPG"))) {
            } else {
                UIUtil.toastShow(this, "选择图片文件不正确");
                return;
            }
            ImageItem item = new ImageItem();
            item.sourcePath = picPath;
            // Appends the camera photo and rebuilds; the createImgList call that follows in
            // onActivityResult rebuilds again from mDataList and gives the same list.
            mDataList.add(item);
            createImgList();
        }
    }

    private void submit() {
        RequestParams params = HttpUtil.getRequestParams();
        String file = "";
        String url = MyTools.getRequestURL(context
                .getString(R.string.addBlog));
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        String address = tvLocation.getText().toString();
        sharedPreferences = SPUtils.get(context);
        int userid = 0;
        // userid and sn are only sent when a stored login exists and parses as a Userinfo.
        String loginUser = sharedPreferences.getString("loginUser", "");
        if (StringUtils.isNotBlank(loginUser)) {
            Userinfo customer = JSON.parseObject(loginUser, Userinfo.class);
            if (customer != null) {
                userid = customer.getId();
                params.put("userid", userid);
                params.put("sn", customer.getSn());
            }
        }
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Walks every grid entry; an entry for which getLoacalBitmap returns null adds nothing to
        // the string.
        for (Painting painting : listPainting) {
            ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg))
                    .setText("正在压缩...");
            out = new ByteArrayOutputStream();
            bitmap = FileUtil.getLoacalBitmap(painting.getLocalUrl());
            if (bitmap != null) {
                // Each photo is encoded as JPEG at quality 50 and then as Base64 with the DEFAULT
                // flag, which breaks the output into lines; with two photos A and B the field
                // becomes "A,B," with a trailing comma.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                byte[] encode = Base64.encode(out.toByteArray(), Base64.DEFAULT);
                file = file + new String(encode);
                file = file + ",";
            }
        }
        // contentimg, content and title are left out of the request when they are blank.
        if (StringUtils.isNotBlank(file))
            params.put("contentimg", file);
        if (StringUtils.isNotBlank(content))
            params.put("content", content);
        if (StringUtils.isNotBlank(title))
            params.put("title", title);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Success is a response body of exactly "0".
                progressDialog.dismiss();
                if (new String(response).equals("0")) {
                    // Shown only when the body is "0"; any other body just closes the progress
                    // dialog without a message.
                    MyDialog.showTimeAlertDialog(
                            context,
                            0,
                            "提交成功",
                            "秒后自动跳转我的新闻页面或",
                            "手动跳转",
                            10,
                            new MyDialog.OnTimeAlertViewClickListener() {
                                @Override
                                public void confirm() {
                                    // On confirm the submit button is disabled, checked photos are
                                    // removed through delImg and the screen closes.
                                    btnWriteBlog.setEnabled(false);
                                    delImg();
                                    T.showShort(context, "提交成功");
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                progressDialog.dismiss();
                T.showShort(context, "提交失败");
            }
        });
    }

    /**
     * Encodes at quality 100 and, if that is over 1024 KB, encodes again at 50; it then decodes
     * the bounds to pick a sample size and passes the scaled bitmap to compressImage.
     */
    private Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            if (image != null) {
                image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] encode = Base64.encode(out.toByteArray(), Base64.DEFAULT);
                file = file + new String(encode);
                file = file + ",";
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float maxHeight = 800f;
        float maxWidth = 480f;
        int sampleSize = 1;
        // Landscape scales by width against 480 and portrait by height against 800; for example
        // 1920x1080 gives 1920/480 = 4, 1080x1920 gives (int) 2.4 = 2, and a square image keeps 1.
        if (w > h && w > maxWidth) {
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        // The integer division gives 0 when the side is under the limit, so the sample size is
        // raised back to 1.
        if (sampleSize <= 0)
            sampleSize = 1;
        newOpts.inSampleSize = sampleSize;
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);
    }

    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Re-encodes with quality falling by 10 on each pass until the JPEG is at most 100 KB; the
        // first pass inside the loop uses 100 again, then 90, 80 and so on.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    Handler handlerImg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 reports an uploaded image, 101 a failed upload, and 110 that all uploads
            // are done, which also starts submitBlog.
            if (100 == msg.what) {
                UIUtil.toastShow(WriteBlog.this, "图片已上传");
            } else if (101 == msg.what) {
                UIUtil.toastShow(WriteBlog.this, "图片上传失败");
            } else if (110 == msg.what) {
                UIUtil.toastShow(WriteBlog.this, "图片上传完成");
                submitBlog();
            }
        }
    };

    private String address = "";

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
        if (amapLocation != null) {
            // With error code 0, a longitude of exactly 0 is still treated as a failed fix; other
            // error codes fall through without a message.
            int errorCode = amapLocation.getAMapException().getErrorCode();
            switch (errorCode) {
            case 0:
                if (amapLocation.getLongitude() == 0)
                    UIUtil.toastShow(this, "定位失败！");
                break;
            default:
                break;
            }
        } else {
            UIUtil.toastShow(this, "定位失败！");
        }

    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        if (mLocationManagerProxy != null) {
            // Updates are removed before the proxy is destroyed, and the field is cleared so that
            // a later call skips both steps.
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

}
