/*
 * Drives image picking through startActivityForResult: the source dialog routes to the camera,
 * which writes the photo into a caller-supplied file, or to the gallery picker, both reporting
 * under REQUEST_PICK. cropImage launches a cropper that writes to a given Uri and reports under
 * REQUEST_CROP, so the calling activity's onActivityResult tells the steps apart by request code.
 * compressImages turns a bitmap into a size-capped JPEG file in the upload directory. Every launch
 * goes through start, which shows a toast instead of crashing when no app handles the intent.
 */
package com.cymerex.customteam_yjs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cymerex.customteam_yjs.ActionAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：头像、名片、直播封面的图片选择：拍照或相册（返回请求码 4097）、裁剪（4098）、压缩
 */
public class CameraUtils {

    /**
     * Camera and gallery share 4097, so onActivityResult cannot tell those two sources apart by
     * request code alone.
     */
    public static final int REQUEST_PICK = 4097;
    public static final int REQUEST_CROP = 4098;

    /** 选择图片来源的对话框：拍照（写入 file）或从相册选择 */
    public static Dialog addImage(final Activity activity, final File file) {
        return new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the item index: 0 is the camera entry, anything else the
                        // gallery entry.
                        if (which == 0) {
                            takePhoto(activity, file);
                        } else {
                            getPhoto(activity, file);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /** 拍照，照片写入 file */
    public static void takePhoto(Activity activity, File file) {
        // The parent directory is created first so the camera app has somewhere to write
        // EXTRA_OUTPUT.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the full-size photo goes to file rather than into the result
        // intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(activity, intent, REQUEST_PICK);
    }

    /** 从相册选择 */
    public static void getPhoto(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The cast means context must be an Activity, otherwise a ClassCastException is thrown
        // before the picker opens.
        start((Activity) context, intent, REQUEST_PICK);
    }

    /** 按比例 aspectX:aspectY 裁剪 path 的图片，结果写入 outputUri */
    public static void cropImage(int aspectX, int aspectY, Activity activity, String path, Uri outputUri) {
        // return-data false keeps the cropped image out of the result intent, so the result has to
        // be read from outputUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The grant flags let the crop app read the source image and write to outputUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, REQUEST_CROP);
    }

    /** 压缩为 JPEG（质量逐步降低直到不超过 200KB），写入上传目录 */
    public static File compressImages(Bitmap bitmap) {
        File dir = new File(ActionAPI.UPLOAD_IMAGE_PATH);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        // Starts at quality 90 and drops by 10 per pass, rewriting the same file, until it is at
        // most 200 KB or quality reaches 30; e.g. 90, then 80, then 70 stops there if that pass
        // yields 180 KB. At most seven passes run, 90 down to 30.
        int quality = 90;
        try {
            while (true) {
                // Try-with-resources closes the stream before file.length() is read, so the size
                // reflects the finished write.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }
                if (file.length() <= 200 * 1024 || quality <= 30)
                    break;
                quality -= 10;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the partial file is removed and null is returned, so callers must check
            // for null.
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * ActivityNotFoundException is caught so a device without a camera, gallery or crop handler
     * shows a toast instead of crashing.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(activity, "没有可用的应用", android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
