/*
 * Category data flows from the launching Intent into a POST. Its response is parsed with Gson and
 * appended to studyMainVideoListSize, the list that the RecyclerView adapter renders by reference.
 * Row taps read the same list by position to open the details screen. Any progress dialog held in
 * OtherUtil.pd is replaced when the request starts, and stopped on response, error or completion.
 */
package com.cymerex.customteam_yjs.main.study.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.adapter.StudyMainVideoAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoListInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the courses of one category, named by the "type_name" and "type_id" extras; a single
 * request fills the list when the screen is created.
 */
public class VideoTypeActivity extends BaseActivity {
    private Intent intent;
    private int page = 1;
    private String titleName;
    private int titleId;
    private int total = 0;
    private RecyclerView videoTypeList;
    private StudyMainVideoAdapter studyMainVideoAdapter;
    /**
     * Shared with the adapter: rows are added here and the adapter is then notified, so the
     * positions given to click callbacks index this list.
     */
    private List<VideoListInfo.CourseListBean> studyMainVideoListSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_type);
        setStatusBar(-1);
        // initData runs first, so the request is already started when initView builds the list and
        // the adapter that onResponse notifies.
        initData();
        initView();
    }

    private void initData() {
        titleName = getIntent().getStringExtra("type_name");
        setTitle(titleName, false, 0, "");
        // A missing "type_id" extra yields 0, which is still sent as cate_id=0.
        titleId = getIntent().getIntExtra("type_id", 0);
        getVideoTypeData(titleId);
    }

    private void initView() {
        videoTypeList = findViewById(R.id.video_type_list);
        videoTypeList.setLayoutManager(new LinearLayoutManager(mContext));
        studyMainVideoAdapter = new StudyMainVideoAdapter(mContext, studyMainVideoListSize, 0);
        videoTypeList.setAdapter(studyMainVideoAdapter);

        studyMainVideoAdapter.setOnItemClickListener(new StudyMainVideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Opens the details screen directly with the course's id as "class_id"; no access
                // check is made on this screen.
                intent = new Intent(mContext, StartUpBusinessDetailsActivity.class);
                intent.putExtra("class_id", studyMainVideoListSize.get(position).getId());
                startActivity(intent);
            }
        });
    }

    //请求数据
    private void getVideoTypeData(int cateId) {
        // The category id travels in the query string, while the form body is built from an empty
        // map.
        String url = "https://app.example/course/lst?cate_id=" + cateId;
        Map map = new HashMap<String, String>();
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        // Closing any earlier dialog first keeps at most one progress dialog
                        // referenced by OtherUtil.pd.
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
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Only code 0 counts as success; any other code shows the server's "msg"
                        // as a toast. On success, course_total is stored in total, and courses are
                        // appended after any rows already in the list rather than replacing them.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            total = jsonObject.optInt("course_total");
                            JSONArray jsonArray = jsonObject.optJSONArray("course_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                // Each array element is turned back into a JSON string so that
                                // Gson can map it onto CourseListBean.
                                VideoListInfo.CourseListBean videoListBean = gson.fromJson(object.toString(), VideoListInfo.CourseListBean.class);
                                studyMainVideoListSize.add(videoListBean);
                            }
                            studyMainVideoAdapter.notifyDataSetChanged();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });

    }
}
