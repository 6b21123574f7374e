/*
 * Runs a multi-party audio or video meeting screen. It loads the room's members from a REST
 * client, shows one tile per member, joins the room through AVChatManager, and while in the room
 * keeps an elapsed-time clock and a server heartbeat going. The launch action decides how it
 * starts: a creator joins at once and acts as host, a joiner also confirms the join with the
 * server, and a callee first sees a ringing screen with accept, later and a 45 second auto reject.
 * Member changes, mutes, kicks, host changes and whiteboard events arrive as EventBus notices;
 * these update the tiles, and most of them also rebuild the host drawer from a fresh room detail.
 * A shared whiteboard runs as a separate RTS session beside the call, and closing the screen runs
 * onDestroy, which ends in the single-shot hangup.
 */
package com.branoro.avchat.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.branoro.avchat.AVChatSDK;
import com.branoro.avchat.R;
import com.branoro.avchat.adapter.AVChatTeamAdapter;
import com.branoro.avchat.adapter.BaseMultiItemFetchLoadAdapter;
import com.branoro.avchat.adapter.ManageItemDecoration;
import com.branoro.avchat.adapter.ManageRemoveAdapter;
import com.branoro.avchat.adapter.ManagerAdapter;
import com.branoro.avchat.common.AVChatCache;
import com.branoro.avchat.common.AVChatSoundPlayer;
import com.branoro.avchat.common.AVChatTeamHelper;
import com.branoro.avchat.common.AVChatTeamItem;
import com.branoro.avchat.common.AVChatTeamWhiteBoard;
import com.branoro.avchat.common.Document;
import com.branoro.avchat.common.SimpleAVChatStateObserver;
import com.branoro.avchat.event.AddMemberEvent;
import com.branoro.avchat.permission.MPermission;
import com.branoro.avchat.permission.OnMPermissionDenied;
import com.branoro.avchat.permission.OnMPermissionGranted;
import com.branoro.avchat.permission.OnMPermissionNeverAskAgain;
import com.branoro.avchat.rest.AVChatBean;
import com.branoro.avchat.rest.Result;
import com.branoro.avchat.rest.Value;
import com.branoro.avchat.rest.result.RoomDetailResult;
import com.branoro.avchat.service.AVChatWindowService;
import com.branoro.avchat.util.HomeListener;
import com.branoro.avchat.util.RomUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.core.impl.Organization;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSManager2;
import com.netease.nimlib.sdk.rts.model.RTSData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WhiteBoardControlListener so the whiteboard view can call showWhiteBoard,
 * hideWhiteBoard, endWhiteBoard and openDoc back on this screen. The same onClick serves every
 * control button that findLayouts and initManagerLayout register with this.
 */
public class AVChatTeamActivity extends BaseActivity implements View.OnClickListener, AVChatTeamWhiteBoard.WhiteBoardControlListener {
    /**
     * Request code for the member picker.
     */
    public static final int REQUEST_FROM_AVCHAT = 0xFF;
    /**
     * ACTION_CREATE makes the local user host in onIntent, and it lets the joinRoom2 success path
     * skip the server joinRoom call. ACTION_JOIN and ACTION_RECEIVE both go through that server
     * call.
     */
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_JOIN = 2;
    /**
     * ACTION_RECEIVE is also the fallback in onIntent when the intent carries no action extra, so
     * a launch without one shows the ringing screen.
     */
    public static final int ACTION_RECEIVE = 3;
    /**
     * Intent extra keys that startActivity writes and onIntent reads back; both sides must use the
     * same constants or the values arrive as defaults.
     */
    private static final String KEY_IS_VIDEO = "isVideo";
    private static final String KEY_ACTION = "action";
    private static final String KEY_ROOM_ID = "roomid";
    private static final String KEY_TEAM_ID = "teamid";
    private static final String KEY_TNAME = "teamName";
    /**
     * Static, so it outlives any one instance. onDestroy sets it and only startActivity clears it,
     * so an instance recreated without going through startActivity after a destroy finishes in
     * onCreate before registering anything.
     */
    private static boolean needFinish = false;
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_UID = "uid";
    /**
     * Both timeouts are in milliseconds: 45 * 1000 = 45000 ms. The first bounds how long the
     * ringing screen waits for an answer. The second bounds how long invitees may stay unanswered
     * after the channel join before their tiles are marked.
     */
    private static final int AUTO_REJECT_CALL_TIMEOUT = 45 * 1000;
    private static final int CHECK_RECEIVED_CALL_TIMEOUT = 45 * 1000;
    private static final int MAX_SUPPORT_ROOM_USERS_COUNT = 9;
    /**
     * Ties the MPermission request made in checkPermission to the annotated
     * onBasicPermissionSuccess and onBasicPermissionFailed handlers; the annotations must use the
     * same value.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 0x100;
    /**
     * Created in onInit on the main looper. Delayed tasks posted through it (auto reject,
     * unanswered check, preControl, delayed quit, delayed RTC start) are all dropped by
     * removeCallbacksAndMessages in onDestroy.
     */
    private Handler mainHandler;
    private int action;
    private boolean isVideo;
    private String roomId;
    private String teamId;
    private String teamName;
    /**
     * Starts true only for ACTION_CREATE. refreshManageInterface then sets it from whichever
     * member has user type 1, so a host change on the server moves it in either direction.
     */
    private boolean isManager;
    /**
     * Set from AVChatData when joinRoom2 succeeds and 0 before that. joinRTSSession returns early
     * while it is 0, and sendControlCommand calls use it to address the session.
     */
    private long chatId;
    /**
     * Room members from the room detail request. The list is replaced in onCreate's callback and
     * later cleared and refilled in refreshManageInterface, with user type 1 members first.
     */
    private List<RoomDetailResult.RoomMember> accounts = new ArrayList<>();
    /**
     * Appended to a bare user id to form the account the AV SDK reports and renders. Tile lookups
     * strip it off again with indexOf and substring, so SDK accounts passed to those lookups are
     * expected to contain it.
     */
    private String accountSuffix;
    private TextView mReceiveTv;
    private ImageView mSpeakerBox;
    private ImageView mMicBox;
    private ImageView mCameraBox;
    private ImageView mWhiteBoardBox;
    private ImageView mFullExitImg;
    private ImageView mSwitchCamera;
    private RecyclerView recyclerView;
    private RecyclerView managerRecyclerView;
    private TextView mRefuseTv;
    private TextView mEndTv;
    private View mMinimizeIcon;
    private ViewSwitcher mViewSwitcher;
    private View mCameraControl;
    private View callLayout;
    private View surfaceLayout;
    private DrawerLayout drawerLayout;
    private View manageImg;
    private View navBack;
    private ImageView mRemoveBackImg;
    private RecyclerView mRemoveReceiveView;
    private ManageRemoveAdapter mManageRemoveAdapter;
    private View mReceiveView;
    // state
    private boolean destroyRTC;
    /**
     * True once this user is in the room on the server side as well: right after the channel join
     * for ACTION_CREATE, and after the server joinRoom succeeds otherwise. Until then the mic
     * button only flips a local flag, and the camera button sends no control command.
     */
    private boolean joinedRoom;
    /**
     * Set by moveToBack after bindService. onRestart and onDestroy unbind only while it is set and
     * then clear it, since unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean isWindowServiceBinded;
    private View mWhiteBoardStatusImg;
    // data
    private List<AVChatTeamItem> data;
    /**
     * Suffixed account of the stream on the full-screen renderer. clickListItem sets it and
     * exitFullScreen reads it, stripping the suffix to tell the local user from a remote one.
     */
    private String fullAccount;
    /**
     * Kept so startRtc can unregister an earlier observer before registering a new one, and so
     * onDestroy can unregister it.
     */
    private AVChatStateObserver stateObserver;
    private Observer<AVChatControlEvent> notificationObserver;
    //定时器相关
    private long seconds;
    /**
     * On the ringing screen it shows the waiting message with the initiator's name. Once the clock
     * starts it shows the elapsed time.
     */
    private TextView timerText;
    /**
     * Non-null means the clock is running. startTimer uses it as a guard and onDestroy cancels it.
     */
    private Timer timer;
    /**
     * reInitAdapter replaces it whenever the grid column count must change, so any reference held
     * elsewhere goes stale.
     */
    private AVChatTeamAdapter adapter;
    /**
     * Single full-screen renderer; clickListItem moves one stream onto it, and exitFullScreen and
     * showWhiteBoard hide it again.
     */
    private AVChatSurfaceViewRenderer mFullRender;
    private View mFullViewContainer;
    /**
     * Created on first use and then reused, so cancelAutoRejectTask can remove exactly the
     * instance that was posted.
     */
    private Runnable autoRejectTask;
    /**
     * Created in onCreate before the room detail request, so onResume and onBackPressed can use it
     * even before that request answers.
     */
    private AVChatTeamWhiteBoard mWhiteBoard;
    private String mWhiteBoardCreator; // 创建者
    private int mWhiteBoardStatus; // 是否开启
    private String mWhiteBoardId; //会话ID
    /**
     * Watches for the Home key and sends the meeting to the floating window; stopped in onDestroy.
     */
    private HomeListener mHomeWatcher;
    /**
     * Stays null when onCreate returns early because needFinish is set, which is why onDestroy
     * checks it before unregistering.
     */
    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * 启动音视频会议
     */
    public static void startActivity(Context context, String uid, int action, String teamId, String roomId, String teamName, boolean isVideo) {
        // Clears the needFinish flag left by an earlier destroyed instance, so this launch is not
        // finished in onCreate.
        needFinish = false;
        Intent intent = new Intent();
        // NEW_TASK lets callers without an activity context start the screen. SINGLE_TOP reuses an
        // instance already on top instead of stacking a second meeting screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, AVChatTeamActivity.class);
        intent.putExtra(KEY_ACTION, action);
        intent.putExtra(KEY_ROOM_ID, roomId);
        intent.putExtra(KEY_TEAM_ID, teamId);
        intent.putExtra(KEY_TNAME, teamName);
        intent.putExtra(KEY_UID, uid);
        intent.putExtra(KEY_IS_VIDEO, isVideo);
        context.startActivity(intent);
    }

    /**
     * 会议控制
     */
    boolean videoMute = false;
    /**
     * Before joining, the mic button flips this locally and preControl applies it after the join.
     * Once joined, it changes only on a server-confirmed muteSelf or relieveSelf, or on a MUTE or
     * MUTE_ALL notice naming this user.
     */
    boolean microphoneMute = false;
    /**
     * Starts on the loudspeaker. The speaker button toggles it, and the headset receiver turns it
     * off when a headset is plugged in.
     */
    boolean speakerMode = true;
    /**
     * Drives the host drawer list. Its callbacks lead into the mute, mute-all, redial, remove-list
     * and add-member flows below.
     */
    private ManagerAdapter managerAdapter;
    //管理员进行拉取管理列表
    private ArrayList<ManagerAdapter.DataModel> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needFinish is true only after a destroy with no startActivity since then, so such a
        // recreated instance closes before any receiver, observer or request is set up.
        if (needFinish) {
            finish();
            return;
        }
        // 注册耳机插拔监听广播
        registerHeadsetPlugReceiver();
        // 屏幕关闭和锁屏的情况下显示并解锁
        dismissKeyguard();
        // Hides the status bar for the meeting layout; set before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_av_chat_team);
        // Read before any tile or SDK account work, because every lookup that maps an SDK account
        // to a tile strips this suffix.
        accountSuffix = AVChatSDK.getAvChatAccountSuffix();
        // findLayouts must run before anything touches the control views, and onInit must run
        // before anything posts to mainHandler.
        findLayouts();
        onInit();
        // onIntent fills roomId, action and isVideo, which the room detail request below and
        // showViews depend on.
        onIntent();
        mWhiteBoard = new AVChatTeamWhiteBoard(this, findViewById(R.id.av_chat_white_board_layout), this);
        // The meeting UI waits on this request: the tiles, the drawer and the RTC join are built
        // only after the member list arrives. On a network error both doOnError and the error
        // consumer run, so the screen toasts, finishes and logs.
        AVChatBean.getInstance().getClient(this).roomDetail(CommonApplication.getApp().getLastUid(), roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(AVChatTeamActivity.this, "获取会议成员失败！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }).subscribe(new Consumer<Result<RoomDetailResult>>() {
            @Override
            public void accept(Result<RoomDetailResult> valueResult) throws Exception {
                if (valueResult != null && valueResult.getValue() != null) {
                    RoomDetailResult roomDetailResult = valueResult.getValue();
                    // The member list must be set before showViews, which builds both the tile
                    // grid and the drawer from it.
                    accounts = roomDetailResult.getRoomUsers();
                    // 监听
                    initNotification();
                    // showViews also starts either the ringing or the permission check and join,
                    // depending on the action.
                    showViews();
                    // Marks a team call as active in AVChatTeamHelper; onDestroy clears it again.
                    setChatting(true);
                    // 监听网络情况
                    NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
                } else {
                    // A response without a value is handled like a failed request: a toast, then
                    // the screen closes.
                    Toast.makeText(AVChatTeamActivity.this, "获取会议成员失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, MLog::e);
        // Registered here rather than in the callback, so Home sends the meeting away even while
        // members are still loading.
        registerHomeListener();
    }

    // 注册耳机插拔广播
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so a headset that is already plugged in can
        // reach onReceive soon after registration and switch the loudspeaker off.
        registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Home moves the meeting into the floating window through moveToBack instead of leaving it; a
     * long press does nothing.
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                MLog.d("onHomePressed");
                moveToBack();
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Tells BaseActivity this full-screen layout has no action bar.
     */
    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.i("TeamAVChatActivity onDestroy");
        // From here on, a recreation of this activity that does not go through startActivity
        // finishes in onCreate.
        needFinish = true;
        if (timer != null) {
            timer.cancel();
        }
        // Both AV observers are removed before hangup, so SDK callbacks raised while leaving do
        // not reach this closing screen.
        if (stateObserver != null) {
            AVChatManager.getInstance().observeAVChatState(stateObserver, false);
        }
        if (notificationObserver != null) {
            AVChatManager.getInstance().observeControlNotification(notificationObserver, false);
        }
        // Drops every delayed task posted through mainHandler, such as the auto reject, the
        // unanswered check, preControl and the delayed quit, so none of them runs after destroy.
        if(mainHandler != null){
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }

        // 释放资源
        hangup();
        activeCallingNotifier(false);
        // Clears the active-call flag set in onCreate's callback; this also runs when that
        // callback never did.
        setChatting(false);
        // 注销网络监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
        // 解绑定窗口服务
        if(isWindowServiceBinded){
            // Ends the floating-window binding made by moveToBack, if it is still in place.
            unbindService(mWindowServiceConnection);
            isWindowServiceBinded = false;
        }
    }

    /**
     * Only creates the main-thread Handler. onCreate runs it before showViews can post delayed
     * tasks through it.
     */
    private void onInit(){
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void onIntent() {
        Intent intent = getIntent();
        action = intent.getIntExtra(KEY_ACTION, ACTION_RECEIVE);
        // Only the creator starts as host; refreshManageInterface may later change this from
        // server data.
        isManager = action == ACTION_CREATE;
        roomId = intent.getStringExtra(KEY_ROOM_ID);
        teamId = intent.getStringExtra(KEY_TEAM_ID);
        teamName = intent.getStringExtra(KEY_TNAME);
        initiatorUid = intent.getStringExtra(KEY_UID);
        // Defaults to a video meeting when the extra is missing.
        isVideo = intent.getBooleanExtra(KEY_IS_VIDEO, true);
    }

    //窗口服务
    ServiceConnection mWindowServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AVChatWindowService.MyBinder myBinder = (AVChatWindowService.MyBinder) service;
            AVChatWindowService avChatWindowService = myBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void activeCallingNotifier(boolean active) {
    }


    private void initNotification() {
    }

    /**
     * Binds every view used outside the manager drawer and routes the control buttons to onClick.
     * Drawer views are bound later in initManagerLayout.
     */
    private void findLayouts() {
        drawerLayout = (DrawerLayout) findViewById(R.id.av_chat_drawer);
        mFullViewContainer = findViewById(R.id.av_chat_fullscreen_container);
        mFullRender = (AVChatSurfaceViewRenderer) findViewById(R.id.av_chat_fullscreen_render);
        mFullExitImg = (ImageView) findViewById(R.id.av_chat_fullscreen_exit);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.av_chat_view_switcher);
        // The switcher starts on child 0; showSwitherDisplay(1) slides in child 1 for the removal
        // list and showSwitherDisplay(0) returns.
        mViewSwitcher.setDisplayedChild(0);
        mMinimizeIcon = findViewById(R.id.img_av_team_nav);
        // Hidden until joinRoom2 succeeds, so the call cannot be minimized before it is connected;
        // full screen and the whiteboard hide it again.
        mMinimizeIcon.setVisibility(View.GONE);
        // camera
        mCameraControl = findViewById(R.id.av_chat_camera_control);
        managerRecyclerView = (RecyclerView) findViewById(R.id.manage_recycler_view);
        callLayout = findViewById(R.id.av_chat_team_call_layout);
        surfaceLayout = findViewById(R.id.av_chat_team_surface_layout);
        // control menu
        mWhiteBoardBox = (ImageView) findViewById(R.id.check_av_video_white_board);
        mWhiteBoardStatusImg = findViewById(R.id.av_chat_white_board_statues);
        mSpeakerBox = (ImageView) findViewById(R.id.check_av_video_speaker);
        mMicBox = (ImageView) findViewById(R.id.check_av_video_mic);
        mCameraBox = (ImageView) findViewById(R.id.check_av_video_camera);
        mRefuseTv = (TextView) findViewById(R.id.btn_av_video_refuse);
        mRefuseTv.setText("稍后接受");
        mEndTv = (TextView) findViewById(R.id.btn_av_video_end);
        mReceiveView = findViewById(R.id.av_chat_receive_view);
        mReceiveTv = (TextView) findViewById(R.id.btn_av_video_receive);
        mSwitchCamera = (ImageView) findViewById(R.id.img_av_chat_switch_camera);


        mWhiteBoardBox.setOnClickListener(this);
        mSpeakerBox.setOnClickListener(this);
        mMicBox.setOnClickListener(this);
        mCameraBox.setOnClickListener(this);
        mRefuseTv.setOnClickListener(this);
        mEndTv.setOnClickListener(this);
        mReceiveTv.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        mMinimizeIcon.setOnClickListener(this);
        mFullExitImg.setOnClickListener(this);
        setControlEnabled(false);
    }

    private void setControlEnabled(boolean enable) {
        mWhiteBoardBox.setEnabled(enable);
        mMicBox.setEnabled(true);
        mCameraBox.setEnabled(true);
    }

    private void setChatting(boolean isChatting) {
        AVChatTeamHelper.getInstance().setTeamAVChatting(isChatting);
    }

    /**
     * 解锁屏相关
     */
    private void dismissKeyguard() {
        // Lets an incoming meeting appear over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 音视频相关
     */
    private void hangup() {
        // Single-shot: quitRoom's callbacks and onDestroy both call it, and only the first call
        // reaches the SDK.
        if (destroyRTC) {
            return;
        }
        // Stops the preview, leaves the room, then disables RTC. Any exception is only printed, so
        // destroyRTC is still set and the teardown is not retried.
        try {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().leaveRoom2(roomId, null);
            AVChatManager.getInstance().disableRtc();
            AVChatSoundPlayer.instance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroyRTC = true;
        MLog.i("destroy rtc & leave room, roomId=" + roomId);
    }

    /**
     * Leaves in three steps: whiteboard first, then the server quit, then local hangup and finish.
     * The user leaves even when the server call fails or returns an error code; only the failure
     * toast differs.
     */
    private void quitRoom() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);
        // Paired with hideLoading in both callbacks below, so the loading view never outlives the
        // request.
        showLoading();
        // The whiteboard creator discards the board for the room through the server. Anyone else
        // only leaves the RTS session locally and hides the board.
        if (TextUtils.equals(mWhiteBoardCreator, CommonApplication.getApp().getLastUid())) {
            endWhiteBoard();
        } else {
            closeWhiteBoardSession();
        }
        AVChatBean.getInstance().getClient(this).quitRoom(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        hangup();
                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_quit_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                hideLoading();
                if (valueResult == null || valueResult.getErrorCode() != 0) {
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_quit_failed, Toast.LENGTH_SHORT).show();
                }
                // hangup runs before finish, so RTC is down before onDestroy, whose own hangup
                // call then returns at once.
                hangup();
                finish();
            }
        }, MLog::e);
    }

    private void startRtc() {
        // For ACTION_RECEIVE the delayed task in showSurfaceLayout already enabled RTC and the
        // camera, so it is not enabled a second time here.
        if (action != ACTION_RECEIVE) {
            rtcInit();
        }
        // Unregisters any earlier observer first, so a second call does not deliver every callback
        // twice.
        if (stateObserver != null) {
            AVChatManager.getInstance().observeAVChatState(stateObserver, false);
        }
        stateObserver = new SimpleAVChatStateObserver() {
            @Override
            public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
                // This is the media channel result. The joinRoom2 callback below is a separate
                // answer and drives the server-side join.
                if (code == ResponseCode.RES_SUCCESS) {
                    onJoinRoomSuccess();
                } else {
                    onJoinRoomFailed(code, null);
                }
            }

            @Override
            public void onUserJoined(String account) {
                onAVChatUserJoined(account);
            }

            @Override
            public void onUserLeave(String account, int event) {
                onAVChatUserLeave(account);
            }

            @Override
            public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
                // Speaker reports arrive here because KEY_AUDIO_REPORT_SPEAKER is switched on
                // below.
                onAudioVolume(speakers);
            }

            @Override
            public void onDeviceEvent(int code, String desc) {
                MLog.d("deviceEvent code=" + code + "--" + desc);
            }
        };
        AVChatManager.getInstance().observeAVChatState(stateObserver, true);
        MLog.i("observe rtc state done");
        /**
         * 监听视频状态
         */
        if (notificationObserver != null) {
            AVChatManager.getInstance().observeControlNotification(notificationObserver, false);
        }
        notificationObserver = new Observer<AVChatControlEvent>() {
            @Override
            public void onEvent(AVChatControlEvent event) {
                String account = event.getAccount();
                // Other members announce camera on and off through control commands; their tile's
                // videoLive flag follows these.
                if (AVChatControlCommand.NOTIFY_VIDEO_ON == event.getControlCommand()) {
                    onVideoLive(account);
                } else if (AVChatControlCommand.NOTIFY_VIDEO_OFF == event.getControlCommand()) {
                    onVideoLiveEnd(account);
                }
            }
        };
        AVChatManager.getInstance().observeControlNotification(notificationObserver, true);
        // Sets the multi-party user role to 0 and turns on speaker reports, which feed
        // onAudioVolume with a level for each account.
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        // 视频编码的固定长宽比
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FIXED_CROP_RATIO, 4);
        // Joins as a VIDEO session in both meeting kinds. In an audio meeting no tile renders
        // video and the camera controls stay hidden.
        AVChatManager.getInstance().joinRoom2(roomId, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // chatId is needed by sendControlCommand and by joinRTSSession, which does nothing
                // while it is 0.
                chatId = data.getChatId();
                // The clock starts from the room's age on the server, fetched by getTimeTask,
                // instead of from zero.
                getTimeTask();
                MLog.i("join room success" + "\r\nroomId=" + roomId + "\r\n" +"chatId=" + chatId + "\r\n" +
                        "timeTag=" + data.getTimeTag() + "\r\nextra=" + data.getExtra());
                // Minimizing is allowed only from now on.
                mMinimizeIcon.setVisibility(View.VISIBLE);
                // The creator needs no server join call. Everyone else must confirm with joinRoom
                // before the controls unlock and the hang-up button replaces the ringing buttons.
                if(action == ACTION_CREATE){
                    joinedRoom = true;
                    setControlEnabled(true);
                    manageImg.setVisibility(View.VISIBLE);
                    preControl();
                }else {
                    // Same userId and roomId pair that quitRoom, refuse and the heartbeat send.
                    Map<String, Object> map = new HashMap();
                    map.put("userId", CommonApplication.getApp().getLastUid());
                    map.put("roomId", roomId);
                    AVChatBean.getInstance().getClient(AVChatTeamActivity.this).joinRoom(map)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_join_failed, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }).subscribe(new Consumer<Result<Value>>() {
                        @Override
                        public void accept(Result<Value> valueResult) throws Exception {
                            // On success the ringing buttons give way to the hang-up button,
                            // pre-join mutes are applied and any open whiteboard is joined. On an
                            // error code the server's message is shown and the screen closes.
                            if(valueResult.getErrorCode() == 0){
                                MLog.d("join room success");
                                joinedRoom = true;
                                preControl();
                                mEndTv.setVisibility(View.VISIBLE);
                                mReceiveTv.setVisibility(View.GONE);
                                mReceiveView.setVisibility(View.GONE);
                                mRefuseTv.setVisibility(View.GONE);
                                setControlEnabled(true);
                                manageImg.setVisibility(View.VISIBLE);
                                getWhiteBoardData();
                            }else{
                                Toast.makeText(AVChatTeamActivity.this, getString(R.string.av_chat_operation_join_failed) + valueResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }, MLog::e);
                }
            }

            @Override
            public void onFailed(int code) {
                // onFailed and onException only toast through onJoinRoomFailed; the screen stays
                // open.
                onJoinRoomFailed(code , null);
                MLog.i("join room failed, code=" + code + ", roomId=" + roomId );
            }

            @Override
            public void onException(Throwable e) {
                onJoinRoomFailed(-1, e);
                MLog.i("join room failed, e=" + e.getMessage() + ", roomId=" + roomId );
            }
        });
        MLog.i("start join room, roomId=" + roomId);
    }

    /**
     * Runs 200 ms after the join to push states chosen before it. A pending mic mute goes through
     * the server muteSelf call, and a camera-off is announced to others with NOTIFY_VIDEO_OFF. The
     * local video was already muted when the button was pressed.
     */
    private void preControl() {
        // 入会后延迟同步入会前设置的静音和关闭视频状态
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(microphoneMute) {
                    muteSelf();
                }
                if(videoMute) {
                    AVChatManager.getInstance().sendControlCommand(chatId, AVChatControlCommand.NOTIFY_VIDEO_OFF, null);
                }
            }
        },200);
    }

    /**
     * Created by rtcInit. The switch-camera button calls it directly, so that button relies on
     * rtcInit having run.
     */
    private AVChatCameraCapturer mVideoCapturer;

    /**
     * Enables RTC and video and installs a new camera capturer. The callee path runs it 1 second
     * after ringing starts, and the other paths run it from startRtc.
     */
    private void rtcInit() {
        // rtc初始化
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().enableVideo();
        MLog.i("start rtc done");
        mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
    }

    /**
     * Seeds seconds with the room's age and then starts the clock. If the request fails or returns
     * an error code, seconds keeps its value and the clock still starts.
     */
    private void getTimeTask() {
        //获取会议信息
        AVChatBean.getInstance().getClient(this).roomDetail(CommonApplication.getApp().getLastUid(), roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        startTimer();
                    }
                }).subscribe(new Consumer<Result<RoomDetailResult>>() {
            @Override
            public void accept(Result<RoomDetailResult> result) throws Exception {
                if (result.getErrorCode() == 0) {
                    if (result.getValue() != null) {
                        // Integer division to whole seconds. Example: a timestamp 90500 ms after
                        // createdAt gives 90500 / 1000 = 90, dropping the 500 ms.
                        seconds = (result.getValue().getTimestamp() - result.getValue().getCreatedAt()) / 1000;
                    }
                }
                // Runs for both a zero and a non-zero error code.
                startTimer();
            }
        }, MLog::e);
    }

    /**
     * Matches the speaker map's suffixed accounts to tiles and pushes each new level to that
     * tile's volume bar. Tiles missing from the map keep their last volume.
     */
    private void onAudioVolume(Map<String, Integer> speakers) {
        for (AVChatTeamItem item : data) {
            if (speakers.containsKey(item.account + accountSuffix)) {
                item.volume = speakers.get(item.account + accountSuffix);
                adapter.updateVolumeBar(item);
            }
        }
    }

    /**
     * Marks the tile state 3 and zeroes its volume, but keeps it in the grid. A state 3 tile also
     * keeps checkAllHangUp from quitting.
     */
    public void onAVChatUserLeave(String account) {
        // The account must contain accountSuffix: without it indexOf returns -1 and substring
        // throws.
        int index = getItemIndex(account.substring(0, account.indexOf(accountSuffix)));
        if (index >= 0) {
            AVChatTeamItem item = data.get(index);
            item.state = 3;
            item.volume = 0;
            adapter.notifyItemChanged(index);
        }
        updateAudioMuteButtonState();
        MLog.i("on user leave, account=" + account);
    }

    /**
     * Called from onJoinedChannel once the media channel is up: local preview for a video meeting,
     * then the 45 second check for unanswered invitees.
     */
    private void onJoinRoomSuccess() {
        if (isVideo) {
            startLocalPreview();
        }
        startTimerForCheckReceivedCall();
        MLog.i("team avchat running..., roomId=" + roomId);
    }

    /**
     * Binds the camera preview to this user's tile. Nothing happens when the camera is muted, when
     * there are fewer than two tiles, when the own tile is absent, or when its view holder has no
     * renderer yet.
     */
    private void startLocalPreview() {
        if(videoMute){
            return;
        }
        int itemIndex = 0;
        for (int i = 0; i < data.size(); i++) {
            AVChatTeamItem item = data.get(i);
            if (TextUtils.equals(item.account, CommonApplication.getApp().getLastUid())){
                itemIndex = i;
                break;
            }
        }
        // If the search above finds no own tile, itemIndex stays 0 and this equals check rejects
        // it, unless tile 0 is this user.
        if (data.size() > 1 && data.get(itemIndex).account.equals(CommonApplication.getApp().getLastUid())) {
            AVChatSurfaceViewRenderer surfaceView = adapter.getViewHolderSurfaceView(data.get(itemIndex));
            if (surfaceView != null) {
                AVChatManager.getInstance().setupLocalVideoRender(surfaceView, false, 0);
                AVChatManager.getInstance().startVideoPreview();
                // state 1 marks the tile as connected; the unanswered check only changes tiles
                // still at 0.
                data.get(itemIndex).state = 1;
                data.get(itemIndex).videoLive = isVideo;
                adapter.notifyItemChanged(itemIndex);
            }
        }
    }

    /**
     * 45 seconds after the channel join, tiles of item type 1 still at state 0 become state 2.
     * index follows the loop position for notifyItemChanged. Then checkAllHangUp may close the
     * meeting if nobody else answered.
     */
    private void startTimerForCheckReceivedCall() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                for (AVChatTeamItem item : data) {
                    // 超时仍未接听的成员标记为未接通
                    if (item.type == 1) {
                        // Only tiles still at 0 change; tiles that connected (1) or left (3) keep
                        // their state.
                        if (item.state == 0) {
                            item.state = 2;
                            adapter.notifyItemChanged(index);
                        }
                    }
                    index++;
                }
                checkAllHangUp();
            }
        }, CHECK_RECEIVED_CALL_TIMEOUT);
    }

    /**
     * Quits only when every other member's tile is at state 2. Tiles with a null account and the
     * own tile are skipped, so a grid holding only this user also quits. Example: others at states
     * 2 and 3 keep the meeting open, because a member who left is 3, not 2.
     */
    private void checkAllHangUp() {
        for (AVChatTeamItem item : data) {
            if (item.account != null && !item.account.equals(CommonApplication.getApp().getLastUid())) {
                if (item.state != 2) {
                    return;
                }
            }
        }
        // Posted through mainHandler, so if the screen closes first, onDestroy's
        // removeCallbacksAndMessages cancels it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                quitRoom();
            }
        }, 200);
    }

    /**
     * Starts the one-second clock once. The guard matters because timerTask is a single TimerTask,
     * and scheduling it a second time throws IllegalStateException.
     */
    private void startTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
        // Set right after scheduling. The first tick's text, posted through runOnUiThread,
        // replaces it a moment later.
        timerText.setText("00:00");
    }

    /**
     * Runs on the Timer thread: it advances seconds, formats the text and posts both the text and
     * the heartbeat check to the UI thread. Example: seconds 125 gives s 2 and r 5, so 02:05.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            seconds++;
            long s = seconds / 60;
            long r = seconds % 60;
            long hour = s / 60;
            String text = String.format(Locale.CHINA, "%02d:%02d", s, r);
            // From one hour up, minutes wrap and hours are shown. Example: seconds 3725 gives s
            // 62, r 5 and hour 1; s becomes 62 % 60 = 2, and the text is 01:02:05.
            if (s >= 60) {
                s = s % 60;
                text = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, s, r);
            }
            final String timeText = text;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerText.setText(timeText);
                    postHeartbeat();
                }
            });
        }
    };

    /**
     * Called on every tick but sends only when seconds is a multiple of 10, so one heartbeat per
     * ten seconds. Example: a clock seeded at 37 sends its first heartbeat at 40. Failures are
     * only logged.
     */
    private void postHeartbeat() {
        if (seconds % 10 == 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", CommonApplication.getApp().getLastUid());
            map.put("roomId", roomId);
            map.put("client", "android");
            AVChatBean.getInstance().getClient(this).heartbeat(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            MLog.d("heartbeat failed");
                        }
                    }).subscribe(new Consumer<Result<Value>>() {
                @Override
                public void accept(Result<Value> valueResult) throws Exception {
                    MLog.d("heartbeat success time=" + seconds);
                }
            }, MLog::e);
        }
    }

    /**
     * Only toasts; it does not close the screen or retry.
     */
    private void onJoinRoomFailed(int code , Throwable e) {
        if (e != null ) {
            e.printStackTrace();
        }
        // A room that does not exist gets its own message; any other code shows the code and the
        // exception text.
        if (code == ResponseCode.RES_ENOTEXIST) {
            Toast.makeText(this, getString(R.string.av_chat_join_fail_not_exist), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "join room failed, code=" + code + ", e=" + (e == null ? "" : e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts either a bare user id or an SDK account carrying accountSuffix. The tile is found
     * with the bare id, and the renderer call gets the suffixed one. exitFullScreen and
     * reInitAdapter reuse it to bind a remote stream back to its tile.
     */
    public void onAVChatUserJoined(String account) {
        // This first lookup covers the bare-id case; the branch below replaces it when the suffix
        // is present.
        int index = getItemIndex(account);
        if (account.contains(accountSuffix)) {
            index = getItemIndex(account.substring(0, account.indexOf(accountSuffix)));
        } else {
            // The SDK renderer call below needs the suffixed form.
            account = account + accountSuffix;
        }
        if (index >= 0) {
            AVChatTeamItem item = data.get(index);
            AVChatSurfaceViewRenderer surfaceView = adapter.getViewHolderSurfaceView(item);
            // The tile is marked connected only when its view holder already has a renderer;
            // otherwise the join leaves the tile unchanged.
            if (surfaceView != null) {
                item.state = 1;
                item.videoLive = isVideo;
                adapter.notifyItemChanged(index);
                if (isVideo) {
                    AVChatManager.getInstance().setupRemoteVideoRender(account, surfaceView, false, 0);
                }
            }
        }
        updateAudioMuteButtonState();
        MLog.i("on user joined, account=" + account);
    }

    private void updateAudioMuteButtonState() {
        for (AVChatTeamItem item : data) {
            // 如果存在有其他人接听了
            if (item.state == 1
                    && !TextUtils.equals(item.account, CommonApplication.getApp().getLastUid())) {
                break;
            }
        }
    }

    /**
     * 管理列表初始化
     */

    private void showViews() {
        initManagerLayout();
        showSurfaceLayout();
    }

    /**
     * Builds both drawer lists from accounts as first loaded and wires their callbacks. It then
     * asks refreshManageInterface for the server's current view, which replaces both lists.
     */
    private void initManagerLayout() {
        navBack = findViewById(R.id.av_chat_nav_back);
        manageImg = findViewById(R.id.av_chat_img_manage);
        mRemoveBackImg = (ImageView) findViewById(R.id.av_chat_remove_nav_back);
        mRemoveReceiveView = (RecyclerView) findViewById(R.id.manage_remove_recycler_view);
        List<RoomDetailResult.RoomMember> removeList = new ArrayList<>();
        // Members with user status 3 form the list offered for removal; refreshManageInterface
        // uses the same rule.
        for (RoomDetailResult.RoomMember member : accounts){
            if(member.getUserStatus() == 3){
                removeList.add(member);
            }
        }
        // The removal adapter's delete callback leads to clickDelete, which sends the kick
        // request.
        mManageRemoveAdapter = new ManageRemoveAdapter(this, removeList);
        mRemoveReceiveView.setLayoutManager(new LinearLayoutManager(this));
        mRemoveReceiveView.setAdapter(mManageRemoveAdapter);
        mRemoveReceiveView.addItemDecoration(new ManageItemDecoration(this, 0, 1, getResources().getColor(R.color.gray)));
        mManageRemoveAdapter.notifyDataSetChanged();
        mRemoveBackImg.setOnClickListener(this);
        mManageRemoveAdapter.setOnClickDeleteListener(new ManageRemoveAdapter.OnClickDeleteListener() {
            @Override
            public void onClickDelete(RoomDetailResult.RoomMember roomMember) {
                clickDelete(roomMember);
            }
        });
        manageImg.setVisibility(isManager ? View.GONE : View.GONE);

        managerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        datas = new ArrayList<>();
        // Initial drawer entries. The host gets a kind 1 entry, a kind 2 entry, one kind 3 entry
        // per member and a closing kind 2 entry; others get a kind 2 entry and the members.
        // Example with three members: six entries for the host, four for others.
        if (isManager) {
            datas.add(new ManagerAdapter.DataModel(1, null));
            datas.add(new ManagerAdapter.DataModel(2, null));
            for (RoomDetailResult.RoomMember roomMember : accounts) {
                datas.add(new ManagerAdapter.DataModel(3, roomMember));
            }
            datas.add(new ManagerAdapter.DataModel(2, null));
        } else {
            datas.add(new ManagerAdapter.DataModel(2, null));
            for (RoomDetailResult.RoomMember roomMember : accounts) {
                datas.add(new ManagerAdapter.DataModel(3, roomMember));
            }
        }
        managerRecyclerView.addItemDecoration(new ManageItemDecoration(this, 0, 1, getResources().getColor(R.color.gray)));
        managerAdapter = new ManagerAdapter(this, datas);
        managerAdapter.setIsManager(isManager);
        managerRecyclerView.setAdapter(managerAdapter);
        managerAdapter.notifyDataSetChanged();
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });
        manageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        // Locked closed so swipes cannot open the drawer. The openDrawer call from manageImg still
        // works, because the lock mode only affects user gestures.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        managerAdapter.setOnClickMuteListener(new ManagerAdapter.OnClickMuteListener() {
            @Override
            public void onClickMute(RoomDetailResult.RoomMember roomMember) {
                muteUser(roomMember);
            }
        });
        managerAdapter.setOnClickMuteAllListener(new ManagerAdapter.OnClickMuteAllListener() {
            @Override
            public void onClickAllMute(ImageView imageView) {
                muteAll(imageView);
            }
        });
        managerAdapter.setOnClickRedialListener(new ManagerAdapter.OnClickRedialListener() {
            @Override
            public void onClickRedial(RoomDetailResult.RoomMember roomMember) {
                redial(roomMember);
            }
        });
        managerAdapter.setOnClickRemoveItemListener(new ManagerAdapter.OnClickRemoveItemListener() {
            @Override
            public void onClickRemoveItem() {
                navToRemoveList();
            }
        });
        managerAdapter.setOnClickAddItemListener(new ManagerAdapter.OnClickAddItemListener() {
            @Override
            public void onClickAddItem() {
                navToAddList();
            }
        });
        refreshManageInterface();
    }

    /**
     * Opens the member picker through an implicit intent whose action is this app's package name
     * followed by .GroupMemberActivity. It passes the current members as already selected, plus
     * the team id.
     */
    private void navToAddList() {
        ArrayList<String> selectList = new ArrayList<>();
        for (RoomDetailResult.RoomMember roomMember: accounts) {
            selectList.add(roomMember.getUserId());
        }
        // The action string is built at run time from getPackageName(), so the picker must declare
        // a matching intent filter in the same app.
        Intent intent = new Intent(getPackageName() + ".GroupMemberActivity");
        intent.putExtra("FROM_AV_CHAT", true);
        intent.putStringArrayListExtra("av_chat_selected_list", selectList);
        intent.putExtra("sid", teamId);
        startActivityForResult(intent, REQUEST_FROM_AVCHAT);
    }

    /**
     * Sends a kick request for one member. Only failures are shown here; the grid and the lists
     * change when the KICK_OUT notice reaches onEvent.
     */
    private void clickDelete(RoomDetailResult.RoomMember roomMember) {
        showLoading();
        // 发送踢人请求
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);
        map.put("targetUserId", roomMember.getUserId());
        AVChatBean.getInstance().getClient(this).kickout(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Toast.makeText(AVChatTeamActivity.this,
                                R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                hideLoading();
                if (valueResult.getErrorCode() != 0) {
                    Toast.makeText(AVChatTeamActivity.this,
                            R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                }
            }
        }, MLog::e);
    }

    private void navToRemoveList() {
        showSwitherDisplay(1);
    }

    /**
     * Asks the server to call one member again. Only failures are shown here; the drawer refreshes
     * when the REDIAL notice arrives.
     */
    private void redial(RoomDetailResult.RoomMember roomMember) {
        showLoading();
        // 发送重拨请求
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);
        map.put("targetUserId", roomMember.getUserId());
        AVChatBean.getInstance().getClient(this).redial(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                hideLoading();
                if (valueResult.getErrorCode() != 0) {
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                }
            }
        }, MLog::e);
    }

    /**
     * Asks for confirmation, then sends the mute-all request. The dialog is dismissed after the
     * reply either way, and tile changes come from the MUTE_ALL notice.
     */
    private void muteAll(ImageView imageView) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.av_chat_operation_mute_all_title)
                .setMessage(R.string.av_chat_operation_mute_all_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        showLoading();
                        Map<String, Object> map = new HashMap<>();
                        map.put("userId", CommonApplication.getApp().getLastUid());
                        map.put("roomId", roomId);
                        AVChatBean.getInstance().getClient(AVChatTeamActivity.this).muteAll(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        hideLoading();
                                        dialogInterface.dismiss();
                                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }).subscribe(new Consumer<Result<Value>>() {
                            @Override
                            public void accept(Result<Value> valueResult) throws Exception {
                                hideLoading();
                                dialogInterface.dismiss();
                                if (valueResult.getErrorCode() != 0) {
                                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, MLog::e);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Sends a server mute for one member; tiles and the target's own mic change when the MUTE
     * notice arrives.
     */
    private void muteUser(RoomDetailResult.RoomMember roomMember) {
        showLoading();
        //调用接口
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);
        map.put("targetUserId", roomMember.getUserId());
        AVChatBean.getInstance().getClient(this).muteUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_mute_failed, Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                hideLoading();
                if (valueResult.getErrorCode() != 0) {
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_mute_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, MLog::e);
    }

    /**
     * Loads the room's whiteboard state after a server join, so a joiner can enter a board that is
     * already open.
     */
    private void getWhiteBoardData() {
        AVChatBean.getInstance().getClient(this).roomDetail(CommonApplication.getApp().getLastUid(), roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                })
                .subscribe(new Consumer<Result<RoomDetailResult>>() {
                    @Override
                    public void accept(Result<RoomDetailResult> value) throws Exception {
                        if (value != null && value.getErrorCode() == 0) {
                            RoomDetailResult roomDetailResult = value.getValue();
                            if (roomDetailResult != null) {
                                mWhiteBoardCreator = roomDetailResult.getWhiteboardCreator();
                                mWhiteBoardId = roomDetailResult.getWhiteboardId();
                                mWhiteBoardStatus = roomDetailResult.getWhiteboardStatus();
                                updateWhiteBoardStatus();
                                // Joins only when the board is open (status 1), has an id and no
                                // RTS session is running yet; joinRTSSession still needs chatId to
                                // be set.
                                if (mWhiteBoardStatus == 1 && !TextUtils.isEmpty(mWhiteBoardId) && !mWhiteBoard.isRTSStarted()) {
                                    joinRTSSession(mWhiteBoardId);
                                }
                            }
                        }
                    }
                }, MLog::e);
    }

    /**
     * The indicator shows only for status 1 with a non-empty board id.
     */
    private void updateWhiteBoardStatus() {
        if (mWhiteBoardStatus == 1 && !TextUtils.isEmpty(mWhiteBoardId)) {
            mWhiteBoardStatusImg.setVisibility(View.VISIBLE);
        } else {
            mWhiteBoardStatusImg.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the drawer state from a fresh room detail: whiteboard fields, the member list with
     * the host first, this user's host role, the mute-all switch and the removal list. onEvent
     * calls it after most notices, so this is where drawer data is brought back in line with the
     * server.
     */
    private void refreshManageInterface() {
        AVChatBean.getInstance().getClient(this).roomDetail(CommonApplication.getApp().getLastUid(), roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }).subscribe(new Consumer<Result<RoomDetailResult>>() {
            @Override
            public void accept(Result<RoomDetailResult> valueResult) throws Exception {
                if (valueResult != null && valueResult.getValue() != null) {
                    RoomDetailResult roomDetailResult = valueResult.getValue();
                    mWhiteBoardCreator = roomDetailResult.getWhiteboardCreator();
                    mWhiteBoardId = roomDetailResult.getWhiteboardId();
                    mWhiteBoardStatus = roomDetailResult.getWhiteboardStatus();
                    updateWhiteBoardStatus();
                    datas.clear();
                    boolean isAllMuted = true;
                    for (RoomDetailResult.RoomMember member : roomDetailResult.getRoomUsers()) {
                        // Mute-all stays enabled while at least one non-host member with user
                        // status 3 has sound status 1; if no member matches, the switch is
                        // disabled.
                        if (member.getUserSoundStatus() == 1 && member.getUserStatus() == 3 && member.getUserType() != 1) {
                            isAllMuted = false;
                        }
                        // User type 1 is the host. isManager becomes true if that member is this
                        // user and false otherwise, and the host entry moves to the front of the
                        // list.
                        if (member.getUserType() == 1) {
                            if (TextUtils.equals(member.getUserId(), CommonApplication.getApp().getLastUid())) {
                                if (!isManager) {
                                    isManager = true;
                                }
                            } else {
                                isManager = false;
                            }
                            datas.add(0, new ManagerAdapter.DataModel(3, member));
                        } else if (member.getUserType() == 2) {
                            datas.add(new ManagerAdapter.DataModel(3, member));
                        }
                    }
                    // Final layout with this user as host H and members A and B: kind 1, kind 2,
                    // H, A, B, kind 2. A non-host sees kind 2, H, A, B. Members with user types
                    // other than 1 or 2 stay out of the drawer but remain in accounts.
                    datas.add(0, new ManagerAdapter.DataModel(2, null));
                    if (isManager) {
                        datas.add(0, new ManagerAdapter.DataModel(1, null));
                        datas.add(new ManagerAdapter.DataModel(2, null));
                    }
                    // accounts is rebuilt in the same host-first order, so later reads such as the
                    // add-member filter see the fresh list.
                    accounts.clear();
                    for (RoomDetailResult.RoomMember roomMember : roomDetailResult.getRoomUsers()) {
                        if (roomMember.getUserType() == 1) {
                            accounts.add(0, roomMember);
                        } else {
                            accounts.add(roomMember);
                        }
                    }
                    managerAdapter.setIsManager(isManager);
                    managerAdapter.setDatas(datas);
                    managerAdapter.setMuteAllEnabled(!isAllMuted);
                    managerAdapter.notifyDataSetChanged();

                    // Same user status 3 rule as initManagerLayout.
                    List<RoomDetailResult.RoomMember> removeList = new ArrayList<>();
                    for (RoomDetailResult.RoomMember member : accounts) {
                        if (member.getUserStatus() == 3) {
                            removeList.add(member);
                        }
                    }
                    mManageRemoveAdapter.setDatas(removeList);
                    mManageRemoveAdapter.notifyDataSetChanged();
                }
            }
        }, MLog::e);
    }

    /**
     * 通知接收时(拨打状态)
     * 初始化会议界面相关view
     */
    private void showSurfaceLayout() {
        // Runs only from the room detail callback, after initManagerLayout, so manageImg exists by
        // the time startRtc makes it visible.
        surfaceLayout.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) surfaceLayout.findViewById(R.id.recycler_view);
        // initRecyclerView reads accounts, which is filled only once the room detail has arrived.
        initRecyclerView();
        timerText = (TextView) surfaceLayout.findViewById(R.id.timer_text);
        if (isVideo) {
            mCameraControl.setVisibility(View.VISIBLE);
            mSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            mCameraControl.setVisibility(View.GONE);
            mSwitchCamera.setVisibility(View.GONE);
        }
        // Callee path: it rings, enables RTC and the preview after 1 second so the user sees the
        // own camera before answering, shows the accept and later buttons, looks up the caller's
        // name and arms the 45 second auto reject.
        if (action == ACTION_RECEIVE) {
            // 来电状态
            AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
            // Posted through mainHandler, so it is dropped if the screen closes within that
            // second.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rtcInit();
                    startLocalPreview();
                }
            }, 1000);
            mEndTv.setVisibility(View.GONE);
            mReceiveTv.setVisibility(View.VISIBLE);
            mReceiveView.setVisibility(View.VISIBLE);
            mRefuseTv.setVisibility(View.VISIBLE);
            // The initiator lookup runs off the main thread and sets the text on it; the
            // auto-reject countdown does not wait for it. On failure the raw uid stands in for the
            // name.
            Organization.getInstance(this)
                    .getUser(OrgRequestHeaderBuilder.min(), initiatorUid,
                            CommonApplication.getApp().getBaseAppKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<OrganizationUser>(this) {
                        @Override
                        public void onSuccess(OrganizationUser orgUser) throws Exception {
                            timerText.setText(!TextUtils.isEmpty(orgUser.getName()) ? orgUser.getName() : initiatorUid);
                            if(!isVideo) {
                                timerText.setText(String.format(mContext.getString(R.string.av_chat_waiting_team_audio_message), (!TextUtils.isEmpty(orgUser.getName()) ? orgUser.getName() : initiatorUid)));
                            } else {
                                timerText.setText(String.format(mContext.getString(R.string.av_chat_waiting_team_video_message), (!TextUtils.isEmpty(orgUser.getName()) ? orgUser.getName() : initiatorUid)));
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MLog.e(e);
                            e.printStackTrace();
                            if(!isVideo) {
                                timerText.setText(String.format(mContext.getString(R.string.av_chat_waiting_team_audio_message), initiatorUid));
                            } else {
                                timerText.setText(String.format(mContext.getString(R.string.av_chat_waiting_team_video_message), initiatorUid));
                            }
                        }
                    });
            // Accepting cancels this task in onClick, and a successful refuse cancels it too.
            startAutoRejectTask();
        } else {
            mEndTv.setVisibility(View.VISIBLE);
            mReceiveTv.setVisibility(View.GONE);
            mReceiveView.setVisibility(View.GONE);
            mRefuseTv.setVisibility(View.GONE);
            // Other actions skip ringing and go straight to the permission check, which leads to
            // startRtc.
            checkPermission();
        }
    }

    /**
     * Proceeds at once when AVChatManager reports nothing missing. Otherwise it requests the
     * missing permissions, and the answer reaches the annotated handlers below through
     * onRequestPermissionsResult. Granted or denied, both end in startRtc.
     */
    private void checkPermission() {
        List<String> permissionList = AVChatManager.checkPermission(this);
        if (permissionList.isEmpty()) {
            onBasicPermissionSuccess();
        } else {
            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            MPermission
                    .with(AVChatTeamActivity.this)
                    .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                    .permissions(permissions)
                    .request();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.i("TeamAVChatActivity onSaveInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();
        activeCallingNotifier(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeCallingNotifier(false);
        // Applied again on each resume, so the screen stays on while the meeting is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the whiteboard view resume whatever it holds while the screen comes back.
        mWhiteBoard.resume();
    }


    /**
     * Back closes one layer at a time: first the whiteboard, then the removal list, then the
     * drawer. Only when none of them is open does it leave the meeting through quitRoom.
     */
    @Override
    public void onBackPressed() {
        if (mWhiteBoard.isShowing()) {
            hideWhiteBoard();
            return;
        }
        if (mViewSwitcher.getDisplayedChild() == 1) {
            showSwitherDisplay(0);
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            return;
        }

        quitRoom();
    }

    /**
     * Hands the result to MPermission, which calls the method annotated with
     * BASIC_PERMISSION_REQUEST_CODE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MPermission.onRequestPermissionsResult(AVChatTeamActivity.this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        onPermissionChecked();
    }

    /**
     * Denial and never-ask-again both join the room anyway, after a toast, so the meeting goes on
     * without the refused devices.
     */
    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        Toast.makeText(this, R.string.av_chat_permission_failed, Toast.LENGTH_SHORT).show();
        onPermissionChecked();
    }

    private void onPermissionChecked() {
        startRtc();
    }


    /**
     * Ignores the local account held by AVChatCache; the own tile is updated by
     * updateSelfItemVideoState instead.
     */
    private void onVideoLive(String account) {
        if (account.equals(AVChatCache.instance().getAccount())) {
            return;
        }
        notifyVideoLiveChanged(account, true);

    }

    private void onVideoLiveEnd(String account) {
        if (account.equals(AVChatCache.instance().getAccount())) {
            return;
        }
        notifyVideoLiveChanged(account, false);
    }

    /**
     * Strips accountSuffix to find the tile, so the account must contain it or substring throws.
     */
    private void notifyVideoLiveChanged(String account, boolean isLive) {
        int index = getItemIndex(account.substring(0,account.indexOf(accountSuffix)));
        if (index >= 0) {
            AVChatTeamItem item = data.get(index);
            // In an audio meeting videoLive is forced to false, whatever the notice says.
            item.videoLive = isVideo ? isLive : isVideo;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Linear search by exact bare user id. It returns the first match's position, or -1 when no
     * tile matches.
     */
    private int getItemIndex(String account) {
        int index = 0;
        boolean find = false;
        for (AVChatTeamItem item : data) {
            if (item.account.equals(account)) {
                find = true;
                break;
            }
            index++;
        }
        if (find) {
            return index;
        } else {
            return -1;
        }
    }

    /**
     * One tile per member, in accounts order. The own tile starts at state 1, so the unanswered
     * check never marks it.
     */
    private void initRecyclerView() {
        data = new ArrayList<>(accounts.size());
        for (RoomDetailResult.RoomMember roomMember : accounts) {
            if(TextUtils.equals(roomMember.getUserId(), CommonApplication.getApp().getLastUid())){
                // The fourth argument is whether this member's sound status is 2.
                AVChatTeamItem item = new AVChatTeamItem(1, teamId,
                        CommonApplication.getApp().getLastUid(), roomMember.getUserSoundStatus() == 2);
                item.state = 1;
                data.add(item);
            }else {
                data.add(new AVChatTeamItem(1, teamId, roomMember.getUserId(), roomMember.getUserSoundStatus() == 2));
            }
        }
        adapter = new AVChatTeamAdapter(recyclerView, data);
        adapter.setOnItemClickListener(new BaseMultiItemFetchLoadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AVChatTeamItem data) {
                clickListItem(data);
            }
        });
        recyclerView.setAdapter(adapter);
        // Fewer than five members use 2 columns, five or more use 3. Example: 4 members make a 2
        // by 2 grid, and 7 members make a 3-column grid of three rows.
        int spanCount = (accounts.size() < 5) ? 2 : 3;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
    }

    /**
     * Moves one stream to the full-screen renderer; in an audio meeting taps are ignored. The
     * overlay icons are hidden while full screen.
     */
    private void clickListItem(AVChatTeamItem data) {
        if (!isVideo) {
            return;
        }
        mMinimizeIcon.setVisibility(View.GONE);
        manageImg.setVisibility(View.GONE);
        mFullViewContainer.setVisibility(View.VISIBLE);
        fullAccount = data.account + accountSuffix;
        // The stream is first unbound from its tile by passing a null renderer, then bound to
        // mFullRender with mode 2. exitFullScreen reverses this.
        if (TextUtils.equals(data.account, CommonApplication.getApp().getLastUid())) {
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            // 设置全屏
            AVChatManager.getInstance().setupLocalVideoRender(mFullRender, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(fullAccount, null, false, 0);
            AVChatManager.getInstance().setupRemoteVideoRender(fullAccount, mFullRender, false, 2);
        }
        // Puts the full-screen surface above the tile surfaces beneath it.
        mFullRender.setZOrderMediaOverlay(true);
        mFullRender.setVisibility(View.VISIBLE);
    }

    /**
     * Removes only the posted instance; does nothing when none was ever created.
     */
    private void cancelAutoRejectTask() {
        if (autoRejectTask != null) {
            mainHandler.removeCallbacks(autoRejectTask);
        }
    }

    /**
     * After 45 seconds it stops the ring, shows the time-out toast and calls refuse, which closes
     * the screen only if the server accepts the reject.
     */
    private void startAutoRejectTask() {
        if (autoRejectTask == null) {
            autoRejectTask = new Runnable() {
                @Override
                public void run() {
                    AVChatSoundPlayer.instance().stop();
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_answer_time_out, Toast.LENGTH_SHORT).show();
                    refuse();
                }
            };
        }
        // Posting again after a cancel reuses the same Runnable instance.
        mainHandler.postDelayed(autoRejectTask, AUTO_REJECT_CALL_TIMEOUT);
    }

    /**
     * 0 slides back to the management list and 1 slides in the removal list, each with matching in
     * and out animations; any other value does nothing.
     */
    private void showSwitherDisplay(int which) {
        if (which == 0) {
            mViewSwitcher.setInAnimation(this, R.anim.av_chat_anim_swither_left_in);
            mViewSwitcher.setOutAnimation(this, R.anim.av_chat_anim_swither_right_out);
            mViewSwitcher.setDisplayedChild(0);
        } else if (which == 1) {
            mViewSwitcher.setInAnimation(this, R.anim.av_chat_anim_swither_right_in);
            mViewSwitcher.setOutAnimation(this, R.anim.av_chat_anim_swither_left_out);
            mViewSwitcher.setDisplayedChild(1);
        }
    }

    // 收集已接通成员的远端静音状态
    private void disableUserAudio() {
        List<Pair<String, Boolean>> micData = new ArrayList<>();
        for (AVChatTeamItem item : data) {
            if (item.state == 1 &&
                    !AVChatCache.instance().getAccount().equals(item.account)) {
                micData.add(new Pair<>(item.account, AVChatManager.getInstance().isRemoteAudioMuted(item.account)));
            }
        }
    }

    /**
     * Same rule as notifyVideoLiveChanged, applied to the own tile, which is found by bare uid.
     */
    private void updateSelfItemVideoState(boolean isLive) {
        // update self isLive
        int index = getItemIndex(CommonApplication.getApp().getLastUid());
        if (index >= 0) {
            AVChatTeamItem item = data.get(index);
            item.videoLive = isVideo ? isLive : isVideo;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Set in onIntent from the launch intent. The ringing screen shows it in place of a name when
     * the name lookup fails or returns an empty name.
     */
    private String initiatorUid;

    /**
     * Invites only ids not already in accounts, sent as one comma-joined string. Example: with
     * members a and b, a selection of b, c and d sends c,d. When every selected id is already a
     * member, nothing is sent. New tiles appear through the INVITE notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddMemberEvent event) {
        if (event == null || event.getSelects() == null) {
            return;
        }
        // 添加多人
        String[] selects = event.getSelects();
        List<String> container = new ArrayList<>();
        for (RoomDetailResult.RoomMember roomMember : accounts) {
            container.add(roomMember.getUserId());
        }
        List<String> result = new ArrayList<>();
        for (String item : selects) {
            if (!container.contains(item)) {
                result.add(item);
            }
        }
        if (result.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.size(); i++) {
                String id = result.get(i);
                // No comma after the last id, so c and d become c,d.
                if (i == result.size() - 1) {
                    sb.append(id);
                } else {
                    sb.append(id + ",");
                }
            }
            showLoading();
            Map<String, Object> map = new HashMap<>();
            map.put("userId", CommonApplication.getApp().getLastUid());
            map.put("roomId", roomId);
            map.put("targetUserIds", sb.toString());
            // 发送邀请多人的信息
            AVChatBean.getInstance().getClient(this).invite(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .subscribe(new Consumer<Result<Value>>() {
                        @Override
                        public void accept(Result<Value> valueResult) throws Exception {
                            hideLoading();
                            if (valueResult.getErrorCode() != 0) {
                                Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, MLog::e);
        }
    }

    /**
     * 处理会议通知
     * 会议结束、成员加入退出、静音、移除、邀请、重拨、主持人变更、白板
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AVChatGroupNoticeEvent event) {
        // Notice bodies are JSON with roomId, operation and targetUserIds. Everything runs inside
        // one try, so a malformed body or a missing targetUserIds array lands in the catch and the
        // notice is dropped.
        final IMMessage message = event.getNoticeMessage();
        try {
            JSONObject jsonObject = new JSONObject(message.getBody());
            String noticeRoomId = jsonObject.optString("roomId");
            String operation = jsonObject.optString("operation");
            // 获取targetUserIds
            JSONArray targetUserIds = jsonObject.optJSONArray("targetUserIds");
            final ArrayList<String> userIds = new ArrayList<>();
            for (int i = 0; i < targetUserIds.length(); i++) {
                String value = (String) targetUserIds.get(i);
                userIds.add(value);
            }
            // Notices for other rooms are ignored, but only after the body has been parsed.
            if(!TextUtils.equals(noticeRoomId, roomId)){
                return;
            }
            if (TextUtils.equals(operation, "END")) {
                // 会议结束
                if (TextUtils.equals(noticeRoomId, roomId)) {
                    finish();
                }
            }else if (TextUtils.equals(operation, "JOIN")
                    || TextUtils.equals(operation, "QUIT")
                    || TextUtils.equals(operation, "REJECT")
                    || TextUtils.equals(operation, "INVITE")
                    || TextUtils.equals(operation, "KICK_OUT")
                    || TextUtils.equals(operation, "MUTE")
                    || TextUtils.equals(operation, "MUTE_ALL")
                    || TextUtils.equals(operation, "MUTE_SELF")
                    || TextUtils.equals(operation, "REDIAL")
                    || TextUtils.equals(operation, "UNMUTE")
            ) {
                // MUTE_SELF and UNMUTE mark the sender's tile, taken from the message's FId; MUTE
                // and MUTE_ALL mark every tile listed in targetUserIds.
                if (TextUtils.equals(operation, "MUTE_SELF")) {
                    for (int i = 0; i < data.size(); i++) {
                        AVChatTeamItem item = data.get(i);
                        if (TextUtils.equals(message.getFId(), item.account)) {
                            item.isMuted = true;
                            adapter.notifyItemChanged(i);
                        }
                    }
                } else if (TextUtils.equals(operation, "MUTE")) {
                    for (int i = 0; i < data.size(); i++) {
                        AVChatTeamItem item = data.get(i);
                        if (userIds.contains(item.account)) {
                            item.isMuted = true;
                            adapter.notifyItemChanged(i);
                        }
                    }
                    // When this user is a target, the local mic is muted directly and the icon
                    // updated; no muteSelf request is sent.
                    if(userIds.contains(CommonApplication.getApp().getLastUid())){
                        mMicBox.setBackgroundResource(R.drawable.ic_av_chat_mic_c);
                        microphoneMute = true;
                        AVChatManager.getInstance().muteLocalAudio(microphoneMute);
                        Toast.makeText(this, R.string.av_chat_mute_by_manager, Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.equals(operation, "UNMUTE")) {
                    for (int i = 0; i < data.size(); i++) {
                        AVChatTeamItem item = data.get(i);
                        if (TextUtils.equals(message.getFId(), item.account)) {
                            item.isMuted = false;
                            adapter.notifyItemChanged(i);
                        }
                    }
                } else if (TextUtils.equals(operation, "MUTE_ALL")) {
                    for (int i = 0; i < data.size(); i++) {
                        AVChatTeamItem item = data.get(i);
                        if (userIds.contains(item.account)) {
                            item.isMuted = true;
                            adapter.notifyItemChanged(i);
                        }
                    }
                    // The host is not muted locally by MUTE_ALL, even if its id is listed.
                    if(!isManager && userIds.contains(CommonApplication.getApp().getLastUid())) {
                        mMicBox.setBackgroundResource(R.drawable.ic_av_chat_mic_c);
                        microphoneMute = true;
                        AVChatManager.getInstance().muteLocalAudio(microphoneMute);
                        Toast.makeText(this, R.string.av_chat_mute_by_manager, Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.equals(operation, "KICK_OUT")) {
                    // A kicked user closes the meeting at once and skips the drawer refresh.
                    if (userIds.contains(CommonApplication.getApp().getLastUid())) {
                        Toast.makeText(this, R.string.av_chat_remove_meeting, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    List<AVChatTeamItem> removeResult = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        AVChatTeamItem item = data.get(i);
                        for (String account : userIds) {
                            if (TextUtils.equals(account, item.account)) {
                                removeResult.add(item);
                            }
                        }
                    }
                    // The grid is rebuilt instead of animated when a removal crosses from 3
                    // columns to 2. Example: 6 tiles minus 2 kicked leaves 4, so reInitAdapter
                    // switches to 2 columns; 8 minus 2 leaves 6, and removeData removes the tiles
                    // one by one.
                    if (data.size() > 4 && data.size() - removeResult.size() < 5) {
                        data.removeAll(removeResult);
                        reInitAdapter();
                    } else {
                        removeData(removeResult);
                    }
                } else if (TextUtils.equals(operation, "INVITE")) {
                    // Same threshold for invites: 3 tiles plus 2 invited makes 5, so the grid is
                    // rebuilt with 3 columns. 2 tiles plus 1 stays under 5, so tiles are appended
                    // through the adapter.
                    if (data.size() < 5 && data.size() + userIds.size() > 4) {
                        for (String account : userIds) {
                            data.add(new AVChatTeamItem(1, teamId, account, false));
                        }
                        reInitAdapter();
                    } else {
                        for (String account : userIds) {
                            adapter.add(data.size(), new AVChatTeamItem(1, teamId, account, false));
                        }
                    }
                } else if(TextUtils.equals(operation, "REJECT")) {
                    // A REJECT that arrives while the screen is already closing is ignored; one
                    // naming this user closes the screen with the time-out toast.
                    if(isFinishing()){
                        return;
                    }
                    if(userIds.contains(CommonApplication.getApp().getLastUid())){
                        Toast.makeText(this,R.string.av_chat_answer_time_out, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                // Every listed operation that did not return above ends here, so the drawer
                // reflects the server after the change.
                refreshManageInterface();
            } else if (TextUtils.equals(operation, "ADMIN_CHANGED")) {
                // Only the new host acts on a host transfer; refreshManageInterface recomputes
                // isManager.
                if (userIds.contains(CommonApplication.getApp().getLastUid())) {
                    // 管理员转让
                    Toast.makeText(AVChatTeamActivity.this, "您已经成为会议主持人", Toast.LENGTH_SHORT).show();
                    refreshManageInterface();
                }
            } else if (TextUtils.equals(operation, "WHITEBOARD_CREATE")) {
                // Records the new board and its sender as creator, then joins it; joinRTSSession
                // does nothing until the AV join has set chatId.
                mWhiteBoardId = jsonObject.optString("whiteboardId");
                mWhiteBoardCreator = message.getFId();
                joinRTSSession(mWhiteBoardId);
                refreshManageInterface();
                if (!TextUtils.equals(mWhiteBoardCreator, CommonApplication.getApp().getLastUid())) {
                    // The name lookup runs off the main thread and the toast comes on it. The
                    // creator itself gets no toast. On failure the raw uid stands in for the name.
                    Organization.getInstance(this)
                            .getUser(OrgRequestHeaderBuilder.min(), mWhiteBoardCreator,
                                    CommonApplication.getApp().getBaseAppKey())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new OrgObserver<OrganizationUser>(this) {
                                @Override
                                public void onSuccess(OrganizationUser orgUser) throws Exception {
                                    Toast.makeText(AVChatTeamActivity.this, String.
                                            format(getString(R.string.av_chat_invite_whiteboard_success),
                                                    (!TextUtils.isEmpty(orgUser.getName()) ? orgUser.getName() : mWhiteBoardCreator)),
                                            Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    MLog.e(e);
                                    e.printStackTrace();
                                    Toast.makeText(AVChatTeamActivity.this, String.
                                            format(getString(R.string.av_chat_invite_whiteboard_success), mWhiteBoardCreator), Toast.LENGTH_LONG).show();
                                }
                            });
                }
            } else if (TextUtils.equals(operation, "WHITEBOARD_DISCARD")) {
                // Leaves and hides the board locally and refreshes the drawer.
                closeWhiteBoardSession();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no board id is known. Otherwise it leaves the RTS session without waiting
     * for the result, closes and hides the board view and refreshes the drawer.
     */
    private void closeWhiteBoardSession() {
        if (TextUtils.isEmpty(mWhiteBoardId)) {
            return;
        }
        RTSManager2.getInstance().leaveSession(mWhiteBoardId, new RTSCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
        // Runs right after leaveSession is requested, not from its callback, so the view closes
        // even if leaving fails.
        mWhiteBoard.closeSession();
        hideWhiteBoard();
        refreshManageInterface();
    }

    /**
     * Builds a new adapter and layout manager over the same data so the column count follows the
     * tile count, using the same 2-or-3 rule as initRecyclerView. After 200 ms every stream is
     * bound again: the own preview through startLocalPreview, and each remote tile with videoLive
     * through onAVChatUserJoined, each first unbound with a null renderer.
     */
    private void reInitAdapter() {
        int spanCount = (data.size() < 5) ? 2 : 3;
        adapter = new AVChatTeamAdapter(recyclerView, data);
        // The click handler is attached again, because the new adapter starts without one.
        adapter.setOnItemClickListener(this::clickListItem);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // 200毫秒之后重新绑定视频画面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (AVChatTeamItem item : data) {
                    if (TextUtils.equals(item.account, CommonApplication.getApp().getLastUid())) {
                        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
                        startLocalPreview();
                    } else {
                        if (item.videoLive) {
                            AVChatManager.getInstance().setupRemoteVideoRender(item.account + accountSuffix, null, false, 0);
                            onAVChatUserJoined(item.account);
                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * Removes, through the adapter, the first tile in data that also appears in removeResult. It
     * recurses while data still holds any entry of removeResult.
     */
    private void removeData(List<AVChatTeamItem> removeResult) {
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            AVChatTeamItem item = data.get(i);
            if (removeResult.contains(item)) {
                position = i;
                break;
            }
        }
        if (position > -1) {
            adapter.remove(position);
            // Example: with data A, B, C, D and removeResult B, D, the first call removes position
            // 1. The recursive call then finds D at position 2 and removes it, after which the
            // disjoint check stops the recursion.
            if (!Collections.disjoint(data, removeResult)) {
                removeData(removeResult);
            }
        }
    }

    /**
     * Asks the server to unmute this user. The local mic and icon change only on a zero error
     * code, so a failed call leaves the mute in place.
     */
    private void relieveSelf() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);
        AVChatBean.getInstance().getClient(this).unmute(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                if (valueResult.getErrorCode() == 0) {
                    microphoneMute = false;
                    AVChatManager.getInstance().muteLocalAudio(microphoneMute);
                    mMicBox.setBackgroundResource(R.drawable.ic_av_chat_mic_n);
                } else {
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                }
            }
        }, MLog::e);
    }

    /**
     * Asks the server to mute this user; used by onClick after the join and by preControl. The
     * local mic and icon change only on a zero error code.
     */
    private void muteSelf() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);
        AVChatBean.getInstance().getClient(this).muteSelf(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                if (valueResult.getErrorCode() == 0) {
                    microphoneMute = true;
                    AVChatManager.getInstance().muteLocalAudio(microphoneMute);
                    mMicBox.setBackgroundResource(R.drawable.ic_av_chat_mic_c);
                } else {
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                }
            }
        }, MLog::e);
    }
    // 网络监听
    private Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // When the IM status means the client will not log back in on its own, the ring stops
            // and the meeting is left through quitRoom. Registered in onCreate's callback and
            // removed in onDestroy.
            if (code.wontAutoLogin()) {
                AVChatSoundPlayer.instance().stop();
                quitRoom();
            }
        }
    };

    /**
     * Coming back from the background ends the floating-window binding made by moveToBack.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(isWindowServiceBinded){
            unbindService(mWindowServiceConnection);
            isWindowServiceBinded = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_av_video_refuse) {
            refuse();
        } else if (id == R.id.btn_av_video_end) {
            quitRoom();
        } else if (id == R.id.btn_av_video_receive) {
            // Accept: stop ringing, cancel the auto reject, then run the same permission check the
            // other actions use, which leads to startRtc.
            AVChatSoundPlayer.instance().stop();
            cancelAutoRejectTask();
            checkPermission();
        } else if (id == R.id.img_av_chat_switch_camera) {
            // Uses the capturer made in rtcInit.
            mVideoCapturer.switchCamera();
        } else if (id == R.id.check_av_video_white_board) {
            creatRTSRoom();
        } else if (id == R.id.check_av_video_speaker) {
            // Toggles the loudspeaker; the icon follows the new state.
            speakerMode = !speakerMode;
            AVChatManager.getInstance().setSpeaker(speakerMode);
            mSpeakerBox.setBackgroundResource(speakerMode ? R.drawable.ic_av_chat_speaker_c : R.drawable.ic_av_chat_speaker_n);
        } else if (id == R.id.check_av_video_mic) {
            if (!joinedRoom) {
                // 没有参会之前，可以控制静音状态
                microphoneMute = !microphoneMute;
                mMicBox.setBackgroundResource(microphoneMute ? R.drawable.ic_av_chat_mic_c : R.drawable.ic_av_chat_mic_n);
                return;
            }
            // 判断开始状态和值
            if (!microphoneMute) {
                // After the join, the flag changes only when the server confirms, inside muteSelf
                // or relieveSelf.
                muteSelf();
            } else {
                relieveSelf();
            }
        }else if (id == R.id.check_av_video_camera) {
            // The camera change takes effect locally at once; the own tile and the switch-camera
            // button follow. Once joined, other members are told by a control command; before
            // that, preControl sends the off command after the join.
            videoMute = !videoMute;
            AVChatManager.getInstance().muteLocalVideo(videoMute);
            mCameraBox.setBackgroundResource(videoMute ? R.drawable.ic_av_chat_camera_n : R.drawable.ic_av_chat_camera_c);
            // 更改isLive数值
            updateSelfItemVideoState(!videoMute);
            mSwitchCamera.setVisibility(videoMute ? View.GONE : View.VISIBLE);
            if (joinedRoom) {
                AVChatManager.getInstance().sendControlCommand(chatId, videoMute ?
                        AVChatControlCommand.NOTIFY_VIDEO_OFF : AVChatControlCommand.NOTIFY_VIDEO_ON, null);
            }
        } else if (id == R.id.av_chat_remove_nav_back) {
            backToManageList();
        } else if (id == R.id.img_av_team_nav) {
            moveToBack();
        } else if (id == R.id.av_chat_fullscreen_exit) {
            exitFullScreen();
        }
    }

    /**
     * Needs the floating-window permission and only toasts without it. The window service gets the
     * elapsed seconds and whether the clock has started (seconds above 0), then the task goes to
     * the background while the meeting keeps running.
     */
    private void moveToBack() {
        if(!RomUtils.checkFloatWindowPermission(this)) {
            Toast.makeText(this, R.string.av_chat_permission_float_window, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AVChatWindowService.class);
        intent.putExtra(AVChatWindowService.BASE_TIME, seconds);
        intent.putExtra(AVChatWindowService.FROM, AVChatWindowService.FROM_MULTIPLE);
        // seconds is 0 only until the clock has advanced, so a meeting still ringing is reported
        // as not connected.
        intent.putExtra(AVChatWindowService.CONNECTED, seconds > 0);
        bindService(intent, mWindowServiceConnection, Context.BIND_AUTO_CREATE);
        isWindowServiceBinded = true;
        moveTaskToBack(true);
    }

    /**
     * Reverses clickListItem: it unbinds the full-screen stream and binds it back to its tile, the
     * local one through startLocalPreview and a remote one through onAVChatUserJoined with the
     * suffixed account. It then restores the icons and hides the full-screen surface.
     */
    private void exitFullScreen() {
        String account = fullAccount.substring(0,fullAccount.indexOf(accountSuffix));
        if (TextUtils.equals(account, CommonApplication.getApp().getLastUid())) {
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            startLocalPreview();
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(fullAccount, null, false, 0);
            onAVChatUserJoined(fullAccount);
        }
        manageImg.setVisibility(View.VISIBLE);
        mMinimizeIcon.setVisibility(View.VISIBLE);
        mFullRender.setZOrderMediaOverlay(false);
        mFullRender.setVisibility(View.GONE);
        mFullViewContainer.setVisibility(View.GONE);
    }

    /**
     * Three cases. A running session is just shown; an open board created by someone else is
     * joined; otherwise a new session is created and reported to the server. The new session is
     * not joined here; that is left to the WHITEBOARD_CREATE branch of onEvent.
     */
    private void creatRTSRoom() {
        if (mWhiteBoard.isRTSStarted()) {
            showWhiteBoard();
            return;
        }
        if (!TextUtils.equals(CommonApplication.getApp().getLastUid(), mWhiteBoardCreator) &&
                mWhiteBoardStatus == 1 && !TextUtils.isEmpty(mWhiteBoardId)) {
            // 加入会话
            joinRTSSession(mWhiteBoardId);
            return;
        }
        // A random UUID with its dashes removed, which leaves 32 hex characters, serves as the
        // session id.
        final String sessionId = UUID.randomUUID().toString().replaceAll("-", "");
        //创建会话
        RTSManager2.getInstance().createSession(sessionId, "", new RTSCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 启动成功通知服务器
                Map<String, Object> map = new HashMap<>();
                map.put("userId", CommonApplication.getApp().getLastUid());
                map.put("roomId", roomId);
                map.put("whiteboardId", sessionId);
                AVChatBean.getInstance().getClient(AVChatTeamActivity.this)
                        .whiteboard(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                MLog.d("create whiteboard failed");
                                Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                            }
                        }).subscribe(new Consumer<Result<Value>>() {
                    @Override
                    public void accept(Result<Value> valueResult) throws Exception {
                        if (valueResult.getErrorCode() == 0) {
                            MLog.d("create whiteboard success");
                            Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_create_whiteboard_success, Toast.LENGTH_LONG).show();
                        } else {
                            MLog.d("create whiteboard failed:" + valueResult.getErrorMsg() + "(" + valueResult.getErrorCode() + ")");
                            Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, MLog::e);
            }

            @Override
            public void onFailed(int code) {
                MLog.d("start rts failed:" + code);
                Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                MLog.d("start rts exception");
                Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns at once while chatId is 0, so a board is joined only after joinRoom2 has succeeded.
     * On success the board is initialised with the session and the recorded creator and then
     * shown; failures are only logged.
     */
    private void joinRTSSession(final String sessionId) {
        if (chatId == 0) {
            return;
        }
        MLog.d("joinRTSSession");
        RTSManager2.getInstance().joinSession(sessionId, true, new RTSCallback<RTSData>() {
            @Override
            public void onSuccess(RTSData data) {
                MLog.d("join whiteboard success");
                mWhiteBoard.init(sessionId, mWhiteBoardCreator);
                showWhiteBoard();
            }

            @Override
            public void onFailed(int code) {
                MLog.d("join whiteboard failed:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                MLog.d("join whiteboard onException");
            }
        });
    }

    /**
     * Switches to landscape and shows the board 200 ms later, after the rotation request. It hides
     * the overlay icons and any full-screen video, sets needGone on every tile and redraws the
     * grid.
     */
    @Override
    public void showWhiteBoard() {
        if (!mWhiteBoard.isShowing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWhiteBoard.show();
                }
            }, 200);
            manageImg.setVisibility(View.GONE);
            mMinimizeIcon.setVisibility(View.GONE);
            mFullRender.setZOrderMediaOverlay(false);
            mFullRender.setVisibility(View.GONE);
            mFullViewContainer.setVisibility(View.GONE);
            for (AVChatTeamItem item : data) {
                item.needGone = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses showWhiteBoard: portrait, board hidden, icons back, needGone cleared on every tile
     * and the grid redrawn.
     */
    @Override
    public void hideWhiteBoard() {
        if (mWhiteBoard.isShowing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mWhiteBoard.hide();
            manageImg.setVisibility(View.VISIBLE);
            mMinimizeIcon.setVisibility(View.VISIBLE);
            for (AVChatTeamItem item : data) {
                item.needGone = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server to discard the current board; quitRoom calls it when this user created the
     * board, and so does the whiteboard listener. It does not leave the RTS session;
     * closeWhiteBoardSession does that when the WHITEBOARD_DISCARD notice arrives.
     */
    @Override
    public void endWhiteBoard() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);
        map.put("whiteboardId", mWhiteBoardId);
        AVChatBean.getInstance().getClient(this).discard(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                if (valueResult.getErrorCode() != 0) {
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                }
            }
        }, MLog::e);
    }

    /**
     * Opens the file list for a result; onActivityResult passes the chosen Document to the board.
     */
    @Override
    public void openDoc() {
        FileListActivity.startForResult(this);
    }

    /**
     * The document is loaded only while an RTS session runs; a result that arrives after the board
     * has closed is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FileListActivity.REQUEST_CODE && resultCode == RESULT_OK && mWhiteBoard.isRTSStarted()) {
            mWhiteBoard.openDocument((Document) data.getSerializableExtra(Document.EXTRA));
        }
    }


    private void backToManageList() {
        showSwitherDisplay(0);
    }

    /**
     * Rejects the invitation on the server. Only a zero error code stops the ring, cancels the
     * auto reject and closes the screen; on failure the user stays on the ringing screen with a
     * toast.
     */
    private void refuse() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", CommonApplication.getApp().getLastUid());
        map.put("roomId", roomId);

        AVChatBean.getInstance().getClient(this).reject(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new Consumer<Result<Value>>() {
            @Override
            public void accept(Result<Value> valueResult) throws Exception {
                if (valueResult.getErrorCode() == 0) {
                    AVChatSoundPlayer.instance().stop();
                    cancelAutoRejectTask();
                    finish();
                } else {
                    Toast.makeText(AVChatTeamActivity.this, R.string.av_chat_operation_tips, Toast.LENGTH_SHORT).show();
                }
            }
        }, MLog::e);
    }

    /**
     * Reads the state extra of ACTION_HEADSET_PLUG, where 1 means plugged in: the loudspeaker is
     * turned off and the icon updated. Unplugging (0) leaves the speaker setting as it is.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    // 拔出
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // 插入
                    speakerMode = false;
                    AVChatManager.getInstance().setSpeaker(speakerMode);
                    mSpeakerBox.setBackgroundResource(speakerMode ?
                            R.drawable.ic_av_chat_speaker_c : R.drawable.ic_av_chat_speaker_n);
                }
            }
        }
    }
}
