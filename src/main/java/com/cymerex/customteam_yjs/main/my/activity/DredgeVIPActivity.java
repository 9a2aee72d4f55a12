/*
 * Shows the signed-in user's membership status and sells a yearly membership through WeChat Pay.
 * Cached profile values from shared preferences fill the header in initView. Each onResume then
 * fetches fresh status, expiry, price and an introduction image, and writes status and expiry back
 * to preferences. Tapping the buy button posts a purchase request whose returned order fields
 * become a PayReq, sent through the IWXAPI created in onCreate; the exchange button opens
 * ExchangeCardActivity for code redemption instead. A pull-to-refresh listener and a scroll
 * listener share mOffset and mScrollY, so the header background's translation combines both
 * motions.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.model.MeInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.StatusBarUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 开通vip
 */

public class DredgeVIPActivity extends BaseActivity implements View.OnClickListener {
    /**
     * WeChat API handle created in onCreate and used only by getPay to send the payment request.
     */
    private IWXAPI api;

    private Toolbar dredgeVipToolbar;
    private View dredgeVipTitleView;
    private ImageView dredgeVipBackground;
    private SmartRefreshLayout dredgeVipSmartRefreshLayout;
    private NestedScrollView dredgeVipScroll;
    private CollapsingToolbarLayout dredgeVipReplaceBackground;

    private RelativeLayout dredgeVipUserMessageLayout;
    private TextView dredgeVipUserMemberType, dredgeVipUserName, dredgeVipUserTime, dredgeVipDredgeBtn;
    private ImageView dredgeVipUserPhoto, dredgeVipUserType;
    private ImageView dredgeVipIntroduceImage;

    /**
     * Half the refresh header's pull offset, written by the refresh listener and combined with
     * mScrollY as the background translation mOffset - mScrollY.
     */
    private int mOffset = 0;
    /**
     * Scroll distance clamped to 170dp, written by the scroll listener; the refresh listener also
     * reads it, so pulling does not undo the scroll shift.
     */
    private int mScrollY = 0;
    private String token;
    private String userImage;
    private String userName;
    /**
     * 0 means never opened, 1 means active, and the label branches treat any other value as
     * expired.
     */
    private int memberStatus;
    /**
     * Raw "data" string of the last successful purchase reply, handed to getPay.
     */
    private String stringData;
    /**
     * Yearly price from the member/index reply; it stays 0 until that reply arrives.
     */
    private int price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dredge_vip);

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // initData must run before initView, which reads memberStatus and userName from the fields
        // initData fills.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including coming back from ExchangeCardActivity,
        // so a redeemed code shows up without restarting this screen.
        getMyData(token);
    }

    private void initData() {
        // Cached values from earlier logins or fetches; missing keys give an empty token and name
        // and status 0, so the header then shows the not-opened state.
        token = sp.getString("user_token", "");
        userImage = sp.getString("user_image", "");
        userName = sp.getString("user_name", "");
        memberStatus = sp.getInt("member_status", 0);
    }

    private void initView() {
        dredgeVipToolbar = findViewById(R.id.dredge_vip_toolbar);
        dredgeVipTitleView = findViewById(R.id.dredge_vip_title_view);
        findViewById(R.id.dredge_vip_title_back).setOnClickListener(this);

        dredgeVipBackground = findViewById(R.id.dredge_vip_background);
        FrameLayout.LayoutParams dredgeVipBackgroundParams = (FrameLayout.LayoutParams) dredgeVipBackground.getLayoutParams();
        // Integer division happens first: a 1080-pixel-wide screen gives 1080 / 5 = 216, times 2 =
        // 432 pixels high.
        dredgeVipBackgroundParams.height = App.screenWidth / 5 * 2;
        dredgeVipBackground.setLayoutParams(dredgeVipBackgroundParams);

        dredgeVipSmartRefreshLayout = findViewById(R.id.dredge_vip_smart_refresh_layout);
        dredgeVipScroll = findViewById(R.id.dredge_vip_scroll);
        dredgeVipReplaceBackground = findViewById(R.id.dredge_vip_replace_background);
        dredgeVipUserMessageLayout = findViewById(R.id.dredge_vip_user_message_layout);

        FrameLayout.LayoutParams dredgeVipUserMessageLayoutParams = (FrameLayout.LayoutParams) dredgeVipUserMessageLayout.getLayoutParams();
        // Same width-based sizing, e.g. 1080 / 3 = 360 pixels on a 1080-pixel-wide screen.
        dredgeVipUserMessageLayoutParams.height = App.screenWidth / 3;
        dredgeVipUserMessageLayout.setLayoutParams(dredgeVipUserMessageLayoutParams);

        dredgeVipUserMemberType = findViewById(R.id.dredge_vip_user_member_type);
        dredgeVipUserName = findViewById(R.id.dredge_vip_user_name);
        dredgeVipUserTime = findViewById(R.id.dredge_vip_user_time);
        dredgeVipUserPhoto = findViewById(R.id.dredge_vip_user_photo);
        dredgeVipUserType = findViewById(R.id.dredge_vip_user_type);
        dredgeVipIntroduceImage = findViewById(R.id.dredge_vip_introduce_image);
        findViewById(R.id.dredge_vip_exchange_btn).setOnClickListener(this);
        dredgeVipDredgeBtn = findViewById(R.id.dredge_vip_dredge_btn);
        dredgeVipDredgeBtn.setOnClickListener(this);

        // Content is drawn under the status bar, so the toolbar gets top padding to stay below it.
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, dredgeVipToolbar);
        dredgeVipSmartRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                // The background moves at half the pull distance, and subtracting mScrollY keeps
                // any scroll shift. The toolbar fades as the pull grows: percent 0.4 gives alpha
                // 0.6, and any percent at or past 1 hides it.
                mOffset = offset / 2;
                dredgeVipBackground.setTranslationY(mOffset - mScrollY);
                dredgeVipToolbar.setAlpha(1 - Math.min(percent, 1));
            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                // Same update while the header springs back, so the background and toolbar return
                // to rest as the offset shrinks.
                mOffset = offset / 2;
                dredgeVipBackground.setTranslationY(mOffset - mScrollY);
                dredgeVipToolbar.setAlpha(1 - Math.min(percent, 1));
            }
        });
        dredgeVipScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Last scroll position seen; it stops further updates once the header has been fully
            // scrolled past.
            private int lastScrollY = 0;
            // Fade distance of 170dp, converted to pixels.
            private int h = DensityUtil.dp2px(170);
            // Black with its alpha byte cleared, so an alpha computed per scroll can be ORed into
            // the top byte.
            private int color = ContextCompat.getColor(getApplicationContext(), R.color.black) & 0x00ffffff;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Recomputes only while the previous position was under h, and positions beyond h
                // are clamped to h. Example: with h = 510 and scrollY = 255, the title alpha is
                // 0.5 and the toolbar colour is (255 * 255 / 510 = 127) << 24 on black, about half
                // opaque.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    dredgeVipTitleView.setAlpha(1f * mScrollY / h);
                    dredgeVipToolbar.setBackgroundColor(((255 * mScrollY / h) << 24) | color);
                    dredgeVipBackground.setTranslationY(mOffset - mScrollY);
                }
                // Stores the clamped value when the branch ran, so after reaching h further
                // downward scrolls are skipped until an event reports a position below h.
                lastScrollY = scrollY;
            }
        });
        // Start fully see-through, matching scroll position 0 before any scroll event arrives.
        dredgeVipTitleView.setAlpha(0);
        dredgeVipToolbar.setBackgroundColor(Color.TRANSPARENT);

        // price is still 0 here, so the button shows 0 until getMyData's reply rewrites these
        // labels with the fetched price.
        if (memberStatus == 0) {
            dredgeVipUserMemberType.setText("  暂未开通");
            dredgeVipDredgeBtn.setText("立即开通（" + price + "元/年)");
            dredgeVipUserType.setVisibility(View.GONE);
            dredgeVipUserTime.setText("开通会员，立享尊贵特权");
        } else if (memberStatus == 1) {
            dredgeVipUserMemberType.setText("   已开通");
            dredgeVipDredgeBtn.setText("续费会员（" + price + "元/年)");
            dredgeVipUserType.setVisibility(View.VISIBLE);
            // Expiry comes from the cached member_exp value, formatted by TimeUtil.timedateS.
            dredgeVipUserTime.setText(TimeUtil.timedateS(sp.getInt("member_exp", 0)) + " 到期");
        } else {
            dredgeVipUserMemberType.setText("   已过期");
            dredgeVipDredgeBtn.setText("续费会员（" + price + "元/年)");
            dredgeVipUserType.setVisibility(View.VISIBLE);
            dredgeVipUserTime.setText(TimeUtil.timedateS(sp.getInt("member_exp", 0)) + " 到期");
        }

        // Names longer than 5 characters are cut to their first 5 plus an ellipsis, e.g.
        // "abcdefgh" becomes "abcde...".
        if (userName.length() <= 5) {
            dredgeVipUserName.setText(userName);
        } else {
            dredgeVipUserName.setText(userName.substring(0, 5) + "...");
        }
        glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(dredgeVipUserPhoto);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dredge_vip_title_back://返回
                finish();
                break;
            case R.id.dredge_vip_exchange_btn://兑换
                // Returning from this screen triggers onResume, which refetches the membership
                // status.
                startActivity(new Intent(mContext, ExchangeCardActivity.class));
                break;
            case R.id.dredge_vip_dredge_btn:
                // Posts the purchase request; its reply is sent on to WeChat as a pay request.
                getData(token);
                break;
            default:
                break;
        }
    }

    private void getMyData(String token) {
        // The token goes in the query string of a GET; the reply's "data" holds the introduction
        // image url, a "me" profile object and the price.
        String url = "https://app-server.example/member/index?token=" + token;

        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
                // This request opens no dialog, but a dialog left open by another request is
                // closed on every outcome.
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    glideRequest.load(jsonObject.optString("url")).apply(ActionAPI.myOptions).into(dredgeVipIntroduceImage);
                    JSONObject object = jsonObject.optJSONObject("me");
                    MeInfo.MeBean meBean = gson.fromJson(object.toString(), MeInfo.MeBean.class);
                    // Status and expiry are committed synchronously before the branch below reads
                    // member_exp back from preferences, so the expiry label uses the fresh value.
                    editor.putInt("member_status", meBean.getMember_status());
                    editor.putInt("member_exp", meBean.getMember_exp());
                    editor.commit();
                    // Set before the labels are rewritten, so the button shows the fetched price.
                    price = jsonObject.optInt("price");
                    // Same three-way status branch as initView, now driven by the server's status
                    // instead of the cached one.
                    if (meBean.getMember_status() == 0) {
                        dredgeVipUserMemberType.setText("  暂未开通");
                        dredgeVipDredgeBtn.setText("立即开通（" + price + "元/年)");
                        dredgeVipUserType.setVisibility(View.GONE);
                        dredgeVipUserTime.setText("开通会员，立享尊贵特权");
                    } else if (meBean.getMember_status() == 1) {
                        dredgeVipUserMemberType.setText("   已开通");
                        dredgeVipDredgeBtn.setText("续费会员（" + price + "元/年)");
                        dredgeVipUserType.setVisibility(View.VISIBLE);
                        dredgeVipUserTime.setText(TimeUtil.timedateS(sp.getInt("member_exp", 0)) + " 到期");
                    } else {
                        dredgeVipUserMemberType.setText("   已过期");
                        dredgeVipDredgeBtn.setText("续费会员（" + price + "元/年)");
                        dredgeVipUserType.setVisibility(View.VISIBLE);
                        dredgeVipUserTime.setText(TimeUtil.timedateS(sp.getInt("member_exp", 0)) + " 到期");
                    }
                } else {
                    // Any non-zero code shows the server's message and leaves the labels as they
                    // were.
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Posts a form body with the token and fixed values type 2, channel 1 and client 1; a code 0
     * reply passes its "data" string to getPay.
     */
    private void getData(String token) {
        //接口地址
        String url = "https://app-server.example/member/purchase";
        //携带参数
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("type", 2);
        map.put("channel", 1);
        map.put("client", 1);
        // The map's "{k=v, ...}" text goes through stripBraces, then Two, then One.
        // ExchangeCardActivity builds its body with the same sequence.
        String strjson = TextUtil.stripBraces(map.toString());
        strjson = TextUtil.encodeValues(strjson);
        strjson = TextUtil.joinEntries(strjson);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(strjson).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Closes any dialog still open before showing a new wait dialog, so only one is
                // visible; onAfter, onError and onResponse each close it.
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
                int code = response.optInt("code");
                if (code == 0) {
                    // Kept in stringData as well as passed on to getPay.
                    stringData = response.optString("data");
                    getPay(stringData);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    private void getPay(String content) {
        // The button is disabled while the reply is parsed and the request is sent. It is
        // re-enabled at the end on every path, because exceptions are caught inside.
        dredgeVipDredgeBtn.setEnabled(false);
        try {
            JSONObject json = new JSONObject(content);
            // A reply containing "retcode" is treated as an error whose "retmsg" is shown.
            // Otherwise every key read below must be present, and a missing one throws and lands
            // in the catch.
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                // Fixed extra data sent along with the pay request.
                req.extData = "app data";
                api.sendReq(req);
            } else {
                Log.e("1234", "返回错误" + json.getString("retmsg"));
                showToast("返回错误" + json.getString("retmsg"));
            }
        } catch (Exception e) {
            // Covers malformed JSON and missing keys, including a missing "retmsg", and reports
            // the exception message in the log and in a toast.
            Log.e("1234", "异常：" + e.getMessage());
            showToast("异常：" + e.getMessage());
        }
        dredgeVipDredgeBtn.setEnabled(true);
    }
}
