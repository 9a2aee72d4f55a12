/*
 * Builds the study tab: two fixed-size tiles that open other screens, and a paged list of live
 * rooms. Each resume or pull-to-refresh posts the stored token to the group endpoint. Its answer
 * sets companyName and groupName, clears the list and requests page 1 of live rooms for
 * companyName. Load-more then asks for further pages until the row count reaches the latest
 * live_total. The fields page, total, companyName, groupName and MAIN_BTN are shared between the
 * network callbacks and the click and refresh listeners.
 */
package com.cymerex.customteam_yjs.main.study.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.activity.LiveMainActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePlaybackActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePrevueActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLiveMainActivity;
import com.cymerex.customteam_yjs.main.live.adapter.LiveMainAdapter;
import com.cymerex.customteam_yjs.main.live.model.LiveMainInfo;
import com.cymerex.customteam_yjs.main.shop.activity.ShopNullActivity;
import com.cymerex.customteam_yjs.main.study.activity.VideoTypeListActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyMainFragment extends BaseFragment implements View.OnClickListener{

    private SmartRefreshLayout mainStudyRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    //获取时间值
    private int time;
    private RelativeLayout studyMainBibleLayout;//圣经图片
    private RelativeLayout studyMainExcellentCourseLayout;//优秀课程图片
    private RecyclerView studyMainLiveList;//直播默认列表
    /**
     * Handed to the adapter at construction and afterwards only cleared or appended to, never
     * reassigned, with notifyDataSetChanged called after each append batch.
     */
    private List<LiveMainInfo.LiveListBean> studyMainLiveListSize = new ArrayList<>();//优秀课程直播默认列表
    private LiveMainAdapter studyMainLiveAdapter;//优秀课程直播默认列表适配器

    private Intent intent;
    private String companyName;//所属集团名称
    private String groupName;//所属小组名称
    private String token;
    private int roomId;//点击获取房间Id
    /**
     * Tap gate for the live list: reopened in onResume, on refresh and on load-more, closed after
     * the first accepted row tap.
     */
    private boolean MAIN_BTN = true;//设置是否可点
    /**
     * One-based page sent to the live endpoint; reset to 1 by each successful group response,
     * raised by load-more and rolled back when that page's request fails.
     */
    private int page = 1;
    /**
     * Holds live_total from the latest live-list response. While it is still 0, a load-more
     * finishes at once because 0 >= 0.
     */
    private int total = 0;//总计直播列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // Reopened before initData so that returning from a room screen lets rows be tapped again.
        MAIN_BTN = true;
        initData();
        super.onResume();
    }

    //刷新页面数据
    private void initData() {
        // The unread flag starts false here and is set true later only if the group response
        // reports unread_total other than 0.
        setTitle(1,"学习",false);
            //初始化token
            token = sp.getString("user_token","");
        // The token is sent even if it is empty; only the server's answer decides the outcome.
        getGroupListData(token);//获取小组数据列表接口
    }

    private void initView(View view) {
        mainStudyRefreshLayout = view.findViewById(R.id.main_study_refresh_layout);

        studyMainBibleLayout = view.findViewById(R.id.study_main_bible_layout);
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams)studyMainBibleLayout.getLayoutParams();
        // Example at density 3 on a 1080 px screen: width = (1080 - 132) / 2 = 474. Height =
        // ((1080 - 144) / 2 / 5) * 2 = (468 / 5 = 93) * 2 = 186, because integer division
        // truncates before the doubling.
        paramsOne.width = (App.screenWidth - DensityUtil.dp2px(44))/2;
        paramsOne.height = ((App.screenWidth - DensityUtil.dp2px(48))/2/5)*2;
        studyMainBibleLayout.setLayoutParams(paramsOne);
        studyMainBibleLayout.setOnClickListener(this);

        studyMainExcellentCourseLayout = view.findViewById(R.id.study_main_excellent_course_layout);
        // Sized with the same formulas as the first tile so the two match.
        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams)studyMainExcellentCourseLayout.getLayoutParams();
        paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(44))/2;
        paramsTwo.height = ((App.screenWidth - DensityUtil.dp2px(48))/2/5)*2;
        studyMainExcellentCourseLayout.setLayoutParams(paramsTwo);
        studyMainExcellentCourseLayout.setOnClickListener(this);

        studyMainLiveList = view.findViewById(R.id.study_main_live_list);
        studyMainLiveList.setHasFixedSize(true);
        // Nested scrolling is turned off so the list does not take nested scroll events for
        // itself.
        studyMainLiveList.setNestedScrollingEnabled(false);
        studyMainLiveList.setLayoutManager(new LinearLayoutManager(getActivity()));
        studyMainLiveAdapter = new LiveMainAdapter(getActivity(), studyMainLiveListSize);
        studyMainLiveList.setAdapter(studyMainLiveAdapter);

        //生成一周内随机更新时间
        time = new Random().nextInt(1000*60*60*24*7);
        mClassicsHeader = (ClassicsHeader) mainStudyRefreshLayout.getRefreshHeader();
        // time is below 1000*60*60*24*7 = 604,800,000 ms, which fits in an int. The header
        // therefore shows a last-update moment up to a week in the past.
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This second call replaces the SimpleDateFormat set just above, so the dynamic format is
        // the one left in place.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the progress view holds a LayerDrawable, only its first layer is kept.
        if(mDrawableProgress instanceof LayerDrawable){
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //刷新
        mainStudyRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                MAIN_BTN = true;
                initData();
                // The refresh finishes at once without waiting for the network; the progress
                // dialog covers the wait. Clearing the load-more-finished flag lets paging resume
                // after an earlier end of list.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        //加载更多
        mainStudyRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                MAIN_BTN = true;
                // Finished straight away, as in refresh; the dialog created below stands in for
                // the footer's loading state.
                refreshlayout.finishLoadmore();
                // Paging ends once the row count reaches live_total from the last response.
                if (studyMainLiveListSize.size() >= total){
                    refreshlayout.setLoadmoreFinished(true);
                }else {
                    page++;//每次请求数据外页面叠加
                    // Any dialog held in OtherUtil.pd is stopped first, so only one is created per
                    // request.
                    if (OtherUtil.pd != null){
                        OtherUtil.stopPD();
                    }
                    OtherUtil.creatPD(getActivity(),"请稍后...");
                    // companyName is sent as the group_name parameter. It stays null until a group
                    // response succeeds.
                    getLiveListData(token, companyName, page);//获取直播列表
                }
            }
        });

        studyMainLiveAdapter.setOnItemClickListener(new LiveMainAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // roomId is updated even when the tap is then ignored by the closed gate.
                roomId = studyMainLiveListSize.get(position).getId();
                // Status 0 opens the live screen and 1 the preview. Any other value, not only an
                // ended room, opens playback.
                if (MAIN_BTN){
                    MAIN_BTN = false;
                    if (studyMainLiveListSize.get(position).getStatus()==0){//正在直播
                        intent = new Intent(getActivity(), UserLiveMainActivity.class);
                        intent.putExtra("room_id", roomId);
                        startActivity(intent);
                    }else if (studyMainLiveListSize.get(position).getStatus()==1){//预告
                        intent = new Intent(getActivity(), LivePrevueActivity.class);
                        intent.putExtra("room_id", roomId);
                        startActivity(intent);
                    }else {//直播结束进入直播回放
                        intent = new Intent(getActivity(), LivePlaybackActivity.class);
                        intent.putExtra("room_id", roomId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.study_main_bible_layout:
                intent = new Intent(getActivity(), VideoTypeListActivity.class);
                startActivity(intent);
                break;
            case R.id.study_main_excellent_course_layout:
                // groupName is set only by a group response with one or two entries, so taps on
                // this tile do nothing before that.
                if (groupName == null) {
                    break;
                }
                // This literal is the same one assigned when the group list has a single entry, so
                // those users go to ShopNullActivity with type 5.
                if (groupName.equals("运营集中营")) {
                    intent = new Intent(getActivity(), ShopNullActivity.class);
                    intent.putExtra("type", 5);
                    startActivity(intent);
                }else {
                    intent = new Intent(getActivity(), LiveMainActivity.class);
                    intent.putExtra("group_name", groupName);
                    startActivity(intent);
                }
                break;
        }
    }

    //获取小组数据列表接口
    private void getGroupListData(final String token) {
        String url = "https://app-server.example/group/lst";
        //设置请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        // HashMap.toString yields text like {token=...}; that text goes through the TextUtil
        // helpers to form the body.
        String requestParams = paramsMap.toString();
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(requestParams))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // The dialog opened here stays up through the chained live-list request. It is
                // stopped in that request's callbacks, or here on error or a non-zero code.
                if (OtherUtil.pd != null){
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getActivity(),"请稍后...");
            }
            @Override
            public void onAfter(int id) {
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null){
                    OtherUtil.stopPD();
                }
            }
            @Override
            public void onResponse(JSONObject response, int id) {
                // A code of 0 means success; any other code shows the server's msg.
                if (response.optInt("code") == 0){//请求数据成功
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject.optInt("unread_total") == 0){
                        setTitle(1,"学习",false);
                    }else {
                        setTitle(1,"学习",true);
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("goup_list");
                    // The first group's title becomes companyName, which later filters the live
                    // list.
                    companyName = jsonArray.optJSONObject(0).optString("title");//集团名称
                    // With one group the fixed name is used, with two the second title is used;
                    // any other count leaves groupName at its previous value.
                    if (jsonArray.length() == 1){//只有一个小组
                        groupName = "运营集中营";//小组名称（除集团外）
                    }else if (jsonArray.length() == 2){
                        groupName = jsonArray.optJSONObject(1).optString("title");//小组名称（除集团外）
                    }
                    //清空原有数据
                    studyMainLiveListSize.clear();
                    // The list is cleared and page reset before fetching, so a refresh replaces
                    // rows rather than appending to them.
                    page = 1;
                    getLiveListData(token, companyName, page);//获取直播列表
                }else {//请求数据不成功
                    if (OtherUtil.pd != null){
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    //获取直播列表
    private void getLiveListData(final String token, String group_name, final int page_id) {
        String url = "https://app-server.example/live/lst";
        //设置请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("group_name", group_name);
        paramsMap.put("page", page_id);
        // Ten rows per page. For example, with live_total 25, pages 1 to 3 return 10, 10 and 5
        // rows; after page 3 the size is 25 >= 25, so the next load-more ends paging.
        paramsMap.put("count", 10);
        // HashMap entry order follows hashing, not insertion, so the four pairs may appear in any
        // order in the body.
        String requestParams = paramsMap.toString();
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(requestParams))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }
            @Override
            public void onAfter(int id) {
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // The page is rolled back only if it still equals the failed page, so the next
                // load-more asks for the same page again; page 1 is never rolled back.
                if (page_id > 1 && page == page_id){
                    page--;
                }
                if (OtherUtil.pd != null){
                    OtherUtil.stopPD();
                }
            }
            @Override
            public void onResponse(JSONObject response, int id) {
                // The dialog is stopped before the code is checked, so it closes on both success
                // and failure.
                if (OtherUtil.pd != null){
                    OtherUtil.stopPD();
                }
                if (response.optInt("code") == 0){//请求数据成功
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Overwritten by every response, so the load-more check always uses the newest
                    // total.
                    total = jsonObject.optInt("live_total");
                    JSONArray jsonArray = jsonObject.optJSONArray("live_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Each entry is turned into text and parsed by Gson into a bean appended
                        // to the shared list.
                        LiveMainInfo.LiveListBean liveListBean = gson.fromJson(object.toString(), LiveMainInfo.LiveListBean.class);
                        studyMainLiveListSize.add(liveListBean);
                    }
                    // An empty page beyond the first also ends paging, even if live_total suggests
                    // more rows.
                    if (page_id > 1 && jsonArray.length() == 0){
                        mainStudyRefreshLayout.setLoadmoreFinished(true);
                    }
                    studyMainLiveAdapter.notifyDataSetChanged();
                }else {//请求数据不成功
                    showToast(response.optString("msg"));
                }
            }
        });
    }

}
