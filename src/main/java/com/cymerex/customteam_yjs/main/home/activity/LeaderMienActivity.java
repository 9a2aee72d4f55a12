/*
 * Shows three paged lists of leaders behind tab buttons, one each for kind 2 (senior), 0 (elite)
 * and 1 (good), and opens LeaderMienDetailsActivity with the tapped leader's id. Each kind has its
 * own backing list, adapter, page counter and total. The field type records the current tab and
 * steers pull-to-refresh and load more to that kind's state. onCreate requests page 1 of all three
 * kinds and then builds the views; each response appends its page to the list for its kind, stores
 * that kind's total and notifies the matching adapter.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.adapter.LeaderMienAdapter;
import com.cymerex.customteam_yjs.main.home.model.LeaderMienInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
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

import org.json.JSONObject;

/**
 * Handles clicks for the three tab layouts; onClick dispatches on the clicked view's id.
 */
public class LeaderMienActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout leaderMienRecordLayout;
    private ImageView leaderMienImage;
    /**
     * The current tab, using the same codes sent to the server as kind. It starts at 2 because
     * initView shows the senior tab first, and refresh and load more read it to pick which list,
     * page and total to use.
     */
    private int type = 2;
    private TextView leaderMienSeniorView, leaderMienEliteView, leaderMienGoodView;
    private RelativeLayout leaderMienSeniorListLayout, leaderMienEliteListLayout, leaderMienGoodListLayout;
    private RecyclerView leaderMienSeniorList, leaderMienEliteList, leaderMienGoodList;
    private LeaderMienAdapter leaderMienSeniorAdapter, leaderMienEliteAdapter, leaderMienGoodAdapter;
    private TextView leaderListNull;
    /**
     * For each kind, total is the leader_total from that kind's latest successful response and
     * stays 0 until one arrives. Page is the last page requested: it starts at 1 and load more
     * raises it.
     */
    private int totalSenior = 0, pageSenior = 1;
    private int totalElite = 0, pageElite = 1;
    private int totalGood = 0, pageGood = 1;

    private ClassicsHeader mClassicsHeader;
    private int time;
    private Drawable mDrawableProgress;
    /**
     * Shared by all three item click handlers; each click stores a fresh Intent here before
     * starting the details screen.
     */
    private Intent intent;
    /**
     * The code only clears and appends to these lists in place, then notifies the matching
     * adapter; the click handlers index into them by adapter position.
     */
    private List<LeaderMienInfo.LeaderListBean> leaderMienSeniorListSize = new ArrayList<>();
    private List<LeaderMienInfo.LeaderListBean> leaderMienEliteListSize = new ArrayList<>();
    private List<LeaderMienInfo.LeaderListBean> leaderMienGoodListSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_mien);
        setStatusBar(-1);
        setTitle("领袖介绍", false, 0, "");
        // initData runs first and only starts requests. Their callbacks write to views and
        // adapters that initView assigns, so handling a response relies on initView having
        // finished. The lists are created with the fields, so clearing them in initData needs no
        // view.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Empties all three lists, sets every page back to 1 and requests each kind's first page,
     * senior first. The three requests are independent, so their responses may arrive in any
     * order.
     */
    private void initData() {
        leaderMienSeniorListSize.clear();
        leaderMienEliteListSize.clear();
        leaderMienGoodListSize.clear();
        pageSenior = 1;
        pageElite = 1;
        pageGood = 1;
        getLeaderMienData(2, pageSenior);
        getLeaderMienData(0, pageElite);
        getLeaderMienData(1, pageGood);
    }

    private void initView() {
        leaderMienRecordLayout = findViewById(R.id.leader_mien_record_layout);
        leaderMienImage = findViewById(R.id.leader_mien_image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leaderMienImage.getLayoutParams();
        // Gives the header image a 16:9 height from the screen width. The division runs before the
        // multiplication, so a width of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603 rather than
        // 607.
        params.height = App.screenWidth / 16 * 9;
        leaderMienImage.setLayoutParams(params);

        // All three tab layouts route to this activity's onClick.
        findViewById(R.id.leader_mien_senior_layout).setOnClickListener(this);
        findViewById(R.id.leader_mien_elite_layout).setOnClickListener(this);
        findViewById(R.id.leader_mien_good_layout).setOnClickListener(this);

        leaderMienSeniorView = findViewById(R.id.leader_mien_senior_view);
        // Initial visibility matches type = 2. The senior indicator and list layout show; the
        // other two indicators are INVISIBLE, which keeps their space, and their list layouts are
        // GONE.
        leaderMienSeniorView.setVisibility(View.VISIBLE);
        leaderMienEliteView = findViewById(R.id.leader_mien_elite_view);
        leaderMienEliteView.setVisibility(View.INVISIBLE);
        leaderMienGoodView = findViewById(R.id.leader_mien_good_view);
        leaderMienGoodView.setVisibility(View.INVISIBLE);

        leaderMienSeniorListLayout = findViewById(R.id.leader_mien_senior_list_layout);
        leaderMienSeniorListLayout.setVisibility(View.VISIBLE);
        leaderMienEliteListLayout = findViewById(R.id.leader_mien_elite_list_layout);
        leaderMienEliteListLayout.setVisibility(View.GONE);
        leaderMienGoodListLayout = findViewById(R.id.leader_mien_good_list_layout);
        leaderMienGoodListLayout.setVisibility(View.GONE);

        leaderMienSeniorList = findViewById(R.id.leader_mien_senior_list);
        leaderMienSeniorList.setHasFixedSize(true);
        // With nested scrolling off, scrolling goes to the enclosing layout instead of each list
        // scrolling on its own. The three list setups below differ only in their view, list and
        // adapter.
        leaderMienSeniorList.setNestedScrollingEnabled(false);
        leaderMienSeniorList.setLayoutManager(new LinearLayoutManager(mContext));
        leaderMienSeniorAdapter = new LeaderMienAdapter(mContext, leaderMienSeniorListSize);
        leaderMienSeniorList.setAdapter(leaderMienSeniorAdapter);

        leaderMienEliteList = findViewById(R.id.leader_mien_elite_list);
        leaderMienEliteList.setHasFixedSize(true);
        leaderMienEliteList.setNestedScrollingEnabled(false);
        leaderMienEliteList.setLayoutManager(new LinearLayoutManager(mContext));
        leaderMienEliteAdapter = new LeaderMienAdapter(mContext, leaderMienEliteListSize);
        leaderMienEliteList.setAdapter(leaderMienEliteAdapter);

        leaderMienGoodList = findViewById(R.id.leader_mien_good_list);
        leaderMienGoodList.setHasFixedSize(true);
        leaderMienGoodList.setNestedScrollingEnabled(false);
        leaderMienGoodList.setLayoutManager(new LinearLayoutManager(mContext));
        leaderMienGoodAdapter = new LeaderMienAdapter(mContext, leaderMienGoodListSize);
        leaderMienGoodList.setAdapter(leaderMienGoodAdapter);

        leaderListNull = findViewById(R.id.leader_list_null);

        // The click position indexes the same list the adapter was built with.
        leaderMienSeniorAdapter.setOnItemClickListener(new LeaderMienAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                intent = new Intent(mContext, LeaderMienDetailsActivity.class);
                intent.putExtra("leader_id", leaderMienSeniorListSize.get(position).getId());
                startActivity(intent);
            }
        });
        leaderMienEliteAdapter.setOnItemClickListener(new LeaderMienAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                intent = new Intent(mContext, LeaderMienDetailsActivity.class);
                intent.putExtra("leader_id", leaderMienEliteListSize.get(position).getId());
                startActivity(intent);
            }
        });
        leaderMienGoodAdapter.setOnItemClickListener(new LeaderMienAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                intent = new Intent(mContext, LeaderMienDetailsActivity.class);
                intent.putExtra("leader_id", leaderMienGoodListSize.get(position).getId());
                startActivity(intent);
            }
        });

        // A random offset below 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int.
        // The header therefore first shows a last update time up to a week in the past.
        time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) leaderMienRecordLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // Keeps the header's progress drawable, taking layer 0 when the image holds a
        // LayerDrawable.
        mDrawableProgress = ((ImageView) mClassicsHeader.getProgressView()).getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        leaderMienRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh resets only the current tab: it clears that list, notifies its adapter
                // so the old rows go at once, sets its page back to 1 and requests page 1. The
                // other two tabs keep their data and page counters.
                if (type == 0) {
                    leaderMienEliteListSize.clear();
                    leaderMienEliteAdapter.notifyDataSetChanged();
                    pageElite = 1;
                    getLeaderMienData(type, pageElite);
                } else if (type == 1) {
                    leaderMienGoodListSize.clear();
                    leaderMienGoodAdapter.notifyDataSetChanged();
                    pageGood = 1;
                    getLeaderMienData(type, pageGood);
                } else {
                    leaderMienSeniorListSize.clear();
                    leaderMienSeniorAdapter.notifyDataSetChanged();
                    pageSenior = 1;
                    getLeaderMienData(type, pageSenior);
                }
                // finishRefresh runs right after the request is started, not when its response
                // arrives. Load more is re-enabled because the list restarts from page 1.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        leaderMienRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load more indicator is closed before the decision. With a total of 25 and
                // ten per page, pages 1 to 3 fill the list to 25, so the next pull marks loading
                // finished instead of asking for page 4.
                refreshlayout.finishLoadmore();
                if (type == 0) {
                    // Reaching the total is the only stop condition.
                    if (leaderMienEliteListSize.size() >= totalElite) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        pageElite++;
                        getLeaderMienData(type, pageElite);
                    }
                } else if (type == 1) {
                    if (leaderMienGoodListSize.size() >= totalGood) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        pageGood++;
                        getLeaderMienData(type, pageGood);
                    }
                } else {
                    if (leaderMienSeniorListSize.size() >= totalSenior) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        pageSenior++;
                        getLeaderMienData(type, pageSenior);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case sets type, re-enables load more (it may have been marked finished on another
        // tab), shows only the chosen tab's indicator, and then shows either that tab's list
        // layout or the empty text.
        switch (v.getId()) {
            case R.id.leader_mien_senior_layout://高级
                type = 2;
                leaderMienRecordLayout.setLoadmoreFinished(false);
                leaderMienSeniorView.setVisibility(View.VISIBLE);
                leaderMienEliteView.setVisibility(View.INVISIBLE);
                leaderMienGoodView.setVisibility(View.INVISIBLE);
                // The total is 0 until this kind's first successful response, so choosing the tab
                // before that response shows the empty text.
                if (totalSenior == 0) {
                    leaderListNull.setVisibility(View.VISIBLE);
                    leaderMienSeniorListLayout.setVisibility(View.GONE);
                    leaderMienEliteListLayout.setVisibility(View.GONE);
                    leaderMienGoodListLayout.setVisibility(View.GONE);
                } else {
                    leaderListNull.setVisibility(View.GONE);
                    leaderMienSeniorListLayout.setVisibility(View.VISIBLE);
                    leaderMienEliteListLayout.setVisibility(View.GONE);
                    leaderMienGoodListLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.leader_mien_elite_layout://精英
                type = 0;
                leaderMienRecordLayout.setLoadmoreFinished(false);
                leaderMienSeniorView.setVisibility(View.INVISIBLE);
                leaderMienEliteView.setVisibility(View.VISIBLE);
                leaderMienGoodView.setVisibility(View.INVISIBLE);
                if (totalElite == 0) {
                    leaderListNull.setVisibility(View.VISIBLE);
                    leaderMienSeniorListLayout.setVisibility(View.GONE);
                    leaderMienEliteListLayout.setVisibility(View.GONE);
                    leaderMienGoodListLayout.setVisibility(View.GONE);
                } else {
                    leaderListNull.setVisibility(View.GONE);
                    leaderMienSeniorListLayout.setVisibility(View.GONE);
                    leaderMienEliteListLayout.setVisibility(View.VISIBLE);
                    leaderMienGoodListLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.leader_mien_good_layout://楚翘
                type = 1;
                leaderMienRecordLayout.setLoadmoreFinished(false);
                leaderMienSeniorView.setVisibility(View.INVISIBLE);
                leaderMienEliteView.setVisibility(View.INVISIBLE);
                leaderMienGoodView.setVisibility(View.VISIBLE);
                if (totalGood == 0) {
                    leaderListNull.setVisibility(View.VISIBLE);
                    leaderMienSeniorListLayout.setVisibility(View.GONE);
                    leaderMienEliteListLayout.setVisibility(View.GONE);
                    leaderMienGoodListLayout.setVisibility(View.GONE);
                } else {
                    leaderListNull.setVisibility(View.GONE);
                    leaderMienSeniorListLayout.setVisibility(View.GONE);
                    leaderMienEliteListLayout.setVisibility(View.GONE);
                    leaderMienGoodListLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 领袖风采
     */
    private void getLeaderMienData(final int kind, final int page) {
        // Requests one page of ten leaders of the given kind. kind and page are final, so the
        // callback can tell which list and page counter its response belongs to.
        String url = "https://service.example/leader/lst";
        // The map holds the form fields; they are sent in the order in which HashMap's toString
        // lists them.
        Map map = new HashMap();
        map.put("kind", kind);
        map.put("page", page);
        map.put("count", 10);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The progress dialog lives in the shared OtherUtil.pd. With three
                        // requests started by initData, each onBefore closes the previous dialog
                        // before opening its own, and whichever callback finishes first closes the
                        // open dialog.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // A failed load more steps its tab's page back so the next pull asks for it again.
                        if (kind == 0 && page > 1 && pageElite == page) {
                            pageElite = page - 1;
                        } else if (kind == 1 && page > 1 && pageGood == page) {
                            pageGood = page - 1;
                        } else if (kind == 2 && page > 1 && pageSenior == page) {
                            pageSenior = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // A code of 0 means success, and only then is data parsed with Gson into
                        // LeaderMienInfo; any other code shows the server's msg as a toast and
                        // leaves every list unchanged.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            LeaderMienInfo leaderMienInfo = gson.fromJson(jsonObject.toString(), LeaderMienInfo.class);
                            // Every successful response, whatever its kind, reloads the header
                            // image from bg_img using ActionAPI.myOptions.
                            glideRequest.load(leaderMienInfo.getBg_img()).apply(ActionAPI.myOptions).into(leaderMienImage);
                            // Kinds 0 and 1 store the total and append the page to their lists
                            // without touching visibility, so the views on screen change only
                            // through onClick or a kind 2 response.
                            if (kind == 0) {
                                totalElite = leaderMienInfo.getLeader_total();
                                List<LeaderMienInfo.LeaderListBean> leaderListBeans = leaderMienInfo.getLeader_list();
                                for (int i = 0; i < leaderListBeans.size(); i++) {
                                    leaderMienEliteListSize.add(leaderListBeans.get(i));
                                }
                                leaderMienEliteAdapter.notifyDataSetChanged();
                            } else if (kind == 1) {
                                totalGood = leaderMienInfo.getLeader_total();
                                List<LeaderMienInfo.LeaderListBean> leaderListBeans = leaderMienInfo.getLeader_list();
                                for (int i = 0; i < leaderListBeans.size(); i++) {
                                    leaderMienGoodListSize.add(leaderListBeans.get(i));
                                }
                                leaderMienGoodAdapter.notifyDataSetChanged();
                            } else {
                                totalSenior = leaderMienInfo.getLeader_total();
                                // Only a kind 2 response changes the empty text and list layouts,
                                // applying the senior tab's case from onClick. Its items are
                                // appended only when the total is nonzero.
                                if (totalSenior == 0) {
                                    leaderListNull.setVisibility(View.VISIBLE);
                                    leaderMienSeniorListLayout.setVisibility(View.GONE);
                                    leaderMienEliteListLayout.setVisibility(View.GONE);
                                    leaderMienGoodListLayout.setVisibility(View.GONE);
                                } else {
                                    leaderListNull.setVisibility(View.GONE);
                                    leaderMienSeniorListLayout.setVisibility(View.VISIBLE);
                                    leaderMienEliteListLayout.setVisibility(View.GONE);
                                    leaderMienGoodListLayout.setVisibility(View.GONE);
                                    List<LeaderMienInfo.LeaderListBean> leaderListBeans = leaderMienInfo.getLeader_list();
                                    for (int i = 0; i < leaderListBeans.size(); i++) {
                                        leaderMienSeniorListSize.add(leaderListBeans.get(i));
                                    }
                                    leaderMienSeniorAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

}
