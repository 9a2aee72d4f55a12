/*
 * Lets the user compose a post from text, up to nine photos and one category, then uploads the
 * photos to Qiniu and submits the post to the app server. On creation it reads the user and Qiniu
 * tokens from shared preferences and loads the category list into a grid overlay; tapping a
 * category records its id in typeId. Submitting checks the inputs, then uploads the photos one at
 * a time. Each upload's completion callback advances index and starts the next upload, and adds
 * the photo's URL to qiniuPhoto. After the last photo, getUploading posts the token, category,
 * text and joined URLs, and on success opens SubmitSuccessfullyActivity.
 */
package com.cymerex.customteam_yjs.main.hairRing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.google.gson.Gson;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.SubmitSuccessfullyActivity;
import com.cymerex.customteam_yjs.main.home.adapter.ArticleTypeAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoClassListInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CircleFriendAddActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate {
    /**
     * Both picker requests share code 1, but one arrives in onActivityResult and the other in the
     * permission callbacks, so the values are never compared against each other.
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * Caps both the picker and the preview screen, so the grid can never hold more than nine
     * photos.
     */
    private static final int MAX_PHOTO_COUNT = 9;
    private BGASortableNinePhotoLayout circleFriendAddPhotosList;
    private static final String EXTRA_MOMENT = "EXTRA_MOMENT";
    private TextView circleFriendAddTypeText;
    private EditText circleFriendAddEdit;
    private LinearLayout circleFriendAddAllTypeLayout;
    private RecyclerView circleFriendAddAllTypeList;
    private ArticleTypeAdapter studyMainTypeAdapters;
    private String token;
    private String qnToken;
    /**
     * -1 means no category has been picked yet; the submit check refuses to start uploading while
     * it stays -1.
     */
    private int typeId = -1;
    /**
     * Captured when submit is pressed and read later by the upload chain, so text edited during an
     * upload is not sent.
     */
    private String content;
    /**
     * Zero-based position, in the grid's data, of the photo being uploaded; reset to 0 on each
     * submit and advanced by the upload completion handler.
     */
    private int index = 0;//默认都是0
    private String qnImagePath;
    /**
     * URLs collected in upload order; cleared on each submit so that a retry after a failed upload
     * starts from an empty list.
     */
    private List<String> qiniuPhoto = new ArrayList<>();
    private LinearLayout circleFriendAddUploadingLayout;
    private TextView circleFriendAddUploadingText;
    /**
     * Backing list handed to the adapter; it is filled in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<VideoClassListInfo> productPresentationTypeListSizes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_friend_add);
        setStatusBar(-1);
        initData();
        initView();
    }


    private void initData() {
        // Both tokens fall back to an empty string when the preference is missing.
        token = sp.getString("user_token", "");
        qnToken = sp.getString("qn_token", "");
        getFeelingAllType();
    }

    private void initView() {
        findViewById(R.id.circle_friend_add_title_back).setOnClickListener(this);
        findViewById(R.id.circle_friend_add_title_text).setOnClickListener(this);
        circleFriendAddTypeText = findViewById(R.id.circle_friend_add_type_text);
        circleFriendAddTypeText.setOnClickListener(this);
        findViewById(R.id.circle_friend_add_type_icon).setOnClickListener(this);
        circleFriendAddEdit = findViewById(R.id.circle_friend_add_edit);
        circleFriendAddPhotosList = findViewById(R.id.circle_friend_add_photos_list);
        // The plus cell lets the user add photos, and sorting lets them reorder by dragging; the
        // grid's data order becomes the upload order.
        circleFriendAddPhotosList.setIsPlusSwitchOpened(true);
        circleFriendAddPhotosList.setIsSortable(true);
        circleFriendAddPhotosList.setDelegate(this);
        circleFriendAddPhotosList.init(this);
        circleFriendAddAllTypeLayout = findViewById(R.id.circle_friend_add_all_type_layout);
        circleFriendAddAllTypeLayout.setOnClickListener(this);
        circleFriendAddAllTypeList = findViewById(R.id.circle_friend_add_all_type_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        circleFriendAddAllTypeList.setLayoutManager(gridLayoutManager);
        studyMainTypeAdapters = new ArticleTypeAdapter(mContext, productPresentationTypeListSizes);
        circleFriendAddAllTypeList.setAdapter(studyMainTypeAdapters);
        findViewById(R.id.circle_friend_add_all_type_icon).setOnClickListener(this);
        circleFriendAddUploadingLayout = findViewById(R.id.circle_friend_add_uploading_layout);
        // Setting any click listener makes the uploading overlay clickable, so it absorbs taps
        // meant for the views beneath it while photos upload.
        circleFriendAddUploadingLayout.setOnClickListener(null);
        circleFriendAddUploadingText = findViewById(R.id.circle_friend_add_uploading_text);

        studyMainTypeAdapters.setOnItemClickListener(new ArticleTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                circleFriendAddAllTypeLayout.setVisibility(View.GONE);
                // position indexes the same list the adapter shows, so it picks the tapped
                // category.
                circleFriendAddTypeText.setText(productPresentationTypeListSizes.get(position).getTitle());
                // The white label on a filled rounded background marks that a category is now
                // chosen.
                circleFriendAddTypeText.setTextColor(getResources().getColor(R.color.white));
                circleFriendAddTypeText.setBackgroundResource(R.drawable.app_color_radius_60dp);
                typeId =productPresentationTypeListSizes.get(position).getId();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_friend_add_all_type_icon:
                circleFriendAddAllTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.circle_friend_add_all_type_layout:
                circleFriendAddAllTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.circle_friend_add_title_back:
                this.finish();
                break;
            case R.id.circle_friend_add_title_text:
                // Trimming makes whitespace-only text count as empty.
                content = circleFriendAddEdit.getText().toString().trim();
                // The checks run in order (text, then photos, then category), and only the first
                // failing one shows its toast.
                if (content.length() == 0) {
                    showToast("必须填写这一刻的想法！");
                } else if (circleFriendAddPhotosList.getItemCount() == 0) {
                    showToast("必须选择照片！");
                } else if (typeId == -1) {
                    showToast("请选择素材分类！");
                } else {
                    circleFriendAddUploadingLayout.setVisibility(View.VISIBLE);
                    index = 0;
                    qiniuPhoto.clear();
                    // Starts the chain with the first photo. The second argument is the 1-based
                    // ordinal used for progress text, and the third is the total count.
                    getQINIU(circleFriendAddPhotosList.getData().get(index), index + 1, circleFriendAddPhotosList.getData().size());
                }
                break;
            case R.id.circle_friend_add_type_icon:
                circleFriendAddAllTypeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.circle_friend_add_type_text:
                circleFriendAddAllTypeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removing from the layout also removes the photo from the data that submit uploads.
        circleFriendAddPhotosList.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The current photos are passed both as the full list and as the selection, so the preview
        // opens with all of them checked at the tapped position.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, MAX_PHOTO_COUNT, models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    /**
     * EasyPermissions calls this method again once the permission for this request code is
     * granted, so the picker opens without a second tap.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    private void choicePhotoWrapper() {
        // 拍照目录没有传给选择器，因此没有拍照功能
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
            // The existing selection is passed in so the picker opens with those photos already
            // checked, and it stays limited to nine.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, null,
                    MAX_PHOTO_COUNT, circleFriendAddPhotosList.getData()), REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片", REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsDenied or re-run the
        // annotated picker method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            showToast("您拒绝了「图片选择」所需要的相关权限!");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // The picker returns the whole selection, so it replaces the grid's list instead of
            // being appended to it.
            circleFriendAddPhotosList.setData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // The preview lets the user uncheck photos, so its returned selection replaces the
            // grid's list.
            circleFriendAddPhotosList.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }


    private void getFeelingAllType() {
        String url = "https://app-server.example/feeling/cate/lst";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The progress dialog is held in a static field, so an existing one is
                        // closed before a new one is created.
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
                        // A code of 0 marks success; any other code shows the server's msg text.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = response.optJSONObject("data").optJSONArray("cate_list");
                            // A local entry labelled "all" is inserted first so it sits at grid
                            // position 0, ahead of the server categories, which keep their
                            // response order.
                            productPresentationTypeListSizes.add(new VideoClassListInfo(0, 0, "全部", 0, "", 1));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                VideoClassListInfo cateInfo = gson.fromJson(object.toString(), VideoClassListInfo.class);
                                productPresentationTypeListSizes.add(cateInfo);
                            }
                            studyMainTypeAdapters.notifyDataSetChanged();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * path is the local file, i is its 1-based ordinal and size is the total. For three photos the
     * calls run (p0,1,3), (p1,2,3) and (p2,3,3), and only the call where i equals size triggers
     * getUploading.
     */
    private void getQINIU(final String path, final int i, final int size) {
        // For example, with size 3 and i 2 this reads "3 images to upload, uploading number 2".
        circleFriendAddUploadingText.setText("共有" + size + "张图片要上传，正在上传第" + i + "张");
        new Thread(new Runnable() {
            @Override
            public void run() {
                //构造配置类
                Configuration config = new Configuration.Builder()
                        .zone(Zone.httpAutoZone)
                        .build();
                // A fresh manager with automatic zone selection is built for each photo, inside a
                // new thread per upload.
                UploadManager uploadManager = new UploadManager(config);
                File data = new File(path);
                uploadManager.put(data, null, qnToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            try {
                                qnImagePath = res.getString("hash");
                                // The stored URL is the qn_image preference prefix followed by the
                                // hash from the upload response; if parsing fails, this photo's
                                // URL is skipped but the chain still advances.
                                qiniuPhoto.add(sp.getString("qn_image", "") + qnImagePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (i == size) {
                                //所有图片上传成功
                                circleFriendAddUploadingText.setText("上传服务器中");
                                // The list's bracketed toString form, for example "[u1, u2]", is
                                // reduced by the TextUtil helpers before being sent as the img
                                // field.
                                getUploading(token, typeId, content, TextUtil.tightenListCommas(TextUtil.stripBraces(TextUtil.stripBrackets(qiniuPhoto.toString()))));
                            } else if (i < size) {
                                // index is advanced before the next path is read, so the next call
                                // receives index + 1 as its ordinal, which equals i + 1.
                                index++;
                                getQINIU(circleFriendAddPhotosList.getData().get(index), index + 1, circleFriendAddPhotosList.getData().size());
                            }
                        } else {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            // A failed upload stops the chain and hides the overlay; pressing
                            // submit again resets index and qiniuPhoto and restarts from the first
                            // photo.
                            circleFriendAddUploadingLayout.setVisibility(View.GONE);
                            showToast("上传失败");
                        }
                    }
                }, null);
            }
        }).start();
    }


    private void getUploading(String token, int cate_id, String content, String img) {
        String url = "https://app-server.example/feeling/add";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("cate_id", cate_id);
        map.put("content", content);
        map.put("img", img);
        // The parameters are sent as a single form-encoded string body, not as a multipart or JSON
        // body.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(formEncode(map))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        circleFriendAddUploadingLayout.setVisibility(View.GONE);
                        showToast("上传失败");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response.optInt("code") == 0) {
                            circleFriendAddUploadingLayout.setVisibility(View.GONE);
                            // commit writes the flag synchronously, so it is stored before this
                            // screen finishes.
                            editor.putInt("circle_friend_add_ok", 1);
                            editor.commit();
                            // The activity finishes before the success screen starts, so backing
                            // out of that screen does not return to this form.
                            finish();
                            Intent intent = new Intent(mContext, SubmitSuccessfullyActivity.class);
                            intent.putExtra("submit_successfully_content", "提交成功\n\n管理员审核通过后大家即可分享引用\n亲爱的王教授伙伴，谢谢您提供的分享素材");
                            intent.putExtra("submit_successfully_ok", "返回朋友圈素材");
                            startActivity(intent);
                        } else {
                            circleFriendAddUploadingLayout.setVisibility(View.GONE);
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Builds an application/x-www-form-urlencoded body by URL-encoding each key and value as UTF-8
     * and joining the pairs with "&". Values go through String.valueOf first, so cate_id 5 becomes
     * "5", and content "a b&c" becomes content=a+b%26c. HashMap gives no fixed order, which form
     * bodies do not depend on, and an empty map yields "".
     */
    private static String formEncode(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrapper only satisfies
            // the checked exception.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }


}
