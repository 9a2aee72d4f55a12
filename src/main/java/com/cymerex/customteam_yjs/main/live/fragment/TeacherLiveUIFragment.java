/*
 * Runs the host's side of a live room. onCreateView reads the saved login and the room data that
 * TeacherLiveActivity left in static fields. It then either clears the login and opens
 * LoginActivity, or connects to the chat service, joins the room, announces the start and starts a
 * one-second timer that flushes buffered chat. Room events reach handleMessage through a handler
 * registered with LiveKit and update a full-screen overlay dialog. Gift-ranking, sign-in and draw
 * sheets page server lists into shared list fields. Ending goes through a confirm dialog, a server
 * end request, a host-exit message and UserEndLiveActivity.
 */
package com.cymerex.customteam_yjs.main.live.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.activity.TeacherLiveActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserEndLiveActivity;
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
import com.cymerex.customteam_yjs.main.live.utils.LiveKit;
import com.cymerex.customteam_yjs.main.live.utils.SoftKeyboardUtils;
import com.cymerex.customteam_yjs.main.login.activity.LoginActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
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
 * Acts as the click listener for the views that register it and as the Handler.Callback for
 * chat-room events. onClick therefore switches on view ids from several layouts, and handleMessage
 * switches on msg.what. Many fields are views found again each time a dialog is rebuilt. The list
 * fields outlive the dialogs and are cleared by the callers that reopen them.
 */
public class TeacherLiveUIFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {
    /**
     * Only handlePermissionResult compares against this code; a denied result for it opens the
     * settings prompt.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 404;
    private String token;
    private String rongToken;
    private LinearLayout teacherLiveUiLayoutOne;
    private Dialog dialogOne;
    private Dialog dialog;
    private TextView dialogShoppingMessage;
    private TextView dialogShoppingOk;
    private TextView dialogShoppingNo;
    private LinearLayout teacherLiveUiTabLayoutOne;
    private ImageView teacherLiveUiMike;
    private ImageView teacherLiveUiCamera;
    private ListView teacherLiveUiChatRoomList;
    private ImageView teacherLiveUiDown;
    private ImageView teacherLiveUiTeacherImage;
    private TextView teacherLiveUiTeacherName;
    private TextView teacherLiveUiTeacherId;
    private RecyclerView teacherLiveUiUserList;
    private LinearLayout teacherLiveUiGiftList;
    private TextMessageAdapter textMessageAdapter;
    private UserLiveUiUserAdapter userLiveUiUserAdapter;
    /**
     * Built with this fragment as its Callback, so any Message that LiveKit posts to it runs
     * handleMessage on the thread that created the fragment. The same instance is removed from
     * LiveKit in onDestroy.
     */
    private Handler handler = new Handler(this);
    private GiftControl giftControl;
    private RelativeLayout teacherLiveUiChatRoomListLayout;
    private LinearLayout teacherLiveUiLayout;
    private LinearLayout teacherLiveUiGiftLayout;
    private TextView teacherLiveUiGoStudioUser;
    /**
     * Backing list of userLiveUiUserAdapter. It is filled and cleared in place and never
     * reassigned, because the adapter keeps this same reference.
     */
    private List<UserLiveInfo.MemberBean> memberBeanList = new ArrayList<>();
    private JSONObject object;
    /**
     * Viewer count shown in teacherLiveUiTeacherId as the number followed by a fixed suffix. It is
     * set from the room data first and then from each entry notice.
     */
    private int memberNumber;
    private List<Gift> gifts = new ArrayList<>();
    private Gift gift = new Gift();
    /**
     * Latest room snapshot parsed from an entry notice's JSON text. It is kept apart from
     * userLiveInfo, which holds the data the screen opened with.
     */
    private UserLiveInfo userLiveInfos;
    private Dialog luckyDialog, luckyYesOrNoDialog;
    /**
     * Sender and gift name of the last gift. They are loaded from SharedPreferences on each gift
     * message rather than kept in memory between messages.
     */
    private String giftName = null;
    private String giftUserName = null;
    private ImageView dialogWinningUserImage;
    private TextView dialogWinningUserName;
    private GiftModel giftModel;
    private Dialog winningDialog;
    /**
     * Backing list of the gift-ranking adapter. Reopened sheets start from a cleared list, and
     * getGiftList appends one page at a time.
     */
    private List<LiveListPlaybackInfo.SessionListBean> liveGiftListInfo = new ArrayList<>();
    private RecyclerView liveGiftList;
    private LiveGiftListAdapter liveGiftListAdapter;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private LinearLayout liveGiftListNullLayout;
    private SmartRefreshLayout liveGiftListLayout;
    private LinearLayout headerTitleBack;
    private TextView liveGiftListGrossAmount;
    /**
     * Current gift-ranking page, starting at 1, and the server's gift_total; load-more stops once
     * the list size reaches total.
     */
    private int page = 1;
    private int total;
    /**
     * Toggle states flipped by the camera and mike buttons. 0 and 1 select which
     * TeacherLiveActivity method the next tap calls.
     */
    private int camera = 0;
    private int mike = 0;
    private Gson gson = new Gson();

    private int userId, roomID;
    private UserLiveInfo userLiveInfo;
    /**
     * Raw room JSON copied from TeacherLiveActivity.Json in initData.
     */
    private String Json;
    private JSONObject jsonObject;
    /**
     * Guards the back key from opening a second end dialog while one is already showing.
     */
    private boolean isFirst = false;

    /**
     * Chat messages received since the last timer tick. handleMessage appends here and the timer
     * task drains the list into textMessageAdapter each second, so chat appears in one-second
     * batches.
     */
    private List<MessageContent> allMsg = new ArrayList<>();
    /**
     * Runs the flush task from getUserMessage on its own background thread. It is cancelled in
     * onDestroy, after which it cannot schedule again.
     */
    private Timer timer = new Timer();
    private Dialog userListDialog;
    private RecyclerView dialogShoppingList;
    private LiveUserListAdapter liveUserListAdapter;
    /**
     * Backing list for the member dialog's adapter. getUserList appends without clearing, so the
     * close button clears it.
     */
    private List<UserListInfo.MemberListBean> memberListBeanList = new ArrayList<>();
    private LinearLayout liveSignInTitleBack;
    private SmartRefreshLayout liveSignInSmartRefreshLayout;
    private ImageView liveSignInBtn;
    private TextView liveSignInNumber;
    private RecyclerView liveSignInList;
    private SignInAdapter signInAdapter;
    /**
     * Sign-in paging state. The page starts at 1, and totalSignIn holds the server's sign_total,
     * which also bounds load-more.
     */
    private int pageSignIn = 1;
    private int totalSignIn = 0;
    /**
     * Backing list for signInAdapter, appended one page at a time by getSignInListData.
     */
    private List<SignInListInfo.SignListBean> signInListSize = new ArrayList<>();
    private Dialog signInDialog;
    private TextView liveSignInNullLayout;
    private LinearLayout liveLuckyTitleBack;
    private SmartRefreshLayout liveLuckySmartRefreshLayout;
    private ImageView liveLuckyBtn;
    private TextView liveLuckyInfo;
    private RecyclerView liveLuckyList;
    private SignInAdapter luckyAdapter;
    private Dialog dialogThree;
    private List<SignInListInfo.SignListBean> luckyListSize = new ArrayList<>();
    /**
     * Draw-list paging state; totalLucky holds the server's draw_total.
     */
    private int pageLucky = 1;
    private int totalLucky = 0;
    private TextView liveLuckyText;
    private TextView liveLuckyNullLayout;
    private TextView luckyYesOrNoMessage, luckyYesOrNoOk, luckyYesOrNoNo;
    private RelativeLayout dialogWinningLayout;

    /**
     * Inflates the fragment layout but places the live controls in dialogOne, which initView
     * builds. initData must run first because the branch below reads rongToken from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_live_ui, container, false);

        initData();

        // An empty chat token resets the saved login fields, with user_uid set to 0, through a
        // synchronous commit and opens LoginActivity. The overlay is still built below, and
        // initView relies on userLiveInfo from initData.
        if (TextUtils.isEmpty(rongToken)) {
            editor.putString("user_token", "");
            editor.putString("user_image", "");
            editor.putString("user_name", "");
            editor.putString("user_phone", "");
            editor.putString("user_mobile", "");
            editor.putInt("user_uid", 0);
            editor.commit();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            initRongYunToken();
        }

        initView();
        return view;
    }

    /**
     * Reads the saved token, chat token and user id from SharedPreferences, and the room id and
     * room JSON from static fields on TeacherLiveActivity, which must be set before this fragment
     * is created. The JSON is parsed into a JSONObject first, so malformed text throws
     * JSONException, which is printed and leaves userLiveInfo null. The valid object's string is
     * then mapped by Gson into UserLiveInfo.
     */
    private void initData() {
        token = sp.getString("user_token", "");
        rongToken = sp.getString("rong_token", "");
        userId = sp.getInt("user_uid", 0);
        roomID = TeacherLiveActivity.roomID;
        Json = TeacherLiveActivity.Json;
        try {
            jsonObject = new JSONObject(Json);
            userLiveInfo = gson.fromJson(jsonObject.toString(), UserLiveInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full-screen, bottom-anchored overlay dialog that holds every live control and
     * shows it at once. Outside touches do not cancel it, and the key listener below keeps the
     * back key from closing it, so it stays until onDestroy dismisses it.
     */
    private void initView() {
        dialogOne = new Dialog(getActivity(), R.style.dialog);
        // Inflated with a null parent, so the root's own layout size is not applied; the
        // MATCH_PARENT window layout set below decides the size instead.
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_teacher_live_ui, null);
        initDialog(views);
        dialogOne.setContentView(views);
        dialogOne.getWindow().setGravity(Gravity.BOTTOM);
        dialogOne.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogOne.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogOne.setCanceledOnTouchOutside(false);
        dialogOne.show();
        // The back key is always consumed, so it never closes this full-screen dialog. isFirst
        // stops repeated presses from stacking end dialogs. It is cleared whenever the end dialog
        // goes away (its buttons, an outside touch), and by a successful end request.
        dialogOne.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!isFirst) {
                        isFirst = true;
                        getEndDialog();
                    }
                    result = true;
                }
                return result;
            }
        });

    }

    /**
     * Connects LiveKit with the saved chat token. A bad token or an error only closes the shared
     * progress dialog, so the room is not joined. On success, the current user is set with an id
     * built from a fixed prefix plus the id string that connect returns, the saved name, and the
     * saved avatar. Then the room named by roomID is joined.
     */
    private void initRongYunToken() {
        LiveKit.connect(rongToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onSuccess(String s) {
                // An empty saved avatar falls back to a fixed default portrait address.
                if (TextUtils.isEmpty(sp.getString("user_image", ""))) {
                    LiveKit.setCurrentUser(new UserInfo("xiruixy" + s, sp.getString("user_name", ""), Uri.parse("http://media.live-course.example/%E5%A4%B4%E5%83%8F2.png")));
                } else {
                    LiveKit.setCurrentUser(new UserInfo("xiruixy" + s, sp.getString("user_name", ""), Uri.parse(sp.getString("user_image", ""))));
                }

                joinChatRoom(String.valueOf(roomID));

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }
        });

        // The handler is registered right after connect is started, not in its callback, so it is
        // in place before the room is joined.
        LiveKit.addEventHandler(handler);

    }

    /**
     * Joins the chat room, passing -1 as the message-count argument. Only on success does it send
     * the start announcement and then start the chat-flush timer, in that order. A failure just
     * closes the progress dialog.
     */
    private void joinChatRoom(String s) {
        LiveKit.joinChatRoom(s, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                teacherStartLive();
                getUserMessage();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }
        });
    }

    /***
     * 直播开始后获取消息
     */
    public synchronized void getUserMessage() {
        // Schedules a repeating task with no initial delay and a 1000 ms period on timer, and
        // returns early when the fragment is detached. Each call adds another task to the same
        // timer. Calling it after onDestroy has cancelled the timer throws IllegalStateException.
        if (getActivity() == null) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // ThreadUtil.runOnUiThread moves the work off the Timer thread, because the
                // adapter and the ListView must be touched on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allMsg.size() > 0) {
                            textMessageAdapter.addMessage(allMsg);
                        }
                        // The adapter is notified on every tick, even when the batch was empty.
                        // The buffer is then cleared and the list jumps to its last row.
                        textMessageAdapter.notifyDataSetChanged();
                        allMsg.clear();
                        teacherLiveUiChatRoomList.setSelection(textMessageAdapter.getCount() - 1);
                    }
                });
            }
        }, 0, 1000L);
    }

    /**
     * Dispatches LiveKit events by msg.what; msg.obj must be a MessageContent. Types are matched
     * by exact class, so a subclass of a listed type falls through every branch. Most branches
     * skip messages whose getUserInfo() is null. The method returns false in every case and does
     * nothing once the fragment is detached.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (getActivity() == null) {
            return false;
        }
        switch (msg.what) {
            case 0:
                final MessageContent messageContent = (MessageContent) msg.obj;
                // An entry notice shows the sender's name in the banner for two seconds. Its
                // message text, which must be room JSON, then replaces the viewer strip and the
                // count.
                if (messageContent.getClass() == InformationNotificationMessage.class) {
                    final InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
                    if (informationNotificationMessage.getUserInfo() != null) {
                        teacherLiveUiGoStudioUser.setVisibility(View.VISIBLE);
                        teacherLiveUiGoStudioUser.setText(informationNotificationMessage.getUserInfo().getName() + "进入直播间");
                        // A Handler created without a Looper binds to the current thread's Looper,
                        // so the banner is hidden on the same thread as handleMessage, 2000 ms
                        // later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                teacherLiveUiGoStudioUser.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The notice text is parsed as a JSONObject and then mapped by
                                    // Gson into UserLiveInfo. A JSONException is printed and
                                    // leaves the strip as it was.
                                    object = new JSONObject(informationNotificationMessage.getMessage());
                                    userLiveInfos = gson.fromJson(object.toString(), UserLiveInfo.class);

                                    memberNumber = userLiveInfos.getMember_number();
                                    // Clearing and refilling keeps the list instance that the
                                    // adapter holds; assigning a new list would leave the adapter
                                    // showing the old one.
                                    memberBeanList.clear();
                                    List<UserLiveInfo.MemberBean> memberBeanListS = userLiveInfos.getMember();
                                    for (int i = 0; i < memberBeanListS.size(); i++) {
                                        memberBeanList.add(memberBeanListS.get(i));
                                    }
                                    // The header count is refreshed together with the strip, from
                                    // member_number in the same notice.
                                    userLiveUiUserAdapter.notifyDataSetChanged();
                                    teacherLiveUiTeacherId.setText(memberNumber + "人观看");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(runnable);
                        }
                    }
                } else if (messageContent.getClass() == GiftMessage.class) {
                    final GiftMessage giftMessage = (GiftMessage) messageContent;
                    if (giftMessage.getUserInfo() != null) {
                        // The last sender and gift name come from SharedPreferences. A new sender
                        // replaces only the stored sender, and the same sender with a different
                        // gift replaces only the stored gift name. For example, with A and rose
                        // stored, a rose from B stores B, and a later cake from B stores cake.
                        giftUserName = sp.getString("gift_user_name", "");
                        giftName = sp.getString("gift_name", "");

                        gift.name = giftMessage.getUserInfo().getName();
                        gift.img = giftMessage.getUserInfo().getPortraitUri();
                        gift.giftName = giftMessage.getContent();
                        // The message's type field is used as the gift picture, and its content as
                        // the gift name.
                        gift.giftImage = giftMessage.getType();
                        gift.giftId = giftMessage.getGiftId();

                        if (!giftUserName.equals(gift.name)) {
                            gifts.clear();
                            editor.putString("gift_user_name", gift.name);
                            editor.commit();
                        } else if (!giftName.equals(gift.giftName)) {
                            gifts.clear();
                            editor.putString("gift_name", gift.giftName);
                            editor.commit();
                        }

                        // Every incoming GiftMessage becomes one GiftModel with count 1. The
                        // send-user id, name and picture come from the message's sender.
                        // String.valueOf turns a null portrait Uri into the text "null".
                        giftModel = new GiftModel();
                        giftModel
                                .setGiftId(gift.giftId)
                                .setGiftName(gift.giftName)
                                .setGiftCount(1)/*礼物数量*/
                                .setGiftPic(gift.giftImage)
                                .setSendUserId(String.valueOf(giftMessage.getUserInfo().getUserId()))
                                .setSendUserName(gift.name)
                                .setSendUserPic(String.valueOf(gift.img))
                                .setSendGiftTime(System.currentTimeMillis())
                                .setCurrentStart(false);
                        // GiftControl, set up in initDialog, queues the model and animates it in
                        // teacherLiveUiGiftList.
                        giftControl.loadGift(giftModel);
                    }
                } else if (messageContent.getClass() == TextMessage.class) {
                    final TextMessage textMessage = (TextMessage) messageContent;
                    if (textMessage.getUserInfo() != null) {
                        // Text is not added to the adapter here; it waits in allMsg for the next
                        // timer tick.
                        allMsg.add(messageContent);
                        // Setting the flag false and then true makes it change at least once per
                        // message, so the list lays itself out again pinned to the bottom.
                        if (teacherLiveUiChatRoomList.isStackFromBottom()) {
                            teacherLiveUiChatRoomList.setStackFromBottom(false);
                        }
                        teacherLiveUiChatRoomList.setStackFromBottom(true);
                    }
                } else if (messageContent.getClass() == HostExitMessage.class) {
                    HostExitMessage hostExitMessage = (HostExitMessage) messageContent;
                    if (hostExitMessage.getUserInfo() != null) {

                    }
                } else if (messageContent.getClass().equals(NoticeMessage.class)) {
                    final NoticeMessage noticeMessage = (NoticeMessage) messageContent;
                    if (noticeMessage.getUserInfo() != null) {

                        // Closes the draw list and any earlier winner dialog first, so only one
                        // winner dialog stays open.
                        if (luckyDialog != null) {
                            luckyDialog.dismiss();
                        }

                        if (winningDialog != null) {
                            winningDialog.dismiss();
                        }

                        // Names longer than seven characters are cut to their first seven plus an
                        // ellipsis. getLuckyData already sends a cut name, so "ABCDEFGHIJ" arrives
                        // as "ABCDEFG..." (ten characters) and is shown as "ABCDEFG..." again.
                        if (noticeMessage.getUserName().length() > 7) {
                            getWinningDialog("恭喜" + noticeMessage.getUserName().substring(0, 7) + "...成为幸运观众", noticeMessage.getUserAvatar());
                        } else {
                            getWinningDialog("恭喜" + noticeMessage.getUserName() + "成为幸运观众", noticeMessage.getUserAvatar());
                        }

                    }

                } else if (messageContent.getClass() == CompereOpenMessage.class) {
                    CompereOpenMessage compereOpenMessage = (CompereOpenMessage) messageContent;
                    if (compereOpenMessage.getUserInfo() != null) {

                    }
                }

                break;
            case 1:
                // The what 1 case acts only on NoticeMessage. It handles it the same way as case
                // 0: it closes any open draw and winner dialogs and shows the winner.
                final MessageContent offLineMessageContent = (MessageContent) msg.obj;
                if (offLineMessageContent.getClass() == InformationNotificationMessage.class) {
                    final InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) offLineMessageContent;

                } else if (offLineMessageContent.getClass() == GiftMessage.class) {
                    final GiftMessage giftMessage = (GiftMessage) offLineMessageContent;

                } else if (offLineMessageContent.getClass() == TextMessage.class) {
                    final TextMessage textMessage = (TextMessage) offLineMessageContent;

                } else if (offLineMessageContent.getClass() == HostExitMessage.class) {
                    HostExitMessage hostExitMessage = (HostExitMessage) offLineMessageContent;

                } else if (offLineMessageContent.getClass().equals(NoticeMessage.class)) {
                    final NoticeMessage noticeMessage = (NoticeMessage) offLineMessageContent;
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

                } else if (offLineMessageContent.getClass() == CompereOpenMessage.class) {
                    CompereOpenMessage compereOpenMessage = (CompereOpenMessage) offLineMessageContent;

                }

                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Finds the overlay's views in the inflated dialog layout and routes their clicks to onClick.
     * It sets up the viewer strip, the gift animator and the chat list, then fills the header from
     * userLiveInfo, which initData must have parsed.
     */
    private void initDialog(View views) {
        //直播页面
        teacherLiveUiLayoutOne = views.findViewById(R.id.teacher_live_ui_layout_one);
        teacherLiveUiLayoutOne.setOnClickListener(this);

        teacherLiveUiTeacherImage = views.findViewById(R.id.teacher_live_ui_teacher_image);

        teacherLiveUiTeacherName = views.findViewById(R.id.teacher_live_ui_teacher_name);

        teacherLiveUiTeacherId = views.findViewById(R.id.teacher_live_ui_teacher_id);

        // Horizontal viewer strip backed by memberBeanList. setHasFixedSize tells RecyclerView
        // that adapter changes do not change the view's own size.
        teacherLiveUiUserList = views.findViewById(R.id.teacher_live_ui_user_list);
        teacherLiveUiUserList.setHasFixedSize(true);
        teacherLiveUiUserList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        teacherLiveUiUserList.setLayoutManager(linearLayoutManager);
        userLiveUiUserAdapter = new UserLiveUiUserAdapter(getActivity(), memberBeanList);
        teacherLiveUiUserList.setAdapter(userLiveUiUserAdapter);

        teacherLiveUiDown = views.findViewById(R.id.teacher_live_ui_down);
        teacherLiveUiDown.setOnClickListener(this);

        views.findViewById(R.id.teacher_live_lucky_btn).setOnClickListener(this);
        views.findViewById(R.id.teacher_live_ui_user).setOnClickListener(this);

        teacherLiveUiLayout = views.findViewById(R.id.teacher_live_ui_layout);
        teacherLiveUiLayout.setOnClickListener(this);

        teacherLiveUiGiftLayout = views.findViewById(R.id.teacher_live_ui_gift_layout);
        teacherLiveUiGiftLayout.setOnClickListener(this);

        teacherLiveUiGiftList = views.findViewById(R.id.teacher_live_ui_gift_list);


        // The gift animator draws into teacherLiveUiGiftList with 2 as its layout argument, hide
        // mode off, a CustormAnim animation and display mode 0.
        giftControl = new GiftControl(getActivity());
        giftControl
                .setGiftLayout(teacherLiveUiGiftList, 2)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim())
                .setDisplayMode(0);

        teacherLiveUiGoStudioUser = views.findViewById(R.id.teacher_live_ui_go_studio_user);

        teacherLiveUiChatRoomListLayout = views.findViewById(R.id.teacher_live_ui_chat_room_list_layout);
        teacherLiveUiChatRoomListLayout.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) teacherLiveUiChatRoomListLayout.getLayoutParams();
        // The chat area is sized from the screen width: two thirds of it wide, and half of it
        // tall. On a 1080 px wide screen this gives 1080 / 3 * 2 = 720 by 1080 / 2 = 540; dividing
        // before multiplying drops any remainder.
        params.width = App.screenWidth / 3 * 2;
        params.height = App.screenWidth / 2;
        teacherLiveUiChatRoomListLayout.setLayoutParams(params);

        teacherLiveUiChatRoomList = views.findViewById(R.id.teacher_live_ui_chat_room_list);
        textMessageAdapter = new TextMessageAdapter();
        teacherLiveUiChatRoomList.setAdapter(textMessageAdapter);

        teacherLiveUiTabLayoutOne = views.findViewById(R.id.teacher_live_ui_tab_layout_one);

        teacherLiveUiMike = views.findViewById(R.id.teacher_live_ui_mike);
        teacherLiveUiMike.setOnClickListener(this);

        teacherLiveUiCamera = views.findViewById(R.id.teacher_live_ui_camera);
        teacherLiveUiCamera.setOnClickListener(this);

        //加载图片文字
        glideRequest.load(userLiveInfo.getAvatar()).apply(ActionAPI.circleOptions).into(teacherLiveUiTeacherImage);
        if (userLiveInfo.getNick_name().length() > 5) {
            teacherLiveUiTeacherName.setText(userLiveInfo.getNick_name().substring(0, 5) + "...");
        } else {
            teacherLiveUiTeacherName.setText(userLiveInfo.getNick_name());

        }

        memberNumber = userLiveInfo.getMember_number();
        teacherLiveUiTeacherId.setText(memberNumber + "人观看");

        // The starting viewers are appended, not replacing anything, since memberBeanList is empty
        // until now.
        List<UserLiveInfo.MemberBean> memberBeanListS = userLiveInfo.getMember();
        for (int i = 0; i < memberBeanListS.size(); i++) {
            memberBeanList.add(memberBeanListS.get(i));
        }

        userLiveUiUserAdapter.notifyDataSetChanged();

        // Each gift's effect image is fetched with preload(), which puts it in Glide's cache
        // without a target before any gift message needs it.
        List<UserLiveInfo.GiftBean> giftBeanList = userLiveInfo.getGift();
        for (int i = 0; i < giftBeanList.size(); i++) {
            glideRequest.load(giftBeanList.get(i).getEffect()).apply(ActionAPI.myOptions).preload();
        }

        // Tapping a chat row while the soft keyboard shows hides the keyboard and shows the tab
        // bar again, the same as tapping the background areas in onClick.
        teacherLiveUiChatRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SoftKeyboardUtils.isSoftShowing(getActivity())) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    teacherLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Leaves the chat room asynchronously, and the handler is unregistered and LiveKit logged out
     * in either callback. Until the quit finishes, events can still reach handleMessage. It then
     * clears the gift animations, stops the chat timer and dismisses the overlay before the
     * superclass call.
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
        if (giftControl != null) {//生命周期销毁
            giftControl.cleanAll();
        }
        timer.cancel();
        if (dialogOne != null) {
            dialogOne.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shared click handler for the overlay and every sheet that registers this fragment, so ids
     * from different layouts are handled here. The sheet-opening cases reset their list and page
     * first, so each sheet starts from page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The background areas all hide a showing keyboard and bring back the tab bar.
            case R.id.teacher_live_ui_layout:
                if (SoftKeyboardUtils.isSoftShowing(getActivity())) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    teacherLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.teacher_live_ui_layout_one:
                if (SoftKeyboardUtils.isSoftShowing(getActivity())) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    teacherLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                }
                break;
            // The draw list is cleared and its paging reset before a new sheet fetches page 1.
            case R.id.teacher_live_lucky_btn:
                luckyListSize.clear();
                pageLucky = 1;
                getLuckyListDialog();
                break;
            case R.id.teacher_live_ui_mike:

                if (mike == 0) {
                    // The fragment must be hosted by TeacherLiveActivity; otherwise this cast
                    // throws ClassCastException. mike 0 means the microphone is live, so this tap
                    // mutes it. The icon switches to the one named for the opposite action.
                    TeacherLiveActivity teacherLiveActivity = (TeacherLiveActivity) getActivity();
                    teacherLiveActivity.muteMike();
                    teacherLiveUiMike.setImageResource(R.mipmap.live_teacher_mike_close_icon);
                    mike = 1;
                } else if (mike == 1) {
                    // With mike at 1, the tap unmutes, sets the open icon and returns the state to
                    // 0.
                    TeacherLiveActivity teacherLiveActivity = (TeacherLiveActivity) getActivity();
                    teacherLiveActivity.unmuteMike();
                    teacherLiveUiMike.setImageResource(R.mipmap.live_teacher_mike_open_icon);
                    mike = 0;
                }

                break;
            // camera 0 calls cameraFront and camera 1 calls cameraBack, each given the icon view,
            // and then the state flips, so taps alternate between the two.
            case R.id.teacher_live_ui_camera:
                if (camera == 0) {
                    TeacherLiveActivity teacherLiveActivity = (TeacherLiveActivity) getActivity();
                    teacherLiveActivity.cameraFront(teacherLiveUiCamera);
                    camera = 1;
                } else if (camera == 1) {
                    TeacherLiveActivity teacherLiveActivity = (TeacherLiveActivity) getActivity();
                    teacherLiveActivity.cameraBack(teacherLiveUiCamera);
                    camera = 0;
                }
                break;
            case R.id.teacher_live_ui_chat_room_list_layout:
                if (SoftKeyboardUtils.isSoftShowing(getActivity())) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(getActivity());
                    teacherLiveUiTabLayoutOne.setVisibility(View.VISIBLE);
                }
                break;
            // The close button opens the end dialog without the isFirst guard that the back key
            // uses.
            case R.id.teacher_live_ui_down:
                getEndDialog();
                break;
            // Resets the gift paging before a new ranking sheet loads page 1.
            case R.id.teacher_live_ui_gift_layout:
                liveGiftListInfo.clear();
                page = 1;
                giftListDialog();
                break;
            // Closes the gift-ranking sheet. Its header is the only view wired to this id, so
            // dialogThree exists when this fires.
            case R.id.header_title_back:
                dialogThree.dismiss();
                break;
            // Any earlier draw confirmation is closed before a new one is built in
            // luckyYesOrNoDialog, so the field keeps only the one shown.
            case R.id.live_lucky_btn:
                if (luckyYesOrNoDialog != null) {
                    luckyYesOrNoDialog.dismiss();
                }
                getLuckyYesOrNoDialog();
                break;
            // Resets the sign-in paging and opens the sign-in sheet.
            case R.id.teacher_live_ui_user:
                signInListSize.clear();
                pageSignIn = 1;
                getSignInDialog();
                break;
            case R.id.live_sign_in_title_back:
                if (signInDialog != null) {
                    signInDialog.dismiss();
                    signInListSize.clear();
                }
                break;
            // Sends the host's own sign-in; a success reloads the list from page 1.
            case R.id.live_sign_in_btn:
                getSignInData(token, roomID);
                break;
            case R.id.live_lucky_title_back:
                if (luckyDialog != null) {
                    luckyDialog.dismiss();
                }
                break;
            // The member dialog's list is cleared on close, so the next getUserList fill starts
            // empty.
            case R.id.dialog_shopping_down:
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
     * Handles the result for REQUEST_CODE_ASK_PERMISSIONS. A denial shows a prompt whose positive
     * button opens this app's system settings page, and the code is reported as handled either
     * way. Other codes go to BaseFragment.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isPermissionGranted) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (!isPermissionGranted) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        // These flags open the settings screen in its own task, keep it off the
                        // history stack and leave it out of the recents list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();
                // AlertDialog.getButton returns the buttons only after show(), which is why the
                // colours are set after it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            return true;
        }
        return super.handlePermissionResult(requestCode, isPermissionGranted);
    }

    /**
     * 礼物列表弹框
     */
    private void giftListDialog() {
        // Builds a new full-screen gift-ranking sheet on each call and stores it in dialogThree.
        // initGiftListDialog wires its views and starts loading page 1 before the sheet is shown.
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
     * Binds the ranking sheet to liveGiftListInfo and sets the pull-to-refresh and load-more
     * handlers. It ends by fetching the current page, which the caller has set to 1.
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

        // The header's last-update time is set to a random moment within the past week. 1000 * 60
        // * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int.
        int time = new Random().nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) liveGiftListLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // The second setTimeFormat replaces the first, so DynamicTimeFormat is the one in use.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // The progress drawable is stored; if it is a LayerDrawable, its first layer is kept
        // instead.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        // Refresh empties the list and resets the page before fetching page 1. The spinner stops
        // at once, not when the response arrives, and load-more is enabled again.
        liveGiftListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                liveGiftListInfo.clear();
                liveGiftListAdapter.notifyDataSetChanged();
                page = 1;
                getGiftList(userId, page);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        // Load-more stops its spinner first. It then marks loading finished once the list holds
        // total items, or asks for the next page. With total 45 and 20 per page, pages 1 and 2
        // give 40, page 3 gives 45, and the next pull marks it finished.
        liveGiftListLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                // The check uses total from the latest response, so before any response arrives
                // total is 0 and load-more finishes at once.
                if (liveGiftListInfo.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page = page + 1;
                    getGiftList(userId, page);
                }
            }
        });

        getGiftList(userId, page);
    }

    /**
     * 获取礼物列表
     */
    private void getGiftList(int uid, int page) {
        // Fetches one ranking page of 20 by GET for the host's user id. onBefore replaces any open
        // progress dialog. On success the sheet shows the formatted total money, stores gift_total
        // in total, appends the page, and switches to the empty view when total is 0.
        String url = "https://api.live-course.example/live/rank?count=20&page=" + page + "&uid=" + uid;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed page rolls page back by one, never below 1, so the next load-more asks
                // for the same page again.
                if (TeacherLiveUIFragment.this.page > 1) {
                    TeacherLiveUIFragment.this.page -= 1;
                }
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // Any code other than 0 shows the server's msg text as a toast and leaves the list
                // unchanged.
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // money is read as a double and narrowed to float for App.formatMoney.
                    liveGiftListGrossAmount.setText("总打赏：" + App.formatMoney((float) jsonObject.optDouble("money")));

                    total = jsonObject.optInt("gift_total");

                    JSONArray jsonArray = jsonObject.optJSONArray("gift_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectS = jsonArray.optJSONObject(i);
                        LiveListPlaybackInfo.SessionListBean sessionListBean = gson.fromJson(jsonObjectS.toString(), LiveListPlaybackInfo.SessionListBean.class);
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
     * 直播结束
     */
    private void getLiveLeave(String token, int id) {
        // Posts the token and room id to end the live session, as a form body made from the
        // parameter map's toString text through the TextUtil helpers. On success it broadcasts how
        // long the session ran, opens the end screen and leaves the live activity. On failure it
        // only shows the server message.
        String url = "https://api.live-course.example/live/end";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("id", id);
        OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }

                    JSONObject jsonObject = response.optJSONObject("data");

                    // The duration passed to TimeUtil.formatTimeBySecond is end_time minus
                    // begin_time; for 7200 and 3600 that is 3600. It goes out with type "4" while
                    // the fragment is still in the room.
                    HostExitMessage hostExitMessage = new HostExitMessage("4", TimeUtil.formatTimeBySecond(jsonObject.optInt("end_time") - jsonObject.optInt("begin_time")));
                    LiveKit.sendMessage(hostExitMessage);

                    // The end screen gets end_time 0 and the host's avatar and name from the
                    // response. onBackPressed then leaves the live activity, and isFirst is reset.
                    Intent intent = new Intent(getActivity(), UserEndLiveActivity.class);
                    intent.putExtra("end_time", 0);
                    intent.putExtra("teacher_image", jsonObject.optString("avatar"));
                    intent.putExtra("teacher_name", jsonObject.optString("nick_name"));
                    startActivity(intent);
                    getActivity().onBackPressed();
                    isFirst = false;
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /***
     * 直播结束弹框
     */
    private void getEndDialog() {
        // Builds a new centred confirm dialog for ending on each call. Its dismiss listener resets
        // isFirst however the dialog closes: by a button, the back key or an outside touch.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shopping_ok, null);
        initEndDialog(view);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isFirst = false;
            }
        });
        dialog.show();
    }

    /**
     * The layout's ids are relabelled. The view with id dialog_shopping_ok becomes the cancel
     * button and only closes the dialog. dialog_shopping_no becomes the confirm button, which
     * closes the dialog and calls teacherEndLive.
     */
    private void initEndDialog(View view) {
        dialogShoppingMessage = view.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessage.setText("确定要结束直播间吗？");

        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("取消");
        dialogShoppingOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isFirst = false;
            }
        });

        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText("确定");
        dialogShoppingNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                teacherEndLive();
            }
        });
    }


    /**
     * Broadcasts a CompereOpenMessage of type "7" with empty content once the room is joined, then
     * closes the progress dialog left over from the connect.
     */
    public void teacherStartLive() {
        CompereOpenMessage compereOpenMessage = new CompereOpenMessage("7", "");
        LiveKit.sendMessage(compereOpenMessage);
        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
    }

    /**
     * Ends the session through getLiveLeave with the saved token and roomID.
     */
    public void teacherEndLive() {
        getLiveLeave(token, roomID);
    }

    /***
     * 用户列表弹框
     */
    private void getUserListDialog() {
        // Builds a bottom member-list dialog sized in pixels; outside touches do not close it.
        // getLayoutParams is read after setContentView because the inflated view has no parent,
        // and so no layout params, before it is attached.
        userListDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_list, null);
        initUserListDialog(view);
        userListDialog.setContentView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is the full display width in pixels.
        params.width = getResources().getDisplayMetrics().widthPixels;
        // The height is two thirds of the screen height minus App.getStatusBarHeight() plus the
        // navigation bar. For example, 1920 - 60 + 0 = 1860, 1860 / 3 * 2 = 1240.
        params.height = (getResources().getDisplayMetrics().heightPixels - App.getStatusBarHeight() + App.getNavigationBarHeight(getActivity())) / 3 * 2;
        view.setLayoutParams(params);
        userListDialog.getWindow().setGravity(Gravity.BOTTOM);
        userListDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        userListDialog.setCanceledOnTouchOutside(false);
        userListDialog.show();
    }

    /**
     * Wires the close button to onClick and binds the list to memberListBeanList.
     */
    private void initUserListDialog(View view) {
        view.findViewById(R.id.dialog_shopping_down).setOnClickListener(this);
        dialogShoppingList = view.findViewById(R.id.dialog_shopping_list);
        dialogShoppingList.setLayoutManager(new LinearLayoutManager(getContext()));
        liveUserListAdapter = new LiveUserListAdapter(getContext(), memberListBeanList);
        dialogShoppingList.setAdapter(liveUserListAdapter);

    }

    /**
     * 获取直播间成员列表
     */
    private void getUserList(int room_id) {
        // Posts room_id for the member list. On success it appends every member_list entry to
        // memberListBeanList without clearing, so the caller must clear the list beforehand.
        String url = "https://api.live-course.example/live/members";
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", room_id);
        OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }

                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // The data object is mapped by Gson into UserListInfo before its member_list
                    // is copied out.
                    UserListInfo userListInfo = gson.fromJson(jsonObject.toString(), UserListInfo.class);
                    List<UserListInfo.MemberListBean> memberListBeans = userListInfo.getMember_list();
                    for (int i = 0; i < memberListBeans.size(); i++) {
                        memberListBeanList.add(memberListBeans.get(i));
                    }
                    liveUserListAdapter.notifyDataSetChanged();
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /***
     * 签到列表弹框
     */
    private void getSignInDialog() {
        // Builds a new full-screen sign-in sheet on each call; initSignInDialog fetches the first
        // page before the sheet shows.
        signInDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sign_in, null);
        initSignInDialog(view);
        signInDialog.setContentView(view);
        signInDialog.getWindow().setGravity(Gravity.BOTTOM);
        signInDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        signInDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        signInDialog.show();
    }

    /**
     * Uses the same pull-to-refresh and load-more scheme as the ranking sheet, with pageSignIn,
     * totalSignIn and signInListSize, and pages of 10.
     */
    private void initSignInDialog(View view) {
        liveSignInTitleBack = view.findViewById(R.id.live_sign_in_title_back);
        liveSignInTitleBack.setOnClickListener(this);
        liveSignInSmartRefreshLayout = view.findViewById(R.id.live_sign_in_smart_refresh_layout);
        liveSignInBtn = view.findViewById(R.id.live_sign_in_btn);
        liveSignInBtn.setOnClickListener(this);
        liveSignInNumber = view.findViewById(R.id.live_sign_in_number);
        liveSignInList = view.findViewById(R.id.live_sign_in_list);
        liveSignInList.setLayoutManager(new LinearLayoutManager(getActivity()));
        signInAdapter = new SignInAdapter(getActivity(), signInListSize);
        liveSignInList.setAdapter(signInAdapter);
        liveSignInNullLayout = view.findViewById(R.id.live_sign_in_null_layout);

        // Sets a random last-update time within the past week, as in the ranking sheet; the second
        // time format replaces the first.
        int time = new Random().nextInt(1000 * 60 * 60 * 24 * 7);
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
     * 签到列表
     */
    private void getSignInListData(String token, int room_id, int page) {
        // Posts token, room_id, page and a count of 10. onAfter is empty, so each outcome closes
        // the progress dialog itself. A failed page rolls pageSignIn back, never below 1.
        String url = "https://api.live-course.example/sign/lst";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("room_id", room_id);
        params.put("page", page);
        params.put("count", 10);

        OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pageSignIn > 1) {
                    pageSignIn -= 1;
                }
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }

                    Gson gson = new Gson();

                    // Here data is read as text and given straight to Gson, unlike the ranking and
                    // draw calls, which walk a JSONArray.
                    SignInListInfo signInListInfo = gson.fromJson(response.optString("data"), SignInListInfo.class);

                    // sign_total drives the count label, the load-more limit and the empty view.
                    // An is_sign of 0 shows the not-signed icon and enables the button; any other
                    // value shows the signed icon and disables it.
                    liveSignInNumber.setText(signInListInfo.getSign_total() + "人已签到");

                    if (signInListInfo.getIs_sign() == 0) {
                        glideRequest.load(R.mipmap.live_sign_in_no_icon).apply(ActionAPI.myOptions).into(liveSignInBtn);
                        liveSignInBtn.setEnabled(true);
                    } else {
                        glideRequest.load(R.mipmap.live_sign_in_yes_icon).apply(ActionAPI.myOptions).into(liveSignInBtn);
                        liveSignInBtn.setEnabled(false);
                    }

                    totalSignIn = signInListInfo.getSign_total();

                    // With a total of 0 nothing is appended, even if the page holds items.
                    if (totalSignIn == 0) {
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
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /***
     * 签到
     */
    private void getSignInData(String token, int room_id) {
        // Posts token and room_id to sign the host in. On success it clears the list, resets to
        // page 1 and reloads.
        String url = "https://api.live-course.example/sign/signup";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("room_id", room_id);

        OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast("签到成功");
                    signInListSize.clear();
                    pageSignIn = 1;
                    getSignInListData(token, roomID, pageSignIn);
                    // Clears a finished load-more state left by earlier paging, so the reloaded
                    // list can page again.
                    liveSignInSmartRefreshLayout.setLoadmoreFinished(false);
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 抽奖 一
     */
    private void getLuckyListDialog() {
        // Builds a new full-screen draw sheet on each call; initLuckyListDialog fetches page 1
        // before the sheet shows.
        luckyDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lucky_list, null);
        initLuckyListDialog(view);
        luckyDialog.setContentView(view);
        luckyDialog.getWindow().setGravity(Gravity.BOTTOM);
        luckyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        luckyDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        luckyDialog.show();
    }

    /**
     * Binds the draw sheet. Its button opens the draw confirmation through onClick, and the list
     * reuses SignInAdapter over luckyListSize. Refresh and load-more follow the sign-in sheet's
     * scheme with pageLucky and totalLucky.
     */
    private void initLuckyListDialog(View view) {
        liveLuckyTitleBack = view.findViewById(R.id.live_lucky_title_back);
        liveLuckyTitleBack.setOnClickListener(this);
        liveLuckySmartRefreshLayout = view.findViewById(R.id.live_lucky_smart_refresh_layout);
        liveLuckyBtn = view.findViewById(R.id.live_lucky_btn);
        liveLuckyBtn.setOnClickListener(this);

        liveLuckyText = view.findViewById(R.id.live_lucky_text);

        liveLuckyInfo = view.findViewById(R.id.live_lucky_info);
        liveLuckyList = view.findViewById(R.id.live_lucky_list);
        liveLuckyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        luckyAdapter = new SignInAdapter(getActivity(), luckyListSize);
        liveLuckyList.setAdapter(luckyAdapter);
        liveLuckyNullLayout = view.findViewById(R.id.live_lucky_null_layout);

        int time = new Random().nextInt(1000 * 60 * 60 * 24 * 7);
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
     * 抽奖列表
     */
    private void getLuckyListData(String token, int room_id, int page) {
        // Posts token, room_id, page and a count of 10 for past winners. A failed page rolls
        // pageLucky back, never below 1.
        String url = "https://api.live-course.example/draw/lst";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("room_id", room_id);
        params.put("page", page);
        params.put("count", 10);

        OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (pageLucky > 1) {
                    pageLucky -= 1;
                }
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }

                    JSONObject jsonObject = response.optJSONObject("data");

                    // draw_total sets totalLucky and decides between the list and the empty view.
                    // Each draw_list item is mapped to SignInListInfo.SignListBean and appended
                    // only when the total is above 0.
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
                            JSONObject jsonObjectS = jsonArray.optJSONObject(i);
                            SignInListInfo.SignListBean signListBean = gson.fromJson(jsonObjectS.toString(), SignInListInfo.SignListBean.class);
                            luckyListSize.add(signListBean);
                        }
                        luckyAdapter.notifyDataSetChanged();
                    }

                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /***
     * 抽奖弹框
     */
    private void getLuckyYesOrNoDialog() {
        // Builds a centred draw confirmation from the same layout as the end dialog; outside
        // touches close it. The button labels are left as the layout sets them.
        luckyYesOrNoDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shopping_ok, null);
        initLuckyYesOrNoDialog(view);
        luckyYesOrNoDialog.setContentView(view);
        luckyYesOrNoDialog.getWindow().setGravity(Gravity.CENTER);
        luckyYesOrNoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        luckyYesOrNoDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        luckyYesOrNoDialog.setCanceledOnTouchOutside(true);
        luckyYesOrNoDialog.show();
    }

    /**
     * The ok view closes the confirmation and starts the draw; the no view only closes it.
     */
    private void initLuckyYesOrNoDialog(View view) {
        luckyYesOrNoMessage = view.findViewById(R.id.dialog_shopping_message);
        luckyYesOrNoMessage.setText("你确定要开始本轮抽奖吗？");

        luckyYesOrNoOk = view.findViewById(R.id.dialog_shopping_ok);
        luckyYesOrNoOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (luckyYesOrNoDialog != null) {
                    luckyYesOrNoDialog.dismiss();
                }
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
     * 抽奖
     */
    private void getLuckyData(String token, int room_id) {
        // Posts token and room_id to draw a winner. On success, the winner's nick_name and avatar
        // go out as a NoticeMessage, and the draw list closes. The nick_name is cut to seven
        // characters plus an ellipsis when longer. The winner dialog itself is shown from
        // handleMessage when a NoticeMessage arrives.
        String url = "https://api.live-course.example/sign/lucky";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("room_id", room_id);
        OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    JSONObject jsonObject = response.optJSONObject("data");

                    NoticeMessage noticeMessage;

                    if (jsonObject.optString("nick_name").length() > 7) {
                        noticeMessage = new NoticeMessage(jsonObject.optString("nick_name").substring(0, 7) + "...", jsonObject.optString("avatar"));
                    } else {
                        noticeMessage = new NoticeMessage(jsonObject.optString("nick_name"), jsonObject.optString("avatar"));
                    }

                    // LiveKit.sendMessage broadcasts the notice to the room before the draw list
                    // is closed.
                    LiveKit.sendMessage(noticeMessage);

                    if (luckyDialog != null) {
                        luckyDialog.dismiss();
                    }

                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /***
     * 恭喜幸运观众弹框
     */
    private void getWinningDialog(String userName, String userImage) {
        // Builds a centred winner dialog with the given text and avatar address. It is stored in
        // winningDialog so a later notice can close it, and outside touches close it.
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

    /**
     * Sizes the card from the screen width minus 72 dp, with a 5:3 ratio. On a 1080 px screen at
     * density 3, 72 dp is 216 px, so the card is 864 px wide and 864 / 5 * 3 = 172 * 3 = 516 px
     * tall, with integer division dropping the remainder.
     */
    private void initWinningDialog(View view, String userName, String userImage) {

        dialogWinningLayout = view.findViewById(R.id.dialog_winning_layout);
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) dialogWinningLayout.getLayoutParams();
        paramsOne.width = App.screenWidth - DensityUtil.dp2px(72);
        paramsOne.height = (App.screenWidth - DensityUtil.dp2px(72)) / 5 * 3;
        dialogWinningLayout.setLayoutParams(paramsOne);
        dialogWinningUserImage = view.findViewById(R.id.dialog_winning_user_image);
        // The avatar is drawn round through ActionAPI.circleOptions, and the close button
        // dismisses the stored dialog.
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
}
