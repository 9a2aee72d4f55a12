/*
 * Builds the home tab: a banner, a short team Q&A teaser, a horizontal leader strip and a
 * hot-article list, all filled from one GET to the index endpoint, plus shortcut tiles that open
 * other screens. Each onResume and each pull-to-refresh calls initData, which empties the shared
 * lists and then calls getIndexDetailsData to refill them in place. Taps on the banner, leaders
 * and articles pass through the articleType guard. Banner items of kinds 2, 3 and 6 first call
 * getPlaybackDetailsData, whose reply picks which live screen opens. Both requests share
 * OtherUtil's progress dialog and close any open one before showing their own.
 */
package com.cymerex.customteam_yjs.main.home.fragment;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.xw.banner.Banner;
import com.xw.banner.listener.OnBannerListener;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.activity.ArticleActivity;
import com.cymerex.customteam_yjs.main.home.activity.ArticleDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.LeaderMienActivity;
import com.cymerex.customteam_yjs.main.home.activity.LeaderMienDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.ProductDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.ProductPresentationActivity;
import com.cymerex.customteam_yjs.main.home.activity.TeamDynamicStateActivity;
import com.cymerex.customteam_yjs.main.home.adapter.ArticleAdapter;
import com.cymerex.customteam_yjs.main.home.adapter.LeaderListAdapter;
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;
import com.cymerex.customteam_yjs.main.live.activity.LivePlaybackActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePrevueActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLiveMainActivity;
import com.cymerex.customteam_yjs.main.live.model.LivePrevueInfo;
import com.cymerex.customteam_yjs.main.shop.activity.ShopMainActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopNullActivity;
import com.cymerex.customteam_yjs.main.study.activity.StartUpBusinessDetailsActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.GlideImageLoader;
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
 * 描述：首页
 */
public class HomeMainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Pull-to-refresh container. Its listener reloads the whole page, and its header is kept in
     * mClassicsHeader.
     */
    private SmartRefreshLayout mainHomeRefreshLayout;
    private Banner homeMainBanner;
    /**
     * The two Q&A teaser lines. Only the first two questions of qa_list ever reach them.
     */
    private TextView homeMainTeamDynamicStateTextOne, homeMainTeamDynamicStateTextTwo;
    /**
     * Image list handed to the banner. It runs parallel to bannerInfos: index i of each comes from
     * the same banner item, so the clicked position can index both.
     */
    private List<String> bannerInfo = new ArrayList<>();
    /**
     * Full banner items. The click listener reads kind and oid from them at the clicked position.
     */
    private List<HomeDataInfo.BannerListBean> bannerInfos = new ArrayList<>();
    /**
     * Read again from shared preferences on every initData and sent with both requests.
     */
    private String token;
    private RecyclerView homeMainLeaderList, homeMainArticleNewList;
    private LeaderListAdapter leaderListAdapter;
    /**
     * Leader beans shown by leaderListAdapter. Its click listener indexes this list by position.
     */
    private List<HomeDataInfo.LeaderListBean> leaderListBeanSize = new ArrayList<>();
    private ArticleAdapter homeMainArticleFireAdapter;
    /**
     * Hot-article beans shown by homeMainArticleFireAdapter. Its click listener indexes this list
     * by position.
     */
    private List<HomeDataInfo.HotArticlesBean> homeMainArticleFireListSize = new ArrayList<>();
    /**
     * Leader count from the last successful index response. It is 0 until one arrives, and onClick
     * uses it to pick LeaderMienActivity or ShopNullActivity.
     */
    private int leaderSize;
    /**
     * Reused by every navigation. Each branch builds a fresh Intent before starting it.
     */
    private Intent intent;
    /**
     * Tap guard shared by the banner, the leader list and the article list. The first tap sets it
     * to false so repeated taps cannot open the same screen twice. Only onResume, pull-to-refresh,
     * and a failed, non-zero or unknown-status live status request set it back to true.
     */
    private boolean articleType = true;

    /**
     * Refresh header. initView gives it a backdated last-update time.
     */
    private ClassicsHeader mClassicsHeader;
    /**
     * Random offset in milliseconds, below 1000*60*60*24*7 = 604,800,000, which is seven days.
     */
    private int time;
    /**
     * Drawable of the header's progress view, or its first layer when it is a LayerDrawable.
     */
    private Drawable mDrawableProgress;
    /**
     * Wrapper around the leader strip. It is hidden when the response lists no leaders.
     */
    private LinearLayout homeMainLeaderLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here, but data loads only from onResume, which also runs again each time
        // the fragment comes back.
        View view = inflater.inflate(R.layout.fragment_home_main, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        // Reopening the guard here means taps work again once the user returns from a detail
        // screen a guarded tap opened. initData then reloads everything, so the page refreshes on
        // every resume.
        articleType = true;
        initData();
        super.onResume();
    }

    //初始化数据
    private void initData() {
        // Resets the title with the third argument false. A successful response sets it to true
        // when unread_total is non-zero.
        setTitle(0, "", false);

        token = sp.getString("user_token", "");
        // The adapters were given these lists, the banner is fed from them, and every successful
        // response appends to them. They are emptied before each request, otherwise each resume
        // would repeat the banner images, leaders and articles, and the banner and adapters are
        // told, so a tap before the reload answers finds no stale row.
        bannerInfo.clear();
        bannerInfos.clear();
        leaderListBeanSize.clear();
        homeMainArticleFireListSize.clear();
        // Starting the banner with the now-empty list drops its old images until the response
        // supplies new ones.
        homeMainBanner.setImages(bannerInfo).start();
        leaderListAdapter.notifyDataSetChanged();
        homeMainArticleFireAdapter.notifyDataSetChanged();
        // The callbacks of this request run later, after initData has already returned.
        getIndexDetailsData(token);
    }

    //初始化控件
    private void initView(View view) {
        mainHomeRefreshLayout = view.findViewById(R.id.main_home_refresh_layout);
        homeMainBanner = view.findViewById(R.id.home_main_banner);
        // The banner height is half of (screen width minus 32 dp). For example, a 1080 px screen
        // where 32 dp is 96 px gives (1080 - 96) / 2 = 492 px. The cast requires the banner's
        // parent to supply LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeMainBanner.getLayoutParams();
        params.height = (App.screenWidth - DensityUtil.dp2px(32)) / 2;
        homeMainBanner.setLayoutParams(params);

        // These four tiles, the team Q&A row and the two more links all route into onClick by view
        // id.
        view.findViewById(R.id.home_main_company_layout).setOnClickListener(this);
        view.findViewById(R.id.home_main_product_layout).setOnClickListener(this);
        view.findViewById(R.id.home_main_knowledge_layout).setOnClickListener(this);
        view.findViewById(R.id.home_main_mien_layout).setOnClickListener(this);

        view.findViewById(R.id.home_main_team_dynamic_state_text_layout).setOnClickListener(this);
        homeMainTeamDynamicStateTextOne = view.findViewById(R.id.home_main_team_dynamic_state_text_one);
        homeMainTeamDynamicStateTextTwo = view.findViewById(R.id.home_main_team_dynamic_state_text_two);

        view.findViewById(R.id.home_main_mien_more).setOnClickListener(this);
        homeMainLeaderLayout = view.findViewById(R.id.home_main_leader_layout);
        homeMainLeaderList = view.findViewById(R.id.home_main_leader_list);
        homeMainLeaderList.setHasFixedSize(true);
        homeMainLeaderList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        homeMainLeaderList.setLayoutManager(linearLayoutManager);
        // The adapter gets the field list itself. initData and the response later clear and refill
        // that list, each followed by notifyDataSetChanged.
        leaderListAdapter = new LeaderListAdapter(getActivity(), leaderListBeanSize);
        homeMainLeaderList.setAdapter(leaderListAdapter);

        view.findViewById(R.id.home_main_new_more).setOnClickListener(this);
        homeMainArticleNewList = view.findViewById(R.id.home_main_article_new_list);
        homeMainArticleNewList.setHasFixedSize(true);
        homeMainArticleNewList.setNestedScrollingEnabled(false);
        homeMainArticleNewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeMainArticleFireAdapter = new ArticleAdapter(getActivity(), homeMainArticleFireListSize);
        homeMainArticleNewList.setAdapter(homeMainArticleFireAdapter);

        // The header's last-update time starts at the current time minus this random offset, so it
        // shows some moment within the past seven days.
        time = new Random().nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) mainHomeRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        // When the progress view's drawable is a LayerDrawable, only its first layer is kept.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        // A refresh does what onResume does: it reopens the guard and reloads all sections.
        mainHomeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                articleType = true;
                initData();
                // finishRefresh runs right after the request is queued, so the header closes
                // without waiting for the response. The progress dialog created in onBefore covers
                // the wait.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        homeMainBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(final int position) {
                // The item's kind picks the target and its oid is the id passed on. For example,
                // kind 20 with oid 15 opens ProductDetailsActivity with article_id 15. Kinds not
                // listed here do nothing and leave the guard open.
                if (bannerInfos.get(position).getKind() == 4) {
                    if (articleType) {
                        // The guard closes before startActivity, so a second tap while the screen
                        // is launching is ignored.
                        articleType = false;
                        intent = new Intent(getActivity(), LeaderMienDetailsActivity.class);
                        intent.putExtra("leader_id", bannerInfos.get(position).getOid());
                        startActivity(intent);
                    }
                } else if (bannerInfos.get(position).getKind() == 20) {
                    if (articleType) {
                        articleType = false;
                        intent = new Intent(getActivity(), ProductDetailsActivity.class);
                        intent.putExtra("article_id", bannerInfos.get(position).getOid());
                        startActivity(intent);
                    }
                } else if (bannerInfos.get(position).getKind() == 1) {
                    if (articleType) {
                        articleType = false;
                        intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                        intent.putExtra("article_id", bannerInfos.get(position).getOid());
                        intent.putExtra("activity_type", 1);
                        startActivity(intent);
                    }
                } else if (bannerInfos.get(position).getKind() == 2) {
                    if (articleType) {
                        articleType = false;
                        // The guard stays closed during the request. getPlaybackDetailsData
                        // reopens it on an error, a non-zero code or a status it does not route.
                        getPlaybackDetailsData(token, bannerInfos.get(position).getOid());
                    }
                } else if (bannerInfos.get(position).getKind() == 3) {
                    if (articleType) {
                        articleType = false;
                        getPlaybackDetailsData(token, bannerInfos.get(position).getOid());
                    }
                } else if (bannerInfos.get(position).getKind() == 6) {
                    if (articleType) {
                        articleType = false;
                        getPlaybackDetailsData(token, bannerInfos.get(position).getOid());
                    }
                } else if (bannerInfos.get(position).getKind() == 22) {
                    if (articleType) {
                        articleType = false;
                        intent = new Intent(getActivity(), StartUpBusinessDetailsActivity.class);
                        intent.putExtra("class_id", bannerInfos.get(position).getOid());
                        startActivity(intent);
                    }
                }
            }
        });

        leaderListAdapter.setOnItemClickListener(new LeaderListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position comes from the adapter and indexes leaderListBeanSize directly.
                if (articleType) {
                    articleType = false;
                    intent = new Intent(getActivity(), LeaderMienDetailsActivity.class);
                    intent.putExtra("leader_id", leaderListBeanSize.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        homeMainArticleFireAdapter.setOnItemClickListener(new ArticleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (articleType) {
                    articleType = false;
                    intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                    // activity_type 1 is the same extra the banner sends for kind 1 items.
                    intent.putExtra("article_id", homeMainArticleFireListSize.get(position).getId());
                    intent.putExtra("activity_type", 1);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Unlike banner and list taps, these navigations do not check or change articleType.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_main_company_layout:
                intent = new Intent(getActivity(), ArticleActivity.class);
                // type 0 here and type 1 for the new-articles more link open the same
                // ArticleActivity with different extras.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.home_main_product_layout:
                //产品介绍
                startActivity(new Intent(getActivity(), ProductPresentationActivity.class));
                break;
            case R.id.home_main_knowledge_layout:
                //领导风采
                if (leaderSize == 0) {
                    intent = new Intent(getActivity(), ShopNullActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LeaderMienActivity.class));
                }
                break;
            case R.id.home_main_mien_layout:
                //商城
                startActivity(new Intent(getActivity(), ShopMainActivity.class));
                break;
            case R.id.home_main_team_dynamic_state_text_layout:
                //团队动态状态
                startActivity(new Intent(getActivity(), TeamDynamicStateActivity.class));
                break;
            case R.id.home_main_mien_more:
                startActivity(new Intent(getActivity(), LeaderMienActivity.class));
                break;
            case R.id.home_main_new_more:
                //最新文章
                intent = new Intent(getActivity(), ArticleActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    //获取首页详情信息
    private void getIndexDetailsData(String token) {
        String url = "https://server.example/index?token=" + token;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Closing any dialog still referenced by OtherUtil.pd, including one left
                        // by the live request, means the one created next is the only one the next
                        // stopPD closes.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only the dialog closes. The lists stay as initData emptied
                        // them, so no banner, leaders or articles show until the next resume or
                        // refresh.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Code 0 is the only success path. Any other code shows the server's msg.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The whole data object is parsed once for the banner, Q&A, leader
                            // count and unread total. The leaders and articles are parsed again
                            // from the raw arrays below.
                            HomeDataInfo homeDataInfo = gson.fromJson(jsonObject.toString(), HomeDataInfo.class);

                            if (homeDataInfo.getUnread_total() == 0) {
                                setTitle(0, "", false);
                            } else {
                                setTitle(0, "", true);
                            }

                            // Clearing again here means that when two requests overlap, such as a
                            // resume and a pull-to-refresh, the later response replaces the
                            // earlier one's items rather than adding to them.
                            bannerInfo.clear();
                            bannerInfos.clear();
                            List<HomeDataInfo.BannerListBean> bannerListBeans = homeDataInfo.getBanner_list();
                            for (int i = 0; i < bannerListBeans.size(); i++) {
                                bannerInfo.add(bannerListBeans.get(i).getImg());
                                bannerInfos.add(bannerListBeans.get(i));
                            }
                            homeMainBanner.setImages(bannerInfo)
                                    .setImageLoader(new GlideImageLoader())
                                    .isAutoPlay(true)
                                    .setDelayTime(5000)
                                    .setIndicatorGravity(6)
                                    .start();

                            if (!homeDataInfo.getQa_list().equals("[]")) {
                                // Only sizes 1 and 2 write text. With one question the second line
                                // is blanked. With three or more, neither branch runs and both
                                // lines keep what they showed before.
                                if (homeDataInfo.getQa_list().size() == 1) {
                                    homeMainTeamDynamicStateTextOne.setText("1、" + homeDataInfo.getQa_list().get(0).getQuestion());
                                    homeMainTeamDynamicStateTextTwo.setText("");
                                }
                                if (homeDataInfo.getQa_list().size() == 2) {
                                    homeMainTeamDynamicStateTextOne.setText("1、" + homeDataInfo.getQa_list().get(0).getQuestion());
                                    homeMainTeamDynamicStateTextTwo.setText("2、" + homeDataInfo.getQa_list().get(1).getQuestion());
                                }
                            }
                            // The count comes from the Gson-parsed list, while the rows come from
                            // the raw leader_list array item by item. Both read the same data key.
                            leaderSize = homeDataInfo.getLeader_list().size();
                            if (leaderSize == 0) {
                                // With no leaders the strip is hidden, and leaderListBeanSize
                                // stays as initData cleared it.
                                homeMainLeaderLayout.setVisibility(View.GONE);
                            } else {
                                homeMainLeaderLayout.setVisibility(View.VISIBLE);
                                leaderListBeanSize.clear();
                                JSONArray leaderListJsonArray = jsonObject.optJSONArray("leader_list");
                                for (int i = 0; i < leaderListJsonArray.length(); i++) {
                                    JSONObject object = leaderListJsonArray.optJSONObject(i);
                                    HomeDataInfo.LeaderListBean leaderListBean = gson.fromJson(object.toString(), HomeDataInfo.LeaderListBean.class);
                                    leaderListBeanSize.add(leaderListBean);
                                }

                                leaderListAdapter.notifyDataSetChanged();
                            }

                            homeMainArticleFireListSize.clear();
                            // Each hot article is parsed one object at a time from the raw array
                            // into the list the adapter shows.
                            JSONArray jsonArray = jsonObject.optJSONArray("hot_articles");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                HomeDataInfo.HotArticlesBean newArticlesBean = gson.fromJson(object.toString(), HomeDataInfo.HotArticlesBean.class);
                                homeMainArticleFireListSize.add(newArticlesBean);
                            }

                            homeMainArticleFireAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the message is shown, and the sections keep the empty
                            // state initData left.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    //查询直播间状态并打开对应页面
    private void getPlaybackDetailsData(String token, final int roomId) {
        // Form POST to the live endpoint. roomId is final because the response callback passes it
        // to the opened screen.
        String url = "https://server.example/live";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", roomId);

        // The body is built from the map's toString, which has the form "{id=7, token=abc}" in
        // HashMap order. That text goes through TextUtil.stripBraces, then encodeValues, then
        // joinEntries.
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
                        OtherUtil.creatPD(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request reopens the guard, since no screen will open.
                        articleType = true;
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The reply is parsed as LivePrevueInfo for every status; only its
                            // status field decides the route.
                            LivePrevueInfo livePlaybackInfo = gson.fromJson(jsonObject.toString(), LivePrevueInfo.class);

                            // Only statuses 0, 1 and 2 open a screen. Any other value opens
                            // nothing and unlocks taps again.
                            switch (livePlaybackInfo.getStatus()) {
                                // A routed status leaves articleType false. onResume reopens it
                                // when the user comes back from the opened screen.
                                case 0:
                                    intent = new Intent(getActivity(), UserLiveMainActivity.class);
                                    intent.putExtra("room_id", roomId);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent = new Intent(getActivity(), LivePrevueActivity.class);
                                    intent.putExtra("room_id", roomId);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    intent = new Intent(getActivity(), LivePlaybackActivity.class);
                                    intent.putExtra("room_id", roomId);
                                    startActivity(intent);
                                    break;
                                default:
                                    articleType = true;
                                    break;
                            }
                        } else {
                            // The code is non-zero and no screen opens, so taps are unlocked.
                            articleType = true;
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
