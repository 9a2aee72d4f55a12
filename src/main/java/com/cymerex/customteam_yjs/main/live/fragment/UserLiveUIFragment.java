/*
 * Runs the viewer side of a live room: a full-screen overlay dialog with the host header, the
 * audience strip, chat, gift animations and tab bars, plus pop-ups for gifting, top-up, the
 * audience list, sign-in, the lucky draw and the gift ranking. onCreateView calls initData before
 * initView, because initView reads the UserLiveInfo that initData parses from
 * UserLiveActivity.Json. Chat-room traffic reaches handleMessage through the handler registered
 * with LiveKit. Text messages are buffered in allMsg and flushed to the chat list once a second by
 * a Timer, while gifts go straight to giftControl. Most pop-ups are built anew on each open, and
 * the list ones start their first OkHttp request at once; the callbacks fill shared lists and page
 * counters. onDestroy leaves the chat room, stops the timer and the watch-time ticker, and reports
 * a view_end event with the same uuid as the view_begin sent at start.
 */
package com.cymerex.customteam_yjs.main.live.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserEndLiveActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLiveActivity;
import com.cymerex.customteam_yjs.main.live.adapter.LiveGiftListAdapter;
import com.cymerex.customteam_yjs.main.live.adapter.LiveUserListAdapter;
import com.cymerex.customteam_yjs.main.live.adapter.SignInAdapter;
import com.cymerex.customteam_yjs.main.live.adapter.TextMessageAdapter;
import com.cymerex.customteam_yjs.main.live.adapter.UserLiveUiUserAdapter;
import com.cymerex.customteam_yjs.main.live.message.CompereOpenMessage;
import com.cymerex.customteam_yjs.main.live.message.GiftMessage;
import com.cymerex.customteam_yjs.main.live.message.HostExitMessage;
import com.cymerex.customteam_yjs.main.live.message.NoticeMessage;
import com.cymerex.customteam_yjs.main.live.model.Gift;
import com.cymerex.customteam_yjs.main.live.model.LiveListPlaybackInfo;
import com.cymerex.customteam_yjs.main.live.model.SignInListInfo;
import com.cymerex.customteam_yjs.main.live.model.UserListInfo;
import com.cymerex.customteam_yjs.main.live.model.UserLiveInfo;
import com.cymerex.customteam_yjs.main.live.utils.InputMethodLayout;
import com.cymerex.customteam_yjs.main.live.utils.LiveKit;
import com.cymerex.customteam_yjs.main.live.utils.PageGridView;
import com.cymerex.customteam_yjs.main.live.utils.SoftKeyboardUtils;
import com.cymerex.customteam_yjs.main.my.model.MyDetailsInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.dync.giftlibrary.GiftControl;
import org.dync.giftlibrary.util.ThreadUtil;
import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch on view id handles taps from the overlay and from the pop-ups that register
 * this fragment as their listener. Handler.Callback lets the handler field pass chat-room events
 * to handleMessage on the thread that created it.
 */
public class UserLiveUIFragment extends BaseFragment implements
        View.OnClickListener,
        Handler.Callback {

    private InputMethodLayout userLiveUiLayoutScroll;
    private LinearLayout userLiveUiLayoutOne;
    private ImageView userLiveUiTeacherImage;
    private TextView userLiveUiTeacherName;
    private TextView userLiveUiTeacherId;
    private RecyclerView userLiveUiUserList;
    private ImageView userLiveUiShare;
    private ImageView userLiveUiGift;
    private ImageView userLiveUiDown;
    private LinearLayout userLiveUiLayout;
    private LinearLayout userLiveUiGiftLayout;
    private LinearLayout userLiveUiGiftList;
    private LinearLayout userLiveUiTabLayoutOne;
    private LinearLayout userLiveUiTabLayoutTwo;
    private GiftControl giftControl;
    private UserLiveUiUserAdapter userLiveUiUserAdapter;
    /**
     * Reused for the end-of-live screen and for the app settings screen; it is overwritten before
     * each startActivity, so it carries nothing between the two uses.
     */
    private Intent intent;

    private TextView userLiveUiChatOk;
    private ListView userLiveUiChatRoomList;
    private EditText userLiveUiChatEdit;
    private LinearLayout userLiveUiChatLayout;
    private TextView userLiveUiGoStudioUser;

    /**
     * Built with this fragment as its callback, so every message LiveKit posts to it runs
     * handleMessage. initData registers it and both quit callbacks in onDestroy unregister it.
     */
    private Handler handler = new Handler(this);

    private SignInAdapter signInAdapter;
    private String stringData;
    /**
     * Scratch holder for the JSON of the latest entry notice, rewritten on each notice inside
     * handleMessage.
     */
    private JSONObject object;
    /**
     * Room snapshot parsed once in initData. The header, the host uid, the starting balance, the
     * first audience list, the gift catalogue and the share texts all come from it, and the end
     * screen reads the host avatar and name from it.
     */
    private UserLiveInfo userLiveInfo;
    /**
     * Room snapshot carried by the most recent entry notice; only its member count and member list
     * are read, to refresh the header and the audience strip.
     */
    private UserLiveInfo userLiveInfos;
    private int memberNumber;
    /**
     * Chat room id copied from UserLiveActivity.roomId. It is used to quit the room, to fetch
     * members, sign-ins and draws, inside the share link, and as the id sent when buying a gift.
     */
    private int roomID;
    /**
     * Host uid from the starting snapshot. The gift ranking is queried by it, and the draw button
     * is shown only when it equals the signed-in user's uid.
     */
    private int Uid;
    /**
     * Raw room JSON. Besides being parsed into userLiveInfo, it is the payload of the entry notice
     * this viewer broadcasts on arrival.
     */
    private String Json;
    /**
     * gift_total from the latest ranking response; load-more stops once liveGiftListInfo holds at
     * least this many rows.
     */
    private int total;

    private RecyclerView liveSignInList;
    private TextView liveSignInNullLayout;

    /**
     * Next sign-in page to request. It is reset to 1 whenever signInListSize is cleared, and a
     * failed request steps it back so a retry asks for the same page again.
     */
    private int pageSignIn = 1;
    private int totalSignIn = 0;
    /**
     * Backing list of signInAdapter. Responses only append, so it has to be cleared together with
     * resetting pageSignIn or old rows would repeat.
     */
    private List<SignInListInfo.SignListBean> signInListSize = new ArrayList<>();

    /**
     * Ranking page counter, with the same reset and roll-back rules as pageSignIn.
     */
    private int page = 1;
    /**
     * Top-up amount to charge. Opening the top-up dialog resets it to 6 and the radio listeners in
     * initMoneyDialog overwrite it; getCharge sends whatever it holds when the confirm button is
     * pressed.
     */
    private int money = 6;
    /**
     * Price, name and effect image of the gift last tapped in the picker grid. The send button
     * compares the price with userMoney, and a successful send uses the name and image for the
     * broadcast and for the local animation.
     */
    private float giftSendCoin;
    private String giftSendName;
    private String giftSendImage;
    /**
     * Session token read from preferences, sent with every request that needs the user.
     */
    private String token;
    /**
     * Id of the selected gift as text. It is null until a grid cell is tapped and is reset each
     * time the picker opens, so the send button never reuses a choice from an earlier picker.
     */
    private String giftId;
    /**
     * Last animation model handed to giftControl; a new one is built for every gift shown,
     * incoming or sent.
     */
    private GiftModel giftModel;

    private TextMessageAdapter textMessageAdapter;
    /**
     * Text messages received since the last timer tick. handleMessage adds to it and the
     * one-second flush in getUserMessage copies it into the chat adapter and then empties it.
     */
    private List<MessageContent> allMsg = new ArrayList<>();

    private RecyclerView liveGiftList;
    private LiveGiftListAdapter liveGiftListAdapter;
    /**
     * Backing list of the ranking adapter; getGiftList appends each page and the openers and
     * refresh clear it first.
     */
    private List<LiveListPlaybackInfo.SessionListBean> liveGiftListInfo = new ArrayList<>();

    /**
     * Scratch holder reused for every gift shown; its fields are overwritten before each GiftModel
     * is built, so it only reflects the latest gift.
     */
    private Gift gift = new Gift();
    /**
     * Cleared whenever a gift comes from a different sender or has a different name than the one
     * before.
     */
    private List<Gift> gifts = new ArrayList<>();

    /**
     * giftName is the previous incoming gift's name read back from preferences; giftNameOne is the
     * name of the last gift this user sent.
     */
    private String giftName = null;
    private String giftNameOne = null;

    /**
     * Runs the chat flush every second. It is cancelled in onDestroy, and a cancelled Timer cannot
     * take new tasks, so a new fragment instance relies on its own field initializer.
     */
    private Timer timer = new Timer();
    /**
     * Sender of the previous incoming gift, read back from the gift_user_name preference.
     */
    private String giftUserName = null;

    /**
     * Non-null while the watch-time ticker is scheduled. initData only starts a ticker when it is
     * null, and onDestroy nulls it after removing the callback.
     */
    private MyRunnable liveRunnable;
    /**
     * Handler that the ticker reposts itself to; keeping it apart from the event handler lets
     * removeCallbacks stop only the ticker.
     */
    private Handler liveHandler = new Handler();

    // 每秒记录一次观看时间
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Overwrites live_stop_time with the current timestamp on every tick, so while the
            // screen is open the stored value trails the real time by about one second at most.
            editor.putString("live_stop_time", TimeUtil.getTimestamp());
            editor.commit();

            // Reposts itself one second later; the loop ends only when onDestroy removes this
            // callback.
            liveHandler.postDelayed(this, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_live_ui, container, false);
        // initData has to run first: initView and initDialog dereference userLiveInfo, which only
        // initData parses.
        initData();
        initView(view);
        return view;
    }

    private void initData() {

        // The guard keeps a second ticker from being posted while one is already running; a delay
        // of 0 makes the first stop time get written on the next pass of the message loop.
        if (liveRunnable == null) {
            liveRunnable = new MyRunnable();
            liveHandler.postDelayed(liveRunnable, 0);
        }

        token = sp.getString("user_token", "");
        roomID = UserLiveActivity.roomId;
        Json = UserLiveActivity.Json;

        // The session id is built by string concatenation of the int uid and the timestamp string,
        // for example uid 42 and timestamp "1000" give "421000". It is stored so view_begin here
        // and view_end in onDestroy carry the same uuid.
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        editor.putString("live_start_uuid", timestamp);
        editor.commit();

        // view_begin event: current time, session uuid, user uid, kind 2, the live id and the last
        // playback position, all but the time read from preferences; onDestroy sends the same
        // fields as view_end.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("live_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 2);
            jsonObject.put("oid", sp.getInt("live_id", 0));
            jsonObject.put("position", sp.getInt("live_stop_position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent as a one-element JSON array; the second argument is 0 here and 6 for
        // view_end.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);

        // If Json is not a valid JSON object the exception is only printed and userLiveInfo stays
        // null.
        try {
            JSONObject jsonObject1 = new JSONObject(Json);
            userLiveInfo =
                    gson.fromJson(jsonObject1.toString(), UserLiveInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // From here on every chat-room event LiveKit delivers is posted to handler and handled in
        // handleMessage.
        LiveKit.addEventHandler(handler);

        // The entry notice carries the whole room JSON as its message and this user's name plus
        // the "entered the room" text as its extra. Receivers parse the message back into
        // UserLiveInfo in handleMessage to refresh their viewer count and audience strip.
        InformationNotificationMessage content = InformationNotificationMessage.obtain(Json);
        content.setExtra(sp.getString("user_name", "") + "进入直播间");
        LiveKit.sendMessage(content);

        // Starts the repeating one-second flush that moves buffered chat messages into the list.
        getUserMessage();
    }

    private void initView(View view) {
        // The whole overlay lives in this dialog rather than in the fragment's own view, so the
        // back key and outside touches are handled on the dialog and the activity only hears about
        // them through the key listener below.
        dialogOne = new Dialog(getActivity(), R.style.dialog);

        View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_live_ui, null);
        initDialog(views);
        dialogOne.setContentView(views);
        dialogOne.getWindow().setGravity(Gravity.BOTTOM);
        // MATCH_PARENT in both directions makes the overlay cover the screen; the bottom gravity
        // and animation style set how it slides in.
        dialogOne.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogOne.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        //点击dialog外，不消失
        dialogOne.setCanceledOnTouchOutside(false);
        dialogOne.show();

        // A showing dialog receives the back key itself, so this listener forwards it: it
        // dismisses the overlay and lets the activity handle back. Returning true for the back key
        // stops the dialog's default handling; every other key returns false and keeps it.
        dialogOne.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (dialogOne != null) {
                        dialogOne.dismiss();
                    }

                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    flag = true;
                }
                return flag;

            }
        });
    }

    /**
     * Schedules a TimerTask starting at once and repeating every 1000 ms. Each run hops to the UI
     * thread, appends any buffered messages, notifies the adapter, empties allMsg and selects the
     * last row so the newest line is visible.
     */
    public synchronized void getUserMessage() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an empty buffer addMessage is skipped, but the adapter is still
                        // notified and the list still scrolled on every tick.
                        if (allMsg.size() > 0) {
                            textMessageAdapter.addMessage(allMsg);
                        }
                        textMessageAdapter.notifyDataSetChanged();
                        allMsg.clear();
                        userLiveUiChatRoomList.setSelection(textMessageAdapter.getCount() - 1);
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Events can still arrive after the fragment has left its activity, because the handler is
        // only removed inside the asynchronous quit callbacks; returning early keeps this method
        // from touching views with no activity behind them.
        if (getActivity() == null) {
            return false;
        }

        Runnable runnable;

        // The two cases behave differently. Case 0 requires user info on every message type and
        // runs the full display; case 1 skips that check for text, clears the chat input after a
        // text, and for a gift only stores its id.
        switch (msg.what) {

            case 0:

                MessageContent content = (MessageContent) msg.obj;

                // Types are matched by exact getClass() comparison, so a subclass of any of these
                // message types matches no branch and is ignored.
                if (content.getClass() == InformationNotificationMessage.class) {

                    final InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) content;

                    // Shows the entrant's name on the label for 2000 ms, then hides it again; a
                    // second entrant within that time overwrites the text but the first delay
                    // still hides it.
                    if (informationNotificationMessage.getUserInfo() != null) {
                        userLiveUiGoStudioUser.setVisibility(View.VISIBLE);
                        userLiveUiGoStudioUser.setText(informationNotificationMessage.getUserInfo().getName() + "进入直播间");

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                userLiveUiGoStudioUser.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);
                        // Parses the notice's message back into a UserLiveInfo and replaces the
                        // audience strip wholesale: memberBeanList is cleared and refilled, not
                        // merged, so the strip mirrors the sender's snapshot. Example: a snapshot
                        // with member_number 12 and three members sets the label to "12人观看" and
                        // shows exactly those three avatars.
                        runnable = new Runnable() {
                            public void run() {

                                try {
                                    object = new JSONObject(informationNotificationMessage.getMessage());
                                    userLiveInfos =
                                            gson.fromJson(object.toString(), UserLiveInfo.class);

                                    memberNumber = userLiveInfos.getMember_number();
                                    userLiveUiTeacherId.setText(memberNumber + "人观看");

                                    memberBeanList.clear();
                                    List<UserLiveInfo.MemberBean> memberBeans = userLiveInfos.getMember();
                                    for (int i = 0; i < memberBeans.size(); i++) {
                                        memberBeanList.add(memberBeans.get(i));
                                    }

                                    userLiveUiUserAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Posted to the activity's UI thread because it changes views; skipped
                        // when the fragment is already detached.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(runnable);
                        }
                    }
                } else if (content.getClass() == GiftMessage.class) {

                    final GiftMessage giftMessage = (GiftMessage) content;

                    // A gift message without user info is ignored entirely.
                    if (null != giftMessage.getUserInfo()) {
                        giftUserName = sp.getString("gift_user_name", "");
                        giftName = sp.getString("gift_name", "");

                        // Copies sender name, portrait, gift name, gift image and gift id into the
                        // shared holder; the message's content is read as the gift name and its
                        // type as the image.
                        gift.name = giftMessage.getUserInfo().getName();
                        gift.img = giftMessage.getUserInfo().getPortraitUri();
                        gift.giftName = giftMessage.getContent();
                        gift.giftImage = giftMessage.getType();
                        gift.giftId = giftMessage.getGiftId();

                        // Only one preference changes per gift: a new sender rewrites
                        // gift_user_name and leaves gift_name alone, while the same sender with a
                        // new gift rewrites gift_name. Example: A sends a rose, then B sends a
                        // rose; the second gift clears gifts and stores B, and gift_name stays
                        // rose.
                        if (!giftUserName.equals(gift.name)) {
                            gifts.clear();
                            editor.putString("gift_user_name", gift.name);
                            editor.commit();
                        } else if (!giftName.equals(gift.giftName)) {
                            gifts.clear();
                            editor.putString("gift_name", gift.giftName);
                            editor.commit();
                        }

                        // Every incoming gift becomes its own model with count 1 and the arrival
                        // time as its send time; the sender id is taken from the message's user
                        // info.
                        giftModel = new GiftModel();
                        giftModel.setGiftId(gift.giftId)
                                .setGiftName(gift.giftName)
                                .setGiftCount(1)
                                .setGiftPic(gift.giftImage)
                                .setSendUserId(String.valueOf(giftMessage.getUserInfo().getUserId()))
                                .setSendUserName(gift.name)
                                .setSendUserPic(String.valueOf(gift.img))
                                .setSendGiftTime(System.currentTimeMillis())
                                .setCurrentStart(false);

                        giftControl.loadGift(giftModel);
                    }
                } else if (content.getClass() == TextMessage.class) {

                    TextMessage textMessage = (TextMessage) content;
                    if (null != textMessage.getUserInfo()) {
                        // Only buffered here; the timer flush shows it within about a second.
                        allMsg.add(textMessage);
                        //聊天框滚动到底部
                        if (userLiveUiChatRoomList.isStackFromBottom()) {
                            userLiveUiChatRoomList.setStackFromBottom(false);
                        }
                        // Setting false first makes the final setStackFromBottom(true) a real
                        // change, so the list lays out again anchored to its last row and the chat
                        // scrolls to the bottom.
                        userLiveUiChatRoomList.setStackFromBottom(true);
                    }
                } else if (content.getClass() == HostExitMessage.class) {

                    final HostExitMessage hostExitMessage = (HostExitMessage) content;

                    if (hostExitMessage.getUserInfo() != null) {

                        // Only a host exit of type "4" ends viewing; any other type is ignored.
                        if (hostExitMessage.getType().equals("4")) {

                            if (dialogOne != null) {
                                dialogOne.dismiss();
                            }
                            if (dialogTwo != null) {
                                dialogTwo.dismiss();
                            }

                            // Closes the overlay and the gift picker, then opens the end screen
                            // with end_time 1 and the host avatar and name from the starting
                            // snapshot before this screen backs out.
                            intent = new Intent(getActivity(), UserEndLiveActivity.class);
                            intent.putExtra("end_time", 1);
                            intent.putExtra("teacher_image", userLiveInfo.getAvatar());
                            intent.putExtra("teacher_name", userLiveInfo.getNick_name());
                            startActivity(intent);

                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }
                } else if (content.getClass().equals(NoticeMessage.class)) {

                    NoticeMessage noticeMessage = (NoticeMessage) content;
                    if (noticeMessage.getUserInfo() != null) {

                        // Closes the draw list and any earlier winner dialog so that only the
                        // newest winner dialog is showing.
                        if (luckyDialog != null) {
                            luckyDialog.dismiss();
                        }
                        if (winningDialog != null) {
                            winningDialog.dismiss();
                        }

                        // Names over 7 characters are cut to the first 7 plus "...". getLuckyData
                        // already trims before sending, so a 10-character name "abcdefghij"
                        // arrives as "abcdefg..." (still 10 characters) and is trimmed again to
                        // the same "abcdefg...".
                        if (noticeMessage.getUserName().length() > 7) {
                            getWinningDialog("恭喜" + noticeMessage.getUserName().substring(0, 7) + "...成为幸运观众", noticeMessage.getUserAvatar());
                        } else {
                            getWinningDialog("恭喜" + noticeMessage.getUserName() + "成为幸运观众", noticeMessage.getUserAvatar());
                        }
                    }
                } else if (content.getClass() == CompereOpenMessage.class){
                    CompereOpenMessage compereOpenMessage = (CompereOpenMessage) content;
                    // Acts only when the static UserLiveActivity instance is set; what
                    // getVisibility does is decided in that activity.
                    if (compereOpenMessage.getUserInfo() != null && UserLiveActivity.userLiveActivity != null){
                        UserLiveActivity.userLiveActivity.getVisibility();
                    }
                }
                break;

            case 1:
                MessageContent content1 = (MessageContent) msg.obj;

                // On this path a gift only updates the held gift id; no animation is queued and no
                // preference is touched.
                if (content1.getClass() == GiftMessage.class) {

                    final GiftMessage giftMessage = (GiftMessage) content1;
                    gift.giftId = giftMessage.getGiftId();
                } else if (content1.getClass() == TextMessage.class) {

                    // Text is buffered without the user-info check, and the input box is cleared
                    // here rather than when the send button is pressed.
                    TextMessage textMessage = (TextMessage) content1;
                    allMsg.add(textMessage);
                    userLiveUiChatEdit.setText("");
                    //聊天框滚动到底部
                    if (userLiveUiChatRoomList.isStackFromBottom()) {
                        userLiveUiChatRoomList.setStackFromBottom(false);
                    }
                    userLiveUiChatRoomList.setStackFromBottom(true);
                } else if (content1.getClass().equals(NoticeMessage.class)) {

                    NoticeMessage noticeMessage = (NoticeMessage) content1;
                    if (noticeMessage.getUserInfo() != null) {

                        if (luckyDialog != null) {
                            luckyDialog.dismiss();
                        }
                        if (winningDialog != null) {
                            winningDialog.dismiss();
                        }

                        if (noticeMessage.getUserName().length() > 7) {
                            getWinningDialog("恭喜" + noticeMessage.getUserName().substring(0, 7) + "...成为幸运观众", noticeMessage.getUserAvatar());
                        } else {
                            getWinningDialog("恭喜" + noticeMessage.getUserName() + "成为幸运观众", noticeMessage.getUserAvatar());
                        }
                    }
                } else if (content1.getClass() == CompereOpenMessage.class){
                    CompereOpenMessage compereOpenMessage = (CompereOpenMessage) content1;

                }
                break;
        }

        // Always returns false, so the Handler's own handleMessage also gets each message after
        // this callback.
        return false;
    }

    //第一个弹框

    private RecyclerView dialogShoppingList;
    /**
     * Chat list container; initDialog resizes it to two-thirds of the screen width by half the
     * screen width.
     */
    private RelativeLayout userLiveUiChatRoomListLayout;
    /**
     * dialogOne hosts the overlay, dialogTwo the gift picker and dialogThree the gift ranking; the
     * last two are replaced by a new Dialog on every open.
     */
    private Dialog dialogOne;
    private Dialog dialogTwo;
    private Dialog dialogThree;
    private PageGridView<UserLiveInfo.GiftBean> dialogGiftList;
    /**
     * Backing list of the audience strip; seeded from the starting snapshot and replaced by each
     * entry notice.
     */
    private List<UserLiveInfo.MemberBean> memberBeanList = new ArrayList<>();
    /**
     * Gift catalogue shown in the picker grid, copied from the starting snapshot once in
     * initDialog.
     */
    private List<UserLiveInfo.GiftBean> mList = new ArrayList<>();

    /**
     * Request code for the storage permissions asked for before sharing; handlePermissionResult
     * only acts on this code.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 404;
    /**
     * View session id built in initData.
     */
    private String timestamp = null;
    private String shareLiveUrl;
    private String shareLiveTitle;
    private String shareLiveContent;
    private String shareLiveImage;

    /**
     * Keyboard state as reported by InputMethodLayout. Background taps only toggle the keyboard
     * and restore the first tab bar while this is true, so a tap with the keyboard closed does not
     * open it.
     */
    private boolean OpenTheKeyboard = false;

    /**
     * Binds the overlay views, sizes the chat area and fills the header, audience strip and gift
     * catalogue from userLiveInfo, so it relies on initData having parsed that snapshot.
     */
    private void initDialog(View views) {

        //软键盘状态监听
        userLiveUiLayoutScroll = views.findViewById(R.id.user_live_ui_layout_scroll);
        userLiveUiLayoutScroll.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // State -3 marks the keyboard as open; -2 marks it closed and swaps the input bar
                // back to the first tab bar. Any other state leaves everything as it is.
                switch (state) {
                    case -3:
                        OpenTheKeyboard = true;
                        break;
                    case -2:
                        OpenTheKeyboard = false;

                        userLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                        userLiveUiTabLayoutTwo.setVisibility(View.GONE);
                        break;
                }
            }
        });

        //顶部标题布局
        userLiveUiLayoutOne = views.findViewById(R.id.user_live_ui_layout_one);
        userLiveUiLayoutOne.setOnClickListener(this);

        //老师头像
        userLiveUiTeacherImage = views.findViewById(R.id.user_live_ui_teacher_image);
        //老师名字
        userLiveUiTeacherName = views.findViewById(R.id.user_live_ui_teacher_name);
        //观看人数
        userLiveUiTeacherId = views.findViewById(R.id.user_live_ui_teacher_id);
        //观看用户列表
        userLiveUiUserList = views.findViewById(R.id.user_live_ui_user_list);
        // Horizontal audience strip. A fixed size lets item changes skip remeasuring the
        // RecyclerView itself, and nested scrolling is off so the strip does not take part in a
        // parent's scrolling.
        userLiveUiUserList.setHasFixedSize(true);
        //滑动粘性
        userLiveUiUserList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userLiveUiUserList.setLayoutManager(layoutManager);
        userLiveUiUserAdapter = new UserLiveUiUserAdapter(getActivity(), memberBeanList);
        userLiveUiUserList.setAdapter(userLiveUiUserAdapter);

        //关闭界面
        userLiveUiDown = views.findViewById(R.id.user_live_ui_down);
        userLiveUiDown.setOnClickListener(this);

        //点击界面，关闭键盘
        userLiveUiLayout = views.findViewById(R.id.user_live_ui_layout);
        userLiveUiLayout.setOnClickListener(this);

        //礼物列表
        userLiveUiGiftLayout = views.findViewById(R.id.user_live_ui_gift_layout);
        userLiveUiGiftLayout.setOnClickListener(this);

        //礼物效果显示区域
        userLiveUiGiftList = views.findViewById(R.id.user_live_ui_gift_list);
        // giftControl is the single sink for gift animations: incoming gifts in handleMessage and
        // this user's own sends in getGiftMoney both call loadGift on it, and onDestroy clears it.
        giftControl = new GiftControl(getActivity());
        giftControl.setGiftLayout(userLiveUiGiftList, 2)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim())
                .setDisplayMode(0);

        userLiveUiGoStudioUser = views.findViewById(R.id.user_live_ui_go_studio_user);
        //聊天列表
        userLiveUiChatRoomListLayout = views.findViewById(R.id.user_live_ui_chat_room_list_layout);
        userLiveUiChatRoomListLayout.setOnClickListener(this);
        // Integer maths sizes the chat area: width is screenWidth / 3 * 2 and height screenWidth /
        // 2. With screenWidth 1000 that is 333 * 2 = 666 by 500 pixels.
        RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) userLiveUiChatRoomListLayout.getLayoutParams();
        paramsOne.width = App.screenWidth / 3 * 2;
        paramsOne.height = App.screenWidth / 2;
        userLiveUiChatRoomListLayout.setLayoutParams(paramsOne);
        userLiveUiChatRoomList = views.findViewById(R.id.user_live_ui_chat_room_list);
        // This adapter is only filled by the timer flush in getUserMessage.
        textMessageAdapter = new TextMessageAdapter();
        userLiveUiChatRoomList.setAdapter(textMessageAdapter);

        userLiveUiTabLayoutOne = views.findViewById(R.id.user_live_ui_tab_layout_one);
        userLiveUiTabLayoutTwo = views.findViewById(R.id.user_live_ui_tab_layout_two);

        //聊天布局
        userLiveUiChatLayout = views.findViewById(R.id.user_live_ui_chat_layout);
        userLiveUiChatLayout.setOnClickListener(this);

        //签到按钮
        views.findViewById(R.id.user_live_sign_in).setOnClickListener(this);
        //抽奖按钮
        views.findViewById(R.id.user_live_lucky_btn).setOnClickListener(this);

        //观看用户列表
        views.findViewById(R.id.user_live_ui_question).setOnClickListener(this);
        //分享
        userLiveUiShare = views.findViewById(R.id.user_live_ui_share);
        userLiveUiShare.setOnClickListener(this);
        //打赏
        userLiveUiGift = views.findViewById(R.id.user_live_ui_gift);
        userLiveUiGift.setOnClickListener(this);
        //聊天输入框
        userLiveUiChatEdit = views.findViewById(R.id.user_live_ui_chat_edit);
        userLiveUiChatEdit.setOnClickListener(this);
        //聊天发送
        userLiveUiChatOk = views.findViewById(R.id.user_live_ui_chat_ok);
        userLiveUiChatOk.setOnClickListener(this);

        glideRequest
                .load(userLiveInfo.getAvatar())
                .apply(ActionAPI.circleOptions)
                .into(userLiveUiTeacherImage);

        // Host names over 5 characters show the first 5 plus "...", so "abcdefg" becomes
        // "abcde...".
        if (userLiveInfo.getNick_name().length() > 5) {
            userLiveUiTeacherName.setText(userLiveInfo.getNick_name().substring(0, 5) + "...");
        } else {
            userLiveUiTeacherName.setText(userLiveInfo.getNick_name());
        }

        // Uid and the starting balance come from the snapshot; userMoney is later replaced by
        // getMyInfo and by each successful gift purchase.
        Uid = userLiveInfo.getUid();
        userMoney = userLiveInfo.getBalance();

        // Seeds the audience strip; later entry notices clear and refill this same list.
        List<UserLiveInfo.MemberBean> memberBeans = userLiveInfo.getMember();
        for (int i = 0; i < memberBeans.size(); i++) {
            memberBeanList.add(memberBeans.get(i));
        }
        userLiveUiUserAdapter.notifyDataSetChanged();

        memberNumber = userLiveInfo.getMember_number();
        userLiveUiTeacherId.setText(memberNumber + "人观看");

        // Each catalogue entry is copied into a new GiftBean for the picker, and its effect image
        // is preloaded with ActionAPI.myOptions so an animation can show it without a first
        // download.
        List<UserLiveInfo.GiftBean> giftBeans = userLiveInfo.getGift();
        for (int i = 0; i < giftBeans.size(); i++) {
            mList.add(
                    new UserLiveInfo.GiftBean(
                            giftBeans.get(i).getId(),
                            giftBeans.get(i).getName(),
                            giftBeans.get(i).getPrice(),
                            giftBeans.get(i).getIcon(),
                            giftBeans.get(i).getEffect()
                    )
            );
            glideRequest
                    .load(giftBeans.get(i).getEffect())
                    .apply(ActionAPI.myOptions)
                    .preload();
        }

        // Tapping a chat row while the keyboard is open closes it and restores the first tab bar,
        // the same as the background taps handled in onClick.
        userLiveUiChatRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (OpenTheKeyboard) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    userLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                    userLiveUiTabLayoutTwo.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Teardown runs in this order: leave the chat room, clear gift animations, cancel the chat
     * timer, stop the watch-time ticker, then report view_end. Both quit callbacks remove the
     * event handler and log out, so that cleanup happens whether leaving succeeds or fails.
     */
    @Override
    public void onDestroy() {
        LiveKit.quitChatRoom(String.valueOf(roomID), new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.removeEventHandler(handler);
                LiveKit.logout();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LiveKit.removeEventHandler(handler);
                LiveKit.logout();
            }
        });

        if (giftControl != null) {
            giftControl.cleanAll();
        }

        // Stops the one-second flush; no further chat messages are moved into the list after this.
        timer.cancel();

        // Nulling the field after removing the callback lets a later initData on this instance
        // start a fresh ticker.
        liveHandler.removeCallbacks(liveRunnable);
        liveRunnable = null;

        // view_end reuses the uuid stored in initData, so the two events pair up for the same
        // viewing session.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("live_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 2);
            jsonObject.put("oid", sp.getInt("live_id", 0));
            jsonObject.put("position", sp.getInt("live_stop_position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Second argument 6 pairs with the 0 used for view_begin.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 6);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opening top-up resets money to 6 so the amount matches the dialog's starting choice;
            // type 0 shows the plain top-up title.
            case R.id.dialog_gift_list_money:
                money = 6;
                getMoneyDialog(0);
                break;
            case R.id.dialog_gift_list_ok:
                // Checks run in order: no selection shows a toast, a price above the balance opens
                // top-up with type 1 (insufficient-balance title), and only otherwise is the gift
                // bought. Example: balance 5.0 with price 6.0 opens top-up; balance 6.0 with price
                // 6.0 sends.
                if (TextUtils.isEmpty(giftId)) {
                    showToast("请选择礼物");
                } else {
                    if (userMoney < giftSendCoin) {
                        money = 6;
                        getMoneyDialog(1);
                    } else {
                        getGiftMoney(token, roomID, Integer.valueOf(giftId));
                    }
                }
                break;

            // Closing the audience list also clears its backing list, so the next open starts
            // empty before getUserList appends.
            case R.id.dialog_shopping_down:
                if (userListDialog != null) {
                    userListDialog.dismiss();
                    memberListBeanList.clear();
                }
                break;
            // Charges the amount currently held in money, which the radio listeners keep in step
            // with the checked button.
            case R.id.dialog_top_up_money_ok:
                getCharge(token, money);
                break;

            // Back arrow in the ranking dialog.
            case R.id.header_title_back:
                dialogThree.dismiss();
                break;

            // Draw button inside the draw list: replaces any open confirmation with a new one.
            case R.id.live_lucky_btn:

                if (luckyYesOrNoDialog != null) {
                    luckyYesOrNoDialog.dismiss();
                }

                getLuckyYesOrNoDialog();
                break;

            case R.id.live_lucky_title_back:
                if (luckyDialog != null) {
                    luckyDialog.dismiss();
                }
                break;
            // Sign-in button inside the sign-in dialog; on success getSignInData reloads the list
            // from page 1.
            case R.id.live_sign_in_btn:
                getSignInData(token, roomID);
                break;

            // Closing the sign-in dialog clears its rows so a reopened dialog does not show stale
            // entries.
            case R.id.live_sign_in_title_back:
                if (signInDialog != null) {
                    signInDialog.dismiss();
                    signInListSize.clear();
                }
                break;
            // The list and page are reset before the dialog is built because initLuckyListDialog
            // requests the current page straight away and responses append.
            case R.id.user_live_lucky_btn:
                luckyListSize.clear();
                pageLucky = 1;
                getLuckyListDialog();
                break;
            // Same reset before building the sign-in dialog, which also requests its current page
            // at once.
            case R.id.user_live_sign_in:
                signInListSize.clear();
                pageSignIn = 1;
                getSignInDialog();
                break;
            // Swaps the tab bar for the input bar, makes the edit box focusable and focused, and
            // asks the input method to show the keyboard for it.
            case R.id.user_live_ui_chat_layout:
                userLiveUiTabLayoutOne.setVisibility(View.GONE);
                userLiveUiTabLayoutTwo.setVisibility(View.VISIBLE);

                userLiveUiChatEdit.setFocusable(true);
                userLiveUiChatEdit.setFocusableInTouchMode(true);
                userLiveUiChatEdit.setCursorVisible(true);
                userLiveUiChatEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) userLiveUiChatEdit.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(userLiveUiChatEdit, 0);
                break;
            case R.id.user_live_ui_chat_ok:
                // Blank or whitespace-only input shows a toast; otherwise the trimmed text is
                // sent. The input is cleared in handleMessage case 1, not here.
                if (TextUtils.isEmpty(userLiveUiChatEdit.getText().toString().trim())) {
                    showToast("没有输入内容");
                } else {
                    TextMessage content = TextMessage.obtain(userLiveUiChatEdit.getText().toString().trim());
                    LiveKit.sendMessage(content);
                }
                break;
            // Taps on the chat area, the overlay background and the header all do the same thing:
            // when the keyboard is open, toggle it closed and restore the first tab bar.
            case R.id.user_live_ui_chat_room_list_layout:
                if (OpenTheKeyboard) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    userLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                    userLiveUiTabLayoutTwo.setVisibility(View.GONE);
                }
                break;
            // The down arrow closes the overlay and backs out of the activity, the same as the
            // back key listener.
            case R.id.user_live_ui_down:
                if (dialogOne != null) {
                    dialogOne.dismiss();
                }

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            // Clears any earlier selection before a new picker is built.
            case R.id.user_live_ui_gift:
                giftId = null;
                giftDialog();
                break;
            // Ranking opener: empty the list and restart at page 1 before initGiftListDialog
            // requests that page.
            case R.id.user_live_ui_gift_layout:
                liveGiftListInfo.clear();
                page = 1;
                giftListDialog();
                break;
            case R.id.user_live_ui_layout:

                if (OpenTheKeyboard) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    userLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                    userLiveUiTabLayoutTwo.setVisibility(View.GONE);
                }
                break;
            case R.id.user_live_ui_layout_one:
                if (OpenTheKeyboard) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    userLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                    userLiveUiTabLayoutTwo.setVisibility(View.GONE);
                }
                break;
            // Audience list: clear, show the dialog so its adapter is bound, then request;
            // getUserList appends into that adapter.
            case R.id.user_live_ui_question:
                memberListBeanList.clear();
                getUserListDialog();
                getUserList(roomID);
                break;
            // Sharing waits for the storage permissions; the answer arrives in
            // handlePermissionResult with this request code.
            case R.id.user_live_ui_share:
                requestDangerousPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                break;
        }
    }

    /**
     * Handles only REQUEST_CODE_ASK_PERMISSIONS and returns true for it; every other code is
     * passed to BaseFragment.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (granted) {

                // The share link joins the domain preference, a fixed parameter string and roomID;
                // the title, description and image come from the starting snapshot.
                shareLiveUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYliveRoomDetailFGkeyNumDY2FGparamsKey1DYidFGparamsVal1DY"
                        + roomID +
                        "FGparamsKey2DYsessionIdFGparamsVal2DY";
                shareLiveTitle = "【正在直播】" + userLiveInfo.getTitle();
                shareLiveContent = "分享嘉宾：" + userLiveInfo.getNick_name();
                shareLiveImage = userLiveInfo.getTitle_img();

                // popShare receives type 2 and the room id along with the share fields.
                MainActivity.popShare(getActivity(), 2, shareLiveUrl, shareLiveTitle, shareLiveImage, shareLiveContent, roomID);

            } else {

                // On denial, offers to open this app's system settings page; the intent names the
                // package and is kept out of history and recents.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create();
                alertDialog.show();

                // Button colours can only be set after show(), because AlertDialog creates its
                // buttons when it is shown.
                Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonPositive.setTextColor(getResources().getColor(R.color.app_main_color));
                buttonNegative.setTextColor(getResources().getColor(R.color.color_999999));
            }
            return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    /**
     * Balance label in the gift picker; getMyInfo and getGiftMoney rewrite it.
     */
    private TextView dialogGiftListMoney;

    /**
     * Builds a new gift picker on every open; its content view is stretched to the full display
     * width and anchored at the bottom.
     */
    private void giftDialog() {
        dialogTwo = new Dialog(getActivity(), R.style.dialog);

        View giftView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_gift_list, null);
        initGiftDialog(giftView);
        dialogTwo.setContentView(giftView);

        ViewGroup.LayoutParams layoutParams = giftView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        giftView.setLayoutParams(layoutParams);

        dialogTwo.getWindow().setGravity(Gravity.BOTTOM);
        dialogTwo.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        dialogTwo.show();
    }

    /**
     * Balance as a float; the send button compares it with the selected gift's price.
     */
    private float userMoney;
    private TextView dialogGiftListOk;

    /**
     * A progress dialog is opened here because getMyInfo's onBefore opens none; getMyInfo closes
     * it in onAfter or onError.
     */
    private void initGiftDialog(View giftView) {
        dialogGiftList = giftView.findViewById(R.id.dialog_gift_list);
        dialogGiftList.setData(mList);

        dialogGiftListMoney = giftView.findViewById(R.id.dialog_gift_list_money);
        dialogGiftListMoney.setOnClickListener(this);

        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
        OtherUtil.creatPD(getContext(), "请稍后...");
        getMyInfo(token);

        dialogGiftListOk = giftView.findViewById(R.id.dialog_gift_list_ok);
        dialogGiftListOk.setOnClickListener(this);

        dialogGiftList.setOnItemClickListener(new PageGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Marks the tapped cell and records the gift's id, effect image, name and price
                // for the send button and for getGiftMoney's response.
                dialogGiftList.setSelectItem(position);
                giftId = mList.get(position).getId() + "";
                giftSendImage = mList.get(position).getEffect();
                giftSendName = mList.get(position).getName();
                giftSendCoin = mList.get(position).getPrice();
            }
        });
    }

    private LinearLayout headerTitleBack;
    private TextView liveGiftListGrossAmount;
    private LinearLayout liveGiftListNullLayout;
    private SmartRefreshLayout liveGiftListLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    /**
     * Full-screen gift ranking dialog; initGiftListDialog loads the first page as soon as it is
     * built.
     */
    private void giftListDialog() {
        dialogThree = new Dialog(getActivity(), R.style.dialog);
        View giftView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_live_gift_list, null);
        initGiftListDialog(giftView);
        dialogThree.setContentView(giftView);
        dialogThree.getWindow().setGravity(Gravity.BOTTOM);
        dialogThree.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogThree.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogThree.show();
    }

    private void initGiftListDialog(View giftView) {

        headerTitleBack = giftView.findViewById(R.id.header_title_back);
        headerTitleBack.setOnClickListener(this);
        liveGiftListNullLayout = giftView.findViewById(R.id.live_gift_list_null_layout);
        liveGiftListGrossAmount = giftView.findViewById(R.id.live_gift_list_gross_amount);

        liveGiftListLayout = giftView.findViewById(R.id.live_gift_list_layout);
        liveGiftList = giftView.findViewById(R.id.live_gift_list);
        liveGiftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        liveGiftListAdapter = new LiveGiftListAdapter(getActivity(), liveGiftListInfo);
        liveGiftList.setAdapter(liveGiftListAdapter);

        // The header's last-update time is set to a random moment up to 604800000 ms (seven days)
        // before now; when the progress view's drawable is a LayerDrawable, its first layer is
        // kept.
        int time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) liveGiftListLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        liveGiftListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // Refresh empties the list and restarts at page 1. finishRefresh is called right
                // away instead of when the response arrives, and load-more is switched back on.
                liveGiftListInfo.clear();
                liveGiftListAdapter.notifyDataSetChanged();
                page = 1;
                getGiftList(Uid, page);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        liveGiftListLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // Example with 20 rows per page and gift_total 45: pages 1 to 3 bring the list to
                // 20, 40 and 45 rows, and the next pull sees 45 >= 45 and marks loading as
                // finished.
                refreshlayout.finishLoadmore();
                // Paging stops once the rows loaded reach gift_total from the last response.
                // Otherwise the next page is requested and appended.
                if (liveGiftListInfo.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page++;
                    getGiftList(Uid, page);
                }
            }
        });

        // First request, for the page value the opener reset to 1.
        getGiftList(Uid, page);
    }

    /**
     * Fetches one ranking page of 20 rows for the given uid and appends it. The shared progress
     * dialog is opened in onBefore and closed in every other callback.
     */
    private void getGiftList(int uid, int page) {
        String url = "https://server.example/live/rank";

        // The form body comes from the map's toString passed through TextUtil's stripBraces,
        // encodeValues and joinEntries; every POST in this class builds its body the same way.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", page);
        map.put("count", 20);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD并显示PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // 完成时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed load-more steps page back so the next pull asks for the same
                        // page again; page 1 is never decremented below 1.
                        if (UserLiveUIFragment.this.page > 1) {
                            UserLiveUIFragment.this.page -= 1;
                        }
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            Gson gson = new Gson();

                            JSONObject jsonObject = response.optJSONObject("data");

                            // Shows the total tipped amount formatted by App.formatMoney.
                            liveGiftListGrossAmount.setText("总打赏：" + App.formatMoney((float) jsonObject.optDouble("money")));

                            // total feeds the load-more stop check, and a value of 0 swaps the
                            // list for the empty layout.
                            total = jsonObject.optInt("gift_total");

                            JSONArray jsonArray = jsonObject.optJSONArray("gift_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                LiveListPlaybackInfo.SessionListBean sessionListBean = gson.fromJson(object.toString(), LiveListPlaybackInfo.SessionListBean.class);
                                liveGiftListInfo.add(sessionListBean);
                            }
                            liveGiftListAdapter.notifyDataSetChanged();

                            if (total == 0) {
                                liveGiftListNullLayout.setVisibility(View.VISIBLE);
                                liveGiftListLayout.setVisibility(View.GONE);
                            } else {
                                liveGiftListNullLayout.setVisibility(View.GONE);
                                liveGiftListLayout.setVisibility(View.VISIBLE);
                            }

                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        } else {
                            showToast(response.optString("msg"));
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });
    }

    /**
     * Posts a leave request with the token and room id; on code 0 it backs out of the activity,
     * otherwise it shows the server's message.
     */
    private void getLiveLeave(String token, int roomId) {

        String url = "https://server.example/live";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // 完成时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }

                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Buys the selected gift. The caller passes roomID, which is sent as "id" together with the
     * gift id.
     */
    private void getGiftMoney(String token, int uid, int giftId) {
        String url = "https://server.example/live/gift";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", uid);
        map.put("gift_id", giftId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // 完成时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {

                            JSONObject jsonObject = response.optJSONObject("data");
                            // The balance returned by the server replaces userMoney directly;
                            // nothing is subtracted locally.
                            userMoney = (float) jsonObject.optDouble("balance");

                            // Broadcasts the gift to the room, then animates it here with the
                            // current user's name, portrait and id, so the sender sees the
                            // animation from this response.
                            GiftMessage msg = new GiftMessage(giftSendImage, giftSendName, String.valueOf(giftId));
                            LiveKit.sendMessage(msg);

                            gift.name = LiveKit.getCurrentUser().getName();
                            gift.giftName = giftSendName;
                            gift.giftImage = giftSendImage;
                            gift.img = LiveKit.getCurrentUser().getPortraitUri();

                            if (giftNameOne != giftSendName) {
                                gifts.clear();
                            }

                            giftModel = new GiftModel();
                            giftModel.setGiftId(String.valueOf(giftId))
                                    .setGiftName(gift.giftName)
                                    .setGiftCount(1)
                                    .setGiftPic(gift.giftImage)
                                    .setSendUserId(String.valueOf(LiveKit.getCurrentUser().getUserId()))
                                    .setSendUserName(gift.name)
                                    .setSendUserPic(String.valueOf(gift.img))
                                    .setSendGiftTime(System.currentTimeMillis())
                                    .setCurrentStart(false);
                            giftControl.loadGift(giftModel);

                            // Remembered as the last sent gift name for the next send's check.
                            giftNameOne = giftSendName;

                            // Balance label redrawn from the new balance through
                            // TextUtil.getZeroPadding.
                            dialogGiftListMoney.setText("充值（余额：" + TextUtil.getZeroPadding(userMoney) + ")" + "  >");
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        } else {
                            showToast(response.optString("msg"));
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });
    }

    private Dialog dialogFour;
    private TextView dialogTopUpMoneyNumber;
    private RadioButton dialogTopUpMoney6;
    private RadioButton dialogTopUpMoney18;
    private RadioButton dialogTopUpMoney30;
    private RadioButton dialogTopUpMoney68;
    private RadioButton dialogTopUpMoney128;
    private RadioButton dialogTopUpMoney188;
    private TextView dialogTopUpMoneyOk;

    /**
     * type 0 shows the plain top-up title; any other value shows the insufficient-balance title.
     */
    private void getMoneyDialog(int type) {
        dialogFour = new Dialog(getActivity(), R.style.BottomDialog);
        View moneyView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_top_up_money, null);
        initMoneyDialog(moneyView, type);
        dialogFour.setContentView(moneyView);
        ViewGroup.LayoutParams layoutParams = moneyView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        moneyView.setLayoutParams(layoutParams);
        dialogFour.getWindow().setGravity(Gravity.BOTTOM);
        dialogFour.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogFour.setCanceledOnTouchOutside(true);
        dialogFour.show();
    }

    private void initMoneyDialog(View moneyView, int type) {
        dialogTopUpMoneyNumber = moneyView.findViewById(R.id.dialog_top_up_money_number);
        if (type == 0) {
            dialogTopUpMoneyNumber.setText("零钱充值");
        } else {
            dialogTopUpMoneyNumber.setText("零钱余额不足，请先充值");
        }
        dialogTopUpMoney6 = moneyView.findViewById(R.id.dialog_top_up_money_6);
        dialogTopUpMoney18 = moneyView.findViewById(R.id.dialog_top_up_money_18);
        dialogTopUpMoney30 = moneyView.findViewById(R.id.dialog_top_up_money_30);
        dialogTopUpMoney68 = moneyView.findViewById(R.id.dialog_top_up_money_68);
        dialogTopUpMoney128 = moneyView.findViewById(R.id.dialog_top_up_money_128);
        dialogTopUpMoney188 = moneyView.findViewById(R.id.dialog_top_up_money_188);
        dialogTopUpMoneyOk = moneyView.findViewById(R.id.dialog_top_up_money_ok);
        dialogTopUpMoneyOk.setOnClickListener(this);
        // Each of the six radio listeners acts only when its button becomes checked: it sets money
        // to the value in its own body and unchecks the other five, so at most one button stays
        // checked without a RadioGroup.
        dialogTopUpMoney6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 6;
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 30;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 60;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney68.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 98;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });

        dialogTopUpMoney128.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 128;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });

        dialogTopUpMoney188.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 188;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                }
            }
        });
    }

    /**
     * Requests a payment for money with type 0 and channel 1. On code 0 the data string is handed
     * to Pingpp.createPayment, which starts the payment flow; other codes show the server's
     * message.
     */
    private void getCharge(String token, float money) {

        String url = "https://server.example/my/recharge";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("type", 0);
        map.put("channel", 1);
        // money is a float here, so the body carries it in float form, for example 6.0 for 6.
        map.put("money", money);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // 完成时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            stringData = response.optString("data");
                            Pingpp.createPayment(getActivity(), stringData);
                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Public outcome handlers for the payment. Success closes the top-up dialog, opens a progress
     * dialog and re-reads the balance after a 2000 ms pause on a new thread; the other three only
     * show a toast.
     */
    public void getSuccess() {
        showToast("充值成功");
        if (dialogFour != null) {
            dialogTopUpMoneyOk.setOnClickListener(this);
            dialogFour.dismiss();
        }
        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
        OtherUtil.creatPD(getContext(), "请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    getMyInfo(token);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void getFail() {
        showToast("充值失败");
    }

    public void getCancel() {
        showToast("取消充值");
    }

    public void getInvalid() {
        showToast("充值失败，未安装微信");
    }

    /**
     * Reads the user profile with the token in the query string and takes the balance from
     * user.money; the picker's label is only updated when a picker has been built.
     */
    private void getMyInfo(String token) {
        String url = "https://server.example/my/index?" + "token=" + token;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    // onBefore opens no progress dialog, so callers that want one open it before
                    // calling.
                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        // 完成时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }

                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            MyDetailsInfo myDetailsInfo = gson.fromJson(jsonObject.toString(), MyDetailsInfo.class);

                            userMoney = (float) myDetailsInfo.getUser().getMoney();
                            if (dialogGiftListMoney != null) {
                                dialogGiftListMoney.setText("充值（余额：" + TextUtil.getZeroPadding(userMoney) + ")" + "  >");
                            }
                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Audience list dialog backed by memberListBeanList, which getUserList fills and the close
     * button clears.
     */
    private Dialog userListDialog;
    private LiveUserListAdapter liveUserListAdapter;
    private List<UserListInfo.MemberListBean> memberListBeanList = new ArrayList<>();

    private void getUserListDialog() {
        userListDialog = new Dialog(getActivity(), R.style.dialog);
        View userListView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_list, null);
        initUserListDialog(userListView);
        userListDialog.setContentView(userListView);

        ViewGroup.LayoutParams layoutParams = userListView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // Height is two-thirds of display height minus status bar plus navigation bar, in integer
        // maths. Example: 1920 - 60 + 120 = 1980, then 1980 / 3 * 2 = 1320.
        layoutParams.height = (getResources().getDisplayMetrics().heightPixels - App.getStatusBarHeight() + App.getNavigationBarHeight(getActivity())) / 3 * 2;
        userListView.setLayoutParams(layoutParams);

        userListDialog.getWindow().setGravity(Gravity.BOTTOM);
        userListDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        userListDialog.setCanceledOnTouchOutside(false);
        userListDialog.show();
    }

    private void initUserListDialog(View userListView) {
        userListView.findViewById(R.id.dialog_shopping_down).setOnClickListener(this);
        dialogShoppingList = userListView.findViewById(R.id.dialog_shopping_list);
        dialogShoppingList.setLayoutManager(new LinearLayoutManager(getContext()));
        liveUserListAdapter = new LiveUserListAdapter(getContext(), memberListBeanList);
        dialogShoppingList.setAdapter(liveUserListAdapter);
    }

    /**
     * Fetches the room's members and appends them all at once; there is no paging, so the list
     * depends on the caller clearing it before each open.
     */
    private void getUserList(int roomId) {
        String url = "https://server.example/live/members";

        Map<String, Object> map = new HashMap<>();
        map.put("room_id", roomId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // 完成时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }

                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            UserListInfo userListInfo = gson.fromJson(jsonObject.toString(), UserListInfo.class);
                            List<UserListInfo.MemberListBean> memberListBeans = userListInfo.getMember_list();

                            for (int i = 0; i < memberListBeans.size(); i++) {
                                memberListBeanList.add(memberListBeans.get(i));
                            }

                            liveUserListAdapter.notifyDataSetChanged();

                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    private LinearLayout liveSignInTitleBack;
    private ImageView liveSignInBtn;
    private TextView liveSignInNumber;
    private Dialog signInDialog;
    /**
     * The draw list reuses SignInAdapter and SignListBean rows.
     */
    private SignInAdapter luckyAdapter;
    private ImageView liveLuckyBtn;
    private TextView liveLuckyText;
    private TextView liveLuckyInfo;

    private SmartRefreshLayout liveSignInSmartRefreshLayout;
    private SmartRefreshLayout liveLuckySmartRefreshLayout;

    /**
     * Sign-in dialog, rebuilt on each open; initSignInDialog loads the current page at once.
     */
    private void getSignInDialog() {
        signInDialog = new Dialog(getActivity(), R.style.dialog);
        View luckyView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sign_in, null);
        initSignInDialog(luckyView);
        signInDialog.setContentView(luckyView);
        signInDialog.getWindow().setGravity(Gravity.BOTTOM);
        signInDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        signInDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        signInDialog.show();
    }

    private void initSignInDialog(View luckyView) {

        liveSignInTitleBack = luckyView.findViewById(R.id.live_sign_in_title_back);
        liveSignInTitleBack.setOnClickListener(this);

        liveSignInSmartRefreshLayout = luckyView.findViewById(R.id.live_sign_in_smart_refresh_layout);

        liveSignInBtn = luckyView.findViewById(R.id.live_sign_in_btn);
        liveSignInBtn.setOnClickListener(this);
        liveSignInNumber = luckyView.findViewById(R.id.live_sign_in_number);
        liveSignInList = luckyView.findViewById(R.id.live_sign_in_list);
        liveSignInList.setLayoutManager(new LinearLayoutManager(getActivity()));
        signInAdapter = new SignInAdapter(getActivity(), signInListSize);
        liveSignInList.setAdapter(signInAdapter);
        liveSignInNullLayout = luckyView.findViewById(R.id.live_sign_in_null_layout);

        int time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) liveSignInSmartRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        // Same refresh and load-more shape as the ranking, using pageSignIn and signInListSize.
        liveSignInSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                signInListSize.clear();
                signInAdapter.notifyDataSetChanged();
                pageSignIn = 1;
                getSignInListData(token, roomID, pageSignIn);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        liveSignInSmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                refreshlayout.finishLoadmore();
                // Load-more stops when signInListSize reaches totalSignIn.
                if (signInListSize.size() >= totalSignIn) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    pageSignIn++;
                    getSignInListData(token, roomID, pageSignIn);
                }
            }
        });

        getSignInListData(token, roomID, pageSignIn);
    }

    private TextView liveLuckyNullLayout;

    /**
     * Fetches one sign-in page of 10 rows; the same response also sets the signed-in count and the
     * state of the sign-in button.
     */
    private void getSignInListData(String token, int roomId, int page) {
        String url = "https://server.example/sign/lst";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        map.put("page", page);
        map.put("count", 10);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    // Nothing here; onResponse and onError close the progress dialog instead.
                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request steps pageSignIn back so a retry asks for the same
                        // page; page 1 stays 1.
                        if (pageSignIn > 1) {
                            pageSignIn -= 1;
                        }
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            Gson gson = new Gson();
                            // data is deserialized from its string form straight into
                            // SignInListInfo.
                            SignInListInfo signInListInfo = gson.fromJson(response.optString("data"), SignInListInfo.class);
                            liveSignInNumber.setText(signInListInfo.getSign_total() + "人已签到");

                            // is_sign 0 shows the not-signed icon and keeps the button enabled;
                            // any other value shows the signed icon and disables the button.
                            if (signInListInfo.getIs_sign() == 0) {
                                glideRequest
                                        .load(R.mipmap.live_sign_in_no_icon)
                                        .apply(ActionAPI.myOptions)
                                        .into(liveSignInBtn);
                                liveSignInBtn.setEnabled(true);
                            } else {
                                glideRequest
                                        .load(R.mipmap.live_sign_in_yes_icon)
                                        .apply(ActionAPI.myOptions)
                                        .into(liveSignInBtn);
                                liveSignInBtn.setEnabled(false);
                            }

                            // sign_total 0 shows the empty layout and appends nothing; otherwise
                            // this page's rows are appended to the list.
                            if (signInListInfo.getSign_total() == 0) {
                                liveSignInList.setVisibility(View.GONE);
                                liveSignInNullLayout.setVisibility(View.VISIBLE);
                            } else {
                                liveSignInList.setVisibility(View.VISIBLE);
                                liveSignInNullLayout.setVisibility(View.GONE);

                                List<SignInListInfo.SignListBean> signListBeans = signInListInfo.getSign_list();
                                for (int i = 0; i < signListBeans.size(); i++) {
                                    signInListSize.add(signListBeans.get(i));
                                }
                                signInAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Signs the user in; on success it shows a toast, reloads the list from page 1 and re-enables
     * load-more.
     */
    private void getSignInData(String token, int roomId) {
        String url = "https://server.example/sign/signup";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }

                            showToast("签到成功");

                            // The list is cleared before reloading because getSignInListData only
                            // appends.
                            signInListSize.clear();
                            pageSignIn = 1;
                            getSignInListData(token, roomId, pageSignIn);
                            liveSignInSmartRefreshLayout.setLoadmoreFinished(false);
                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    private RecyclerView liveLuckyList;
    private List<SignInListInfo.SignListBean> luckyListSize = new ArrayList<>();
    private int pageLucky = 1;
    private int totalLucky = 0;
    private Dialog luckyDialog;
    /**
     * Confirmation dialog for starting a draw; a new one replaces it each time the draw button is
     * tapped.
     */
    private Dialog luckyYesOrNoDialog;
    private TextView luckyYesOrNoMessage;
    private TextView luckyYesOrNoOk;
    private TextView luckyYesOrNoNo;
    private TextView dialogWinningUserName;
    private RelativeLayout dialogWinningLayout;
    private ImageView dialogWinningUserImage;
    /**
     * Winner dialog; handleMessage dismisses the previous one before building a new one.
     */
    private Dialog winningDialog;

    /**
     * Full-screen draw history dialog, rebuilt on each open.
     */
    private void getLuckyListDialog() {
        luckyDialog = new Dialog(getActivity(), R.style.dialog);
        View signInView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lucky_list, null);
        initLuckyListDialog(signInView);
        luckyDialog.setContentView(signInView);
        luckyDialog.getWindow().setGravity(Gravity.BOTTOM);
        luckyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        luckyDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        luckyDialog.show();
    }

    private LinearLayout liveLuckyTitleBack;

    private void initLuckyListDialog(View signInView) {
        liveLuckyTitleBack = signInView.findViewById(R.id.live_lucky_title_back);
        liveLuckyTitleBack.setOnClickListener(this);

        liveLuckySmartRefreshLayout = signInView.findViewById(R.id.live_lucky_smart_refresh_layout);

        liveLuckyBtn = signInView.findViewById(R.id.live_lucky_btn);
        liveLuckyBtn.setOnClickListener(this);

        liveLuckyText = signInView.findViewById(R.id.live_lucky_text);
        liveLuckyInfo = signInView.findViewById(R.id.live_lucky_info);

        liveLuckyList = signInView.findViewById(R.id.live_lucky_list);
        liveLuckyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        luckyAdapter = new SignInAdapter(getActivity(), luckyListSize);
        liveLuckyList.setAdapter(luckyAdapter);

        liveLuckyNullLayout = signInView.findViewById(R.id.live_lucky_null_layout);

        // Only the host sees the draw button and its info; other viewers see the text view
        // instead. Example: with host uid 7, a viewer signed in as 7 gets the button and one
        // signed in as 8 does not.
        if (Uid != sp.getInt("user_uid", 0)) {
            liveLuckyBtn.setVisibility(View.GONE);
            liveLuckyText.setVisibility(View.VISIBLE);
            liveLuckyInfo.setVisibility(View.GONE);
        } else {
            liveLuckyBtn.setVisibility(View.VISIBLE);
            liveLuckyText.setVisibility(View.GONE);
            liveLuckyInfo.setVisibility(View.VISIBLE);
        }

        int time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) liveLuckySmartRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        liveLuckySmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // Same paging rules as the ranking: refresh restarts at page 1 with an empty list.
                // Load-more stops once the loaded rows reach draw_total.
                luckyListSize.clear();
                luckyAdapter.notifyDataSetChanged();
                pageLucky = 1;
                getLuckyListData(token, roomID, pageLucky);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        // Load-more stops when luckyListSize reaches totalLucky from the last response.
        liveLuckySmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                refreshlayout.finishLoadmore();
                if (luckyListSize.size() >= totalLucky) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    pageLucky++;
                    getLuckyListData(token, roomID, pageLucky);
                }
            }
        });

        getLuckyListData(token, roomID, pageLucky);
    }

    /**
     * One page of 10 draw records; draw_total drives both the empty layout and the load-more stop
     * check.
     */
    private void getLuckyListData(String token, int roomId, int page) {
        String url = "https://server.example/draw/lst";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        map.put("page", page);
        map.put("count", 10);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request steps pageLucky back so a retry asks for the same page;
                        // page 1 stays 1.
                        if (pageLucky > 1) {
                            pageLucky -= 1;
                        }
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            JSONObject jsonObject = response.optJSONObject("data");
                            totalLucky = jsonObject.optInt("draw_total");
                            Gson gson = new Gson();
                            // draw_total 0 shows the empty layout and appends nothing; otherwise
                            // each draw_list entry becomes a SignListBean row.
                            if (totalLucky == 0) {
                                liveLuckyList.setVisibility(View.GONE);
                                liveLuckyNullLayout.setVisibility(View.VISIBLE);
                            } else {
                                liveLuckyList.setVisibility(View.VISIBLE);
                                liveLuckyNullLayout.setVisibility(View.GONE);

                                JSONArray jsonArray = jsonObject.optJSONArray("draw_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    SignInListInfo.SignListBean signListBean = gson.fromJson(object.toString(), SignInListInfo.SignListBean.class);
                                    luckyListSize.add(signListBean);
                                }
                                luckyAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Centered confirmation dialog that reuses the dialog_shopping_ok layout with the draw
     * question as its message.
     */
    private void getLuckyYesOrNoDialog() {
        luckyYesOrNoDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View liveOkView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shopping_ok, null);
        initLuckyYesOrNoDialog(liveOkView);
        luckyYesOrNoDialog.setContentView(liveOkView);
        luckyYesOrNoDialog.getWindow().setGravity(Gravity.CENTER);
        luckyYesOrNoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        luckyYesOrNoDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        luckyYesOrNoDialog.setCanceledOnTouchOutside(true);
        luckyYesOrNoDialog.show();
    }

    private void initLuckyYesOrNoDialog(View liveOkView) {

        luckyYesOrNoMessage = liveOkView.findViewById(R.id.dialog_shopping_message);
        luckyYesOrNoMessage.setText("你确定要开始本轮抽奖吗？");

        luckyYesOrNoOk = liveOkView.findViewById(R.id.dialog_shopping_ok);
        // Confirm closes the dialog before starting the draw request; cancel only closes it.
        luckyYesOrNoOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (luckyYesOrNoDialog != null) {
                    luckyYesOrNoDialog.dismiss();
                }
                getLuckyData(token, roomID);
            }
        });

        luckyYesOrNoNo = liveOkView.findViewById(R.id.dialog_shopping_no);
        luckyYesOrNoNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (luckyYesOrNoDialog != null) {
                    luckyYesOrNoDialog.dismiss();
                }
            }
        });

    }

    /**
     * Starts a draw. On code 0 the winner's nick name, cut to 7 characters plus "..." when longer,
     * and avatar are broadcast as a NoticeMessage, and the draw list is closed.
     */
    private void getLuckyData(String token, int roomId) {
        String url = "https://server.example/sign/lucky";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; " +
                        "charset=utf-8"))
                .content(
                        TextUtil.joinEntries(
                                TextUtil.encodeValues(
                                        TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // 关闭已有PD
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // 创建PD
                        OtherUtil.creatPD(getContext(), "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 错误时PD消失
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }

                            JSONObject jsonObject = response.optJSONObject("data");
                            NoticeMessage noticeMessage = null;
                            if (jsonObject.optString("nick_name").length() > 7) {
                                noticeMessage = new NoticeMessage(jsonObject.optString("nick_name").substring(0, 7) + "...", jsonObject.optString("avatar"));
                            } else {
                                noticeMessage = new NoticeMessage(jsonObject.optString("nick_name"), jsonObject.optString("avatar"));
                            }

                            LiveKit.sendMessage(noticeMessage);

                            if (luckyDialog != null) {
                                luckyDialog.dismiss();
                            }
                        } else {
                            // PD消失
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Centered winner dialog, closed by its down view or by touching outside it.
     */
    private void getWinningDialog(String userName, String userImage) {
        winningDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View liveWinningView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_winning, null);
        initWinningDialog(liveWinningView, userName, userImage);
        winningDialog.setContentView(liveWinningView);
        winningDialog.getWindow().setGravity(Gravity.CENTER);
        winningDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        winningDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        winningDialog.setCanceledOnTouchOutside(true);
        winningDialog.show();
    }

    private void initWinningDialog(View liveWinningView, String userName, String userImage) {
        dialogWinningLayout = liveWinningView.findViewById(R.id.dialog_winning_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogWinningLayout.getLayoutParams();
        // Width is screenWidth minus 72 dp, and height is that width / 5 * 3 in integer maths.
        // Example: 1080 px wide at density 3 gives 1080 - 216 = 864 wide and 864 / 5 * 3 = 516
        // high.
        params.width = App.screenWidth - DensityUtil.dp2px(72);
        params.height = (App.screenWidth - DensityUtil.dp2px(72)) / 5 * 3;
        dialogWinningLayout.setLayoutParams(params);

        dialogWinningUserImage = liveWinningView.findViewById(R.id.dialog_winning_user_image);
        glideRequest
                .load(userImage)
                .apply(ActionAPI.circleOptions)
                .into(dialogWinningUserImage);

        dialogWinningUserName = liveWinningView.findViewById(R.id.dialog_winning_user_name);
        dialogWinningUserName.setText(userName);

        liveWinningView.findViewById(R.id.dialog_winning_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (winningDialog != null) {
                    winningDialog.dismiss();
                }
            }
        });
    }
}
