/*
 * Shows a product showroom: it loads the top-level category list once, then pages through products
 * for the chosen category into a two-column grid. Categories go into two views with the same items
 * in the same order: a horizontal strip and a three-column popup grid. A selection in either view
 * updates both views' highlight and reloads from page 1. Pull-to-refresh and load-more reuse
 * `type` and `page` to call `getProductPresentationData`. That method appends each response to the
 * shared product list, and it uses `listGeneration` to drop replies for a list that has since been
 * reset.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.cymerex.customteam_yjs.main.home.adapter.ArticleTypeAdapter;
import com.cymerex.customteam_yjs.main.home.adapter.ProductAdapter;
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;
import com.cymerex.customteam_yjs.main.study.adapter.StudyMainTypeAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoClassListInfo;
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
 * 产品展厅
 */

public class ProductPresentationActivity extends BaseActivity {
    private SmartRefreshLayout productPresentationRecordLayout;
    private LinearLayout productPresentationTypeLayout;
    private RecyclerView productPresentationTypeList;
    private StudyMainTypeAdapter studyMainTypeAdapter;
    private RecyclerView productPresentationList;
    private ProductAdapter productAdapter;
    private LinearLayout productPresentationAllType;
    private RecyclerView productPresentationType;
    private ArticleTypeAdapter studyMainTypeAdapters;
    /**
     * Current page number, starting at 1. Load-more raises it, and a failed request for a later
     * page lowers it again.
     */
    private int page = 1;
    /**
     * Holds `product_total` from the latest accepted response; load-more compares the loaded row
     * count against it.
     */
    private int total = 0;
    /**
     * Backs the horizontal strip. Both click handlers look up the category id here by adapter
     * position, so it must stay in step with `productPresentationTypeListSizes`.
     */
    private List<VideoClassListInfo> productPresentationTypeListSize = new ArrayList<>();
    private List<HomeDataInfo.HotArticlesBean> productPresentationListSize = new ArrayList<>();
    /**
     * Gate against opening the detail screen twice from quick taps. The item click clears it and
     * `onResume` sets it again.
     */
    private boolean articleType = true;
    private Intent intent;
    //显示上次刷新时间
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private int time;//时间
    /**
     * Backs the popup grid; it receives the same objects, in the same order, as
     * `productPresentationTypeListSize`.
     */
    private List<VideoClassListInfo> productPresentationTypeListSizes = new ArrayList<>();
    /**
     * Category id used by refresh and load-more. It stays 0, the id sent for the first load, until
     * a category is picked.
     */
    private int type;
    /**
     * Bumped by every page-1 request, so responses for a list that was reset since are dropped.
     */
    private int listGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_presentation);
        setStatusBar(Color.WHITE);
        setTitle("产品展厅", false, 0, "");
        // `initData` starts the category request before the views are looked up. Its response
        // handler uses the layouts and adapters that `initView` assigns.
        initData();
        initView();
    }

    /**
     * 如果再次进入则重新布尔
     */
    @Override
    protected void onResume() {
        articleType = true;
        super.onResume();
    }

    private void initData() {
        getProductPresentationCateData();
    }

    private void initView() {
        productPresentationRecordLayout = findViewById(R.id.product_presentation_record_layout);
        productPresentationTypeLayout = findViewById(R.id.product_presentation_type_layout);
        productPresentationTypeList = findViewById(R.id.product_presentation_type_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productPresentationTypeList.setLayoutManager(linearLayoutManager);
        // The adapter gets the list object itself, so rows added later appear once
        // `notifyDataSetChanged` is called. The lists are never reassigned.
        studyMainTypeAdapter = new StudyMainTypeAdapter(mContext, productPresentationTypeListSize, 1);
        productPresentationTypeList.setAdapter(studyMainTypeAdapter);
        //默认第一项被选中
        studyMainTypeAdapter.setSelectedPosition(0);
        studyMainTypeAdapter.notifyDataSetChanged();

        /**
         * 弹出分类二级
         */
        findViewById(R.id.product_presentation_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full category grid as an overlay; tapping the overlay layout or its
                // close icon hides it again.
                productPresentationAllType.setVisibility(View.VISIBLE);
            }
        });
        productPresentationList = findViewById(R.id.product_presentation_list);
        //两列的列表
        GridLayoutManager gridLayoutManagerOne = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        productPresentationList.setLayoutManager(gridLayoutManagerOne);
        productAdapter = new ProductAdapter(mContext, productPresentationListSize);
        productPresentationList.setAdapter(productAdapter);
        /**
         * 分类选择列表开始
         */
        productPresentationAllType = findViewById(R.id.product_presentation_all_type);
        productPresentationAllType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productPresentationAllType.setVisibility(View.GONE);
            }
        });
        productPresentationType = findViewById(R.id.product_presentation_type);
        //三列的列表
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        productPresentationType.setLayoutManager(gridLayoutManager);
        studyMainTypeAdapters = new ArticleTypeAdapter(mContext, productPresentationTypeListSizes);
        productPresentationType.setAdapter(studyMainTypeAdapters);

        findViewById(R.id.product_presentation_type_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productPresentationAllType.setVisibility(View.GONE);
            }
        });

        studyMainTypeAdapters.setOnItemClickListener(new ArticleTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The same position is valid in both adapters because their lists hold identical
                // items in identical order.
                studyMainTypeAdapter.setSelectedPosition(position);
                studyMainTypeAdapter.notifyDataSetChanged();
                studyMainTypeAdapters.setSelectedPosition(position);
                studyMainTypeAdapters.notifyDataSetChanged();
                productPresentationAllType.setVisibility(View.GONE);
                // Scrolls the strip so the category just chosen in the grid is visible there too.
                productPresentationTypeList.scrollToPosition(position);
                // The old rows are cleared here and the adapter is told at once; the new page is
                // shown when the response handler notifies it again.
                productPresentationListSize.clear();
                productAdapter.notifyDataSetChanged();
                page = 1;
                // The id comes from the strip's list. This is correct for a grid position only
                // because both lists are filled together.
                type = productPresentationTypeListSize.get(position).getId();
                getProductPresentationData(type, page);
                // Re-enables load-more, which may have been switched off when the previous
                // category ran out of rows.
                productPresentationRecordLayout.setLoadmoreFinished(false);
            }
        });
        studyMainTypeAdapter.setOnItemClickListener(new StudyMainTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Does the same as the grid handler except that no popup needs closing and no
                // scrolling is needed.
                studyMainTypeAdapter.setSelectedPosition(position);
                studyMainTypeAdapter.notifyDataSetChanged();
                studyMainTypeAdapters.setSelectedPosition(position);
                studyMainTypeAdapters.notifyDataSetChanged();
                productPresentationListSize.clear();
                productAdapter.notifyDataSetChanged();
                page = 1;
                type = productPresentationTypeListSize.get(position).getId();
                getProductPresentationData(type, page);
                productPresentationRecordLayout.setLoadmoreFinished(false);
            }
        });
        //产品展厅列表点击
        productAdapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The first tap clears the gate, so later taps are ignored until `onResume` runs
                // after returning from the detail screen.
                if (articleType) {
                    articleType = false;
                    intent = new Intent(mContext, ProductDetailsActivity.class);
                    // The product id is passed under the extra key "article_id".
                    intent.putExtra("article_id", productPresentationListSize.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        /**
         *  最后刷新时间
         */
        time = new Random().nextInt(60 * 60 * 24 * 7 * 1000);
        mClassicsHeader = (ClassicsHeader) productPresentationRecordLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));// 模拟上一次刷新时间
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));//设置时间显示格式
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // Keeps the header's progress drawable, using its first layer when it is a LayerDrawable.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //刷新界面，加载数据
        productPresentationRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh clears the rows and restarts at page 1 with the current `type`.
                productPresentationListSize.clear();
                productAdapter.notifyDataSetChanged();
                page = 1;
                getProductPresentationData(type, page);
                // The refresh animation ends right away, before the response arrives; the handler
                // fills the list later.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        productPresentationRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more spinner is closed before deciding, so a pull either disables
                // further loading or starts the next page in the background.
                refreshlayout.finishLoadmore();
                // Paging stops only when the loaded count reaches product_total. With
                // count=10 and a total of 25, pages 1 to 3 bring the list to 25, and the next pull
                // marks loading as finished instead of asking for page 4.
                if (productPresentationListSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // If this request fails, `onError` decrements `page` again, so the next pull
                    // retries the same page. For example, page 2 failing sets `page` back to 1,
                    // and the next pull asks for page 2 again.
                    page++;
                    getProductPresentationData(type, page);
                }
            }
        });
    }

    /**
     * 获取产品展厅分类列表
     */
    private void getProductPresentationCateData() {
        // `pid=0` requests the top-level categories. The handler appends to both lists, so it
        // relies on this method running once, from `onCreate`.
        String url = "https://shop.example/product/cate/lst?pid=0";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // `OtherUtil.pd` is one shared progress dialog for both requests. Any open
                        // one is closed first so only one is ever showing.
                        if(OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(OtherUtil.pd != null)
                            OtherUtil.stopPD();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if(OtherUtil.pd != null)
                            OtherUtil.stopPD();

                        // Code 0 means success; any other code shows the server's `msg` as a
                        // toast.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = response.optJSONArray("data");
                            // The popup grid is hidden here; the strip shows only when categories
                            // came back.
                            if (jsonArray.length() == 0) {
                                productPresentationTypeLayout.setVisibility(View.GONE);
                                productPresentationAllType.setVisibility(View.GONE);
                            } else {
                                productPresentationTypeLayout.setVisibility(View.VISIBLE);
                                productPresentationAllType.setVisibility(View.GONE);
                                // "全部" is added at the head of both lists only when real
                                // categories exist, which matches the default strip selection of
                                // position 0.
                                productPresentationTypeListSize.add(new VideoClassListInfo(0, 0, "全部", 0, "", 1));
                                productPresentationTypeListSizes.add(new VideoClassListInfo(0, 0, "全部", 0, "", 1));
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                VideoClassListInfo cateInfo = gson.fromJson(object.toString(), VideoClassListInfo.class);
                                productPresentationTypeListSize.add(cateInfo);
                                productPresentationTypeListSizes.add(cateInfo);
                            }
                            // Both adapters are notified because each one wraps its own list.
                            studyMainTypeAdapter.notifyDataSetChanged();
                            studyMainTypeAdapters.notifyDataSetChanged();

                            // Every branch requests page 1 of category 0. The branches differ only
                            // in hiding the strip when it would hold at most one entry.
                            if (productPresentationTypeListSize.size() <= 0) {
                                productPresentationTypeLayout.setVisibility(View.GONE);
                                page = 1;
                                getProductPresentationData(0, page);

                            } else if (productPresentationTypeListSize.size() == 1) {
                                productPresentationTypeLayout.setVisibility(View.GONE);
                                page = 1;
                                getProductPresentationData(0, page);
                            } else {
                                page = 1;
                                getProductPresentationData(0, page);
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 产品展厅列表数据
     *
     * @param id   分类id
     * @param page 页码
     */
    private void getProductPresentationData(int id, int page) {
        // The page size is fixed at 10, which matches the paging example in the load-more
        // listener.
        String url = "https://shop.example/product/lst?count=10&cate_id=" + id + "&page=" + page;
        // Only a page-1 request starts a new list, so only it moves to a new generation. Later
        // pages inherit the current one.
        if (page == 1)
            listGeneration++;
        // These are copied into finals so the callbacks can compare them against the fields when
        // the reply arrives. For example, tapping category A (generation 5) and then B (generation
        // 6) makes A's late reply carry 5, and it is dropped.
        final int generation = listGeneration;
        final int requestPage = page;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        if(OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        // The page is rolled back only when no reset has happened since the
                        // request and it asked for page 2 or later. A failed page 1 leaves `page`
                        // at 1.
                        if (generation == listGeneration && requestPage > 1)
                            ProductPresentationActivity.this.page--;
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if(OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        // The stale check comes after the dialog is closed, so a dropped reply
                        // still dismisses the spinner.
                        if (generation != listGeneration)
                            return;
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");

                            // `total` is overwritten on every accepted page, so the load-more
                            // check uses the latest count from the server.
                            total = jsonObject.optInt("product_total");
                            JSONArray jsonArray = jsonObject.optJSONArray("product_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                HomeDataInfo.HotArticlesBean newArticlesBean = gson.fromJson(object.toString(), HomeDataInfo.HotArticlesBean.class);
                                // Rows are appended, never replaced. Callers that start a new list
                                // must clear `productPresentationListSize` first, as the click and
                                // refresh handlers do.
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
