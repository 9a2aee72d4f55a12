/*
 * Sends saved images to other apps: a batch of paths to WeChat's image-share screen, or one image
 * through the system chooser. Both turn existing files into file URIs, refuse missing ones with a
 * toast, and start as a new task so a non-activity Context works.
 */
package com.cymerex.customteam_yjs.transpondPYQ;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cymerex.customteam_yjs.ActionAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：发圈转发：多张已保存的图片发给微信好友，或用系统分享发出一张图片
 */
public class ShareUtils {

    private static final ShareUtils INSTANCE = new ShareUtils();

    public static ShareUtils getInstance() {
        return INSTANCE;
    }

    /** 多张图片发送给微信好友（微信的图片分享界面）；未安装微信时提示 */
    public void shareImageToWeChat(Context context, List<String> paths) {
        // Used only to check that WeChat is installed; nothing is registered or sent through it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, ActionAPI.APP_ID, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Missing paths are dropped silently; three paths with one deleted file send two images.
        for (String path : paths) {
            File file = new File(path);
            if (file.exists())
                uris.add(Uri.fromFile(file));
        }
        if (uris.isEmpty()) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The explicit component skips the chooser; if that screen is absent, the catch below
        // shows the not-installed toast.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /** 系统分享一张图片 */
    public void callSystemShare(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is the intent actually started, so it needs its own NEW_TASK flag.
        Intent chooser = Intent.createChooser(intent, "分享到");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
