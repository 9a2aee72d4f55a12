/*
 * Shows one training course's cover, title, member badge, counts, summary and list of sections,
 * loaded from the server with the stored user token and the class_id extra. onCreate binds the
 * views and the adapter once over a list the activity owns. onResume requests the course each time
 * the page comes back, and the response clears and refills that same list before notifying the
 * adapter. A tapped section opens the audio or video detail page with its id; the video page also
 * gets the course id and the cover image remembered from the last response.
 */
package com.cymerex.customteam_yjs.main.study.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.adapter.StartUpBusinessDetailsAdapter;
import com.cymerex.customteam_yjs.main.study.model.StartUpBusinessDetailsInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 创业培训课详情：课程介绍和小节列表。由课程列表、搜索和首页横幅带 class_id 打开；点一节视频进入
 * VideoDetailsActivity，音频进入 Mp3DetailsActivity。
 */
public class StartUpBusinessDetailsActivity extends BaseActivity {
    private Intent intent;
    private String token;
    /**
     * Read from the class_id extra in onResume, 0 when the extra is absent, and passed on to the
     * video page.
     */
    private int classId;
    /**
     * Cover URL from the latest successful response; it is null until one arrives, so a tap before
     * that passes a null share_image.
     */
    private String classImage;

    private ImageView startUpBusinessDetailsImage;
    private TextView startUpBusinessDetailsTitle;
    private TextView startUpBusinessDetailsVip;
    private TextView startUpBusinessDetailsAltogether;
    private TextView startUpBusinessDetailsFrequency;
    private TextView startUpBusinessDetailsContent;
    private RecyclerView startUpBusinessDetailsList;
    private StartUpBusinessDetailsAdapter startUpBusinessDetailsAdapter;
    /**
     * Only cleared and refilled in place, never reassigned, and onClick indexes into it, so a
     * tapped position maps to the section last loaded.
     */
    private List<StartUpBusinessDetailsInfo.VideoListBean> startUpBusinessDetailsListSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_business_details);
        setStatusBar(-1);
        setTitle("课程详情", false, 0, "");
        // Views and the adapter are set up here, before onResume sends the first request, so they
        // exist when the response arrives.
        initView();
    }

    /**
     * 每次回到本页都重新请求，买过的小节回来后显示“已购”。
     */
    @Override
    protected void onResume() {
        // Token and id are read on every resume rather than once, so each request uses the current
        // stored token.
        token = sp.getString("user_token", "");
        classId = getIntent().getIntExtra("class_id", 0);
        getCourseDetailsData(token, classId);
        super.onResume();
    }

    private void initView() {
        startUpBusinessDetailsImage = findViewById(R.id.start_up_business_details_image);
        startUpBusinessDetailsTitle = findViewById(R.id.start_up_business_details_title);
        startUpBusinessDetailsVip = findViewById(R.id.start_up_business_details_vip);
        startUpBusinessDetailsAltogether = findViewById(R.id.start_up_business_details_altogether);
        startUpBusinessDetailsFrequency = findViewById(R.id.start_up_business_details_frequency);
        startUpBusinessDetailsContent = findViewById(R.id.start_up_business_details_content);
        startUpBusinessDetailsList = findViewById(R.id.start_up_business_details_list);
        startUpBusinessDetailsList.setNestedScrollingEnabled(false);
        startUpBusinessDetailsList.setLayoutManager(new LinearLayoutManager(mContext));
        startUpBusinessDetailsAdapter = new StartUpBusinessDetailsAdapter(mContext, startUpBusinessDetailsListSize);
        startUpBusinessDetailsList.setAdapter(startUpBusinessDetailsAdapter);

        startUpBusinessDetailsAdapter.setOnItemClickListener(new StartUpBusinessDetailsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                StartUpBusinessDetailsInfo.VideoListBean videoListBean = startUpBusinessDetailsListSize.get(position);
                // Only kind 1 goes to the audio page; any other value, 0 included, opens the video
                // page.
                if (videoListBean.getKind() == 1) {//音频
                    intent = new Intent(mContext, Mp3DetailsActivity.class);
                } else {//视频
                    intent = new Intent(mContext, VideoDetailsActivity.class);
                    intent.putExtra("class_id", classId);
                    intent.putExtra("share_image", classImage);
                }
                // Both pages get the section id as video_id; only the video page also gets
                // class_id and share_image.
                intent.putExtra("video_id", videoListBean.getId());
                startActivity(intent);
            }
        });
    }

    //课程详情
    private void getCourseDetailsData(String token, int classId) {
        // OkHttpUtils.resolve may replace this scheme, host and port; the path and the id and
        // token query stay.
        String url = "https://app.example/course?id=" + classId + "&token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // A dialog still open from an earlier request is closed first, so only one
                // progress dialog is ever shown.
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
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // Code 0 is success; any other code shows the server's msg text, which optString
                // turns into empty text when absent.
                if (response.optInt("code") == 0) {
                    StartUpBusinessDetailsInfo info = new Gson().fromJson(response.optJSONObject("data").toString(), StartUpBusinessDetailsInfo.class);
                    StartUpBusinessDetailsInfo.CourseBean course = info.getCourse();
                    classImage = course.getTitle_img();
                    glideRequest.load(classImage).apply(ActionAPI.myOptions).into(startUpBusinessDetailsImage);
                    startUpBusinessDetailsTitle.setText(course.getTitle());
                    // The badge shows for any nonzero is_member, not only 1.
                    startUpBusinessDetailsVip.setVisibility(course.getIs_member() == 0 ? View.GONE : View.VISIBLE);
                    startUpBusinessDetailsAltogether.setText("共" + course.getVideo_count() + "节");
                    startUpBusinessDetailsFrequency.setText(course.getWatch_count() + "次播放");
                    startUpBusinessDetailsContent.setText(course.getSummary());
                    // Clearing before addAll makes each resume replace the rows instead of
                    // appending to them; notifyDataSetChanged then redraws the whole list.
                    startUpBusinessDetailsListSize.clear();
                    startUpBusinessDetailsListSize.addAll(info.getVideo_list());
                    startUpBusinessDetailsAdapter.notifyDataSetChanged();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
