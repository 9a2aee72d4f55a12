/*
 * Shows the live-room list. onCreateView starts a GET request through getLiveListData, then builds
 * a RecyclerView whose adapter shares the liveMainListSize list, so new data appears by refilling
 * that list and calling notifyDataSetChanged. A JSON response with code 0 is turned item by item
 * into LiveMainInfo.LiveListBean objects, and any other code shows the server's msg as a toast.
 * Pull-to-refresh reruns the same fetch. Tapping an item opens one of three activities chosen by
 * its status and passes its id as room_id, and a flag allows one such launch per resume.
 */
package com.cymerex.customteam_yjs.main.live.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.activity.LivePlaybackActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePrevueActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLiveMainActivity;
import com.cymerex.customteam_yjs.main.live.adapter.LiveMainAdapter;
import com.cymerex.customteam_yjs.main.live.model.LiveMainInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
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
 *描述：直播首页
 */
public class LiveMainFragment extends BaseFragment {

    private SmartRefreshLayout liveMainListLayout;
    private RecyclerView liveMainList;
    private LiveMainAdapter liveMainAdapter;
    /**
     * Shared by reference with LiveMainAdapter, so it must be cleared and refilled in place rather
     * than reassigned, or the adapter keeps showing the old list.
     */
    private List<LiveMainInfo.LiveListBean>liveMainListSize=new ArrayList<>();
    private int total;
    private int roomId;
    private Intent intent;
    private String token;
    /**
     * Click latch: the first item tap sets it to false and only onResume sets it back to true, so
     * further taps start no second activity until this screen resumes.
     */
    private boolean MAIN_BTN=true;
    private ClassicsHeader mClassicsHeader;
    /**
     * Random offset in milliseconds, below 7*24*3600*1000 = 604,800,000 (seven days), which is
     * subtracted from now to give the header's last-update time.
     */
    private int time;
    private Drawable mDrawableProgress;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_main, container, false);
        // initData runs before initView, while liveMainAdapter is still null, which is why
        // initData checks the adapter for null before notifying.
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MAIN_BTN=true;
        // Rereads the stored user_token on each resume and falls back to an empty string when it
        // is absent.
        token=sp.getString("user_token","");
    }

    private void initData() {
        // The list is emptied before each fetch and again in onResponse, so a pull-to-refresh
        // replaces the entries instead of appending a second copy.
        liveMainListSize.clear();
        if (liveMainAdapter != null) {
            liveMainAdapter.notifyDataSetChanged();
        }
        getLiveListData();
    }

    private void initView(View view) {
        liveMainListLayout=view.findViewById(R.id.live_main_list_layout);
        liveMainList=view.findViewById(R.id.live_main_list);
        liveMainList.setHasFixedSize(true);
        liveMainList.setNestedScrollingEnabled(false);
        liveMainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        liveMainAdapter=new LiveMainAdapter(getActivity(),liveMainListSize);
        liveMainList.setAdapter(liveMainAdapter);
        liveMainAdapter.setOnItemClickListener(new LiveMainAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // roomId is read before the latch check, so even a tap that launches nothing
                // overwrites it.
                roomId=liveMainListSize.get(position).getId();
                if (MAIN_BTN){
                    MAIN_BTN=false;
                    // Status 0 opens UserLiveMainActivity and 1 opens LivePrevueActivity. Every
                    // other value, including unknown ones, falls through to LivePlaybackActivity,
                    // and all three get the same room_id extra.
                    if (liveMainListSize.get(position).getStatus()==0){
                        intent= new Intent(getActivity(), UserLiveMainActivity.class);
                        intent.putExtra("room_id",roomId);
                        startActivity(intent);
                    }else if (liveMainListSize.get(position).getStatus()==1){
                        intent= new Intent(getActivity(), LivePrevueActivity.class);
                        intent.putExtra("room_id",roomId);
                        startActivity(intent);
                    }else {
                        intent= new Intent(getActivity(), LivePlaybackActivity.class);
                        intent.putExtra("room_id",roomId);
                        startActivity(intent);
                    }
                }
            }
        });
        time=new Random().nextInt(7*24*3600*1000);
        mClassicsHeader = (ClassicsHeader) liveMainListLayout.getRefreshHeader();
        // Example: a random draw of 3,600,000 makes the header show an update one hour ago.
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress =mClassicsHeader.getProgressView().getDrawable();
        // If the header's progress image is a LayerDrawable, only its first layer (index 0) is
        // kept.
        if (mDrawableProgress instanceof LayerDrawable) {//注意这里做一个容错处理
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        liveMainListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // initData only starts the asynchronous request, so finishRefresh runs at once and
                // closes the header before new data arrives. Because initData clears the list and
                // notifies the adapter, the list shows empty until the response refills it.
                initData();
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
    }

    //请求直播首页数据
    private void getLiveListData(){
        String url = "https://api.example/live/lst";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Stops any existing OtherUtil.pd before creatPD makes a new one, so
                        // back-to-back requests, such as a refresh during a load, do not stack
                        // them.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter, onError and onResponse each stop OtherUtil.pd only when it is
                        // non-null, so whichever runs first closes it and the others do nothing.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // optInt returns 0 for a missing code as well as for an explicit 0, and
                        // both take the success branch.
                        int code=response.optInt("code");
                        if (code==0) {
                            Gson gson=new Gson();
                            JSONObject jsonObject=response.optJSONObject("data");
                            total=jsonObject.optInt("live_total");
                            JSONArray jsonArray=jsonObject.optJSONArray("live_list");
                            // Cleared again just before refilling, so if two requests overlap,
                            // each response replaces the list instead of both being appended.
                            liveMainListSize.clear();
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object =jsonArray.optJSONObject(i);
                                // Each element is written back to a JSON string and parsed by Gson
                                // into a LiveListBean, which keeps the server's order.
                                LiveMainInfo.LiveListBean liveListBean=gson.fromJson(object.toString(), LiveMainInfo.LiveListBean.class);
                                liveMainListSize.add(liveListBean);
                            }
                            // One full notify after the loop redraws every row once, whatever the
                            // new size.
                            liveMainAdapter.notifyDataSetChanged();
                        }else{
                            showToast(response.optString("msg"));
                        }
                    }

                });
    }
}
