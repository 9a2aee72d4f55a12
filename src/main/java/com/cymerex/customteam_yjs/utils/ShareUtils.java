/*
 * Shares web pages or images to WeChat through its open SDK: each of the four share methods
 * dismisses the caller's dialog, gets an API handle from getApi (which stops with a toast when
 * WeChat is absent), builds a WXMediaMessage and sends it to the friend-chat or timeline scene.
 * Web shares carry a 120 by 120 JPEG thumbnail made from a drawable resource and, when sendReq
 * returns true and MainActivity.instance exists, log the share through getShareStatistics with the
 * channel that matches the scene. Image shares decode a file and send it with a thumbnail scaled
 * to keep its aspect ratio.
 */
package com.cymerex.customteam_yjs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 描述：微信分享（微信开放 SDK）：网页、图片，分享给好友或朋友圈。
 * 发出后按 type（分享的内容种类）、id（内容 id）和渠道（1 好友，2 朋友圈）记分享日志（MainActivity.getShareStatistics）。
 */
public class ShareUtils {

    /**
     * Channel codes passed to getShareStatistics, chosen from the scene: session maps to 1,
     * timeline to 2.
     */
    public static final int CHANNEL_WECHAT = 1;
    public static final int CHANNEL_WECHAT_CIRCLE = 2;

    /** 网页分享给微信好友 */
    public static void wechatWeb(Activity activity, String url, String title, String content, String image,
                                 int iconRes, Dialog dialog, int id, int type) {
        shareWeb(activity, url, title, content, iconRes, dialog, id, type, SendMessageToWX.Req.WXSceneSession);
    }

    /** 网页分享到朋友圈 */
    public static void wechatCircle1Web(Activity activity, String url, String title, String content, String image,
                                        int iconRes, Dialog dialog, int id, int type) {
        shareWeb(activity, url, title, content, iconRes, dialog, id, type, SendMessageToWX.Req.WXSceneTimeline);
    }

    /** 图片分享给微信好友 */
    public static void wechatImage(Activity activity, File file, Dialog dialog, int id) {
        shareImage(activity, file, dialog, SendMessageToWX.Req.WXSceneSession);
    }

    /** 图片分享到朋友圈 */
    public static void wechatCircle1Image(Activity activity, File file, Dialog dialog) {
        shareImage(activity, file, dialog, SendMessageToWX.Req.WXSceneTimeline);
    }

    /** 微信接口；未安装微信时提示并返回 null */
    public static IWXAPI getApi(Activity activity) {
        // The third argument turns on the SDK's signature check; registerApp is reached only when
        // WeChat is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ActionAPI.APP_ID, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return null;
        }
        api.registerApp(ActionAPI.APP_ID);
        return api;
    }

    private static void shareWeb(Activity activity, String url, String title, String content, int iconRes,
                                 Dialog dialog, int id, int type, int scene) {
        // The dialog is closed before the install check, so it disappears even when sharing stops
        // there.
        dismiss(dialog);
        IWXAPI api = getApi(activity);
        if (api == null)
            return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        // decodeResource returns null for resources it cannot decode as a bitmap, and the message
        // is then sent without a thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconRes);
        if (icon != null)
            msg.thumbData = toBytes(Bitmap.createScaledBitmap(icon, 120, 120, true));
        // Statistics are logged only when sendReq returns true, and skipped when MainActivity has
        // no live instance.
        if (send(api, msg, "webpage", scene) && MainActivity.instance != null)
            MainActivity.instance.getShareStatistics(type, id,
                    scene == SendMessageToWX.Req.WXSceneSession ? CHANNEL_WECHAT : CHANNEL_WECHAT_CIRCLE);
    }

    private static void shareImage(Activity activity, File file, Dialog dialog, int scene) {
        dismiss(dialog);
        IWXAPI api = getApi(activity);
        if (api == null)
            return;
        // decodeFile returns null for a missing or undecodable file, which ends the share with a
        // toast.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        // The thumbnail is 120 px wide with height kept in proportion, e.g. 1080 by 1920 gives 120
        // by 213; Math.max keeps a zero width from dividing by zero.
        msg.thumbData = toBytes(Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true));
        send(api, msg, "img", scene);
    }

    private static boolean send(IWXAPI api, WXMediaMessage msg, String kind, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the kind followed by the current millis, e.g. "webpage" plus the
        // timestamp, giving each request its own id.
        req.transaction = kind + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 80 into a fresh in-memory buffer.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
