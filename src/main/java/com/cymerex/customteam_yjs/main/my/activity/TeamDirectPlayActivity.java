/*
 * Collects the settings for starting a live broadcast and posts them to the begin endpoint. On
 * success it opens TeacherLiveActivity and closes itself. The user enters a title, an intro, an
 * optional 6-character password and an optional cover image; when the "type" extra is 1, the user
 * must also pick viewer levels from a grid loaded from the server. The cover goes through several
 * steps: tapping the image asks for storage permission, the photo is written to mTempFile, the
 * picked path is cropped 2:1 into uploadFile, that file is uploaded with the stored upload token,
 * and teamPhoto is set to the image URL. Each request shows and dismisses the shared static
 * progress dialog OtherUtil.pd.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.activity.TeacherLiveActivity;
import com.cymerex.customteam_yjs.main.my.adapter.TeamDirectPlayAdapter;
import com.cymerex.customteam_yjs.main.my.model.Model;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.CameraUtils;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.StringUtils;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明  直接开播
 */
public class TeamDirectPlayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "type" intent extra, defaulting to 0. It decides whether levels are fetched,
     * whether the level layout is shown, and which getLiveBegin overload runs.
     */
    private int type = 0;//1时加载查看权限
    private int roomId;//直播ID

    /**
     * Target file handed to CameraUtils.getPhoto, created in initView. It is also the fallback
     * path when the picker result carries no Uri.
     */
    private File mTempFile;
    private ImageView teamDirectPlayImage;//直播封面图
    private EditText teamDirectPlayEdit;//标题
    private TextView teamDirectPlayEditPs;//标题字数
    private EditText teamDirectPlayContent;//简介
    private TextView teamDirectPlayContentPs;//简介字数
    private EditText teamDirectPlayPassWord;//密码
    private LinearLayout teamDirectPlayWatchLevelLayout;//查看权限布局
    private RecyclerView teamDirectPlayWatchLevelList;//查看权限列表
    private TeamDirectPlayAdapter teamDirectPlayAdapter;//查看权限适配器
    /**
     * The same list instance is given to the adapter, so getLiveLevels can append to it and call
     * notifyDataSetChanged without rebinding. Each entry is a Model built from its array index and
     * title.
     */
    private List<Model> teamDirectPlayListSize = new ArrayList<>();
    private TextView teamDirectPlayOk;//确定开播
    /**
     * Assigned only in cropImage. The REQUEST_CROP branch reads it, so a crop must have been
     * launched first.
     */
    private File uploadFile;
    /**
     * Upload token read from preferences in initData, defaulting to an empty string.
     */
    private String qnToken;//七牛token
    private String qnImagePath;//七牛图片
    private String token;
    /**
     * Stays null until an upload succeeds; it then holds the "qn_image" preference prefix followed
     * by the returned hash. When it is null or empty, getLiveBegin leaves out title_img.
     */
    private String teamPhoto;//封面图

    //标题长度限制
    private static final int MAX_COUNT_ONE = 30;
    //简介长度限制
    private static final int MAX_COUNT_TWO = 150;
    /**
     * The stamp is taken once, when the activity is created, so every picture taken on this screen
     * uses the same file name, for example "cymerex" + 14 digits + "image.jpg"; its crop adds "crop_".
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    private String date = sDateFormat.format(new java.util.Date());
    private String IMAGE_NAME = "cymerex" + date + "image.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_direct_play);
        setStatusBar(Color.WHITE);
        setTitle("直接开播", false, 0, "");
        // initData must run before initView because initView reads type to show or hide the level
        // layout.
        initData();
        initView();
    }

    private void initData() {
        // The token falls back to an empty string when none is saved, and it is sent as-is.
        token = sp.getString("user_token", "");
        roomId = getIntent().getIntExtra("room_id", 0);
        type = getIntent().getIntExtra("type", 0);
        qnToken = sp.getString("qn_token", "");
        //获取对应级别
        if (type == 1) {
            getLiveLevels();
        }
    }

    private void initView() {
        teamDirectPlayImage = findViewById(R.id.team_direct_play_image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) teamDirectPlayImage.getLayoutParams();
        // Width is the screen width minus 32dp and height is half of that, giving a 2:1 frame. For
        // example, a 1080 px screen at 3x density gives 1080 − 96 = 984 by 492 px, matching the
        // 2:1 crop.
        params.width = App.screenWidth - DensityUtil.dp2px(32);
        params.height = (App.screenWidth - DensityUtil.dp2px(32)) / 2;
        teamDirectPlayImage.setLayoutParams(params);
        teamDirectPlayImage.setOnClickListener(this);
        teamDirectPlayEdit = findViewById(R.id.team_direct_play_edit);
        teamDirectPlayEditPs = findViewById(R.id.team_direct_play_edit_ps);
        teamDirectPlayContent = findViewById(R.id.team_direct_play_content);
        teamDirectPlayContentPs = findViewById(R.id.team_direct_play_content_ps);
        teamDirectPlayPassWord = findViewById(R.id.team_direct_play_pass_word);
        teamDirectPlayOk = findViewById(R.id.team_direct_play_ok);
        teamDirectPlayOk.setOnClickListener(this);
        teamDirectPlayWatchLevelLayout = findViewById(R.id.team_direct_play_watch_level_layout);
        if (type == 0) {
            teamDirectPlayWatchLevelLayout.setVisibility(View.GONE);
        } else {
            teamDirectPlayWatchLevelLayout.setVisibility(View.VISIBLE);
        }
        teamDirectPlayWatchLevelList = findViewById(R.id.team_direct_play_watch_level_list);
        teamDirectPlayWatchLevelList.setHasFixedSize(true);
        teamDirectPlayWatchLevelList.setNestedScrollingEnabled(false);
        // Levels are laid out three per row, scrolling vertically inside the page rather than on
        // their own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        teamDirectPlayWatchLevelList.setLayoutManager(gridLayoutManager);
        teamDirectPlayAdapter = new TeamDirectPlayAdapter(mContext, teamDirectPlayListSize);
        teamDirectPlayWatchLevelList.setAdapter(teamDirectPlayAdapter);
        teamDirectPlayEdit.addTextChangedListener(mTextWatcherOne);
        teamDirectPlayEdit.setSelection(teamDirectPlayEdit.length());
        // Called once after the watcher is attached so the counter starts filled in, showing 30
        // for an empty title.
        setLeftCountOne();
        teamDirectPlayContent.addTextChangedListener(mTextWatcherTwo);
        teamDirectPlayContent.setSelection(teamDirectPlayContent.length());
        setLeftCountTwo();

        //图片
        File file = new File(ActionAPI.UPLOAD_IMAGE_PATH);
        // The result of mkdirs is not checked; the same directory is ensured again in cropImage.
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is fixed for the life of this activity, so repeated picks write to the same
        // file.
        mTempFile = new File(file, IMAGE_NAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_direct_play_image://封面图
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Request code 404 routes the outcome to the matching case in
                // handlePermissionResult.
                requestDangerousPermissions(permissions, 404);
                break;
            case R.id.team_direct_play_ok://确定开播
                // For type 0 the title is required after trimming. The password must be empty or
                // exactly 6 characters after trimming: "12345" is rejected and "" is accepted. The
                // last argument is a fixed literal rather than the saved group name.
                if (type == 0) {
                    if (TextUtils.isEmpty(teamDirectPlayEdit.getText().toString().trim())) {
                        showToast("请输入直播主题");
                    } else if (!TextUtils.isEmpty(teamDirectPlayPassWord.getText().toString().trim()) && teamDirectPlayPassWord.getText().toString().trim().length() != 6) {
                        showToast("密码位数不对");
                    } else {
                        getLiveBegin(token, teamDirectPlayEdit.getText().toString().trim(), teamPhoto, teamDirectPlayPassWord.getText().toString().trim(), "\u6d60\u82ae");
                    }
                } else {
                    if (TextUtils.isEmpty(teamDirectPlayEdit.getText().toString().trim())) {
                        showToast("请输入直播主题");
                    } else if (!TextUtils.isEmpty(teamDirectPlayPassWord.getText().toString().trim()) && teamDirectPlayPassWord.getText().toString().trim().length() != 6) {
                        showToast("密码位数不对");
                    } else if (TextUtils.isEmpty(TextUtil.tightenListCommas(TextUtil.stripBraces(TextUtil.stripBrackets(teamDirectPlayAdapter.getNumber()))))) {
                        showToast("至少选择一种对应身份");
                    } else {
                        getLiveBegin(token, teamDirectPlayEdit.getText().toString().trim(), teamPhoto, teamDirectPlayPassWord.getText().toString().trim(),
                                sp.getString("group_name", ""),
                                TextUtil.tightenListCommas(TextUtil.stripBraces(TextUtil.stripBrackets(teamDirectPlayAdapter.getNumber()))));
                    }
                }
                break;
        }
    }

    private TextWatcher mTextWatcherOne = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is captured before trimming. Each loop pass deletes the character
            // before the cursor and moves both ends back by one, until the length is 30 or less.
            // For example, text measuring 32 with the cursor at the end loses its last two
            // characters over two passes.
            editStart = teamDirectPlayEdit.getSelectionStart();
            editEnd = teamDirectPlayEdit.getSelectionEnd();
            // The listener is removed so the setText below does not fire this watcher again and
            // recurse.
            teamDirectPlayEdit.removeTextChangedListener(mTextWatcherOne);
            while (TextUtil.calculateLength(s.toString()) > MAX_COUNT_ONE) {
                // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // setText moves the cursor, so setSelection puts it back at the trimmed position.
            teamDirectPlayEdit.setText(s);
            teamDirectPlayEdit.setSelection(editStart);
            teamDirectPlayEdit.addTextChangedListener(mTextWatcherOne);
            setLeftCountOne();
        }
    };

    private void setLeftCountOne() {
        // Shows how much of the 30 remains and toasts only when exactly zero is left. Both
        // branches set the same gray color.
        if (MAX_COUNT_ONE - TextUtil.calculateLength(teamDirectPlayEdit.getText().toString()) == 0) {
            teamDirectPlayEditPs.setTextColor(getResources().getColor(R.color.color_999999));
            showToast("文字已达上限");
        } else {
            teamDirectPlayEditPs.setTextColor(getResources().getColor(R.color.color_999999));
        }
        teamDirectPlayEditPs.setText(String.valueOf(MAX_COUNT_ONE - TextUtil.calculateLength(teamDirectPlayEdit.getText().toString())));
    }

    private TextWatcher mTextWatcherTwo = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same trimming as the title watcher, but against the 150 limit and the intro field.
            editStart = teamDirectPlayContent.getSelectionStart();
            editEnd = teamDirectPlayContent.getSelectionEnd();
            teamDirectPlayContent.removeTextChangedListener(mTextWatcherTwo);
            while (TextUtil.calculateLength(s.toString()) > MAX_COUNT_TWO) {
                // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            teamDirectPlayContent.setText(s);
            teamDirectPlayContent.setSelection(editStart);
            teamDirectPlayContent.addTextChangedListener(mTextWatcherTwo);
            setLeftCountTwo();
        }
    };

    private void setLeftCountTwo() {
        // Same counter logic as setLeftCountOne, applied to the intro and MAX_COUNT_TWO.
        if (MAX_COUNT_TWO - TextUtil.calculateLength(teamDirectPlayContent.getText().toString()) == 0) {
            teamDirectPlayContentPs.setTextColor(getResources().getColor(R.color.color_999999));
            showToast("文字已达上限");
        } else {
            teamDirectPlayContentPs.setTextColor(getResources().getColor(R.color.color_999999));
        }
        teamDirectPlayContentPs.setText(String.valueOf(MAX_COUNT_TWO - TextUtil.calculateLength(teamDirectPlayContent.getText().toString())));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent pIntent) {
        // 如果返回码是可以用的
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CameraUtils.REQUEST_PICK:
                String onPicPath = "";
                // 得到照片的路径
                if (pIntent != null && pIntent.getData() != null) {
                    // A non-null intent carries a picked Uri, and its file path is read from the
                    // "_data" column. A null intent or one without a Uri means the picture was
                    // written to mTempFile.
                    Uri localUri = pIntent.getData();
                    String[] arrayOfString = {"_data"};
                    Cursor localCursor = getContentResolver().query(localUri,
                            arrayOfString, null, null, null);
                    if (localCursor == null) {
                        if (localUri.isAbsolute()) {
                            onPicPath = localUri.getPath();
                        }
                    } else {
                        int i = localCursor.getColumnIndex(arrayOfString[0]);
                        // If there is no first row or no "_data" column, the path stays empty and
                        // no crop is started.
                        if (localCursor.moveToFirst() && i >= 0) {
                            onPicPath = localCursor.getString(i);
                        }
                        localCursor.close();
                    }
                } else {
                    onPicPath = mTempFile.getAbsolutePath();
                }
                if (!StringUtils.isEmpty(onPicPath)) {
                    cropImage(onPicPath);
                }
                break;
            case CameraUtils.REQUEST_CROP:
                //上传七牛
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                // Uploads the crop output that cropImage set before launching the crop.
                getQINIU(uploadFile.getAbsolutePath());
                break;
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean allow) {
        switch (requestCode) {
            case 404:
                if (allow) {
                    // Once permission is granted, the photo flow starts with mTempFile as its
                    // output.
                    CameraUtils.getPhoto(mContext, mTempFile);
                } else {
                    // On denial, a dialog offers to open this app's settings page; the negative
                    // button only closes it.
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setMessage("“" + getString(R.string.app_name) + "”想访问您的相册")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 跳到应用详情设置界面
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.setData(Uri.parse("package:" + getPackageName())); // 根据包名打开对应的设置界面
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).create();

                    dialog.show();

                    // Button colors can only be set after show(), because the buttons exist only
                    // once the dialog is shown.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
                }
                break;
            default:
                return super.handlePermissionResult(requestCode, allow);
        }
        // Returns true only for request code 404; other codes are left to the base class.
        return true;
    }

    /***
     * 修剪图片的方法
     */
    public void cropImage(String gifPath) {
        File file = new File(ActionAPI.UPLOAD_IMAGE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // uploadFile gets mTempFile's directory and a prefixed name, so the cropped output is kept
        // apart from the captured picture. The 2:1 crop matches the cover frame sized in initView.
        uploadFile = new File(file, "crop_" + IMAGE_NAME);
        // The crop result goes to this file Uri, and the REQUEST_CROP branch then uploads the same
        // path.
        Uri localUri = Uri.fromFile(uploadFile);
        CameraUtils.cropImage(2, 1, this, gifPath, localUri);
    }

    //七牛上传图片接口
    private void getQINIU(final String path) {
        // A new thread is started for each upload; the result comes back through the completion
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // httpAutoZone lets the upload SDK choose the storage region itself.
                Configuration config = new Configuration.Builder().zone(Zone.httpAutoZone).build();
                UploadManager uploadManager = new UploadManager(config);
                File filePath = new File(path);
                // A null key leaves naming to the storage service, and the final null means
                // default upload options.
                uploadManager.put(filePath, null, qnToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info,
                                                 JSONObject res) {
                                // info.error中包含了错误信息，可打印调试
                                if (info.isOK()) {
                                    try {
                                        qnImagePath = res.getString("hash");
                                        teamPhoto = sp.getString("qn_image", "") + qnImagePath;
                                        glideRequest.load(sp.getString("qn_image", "") + qnImagePath).apply(ActionAPI.roundedOptions(mContext)).into(teamDirectPlayImage);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    showToast("上传成功");
                                } else {
                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    showToast("上传失败");
                                }

                            }
                        }, null);
            }
        }).start();
    }

    /***
     * 获取对应级别
     *
     */
    private void getLiveLevels() {
        String url = "https://api.example/live/levels";

        // onBefore replaces the progress dialog; onAfter, onError and onResponse all dismiss it,
        // and the null checks skip dismissal when none is showing.
        OkHttpUtils.get()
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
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
                        // Code 0 means success. Each element of "data" becomes a Model of its
                        // index and "title", for example [{"title":"A"},{"title":"B"}] gives (0,A)
                        // and (1,B). Entries are appended without clearing, so a second load would
                        // add them again.
                        if (code == 0) {
                            //成功
                            JSONArray jsonArray = response.optJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                teamDirectPlayListSize.add(new Model(i, object.optString("title")));
                            }
                            teamDirectPlayAdapter.notifyDataSetChanged();
                        } else {
                            // On failure, the server's "msg" is shown as a toast and the grid
                            // stays as it was.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /***
     * 开播
     *
     * @param token      用户token
     * @param title      直播主题
     * @param titleImage 封面图
     * @param password   密码
     * @param groupName  团队名
     */
    private void getLiveBegin(String token, String title, String titleImage, String password, String groupName) {
        String url = "https://api.example/live/begin";

        // The body is built from the map's toString, e.g. "{a=1, b=2}"; stripBraces removes the
        // braces, then the TextUtil helpers encode the values and join the entries. HashMap does
        // not keep insertion order, so field order in the body can vary.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("title", title);
        // title_img is sent only after a cover upload has set teamPhoto.
        if (!TextUtils.isEmpty(titleImage)) {
            params.put("title_img", titleImage);
        }
        params.put("password", password);
        params.put("group_name", groupName);

        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    // onAfter does nothing here, so the dialog is dismissed only in onError or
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
                        // On code 0, "data" provides the room id and push URL, and the whole
                        // object is also passed as the "json" extra. finish() keeps Back from
                        // returning to this form.
                        if (code == 0) {
                            //成功
                            JSONObject jsonObject = response.optJSONObject("data");
                            Intent intent = new Intent(mContext, TeacherLiveActivity.class);
                            intent.putExtra("room_id", jsonObject.optInt("id"));
                            intent.putExtra("push_url", jsonObject.optString("push_url"));
                            intent.putExtra("json", jsonObject.toString());
                            startActivity(intent);
                            finish();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /***
     * 开播
     *
     * @param token      用户token
     * @param title      直播主题
     * @param titleImage 封面图
     * @param password   密码
     * @param groupName  团队名
     * @param levels     可查看的级别
     */
    private void getLiveBegin(String token, String title, String titleImage, String password, String groupName, String levels) {
        String url = "https://api.example/live/begin";

        // Same request as the five-argument overload plus the "levels" field, holding the
        // comma-tightened selection from the grid.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("title", title);
        if (!TextUtils.isEmpty(titleImage)) {
            params.put("title_img", titleImage);
        }
        params.put("password", password);
        params.put("group_name", groupName);
        params.put("levels", levels);

        // The form body is built the same way as in the other overload, with the levels value
        // encoded along with the rest.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        int code = response.optInt("code");
                        // Success handling matches the other overload: it opens the live screen
                        // with id, push URL and data JSON, then finishes.
                        if (code == 0) {
                            //成功
                            JSONObject jsonObject = response.optJSONObject("data");
                            Intent intent = new Intent(mContext, TeacherLiveActivity.class);
                            intent.putExtra("room_id", jsonObject.optInt("id"));
                            intent.putExtra("push_url", jsonObject.optString("push_url"));
                            intent.putExtra("json", jsonObject.toString());
                            startActivity(intent);
                            finish();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
