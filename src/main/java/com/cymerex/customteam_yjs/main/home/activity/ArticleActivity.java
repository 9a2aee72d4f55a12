/*
 * Lists articles under server-provided categories, with a title picked from the "type" extra.
 * Creation first requests the categories; the reply fills two parallel lists, one for a horizontal
 * strip and one for a three-column overlay grid, each led by an entry of id 0, and then loads page
 * 1 of articles for the first entry. Choosing a category in either view moves the highlight in
 * both, empties the article list and reloads from page 1. Pull-to-refresh restarts paging,
 * load-more appends further pages of ten until the held count reaches the server total, and
 * listGeneration discards replies for a list that has been reset since.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.adapter.ArticleAdapter;
import com.cymerex.customteam_yjs.main.home.adapter.ArticleTypeAdapter;
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;
import com.cymerex.customteam_yjs.main.study.adapter.StudyMainTypeAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoClassListInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;

//聚焦公司/新闻资讯
public class ArticleActivity extends BaseActivity {

    private SmartRefreshLayout articleListRecordLayout;
    private LinearLayout articleTypeLayout;
    private RecyclerView productPresentationTypeList;
    /**
     * Drives the horizontal strip built from productPresentationTypeListSize.
     */
    private StudyMainTypeAdapter studyMainTypeAdapter;
    /**
     * Panel holding the category grid; the strip's icon shows it, and tapping the panel, its own
     * icon or a grid entry hides it.
     */
    private LinearLayout articleListAllType;
    private RecyclerView articleListType;
    /**
     * Drives the overlay grid built from productPresentationTypeListSizes, whose indices match the
     * strip's because both lists receive the same entries in the same order.
     */
    private ArticleTypeAdapter studyMainTypeAdapters;
    private RecyclerView articleList;
    private ArticleAdapter articleAdapter;
    /**
     * Category id sent as cate_id with article requests; the leading entry has id 0.
     */
    private int activityType = 0;
    /**
     * Set from the "type" intent extra and used only to choose the title.
     */
    private int type = 0;
    /**
     * Last page requested for the current category, counted from 1; load-more raises it and a
     * failed later page lowers it again.
     */
    private int page = 1;
    /**
     * article_total from the latest accepted article reply; load-more stops once the held list
     * reaches it.
     */
    private int total = 0;
    /**
     * Bumped by every page-1 request, so responses for a list that was reset since are dropped.
     */
    private int listGeneration;
    private Intent intent;
    private List<VideoClassListInfo> productPresentationTypeListSize = new ArrayList<>();
    /**
     * Articles on screen; each reply appends to it, and category changes and refresh empty it.
     */
    private List<HomeDataInfo.HotArticlesBean> articleListSize = new ArrayList<>();

    private int time;
    private ClassicsHeader mClassicsHeader;//经典刷新头
    private Drawable mDrawableProgress;

    /**
     * Lets only one detail screen open from repeated taps; a tap clears it and onResume sets it
     * again.
     */
    private boolean articleType = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        setStatusBar(-1);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // Returning to this screen allows an article tap again; paging goes on from the loaded list.
        articleType = true;
        super.onResume();
    }

    /**
     * Items of the overlay grid, filled at the same points as productPresentationTypeListSize so
     * both share indices.
     */
    private List<VideoClassListInfo> productPresentationTypeListSizes = new ArrayList<>();

    private void initData() {
        // A missing extra reads as 0, giving the first title; any other value gives the second.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle("聚焦公司", false, 0, "");
        } else {
            setTitle("新闻资讯", false, 0, "");
        }

        productPresentationTypeListSize.clear();
        productPresentationTypeListSizes.clear();
        // The category request always sends pid=1, whatever the type extra was.
        getProductPresentationCateData(1);
    }

    private void initView() {
        articleListRecordLayout = findViewById(R.id.article_list_record_layout);

        articleTypeLayout = findViewById(R.id.article_type_layout);
        productPresentationTypeList = findViewById(R.id.product_presentation_type_list);
        LinearLayoutManager studyMainTypeLayoutManager = new LinearLayoutManager(mContext);
        studyMainTypeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productPresentationTypeList.setLayoutManager(studyMainTypeLayoutManager);
        studyMainTypeAdapter = new StudyMainTypeAdapter(mContext, productPresentationTypeListSize, 1);
        productPresentationTypeList.setAdapter(studyMainTypeAdapter);

        // Opens the full category panel over the article list.
        findViewById(R.id.product_presentation_type_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleListAllType.setVisibility(View.VISIBLE);
            }
        });

        articleList = findViewById(R.id.article_list);
        articleList.setLayoutManager(new LinearLayoutManager(mContext));
        articleAdapter = new ArticleAdapter(mContext, articleListSize);
        articleList.setAdapter(articleAdapter);

        articleListAllType = findViewById(R.id.article_list_all_type);
        articleListAllType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleListAllType.setVisibility(View.GONE);
            }
        });

        articleListType = findViewById(R.id.article_list_type);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        articleListType.setLayoutManager(gridLayoutManager);
        studyMainTypeAdapters = new ArticleTypeAdapter(mContext, productPresentationTypeListSizes);
        articleListType.setAdapter(studyMainTypeAdapters);

        findViewById(R.id.article_list_type_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleListAllType.setVisibility(View.GONE);
            }
        });

        // Grid tap: moves the highlight in both adapters to the same index, closes the panel,
        // scrolls the strip to that entry and reloads articles for the chosen entry's id from page
        // 1.
        studyMainTypeAdapters.setOnItemClickListener(new ArticleTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                studyMainTypeAdapter.setSelectedPosition(position);
                studyMainTypeAdapter.notifyDataSetChanged();
                studyMainTypeAdapters.setSelectedPosition(position);
                studyMainTypeAdapters.notifyDataSetChanged();

                articleListAllType.setVisibility(View.GONE);
                productPresentationTypeList.scrollToPosition(position);
                // Emptying and redrawing at once removes the old category's articles while the new
                // page 1 loads; the generation bump inside getArticleData drops any reply still
                // pending for the old list.
                articleListSize.clear();
                articleAdapter.notifyDataSetChanged();
                page = 1;
                activityType = productPresentationTypeListSizes.get(position).getId();
                getArticleData(activityType, page);
                // Re-enables load-more, which the previous category may have marked finished.
                articleListRecordLayout.setLoadmoreFinished(false);
            }
        });

        // Strip tap: the same reset as a grid tap, without closing the panel or scrolling; the
        // position indexes productPresentationTypeListSizes, which works because both lists hold
        // the same entries.
        studyMainTypeAdapter.setOnItemClickListener(new StudyMainTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                studyMainTypeAdapter.setSelectedPosition(position);
                studyMainTypeAdapter.notifyDataSetChanged();
                studyMainTypeAdapters.setSelectedPosition(position);
                studyMainTypeAdapters.notifyDataSetChanged();

                articleListSize.clear();
                articleAdapter.notifyDataSetChanged();
                page = 1;
                activityType = productPresentationTypeListSizes.get(position).getId();
                getArticleData(activityType, page);
                articleListRecordLayout.setLoadmoreFinished(false);
            }
        });

        articleAdapter.setOnItemClickListener(new ArticleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only the first tap after onResume opens details, passing the article's id and
                // activity_type 1 as extras.
                if (articleType) {
                    articleType = false;
                    intent = new Intent(mContext, ArticleDetailsActivity.class);
                    intent.putExtra("article_id", articleListSize.get(position).getId());
                    intent.putExtra("activity_type", 1);
                    startActivity(intent);
                }
            }
        });

        Random random = new Random();
        // The bound is 604,800,000 ms, which fits in an int, so the value lies from zero up to
        // just under seven days.
        time = random.nextInt(24 * 60 * 60 * 1000 * 7); //7天内的随机毫秒数
        mClassicsHeader = (ClassicsHeader) articleListRecordLayout.getRefreshHeader();
        // The header shows a last-update time that random amount before now.
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the progress drawable is layered, only its first layer is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        // Refresh empties the list and asks for page 1; finishRefresh runs at once instead of
        // waiting for the reply, so the header closes while the request is still in flight.
        articleListRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                articleListSize.clear();
                articleAdapter.notifyDataSetChanged();
                page = 1;
                getArticleData(activityType, page);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        articleListRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The footer is closed before the check, so the indicator never waits on the
                // network.
                refreshlayout.finishLoadmore();
                // Paging stops once the number of articles held reaches article_total from the
                // latest response. Before any response both are 0, which also ends load-more.
                if (articleListSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // With total 25 and 20 articles held, page goes from 2 to 3 and that page is
                    // requested; once it adds the last 5, the next pull finds 25 >= 25 and marks
                    // loading finished.
                    page++;
                    getArticleData(activityType, page);
                }
            }
        });
    }

    //获取产品展示分类数据
    private void getProductPresentationCateData(int type) {
        String newUrl = "/article/cates?";
        String url = "https://api.example" + newUrl + "pid=" + type;
        // The empty map is turned into the form body through TextUtil, so pid reaches the server
        // only through the query string.
        Map<String, String> params = new HashMap<>();

        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any dialog still open from an earlier request is closed before a new one
                        // is shown; every callback below closes it again.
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        int errcode = response.optInt("code");
                        if (errcode == 0) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = response.optJSONArray("data");

                            // With no categories both category views are hidden, and since the
                            // lists stay empty no article request is sent below.
                            if (jsonArray.length() == 0) {
                                articleTypeLayout.setVisibility(View.GONE);
                                articleListAllType.setVisibility(View.GONE);
                            } else {
                                articleTypeLayout.setVisibility(View.VISIBLE);
                                articleListAllType.setVisibility(View.GONE);

                                // A leading entry with id 0 is put first in both lists, so index 0
                                // selects it and article requests for it send cate_id=0.
                                productPresentationTypeListSize.add(new VideoClassListInfo(0, 0, "全部", 0, "", 1));
                                productPresentationTypeListSizes.add(new VideoClassListInfo(0, 0, "全部", 0, "", 1));
                            }
                            // Each element is parsed once and the same object is added to both
                            // lists, keeping their indices identical.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                VideoClassListInfo cateInfo = gson.fromJson(object.toString(), VideoClassListInfo.class);
                                productPresentationTypeListSize.add(cateInfo);
                                productPresentationTypeListSizes.add(cateInfo);
                            }
                            studyMainTypeAdapter.notifyDataSetChanged();
                            studyMainTypeAdapters.notifyDataSetChanged();

                            // Emptied without a notify; the article request below appends the
                            // first page and notifies then.
                            articleListSize.clear();
                            if (productPresentationTypeListSize.size() <= 0) {
                                articleTypeLayout.setVisibility(View.GONE);
                            } else if (productPresentationTypeListSize.size() == 1) {
                                // With a single entry the strip is hidden and that entry's
                                // articles load directly.
                                articleTypeLayout.setVisibility(View.GONE);
                                activityType = productPresentationTypeListSize.get(0).getId();
                                getArticleData(productPresentationTypeListSize.get(0).getId(), page);
                            } else {
                                // Otherwise the first entry, the id 0 one, is selected by default
                                // and loaded with the page field, which is 1 on first load.
                                activityType = productPresentationTypeListSize.get(0).getId();
                                getArticleData(productPresentationTypeListSize.get(0).getId(), page);
                            }
                        } else {
                            // A non-zero code shows the server's msg text and leaves both lists as
                            // they are.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Requests one page of ten articles for category pid and appends them to articleListSize; the
     * page parameter hides the field, so the callbacks reach the field as
     * ArticleActivity.this.page.
     */
    private void getArticleData(int pid, final int page) {
        String newUrl = "/article/lst?count=10&cate_id=" + pid + "&page=" + page;
        String url = "https://api.example" + newUrl;
        // Only page 1 starts a new generation, so later pages of the same list are accepted while
        // replies to anything sent before the latest reset are not. Tapping category A (generation
        // 5) and then B (generation 6) before A answers leaves A's reply comparing 5 with 6 and
        // returning.
        if (page == 1)
            listGeneration++;
        // Each request keeps its own copy so its callbacks compare that generation with the
        // current one.
        final int generation = listGeneration;

        OkHttpUtils
                .get()
                .url(url)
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

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // The counter goes back only for a later page of the current list when no
                        // newer page has been asked for since; if page 3 fails while page is 3,
                        // page becomes 2 and the next load-more requests 3 again. A failed page 1
                        // leaves page unchanged.
                        if (generation == listGeneration && page > 1 && ArticleActivity.this.page == page) {
                            ArticleActivity.this.page = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // The dialog is closed before this check, so it also closes when a stale
                        // reply is dropped.
                        if (generation != listGeneration) {
                            return;
                        }
                        int errcode = response.optInt("code");
                        if (errcode == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // Replaced on every accepted reply rather than summed across pages.
                            total = jsonObject.optInt("article_total");
                            JSONArray jsonArray = jsonObject.optJSONArray("article_list");
                            // Articles go after those already held; for page 1 the caller has
                            // emptied the list first.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                HomeDataInfo.HotArticlesBean newArticlesBean = gson.fromJson(object.toString(), HomeDataInfo.HotArticlesBean.class);
                                articleListSize.add(newArticlesBean);
                            }
                            articleAdapter.notifyDataSetChanged();
                        } else {
                            // A non-zero code only shows the message; page keeps its value.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
