/*
 * Shows the user's card from shared preferences (avatar, nickname, phone, group and level) and
 * lets the user change the avatar or the nickname. For the avatar, tapping its row requests camera
 * and storage permissions with code 404. Once granted, a CameraUtils dialog picks or captures an
 * image into mTempFile. onActivityResult then resolves the image path and starts a crop into
 * uploadFile. The cropped image is decoded and compressed, then uploaded to Qiniu on a background
 * thread. The returned hash, prefixed with the stored qn_image value, is posted with field avatar,
 * after which preferences and the ImageView are updated. The nickname row opens ModifyNameActivity
 * with request code 1 and shows the name it returns. The progress dialog in OtherUtil.pd is shared
 * by the compress, upload and post steps.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.CameraUtils;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.StringUtils;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的名片
 */

public class MyCardActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout dataImageLayout, dataNameLayout;
    private ImageView dataImage;
    /**
     * uploadFile is assigned only in cropImage, so the crop branch of onActivityResult relies on
     * cropImage having run earlier in this instance.
     */
    private File uploadFile, mTempFile;
    private Dialog dialog;
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    /**
     * Formatted once, when the field is initialised, so every file name built from it in this
     * instance shares the same timestamp.
     */
    private String date = sDateFormat.format(new Date());
    /**
     * This is fixed once per activity instance, and "hh" is the 12-hour hour. mTempFile uses this
     * name, and uploadFile adds a prefix in the same directory, so the crop result is kept apart
     * from the camera capture.
     */
    private String IMAGE_NAME = "sampleapp"+date+"image.jpg";

    private String token, qnToken,userImage,userName, userPhone;
    private TextView dataName, dataPhone, dataGroup, dataRank;
    //七牛上传照片的唯一key
    private String qnImagePath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        setStatusBar(Color.WHITE);
        setTitle("我的名片", false, 0, "");
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        qnToken = sp.getString("qn_token","");
        userImage = sp.getString("user_image","");
        userName = sp.getString("user_name", "");
        userPhone = sp.getString("user_phone", "");
    }

    private void initView() {
        dataImageLayout = findViewById(R.id.data_image_layout);
        dataImageLayout.setOnClickListener(this);
        dataNameLayout = findViewById(R.id.data_name_layout);
        dataNameLayout.setOnClickListener(this);
        dataImage = findViewById(R.id.data_image);
        dataName = findViewById(R.id.data_name);
        dataPhone = findViewById(R.id.data_phone);
        dataGroup = findViewById(R.id.data_group);
        dataRank = findViewById(R.id.data_rank);
        glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(dataImage);
        dataName.setText(userName);
        dataPhone.setText(userPhone);
        //群组名称
        if (TextUtils.isEmpty(sp.getString("group_name",""))) {
            dataGroup.setText("无");
        } else {
            dataGroup.setText(sp.getString("group_name",""));
        }
        //等级
        if (TextUtils.isEmpty(sp.getString("level_name",""))) {
            dataRank.setText("无");
        } else {
            dataRank.setText(sp.getString("level_name",""));
        }

        // The directory is created before mTempFile is placed in it, so a capture has a parent to
        // write into; the mkdirs result is not checked.
        File dir = new File(ActionAPI.UPLOAD_IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mTempFile = new File(dir, IMAGE_NAME);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.data_image_layout:
                // The outcome arrives in handlePermissionResult under the same code 404.
                requestDangerousPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            case R.id.data_name_layout:
                // Request code 1 pairs with the result code 2 that ModifyNameActivity sets on
                // success.
                startActivityForResult(new Intent(MyCardActivity.this, ModifyNameActivity.class), 1);
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CameraUtils.REQUEST_PICK) { // 选图或拍照返回
                String onPicPath = "";
                // Null data, or data without a uri, means a camera capture written to mTempFile.
                // Otherwise the path comes from the MediaStore DATA column, or from the uri itself
                // when the query gives no cursor.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the content resolver for the file-path column of the picked image.
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor == null) {
                        // Only an absolute uri, one with a scheme, yields a path here. Otherwise
                        // onPicPath stays empty and no crop starts.
                        if (uri.isAbsolute()) {
                            onPicPath = uri.getPath();
                        }
                    } else {
                        // 获得图片路径列的索引值
                        int column_index = cursor.getColumnIndex(proj[0]);
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        if (cursor.moveToFirst() && column_index >= 0) {
                            // 最后根据索引值获取图片路径
                            onPicPath = cursor.getString(column_index);
                        }
                        cursor.close();
                    }
                } else {
                    onPicPath = mTempFile.getAbsolutePath();
                }
                // An empty path ends the flow silently, without a crop or a toast.
                if (!StringUtils.isEmpty(onPicPath)) {
                    cropImage(onPicPath);
                }

            } else if (requestCode == CameraUtils.REQUEST_CROP) { // 裁剪返回
                FileInputStream fis = null;
                try {
                    // If the crop wrote no file, the exception is printed and the result is
                    // ignored.
                    fis = new FileInputStream(uploadFile.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                // decodeStream returns null for data it cannot decode; that case also returns
                // before any dialog is shown.
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                // The dialog is opened before compressing and stays up until the upload callback
                // or the failure branch stops it.
                OtherUtil.creatPD(mContext, "请稍后...");
                File compressed = CameraUtils.compressImages(bitmap);
                if (compressed == null) {
                    OtherUtil.stopPD();
                    showToast("图片保存失败，请重试");
                    return;
                }
                // The compressed file, not uploadFile, is what gets uploaded.
                getQINIU(compressed.getPath());
            }

        } else if (requestCode == 1 && resultCode == 2) {
            // This branch is reached only when resultCode is not RESULT_OK, which is the case for
            // ModifyNameActivity's result code 2.
            String name = data.getStringExtra("name");
            dataName.setText(name);
        } else if(requestCode == 3 && resultCode == 4){
            // Reads the "phone" extra for request code 3 with result code 4 and shows it.
            String phone = data.getStringExtra("phone");
            dataPhone.setText(phone);
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        if (requestCode == 404) {
            if (granted) {
                // The picker dialog is built once, bound to mTempFile, and reused on later taps.
                if (dialog == null) {
                    dialog = CameraUtils.addImage(MyCardActivity.this, mTempFile);
                }
                dialog.show();
            } else {
                // On denial, an alert offers a button that opens this app's system settings page.
                AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("“" + getString(R.string.app_name) + "”想访问您的相机")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" uri with this app's package name selects its own
                                // details page.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Returning true marks code 404 as handled; any other code is passed to the
            // superclass.
            return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    /**
     * Uses the path resolved in onActivityResult as the source and a file uri for uploadFile as
     * the output, then hands both to CameraUtils.cropImage.
     */
    public void cropImage(String path) {
        File dir = new File(ActionAPI.UPLOAD_IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        uploadFile = new File(dir, "crop_" + IMAGE_NAME);
        Uri uri = Uri.fromFile(uploadFile);
        CameraUtils.cropImage(1, 1, MyCardActivity.this, path, uri);
    }

    //七牛上传图片
    private void getQINIU(final String path) {
        // The upload runs on a new thread created for each call. A null key is passed, and the
        // image's address is later built from the hash field of the response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Configuration conf = new Configuration.Builder().zone(Zone.httpAutoZone)// 指定HTTP自动选择上传域名
                        .build();
                UploadManager uploadManager = new UploadManager(conf);
                final File data = new File(path);
                uploadManager.put(data, null, qnToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if (info.isOK()) {
                                    try {
                                        qnImagePath = res.getString("hash");
                                        // The stored prefix and the hash are joined directly, so a
                                        // qn_image of "A/" with a hash of "B" sends "A/B" to the
                                        // server.
                                        getData(token,sp.getString("qn_image", "") + qnImagePath);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (OtherUtil.pd!=null){
                                        OtherUtil.stopPD();
                                    }
                                    // This toast reports only the Qiniu upload; the result of the
                                    // avatar post is shown later by getData.
                                    showToast("上传成功");
                                } else {
                                    if (OtherUtil.pd!=null){
                                        OtherUtil.stopPD();
                                    }
                                    showToast("上传失败");
                                }
                            }
                        }, null);
            }
        }).start();
    }

    //去我的修改接口,修改图片路径
    private void getData(String token, final String value) {
        String url = "https://api.example/my/modify";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("field", "avatar");
        map.put("value", value);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }
            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
            }
            @Override
            public void onResponse(JSONObject response, int id) {
                // A missing "code" reads as 0 and is treated as success.
                int code = response.optInt("code");
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                if (code == 0) {
                    // Saving user_image means the next initData loads the new avatar.
                    editor.putString("user_image",value);
                    editor.commit();
                    showToast("修改成功");
                    // Reloads the ImageView from the new address with the same circular options
                    // used in initView.
                    glideRequest.load(value).apply(ActionAPI.circleOptions).into(dataImage);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

}
