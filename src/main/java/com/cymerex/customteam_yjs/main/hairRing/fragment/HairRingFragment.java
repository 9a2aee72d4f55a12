/*
 * Shows a feed of posts with images, filtered by category, with pull-to-refresh and paging. It
 * also lets the user like, collect, forward and preview the images of each post. Opening the view
 * starts two requests: one for the category list and one for page 1 of the feed. Tapping a
 * category in the horizontal strip or in the three-column grid resets paging and reloads page 1
 * for that category. Pages are appended to both the adapter and a parallel list, and the parallel
 * list's size is compared with the server's total to decide whether to load more. A generation
 * counter discards page responses that belong to a feed that has since been reloaded.
 */
package com.cymerex.customteam_yjs.main.hairRing.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewHolder;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.hairRing.activity.CircleFriendAddActivity;
import com.cymerex.customteam_yjs.main.hairRing.activity.CircleFriendTransmitActivity;
import com.cymerex.customteam_yjs.main.hairRing.adapter.ArticleTypeAdapter;
import com.cymerex.customteam_yjs.main.hairRing.model.CircleFriendInfo;
import com.cymerex.customteam_yjs.main.study.adapter.StudyMainTypeAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoClassListInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment state is shared by the view callbacks and the network callbacks below. Page number,
 * category, total and generation are written both by user actions and by responses.
 */
public class HairRingFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks, BGANinePhotoLayout.Delegate {

    private SmartRefreshLayout circleFriendRecordLayout;
    private RecyclerView circleFriendTypeList,circleFriendList,circleFriendAllTypeList;
    private StudyMainTypeAdapter studyMainTypeAdapter;
    private MomentAdapter mMomentAdapter;
    private LinearLayout circleFriendAllTypeLayout;
    private Drawable mDrawableProgress;
    private ClassicsHeader mClassicsHeader;
    /**
     * page is the last page requested, starting at 1. activityType is the category id sent with
     * every feed request. total is the item count from the latest accepted page response. time is
     * a random millisecond offset used only for the refresh header.
     */
    private int page =1,activityType,total=0,time;
    /**
     * Incremented on every page-1 request. Each request captures the value at send time, and a
     * response is applied only if the value is still the same when it arrives.
     */
    private int feedGeneration;
    private String token;
    /**
     * The nine-photo layout tapped last. photoPreviewWrapper reads it, including when the
     * permission library calls it again after a grant.
     */
    private  BGANinePhotoLayout mCurrentClickNpl;

    private ArticleTypeAdapter studyMainTypeAdapters;
    /**
     * Backs the horizontal category strip. It receives the same entries in the same order as
     * productPresentationTypeListSizes, so a position means the same category in both lists.
     */
    private List< VideoClassListInfo> productPresentationTypeListSize = new ArrayList<>();
    /**
     * Mirrors the items added to mMomentAdapter. Only its size is read, by the load-more check
     * against total, so it must be cleared whenever the adapter is cleared.
     */
    private List<CircleFriendInfo.FeelingListBean> circleFriendListSizes = new ArrayList<>();
    /**
     * Backs the category grid. Both click handlers also use it to turn a tapped position into a
     * category id.
     */
    private List<VideoClassListInfo> productPresentationTypeListSizes = new ArrayList<VideoClassListInfo>();
    /**
     * Request code passed when starting the add activity for a result.
     */
    private static final int REQUEST_CODE_ADD_MOMENT = 1;

    /**
     * initData runs before initView, so both requests are sent first. Their response handlers use
     * the adapters and the refresh layout that initView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hair_ring,container,false);
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // The token is read again on every resume, so later requests use the currently stored
        // value.
        token = sp.getString("user_token", "");
        // A stored flag of 1 triggers a single auto refresh, which runs the refresh listener and
        // reloads page 1. The flag is reset to 0 and committed, so the next resume does not
        // refresh again.
        if(sp.getInt("circle_friend_add_ok",0)==1){
            circleFriendRecordLayout.autoRefresh();
            editor.putInt("circle_friend_add_ok",0);
            editor.commit();
        }
        super.onResume();
    }
    /**
     * Resets every list and the paging state, then starts the category request and the first feed
     * request with category 0 and page 1.
     */
    private void initData(){
        token = sp.getString("user_token", "");
        // Clearing both lists first means the category response cannot append its entries after
        // entries left over from an earlier view.
        productPresentationTypeListSize.clear();
        productPresentationTypeListSizes.clear();
        getFeelingAllType();
        activityType = 0;
        circleFriendListSizes.clear();
        page =1;
        getFeelingData(activityType,page,token);
    }
    private void initView(View view){
        circleFriendRecordLayout = view.findViewById(R.id.circle_friend_record_layout);
        circleFriendTypeList = view.findViewById(R.id.circle_friend_type_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The strip scrolls horizontally. The grid panel below shows the same categories three per
        // row.
        circleFriendTypeList.setLayoutManager(linearLayoutManager);
        studyMainTypeAdapter = new StudyMainTypeAdapter(getActivity(),productPresentationTypeListSize,1);
        circleFriendTypeList.setAdapter(studyMainTypeAdapter);
        view.findViewById(R.id.circle_friend_type_icon).setOnClickListener(this);


        circleFriendList = view.findViewById(R.id.circle_friend_list);
        circleFriendList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // BGARecyclerViewAdapter takes the RecyclerView in its constructor. The adapter is then
        // also set on that RecyclerView.
        mMomentAdapter = new MomentAdapter(circleFriendList);
        circleFriendList.setAdapter(mMomentAdapter);


        circleFriendAllTypeLayout = view.findViewById(R.id.circle_friend_all_type_layout);
        circleFriendAllTypeLayout.setOnClickListener(this);
        circleFriendAllTypeList = view.findViewById(R.id.circle_friend_all_type_list);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),3, GridLayoutManager.VERTICAL, false);
        circleFriendAllTypeList.setLayoutManager(gridLayoutManager);
        studyMainTypeAdapters = new ArticleTypeAdapter(getActivity(),productPresentationTypeListSizes);
        circleFriendAllTypeList.setAdapter(studyMainTypeAdapters);
        view.findViewById(R.id.circle_friend_all_type_icon).setOnClickListener(this);

        view.findViewById(R.id.circle_friend_add_icon).setOnClickListener(this);

        // A grid tap selects the same position in both adapters and hides the grid panel. It then
        // scrolls the strip so the chosen entry is visible and reloads page 1 for the chosen
        // category.
        studyMainTypeAdapters.setOnItemClickListener(new ArticleTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                studyMainTypeAdapter.setSelectedPosition(i);
                studyMainTypeAdapter.notifyDataSetChanged();
                studyMainTypeAdapters.setSelectedPosition(i);
                studyMainTypeAdapters.notifyDataSetChanged();
                circleFriendAllTypeLayout.setVisibility(View.GONE);
                circleFriendTypeList.scrollToPosition(i);
                // The mirror list and the adapter are cleared together so the load-more count
                // starts again from 0.
                circleFriendListSizes.clear();
                mMomentAdapter.clear();
                page =1;
                // The index is looked up in the grid's list. This is valid for strip taps too,
                // because both lists hold the same entries in the same order.
                activityType = productPresentationTypeListSizes.get(i).getId();
                getFeelingData(activityType,page,token);
                // Reopens load more, which may have been closed when a previous category reached
                // its total.
                circleFriendRecordLayout.setLoadmoreFinished(false);
            }
        });
        // A strip tap does the same reset and reload as a grid tap. It does not touch the grid
        // panel's visibility or scroll the strip.
        studyMainTypeAdapter.setOnItemClickListener(new StudyMainTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                studyMainTypeAdapter.setSelectedPosition(i);
                studyMainTypeAdapter.notifyDataSetChanged();
                studyMainTypeAdapters.setSelectedPosition(i);
                studyMainTypeAdapters.notifyDataSetChanged();
                mMomentAdapter.clear();
                circleFriendListSizes.clear();
                page =1;
                activityType = productPresentationTypeListSizes.get(i).getId();
                getFeelingData(activityType,page,token);
                circleFriendRecordLayout.setLoadmoreFinished(false);
            }
        });


        // The bound is 7*24*3600*1000 = 604,800,000 ms, which fits in an int. The header therefore
        // shows a last-update time up to seven days before now.
        time = new Random().nextInt(7*24*3600*1000);

        mClassicsHeader = (ClassicsHeader) circleFriendRecordLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // Takes the header's progress image drawable. When it is a LayerDrawable, the first layer
        // is kept instead.
        mDrawableProgress = ((ImageView)mClassicsHeader.getProgressView()).getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable)mDrawableProgress).getDrawable(0);
        }

        // A pull resets the page and both lists, then requests page 1. The new page-1 request
        // bumps feedGeneration, so any earlier page still in flight is discarded.
        circleFriendRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mMomentAdapter.clear();
                circleFriendListSizes.clear();
                page = 1;
                getFeelingData(activityType,page,token);
                // The header is closed straight away and does not wait for the response. Resetting
                // the load-more-finished flag lets paging resume after a previous category or feed
                // ran out.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        // The footer is closed before the next page is requested. Paging stops once the number of
        // collected items reaches the total the server last reported. A smaller count asks for the
        // next page.
        circleFriendRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                // Example with total 23 and pages of 10. After page 1 the count is 10, and 10 < 23
                // asks for page 2. After page 2 the count is 20, and 20 < 23 asks for page 3.
                // After page 3 the count is 23, and 23 >= 23 marks load more as finished.
                if(circleFriendListSizes.size() >= total){
                    refreshlayout.setLoadmoreFinished(true);
                }else {
                    page =page + 1;
                    getFeelingData(activityType,page,token);
                }
            }
        });



    }
    /**
     * Two views hide the grid panel: its close icon and the panel itself. The strip's icon shows
     * the panel. The add icon opens the add screen for a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.circle_friend_type_icon:
                circleFriendAllTypeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.circle_friend_all_type_icon:
                circleFriendAllTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.circle_friend_all_type_layout:
                circleFriendAllTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.circle_friend_add_icon:
                startActivityForResult(new Intent(getActivity(), CircleFriendAddActivity.class), REQUEST_CODE_ADD_MOMENT);
                break;
            default:
                break;
        }
    }
    /**
     * EasyPermissions uses this code to route grant and deny results back here and to pick the
     * annotated method to rerun.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;

    /**
     * After the permission is granted, EasyPermissions calls this method again with the same
     * mCurrentClickNpl. The null check covers a call before any image has been tapped.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PREVIEW)
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        File downloadDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without the permission, the request is made instead, and a grant brings control back to
        // this method through the annotation.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // One image opens the single-image preview. More than one opens the multi-image
            // preview at the tapped position. With zero images nothing happens.
            if (mCurrentClickNpl.getItemCount() == 1) {
                // 预览单张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), null,
                        mCurrentClickNpl.getCurrentClickItem()));
            } else if (mCurrentClickNpl.getItemCount() > 1) {
                // 预览多张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), null,
                        mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
            }
        } else {
            EasyPermissions.requestPermissions(this, "图片预览需要以下权限:\n\n1.访问设备上的照片",REQUEST_CODE_PERMISSION_PHOTO_PREVIEW, perms);
        }
    }
    /**
     * Forwarding to EasyPermissions is what leads to onPermissionsGranted, onPermissionsDenied and
     * the annotated retry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Left empty because a grant for this code already reruns photoPreviewWrapper through the
     * annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            showToast("您拒绝了「图片预览」所需要的相关权限!");
        }
    }

    /**
     * Remembers which layout was tapped before starting the preview or the permission request,
     * because both paths read it.
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * Returning true consumes the long press, and nothing else happens.
     */
    @Override
    public boolean onLongClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        return true;
    }

    /**
     * Binds one post per row. Rows are reused, so every view state that fillData sets in one
     * branch is reset in the other.
     */
    private class MomentAdapter extends BGARecyclerViewAdapter<CircleFriendInfo.FeelingListBean> {
        public MomentAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_circle_friend);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, final CircleFriendInfo.FeelingListBean feelingListBean) {
            View itemCircleFriendView = helper.getView(R.id.item_circle_friend_view);
            // Hidden only on the first row. The else branch is needed because a recycled view may
            // come back with it hidden.
            if(position == 0){
                itemCircleFriendView.setVisibility(View.GONE);
            }else {
                itemCircleFriendView.setVisibility(View.VISIBLE);
            }
            ImageView itemCircleFriendAvatar = helper.getView(R.id.item_circle_friend_avatar);
            // TextUtils.isEmpty treats null and "" alike. Either case shows the app's bundled logo
            // instead of a remote avatar.
            if(TextUtils.isEmpty(feelingListBean.getAvatar())){
                glideRequest.load(R.mipmap.hair_ring_logo).apply(ActionAPI.circleOptions).into(itemCircleFriendAvatar);
            }else {
                glideRequest.load(feelingListBean.getAvatar()).apply(ActionAPI.circleOptions).into(itemCircleFriendAvatar);
            }
            // An empty or null nick name falls back to a fixed placeholder name.
            if(TextUtils.isEmpty(feelingListBean.getNick_name())){
                helper.setText(R.id.item_circle_friend_username,"张老师");
            }else {
                helper.setText(R.id.item_circle_friend_username,feelingListBean.getNick_name());
            }
            helper.setText(R.id.item_circle_friend_time, TimeUtil.converFromSecondTime(feelingListBean.getCreate_time()));
            // The same three extras are sent as by the transmit layout below. The image extra is
            // the raw pipe-separated string, not a split list.
            helper.getView(R.id.item_circle_friend_transmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CircleFriendTransmitActivity.class);
                    intent.putExtra("vid",feelingListBean.getId());
                    intent.putExtra("content",feelingListBean.getContent());
                    intent.putExtra("image",feelingListBean.getImg());
                    startActivity(intent);
                }
            });

            final TextView itemCircleFriendContent = helper.getView(R.id.item_circle_friend_content);
            itemCircleFriendContent.setText(feelingListBean.getContent());
            // Resetting to 100 lines undoes any collapse left on a recycled row. That way the line
            // count measured below reflects the new text.
            itemCircleFriendContent.setMaxLines(100);
            final TextView itemCircleFriendUpAndDown = helper.getView(R.id.item_circle_friend_up_and_down);
            itemCircleFriendUpAndDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row keeps its own state in its text view: 6 lines means collapsed.
                    if(itemCircleFriendContent.getMaxLines() == 6){
                        itemCircleFriendUpAndDown.setText("收起");
                        itemCircleFriendContent.setMaxLines(100);
                    }else {
                        itemCircleFriendUpAndDown.setText("查看全部");
                        itemCircleFriendContent.setMaxLines(6);
                    }
                }
            });
            // Line count is known only after layout, so it is read in a pre-draw pass. The
            // listener removes itself first, so it runs once per bind and not on every frame.
            itemCircleFriendContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    itemCircleFriendContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    int line = itemCircleFriendContent.getLineCount();
                    // For example, text that lays out to 9 lines is cut to 6 and the toggle
                    // appears. Text of 6 lines or fewer hides the toggle.
                    if(line > 6){
                        itemCircleFriendContent.setMaxLines(6);
                        itemCircleFriendUpAndDown.setText("查看全部");
                        itemCircleFriendUpAndDown.setVisibility(View.VISIBLE);
                    }else {
                        itemCircleFriendUpAndDown.setVisibility(View.GONE);
                    }
                    return true;
                }
            });

            BGANinePhotoLayout ninePhotoLayout = helper.getView(R.id.item_circle_friend_photos);
            // Each bind passes the activity and this fragment as the delegate again, because
            // onViewRecycled cleared both.
            ninePhotoLayout.init(getActivity());
            ninePhotoLayout.setDelegate(HairRingFragment.this);
            // The regex needs the pipe escaped. For example, "a.jpg|b.jpg" gives two URLs. Null or
            // empty gives an empty array, so no photos are shown, and trailing empty pieces are
            // dropped by split.
            String[] arr = TextUtils.isEmpty(feelingListBean.getImg()) ? new String[0] : feelingListBean.getImg().split("\\|");
            ninePhotoLayout.setData(new ArrayList<String>(Arrays.asList(arr)));

            ImageView itemCircleFriendLikeIcon = helper.getView(R.id.item_circle_friend_like_icon);
            TextView itemCircleFriendLikeNumber = helper.getView(R.id.item_circle_friend_like_number);
            // Adding the empty string turns the value into a String, so the CharSequence overload
            // of setText is used and not the overload that takes an int resource id.
            itemCircleFriendLikeNumber.setText(""+feelingListBean.getLike_count());
            ImageView itemCircleFriendCollectIcon = helper.getView(R.id.item_circle_friend_collect_icon);
            TextView itemCircleFriendCollectNumber = helper.getView(R.id.item_circle_friend_collect_number);
            itemCircleFriendCollectNumber.setText(""+feelingListBean.getCollect_count());
            TextView itemCircleFriendTransmitNumber = helper.getView(R.id.item_circle_friend_transmit_number);
            itemCircleFriendTransmitNumber.setText(""+feelingListBean.getShare_count());


            // Only 0 counts as not liked, and any other value shows the liked icon and main
            // colour. Collected follows the same rule.
            if(feelingListBean.getLiked()==0){
                glideRequest.load(R.mipmap.item_circle_friend_no_like_icon).apply(ActionAPI.myOptions).into(itemCircleFriendLikeIcon);
                itemCircleFriendLikeNumber.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            }else {
                glideRequest.load(R.mipmap.item_circle_friend_yes_like_icon).apply(ActionAPI.myOptions).into(itemCircleFriendLikeIcon);
                itemCircleFriendLikeNumber.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            }
            if(feelingListBean.getCollected()==0){
                glideRequest.load(R.mipmap.item_circle_friend_no_collect_icon).apply(ActionAPI.myOptions).into(itemCircleFriendCollectIcon);
                itemCircleFriendCollectNumber.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            }else {
                glideRequest.load(R.mipmap.item_circle_friend_yes_collect_icon).apply(ActionAPI.myOptions).into(itemCircleFriendCollectIcon);
                itemCircleFriendCollectNumber.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            }
            // The request is chosen from the row's current flag. The flag is not changed locally;
            // the new state appears only when the feed reloads after success.
            helper.getView(R.id.item_circle_friend_like_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(feelingListBean.getLiked()==0){
                        getLikeYesData(token,feelingListBean.getId());
                    }else {
                        getLikeNoData(token,feelingListBean.getId());
                    }
                }
            });
            helper.getView(R.id.item_circle_friend_collect_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(feelingListBean.getCollected()==0){
                        getCollectYesData(token,feelingListBean.getId());
                    }else {
                        getCollectNoData(token,feelingListBean.getId());
                    }
                }
            });
            // Opens the same forward screen with the same extras as the transmit icon.
            helper.getView(R.id.item_circle_friend_transmit_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CircleFriendTransmitActivity.class);
                    intent.putExtra("vid",feelingListBean.getId());
                    intent.putExtra("content",feelingListBean.getContent());
                    intent.putExtra("image",feelingListBean.getImg());
                    startActivity(intent);
                }
            });
        }
        /**
         * Removes the activity and the fragment delegate from the photo layout while the row waits
         * in the pool. fillData sets both again on the next bind.
         */
        @Override
        public void onViewRecycled(BGARecyclerViewHolder holder) {
            super.onViewRecycled(holder);
            BGANinePhotoLayout ninePhotoLayout = holder.getViewHolderHelper().getView(R.id.item_circle_friend_photos);
            ninePhotoLayout.init(null);
            ninePhotoLayout.setDelegate(null);
        }
    }

    /*
    获取朋友圈所有分类
     */
    private void getFeelingAllType() {
        // On success, both category lists get a fixed first entry followed by the server's
        // categories in response order.
        String url = "https://api.example/feeling/cate/lst";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    // OtherUtil.pd is one shared dialog. Each request closes any open one before
                    // showing its own, and its response or error closes whichever dialog is open
                    // at that time.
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // A non-zero code shows the server's msg and leaves both lists unchanged.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = response.optJSONObject("data").optJSONArray("cate_list");
                            // Separate but equal entries are added to each list so that index i
                            // matches in the strip and in the grid.
                            productPresentationTypeListSize.add(new VideoClassListInfo(0,0,"全部",0, "",1));
                            productPresentationTypeListSizes.add(new VideoClassListInfo(0,0,"全部",0, "",1));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                VideoClassListInfo cateInfo = gson.fromJson(object.toString(), VideoClassListInfo.class);
                                productPresentationTypeListSize.add(cateInfo);
                                productPresentationTypeListSizes.add(cateInfo);
                            }

                            // Both adapters hold references to the lists filled above, so
                            // notifying them is enough to show the new entries.
                            studyMainTypeAdapter.notifyDataSetChanged();
                            studyMainTypeAdapters.notifyDataSetChanged();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
    /* 获取朋友圈列表*/
    private void getFeelingData(int cateId,int page,String token) {
        // Pages hold 10 items, and the category id, page and token are sent as query parameters.
        final String url = "https://api.example/feeling/lst?count=10&page="+page+"&cate_id="+cateId+"&token="+token;
        // Only a page-1 request starts a new generation. Later pages share the generation of the
        // page 1 before them, so they are still accepted while that feed stays current.
        if (page == 1) {
            feedGeneration++;
        }
        final int generation = feedGeneration;

        OkHttpUtils.get()
                .url(url)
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // The check comes after the dialog is closed, so a discarded response
                        // still closes the dialog. An error response is never discarded, because
                        // onError has no such check.
                        if (generation != feedGeneration) {
                            return;
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson =new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            CircleFriendInfo circleFriendInfo = gson.fromJson(jsonObject.toString(),CircleFriendInfo.class);
                            // total is overwritten by every current page response. It is the figure the
                            // load-more check compares against.
                            total = circleFriendInfo.getFeeling_total();
                            List<CircleFriendInfo.FeelingListBean> feelingListBeans = circleFriendInfo.getFeeling_list();
                            // Each item goes to both the mirror list and the adapter, keeping
                            // their sizes equal for the load-more check.
                            for (int i = 0; i < feelingListBeans.size(); i++) {
                                circleFriendListSizes.add(feelingListBeans.get(i));
                                mMomentAdapter.addLastItem(feelingListBeans.get(i));
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /* 点赞*/
    private void getLikeYesData(String token,int stageId) {
        // Sends a like for the given post id; the like-cancel, collect and collect-cancel methods
        // below follow the same pattern.
        final String url = "https://api.example/like/like";
        // A raw HashMap; its toString order is not specified, so the order of the encoded fields
        // is not fixed.
        Map map=new HashMap<String, Object>();
        map.put("kind",17);
        map.put("oid",stageId);
        map.put("token",token);

        // The form body is built from the map's toString text, passed through the TextUtil
        // helpers, and sent with a URL-encoded form media type.
        OkHttpUtils.postString().url(url)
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // On success, the whole feed is cleared and page 1 of the current category
                        // is reloaded, so counts and flags come fresh from the server. Rows from
                        // later pages need load more again.
                        if (response.optInt("code") == 0) {
                            mMomentAdapter.clear();
                            circleFriendListSizes.clear();
                            page =1;
                            getFeelingData(activityType,page,token);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
    /* 取消点赞*/
    private void getLikeNoData(String token,int stageId) {
        // Mirrors getLikeYesData but posts to the cancel endpoint. On success, it reloads page 1
        // in the same way.
        final String url = "https://api.example/like/unlike";
        Map map=new HashMap<String, Object>();
        map.put("kind",17);
        map.put("oid",stageId);
        map.put("token",token);

        OkHttpUtils.postString().url(url)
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // The same reset as the other actions: both lists are cleared before the
                        // page-1 reload, so the load-more count restarts at 0.
                        if (response.optInt("code") == 0) {
                            mMomentAdapter.clear();
                            circleFriendListSizes.clear();
                            page =1;
                            getFeelingData(activityType,page,token);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
    /* 收藏*/
    private void getCollectYesData(String token,int videoId) {
        // Same kind, oid and token fields as the like requests, put into the map in a different
        // order, which does not affect HashMap order.
        final String url = "https://api.example/collection/collect";
        Map map=new HashMap<String, Object>();
        map.put("token",token);
        map.put("kind",17);
        map.put("oid",videoId);
        OkHttpUtils.postString().url(url)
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // A successful collect reloads the feed like the like handlers do, and any
                        // other code shows the server's msg.
                        if (response.optInt("code") == 0) {
                            mMomentAdapter.clear();
                            circleFriendListSizes.clear();
                            page =1;
                            getFeelingData(activityType,page,token);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
    /* 取消收藏*/
    private void getCollectNoData(String token,int videoId) {
        // Cancels a collect. Its body and its success and failure handling match
        // getCollectYesData.
        final String url = "https://api.example/collection/cancel";
        Map map=new HashMap<String, Object>();
        map.put("token",token);
        map.put("kind",17);
        map.put("oid",videoId);
        OkHttpUtils.postString().url(url)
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // On success, the page-1 reload bumps feedGeneration, so a load-more page
                        // still in flight is discarded when it arrives.
                        if (response.optInt("code") == 0) {
                            mMomentAdapter.clear();
                            circleFriendListSizes.clear();
                            page =1;
                            getFeelingData(activityType,page,token);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });

    }
}
