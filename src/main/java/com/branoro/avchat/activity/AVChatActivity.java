/*
 * Hosts a one-to-one call. onCreate reads the extras written by one of the two launch methods,
 * builds AVChatUI over the content view, registers three call observers and starts either an
 * outgoing call or the incoming-call screen. Callee acknowledgements and hang-ups for the current
 * chat id, and audio-to-video switches, are forwarded to AVChatUI, and a whiteboard invitation
 * event is accepted on the main thread. moveToBack binds AVChatWindowService to keep a floating
 * window while the task is in the background, and onResume unbinds it. onDestroy undoes the
 * observer registrations and the chatting flag.
 */
package com.branoro.avchat.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.branoro.avchat.R;
import com.branoro.avchat.common.AVChatProfile;
import com.branoro.avchat.common.AVChatUI;
import com.branoro.avchat.event.RTSIncomingEvent;
import com.branoro.avchat.service.AVChatWindowService;
import com.branoro.avchat.util.RomUtils;
import com.branoro.commonui.activity.BaseActivity;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一对一音视频通话页（发起或接听）：界面与操作在 AVChatUI，这里接收对方的应答、挂断、切换与白板邀请，
 * 最小化为悬浮窗。
 */
public class AVChatActivity extends BaseActivity {
    private static final String KEY_SID = "sid";
    private static final String KEY_ROOM_ID = "roomId";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NAME = "name";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_CHAT_ID = "chatId";

    private AVChatUI avChatUI;
    private boolean isWindowServiceBinded;

    /** 发起通话（source 1） */
    public static void launch(Context context, String sid, String roomId, AVChatType type, String account, String name, int source) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. No chat id is
        // passed, so AVChatUI keeps 0 until the call request succeeds.
        context.startActivity(new Intent(context, AVChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(KEY_SID, sid).putExtra(KEY_ROOM_ID, roomId).putExtra(KEY_TYPE, type)
                .putExtra(KEY_ACCOUNT, account).putExtra(KEY_NAME, name).putExtra(KEY_SOURCE, source));
    }

    /** 来电（source 0），房间号随呼叫带来 */
    public static void launch(Context context, AVChatData data, String name, int source) {
        // The room id travels in the call's extra field, which outGoingCalling fills from its own
        // room id. The chat id is kept so the observers can match events to this call.
        context.startActivity(new Intent(context, AVChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(KEY_ROOM_ID, data.getExtra()).putExtra(KEY_TYPE, data.getChatType()).putExtra(KEY_CHAT_ID, data.getChatId())
                .putExtra(KEY_ACCOUNT, data.getAccount()).putExtra(KEY_NAME, name).putExtra(KEY_SOURCE, source));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_chat);
        Intent intent = getIntent();
        String account = intent.getStringExtra(KEY_ACCOUNT);
        // Without an account the page closes before avChatUI exists. onDestroy then skips the
        // observer removal, since nothing was registered.
        if (account == null) {
            finish();
            return;
        }
        String roomId = intent.getStringExtra(KEY_ROOM_ID);
        AVChatType type = (AVChatType) intent.getSerializableExtra(KEY_TYPE);
        avChatUI = new AVChatUI(this, findViewById(android.R.id.content), account, roomId);
        // The chatting flag and the three observers are set only after the UI exists, and
        // onDestroy clears them together.
        AVChatProfile.getInstance().setAVChatting(true);
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, true);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, true);
        AVChatManager.getInstance().observeControlNotification(controlObserver, true);
        findViewById(R.id.btn_av_chat_switch_video).setOnClickListener(v -> avChatUI.audioSwitchVideo());
        // Source 1 means outgoing; any other value, including a missing extra, is treated as
        // incoming.
        if (intent.getIntExtra(KEY_SOURCE, 0) == 1) {
            avChatUI.outGoingCalling(type);
        } else {
            // Rebuilds the call data from the extras; a missing chat id becomes 0.
            avChatUI.inComingCalling(new AVChatData(intent.getLongExtra(KEY_CHAT_ID, 0), account, type, roomId));
        }
    }

    private final Observer<AVChatCalleeAckEvent> calleeAckObserver = event -> {
        // Events for other chat ids are ignored. During an outgoing call the id stays 0 until
        // call2 succeeds, so only events carrying 0 match before then.
        if (event.getChatId() != avChatUI.getChatId()) {
            return;
        }
        if (event.isAgree()) {
            avChatUI.onCallConnected();
        } else {
            // Refusal and hang-up both end through closeSession, which quits the room and finishes
            // this page.
            Toast.makeText(this, R.string.av_chat_peer_refused, Toast.LENGTH_SHORT).show();
            avChatUI.closeSession();
        }
    };

    private final Observer<AVChatCommonEvent> hangUpObserver = event -> {
        if (event.getChatId() == avChatUI.getChatId()) {
            Toast.makeText(this, R.string.av_chat_peer_hung_up, Toast.LENGTH_SHORT).show();
            avChatUI.closeSession();
        }
    };

    private final Observer<AVChatControlEvent> controlObserver = event -> {
        // Only the audio-to-video command is handled; all other control commands are dropped.
        if (event.getControlCommand() == AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO) {
            avChatUI.onAudioToVideo();
        }
    };

    /** 对方发起的白板 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RTSIncomingEvent event) {
        avChatUI.getWhiteBoard().acceptRTS(event.getRtsData());
    }

    /** 最小化为悬浮窗，点悬浮窗回到本页 */
    public void moveToBack(long base) {
        // Without overlay permission, a toast is shown and the page stays in front.
        if (!RomUtils.checkFloatWindowPermission(this)) {
            Toast.makeText(this, R.string.av_chat_permission_float_window, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AVChatWindowService.class);
        intent.putExtra(AVChatWindowService.BASE_TIME, base);
        intent.putExtra(AVChatWindowService.FROM, AVChatWindowService.FROM_SINGLE);
        // base is the call timer base; a positive value marks the call as connected and 0 as not
        // connected.
        intent.putExtra(AVChatWindowService.CONNECTED, base > 0);
        // BIND_AUTO_CREATE creates the service and keeps it alive while this binding exists.
        bindService(intent, windowServiceConnection, Context.BIND_AUTO_CREATE);
        isWindowServiceBinded = true;
        moveTaskToBack(true);
    }

    /**
     * The callbacks are empty; the connection exists only to hold the binding.
     */
    private final ServiceConnection windowServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the page drops the floating window's binding.
        unbindWindow();
    }

    private void unbindWindow() {
        // The flag stops unbindService from running twice, which would throw
        // IllegalArgumentException.
        if (isWindowServiceBinded) {
            unbindService(windowServiceConnection);
            isWindowServiceBinded = false;
        }
    }

    @Override
    protected void onDestroy() {
        unbindWindow();
        if (avChatUI != null) {
            AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, false);
            AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, false);
            AVChatManager.getInstance().observeControlNotification(controlObserver, false);
            AVChatProfile.getInstance().setAVChatting(false);
        }
        super.onDestroy();
    }
}
