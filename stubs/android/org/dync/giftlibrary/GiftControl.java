// Stand-in for the gift library (org.dync.giftlibrary), which no registry serves: shows each loaded
// gift as a row (sender, "送出" gift name, gift picture, "x count") in the given layout, at most the
// given number of rows at once; a gift equal in gift id and sender id to a row still showing (or to
// one waiting) adds its count there. A row leaves 3 s after its last gift and the next waiting one
// takes its place.
package org.dync.giftlibrary;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GiftControl {
    public static final long SHOW_TIME = 3000;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Row> showing = new LinkedHashMap<>();
    private final List<GiftModel> waiting = new ArrayList<>();
    private LinearLayout giftLayout;
    private int maxGift = 2;
    private boolean hideMode;
    private int displayMode;
    private CustormAnim anim = new CustormAnim();

    private class Row implements Runnable {
        final GiftModel model;
        final View view;
        final TextView count;

        Row(GiftModel model, View view, TextView count) {
            this.model = model;
            this.view = view;
            this.count = count;
        }

        @Override
        public void run() {
            showing.remove(key(model));
            if (hideMode) {
                AlphaAnimation out = new AlphaAnimation(1f, 0f);
                out.setDuration(300);
                view.startAnimation(out);
            }
            giftLayout.removeView(view);
            showNext();
        }
    }

    private static String key(GiftModel model) {
        return model.getGiftId() + "/" + model.getSendUserId();
    }

    public GiftControl(Context context) {
        this.context = context;
    }

    public GiftControl setGiftLayout(LinearLayout layout, int maxGiftCount) {
        giftLayout = layout;
        maxGift = maxGiftCount;
        return this;
    }

    /** true: a row that times out fades out as it leaves; false: it just goes. */
    public GiftControl setHideMode(boolean hide) {
        hideMode = hide;
        return this;
    }

    public GiftControl setCustormAnim(CustormAnim custormAnim) {
        anim = custormAnim;
        return this;
    }

    /** 0: the newest row goes below the others; 1: above them. */
    public GiftControl setDisplayMode(int mode) {
        displayMode = mode;
        return this;
    }

    public void loadGift(GiftModel model) {
        Row row = showing.get(key(model));
        if (row != null) {
            row.model.setGiftCount(row.model.getGiftCount() + model.getGiftCount());
            show(row);
            return;
        }
        for (GiftModel queued : waiting) {
            if (key(queued).equals(key(model))) {
                queued.setGiftCount(queued.getGiftCount() + model.getGiftCount());
                return;
            }
        }
        waiting.add(model);
        showNext();
    }

    public int getShowingCount() {
        return showing.size();
    }

    private void showNext() {
        while (giftLayout != null && !waiting.isEmpty() && showing.size() < maxGift) {
            GiftModel model = waiting.remove(0);
            Row row = newRow(model);
            showing.put(key(model), row);
            giftLayout.addView(row.view, displayMode == 1 ? 0 : giftLayout.getChildCount());
            anim.startAnim(row.view);
            show(row);
        }
    }

    private void show(Row row) {
        row.count.setText("x " + row.model.getGiftCount());
        anim.comboAnim(row.count);
        handler.removeCallbacks(row);
        handler.postDelayed(row, SHOW_TIME);
    }

    private Row newRow(GiftModel model) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (36 * density);
        LinearLayout view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0x66000000);
        view.setPadding(size / 6, size / 6, size / 3, size / 6);
        ImageView avatar = new ImageView(context);
        view.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(size / 6, 0, size / 6, 0);
        text.setText(model.getSendUserName() + "\n送出 " + model.getGiftName());
        view.addView(text);
        ImageView pic = new ImageView(context);
        view.addView(pic, new LinearLayout.LayoutParams(size, size));
        TextView count = new TextView(context);
        count.setTextColor(Color.YELLOW);
        count.setTextSize(20);
        count.setPadding(size / 6, 0, 0, 0);
        view.addView(count);
        load(avatar, model.getSendUserPic());
        load(pic, model.getGiftPic());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = size / 6;
        view.setLayoutParams(params);
        return new Row(model, view, count);
    }

    private void load(ImageView imageView, String url) {
        try {
            Glide.with(context).load(url).into(imageView);
        } catch (RuntimeException e) {
            // the screen is gone
        }
    }

    public void cleanAll() {
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        showing.clear();
        if (giftLayout != null) {
            giftLayout.removeAllViews();
        }
    }
}
