/*
 * Lists the user's live rooms and starts a live broadcast from one of them. An activity_type of 0
 * requests rooms under a fixed group name string; any other value uses the stored group_name
 * preference. onResume reloads page 1 every time the screen comes back, pull to refresh does the
 * same, and load more requests further pages until the list holds live_total items. When the first
 * item of a returned page has status and bonlive both 0, its id goes into roomId and a modal
 * dialog offers to resume it. Confirming that dialog, or an adapter callback with typeCode 0,
 * calls getLiveBegin, which opens TeacherLiveActivity with the room's data.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.activity.TeacherLiveActivity;
import com.cymerex.customteam_yjs.main.my.adapter.MyLiveAdapter;
import com.cymerex.customteam_yjs.main.my.model.LiveRoomInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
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

/**
 * Desc:直播间
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {

    /**
     * 0 selects the fixed group name and the company title; any other value selects the group_name
     * preference and the group title.
     */
    private int activityType = 0;
    /**
     * total holds live_total from the last successful response; roomId holds the room the resume
     * dialog offers.
     */
    private int total = 0, roomId;
    private int page = 1;

    private Drawable mDrawableProgress;
    private ClassicsHeader mClassicsHeader;
    private int time;
    private String token;

    /**
     * The resume dialog: getDialog replaces it, and getLiveBegin dismisses it after a successful
     * start.
     */
    private Dialog dialog;
    private TextView dialogText, dialogOk;
    private Intent intent;

    /**
     * Passed to MyLiveAdapter by reference, so it is cleared and refilled in place and the adapter
     * notified.
     */
    private List<LiveRoomInfo.LiveListBean> listItems = new ArrayList<>();
    private MyLiveAdapter myLiveAdapter;

    private TextView myLiveTitle;
    private LinearLayout myLiveListNull;
    private SmartRefreshLayout myLiveSmartLayout;
    private RecyclerView myLiveList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);
        setStatusBar(Color.WHITE);
        // No data is loaded here; onResume, which runs after onCreate, does the first load and
        // needs myLiveAdapter already created by initView.
        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from TeacherLiveActivity or
        // TeamDirectPlayActivity, so the list is rebuilt from page 1 each time.
        initData();
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // The same extra initView read for the title is read again, so the title and the request
        // use one value.
        activityType = getIntent().getIntExtra("activity_type", 0);
        listItems.clear();
        myLiveAdapter.notifyDataSetChanged();
        page = 1;
        if (activityType == 0) {
            getData(token, page, "\u6d60\u82ae");
        } else {
            // An unset group_name preference sends an empty group name.
            getData(token, page, sp.getString("group_name", ""));
        }
    }

    private void initView() {
        activityType = getIntent().getIntExtra("activity_type", 0);

        findViewById(R.id.my_live_back).setOnClickListener(this);
        myLiveTitle = findViewById(R.id.my_live_title);
        if (activityType == 0) {
            myLiveTitle.setText("开启公司直播");
        } else {
            myLiveTitle.setText("开启集团直播");
        }
        findViewById(R.id.my_live_right).setOnClickListener(this);

        myLiveSmartLayout = findViewById(R.id.my_live_smart_layout);
        myLiveList = findViewById(R.id.my_live_list);
        myLiveList.setLayoutManager(new LinearLayoutManager(mContext));
        myLiveAdapter = new MyLiveAdapter(this, mContext, listItems);
        myLiveList.setAdapter(myLiveAdapter);
        myLiveListNull = findViewById(R.id.my_live_list_null);

        // A random value from 0 up to the bound, subtracted from now so the header starts with an
        // earlier last-update time.
        time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) myLiveSmartLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable)
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);

        myLiveSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is cleared and the adapter notified before page 1 is requested with the
                // same group name rule as initData.
                listItems.clear();
                myLiveAdapter.notifyDataSetChanged();
                page = 1;
                if (activityType == 0) {
                    getData(token, page, "\u6d60\u82ae");
                } else {
                    getData(token, page, sp.getString("group_name", ""));
                }
                // The header closes as soon as the request is sent; setLoadmoreFinished(false)
                // re-enables paging after an earlier end.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        myLiveSmartLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                // Paging stops once the loaded count reaches the live_total from the last response.
                if (listItems.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page = page + 1;
                    if (activityType == 0) {
                        getData(token, page, "\u6d60\u82ae");
                    } else {
                        getData(token, page, sp.getString("group_name", ""));
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_live_back:
                finish();
                break;
            case R.id.my_live_right:
                // The right button opens TeamDirectPlayActivity and passes the current activity
                // type under the key "type".
                intent = new Intent(mContext, TeamDirectPlayActivity.class);
                intent.putExtra("type", activityType);
                startActivity(intent);
                break;
            // The resume dialog's confirm button shares this listener; it starts the room stored
            // in roomId by the last page that offered one.
            case R.id.dialog_not_sufficient_funds_ok:
                getLiveBegin(token, roomId);
                break;
        }
    }

    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        // Only typeCode 0 is handled, with number taken as the room id; the string arguments are
        // ignored and other codes do nothing.
        switch (typeCode) {
            case 0:
                getLiveBegin(token, number);
                break;
        }
    }

    /**
     * 集团或个人直播列表
     */
    private void getData(String token, int page, String groupName) {
        String url = "https://app-server.example/live/my/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("page", page);
        map.put("count", 10);
        // Fixed at 10 rooms per page.
        map.put("group_name", groupName);
        // The body is map.toString() passed through stripBraces, then encodeValues, then
        // joinEntries. HashMap gives no fixed key order in that text.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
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
                        // A failed later page takes page back by one so the next load more asks
                        // for it again; a failed page 1 leaves page at 1.
                        if (page > 1 && LiveRoomActivity.this.page == page) {
                            LiveRoomActivity.this.page = page - 1;
                        }
                        // Unlike the server-error branch, a transport failure shows a fixed
                        // network message.
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        int code = response.optInt("code");
                        if (code == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // A total of 0 hides the list and shows the empty view, even if
                            // earlier pages had filled it.
                            total = jsonObject.optInt("live_total");
                            if (total == 0) {
                                myLiveSmartLayout.setVisibility(View.GONE);
                                myLiveListNull.setVisibility(View.VISIBLE);
                            } else {
                                // Page 1 results replace whatever the list holds when they arrive,
                                // so two page-1 requests, such as onResume and a refresh, do not
                                // leave duplicates.
                                if (page == 1) {
                                    listItems.clear();
                                }
                                myLiveSmartLayout.setVisibility(View.VISIBLE);
                                myLiveListNull.setVisibility(View.GONE);
                                // Each element is parsed on its own by Gson into a LiveListBean
                                // and appended in server order.
                                JSONArray jsonArray = jsonObject.optJSONArray("live_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    LiveRoomInfo.LiveListBean liveBean = gson.fromJson(object.toString(), LiveRoomInfo.LiveListBean.class);
                                    listItems.add(liveBean);
                                    // Only the first item of each returned page is checked, on
                                    // every page. If its status and bonlive are both 0, its id is
                                    // kept and the resume dialog opens. A dialog still showing is
                                    // closed before the new one replaces it.
                                    if (i == 0 && liveBean.getStatus() == 0 && liveBean.getBonlive() == 0) {
                                        roomId = liveBean.getId();
                                        getDialog(liveBean.getTitle());
                                    }
                                }
                                // The adapter is notified once, after the whole page is added.
                                myLiveAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero code shows the server's msg and leaves the list, total
                            // and visibility as they were.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 开启直播
     */
    private void getLiveBegin(String token, int trailerId) {
        String url = "https://app-server.example/live/begin";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // trailerId comes either from roomId, via the dialog's confirm button, or from the adapter
        // callback's number.
        map.put("id", trailerId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    // onAfter is empty here, so the progress dialog is stopped only in onError and
                    // onResponse.
                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        int code = response.optInt("code");
                        if (code == 0) {
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The resume dialog exists only if a page offered one; it cannot be
                            // cancelled by the user, so it is dismissed here before leaving.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // room_id and push_url are read from the response data, and the whole
                            // data object also travels as the "json" string extra.
                            Intent intent = new Intent(mContext, TeacherLiveActivity.class);
                            intent.putExtra("room_id", jsonObject.optInt("id"));
                            intent.putExtra("push_url", jsonObject.optString("push_url"));
                            intent.putExtra("json", jsonObject.toString());
                            startActivity(intent);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    private void getDialog(String title) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A fresh Dialog and view are built on each call instead of reusing the old one.
        dialog = new Dialog(mContext, R.style.BottomDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_not_sufficient_funds, null);
        initDialog(view, title);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // The window fills the screen; with back and outside taps off, only a dismiss in code
        // closes it, after a successful start or when getDialog replaces it.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initDialog(View view, String title) {
        dialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        // The room title is placed in quotes inside the prompt.
        dialogText.setText("继续进行上场“" + title + "”直播");
        dialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        // The confirm button is handled by this activity's onClick, matched by its view id.
        dialogOk.setOnClickListener(this);
    }

}
