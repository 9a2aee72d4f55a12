/*
 * Shows the user's collected articles and collected questions in two tabs under one
 * pull-to-refresh layout. Each tab has its own RecyclerView, backing list, page number and server
 * total. collectType records the visible tab: it starts from the collect_type extra, changes on
 * tab clicks, and decides which list refresh and load-more act on. Every onResume resets both
 * lists to page 1 and requests both, so each total is known before its tab is shown. Responses
 * append rows to their list whichever tab is visible, but they change the empty placeholder and
 * list visibility only for the visible tab.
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
import com.cymerex.customteam_yjs.main.home.activity.ArticleDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.TeamDynamicStateDetailsActivity;
import com.cymerex.customteam_yjs.main.home.adapter.ArticleAdapter;
import com.cymerex.customteam_yjs.main.home.adapter.TeamDynamicStateAdapter;
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;
import com.cymerex.customteam_yjs.main.home.model.TeamDynamicStateInfo;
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

public class CollectActivity extends BaseActivity implements View.OnClickListener {
    private TextView collectArticleLayout,collectQuestionLayout;// 文章按钮, 提问按钮
    private LinearLayout collectArticleView,collectQuestionView;// 文章下划线, 提问下划线
    /**
     * 1 means the article tab and 2 the question tab. In initView, any collect_type extra other
     * than 1, including the default 0, leads to 2.
     */
    private int collectType;
    /**
     * pageArticle is the last article page requested, and totalArticle is article_total from the
     * latest successful response; load-more compares the list size against it.
     */
    private int pageArticle = 1,totalArticle = 0;//page页数
    /**
     * Question counterparts: totalQuestion is set from qa_total and compared with the question
     * list size.
     */
    private int pageQuestion = 1,totalQuestion = 0;//page页数
    private Intent intent;
    private String token;
    private ArticleAdapter collectArticleAdapter;//文章适配器
    private TeamDynamicStateAdapter teamDynamicStateAdapter;//提问适配器
    private RecyclerView collectArticleList,collectQuestionList;//文章RecycleView,提问RecycleView
    private LinearLayout collectNull;
    private SmartRefreshLayout collectSmartLayout;
    private List<HomeDataInfo.HotArticlesBean> collectArticleListSize = new ArrayList<>();
    private List<TeamDynamicStateInfo.QaListBean> teamDynamicStateListSize = new ArrayList<>();
    private int time;//返回一个随机的数在指定的数位下
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Cleared on the first article tap so further taps start no second detail screen; onResume
     * sets it back to true.
     */
    private boolean articleType = true;//文章跳转，作用于快速点击取消
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        setStatusBar(Color.WHITE);
        setTitle("我的收藏", false, 0, "");
        collectType = getIntent().getIntExtra("collect_type",0);
        initView();
    }

    @Override
    protected void onResume() {
        // Coming back to this screen, including from a detail screen, re-enables article taps and
        // reloads both tabs from their first page.
        articleType = true;
        initData();
        super.onResume();
    }

    //初始化数据
    private void initData() {
        // Token read from sp with an empty-string default; it is passed to every request until the
        // next onResume.
        token = sp.getString("user_token", "");
        pageArticle = 1;
        pageQuestion = 1;
        // Lists are cleared and adapters notified before the new requests, so old rows are not
        // shown and new pages are not appended after them.
        collectArticleListSize.clear();
        teamDynamicStateListSize.clear();
        collectArticleAdapter.notifyDataSetChanged();
        teamDynamicStateAdapter.notifyDataSetChanged();
        // Both tabs are fetched, not just the visible one, so totalArticle and totalQuestion are
        // set when the user switches tabs and onClick can choose between rows and the empty
        // placeholder.
        getArticleCollectData(token,pageArticle);
        getQuestionCollectData(token,pageQuestion);
    }

    private void initView() {
        collectArticleLayout = findViewById(R.id.collect_article_layout);
        collectArticleLayout.setOnClickListener(this);
        collectQuestionLayout = findViewById(R.id.collect_question_layout);
        collectQuestionLayout.setOnClickListener(this);

        collectArticleView =  findViewById(R.id.collect_article_view);
        collectQuestionView = findViewById(R.id.collect_question_view);
        collectSmartLayout = findViewById(R.id.collect_smart_layout);

        collectArticleList =  findViewById(R.id.collect_article_list);

        //设置布局管理器
        collectArticleList.setLayoutManager(new LinearLayoutManager(mContext));
        collectArticleAdapter = new ArticleAdapter(mContext,collectArticleListSize);
        collectArticleList.setAdapter(collectArticleAdapter);

        collectQuestionList = findViewById(R.id.collect_question_list);
//        设置布局管理器
        collectQuestionList.setLayoutManager(new LinearLayoutManager(mContext));
        teamDynamicStateAdapter = new TeamDynamicStateAdapter(mContext,teamDynamicStateListSize);
        collectQuestionList.setAdapter(teamDynamicStateAdapter);

        collectNull = findViewById(R.id.collect_null);
        //判断，哪个收藏
        if(collectType ==1){
            collectType = 1;
            //修改文章按钮字体grade和提问按钮字体
            collectArticleLayout.setTextColor(getResources().getColor(R.color.app_main_color));
            collectArticleLayout.getPaint().setFakeBoldText(true);
            collectQuestionLayout.setTextColor(getResources().getColor(R.color.color_999999));
            collectQuestionLayout.getPaint().setFakeBoldText(false);
            collectArticleView.setVisibility(View.VISIBLE);
            collectQuestionView.setVisibility(View.INVISIBLE);

            collectArticleList.setVisibility(View.VISIBLE);
            collectQuestionList.setVisibility(View.GONE);
        }else {
            collectType = 2;
            //修改文章按钮字体grade和提问按钮字体
            collectArticleLayout.setTextColor(getResources().getColor(R.color.color_999999));
            collectArticleLayout.getPaint().setFakeBoldText(false);
            collectQuestionLayout.setTextColor(getResources().getColor(R.color.app_main_color));
            collectQuestionLayout.getPaint().setFakeBoldText(true);
            collectArticleView.setVisibility(View.INVISIBLE);
            collectQuestionView.setVisibility(View.VISIBLE);

            collectArticleList.setVisibility(View.GONE);
            collectQuestionList.setVisibility(View.VISIBLE);
        }

        // The bound 1000*60*60*24*7 is 604,800,000 ms, which fits in an int; the header then shows
        // a last-update time that many milliseconds before now.
        time = new Random().nextInt(1000*60*60*24*7);//返回一个随机的数在指定的数位下（0-7天）
        mClassicsHeader = (ClassicsHeader) collectSmartLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-time));//设置上次更新时间
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the progress view's drawable is a LayerDrawable, its first layer is kept as
        // mDrawableProgress.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        collectSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reloads only the visible tab: its list is cleared, its page is reset to
                // 1 and page 1 is requested. finishRefresh is called right away, not in the
                // response, and setLoadmoreFinished(false) allows loading more again after the end
                // had been reached.
                if(collectType == 1){
                    collectArticleListSize.clear();
                    collectArticleAdapter.notifyDataSetChanged();
                    pageArticle = 1;
                    getArticleCollectData(token,pageArticle);
                }else {
                    teamDynamicStateListSize.clear();
                    teamDynamicStateAdapter.notifyDataSetChanged();
                    pageQuestion = 1;
                    getQuestionCollectData(token,pageQuestion);
                }
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        collectSmartLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more is ended at once; the next page's rows arrive later through the
                // response callback.
                refreshlayout.finishLoadmore();
                if(collectType == 1){
                    // The end is reached when the loaded count reaches the server total. For
                    // example, with a total of 23: pages 1 to 3 give 10 + 10 + 3 = 23, so the next
                    // pull marks it finished and stops requesting.
                    if(collectArticleListSize.size() >= totalArticle){
                        refreshlayout.setLoadmoreFinished(true);
                    }else {
                        pageArticle ++;
                        getArticleCollectData(token,pageArticle);
                    }
                }else {
                    // Same end check for questions, against totalQuestion.
                    if(teamDynamicStateListSize.size() >= totalQuestion){
                        refreshlayout.setLoadmoreFinished(true);
                    }else {
                        pageQuestion ++;
                        getQuestionCollectData(token,pageQuestion);
                    }
                }
            }
        });

        collectArticleAdapter.setOnItemClickListener(new ArticleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The guard lets only the first tap through until onResume; the detail screen
                // receives the article id and an activity_type of 1.
                if(articleType){
                    articleType = false;
                    intent = new Intent(mContext, ArticleDetailsActivity.class);
                    intent.putExtra("article_id", collectArticleListSize.get(position).getId());
                    intent.putExtra("activity_type",1);
                    startActivity(intent);
                }
            }
        });

        teamDynamicStateAdapter.setOnItemClickListener(new TeamDynamicStateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Question taps have no guard, and the question's id is sent in the same
                // article_id extra used for articles.
                intent = new Intent(mContext, TeamDynamicStateDetailsActivity.class);
                intent.putExtra("article_id", teamDynamicStateListSize.get(position).getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collect_article_layout:
                // Clearing the finished flag lets the newly chosen tab load more even if the other
                // tab had reached its end.
                collectSmartLayout.setLoadmoreFinished(false);
                collectType = 1;
                //修改文章按钮字体grade和提问按钮字体
                collectArticleLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                collectArticleLayout.getPaint().setFakeBoldText(true);
                collectQuestionLayout.setTextColor(getResources().getColor(R.color.color_999999));
                collectQuestionLayout.getPaint().setFakeBoldText(false);
                collectArticleView.setVisibility(View.VISIBLE);
                collectQuestionView.setVisibility(View.INVISIBLE);

                collectArticleList.setVisibility(View.VISIBLE);
                collectQuestionList.setVisibility(View.GONE);
                // A total of 0 shows the collect_null placeholder instead of the list; before the
                // first article response arrives, this value is still its initial 0.
                if(totalArticle == 0){
                    collectNull.setVisibility(View.VISIBLE);
                    collectArticleList.setVisibility(View.GONE);
                    collectQuestionList.setVisibility(View.GONE);
                }else {
                    collectNull.setVisibility(View.GONE);
                    collectArticleList.setVisibility(View.VISIBLE);
                    collectQuestionList.setVisibility(View.GONE);
                }
                break;
            case R.id.collect_question_layout:
                collectSmartLayout.setLoadmoreFinished(false);
                collectType = 2;
                //修改文章按钮字体grade和提问按钮字体
                collectArticleLayout.setTextColor(getResources().getColor(R.color.color_999999));
                collectArticleLayout.getPaint().setFakeBoldText(false);
                collectQuestionLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                collectQuestionLayout.getPaint().setFakeBoldText(true);
                collectArticleView.setVisibility(View.INVISIBLE);
                collectQuestionView.setVisibility(View.VISIBLE);

                collectArticleList.setVisibility(View.GONE);
                collectQuestionList.setVisibility(View.VISIBLE);
                // Same choice for questions, made from totalQuestion.
                if(totalQuestion == 0){
                    collectNull.setVisibility(View.VISIBLE);
                    collectArticleList.setVisibility(View.GONE);
                    collectQuestionList.setVisibility(View.GONE);
                }else {
                    collectNull.setVisibility(View.GONE);
                    collectArticleList.setVisibility(View.GONE);
                    collectQuestionList.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void getArticleCollectData(String token,final int page) {
        // Asks for ten items of the given page; the token travels in the query string.
        String url = "https://api.example/article/collects?count=10&page="+page+"&token="+token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Because the dialog sits in the shared OtherUtil.pd, when initData starts both
                // requests the second onBefore closes the first request's dialog before opening
                // its own.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {}

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A failed load-more rolls the page back so the next pull asks for the same page
                // again. Example: page 3 fails, pageArticle drops to 2, and the next load-more
                // raises it to 3 and retries. Page 1 is not rolled back, and the page ==
                // pageArticle test skips the rollback once a refresh or onResume has reset the
                // page.
                if(page > 1 && page == pageArticle){
                    pageArticle --;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A code of 0 marks success, and data is expected to hold article_total and an
                // article_list array. Other codes show msg as a toast and leave the list as it
                // was.
                if(response.optInt("code") == 0){
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // The total is updated on every successful page, whichever tab is visible, and
                    // it is what load-more and tab switches compare against.
                    totalArticle = jsonObject.optInt("article_total");
                    // When the article tab is visible, the total decides between the placeholder
                    // and the list; with a total of 0, nothing from article_list is added.
                    if(collectType ==1){
                        if(totalArticle == 0){
                            collectNull.setVisibility(View.VISIBLE);
                            collectArticleList.setVisibility(View.GONE);
                            collectQuestionList.setVisibility(View.GONE);
                        }else {
                            collectNull.setVisibility(View.GONE);
                            collectArticleList.setVisibility(View.VISIBLE);
                            collectQuestionList.setVisibility(View.GONE);
                            // 文章列表
                            JSONArray jsonArray = jsonObject.optJSONArray("article_list");
                            for (int i = 0;i < jsonArray.length();i++){
                                JSONObject object = jsonArray.optJSONObject(i);
                                HomeDataInfo.HotArticlesBean newArticlesBean = gson.fromJson(object.toString(), HomeDataInfo.HotArticlesBean.class);
                                collectArticleListSize.add(newArticlesBean);
                            }
                            collectArticleAdapter.notifyDataSetChanged();
                        }
                    }else  {
                        // 文章列表
                        JSONArray jsonArray = jsonObject.optJSONArray("article_list");
                        // When the question tab is visible, article rows are still appended, with
                        // no visibility change, so they are ready when the user switches back to
                        // articles.
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject object = jsonArray.optJSONObject(i);
                            HomeDataInfo.HotArticlesBean newArticlesBean = gson.fromJson(object.toString(), HomeDataInfo.HotArticlesBean.class);
                            collectArticleListSize.add(newArticlesBean);
                        }
                        collectArticleAdapter.notifyDataSetChanged();
                    }
                }else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    private void getQuestionCollectData(String token, final int page) {
        // Same paging scheme as articles, against the question collect endpoint.
        String url = "https://api.example/qa/collect/lst?count=10&page="+page+"&token="+token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {}

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // Same rollback as for articles: a failed page above 1 that is still current is
                // undone so load-more retries it.
                if(page > 1 && page == pageQuestion){
                    pageQuestion --;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                if(response.optInt("code") == 0){
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // qa_total is kept for the load-more check and for tab switching, like
                    // article_total.
                    totalQuestion = jsonObject.optInt("qa_total");
                    // Only when the question tab is visible are the placeholder and list
                    // visibility changed; a total of 0 adds no rows here.
                    if(collectType ==2){
                        if(totalQuestion == 0){
                            collectNull.setVisibility(View.VISIBLE);
                            collectArticleList.setVisibility(View.GONE);
                            collectQuestionList.setVisibility(View.GONE);
                        }else {
                            collectNull.setVisibility(View.GONE);
                            collectArticleList.setVisibility(View.GONE);
                            collectQuestionList.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonObject.optJSONArray("qa_list");
                            for (int i = 0;i < jsonArray.length();i++){
                                JSONObject object = jsonArray.optJSONObject(i);
                                TeamDynamicStateInfo.QaListBean newArticlesBean = gson.fromJson(object.toString(), TeamDynamicStateInfo.QaListBean.class);
                                teamDynamicStateListSize.add(newArticlesBean);
                            }
                            teamDynamicStateAdapter.notifyDataSetChanged();
                        }
                    }else {
                        JSONArray jsonArray = jsonObject.optJSONArray("qa_list");
                        // On the article tab, question rows are appended without changing any
                        // visibility.
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject object = jsonArray.optJSONObject(i);
                            TeamDynamicStateInfo.QaListBean newArticlesBean = gson.fromJson(object.toString(), TeamDynamicStateInfo.QaListBean.class);
                            teamDynamicStateListSize.add(newArticlesBean);
                        }
                        teamDynamicStateAdapter.notifyDataSetChanged();
                    }
                }else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
