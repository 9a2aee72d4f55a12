/*
 * Writes a bitmap as a quality-100 JPEG under the external storage directory and asks the media
 * scanner to index it, so it shows in the gallery; returns the file, or null when writing fails.
 */
package com.cymerex.customteam_yjs.transpondPYQ;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：把图片保存到 <外部存储>/cymerex/Image/<name>.JPEG 并通知相册
 */
public class ImgFileUtils {

    public static File saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/cymerex/Image/");
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream
        // throws and null is returned.
        if (!dir.exists())
            dir.mkdirs();
        // An existing file with the same name is overwritten.
        File file = new File(dir, name + ".JPEG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so no broken image is left behind.
            file.delete();
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
