/*
 * Shows two paged comment lists for the stored user id behind two tab titles, with one
 * SmartRefreshLayout handling pull-to-refresh and load-more for whichever tab collectType marks as
 * selected. onCreate requests the first page of both lists, then wires views, adapters and
 * listeners. Each fetch callback parses comment_list with Gson into its own list and records
 * comment_total. Only when its tab is selected does the callback swap between the list and the
 * empty view; the tab clicks redo that swap from the stored totals. Tapping an item passes its
 * content to MyHeartDetailsActivity.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.adapter.MyHeartAdapter;
import com.cymerex.customteam_yjs.main.my.model.MyHeartInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 我的心声页面
 **/
public class MyHeartActivity extends BaseActivity implements View.OnClickListener {
    //左侧布局标题
    private TextView myHeartLeftLayout;
    //右侧侧布局标题
    private TextView myHeartRightLayout;
    //左侧侧View
    private LinearLayout myHeartLeftView;
    //右侧侧View
    private LinearLayout myHeartRightView;
    //刷新加载控件
    private SmartRefreshLayout myHeartSmartLayout;
    //左侧侧内容
    private RecyclerView myHeartLeftList;
    //右侧内容
    private RecyclerView myHeartRightList;
    // 数据为空显示
    private LinearLayout myHeartNull;

    //左侧内容适配器
    private MyHeartAdapter myHeartLeftAdapter;
    //右侧内容适配器
    private MyHeartAdapter myHeartRightAdapter;
    //意图
    private Intent intent;
    //左侧刷新内容页数
    private int pageLeft = 1;
    //右侧刷新内容页数
    private int pageRight = 1;
    //左侧内容总条数
    private int totalLeft = 0;
    //右侧内容总条数
    private int totalRight = 0;
    //分割布局，0为左侧，1为右侧
    private int collectType;


    /**
     * Refresh header taken from the layout; it is set up once in initView.
     */
    private ClassicsHeader mClassicsHeader;
    /**
     * Random offset in milliseconds, subtracted from the current time to give the header's
     * last-update time.
     */
    private int time;
    /**
     * Progress drawable of the header, reduced to its first layer when it is layered.
     */
    private Drawable mDrawableProgress;

    // 保存用户id
    private int Uid;

    //左侧数据集合
    private List<MyHeartInfo.CommentListBean> myHeartLeftListSize = new ArrayList<>();
    //右侧数据集合
    private List<MyHeartInfo.CommentListBean> myHeartRightListSize = new ArrayList<>();

    /**
     * initData runs before initView, so both first-page requests are started before any view or
     * adapter field is assigned. The response handlers use those fields, so initView must finish
     * before a response is handled; here it runs right after initData inside onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_heart);
        setStatusBar(Color.WHITE);
        setTitle("我的心声", false,0,"");
        //initData
        initData();
        //initView
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The id is read with 0 as the default. The same Uid is reused by every later refresh and
        // load-more.
        Uid = sp.getInt("user_uid",0);
        //初始化发送左侧数据集合
        getHeartLeftData(Uid,pageLeft);
        //初始化接受右侧数据集合
        getHeartRightData(Uid,pageRight);
    }

    /**
     * 初始化View
     */
    private void initView() {
        //左侧标题
        myHeartLeftLayout = findViewById(R.id.my_heart_left_layout);
        // Both titles share this activity as listener; onClick tells them apart by view id.
        myHeartLeftLayout.setOnClickListener(this);
        //右侧标题
        myHeartRightLayout = findViewById(R.id.my_heart_right_layout);
        myHeartRightLayout.setOnClickListener(this);
        //左侧View
        myHeartLeftView = findViewById(R.id.my_heart_left_view);
        //右侧View
        myHeartRightView = findViewById(R.id.my_heart_right_view);
        //刷新加载控件
        myHeartSmartLayout = findViewById(R.id.my_heart_smart_layout);
        //左侧侧内容
        myHeartLeftList = findViewById(R.id.my_heart_left_list);
        myHeartLeftList.setLayoutManager(new LinearLayoutManager(mContext));
        // Each adapter gets the activity's own list. The fetch handlers add to that list and then
        // notify this adapter, and the click listeners index into the same list.
        myHeartLeftAdapter = new MyHeartAdapter(mContext, myHeartLeftListSize, 0);
        myHeartLeftList.setAdapter(myHeartLeftAdapter);
        //右侧内容
        myHeartRightList = findViewById(R.id.my_heart_right_list);
        myHeartRightList.setLayoutManager(new LinearLayoutManager(mContext));
        myHeartRightAdapter = new MyHeartAdapter(mContext, myHeartRightListSize, 1);
        myHeartRightList.setAdapter(myHeartRightAdapter);
        //数据为空显示
        myHeartNull = findViewById(R.id.my_heart_null);


        //默认左侧选中
        myHeartLeftLayout.setTextColor(getResources().getColor(R.color.app_main_color));
        // Matches the left branch of onClick, agreeing with collectType starting at 0. The empty
        // view is not touched here; the first left response sets it.
        myHeartLeftLayout.getPaint().setFakeBoldText(true);
        myHeartRightLayout.setTextColor(getResources().getColor(R.color.color_999999));
        myHeartRightLayout.getPaint().setFakeBoldText(false);
        myHeartLeftView.setVisibility(View.VISIBLE);
        myHeartRightView.setVisibility(View.INVISIBLE);
        myHeartLeftList.setVisibility(View.VISIBLE);
        myHeartRightList.setVisibility(View.GONE);


        //刷新一周内随机时间
        time = new Random().nextInt(604800000);


        //smartRefreshLayout控件刷新相关设置
        mClassicsHeader = (ClassicsHeader) myHeartSmartLayout.getRefreshHeader();
        // With time = 3600000, the header reports the last update as one hour before now.
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // Only the first layer is kept when the progress view's drawable is a LayerDrawable.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        myHeartSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh reloads only the selected tab; the other list keeps its items and page
                // number.
                if (collectType == 0) {
                    // The list is emptied and the adapter notified before the new request, so the
                    // adapter never shows old rows after the page resets to 1.
                    myHeartLeftListSize.clear();
                    myHeartLeftAdapter.notifyDataSetChanged();
                    pageLeft = 1;
                    getHeartLeftData(Uid, pageLeft);
                    //初始化发送左侧数据集合
                } else {
                    myHeartRightListSize.clear();
                    myHeartRightAdapter.notifyDataSetChanged();
                    pageRight = 1;
                    //初始化发送右侧数据集合
                    getHeartRightData(Uid, pageRight);
                }
                // The refresh animation ends as soon as the request is started, not when it
                // returns. Clearing the load-more finished flag lets a list that had reached its
                // total page again.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        myHeartSmartLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more indicator is closed at once; the request shows its own progress
                // dialog instead.
                refreshlayout.finishLoadmore();
                if (collectType == 0) {
                    // Paging ends once the loaded count reaches comment_total. With
                    // pages of 10 and a total of 25, pages 1, 2 and 3 give 10, 20 and 25 items,
                    // and the next load-more stops.
                    if (myHeartLeftListSize.size() >= totalLeft) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        // The page is advanced before the request. onError steps it back, so the
                        // next load-more asks for the same page again.
                        pageLeft = pageLeft + 1;
                        getHeartLeftData(Uid, pageLeft);
                    }
                } else {
                    if (myHeartRightListSize.size() >= totalRight) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        pageRight = pageRight + 1;
                        getHeartRightData(Uid, pageRight);
                    }
                }
            }
        });
        //左侧内容点击事件
        myHeartLeftAdapter.setOnItemClickListener(new MyHeartAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only the item's content string travels, under the key "content" that
                // MyHeartDetailsActivity reads.
                intent = new Intent(mContext, MyHeartDetailsActivity.class);

                intent.putExtra("content",myHeartLeftListSize.get(position).getContent());
                startActivity(intent);
            }
        });
        //右侧内容点击事件
        myHeartRightAdapter.setOnItemClickListener(new MyHeartAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                intent = new Intent(mContext, MyHeartDetailsActivity.class);

                intent.putExtra("content",myHeartRightListSize.get(position).getContent());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_heart_left_layout:
                // The load-more finished flag belongs to the one shared layout, so it is cleared
                // on every tab switch. Otherwise a left list that reached its end would block
                // paging on the right.
                myHeartSmartLayout.setLoadmoreFinished(false);
                collectType = 0;
                myHeartLeftLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                myHeartLeftLayout.getPaint().setFakeBoldText(true);
                myHeartRightLayout.setTextColor(getResources().getColor(R.color.color_999999));
                myHeartRightLayout.getPaint().setFakeBoldText(false);
                myHeartLeftView.setVisibility(View.VISIBLE);
                myHeartRightView.setVisibility(View.INVISIBLE);
                // totalLeft is still 0 before the left response arrives, as well as when the
                // server reports no items, so the empty view shows in both cases.
                if (totalLeft == 0) {
                    myHeartNull.setVisibility(View.VISIBLE);
                    myHeartLeftList.setVisibility(View.GONE);
                    myHeartRightList.setVisibility(View.GONE);
                } else {
                    myHeartNull.setVisibility(View.GONE);
                    myHeartLeftList.setVisibility(View.VISIBLE);
                    myHeartRightList.setVisibility(View.GONE);
                }
                break;
            case R.id.my_heart_right_layout:
                // This branch mirrors the left one with the colours, underline views and totals
                // swapped.
                myHeartSmartLayout.setLoadmoreFinished(false);
                collectType = 1;
                myHeartLeftLayout.setTextColor(getResources().getColor(R.color.color_999999));
                myHeartLeftLayout.getPaint().setFakeBoldText(false);
                myHeartRightLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                myHeartRightLayout.getPaint().setFakeBoldText(true);
                myHeartLeftView.setVisibility(View.INVISIBLE);
                myHeartRightView.setVisibility(View.VISIBLE);
                myHeartLeftList.setVisibility(View.GONE);
                myHeartRightList.setVisibility(View.VISIBLE);
                if (totalRight == 0) {
                    myHeartNull.setVisibility(View.VISIBLE);
                    myHeartLeftList.setVisibility(View.GONE);
                    myHeartRightList.setVisibility(View.GONE);
                } else {
                    myHeartNull.setVisibility(View.GONE);
                    myHeartLeftList.setVisibility(View.GONE);
                    myHeartRightList.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 获取列表数据
     * @param Uid
     * @param page
     */
    private void getHeartLeftData(int Uid,int page) {
        // Asks for 10 items per page. Load-more compares the accumulated list size with
        // comment_total, so the page size and the total must describe the same items.
        String url = "https://api.heartapp.example/heart/send?count=10&page=" + page + "&uid=" + Uid;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // OtherUtil.pd is a single dialog shared by both fetches. Closing any open one
                // before creating a new one keeps only one dialog when the left and right startup
                // requests overlap.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                // onAfter, onError and onResponse each try to close the dialog. The null check
                // lets them do so in any order.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // Undoes the increment made by load-more. Page 1 is never stepped below 1, so a
                // refresh after a failure still asks for page 1.
                if (pageLeft > 1) {
                    pageLeft = pageLeft - 1;
                }
                showToast("网络连接失败，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A code of 0 means success. Any other code only shows the server's msg, leaving
                // the list, page and total unchanged.
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Each page overwrites totalLeft, so the end-of-list check always uses the
                    // latest count the server reported.
                    totalLeft = jsonObject.optInt("comment_total");
                    // The left response switches the visibility of the empty view and the lists
                    // only while the left tab is selected. A total of 0 adds nothing to the list.
                    if (totalLeft == 0) {
                        if (collectType == 0) {
                            myHeartNull.setVisibility(View.VISIBLE);
                            myHeartLeftList.setVisibility(View.GONE);
                            myHeartRightList.setVisibility(View.GONE);
                        }
                    } else {
                        if (collectType == 0) {
                            myHeartNull.setVisibility(View.GONE);
                            myHeartLeftList.setVisibility(View.VISIBLE);
                            myHeartRightList.setVisibility(View.GONE);
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                        // Items are appended after the ones already loaded, so page 2 follows page
                        // 1. A refresh empties the list before asking again.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            MyHeartInfo.CommentListBean commentListBean = gson.fromJson(object.toString(), MyHeartInfo.CommentListBean.class);
                            myHeartLeftListSize.add(commentListBean);
                        }
                        myHeartLeftAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Right-hand counterpart of getHeartLeftData, using pageRight, totalRight and
     * myHeartRightListSize with the same dialog handling, page rollback and message toast.
     */
    private void getHeartRightData(int Uid,int page) {
        String url = "https://api.heartapp.example/heart/recv?count=10&page=" + page + "&uid=" + Uid;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // Same rollback as the left fetch, so a failed load-more retries the same right
                // page.
                if (pageRight > 1) {
                    pageRight = pageRight - 1;
                }
                showToast("网络连接失败，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Like the left response, this one touches visibility only while its own tab
                    // is selected. Otherwise the right tab's state is applied in onClick.
                    totalRight = jsonObject.optInt("comment_total");
                    if (collectType == 1) {
                        if (totalRight == 0) {
                            myHeartNull.setVisibility(View.VISIBLE);
                            myHeartLeftList.setVisibility(View.GONE);
                            myHeartRightList.setVisibility(View.GONE);
                        } else {
                            myHeartNull.setVisibility(View.GONE);
                            myHeartLeftList.setVisibility(View.GONE);
                            myHeartRightList.setVisibility(View.VISIBLE);
                        }
                    }
                    // Unlike the left handler, comment_list is parsed whatever totalRight is; an
                    // empty array adds nothing but still notifies the adapter.
                    JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        MyHeartInfo.CommentListBean commentListBean = gson.fromJson(object.toString(), MyHeartInfo.CommentListBean.class);
                        myHeartRightListSize.add(commentListBean);
                    }
                    myHeartRightAdapter.notifyDataSetChanged();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
