/*
 * Runs a search screen that loads the user's past searches on creation. A keyword entered with the
 * keyboard search action, or picked from that history, fires three paged GET searches: one for
 * courses, one for articles and one for products. Each search callback appends parsed items to the
 * list given to its adapter, then notifies that adapter. The field type, set by the tab strip,
 * picks which list is shown and which search pull-to-refresh and load-more repeat. Page counters
 * and result totals are shared by the listeners and the callbacks, which drop replies for outdated
 * pages and step the page back after a failed load.
 */
package com.cymerex.customteam_yjs.main.search.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.activity.ArticleDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.ProductDetailsActivity;
import com.cymerex.customteam_yjs.main.home.adapter.ArticleAdapter;
import com.cymerex.customteam_yjs.main.home.adapter.ProductAdapter;
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;
import com.cymerex.customteam_yjs.main.search.adapter.SearchHistoryAdapter;
import com.cymerex.customteam_yjs.main.study.activity.StartUpBusinessDetailsActivity;
import com.cymerex.customteam_yjs.main.study.adapter.StudyMainVideoAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoListInfo;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose onClick handles the cancel, clear and three tab views bound in initView. Its
 * state lives in fields because the anonymous listeners and the network callbacks both read and
 * write it.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reused for every detail screen opened from a result click; each click builds a fresh Intent
     * into it before startActivity.
     */
    private Intent intent;
    /**
     * Read once in initData and sent with every request: as a form value for history and as a raw
     * query parameter for the searches.
     */
    private String token;
    private EditText searchEdit;
    private ImageView searchDelete;
    private TextView searchCancel;

    //历史搜索
    private RecyclerView searchHistoryList;
    /**
     * Shown only when a course reply reports zero in all three totals; the history reply and any
     * course reply with results hide it.
     */
    private LinearLayout searchHistoryNull;

    //搜索内容
    private LinearLayout searchContentLayout;
    /**
     * Receives the sum of the three totals from a course reply.
     */
    private TextView searchContentNumber;
    /**
     * One refresh layout serves all three tabs, so its refresh and load-more listeners branch on
     * type, and a tab switch has to re-enable load more.
     */
    private SmartRefreshLayout searchContentSmartLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Random offset in milliseconds, subtracted from the current time to give the header its
     * last-update time.
     */
    private int time;

    private LinearLayout searchContentVideoLayout;
    private LinearLayout searchContentArticleLayout;
    private LinearLayout searchContentProductLayout;
    private TextView searchContentVideoText;
    private TextView searchContentArticleText;
    private TextView searchContentProductText;
    private TextView searchContentVideoType;
    private TextView searchContentArticleType;
    private TextView searchContentProductType;
    private RecyclerView searchContentVideoList;
    private RecyclerView searchContentArticleList;
    private RecyclerView searchContentProductList;
    /**
     * Last page requested for each list, starting at 1. Load more raises a counter before its
     * request, and refresh or a new search sets it back to 1. The callbacks compare their own page
     * against it to drop outdated replies.
     */
    private int videoPage = 1;
    /**
     * Totals stay 0 until a reply sets them, so a tab tapped before any search shows the empty
     * view. Course replies set all three totals; article and product replies set only their own.
     */
    private int videoTotal = 0;
    private int articlePage = 1;
    private int articleTotal = 0;
    private int productPage = 1;
    private int productTotal = 0;
    /**
     * Selected tab: 0 for courses, 1 for articles, 2 for products. The refresh and load-more
     * listeners treat any value other than 0 or 1 as products.
     */
    private int type = 0;
    /**
     * Empty view shared by the three tabs, shown in place of the selected list when that tab's
     * total is 0.
     */
    private LinearLayout searchContentNull;

    /**
     * Past search strings. At most ten are added per history reply, and initData clears the list
     * before the request.
     */
    private List<String> searchHistorySize = new ArrayList<>();
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Course results, appended across pages and passed to studyMainVideoAdapter; cleared only by a
     * new search or by a refresh on the course tab.
     */
    private List<VideoListInfo.CourseListBean> studyMainVideoListSize = new ArrayList<>();
    private StudyMainVideoAdapter studyMainVideoAdapter;
    private List<HomeDataInfo.HotArticlesBean> articleListSize = new ArrayList<>();
    private ArticleAdapter articleAdapter;
    /**
     * Product results are parsed into the same bean type as articles and shown in a two-column
     * grid.
     */
    private List<HomeDataInfo.HotArticlesBean> productPresentationListSize = new ArrayList<>();
    private ProductAdapter productAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setStatusBar(-1);
        // initData clears the history list and starts its request before initView binds the views
        // and hands that list to its adapter.
        initData();
        initView();
    }

    /**
     * Guard shared by the course and article click listeners. The first click opens a detail
     * screen and clears the flag, so further taps do nothing until onResume sets it again.
     */
    private boolean articleType = true;

    @Override
    protected void onResume() {
        // Set again each time the screen returns to the foreground, such as after a detail screen
        // closes, so results can be opened once more.
        articleType = true;
        super.onResume();
    }

    private void initData() {
        // Gives an empty string when no token is stored, and that value is still sent with every
        // request.
        token = sp.getString("user_token", "");
        searchHistorySize.clear();
        getSearchHistoryData(token);
    }

    private void initView() {
        searchEdit = findViewById(R.id.search_edit);
        searchDelete = findViewById(R.id.search_delete);
        searchDelete.setOnClickListener(this);
        searchCancel = findViewById(R.id.search_cancel);
        searchCancel.setOnClickListener(this);

        searchHistoryList = findViewById(R.id.search_history_list);
        LinearLayoutManager linearLayoutManagerHistory = new LinearLayoutManager(mContext);
        searchHistoryList.setLayoutManager(linearLayoutManagerHistory);
        searchHistoryAdapter = new SearchHistoryAdapter(mContext, searchHistorySize);
        searchHistoryList.setAdapter(searchHistoryAdapter);

        searchHistoryNull = findViewById(R.id.search_history_null);

        searchContentLayout = findViewById(R.id.search_content_layout);
        searchContentNumber = findViewById(R.id.search_content_number);
        searchContentSmartLayout = findViewById(R.id.search_content_smart_layout);
        searchContentVideoLayout = findViewById(R.id.search_content_video_layout);
        searchContentVideoLayout.setOnClickListener(this);
        searchContentArticleLayout = findViewById(R.id.search_content_article_layout);
        searchContentArticleLayout.setOnClickListener(this);
        searchContentProductLayout = findViewById(R.id.search_content_product_layout);
        searchContentProductLayout.setOnClickListener(this);
        searchContentVideoText = findViewById(R.id.search_content_video_text);
        searchContentArticleText = findViewById(R.id.search_content_article_text);
        searchContentProductText = findViewById(R.id.search_content_product_text);
        searchContentVideoType = findViewById(R.id.search_content_video_type);
        searchContentArticleType = findViewById(R.id.search_content_article_type);
        searchContentProductType = findViewById(R.id.search_content_product_type);

        searchContentVideoList = findViewById(R.id.search_content_video_list);
        LinearLayoutManager linearLayoutManagerList = new LinearLayoutManager(mContext);
        searchContentVideoList.setLayoutManager(linearLayoutManagerList);
        studyMainVideoAdapter = new StudyMainVideoAdapter(mContext, studyMainVideoListSize, 1);
        searchContentVideoList.setAdapter(studyMainVideoAdapter);

        searchContentArticleList = findViewById(R.id.search_content_article_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        searchContentArticleList.setLayoutManager(linearLayoutManager);
        articleAdapter = new ArticleAdapter(mContext, articleListSize);
        searchContentArticleList.setAdapter(articleAdapter);

        searchContentProductList = findViewById(R.id.search_content_product_list);
        // Products are laid out two per row in a vertical grid; courses, articles and history use
        // vertical linear lists.
        GridLayoutManager gridLayoutManagerOne = new GridLayoutManager(mContext, 2, OrientationHelper.VERTICAL, false);
        searchContentProductList.setLayoutManager(gridLayoutManagerOne);
        productAdapter = new ProductAdapter(mContext, productPresentationListSize);
        searchContentProductList.setAdapter(productAdapter);

        searchContentNull = findViewById(R.id.search_content_null);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a query. Returning true consumes it, and other
                // actions return false. The callbacks append results, so the course, article and
                // product lists and pages are reset first. The course tab is then selected and both
                // lists are scrolled back to the top.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    studyMainVideoListSize.clear();
                    articleListSize.clear();
                    productPresentationListSize.clear();
                    studyMainVideoAdapter.notifyDataSetChanged();
                    articleAdapter.notifyDataSetChanged();
                    productAdapter.notifyDataSetChanged();
                    videoPage = 1;
                    articlePage = 1;
                    productPage = 1;
                    // All three first pages are requested together. Only the course reply sets the
                    // three totals and decides whether the result area or searchHistoryNull is
                    // shown; article and product replies only fill their own lists.
                    getSearchClassData(token, searchEdit.getText().toString().trim(), videoPage);
                    getSearchArticleData(token, searchEdit.getText().toString().trim(), articlePage);
                    getSearchProductData(token, searchEdit.getText().toString().trim(), productPage);
                    App.openKeyboard();
                    searchContentVideoList.scrollToPosition(0);
                    searchContentArticleList.scrollToPosition(0);
                    // Matches the highlighted course tab so that refresh and load more act on the
                    // course list. Unlike the tab click, this path leaves the course empty view to
                    // the course reply.
                    type = 0;
                    searchContentVideoText.setTextColor(getResources().getColor(R.color.app_main_color));
                    searchContentVideoText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    searchContentArticleText.setTextColor(getResources().getColor(R.color.color_999999));
                    searchContentArticleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    searchContentProductText.setTextColor(getResources().getColor(R.color.color_999999));
                    searchContentProductText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    searchContentVideoType.setVisibility(View.VISIBLE);
                    searchContentArticleType.setVisibility(View.INVISIBLE);
                    searchContentProductType.setVisibility(View.INVISIBLE);
                    searchContentVideoList.setVisibility(View.VISIBLE);
                    searchContentArticleList.setVisibility(View.GONE);
                    searchContentProductList.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        // Only toggles the clear button; no search starts as the text changes.
        LoginTextWatcher loginTextWatcher = new LoginTextWatcher();
        searchEdit.addTextChangedListener(loginTextWatcher);

        searchHistoryAdapter.setOnItemClickListener(new SearchHistoryAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A history tap runs the same reset as the keyboard search, clearing the three
                // lists and setting every page to 1. It leaves type and the tab highlight as they
                // are.
                App.openKeyboard();
                studyMainVideoListSize.clear();
                articleListSize.clear();
                productPresentationListSize.clear();
                studyMainVideoAdapter.notifyDataSetChanged();
                articleAdapter.notifyDataSetChanged();
                productAdapter.notifyDataSetChanged();
                videoPage = 1;
                articlePage = 1;
                productPage = 1;
                // Setting the text also fires the text watcher, which shows the clear button for
                // any non-blank entry. The cursor is then placed after the last character.
                searchEdit.setText(searchHistorySize.get(position));
                searchEdit.setSelection(searchHistorySize.get(position).length());
                // The course and article searches use the stored history string as it is, while
                // the product search reads it back from the box trimmed. For an entry without
                // outer spaces, the three keywords match.
                getSearchClassData(token, searchHistorySize.get(position), videoPage);
                getSearchArticleData(token, searchHistorySize.get(position), articlePage);
                getSearchProductData(token, searchEdit.getText().toString().trim(), productPage);
            }
        });

        // Course detail opens with the item id under class_id, and only while articleType is still
        // true.
        studyMainVideoAdapter.setOnItemClickListener(new StudyMainVideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (articleType) {
                    articleType = false;
                    intent = new Intent(mContext, StartUpBusinessDetailsActivity.class);
                    intent.putExtra("class_id", studyMainVideoListSize.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        articleAdapter.setOnItemClickListener(new ArticleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (articleType) {
                    articleType = false;
                    // Article detail receives the item id as article_id plus activity_type 1,
                    // under the same one-shot guard as course clicks.
                    intent = new Intent(mContext, ArticleDetailsActivity.class);
                    intent.putExtra("article_id", articleListSize.get(position).getId());
                    intent.putExtra("activity_type", 1);
                    startActivity(intent);
                }
            }
        });

        productAdapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Product clicks open details without checking articleType, passing the item id
                // under the article_id key.
                intent = new Intent(mContext, ProductDetailsActivity.class);
                intent.putExtra("article_id", productPresentationListSize.get(position).getId());
                startActivity(intent);
            }
        });

        // random last-update time within the past week
        Random random = new Random();
        // The bound is one week in milliseconds, 7*24*3600*1000 = 604,800,000, which fits in an
        // int. nextInt therefore gives an offset from 0 up to just under a week.
        time = random.nextInt(7 * 24 * 3600 * 1000);
        // The cast requires the layout's refresh header to be a ClassicsHeader; any other header
        // type throws ClassCastException here.
        mClassicsHeader = (ClassicsHeader) searchContentSmartLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        // setTimeFormat is called twice in a row, and the DynamicTimeFormat set next is the one
        // left on the header.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // Keeps the header's progress image drawable; when that is a LayerDrawable, only its first
        // layer is kept.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();

        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        // Refresh reloads only the selected tab: its list is cleared, its page is set to 1 and
        // page 1 is fetched again with the current box text.
        searchContentSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (type == 0) {
                    studyMainVideoListSize.clear();
                    studyMainVideoAdapter.notifyDataSetChanged();
                    videoPage = 1;
                    getSearchClassData(token, searchEdit.getText().toString().trim(), videoPage);
                    // The refresh animation closes as soon as the request is sent, not when the
                    // reply arrives. Load more is then re-enabled in case an earlier pull marked
                    // the list complete.
                    refreshlayout.finishRefresh();
                    refreshlayout.setLoadmoreFinished(false);
                } else if (type == 1) {
                    articleListSize.clear();
                    articleAdapter.notifyDataSetChanged();
                    articlePage = 1;
                    getSearchArticleData(token, searchEdit.getText().toString().trim(), articlePage);
                    refreshlayout.finishRefresh();
                    refreshlayout.setLoadmoreFinished(false);
                } else {
                    productPresentationListSize.clear();
                    productAdapter.notifyDataSetChanged();
                    productPage = 1;
                    getSearchProductData(token, searchEdit.getText().toString().trim(), productPage);
                    refreshlayout.finishRefresh();
                    refreshlayout.setLoadmoreFinished(false);
                }
            }
        });
        searchContentSmartLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Loading is closed before any request goes out, so the footer never waits for the
                // response. Paging stops once the current tab's list holds as many items as its
                // total. With count=10 and a total of 23, pages 2 and 3 are fetched, and the next
                // attempt sets loadmore finished because 23 >= 23.
                refreshlayout.finishLoadmore();
                if (type == 0) {
                    if (studyMainVideoListSize.size() >= videoTotal) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        videoPage++;
                        getSearchClassData(token, searchEdit.getText().toString().trim(), videoPage);
                    }
                } else if (type == 1) {
                    if (articleListSize.size() >= articleTotal) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        articlePage++;
                        getSearchArticleData(token, searchEdit.getText().toString().trim(), articlePage);
                    }
                } else {
                    if (productPresentationListSize.size() >= productTotal) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        productPage++;
                        getSearchProductData(token, searchEdit.getText().toString().trim(), productPage);
                    }
                }
            }
        });
    }

    /**
     * Handles the cancel, clear and three tab views registered in initView; any other id reaches
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // Leaves the search screen.
                finish();
                break;
            case R.id.search_delete:
                // Clearing the text makes the watcher hide the clear button; the lists and totals
                // are kept.
                searchEdit.setText("");
                break;
            case R.id.search_content_video_layout:
                // The shared refresh layout may have been marked finished while another tab was
                // shown, so load more is enabled again for this tab. A list that is already
                // complete is marked finished again on its next load-more attempt, because its
                // size has reached its total.
                searchContentSmartLayout.setLoadmoreFinished(false);
                type = 0;
                searchContentVideoText.setTextColor(getResources().getColor(R.color.app_main_color));
                searchContentVideoText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                searchContentArticleText.setTextColor(getResources().getColor(R.color.color_999999));
                searchContentArticleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                searchContentProductText.setTextColor(getResources().getColor(R.color.color_999999));
                searchContentProductText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                searchContentVideoType.setVisibility(View.VISIBLE);
                searchContentArticleType.setVisibility(View.INVISIBLE);
                searchContentProductType.setVisibility(View.INVISIBLE);
                searchContentVideoList.setVisibility(View.VISIBLE);
                searchContentArticleList.setVisibility(View.GONE);
                searchContentProductList.setVisibility(View.GONE);
                // A total of 0 puts the empty view in place of the list. Otherwise the list is
                // shown, even if its own reply has not arrived yet.
                if (videoTotal == 0) {
                    searchContentVideoList.setVisibility(View.GONE);
                    searchContentNull.setVisibility(View.VISIBLE);
                } else {
                    searchContentVideoList.setVisibility(View.VISIBLE);
                    searchContentNull.setVisibility(View.GONE);
                }
                break;
            case R.id.search_content_article_layout:
                searchContentSmartLayout.setLoadmoreFinished(false);
                type = 1;
                searchContentVideoText.setTextColor(getResources().getColor(R.color.color_999999));
                searchContentVideoText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                searchContentArticleText.setTextColor(getResources().getColor(R.color.app_main_color));
                searchContentArticleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                searchContentProductText.setTextColor(getResources().getColor(R.color.color_999999));
                searchContentProductText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                searchContentVideoType.setVisibility(View.INVISIBLE);
                searchContentArticleType.setVisibility(View.VISIBLE);
                searchContentProductType.setVisibility(View.INVISIBLE);
                searchContentVideoList.setVisibility(View.GONE);
                searchContentArticleList.setVisibility(View.VISIBLE);
                searchContentProductList.setVisibility(View.GONE);
                if (articleTotal == 0) {
                    searchContentArticleList.setVisibility(View.GONE);
                    searchContentNull.setVisibility(View.VISIBLE);
                } else {
                    searchContentArticleList.setVisibility(View.VISIBLE);
                    searchContentNull.setVisibility(View.GONE);
                }
                break;
            case R.id.search_content_product_layout:
                searchContentSmartLayout.setLoadmoreFinished(false);
                type = 2;
                searchContentVideoText.setTextColor(getResources().getColor(R.color.color_999999));
                searchContentVideoText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                searchContentArticleText.setTextColor(getResources().getColor(R.color.color_999999));
                searchContentArticleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                searchContentProductText.setTextColor(getResources().getColor(R.color.app_main_color));
                searchContentProductText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                searchContentVideoType.setVisibility(View.INVISIBLE);
                searchContentArticleType.setVisibility(View.INVISIBLE);
                searchContentProductType.setVisibility(View.VISIBLE);
                searchContentVideoList.setVisibility(View.GONE);
                searchContentArticleList.setVisibility(View.GONE);
                searchContentProductList.setVisibility(View.VISIBLE);
                if (productTotal == 0) {
                    searchContentProductList.setVisibility(View.GONE);
                    searchContentNull.setVisibility(View.VISIBLE);
                } else {
                    searchContentProductList.setVisibility(View.VISIBLE);
                    searchContentNull.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Watches the search box only to show the clear button while the trimmed text is non-empty;
     * the before and after callbacks do nothing.
     */
    private class LoginTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Trimming makes text of only spaces count as empty, so "   " hides the clear button.
            String userName = searchEdit.getText().toString().trim();
            if (userName.length() > 0) {
                searchDelete.setVisibility(View.VISIBLE);
            } else {
                searchDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Posts the token as a form body and, on success, fills the history list with up to ten
     * strings. Its callback uses the same progress dialog steps as every request in this screen.
     */
    private void getSearchHistoryData(String token) {
        String url = "https://api.example/video/history";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The body is built from the map's toString text, such as {token=...}. stripBraces is
        // applied first and joinEntries last, and the result is sent form-encoded. Adding keys to
        // the map changes that text.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(
                        TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params
                                .toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // The dialog is held in the static OtherUtil.pd. Each request closes any dialog
                // held there before opening its own, and each error or reply closes it again, so
                // requests running together share that one slot.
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
                // A code other than 0 shows the server's msg as a toast and changes no view.
                if (response.optInt("code") == 0) {
                    // An empty data array, whose string form is "[]", hides the history list,
                    // searchHistoryNull and the result area alike.
                    if (response.optJSONArray("data").toString().equals("[]")) {
                        searchHistoryList.setVisibility(View.GONE);
                        searchHistoryNull.setVisibility(View.GONE);
                        searchContentLayout.setVisibility(View.GONE);
                    } else {
                        searchHistoryList.setVisibility(View.VISIBLE);
                        searchHistoryNull.setVisibility(View.GONE);
                        searchContentLayout.setVisibility(View.GONE);
                        JSONArray jsonArray = response.optJSONArray("data");
                        // The loop tries indexes 0 to 9 every time. JSONArray.get throws
                        // JSONException past the end, and that exception is caught and printed. A
                        // data array of 4 strings therefore adds 4 entries, and one of 15 adds the
                        // first 10.
                        for (int i = 0; i < 10; i++) {
                            try {
                                // Each entry is added in its string form, so the adapter shows it
                                // as text and a tap searches for exactly that text.
                                searchHistorySize.add(jsonArray.get(i).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        searchHistoryAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Follows the same flow as the course search, but asks the video endpoint and reads
     * video_total and video_list. page is used only to build the URL, and every successful reply
     * appends its items to the course list and sets all three totals.
     */
    private void getSearchVideoData(String token, String keyword, int page) {
        String url = "https://api.example/video/search?count=10&token=" + token + "&keyword=" + Uri.encode(keyword) + "&page=" + page;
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
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    videoTotal = jsonObject.optInt("video_total");
                    articleTotal = jsonObject.optInt("article_total");
                    productTotal = jsonObject.optInt("product_total");
                    searchHistoryList.setVisibility(View.GONE);
                    if (videoTotal + articleTotal + productTotal == 0) {
                        searchHistoryNull.setVisibility(View.VISIBLE);
                        searchContentLayout.setVisibility(View.GONE);
                    } else {
                        searchContentNumber.setText("共搜索到 " + (videoTotal + articleTotal + productTotal) + " 个相关结果");
                        searchHistoryNull.setVisibility(View.GONE);
                        searchContentLayout.setVisibility(View.VISIBLE);
                        if (videoTotal == 0) {
                            searchContentVideoList.setVisibility(View.GONE);
                            searchContentNull.setVisibility(View.VISIBLE);
                        } else {
                            searchContentNull.setVisibility(View.GONE);
                            searchContentVideoList.setVisibility(View.VISIBLE);
                            // Every video_list object is converted by Gson into a course bean and
                            // appended after the items already in the course list.
                            JSONArray jsonArray = jsonObject.optJSONArray("video_list");
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.optJSONObject(index);
                                VideoListInfo.CourseListBean videoListBean = gson.fromJson(object.toString(), VideoListInfo.CourseListBean.class);
                                studyMainVideoListSize.add(videoListBean);
                            }
                            studyMainVideoAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Course search for one page. With videoPage at 3, a refresh sets it to 1, and an old page-3
     * reply that arrives afterwards is dropped because 3 > 1. If a page-3 load more fails while
     * videoPage is still 3, videoPage goes back to 2, and the next pull raises it to 3 again.
     */
    private void getSearchClassData(String token, String keyword, final int page) {
        // count=10 asks for ten items per page. The keyword passes through Uri.encode, so "a b"
        // becomes a%20b; the token is appended as read.
        String url = "https://api.example/course/search?count=10&token=" + token + "&keyword=" + Uri.encode(keyword) + "&page=" + page;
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

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A failed load more steps the page back so the next pull asks for it again.
                if (page > 1 && videoPage == page) {
                    videoPage = page - 1;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A reply for a page asked before the latest refresh or search is dropped.
                if (page > videoPage) {
                    return;
                }
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // A course reply overwrites all three totals, including those that article and
                    // product replies also write. The last reply to arrive therefore decides the
                    // values that paging and the empty views use.
                    videoTotal = jsonObject.optInt("course_total");
                    articleTotal = jsonObject.optInt("article_total");
                    productTotal = jsonObject.optInt("product_total");
                    searchHistoryList.setVisibility(View.GONE);
                    // A zero sum hides the result area and shows searchHistoryNull; every
                    // successful reply hides the history list.
                    if (videoTotal + articleTotal + productTotal == 0) {
                        searchHistoryNull.setVisibility(View.VISIBLE);
                        searchContentLayout.setVisibility(View.GONE);
                    } else {
                        // The heading sums the three totals, so 4 courses, 23 articles and 0
                        // products read as 27 results.
                        searchContentNumber.setText("共搜索到 " + (videoTotal + articleTotal + productTotal) + " 个相关结果");
                        searchHistoryNull.setVisibility(View.GONE);
                        searchContentLayout.setVisibility(View.VISIBLE);
                        // A videoTotal of 0 shows the empty view in place of the course list and
                        // parses nothing. Otherwise every object in course_list is converted by
                        // Gson and appended.
                        if (videoTotal == 0) {
                            searchContentVideoList.setVisibility(View.GONE);
                            searchContentNull.setVisibility(View.VISIBLE);
                        } else {
                            searchContentNull.setVisibility(View.GONE);
                            searchContentVideoList.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonObject.optJSONArray("course_list");
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.optJSONObject(index);
                                VideoListInfo.CourseListBean videoListBean = gson.fromJson(object.toString(), VideoListInfo.CourseListBean.class);
                                studyMainVideoListSize.add(videoListBean);
                            }
                            studyMainVideoAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Article search for one page, with the same page checks against articlePage as the course
     * search. A reply only sets articleTotal and appends article_list, and it changes no
     * visibility.
     */
    private void getSearchArticleData(String token, String keyword, final int page) {
        String url = "https://api.example/article/search?count=10&token=" + token + "&keyword=" + Uri.encode(keyword) + "&page=" + page;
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

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A failed load more steps the page back so the next pull asks for it again.
                if (page > 1 && articlePage == page) {
                    articlePage = page - 1;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A reply for a page asked before the latest refresh or search is dropped.
                if (page > articlePage) {
                    return;
                }
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Only articleTotal is read here; the result heading and the article empty
                    // view are set from the course reply and the tab click.
                    articleTotal = jsonObject.optInt("article_total");
                    // Each article_list object becomes a HotArticlesBean through Gson and is
                    // appended after any earlier pages.
                    JSONArray jsonArray = jsonObject.optJSONArray("article_list");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object = jsonArray.optJSONObject(index);
                        HomeDataInfo.HotArticlesBean videoListBean = gson.fromJson(object.toString(), HomeDataInfo.HotArticlesBean.class);
                        articleListSize.add(videoListBean);
                    }
                    articleAdapter.notifyDataSetChanged();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Product search for one page, checked against productPage. Its reply sets productTotal and
     * appends the product_list items, parsed as HotArticlesBean, to the grid.
     */
    private void getSearchProductData(String token, String keyword, final int page) {
        String url = "https://api.example/product/search?count=10&token=" + token + "&keyword=" + Uri.encode(keyword) + "&page=" + page;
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

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A failed load more steps the page back so the next pull asks for it again.
                if (page > 1 && productPage == page) {
                    productPage = page - 1;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // A reply for a page asked before the latest refresh or search is dropped.
                if (page > productPage) {
                    return;
                }
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // With count=10 and a productTotal of 15, page 1 brings 10 items and page 2
                    // brings 5. The next load more then finds 15 >= 15 and marks loading finished.
                    productTotal = jsonObject.optInt("product_total");
                    JSONArray productPresentationsArray = jsonObject.optJSONArray("product_list");
                    for (int index = 0; index < productPresentationsArray.length(); index++) {
                        JSONObject object = productPresentationsArray.optJSONObject(index);
                        HomeDataInfo.HotArticlesBean newArticlesBean = gson.fromJson(object.toString(), HomeDataInfo.HotArticlesBean.class);
                        productPresentationListSize.add(newArticlesBean);
                    }
                    productAdapter.notifyDataSetChanged();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
