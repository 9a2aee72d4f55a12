/*
 * Banner image loader that hands each path to Glide for the given ImageView; the context must be
 * an Activity, and loading is skipped once App reports it destroyed.
 */
package com.cymerex.customteam_yjs.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xw.banner.loader.ImageLoader;
import com.cymerex.customteam_yjs.App;

/**
 * 类描述：封装了一个Glide图片加载器
 */

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // 页面已销毁时不再加载
        if (!App.isDestroy((Activity) context)){
            Glide.with(context).load(path).into(imageView);
        }

    }
}
