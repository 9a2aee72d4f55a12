/*
 * Runs the viewer's side of a portrait live room. The fragment returns its own inflated layout,
 * but every control lives in a full-screen bottom dialog built by initView, filled from room JSON
 * that initData reads from UserLivePortraitActivity. Chat-room traffic reaches handleMessage
 * through the handler registered with LiveKit. Text messages are buffered in allMsg and flushed
 * into the chat list once a second by the Timer from getUserMessage, while entry, gift, host-exit
 * and lucky-draw messages update the screen at once. Buttons open further dialogs for sending
 * gifts, topping up through Pingpp, the gift ranking, sign-in and the lucky draw, each backed by a
 * form POST whose callbacks share the static progress dialog pd. initData must run before
 * initView, and onDestroy leaves the chat room, stops the timer and the one-second heartbeat, and
 * reports a view_end event paired with the view_begin sent at start.
 */
package com.cymerex.customteam_yjs.main.live.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cymerex.customteam_yjs.main.live.activity.UserLivePortraitActivity;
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
import com.cymerex.customteam_yjs.utils.MyScrollView;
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

import static com.cymerex.customteam_yjs.utils.OtherUtil.creatPD;
import static com.cymerex.customteam_yjs.utils.OtherUtil.pd;
import static com.cymerex.customteam_yjs.utils.OtherUtil.stopPD;

/**
 * 观众竖屏直播间
 */
public class UserLiveUIPortraitFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {
    private ImageView userLiveUiDown;
    private ImageView userLiveUiTeacherImage;
    private TextView userLiveUiTeacherName;
    private TextView userLiveUiTeacherId;
    private RecyclerView userLiveUiUserList;
    private LinearLayout userLiveUiGiftLayout;
    private LinearLayout userLiveUiGiftList;
    private TextView userLiveUiGoStudioUser;
    private RelativeLayout userLiveUiChatRoomListLayout;
    private ListView userLiveUiChatRoomList;
    private ImageView userLiveUiChatLayout;
    private ImageView userLiveUiShare;
    private ImageView userLiveUiGift;
    private TextView userLiveUiChatOk;
    /**
     * Progress drawable of the most recently built pull-to-refresh header; each list dialog's init
     * overwrites it, unwrapping a LayerDrawable to its first layer.
     */
    private Drawable mDrawableProgress;
    /**
     * total holds the ranking's gift_total for load-more, memberNumber the viewer count shown as
     * "N人观看", roomID the room id from UserLivePortraitActivity that keys every chat and API call,
     * and Uid the host's uid from the room JSON, which decides who may start a lucky draw.
     */
    private int total, memberNumber, roomID, Uid;
    /**
     * The share strings are filled only after storage permission is granted; Json is the raw room
     * JSON, which is also sent as the payload of this viewer's entry notice.
     */
    private String shareLiveUrl, shareLiveTitle, shareLiveContent, shareLiveImage, Json;
    private String token;
    /**
     * Latest entry-notice payload, parsed in handleMessage before it is mapped into userLiveInfos.
     */
    private JSONObject object;
    /**
     * userLiveInfo is the start-up snapshot that supplies host avatar, name, uid, balance and the
     * gift catalogue; userLiveInfos is replaced by each entry notice and only refreshes the viewer
     * count and member row.
     */
    private UserLiveInfo userLiveInfo;
    private UserLiveInfo userLiveInfos;
    /**
     * Request code that handlePermissionResult matches to tell the share permission result apart
     * from results the base class handles.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 404;
    private InputMethodLayout userLiveUiLayoutScroll;
    private TextMessageAdapter textMessageAdapter;
    /**
     * Session id built in initData by appending the current timestamp string to the user's uid and
     * stored as live_start_uuid, so view_begin and view_end carry the same value.
     */
    private String timestamp = null;
    private LinearLayout userLiveUiLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * Set by the keyboard listener in initDialog: true after state -3, false after -2. Taps on the
     * chat area and background hide the keyboard only while it is true.
     */
    private boolean OpenTheKeyboard = false;
    private LinearLayout userLiveUiTabLayoutOne;
    private LinearLayout userLiveUiTabLayoutTwo;
    private EditText userLiveUiChatEdit;
    private LinearLayout userLiveUiLayoutOne;
    /**
     * Registered with LiveKit in initData and removed in onDestroy. It hands chat-room messages to
     * handleMessage on the looper of the thread that created the fragment.
     */
    private Handler handler = new Handler(this);
    /**
     * Backs UserLiveUiUserAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps reading the same list object.
     */
    private List<UserLiveInfo.MemberBean> memberBeanList = new ArrayList<>();
    private UserLiveUiUserAdapter userLiveUiUserAdapter;
    private Dialog dialogOne, dialogTwo, userListDialog;
    private PageGridView<UserLiveInfo.GiftBean> dialogGiftList;
    private TextView dialogGiftListMoney;
    private TextView dialogGiftListOk;
    /**
     * Gift catalogue copied from userLiveInfo in initDialog. Grid positions match list positions,
     * so a grid click indexes straight into it.
     */
    private List<UserLiveInfo.GiftBean> mList = new ArrayList<>();
    /**
     * Chosen gift id as a string. It is reset to null each time the gift dialog opens, and the
     * send button refuses to act while it is empty.
     */
    private String giftId;
    /**
     * userMoney is the balance checked before a gift is sent. It is set from the room JSON and
     * refreshed after each accepted gift and each successful top-up. giftSendCoin is the price of
     * the chosen gift.
     */
    private float userMoney, giftSendCoin;
    private String giftSendName, giftSendImage;
    private RelativeLayout dialogWinningLayout;
    private ImageView dialogWinningUserImage;
    private TextView dialogWinningUserName;
    //礼物
    private GiftControl giftControl;
    private GiftModel giftModel;
    /**
     * gift is one object overwritten by every gift received or sent; gifts is only ever cleared
     * here, when the sender or gift name changes.
     */
    private List<Gift> gifts = new ArrayList<>();
    private Gift gift = new Gift();
    /**
     * giftName and giftUserName hold the last received gift and sender read back from preferences;
     * giftNameOne remembers the last gift this user sent.
     */
    private String giftName = null, giftNameOne = null, giftUserName = null;
    private RecyclerView dialogShoppingList;
    private LiveUserListAdapter liveUserListAdapter;
    /**
     * Rows of the gift ranking, appended page by page, and cleared when the ranking opens and on
     * pull-to-refresh.
     */
    private List<LiveListPlaybackInfo.SessionListBean> liveGiftListInfo = new ArrayList<>();
    /**
     * Heartbeat runnable. initData starts it only when this is null and onDestroy nulls it, so one
     * fragment never runs two copies at once.
     */
    private MyRunnable liveRunnable;
    /**
     * Current 1-based ranking page; a failed request rolls it back by one.
     */
    private int page = 1;
    /**
     * Top-up amount sent to getCharge. It is set back to 6 before each top-up dialog opens and
     * overwritten by whichever amount button is checked.
     */
    private int money = 6;
    private Dialog dialogFour;
    private TextView dialogTopUpMoneyNumber;
    private RadioButton dialogTopUpMoney6, dialogTopUpMoney18, dialogTopUpMoney30, dialogTopUpMoney68, dialogTopUpMoney128, dialogTopUpMoney188;
    private TextView dialogTopUpMoneyOk;
    private String stringData;
    /**
     * Text messages waiting for the next one-second flush in getUserMessage: handleMessage
     * appends, the flush hands them to the adapter and clears the list.
     */
    private List<MessageContent> allMsg = new ArrayList<>();
    /**
     * Drives the chat flush and is cancelled in onDestroy; a cancelled Timer cannot be scheduled
     * again.
     */
    private Timer timer = new Timer();
    private TextView liveSignInBtn, liveSignInNumber, liveSignInNullLayout;
    private RecyclerView liveSignInList;
    private SmartRefreshLayout liveSignInSmartRefreshLayout;
    private ImageView liveSignInUserImage, liveSignInTitleBack;
    /**
     * Members for the user-list dialog, appended by getUserList and cleared when that dialog is
     * closed.
     */
    private List<UserListInfo.MemberListBean> memberListBeanList = new ArrayList<>();
    /**
     * Handler on which liveRunnable reposts itself every second.
     */
    private Handler liveHandler = new Handler();
    private LinearLayout headerTitleBack, liveGiftListNullLayout;
    private TextView liveGiftListGrossAmount;
    private RecyclerView liveGiftList;
    private SmartRefreshLayout liveGiftListLayout;
    private LiveGiftListAdapter liveGiftListAdapter;
    private SignInAdapter signInAdapter;
    /**
     * Sign-in list paging, the same scheme as page and total: 10 rows per request, and load-more
     * stops once the held rows reach the server's sign_total.
     */
    private int pageSignIn = 1;
    private int totalSignIn = 0;
    private List<SignInListInfo.SignListBean> signInListSize = new ArrayList<>();
    /**
     * Lucky-draw list paging, the same scheme with draw_total as the limit.
     */
    private int pageLucky = 1;
    private int totalLucky = 0;
    private List<SignInListInfo.SignListBean> luckyListSize = new ArrayList<>();
    private Dialog signInDialog, luckyDialog, luckyYesOrNoDialog, winningDialog;
    private TextView liveLuckyBtn, liveLuckyNullLayout, luckyListPortraitTitle;
    private RecyclerView liveLuckyList;
    private SmartRefreshLayout liveLuckySmartRefreshLayout;
    private SignInAdapter luckyAdapter;
    private ImageView liveLuckyTitleBack;
    private RelativeLayout luckyListPortraitLayout;
    private LinearLayout dialogShoppingLayout;
    private TextView luckyYesOrNoMessage, luckyYesOrNoOk, luckyYesOrNoNo;
    private MyScrollView userLiveUiLayoutScrollLayout;
    private Intent intent;
    private LinearLayout dialogSignInPortraitLayout;
    private Dialog dialogThree;

    /**
     * Inflates the fragment's own layout and then sets up data before views. initView reads
     * userLiveInfo, which initData parses, so swapping the two calls would leave it unset when the
     * header is filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_live_ui, container, false);
        initData();
        initView(view);
        return view;
    }

    /**
     * Prepares the session before any view exists: starts the heartbeat, reads token, room id and
     * room JSON, records a session uuid and a view_begin event, parses the room data, registers
     * for chat messages, announces the entry and starts the chat flush.
     */
    private void initData() {
        if (liveRunnable == null) {
            liveRunnable = new MyRunnable();
            // A delay of 0 runs the first heartbeat on the handler's next turn rather than inline.
            liveHandler.postDelayed(liveRunnable, 0);
        }
        token = sp.getString("user_token", "");
        roomID = UserLivePortraitActivity.roomId;
        Json = UserLivePortraitActivity.Json;
        // An int plus a String concatenates rather than adds, so uid 42 and timestamp string "123"
        // give the uuid "42123".
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        // commit writes synchronously, so the uuid is already readable through sp a few lines
        // below, where the event JSON reads it back.
        editor.putString("live_start_uuid", timestamp);
        editor.commit();
        JSONObject jsonObject = new JSONObject();
        try {
            // All fields come from preferences, and missing keys default to 0 or an empty string
            // rather than failing; kind 2 and the other fields match the view_end event built in
            // onDestroy.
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
        // The event is wrapped in a one-element JSON array before
        // MainActivity.instance.getGatherData receives it, with 0 as its second argument.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
        try {
            JSONObject userLiveJson = new JSONObject(Json);
            userLiveInfo = gson.fromJson(userLiveJson.toString(), UserLiveInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // From here until onDestroy removes the handler, chat-room messages are posted to
        // handleMessage.
        LiveKit.addEventHandler(handler);
        // The entry notice carries the whole room JSON as its message and "<name>进入直播间" as extra.
        // Receiving fragments parse that message back into UserLiveInfo to refresh their viewer
        // count and member row.
        InformationNotificationMessage content = InformationNotificationMessage.obtain(Json);
        content.setExtra(sp.getString("user_name", "") + "进入直播间");
        LiveKit.sendMessage(content);
        // Starts the once-a-second chat flush; it must run only once, because onDestroy cancels
        // the one timer.
        getUserMessage();
    }

    /**
     * Builds the full-screen bottom dialog that holds the room controls. The view parameter is
     * replaced by the dialog layout, so the fragment's own view gets no controls wired.
     */
    private void initView(View view) {
        dialogOne = new Dialog(getActivity(), R.style.dialog);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_live_ui_portrait, null);
        initDialog(view);
        dialogOne.setContentView(view);
        // MATCH_PARENT in both directions plus FLAG_FULLSCREEN lets the dialog cover the screen;
        // outside touches do not close it, so leaving goes through the down button or the back
        // key.
        dialogOne.getWindow().setGravity(Gravity.BOTTOM);
        dialogOne.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogOne.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogOne.setCanceledOnTouchOutside(false);
        dialogOne.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Lollipop and later the listener consumes the system window insets, so the content is
        // not padded for the status or navigation bar. Every full-screen dialog in this class
        // repeats this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        // The key listener is attached after show and only intercepts the back key.
        dialogOne.show();
        dialogOne.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes this dialog and forwards to the activity's back handling, so one
                // press leaves the room instead of only hiding the controls; returning true stops
                // the dialog's default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialogOne != null) {
                        dialogOne.dismiss();
                    }
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Schedules a task every 1000 ms, starting at once, that moves buffered chat onto the UI
     * thread and into the adapter, so a burst of messages costs one redraw per second.
     * synchronized guards only the scheduling call, not the buffer.
     */
    public synchronized void getUserMessage() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // addMessage is skipped when nothing arrived, but the notify, the clear
                        // and the scroll to the last row still run every second.
                        if (allMsg.size() > 0) {
                            textMessageAdapter.addMessage(allMsg);
                        }
                        textMessageAdapter.notifyDataSetChanged();
                        // Cleared after its contents are handed to addMessage, so each buffered
                        // message reaches the list once.
                        allMsg.clear();
                        userLiveUiChatRoomList.setSelection(textMessageAdapter.getCount() - 1);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Dispatches chat-room messages by exact class, so subclasses do not match. what 0 handles
     * room traffic: entry notices, gifts, text, host exit, lucky-draw winners and a host-open
     * signal. what 1 handles a shorter set, where a text message also clears the chat input. The
     * method returns false in every case and does nothing once the fragment has no activity.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Messages can still arrive after the activity is gone; they are dropped rather than
        // touching detached views.
        if (getActivity() == null) {
            return false;
        }
        switch (msg.what) {
            case 0:
                // In the what 0 branch, each message type is acted on only when it carries user
                // info.
                MessageContent content = (MessageContent) msg.obj;
                if (content.getClass() == InformationNotificationMessage.class) {
                    final InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) content;
                    if (informationNotificationMessage.getUserInfo() != null) {
                        // The "<name>进入直播间" banner is shown and then hidden again 2000 ms later by
                        // a fresh Handler.
                        userLiveUiGoStudioUser.setVisibility(View.VISIBLE);
                        userLiveUiGoStudioUser.setText(informationNotificationMessage.getUserInfo().getName() + "进入直播间");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                userLiveUiGoStudioUser.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);
                        // The notice's message is the room JSON sent by the entering device's
                        // initData. It is parsed into userLiveInfos to update the viewer count and
                        // to rebuild memberBeanList in place for the horizontal member adapter.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    object = new JSONObject(informationNotificationMessage.getMessage());
                                    userLiveInfos = gson.fromJson(object.toString(), UserLiveInfo.class);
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
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(runnable);
                        }
                    }
                } else if (content.getClass() == GiftMessage.class) {
                    GiftMessage giftMessage = (GiftMessage) content;
                    if (giftMessage.getUserInfo() != null) {
                        // The last sender and gift name are kept in preferences. If the sender
                        // changed, gifts is cleared and only the sender is stored; if the sender
                        // is the same but the gift name changed, gifts is cleared and the name is
                        // stored. Example: A sends a rose twice, so nothing is cleared the second
                        // time; then B sends a rose, so gifts is cleared and B is stored.
                        giftUserName = sp.getString("gift_user_name", "");
                        giftName = sp.getString("gift_name", "");
                        gift.name = giftMessage.getUserInfo().getName();
                        gift.img = giftMessage.getUserInfo().getPortraitUri();
                        gift.giftName = giftMessage.getContent();
                        gift.giftImage = giftMessage.getType();
                        gift.giftId = giftMessage.getGiftId();
                        if (!giftUserName.equals(gift.name)) {
                            gifts.clear();
                            editor.putString("gift_user_name", gift.name);
                            editor.commit();
                        } else {
                            if (!giftName.equals(gift.giftName)) {
                                gifts.clear();
                                editor.putString("gift_name", gift.giftName);
                                editor.commit();
                            }
                        }
                        // Each received gift becomes a GiftModel with count 1 and the current
                        // time, handed to the GiftControl that initDialog bound to
                        // userLiveUiGiftList.
                        giftModel = new GiftModel();
                        giftModel
                                .setGiftId(gift.giftId)
                                .setGiftName(gift.giftName)
                                .setGiftCount(1)
                                .setGiftPic(gift.giftImage)
                                .setSendUserId(String.valueOf(giftMessage.getUserInfo().getUserId()))
                                .setSendUserName(gift.name)
                                .setSendUserPic(String.valueOf(gift.img))
                                .setSendGiftTime(System.currentTimeMillis()).setCurrentStart(false);
                        giftControl.loadGift(giftModel);
                    }
                } else if (content.getClass() == TextMessage.class) {
                    TextMessage textMessage = (TextMessage) content;
                    if (textMessage.getUserInfo() != null) {
                        // Text is only buffered here; it appears on the next timer flush.
                        allMsg.add(textMessage);
                        // setStackFromBottom re-lays the list only when its value changes, so
                        // switching it off and on again forces the list to re-apply bottom
                        // stacking every time.
                        if (userLiveUiChatRoomList.isStackFromBottom()) {
                            userLiveUiChatRoomList.setStackFromBottom(false);
                        }
                        userLiveUiChatRoomList.setStackFromBottom(true);
                    }
                } else if (content.getClass() == HostExitMessage.class) {
                    HostExitMessage hostExitMessage = (HostExitMessage) content;
                    // Only a HostExitMessage of type "4" with user info ends the room for this
                    // viewer. Both room dialogs close, the end screen gets end_time 1 and the host
                    // avatar and name from the start-up data, and the activity is backed out of.
                    if (hostExitMessage.getUserInfo() != null && hostExitMessage.getType().equals("4")) {
                        if (dialogOne != null) {
                            dialogOne.dismiss();
                        }
                        if (dialogTwo != null) {
                            dialogTwo.dismiss();
                        }
                        intent = new Intent(getActivity(), UserEndLiveActivity.class);
                        intent.putExtra("end_time", 1);
                        intent.putExtra("teacher_image", userLiveInfo.getAvatar());
                        intent.putExtra("teacher_name", userLiveInfo.getNick_name());
                        startActivity(intent);
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                } else if (content.getClass().equals(NoticeMessage.class)) {
                    NoticeMessage noticeMessage = (NoticeMessage) content;
                    if (noticeMessage.getUserInfo() != null) {
                        // Any open lucky list or earlier winner popup is closed first, so only one
                        // winner popup is on screen.
                        if (luckyDialog != null) {
                            luckyDialog.dismiss();
                        }
                        if (winningDialog != null) {
                            winningDialog.dismiss();
                        }
                        // Names longer than 7 chars are cut to 7 plus "...". A name already cut by
                        // getLuckyData, such as "abcdefg...", is 10 chars long and cuts again to
                        // the same "abcdefg...", so the text stays stable.
                        if (noticeMessage.getUserName().length() > 7) {
                            getWinningDialog("恭喜" + noticeMessage.getUserName().substring(0, 7) + "..." + "成为幸运观众", noticeMessage.getUserAvatar());
                        } else {
                            getWinningDialog("恭喜" + noticeMessage.getUserName() + "成为幸运观众", noticeMessage.getUserAvatar());
                        }
                    }
                } else if (content.getClass() == CompereOpenMessage.class) {
                    CompereOpenMessage compereOpenMessage = (CompereOpenMessage) content;
                    // A host-open message is forwarded to the static activity reference only while
                    // that reference exists.
                    if (compereOpenMessage.getUserInfo() != null && UserLivePortraitActivity.userLiveActivity != null) {
                        UserLivePortraitActivity.userLiveActivity.getVisibility();
                    }
                }
                break;
            case 1:
                // what 1 branch: entry notices are ignored here, and a gift only records its id in
                // the shared gift object without playing an animation; getGiftMoney plays the
                // local one when the server accepts a gift.
                MessageContent contents = (MessageContent) msg.obj;
                if (contents.getClass() == InformationNotificationMessage.class) {
                } else if (contents.getClass() == GiftMessage.class) {
                    GiftMessage giftMessage = (GiftMessage) contents;
                    gift.giftId = giftMessage.getGiftId();
                } else if (contents.getClass() == TextMessage.class) {
                    TextMessage textMessage = (TextMessage) contents;
                    allMsg.add(textMessage);
                    // On this path a text message also empties the chat box; the send button
                    // itself leaves the text in place.
                    userLiveUiChatEdit.setText("");
                    if (userLiveUiChatRoomList.isStackFromBottom()) {
                        userLiveUiChatRoomList.setStackFromBottom(false);
                    }
                    userLiveUiChatRoomList.setStackFromBottom(true);
                } else if (contents.getClass().equals(NoticeMessage.class)) {
                    NoticeMessage noticeMessage = (NoticeMessage) contents;
                    if (noticeMessage.getUserInfo() != null) {
                        if (luckyDialog != null) {
                            luckyDialog.dismiss();
                        }
                        if (winningDialog != null) {
                            winningDialog.dismiss();
                        }
                        if (noticeMessage.getUserName().length() > 7) {
                            getWinningDialog("恭喜" + noticeMessage.getUserName().substring(0, 7) + "..." + "成为幸运观众", noticeMessage.getUserAvatar());
                        } else {
                            getWinningDialog("恭喜" + noticeMessage.getUserName() + "成为幸运观众", noticeMessage.getUserAvatar());
                        }
                    }
                } else if (contents.getClass() == CompereOpenMessage.class) {
                    CompereOpenMessage compereOpenMessage = (CompereOpenMessage) contents;
                }
                break;
        }
        return false;
    }

    /**
     * Binds every control of the room dialog, sizes the scroll area and chat box from screen
     * metrics, and fills the header, member row and gift catalogue from userLiveInfo, so initData
     * must have run first.
     */
    private void initDialog(View view) {
        userLiveUiLayoutScroll = view.findViewById(R.id.user_live_ui_layout_scroll);
        userLiveUiLayoutScroll.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    // keyboard shown
                    case -3:
                        OpenTheKeyboard = true;
                        break;
                    // keyboard hidden
                    case -2:
                        // However the keyboard closes, the button bar replaces the input bar.
                        OpenTheKeyboard = false;
                        userLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                        userLiveUiTabLayoutTwo.setVisibility(View.GONE);
                        break;
                }
            }
        });
        userLiveUiLayoutScrollLayout = view.findViewById(R.id.user_live_ui_layout_scroll_layout);
        // The scroll layout is sized with rotated dimensions: screen height plus navigation bar as
        // width, screen width as height. A 1080x1920 screen with a 120 px bar gives 2040 wide and
        // 1080 high.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userLiveUiLayoutScrollLayout.getLayoutParams();
        params.width = App.screenHeight + App.getNavigationBarHeight(getActivity());
        params.height = App.screenWidth;
        userLiveUiLayoutScrollLayout.setLayoutParams(params);
        userLiveUiLayoutOne = view.findViewById(R.id.user_live_ui_layout_one);
        userLiveUiLayoutOne.setOnClickListener(this);
        userLiveUiTeacherImage = view.findViewById(R.id.user_live_ui_teacher_image);
        userLiveUiTeacherName = view.findViewById(R.id.user_live_ui_teacher_name);
        userLiveUiTeacherId = view.findViewById(R.id.user_live_ui_teacher_id);
        userLiveUiUserList = view.findViewById(R.id.user_live_ui_user_list);
        userLiveUiUserList.setHasFixedSize(true);
        userLiveUiUserList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userLiveUiUserList.setLayoutManager(layoutManager);
        userLiveUiUserAdapter = new UserLiveUiUserAdapter(getActivity(), memberBeanList);
        userLiveUiUserList.setAdapter(userLiveUiUserAdapter);
        userLiveUiDown = view.findViewById(R.id.user_live_ui_down);
        userLiveUiDown.setOnClickListener(this);
        userLiveUiLayout = view.findViewById(R.id.user_live_ui_layout);
        userLiveUiLayout.setOnClickListener(this);
        userLiveUiGiftLayout = view.findViewById(R.id.user_live_ui_gift_layout);
        userLiveUiGiftLayout.setOnClickListener(this);
        userLiveUiGiftList = view.findViewById(R.id.user_live_ui_gift_list);
        giftControl = new GiftControl(getActivity());
        giftControl.setGiftLayout(userLiveUiGiftList, 2)
                // 是否隐藏
                .setHideMode(false).setCustormAnim(new CustormAnim())
                .setDisplayMode(0);
        userLiveUiGoStudioUser = view.findViewById(R.id.user_live_ui_go_studio_user);
        userLiveUiChatRoomListLayout = view.findViewById(R.id.user_live_ui_chat_room_list_layout);
        userLiveUiChatRoomListLayout.setOnClickListener(this);
        // The chat box takes two thirds of the screen width and half of it as height, with integer
        // division: a 1000 px width gives 1000/3*2 = 666 wide and 500 high.
        RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) userLiveUiChatRoomListLayout.getLayoutParams();
        paramsOne.width = App.screenWidth / 3 * 2;
        paramsOne.height = App.screenWidth / 2;
        userLiveUiChatRoomListLayout.setLayoutParams(paramsOne);
        userLiveUiChatRoomList = view.findViewById(R.id.user_live_ui_chat_room_list);
        textMessageAdapter = new TextMessageAdapter();
        userLiveUiChatRoomList.setAdapter(textMessageAdapter);
        userLiveUiTabLayoutOne = view.findViewById(R.id.user_live_ui_tab_layout_one);
        userLiveUiTabLayoutTwo = view.findViewById(R.id.user_live_ui_tab_layout_two);
        userLiveUiChatLayout = view.findViewById(R.id.user_live_ui_chat_layout);
        userLiveUiChatLayout.setOnClickListener(this);
        userLiveUiShare = view.findViewById(R.id.user_live_ui_share);
        userLiveUiShare.setOnClickListener(this);
        userLiveUiGift = view.findViewById(R.id.user_live_ui_gift);
        userLiveUiGift.setOnClickListener(this);
        userLiveUiChatEdit = view.findViewById(R.id.user_live_ui_chat_edit);
        userLiveUiChatEdit.setOnClickListener(this);
        userLiveUiChatOk = view.findViewById(R.id.user_live_ui_chat_ok);
        userLiveUiChatOk.setOnClickListener(this);
        // The header and lists come from the start-up snapshot; entry notices in handleMessage
        // later replace the viewer count and member row.
        glideRequest.load(userLiveInfo.getAvatar()).apply(ActionAPI.circleOptions).into(userLiveUiTeacherImage);
        // Host names longer than 5 chars show their first 5 chars plus "...".
        if (userLiveInfo.getNick_name().length() > 5) {
            userLiveUiTeacherName.setText(userLiveInfo.getNick_name().substring(0, 5) + "...");
        } else {
            userLiveUiTeacherName.setText(userLiveInfo.getNick_name());
        }
        // The host's uid from the room data; initLuckyListDialog compares it with the signed-in
        // user's uid.
        Uid = userLiveInfo.getUid();
        userMoney = userLiveInfo.getBalance();
        List<UserLiveInfo.MemberBean> memberBeans = userLiveInfo.getMember();
        for (int i = 0; i < memberBeans.size(); i++) {
            memberBeanList.add(memberBeans.get(i));
        }
        userLiveUiUserAdapter.notifyDataSetChanged();
        memberNumber = userLiveInfo.getMember_number();
        userLiveUiTeacherId.setText(memberNumber + "人观看");
        List<UserLiveInfo.GiftBean> giftBeans = userLiveInfo.getGift();
        // Each gift is copied into a new GiftBean for the grid, and its effect image is preloaded
        // through glideRequest so it is cached before it is needed.
        for (int i = 0; i < giftBeans.size(); i++) {
            mList.add(new UserLiveInfo.GiftBean(giftBeans.get(i).getId(), giftBeans.get(i).getName(),
                    giftBeans.get(i).getPrice(), giftBeans.get(i).getIcon(), giftBeans.get(i).getEffect()));
            glideRequest.load(giftBeans.get(i).getEffect()).apply(ActionAPI.myOptions).preload();
        }
        // Tapping a chat row while the keyboard is open hides the keyboard and restores the button
        // bar, the same rule the three tap targets in onClick follow.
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
        view.findViewById(R.id.user_live_sign_in).setOnClickListener(this);
        view.findViewById(R.id.user_live_lucky_btn).setOnClickListener(this);
    }

    /**
     * Tears down in order: leaves the chat room, where both success and failure remove the handler
     * and log out so message handling stops either way; clears gift animations; cancels the chat
     * timer; stops the heartbeat; and reports view_end with the same uuid, uid, kind and room id
     * as view_begin.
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
        // After this cancel, any further schedule on timer throws IllegalStateException, so
        // getUserMessage must not run again on this fragment.
        timer.cancel();
        // Removing the callback stops the heartbeat, and nulling the field lets a later initData
        // start a new one.
        liveHandler.removeCallbacks(liveRunnable);
        liveRunnable = null;
        // Fields are read from preferences at this moment, so the reported position is whatever
        // was last stored under live_stop_position.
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
        // Same one-element array wrapping as view_begin, sent with 6 as the second argument where
        // view_begin used 0.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 6);
        super.onDestroy();
    }

    /**
     * One listener serves the room dialog and every sub-dialog, switching on view id. Sub-dialogs
     * register it again each time they are rebuilt.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_live_ui_chat_room_list_layout:
                // The chat box, the room background and the top layout all hide the open keyboard
                // and restore the button bar.
                if (OpenTheKeyboard) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    userLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                    userLiveUiTabLayoutTwo.setVisibility(View.GONE);
                }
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
            // The down button leaves the room the same way the back key does.
            case R.id.user_live_ui_down:
                if (dialogOne != null) {
                    dialogOne.dismiss();
                }
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            // The ranking always opens at page 1 with an empty list.
            case R.id.user_live_ui_gift_layout:
                liveGiftListInfo.clear();
                page = 1;
                giftListDialog();
                break;
            case R.id.user_live_ui_gift:
                // Clearing giftId forces a fresh pick in each gift dialog, even though mList stays
                // the same.
                giftId = null;
                giftDialog();
                break;
            case R.id.user_live_ui_share:
                // Sharing runs only after storage permission; the outcome arrives in
                // handlePermissionResult.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                break;
            // Shows the input bar, makes the edit box focusable and focused, and asks the input
            // method to open; the keyboard listener then sets OpenTheKeyboard.
            case R.id.user_live_ui_chat_layout:
                userLiveUiTabLayoutOne.setVisibility(View.GONE);
                userLiveUiTabLayoutTwo.setVisibility(View.VISIBLE);
                userLiveUiChatEdit.setFocusable(true);
                userLiveUiChatEdit.setFocusableInTouchMode(true);
                userLiveUiChatEdit.setCursorVisible(true);
                userLiveUiChatEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) userLiveUiChatEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(userLiveUiChatEdit, 0);
                break;
            case R.id.user_live_ui_chat_ok:
                // Text is trimmed before the empty check and before sending, so input made only of
                // whitespace is rejected with a toast.
                if (TextUtils.isEmpty(userLiveUiChatEdit.getText().toString().trim())) {
                    showToast("没有输入内容");
                } else {
                    TextMessage content = TextMessage.obtain(userLiveUiChatEdit.getText().toString().trim());
                    LiveKit.sendMessage(content);
                }
                break;
            case R.id.dialog_gift_list_money:
                money = 6;
                getMoneyDialog(0);
                break;
            case R.id.dialog_gift_list_ok:
                // A send needs a chosen gift and a balance at least its price. With userMoney 5
                // and a price of 6 the top-up dialog opens with the "balance too low" text instead
                // of calling the server.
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
            // Charges whatever amount the checked button last stored in money.
            case R.id.dialog_top_up_money_ok:
                getCharge(token, money);
                break;
            case R.id.user_live_sign_in:
                // The sign-in list opens at page 1 with an empty list; its button posts the
                // sign-in and then reloads.
                signInListSize.clear();
                pageSignIn = 1;
                getSignInDialog();
                break;
            case R.id.live_sign_in_title_back:
                if (signInDialog != null) {
                    signInDialog.dismiss();
                    signInListSize.clear();
                }
                pageSignIn = 1;
                break;
            case R.id.live_sign_in_btn:
                getSignInData(token, roomID);
                break;
            case R.id.live_lucky_btn:
                // Starting a draw closes the confirmation and list dialogs before building a fresh
                // confirmation.
                if (luckyYesOrNoDialog != null) {
                    luckyYesOrNoDialog.dismiss();
                }
                if (luckyDialog != null) {
                    luckyDialog.dismiss();
                }
                getLuckyYesOrNoDialog();
                break;
            case R.id.live_lucky_title_back:
                if (luckyDialog != null) {
                    luckyDialog.dismiss();
                }
                pageLucky = 1;
                break;
            case R.id.user_live_lucky_btn:
                // The lucky list opens at page 1 with an empty list.
                luckyListSize.clear();
                pageLucky = 1;
                getLuckyListDialog();
                break;
            case R.id.header_title_back:
                // This id exists only in the ranking layout, so dialogThree has been built by
                // giftListDialog before this can fire.
                dialogThree.dismiss();
                break;
            case R.id.dialog_shopping_down:
                // Closing the user list also empties memberListBeanList, so the next getUserList
                // appends to an empty list.
                if (userListDialog != null) {
                    userListDialog.dismiss();
                    memberListBeanList.clear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles only REQUEST_CODE_ASK_PERMISSIONS and returns true for it; other codes go to the
     * base class. When granted, it builds the share link from the stored domain, a fixed path and
     * roomID, takes the title, summary and image from userLiveInfo, and opens
     * MainActivity.popShare. When denied, it offers a dialog that opens this app's system settings
     * page.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (granted) {
                // Only roomID varies in the link; the domain comes from preferences and defaults
                // to an empty string.
                shareLiveUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYliveRoomFGkeyNumDY2FGparamsKey1DYidFGparamsVal1DY" + roomID + "FGparamsKey2DYsessionIdFGparamsVal2DY";
                shareLiveTitle = "【正在直播】" + userLiveInfo.getTitle();
                shareLiveContent = "分享嘉宾：" + userLiveInfo.getNick_name();
                shareLiveImage = userLiveInfo.getTitle_img();
                MainActivity.popShare(getActivity(), 2, shareLiveUrl, shareLiveTitle, shareLiveImage, shareLiveContent, roomID);
            } else {
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
                        getActivity()).setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app details settings page as a new task that leaves no history
                        // and no recents entry.
                        intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();
                // Button colours are set after show because an AlertDialog's buttons are not
                // available until it has been shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    /**
     * Builds a new gift picker on each call, at the bottom and as wide as the display;
     * initGiftDialog wires the grid and send button before the content is set.
     */
    private void giftDialog() {
        dialogTwo = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_gift_list_portrait, null);
        initGiftDialog(view);
        dialogTwo.setContentView(view);
        // The root's layout params are read after setContentView, which supplies them; a view
        // inflated with a null parent has none before that.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialogTwo.getWindow().setGravity(Gravity.BOTTOM);
        dialogTwo.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogTwo.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        dialogTwo.show();
    }

    /**
     * Fills the grid from mList. A click marks the cell and copies the id, effect image, name and
     * price of mList[position] into the fields that the send button and getGiftMoney read.
     */
    private void initGiftDialog(View view) {
        dialogGiftList = view.findViewById(R.id.dialog_gift_list);
        dialogGiftList.setData(mList);
        dialogGiftListMoney = view.findViewById(R.id.dialog_gift_list_money);
        dialogGiftListMoney.setOnClickListener(this);
        dialogGiftListOk = view.findViewById(R.id.dialog_gift_list_ok);
        dialogGiftListOk.setOnClickListener(this);
        dialogGiftList.setOnItemClickListener(new PageGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialogGiftList.setSelectItem(position);
                giftId = "" + mList.get(position).getId();
                giftSendImage = mList.get(position).getEffect();
                giftSendName = mList.get(position).getName();
                giftSendCoin = mList.get(position).getPrice();
            }
        });
    }

    /**
     * Full-screen ranking dialog; initGiftListDialog already requests page 1 before the dialog is
     * shown.
     */
    private void giftListDialog() {
        dialogThree = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_live_gift_list, null);
        initGiftListDialog(view);
        dialogThree.setContentView(view);
        dialogThree.getWindow().setGravity(Gravity.BOTTOM);
        dialogThree.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogThree.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogThree.show();
    }

    /**
     * Wires the ranking list to liveGiftListInfo, sets up the pull header, refresh and load-more,
     * then requests the first page.
     */
    private void initGiftListDialog(View view) {
        headerTitleBack = view.findViewById(R.id.header_title_back);
        headerTitleBack.setOnClickListener(this);
        liveGiftListNullLayout = view.findViewById(R.id.live_gift_list_null_layout);
        liveGiftListGrossAmount = view.findViewById(R.id.live_gift_list_gross_amount);
        liveGiftListLayout = view.findViewById(R.id.live_gift_list_layout);
        liveGiftList = view.findViewById(R.id.live_gift_list);
        liveGiftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        liveGiftListAdapter = new LiveGiftListAdapter(getActivity(), liveGiftListInfo);
        liveGiftList.setAdapter(liveGiftListAdapter);
        // The header's last-update time is set to a random moment up to 604800000 ms before now.
        int time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) liveGiftListLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        // Refresh clears the rows and requests page 1. finishRefresh is called at once, not when
        // the data arrives, and load-more is enabled again.
        liveGiftListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                liveGiftListInfo.clear();
                liveGiftListAdapter.notifyDataSetChanged();
                page = 1;
                getGiftList(Uid, page);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        // Load-more stops once the rows held reach total. With total 45 and 20 per page, pages 1
        // to 3 fill 45 rows and the next pull is marked finished. Otherwise page is increased
        // before the request, and onError undoes the increase.
        liveGiftListLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                if (liveGiftListInfo.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page++;
                    getGiftList(Uid, page);
                }
            }
        });
        getGiftList(Uid, page);
    }

    /**
     * Posts uid, page and count 20 as a form body built from the map's toString through the
     * TextUtil helpers, the recipe every POST in this class uses. On code 0 it shows the total
     * amount, stores gift_total in total, appends the page's rows and toggles the empty view;
     * otherwise it shows the server message.
     */
    private void getGiftList(int uid, int page) {
        String url = "https://api.example/live/rank";
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", page);
        map.put("count", 20);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The qualified name is needed because the parameter page shadows the field. A
                // failure on page 3 leaves page at 2, so the next pull asks for 3 again; page 1 is
                // never decremented.
                if (UserLiveUIPortraitFragment.this.page > 1) {
                    UserLiveUIPortraitFragment.this.page -= 1;
                }
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    liveGiftListGrossAmount.setText("总打赏：" + App.formatMoney((float) jsonObject.optDouble("money")));
                    total = jsonObject.optInt("gift_total");
                    JSONArray jsonArray = jsonObject.optJSONArray("gift_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        LiveListPlaybackInfo.SessionListBean sessionListBean = gson.fromJson(object.toString(), LiveListPlaybackInfo.SessionListBean.class);
                        liveGiftListInfo.add(sessionListBean);
                    }
                    liveGiftListAdapter.notifyDataSetChanged();
                    // The empty view follows the server's gift_total, not the number of rows
                    // received.
                    if (total == 0) {
                        liveGiftListNullLayout.setVisibility(View.VISIBLE);
                        liveGiftListLayout.setVisibility(View.GONE);
                    } else {
                        liveGiftListNullLayout.setVisibility(View.GONE);
                        liveGiftListLayout.setVisibility(View.VISIBLE);
                    }
                    if (pd != null) {
                        stopPD();
                    }
                } else {
                    showToast(response.optString("msg"));
                    if (pd != null) {
                        stopPD();
                    }
                }
            }
        });
    }

    /**
     * Posts token and room id; on code 0 it backs out of the activity, otherwise it shows the
     * server message.
     */
    private void getLiveLeave(String token, int roomId) {
        String url = "https://api.example/live";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
                    }
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Asks the server to charge the chosen gift. On code 0 it stores data.balance as the new
     * userMoney, broadcasts a GiftMessage with the chosen effect, name and id, and plays the same
     * animation locally as coming from the current LiveKit user. On any other code it shows the
     * server message and leaves the balance alone.
     */
    private void getGiftMoney(String token, int uid, int giftId) {
        String url = "https://api.example/live/gift";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", uid);
        map.put("gift_id", giftId);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    userMoney = (float) jsonObject.optDouble("balance");
                    // The message and the local animation are built from the fields set by the
                    // grid click, so those fields must still describe the chosen gift when the
                    // response arrives.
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
                    giftModel
                            .setGiftId(String.valueOf(giftId))
                            .setGiftName(gift.giftName)
                            .setGiftCount(1)
                            .setGiftPic(gift.giftImage)
                            .setSendUserId(String.valueOf(LiveKit.getCurrentUser().getUserId()))
                            .setSendUserName(gift.name)
                            .setSendUserPic(String.valueOf(gift.img))
                            .setSendGiftTime(System.currentTimeMillis()).setCurrentStart(false);
                    giftControl.loadGift(giftModel);
                    // Stores the sent gift's name for the comparison on the next send.
                    giftNameOne = giftSendName;
                    if (pd != null) {
                        stopPD();
                    }
                } else {
                    showToast(response.optString("msg"));
                    if (pd != null) {
                        stopPD();
                    }
                }
            }
        });
    }

    /**
     * type 0 gives the plain top-up prompt from the balance button; any other value gives the
     * "balance too low" prompt from the send button. Outside touches close this dialog.
     */
    private void getMoneyDialog(int type) {
        dialogFour = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_top_up_money_portrait, null);
        initMoneyDialog(view, type);
        dialogFour.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialogFour.getWindow().setGravity(Gravity.BOTTOM);
        dialogFour.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogFour.setCanceledOnTouchOutside(true);
        dialogFour.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        dialogFour.show();
    }

    /**
     * The six amount buttons are not grouped, so each listener keeps them exclusive by unchecking
     * the other five once it is checked. The unchecks fire listeners with false, which they
     * ignore, so no loop arises.
     */
    private void initMoneyDialog(View view, int type) {
        dialogTopUpMoneyNumber = view.findViewById(R.id.dialog_top_up_money_number);
        if (type == 0) {
            dialogTopUpMoneyNumber.setText("零钱充值（1RMB=1零钱）");
        } else {
            dialogTopUpMoneyNumber.setText("零钱余额不足，请先充值（1RMB=1零钱）");
        }
        dialogTopUpMoney6 = view.findViewById(R.id.dialog_top_up_money_6);
        dialogTopUpMoney18 = view.findViewById(R.id.dialog_top_up_money_18);
        dialogTopUpMoney30 = view.findViewById(R.id.dialog_top_up_money_30);
        dialogTopUpMoney68 = view.findViewById(R.id.dialog_top_up_money_68);
        dialogTopUpMoney128 = view.findViewById(R.id.dialog_top_up_money_128);
        dialogTopUpMoney188 = view.findViewById(R.id.dialog_top_up_money_188);
        dialogTopUpMoneyOk = view.findViewById(R.id.dialog_top_up_money_ok);
        dialogTopUpMoneyOk.setOnClickListener(this);
        //选中事件
        dialogTopUpMoney6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes this button's amount into money only when it becomes checked.
                if (b == true) {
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
                if (b == true) {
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
                if (b == true) {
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
                if (b == true) {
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
                if (b == true) {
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
                if (b == true) {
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
     * Posts token, type 0, channel 1 and the amount. On code 0 the data string goes to
     * Pingpp.createPayment to start the payment; otherwise the server message is shown.
     */
    private void getCharge(String token, float money) {
        String url = "https://api.example/my/recharge";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("type", 0);
        map.put("channel", 1);
        map.put("money", money);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
                    }
                    stringData = response.optString("data");
                    Pingpp.createPayment(getActivity(), stringData);
                } else {
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Shows a toast, closes the top-up dialog if one was built, and reloads the balance through
     * getMyInfo so the next gift check uses the new amount.
     */
    public void getSuccess() {
        Toast.makeText(App.getContext(), "充值成功", Toast.LENGTH_SHORT).show();
        if (dialogFour != null) {
            dialogTopUpMoneyOk.setOnClickListener(this);
            dialogFour.dismiss();
        }
        getMyInfo(token);
    }

    /**
     * Only shows a toast; balance and dialogs stay as they are.
     */
    public void getFail() {
        Toast.makeText(App.getContext(), "充值失败", Toast.LENGTH_SHORT).show();
    }

    public void getCancel() {
        Toast.makeText(App.getContext(), "取消充值", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only shows a toast with the not-installed message; nothing else changes.
     */
    public void getInvalid() {
        Toast.makeText(App.getContext(), "充值失败，未安装微信", Toast.LENGTH_SHORT).show();
    }

    /**
     * GETs the profile with the token in the query string and, on code 0, replaces userMoney with
     * user.money. It opens no progress dialog itself but closes any that is still open.
     */
    private void getMyInfo(String token) {
        String url = "https://api.example/my/index?token=" + token;
        OkHttpUtils.get().
                url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
                    }
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    MyDetailsInfo myDetailsInfo = gson.fromJson(jsonObject.toString(), MyDetailsInfo.class);
                    userMoney = (float) myDetailsInfo.getUser().getMoney();
                } else {
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Height is two thirds of display height minus status bar plus navigation bar, with integer
     * division: 1920 - 60 + 120 = 1980, and 1980/3*2 = 1320 px.
     */
    private void getUserListDialog() {
        userListDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_list, null);
        initUserListDialog(view);
        userListDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = (getResources().getDisplayMetrics().heightPixels - App.getStatusBarHeight() + App.getNavigationBarHeight(getActivity())) / 3 * 2;
        view.setLayoutParams(layoutParams);
        userListDialog.getWindow().setGravity(Gravity.BOTTOM);
        userListDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        userListDialog.setCanceledOnTouchOutside(false);
        userListDialog.show();
    }

    private void initUserListDialog(View view) {
        view.findViewById(R.id.dialog_shopping_down).setOnClickListener(this);
        dialogShoppingList = view.findViewById(R.id.dialog_shopping_list);
        dialogShoppingList.setLayoutManager(new LinearLayoutManager(getContext()));
        liveUserListAdapter = new LiveUserListAdapter(getContext(), memberListBeanList);
        dialogShoppingList.setAdapter(liveUserListAdapter);
    }

    /**
     * Appends the members in data.member_list to memberListBeanList without clearing it first; the
     * list is emptied when the dialog closes.
     */
    private void getUserList(int roomId) {
        String url = "https://api.example/live/members";
        Map<String, Object> map = new HashMap<>();
        map.put("room_id", roomId);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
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
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Full-screen sign-in dialog; initSignInDialog requests the first page before it is shown.
     */
    private void getSignInDialog() {
        signInDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sign_in_portrait, null);
        initSignInDialog(view);
        signInDialog.setContentView(view);
        signInDialog.getWindow().setGravity(Gravity.BOTTOM);
        signInDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        signInDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        signInDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        signInDialog.show();
    }

    /**
     * The panel is as wide as the screen and three quarters of that high, so 1080 gives 810. It
     * shows the user's avatar from preferences and wires refresh and load-more the same way as the
     * ranking.
     */
    private void initSignInDialog(View view) {
        dialogSignInPortraitLayout = view.findViewById(R.id.dialog_sign_in_portrait_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogSignInPortraitLayout.getLayoutParams();
        params.width = App.screenWidth;
        params.height = App.screenWidth / 4 * 3;
        dialogSignInPortraitLayout.setLayoutParams(params);
        liveSignInTitleBack = view.findViewById(R.id.live_sign_in_title_back);
        liveSignInTitleBack.setOnClickListener(this);
        liveSignInSmartRefreshLayout = view.findViewById(R.id.live_sign_in_smart_refresh_layout);
        liveSignInUserImage = view.findViewById(R.id.live_sign_in_user_image);
        glideRequest.load(sp.getString("user_image", "")).apply(ActionAPI.circleOptions).into(liveSignInUserImage);
        liveSignInBtn = view.findViewById(R.id.live_sign_in_btn);
        liveSignInBtn.setOnClickListener(this);
        liveSignInNumber = view.findViewById(R.id.live_sign_in_number);
        liveSignInList = view.findViewById(R.id.live_sign_in_list);
        liveSignInList.setLayoutManager(new LinearLayoutManager(getActivity()));
        signInAdapter = new SignInAdapter(getActivity(), signInListSize);
        liveSignInList.setAdapter(signInAdapter);
        liveSignInNullLayout = view.findViewById(R.id.live_sign_in_null_layout);
        int time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) liveSignInSmartRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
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
                if (signInListSize.size() >= totalSignIn) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    pageSignIn = pageSignIn + 1;
                    getSignInListData(token, roomID, pageSignIn);
                }
            }
        });
        getSignInListData(token, roomID, pageSignIn);
    }

    /**
     * Posts token, room, page and count 10. On code 0 it shows the sign-in count, makes the button
     * an enabled "签到" when is_sign is 0 and a grey, disabled "已签到" otherwise, stores sign_total
     * for paging, and appends rows or shows the empty view.
     */
    private void getSignInListData(String token, int roomId, int page) {
        String url = "https://api.example/sign/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        map.put("page", page);
        map.put("count", 10);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            // onAfter does nothing here, so the progress dialog is closed in onResponse and
            // onError instead.
            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolls back a failed page the same way the ranking does, so the next pull retries
                // it.
                if (pageSignIn > 1) {
                    pageSignIn -= 1;
                }
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
                    }
                    Gson gson = new Gson();
                    SignInListInfo signInListInfo = gson.fromJson(response.optString("data"), SignInListInfo.class);
                    liveSignInNumber.setText("（" + signInListInfo.getSign_total() + "人已签到）");
                    if (signInListInfo.getIs_sign() == 0) {
                        liveSignInBtn.setText("签到");
                        liveSignInBtn.setTextColor(getResources().getColor(R.color.white));
                        liveSignInBtn.setBackgroundResource(R.drawable.app_color_radius_60dp);
                        // Padding is set after setBackgroundResource because a new background
                        // drawable can replace the view's padding.
                        liveSignInBtn.setPadding(DensityUtil.dp2px(26), DensityUtil.dp2px(3), DensityUtil.dp2px(26), DensityUtil.dp2px(3));
                        liveSignInBtn.setEnabled(true);
                    } else {
                        liveSignInBtn.setText("已签到");
                        liveSignInBtn.setTextColor(getResources().getColor(R.color.white));
                        liveSignInBtn.setBackgroundResource(R.drawable.color_cccccc_radius_60dp);
                        liveSignInBtn.setPadding(DensityUtil.dp2px(26), DensityUtil.dp2px(3), DensityUtil.dp2px(26), DensityUtil.dp2px(3));
                        liveSignInBtn.setEnabled(false);
                    }
                    totalSignIn = signInListInfo.getSign_total();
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
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * On success it resets to page 1, clears the rows, reloads and re-enables load-more. That
     * reload also turns the button into the disabled "已签到" once the server reports is_sign other
     * than 0.
     */
    private void getSignInData(String token, int roomId) {
        String url = "https://api.example/sign/signup";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
                    }
                    showToast("签到成功");
                    signInListSize.clear();
                    pageSignIn = 1;
                    getSignInListData(token, roomId, pageSignIn);
                    liveSignInSmartRefreshLayout.setLoadmoreFinished(false);
                } else {
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Full-screen lucky-draw dialog; initLuckyListDialog requests the first page before it is
     * shown.
     */
    private void getLuckyListDialog() {
        luckyDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lucky_list_portrait, null);
        initLuckyListDialog(view);
        luckyDialog.setContentView(view);
        luckyDialog.getWindow().setGravity(Gravity.BOTTOM);
        luckyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        luckyDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        luckyDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        luckyDialog.show();
    }

    /**
     * Uses the same panel size as sign-in. Because Uid is the host's uid, only the host gets the
     * draw button and the "抽奖" title; everyone else sees "中奖列表" and the list only.
     */
    private void initLuckyListDialog(View view) {
        luckyListPortraitLayout = view.findViewById(R.id.lucky_list_portrait_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) luckyListPortraitLayout.getLayoutParams();
        params.width = App.screenWidth;
        params.height = App.screenWidth / 4 * 3;
        luckyListPortraitLayout.setLayoutParams(params);
        liveLuckyTitleBack = view.findViewById(R.id.live_lucky_title_back);
        liveLuckyTitleBack.setOnClickListener(this);
        luckyListPortraitTitle = view.findViewById(R.id.lucky_list_portrait_title);
        liveLuckySmartRefreshLayout = view.findViewById(R.id.live_lucky_smart_refresh_layout);
        liveLuckyBtn = view.findViewById(R.id.live_lucky_btn);
        liveLuckyBtn.setOnClickListener(this);
        liveLuckyList = view.findViewById(R.id.live_lucky_list);
        liveLuckyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        luckyAdapter = new SignInAdapter(getActivity(), luckyListSize);
        liveLuckyList.setAdapter(luckyAdapter);
        liveLuckyNullLayout = view.findViewById(R.id.live_lucky_null_layout);
        if (Uid != sp.getInt("user_uid", 0)) {
            liveLuckyBtn.setVisibility(View.GONE);
            luckyListPortraitTitle.setText("中奖列表");
        } else {
            liveLuckyBtn.setVisibility(View.VISIBLE);
            luckyListPortraitTitle.setText("抽奖");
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
                luckyListSize.clear();
                luckyAdapter.notifyDataSetChanged();
                pageLucky = 1;
                getLuckyListData(token, roomID, pageLucky);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        liveLuckySmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                if (luckyListSize.size() >= totalLucky) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    pageLucky = pageLucky + 1;
                    getLuckyListData(token, roomID, pageLucky);
                }
            }
        });
        getLuckyListData(token, roomID, pageLucky);
    }

    /**
     * Posts token, room, page and count 10. It reads draw_total and the draw_list rows, parsed
     * with the same row shape as sign-ins; when draw_total is 0 the empty view shows and no rows
     * are read.
     */
    private void getLuckyListData(String token, int roomId, int page) {
        String url = "https://api.example/draw/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        map.put("page", page);
        map.put("count", 10);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pageLucky > 1) {
                    pageLucky -= 1;
                }
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
                    }
                    JSONObject jsonObject = response.optJSONObject("data");
                    totalLucky = jsonObject.optInt("draw_total");
                    Gson gson = new Gson();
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
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Centered confirmation dialog, closed by an outside touch, that must be confirmed before a
     * draw starts.
     */
    private void getLuckyYesOrNoDialog() {
        luckyYesOrNoDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shopping_ok, null);
        initLuckyYesOrNoDialog(view);
        luckyYesOrNoDialog.setContentView(view);
        luckyYesOrNoDialog.getWindow().setGravity(Gravity.CENTER);
        luckyYesOrNoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        luckyYesOrNoDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        luckyYesOrNoDialog.setCanceledOnTouchOutside(true);
        luckyYesOrNoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        luckyYesOrNoDialog.show();
    }

    private void initLuckyYesOrNoDialog(View view) {
        dialogShoppingLayout = view.findViewById(R.id.dialog_shopping_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogShoppingLayout.getLayoutParams();
        // The panel is the screen width less 100 dp, so 1080 px at 3x density becomes 780.
        params.width = App.screenWidth - DensityUtil.dp2px(100);
        dialogShoppingLayout.setLayoutParams(params);
        luckyYesOrNoMessage = view.findViewById(R.id.dialog_shopping_message);
        luckyYesOrNoMessage.setText("你确定要开始本轮抽奖吗？");
        luckyYesOrNoOk = view.findViewById(R.id.dialog_shopping_ok);
        luckyYesOrNoOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (luckyYesOrNoDialog != null) {
                    luckyYesOrNoDialog.dismiss();
                }
                // The dialog closes before the draw request, so the same dialog cannot start a
                // second request.
                getLuckyData(token, roomID);
            }
        });
        luckyYesOrNoNo = view.findViewById(R.id.dialog_shopping_no);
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
     * Asks the server to draw a winner. On code 0 it broadcasts a NoticeMessage with the winner's
     * nick_name, cut to 7 chars plus "..." when longer, and avatar, then closes the lucky list.
     * The winner popup comes from handleMessage when a NoticeMessage arrives, not from here.
     */
    private void getLuckyData(String token, int roomId) {
        String url = "https://api.example/sign/lucky";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map))))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (pd != null) {
                    stopPD();
                }
                creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pd != null) {
                    stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (pd != null) {
                        stopPD();
                    }
                    JSONObject jsonObject = response.optJSONObject("data");
                    NoticeMessage noticeMessage;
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
                    if (pd != null) {
                        stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Each call builds a new centered winner dialog; handleMessage dismisses the earlier one
     * before calling this.
     */
    private void getWinningDialog(String userName, String userImage) {
        winningDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_winning, null);
        initWinningDialog(view, userName, userImage);
        winningDialog.setContentView(view);
        winningDialog.getWindow().setGravity(Gravity.CENTER);
        winningDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        winningDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        winningDialog.setCanceledOnTouchOutside(true);
        winningDialog.show();
    }

    private void initWinningDialog(View view, String userName, String userImage) {
        dialogWinningLayout = view.findViewById(R.id.dialog_winning_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogWinningLayout.getLayoutParams();
        // The card is the screen width minus 72 dp, with three fifths of that as height. At 1080
        // px and 3x density it is 864 wide and 864/5*3 = 516 high after integer division.
        params.width = App.screenWidth - DensityUtil.dp2px(72);
        params.height = (App.screenWidth - DensityUtil.dp2px(72)) / 5 * 3;
        dialogWinningLayout.setLayoutParams(params);
        dialogWinningUserImage = view.findViewById(R.id.dialog_winning_user_image);
        glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(dialogWinningUserImage);
        dialogWinningUserName = view.findViewById(R.id.dialog_winning_user_name);
        dialogWinningUserName.setText(userName);
        view.findViewById(R.id.dialog_winning_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (winningDialog != null) {
                    winningDialog.dismiss();
                }
            }
        });
    }

    /**
     * Heartbeat that stores the current timestamp under live_stop_time and reposts itself every
     * 1000 ms on liveHandler; initData posts it and onDestroy removes it.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            editor.putString("live_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            liveHandler.postDelayed(this, 1000);
        }
    }
}
