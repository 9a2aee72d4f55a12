/*
 * Shows the signed-in user's avatar, name and phone from the shared preferences `sp`, opens a name
 * editor, and replaces the avatar through a fixed chain of steps. Tapping the avatar row asks for
 * camera and storage permissions with code 404, and approval shows a picker dialog bound to
 * `mTempFile`. `onActivityResult` then resolves a picture path and hands it to `cropImage`, which
 * sets `uploadFile` as the crop output that the later crop result reads back. The cropped bitmap
 * is compressed and uploaded by `getQINIU` on a background thread, and the returned hash is posted
 * by `getData` as the new avatar value. The progress dialog held in `OtherUtil.pd` is opened and
 * closed across these steps.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.Manifest;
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

public class DataActivity extends BaseActivity implements View.OnClickListener {

    //用户信息
    private String token,qnToken,userImage,userName,userPhone;

    //头像上传
    private File mTempFile,uploadFile;
    private Dialog dialog;//上传图片（相机，相册）
    /**
     * `date` is formatted once, when the activity is built, so every capture and crop in one
     * screen instance reuses the same two file names and overwrites earlier files.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    private String date = sDateFormat.format(new Date());
    /**
     * The name is 8 + 14 + 9 = 31 characters. mTempFile uses it, and uploadFile adds a prefix in
     * the same directory, so the crop output is kept apart from the camera file.
     */
    private String IMAGE_NAME ="cymerex" + date + "image.jpg";
    /**
     * Holds the "hash" field of the upload response, which is appended to the stored "qn_image"
     * prefix to form the avatar address.
     */
    private String qnImagePath;//返回的图片地址

    //账号、头像、姓名、手机
    private RelativeLayout dataImageLayout,dataNameLayout;
    private ImageView dataImage;
    private TextView dataName,dataPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        setTitle("个人资料",false,0,"");
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    //获取信息
    private void initData() {
        // Missing keys give empty strings, so an absent avatar address is still passed to Glide in
        // initView.
        token = sp.getString("user_token","");
        qnToken = sp.getString("qn_token","");
        userImage=sp.getString("user_image","");
        userName=sp.getString("user_name","");
        userPhone=sp.getString("user_phone","");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        userName=sp.getString("user_name", "");
        userPhone=sp.getString("user_phone", "");
        dataImageLayout = findViewById(R.id.data_image_layout);
        dataImageLayout.setOnClickListener(this);
        dataNameLayout = findViewById(R.id.data_name_layout);
        dataNameLayout.setOnClickListener(this);
        dataImage = findViewById(R.id.data_image);
        dataName = findViewById(R.id.data_name);
        dataPhone = findViewById(R.id.data_phone);
        glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(dataImage);
        dataName.setText(userName);
        // A non-empty "user_mobile" value wins over "user_phone" for the phone row.
        if(TextUtils.isEmpty(sp.getString("user_mobile", ""))){
            dataPhone.setText(userPhone);
        }else {
            dataPhone.setText(sp.getString("user_mobile", ""));
        }

        //上传头像相关
        File fileDir = new File(ActionAPI.UPLOAD_IMAGE_PATH);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        // Camera output target, handed to `CameraUtils.addImage`, and the fallback path in
        // onActivityResult when a pick returns no Uri.
        mTempFile = new File(fileDir, IMAGE_NAME);

    }
    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //上传头像
            case R.id.data_image_layout:
                // All three permissions are requested together, and the outcome returns through
                // handlePermissionResult under code 404.
                String[] permission = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                requestDangerousPermissions(permission, 404);
                break;
            case R.id.data_name_layout:
                //修改姓名
                Intent intent = new Intent(this, ModifyNameActivity.class);
                // The name editor's answer arrives as request 1 with result code 2, which
                // onActivityResult handles in its non-OK branch.
                startActivityForResult( intent, 1 );
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Name and phone edits report custom result codes (2 and 4), not RESULT_OK, so they are
        // matched here; RESULT_OK is left to the image requests.
        if (resultCode != RESULT_OK) {
            if(requestCode == 1&&resultCode== 2){
                String name = data.getStringExtra("name");
                dataName.setText(name);
            } else if (requestCode == 3&&resultCode==4){
                String phone=data.getStringExtra("phone");
                dataPhone.setText(phone);
            }
        } else {
            // Request 4097 is a picture choice. A gallery pick returns a content Uri in data. A
            // null data, or one without a Uri, means the camera wrote straight into mTempFile.
            if (requestCode == CameraUtils.REQUEST_PICK) {
                String path = "";
                if (data != null && data.getData() != null) {
                    Uri originalUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    /*
                     * 还是要通过ContentResolver对象进行查询
                     */
                    Cursor cursor=getContentResolver().query(originalUri, proj, null, null, null);
                    if (cursor == null) {
                        if (originalUri.isAbsolute()) {
                            path = originalUri.getPath();
                        }
                    } else {
                        int pathIdx = cursor.getColumnIndex(proj[0]);
                        if (cursor.moveToFirst() && pathIdx >= 0) {
                            path = cursor.getString(pathIdx);
                        }
                        cursor.close();
                    }
                } else {
                    //直接从新生成的文件获取路径
                    path = mTempFile.getAbsolutePath();
                }
                // An empty path skips cropping, so a failed lookup ends the flow silently.
                if (!StringUtils.isEmpty(path)) {
                    cropImage(path);
                }
            } else if (requestCode == CameraUtils.REQUEST_CROP) {
                // Reads `uploadFile`, which cropImage set before the crop started, so this branch
                // depends on that call having run in this instance.
                FileInputStream is = null;
                try {
                    is = new FileInputStream(uploadFile.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                // A file that cannot be decoded yields null, and the method then returns before
                // any progress dialog is shown.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
                // Any earlier progress dialog is closed first so a new one can replace it.
                if (OtherUtil.pd!=null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext,"请稍后...");
                // A null result means the compressed copy could not be written, so the dialog is
                // closed and the user is told to retry.
                File compressed = CameraUtils.compressImages(bitmap);
                if (compressed == null) {
                    OtherUtil.stopPD();
                    showToast("图片保存失败，请重试");
                    return;
                }
                // The progress dialog stays open here and is closed by the upload completion
                // handler.
                getQINIU(compressed.getPath());
            }
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean success) {
        // Only code 404 is handled here; other codes go to the base class.
        boolean handled = true;
        if (requestCode == 404) {
            if (success) {
                // The picker dialog is built once and reused, which holds because `mTempFile` is
                // fixed after initView.
                if (dialog == null)
                    dialog = CameraUtils.addImage(this, mTempFile);
                dialog.show();
            } else {
                // On denial, offers a shortcut to this app's system details page so the
                // permissions can be granted there.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“"+getString(R.string.app_name)+"”想访问您的相机")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消",null)
                        .create();
                dialog.show();
                // Button colors are set after show() because AlertDialog creates its buttons only
                // when the dialog is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(DataActivity.this.getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(DataActivity.this.getResources().getColor(R.color.color_999999));
            }
        } else {
            handled = super.handlePermissionResult(requestCode, success);
        }
        return handled;
    }


    public void cropImage(String path) {
        File fileDir = new File(ActionAPI.UPLOAD_IMAGE_PATH);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        // Output name is "crop_" plus the 31-character image name, giving 36 characters.
        uploadFile = new File(fileDir, "crop_" + IMAGE_NAME);
        Uri outputUri = Uri.fromFile(uploadFile);
        CameraUtils.cropImage(1, 1, this, path, outputUri);
    }
    //七牛
    private void getQINIU(final String path) {
        // The upload runs off the main thread, and a new UploadManager is built for each call.
        Thread thread = new Thread() {
            @Override
            public void run() {
                //创建七牛管理类的实例
                // 设置存储区域
                Configuration config = new Configuration.Builder().zone(Zone.httpAutoZone).build();

                // 创建上传对象
                UploadManager uploadManager = new UploadManager(config);

                File file = new File(path);
                // 开始上传文件
                uploadManager.put(file, null, qnToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        if (info.isOK()) {
                            try {
                                qnImagePath = response.getString("hash");
                                // The avatar address is the "qn_image" prefix followed by the
                                // hash, so prefix P and hash H give the string PH.
                                getData(token,sp.getString("qn_image","") + qnImagePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The success toast appears even when "hash" is missing; in that case
                            // getData is not called and the avatar is not changed.
                            if (OtherUtil.pd!=null) {
                                OtherUtil.stopPD();
                            }
                            showToast("上传成功");
                        } else {
                            if (OtherUtil.pd!=null) {
                                OtherUtil.stopPD();
                            }
                            showToast("上传失败");
                        }
                    }
                }, null);
            }
        };
        thread.start();
    }
    //网络请求
    private void getData(String token,final String imagePath) {
        //http地址
        String url = "https://app.example/my/modify";
        //创建集合，存放访问参数
        Map<String, String> map = new HashMap<>();
        // Posts three form fields: the user token, the field name "avatar", and the new image
        // address.
        map.put("token", token);
        map.put("field", "avatar");
        map.put("value", imagePath);
        //OKhttp请求
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Replaces the upload's progress dialog with one for this request.
                        if (OtherUtil.pd!=null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext,"请稍后...");
                    }
                    @Override
                    public void onAfter(int id) {
                        if (OtherUtil.pd!=null) {
                            OtherUtil.stopPD();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd!=null) {
                            OtherUtil.stopPD();
                        }
                    }
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // A code of 0 means success; optInt also returns 0 when "code" is absent
                        // or not a number.
                        int code = response.optInt("code");
                        if (OtherUtil.pd!=null) {
                            OtherUtil.stopPD();
                        }
                        //解析数据
                        if (code==0) {
                            // commit() writes synchronously, so the new address is what initData
                            // reads the next time this screen opens.
                            editor.putString("user_image",imagePath);
                            editor.commit();
                            showToast("修改成功");
                            //显示效果
                            glideRequest.load(imagePath).apply(ActionAPI.circleOptions).into(dataImage);
                        }else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
