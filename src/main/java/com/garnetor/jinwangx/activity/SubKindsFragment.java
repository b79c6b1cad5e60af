/*
 * Shows a paged list of shops filtered by business kind and keyword, with pull-to-refresh, a kind
 * picker popup and a button that opens a map. lazyLoad starts getBusiness, which parses the kinds
 * on a worker thread. handler then stores them, drops the kind with id "8", puts an all-kinds
 * entry first and calls getShop. getShop sends getShopList to a worker, and shopHandler appends
 * its shops to listShop and calls createList on the main thread. The fields page, totalPage,
 * keyWord and businessKind are shared between the main thread and the workers. getShopList reads
 * page and businessKind from the fields when it runs, not when it is submitted.
 */
package com.garnetor.jinwangx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.adapter.ShopInfoListAdapter;
import com.garnetor.jinwangx.adapter.SubPopKindListAdapter;
import com.garnetor.jinwangx.bean.BaseFragment;
import com.garnetor.jinwangx.bean.BusinessKind;
import com.garnetor.jinwangx.bean.Shop;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.common.PersistenceKey;
import com.garnetor.jinwangx.common.ReqBakColation;
import com.garnetor.jinwangx.util.ApiUtil;
import com.garnetor.jinwangx.util.FinishRefresh;
import com.garnetor.jinwangx.util.StringUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.garnetor.jinwangx.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubKindsFragment extends BaseFragment {
    /**
     * Shown by getBusiness, getShop and the retry tap, and dismissed by handler or shopHandler
     * when a fetch ends; it is created in initView.
     */
    private Dialog progressDialog = null;
    private ReqBakColation reqBakColation = new ReqBakColation();
    private PullToRefreshListView lvShop;
    private TextView tvNoData;
    private RelativeLayout rltGetKind;
    private TextView tvGetKind;
    private ImageButton ibtnSearch;
    private EditText etKeyWord;


    /**
     * After a load this holds the server's kinds, with the all-kinds entry at index 0. The map
     * activity and the popup adapter both read this list.
     */
    private List<BusinessKind> listBusiness = new ArrayList<BusinessKind>();
    /**
     * The one list instance that adapterShop displays. It is cleared in place when page 1 is
     * loaded, appended to for later pages, and replaced in onDestroyView.
     */
    private List<Shop> listShop = new ArrayList<Shop>();
    /**
     * Stays null until the kinds load; while null, getShopList queries kind id "0".
     */
    private BusinessKind businessKind;
    /**
     * 1-based page; getShop sets it before the worker reads it.
     */
    private int page;
    /**
     * Written by the worker from TotalPageCount and 0 until the first shop response, so until then
     * every pull-up only shows the last-page toast.
     */
    private int totalPage;
    private String keyWord;
    private LayoutInflater inflater;
    private View vFilter;
    private PopupWindow popupWindow;
    private ShopInfoListAdapter adapterShop;
    private SubPopKindListAdapter adapter;
    private Handler mHandler;
    /**
     * Tracks whether the popup is showing; the dismiss listener resets it when the popup closes
     * some other way.
     */
    private boolean isOpenPop = false;


    /**
     * Set only after initView has built the views and the dialog that lazyLoad's fetch uses.
     */
    private boolean isPrepared;
    ImageView iv_map;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_kinds, null);
        initData();
        initView(view);

        // This must follow initView, because getBusiness shows progressDialog, which does not
        // exist before then.
        isPrepared = true;
        lazyLoad();

        return view;
    }

    private void initData() {
        page = 1;
        keyWord = "";
        mHandler = new Handler();
    }

    private void initView(View view) {
        iv_map = (ImageView) view.findViewById(R.id.iv_map);
        iv_map.setOnClickListener(viewClick);
        lvShop = (PullToRefreshListView) view.findViewById(R.id.subKinds_lvShop);
        lvShop.setMode(PullToRefreshBase.Mode.BOTH);
        tvNoData = (TextView) view.findViewById(R.id.subKinds_tvNoData);
        tvNoData.setOnClickListener(viewClick);
        rltGetKind = (RelativeLayout) view.findViewById(R.id.subKinds_rltGetKind);
        rltGetKind.setOnClickListener(viewClick);
        tvGetKind = (TextView) view.findViewById(R.id.subKinds_tvGetKind);
        ibtnSearch = (ImageButton) view.findViewById(R.id.subKinds_ibtnSearch);
        ibtnSearch.setOnClickListener(viewClick);
        etKeyWord = (EditText) view.findViewById(R.id.subKinds_etKeyWord);
        // vFilter is inflated once here and reused as the popup's content every time it opens.
        inflater = LayoutInflater.from(getActivity());
        vFilter = inflater.inflate(R.layout.popup_window_kind, null);
        lvShop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Common.getTimeString());
                // Resetting page to 1 makes getShop clear listShop, so the refreshed first page
                // replaces the list instead of being appended.
                page = 1;
                getShop(businessKind, 1, keyWord);
                new FinishRefresh(lvShop).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page only while one remains. For example, with page 3 and
                // totalPage 3 the else branch just shows the last-page toast.
                if (page < totalPage) {
                    page++;
                    getShop(businessKind, page, keyWord);
                    new FinishRefresh(lvShop).execute();
                } else {
                    UIUtil.toastShow(getActivity(),
                            getString(R.string.refresh_listview_footer_last_page));
                    new FinishRefresh(lvShop).execute();
                }
            }
        });
        lvShop.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int scrollState, int firstVisibleItem, int visibleItemCount) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:       //滑屏状态
                        slideIn(iv_map);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:    //触摸滚动状态
                        slideIn(iv_map);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                }
            }
        });

        progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("卖力加载中");
    }

    /**
     * Slides the view from half its own width to the right back to its resting place over 800 ms.
     * For example, a 100 px wide icon starts 50 px to the right.
     */
    private void slideIn(ImageView imageView) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);
        imageView.startAnimation(animationSet);
    }


    /**
     * One listener shared by the map icon, the kind bar, the search button and the no-data text,
     * which it tells apart by view id.
     */
    View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_map:      //地图显示
                    Intent intent = new Intent(getActivity(), KindsMap.class);
                    // Passes the current kinds, which may be empty if they have not loaded yet.
                    // The request code is 1, and the result comes back in onActivityResult.
                    intent.putExtra("kindList", (Serializable) listBusiness);
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.subKinds_rltGetKind:
                    // Before the kinds exist, a tap only fetches them; handler then loads shops
                    // but does not open the popup, so a second tap is needed to pick a kind.
                    if (listBusiness == null || listBusiness.size() == 0) {
                        getBusiness();
                    } else {
                        changePopState(v);
                    }
                    break;
                case R.id.subKinds_ibtnSearch:
                    // A keyword that is blank after trimming is refused. The stored keyword is the
                    // untrimmed text, and page 1 makes the results replace the list.
                    if (!StringUtil.trimSpace(etKeyWord.getText().toString()).equals("")) {
                        keyWord = etKeyWord.getText().toString();
                        page = 1;
                        getShop(businessKind, 1, keyWord);
                    } else {
                        UIUtil.toastShow(getActivity(), "请先填写搜索关键字");
                    }
                    break;
                case R.id.subKinds_tvNoData:
                    // Retries with the current page, kind and keyword. If page is above 1, the
                    // results are appended to whatever listShop still holds.
                    progressDialog.show();
                    getShop(businessKind, page, keyWord);
                    break;
            }
        }
    };

    /**
     * Code 110 means categories were parsed and 101 means failure. The dialog shown by getBusiness
     * is dismissed on either path; once the fragment has left its activity nothing else is done.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (110 == msg.what && getActivity() != null) {
                // Each fetch replaces the kinds, so a second one adds no duplicates and no second "0".
                listBusiness.clear();
                listBusiness.addAll((List<BusinessKind>) msg.obj);
                if (listBusiness == null || listBusiness.size() == 0) {
                    noData();
                } else {
                    // The id "8" kind is removed before the all-kinds entry is inserted, so index
                    // 0, which is selected just below, is always the all-kinds entry.
                    delAfternoonTea();
                    addAllKind();
                    businessKind = listBusiness.get(0);
                    tvGetKind.setText(listBusiness.get(0).getName());
                    // Selecting a kind resets paging and clears the keyword, so the first shop
                    // load is unfiltered page 1 of all kinds.
                    page = 1;
                    keyWord = "";
                    getShop(businessKind, page, keyWord);
                }
            } else if (101 == msg.what && getActivity() != null) {
                UIUtil.toastShow(getActivity(),
                        "返回内容解析失败");
            }
            progressDialog.dismiss();
        }

    };

    /**
     * The dialog is shown on the main thread before the work is submitted; only handler dismisses
     * it.
     */
    private void getBusiness() {
        progressDialog.show();
        TaskUtil.submit(new getBusinessThread());
    }

    class getBusinessThread implements Runnable {

        @Override
        public void run() {
            getBusinessList();
        }
    }

    /**
     * Runs on a worker thread. A missing field in any entry aborts the loop with 101 and no entry
     * is kept; the kinds reach listBusiness in handler, on the main thread.
     */
    private void getBusinessList() {
        String response = reqBakColation.readContentFromGet(
                ApiUtil.formatUrl(getActivity(),
                        R.string.get_business_kind_list1), getActivity());

        // A null or empty response is treated like a parse failure and reported to handler with
        // 101.
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONObject(response)
                        .getJSONArray("Datalist");
                List<BusinessKind> kinds = new ArrayList<BusinessKind>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    BusinessKind kind = new BusinessKind();
                    kind.setId(jsonArray.getJSONObject(i).getString("id"));
                    kind.setImgUrl(jsonArray.getJSONObject(i).getString("Img"));
                    kind.setName(jsonArray.getJSONObject(i).getString(
                            "ClassName"));
                    kinds.add(kind);
                }
                handler.sendMessage(handler.obtainMessage(110, kinds));
            } catch (JSONException e) {
                handler.sendMessage(handler.obtainMessage(101));
                e.printStackTrace();
            }

        } else {
            handler.sendMessage(handler.obtainMessage(101));
        }
    }

    /**
     * Finds the last kind whose id is "8" and removes only that one. For example, ids [3, 8, 5]
     * become [3, 5]; a list with no "8" is left unchanged.
     */
    private void delAfternoonTea() {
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
     * The inserted entry has id "0", the same id getShopList sends when no kind is selected, so
     * choosing it lists shops of all kinds.
     */
    private void addAllKind() {
        BusinessKind kind = new BusinessKind();
        kind.setId("0");
        kind.setImgUrl("");
        kind.setName("所有分类");
        listBusiness.add(0, kind);
    }

    /**
     * Captures the keyword when it is created, but page is read from the fragment field only when
     * run executes.
     */
    class getShopThread implements Runnable {

        String keyWord;

        public getShopThread(String keyWord) {
            this.keyWord = keyWord;
        }

        @Override
        public void run() {
            getShopList(page, keyWord);
        }

    }

    /**
     * On page 1 a fresh adapter and click listener are set over listShop; later pages only notify,
     * because the adapter already holds this same list instance that shopHandler appended to.
     */
    private void createList() {
        // Any shop reaching this point, even on a later page, makes the list visible again; an
        // empty listShop shows the no-data text instead.
        if (listShop != null && listShop.size() > 0) {
            // Shown on every page, so a later page that loads after an error text shows the list.
            tvNoData.setVisibility(View.GONE);
            lvShop.setVisibility(View.VISIBLE);
            if (page == 1) {
                adapterShop = new ShopInfoListAdapter(getActivity(),
                        listShop);
                lvShop.setAdapter(adapterShop);
                lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(getActivity(),
                                ShopInfo.class);
                        // The pull-to-refresh list puts its header view at position 0, so the item
                        // index in the adapter is position minus one.
                        intent.putExtra("shop", adapterShop.getItem(position - 1));
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                adapterShop.notifyDataSetChanged();
            }
        } else {
            noData();
        }
    }

    /**
     * Receives getShopList's result on the main thread: 110 carries the parsed shops, and 120
     * marks an empty response or bad JSON.
     */
    Handler shopHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Once the fragment has left its activity the list is not built: the adapter needs it.
            if (110 == msg.what && getActivity() != null) {
                listShop.addAll((List<Shop>) msg.obj);
                createList();
            } else if (120 == msg.what) {
                dataLoadErr();
            }
            progressDialog.dismiss();
        }
    };

    /**
     * Shows the tappable no-data text in place of the list; tapping it retries through viewClick.
     */
    private void noData() {
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("暂时没有您要的数据");
        lvShop.setVisibility(View.GONE);
    }

    /**
     * Same layout swap as noData, but with the load-error text; a tap on it also retries the
     * current page.
     */
    private void dataLoadErr() {
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.tv_load_err);
        lvShop.setVisibility(View.GONE);
    }


    /**
     * Flips isOpenPop first, so after an outside touch has dismissed the popup and cleared the
     * flag, the next tap opens it again.
     */
    public void changePopState(View v) {
        isOpenPop = !isOpenPop;
        if (isOpenPop) {
            popWindow(v);
        } else {
            closePopWindow(popupWindow);
        }
    }

    private void popWindow(View parent) {
        // The popup is built once, with its width taken from pop_width. Later opens reuse it and
        // only rebuild the adapter.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(vFilter, getResources()
                    .getDimensionPixelSize(R.dimen.pop_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        initPopView(vFilter);

        // Setting a background drawable lets PopupWindow dismiss itself on touches outside it.
        // setFocusable and setOutsideTouchable take effect through the update call that follows.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parent, 0, getResources()
                .getDimensionPixelSize(R.dimen.pop_yoff));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isOpenPop = false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    private void initPopView(View v) {
        ListView lvList = (ListView) v.findViewById(R.id.popWindowKind_lvList);
        // A new adapter is built on every open, so the popup always reflects the current
        // listBusiness, including after the kinds are reloaded.
        adapter = new SubPopKindListAdapter(SubKindsFragment.this,
                getActivity(), listBusiness);
        lvList.setAdapter(adapter);
    }

    private void closePopWindow(PopupWindow popupWindow) {
        // The popup exists only after its first open, yet getShop calls this on every load, so
        // null is expected.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Starts the chosen kind from page 1 with no keyword; page 1 makes the three-argument getShop
     * clear the list first.
     */
    public void getShop(BusinessKind kind) {
        page = 1;
        keyWord = "";
        getShop(kind, page, keyWord);
    }

    /**
     * Loads one page of shops on a worker thread; results arrive through shopHandler. A newPage of -1
     * keeps the current page, 1 clears listShop so results replace the list, and any other page
     * appends.
     */
    public void getShop(BusinessKind kind, int newPage, String keyWord) {
        // The page field is set before the task is submitted, because the worker reads that field
        // rather than this parameter.
        if (newPage != -1) {
            page = newPage;
        }
        if (newPage == 1) {
            listShop.clear();
            if (adapterShop != null) {
                adapterShop.notifyDataSetChanged();
            }
        }
        // Set before submitting, so the worker builds its request with this kind; a null kind
        // keeps the label unchanged and makes the worker query id "0".
        businessKind = kind;
        if (businessKind != null) {
            tvGetKind.setText(businessKind.getName());
        }
        progressDialog.show();
        // Closing the popup here also covers a kind picked from it; the popup's dismiss listener
        // then resets isOpenPop.
        closePopWindow(popupWindow);
        TaskUtil.submit(new getShopThread(keyWord));
    }

    /**
     * Runs off the main thread. Before the kinds have loaded businessKind is null and all kinds
     * ("0") are searched; the keyword is URL-encoded.
     */
    private void getShopList(int page, String keyWord) {
        String response = reqBakColation.readContentFromGet(
                ApiUtil.formatUrl(getActivity(),
                        R.string.get_shop_list1, page, businessKind == null ? "0" : businessKind
                                .getId(), Uri.encode(keyWord)), getActivity());

        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // totalPage is updated before the items are parsed, so a JSONException later in
                // the array still leaves the new page count. The shops reach listShop on the main
                // thread, in shopHandler, so the list never changes under the ListView.
                totalPage = jsonObject.getInt("TotalPageCount");
                JSONArray jsonArray = jsonObject.getJSONArray("Datalist");
                List<Shop> shops = new ArrayList<Shop>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Shop shop = new Shop();
                    shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
                    shop.setShopName(jsonArray.getJSONObject(i).getString(
                            "ShopName"));
                    shop.setMobile(jsonArray.getJSONObject(i).getString(
                            "Mobile"));
                    shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));
                    shop.setAddress(jsonArray.getJSONObject(i)
                            .getString("AddRess"));
                    shop.setClassId(jsonArray.getJSONObject(i).getString(
                            "ClassID"));
                    shop.setContent(jsonArray.getJSONObject(i).getString(
                            "Content"));
                    shop.setPostTime(jsonArray.getJSONObject(i).getString(
                            "PostTime"));
                    shop.setPostIP(jsonArray.getJSONObject(i)
                            .getString("PostIP"));
                    shop.setIsLock(jsonArray.getJSONObject(i).getInt("IsLock"));
                    shop.setUserID(jsonArray.getJSONObject(i).getString(
                            "UserID"));
                    shop.setClick(jsonArray.getJSONObject(i).getString("Click"));
                    shop.setPicUrl(jsonArray.getJSONObject(i)
                            .getString("Pic"));
                    shop.setIsRec(jsonArray.getJSONObject(i).getBoolean(
                            "IsRec"));
                    shop.setQQ(jsonArray.getJSONObject(i).getString("QQ"));
                    shop.setBusinessHours(jsonArray.getJSONObject(i)
                            .getString("YYTime"));
                    shop.setDiscount(jsonArray.getJSONObject(i).getString(
                            "Discount"));
                    shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));
                    shop.setUsuallyPay(jsonArray.getJSONObject(i).getString(
                            "XiaoFei"));
                    shop.setLongitude(jsonArray.getJSONObject(i)
                            .getDouble("Longitude"));
                    shop.setLatitude(jsonArray.getJSONObject(i).getDouble("Latitude"));

                    shops.add(shop);
                }
                // 110 shows the list; 120 (bad JSON or an empty response) shows the load-error
                // text. shopHandler dismisses the progress dialog in both cases.
                shopHandler.sendMessage(shopHandler.obtainMessage(110, shops));
            } catch (JSONException e) {
                // Still notify the UI so the progress dialog is dismissed
                shopHandler.sendMessage(shopHandler.obtainMessage(120));
                e.printStackTrace();
            }
        } else {
            shopHandler.sendMessage(shopHandler.obtainMessage(120));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by the static PersistenceKey.RESULT_CODE_TEMP, not by requestCode
        // or resultCode. It switches the main pager to page 0 or 1, or toggles the sliding menu.
        switch (PersistenceKey.RESULT_CODE_TEMP) {
            case PersistenceKey.RESULT_CODE_NEWS:
                MainFragment.mPager.setCurrentItem(0);
                break;
            case PersistenceKey.RESULT_CODE_TOGGLE:
                MainActivity.mSlidingMenu.toggle();
                break;
            case PersistenceKey.RESULT_CODE_BLOG:
                MainFragment.mPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup adapter is dropped along with the view; initPopView builds a new one the next
        // time the popup opens.
        adapter = null;
        // Fresh empty lists make lazyLoad fetch again when the view is recreated.
        listShop = new ArrayList<Shop>();
        listBusiness = new ArrayList<BusinessKind>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {
        // Returns until onCreateView has built the view, while the fragment is not visible, and
        // while any shop is listed. An earlier load that returned no shops therefore starts a
        // fresh fetch of the kinds.
        if (!isPrepared || !isVisible || listShop.size() >= 1) {
            return;
        }
        getBusiness();
    }
}
