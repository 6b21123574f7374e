/*
 * Runs a two-party whiteboard drawing session over the RTS SDK inside an audio/video chat screen.
 * An outgoing session starts through outGoing, which calls RTSManager.start with a single data
 * tunnel, stores the returned session id and registers the callee-ack and common observers. An
 * incoming session enters through acceptRTS, which records the local session id and registers the
 * online-ack and common observers once accept succeeds. Received tunnel data is decoded and handed
 * to TransactionCenter, while toolbar clicks act on the DoodleView. Hang-up, timeout, channel
 * errors and user leave all lead to endSession, whose success path resets the flags and calls
 * closeSession to clear the canvas and unregister the observers, all keyed by the shared sessionId
 * field.
 */
package com.branoro.avchat.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.avchat.R;
import com.branoro.avchat.rts.two.ActionTypeEnum;
import com.branoro.avchat.rts.two.doodle.DoodleView;
import com.branoro.avchat.rts.two.doodle.TransactionCenter;
import com.branoro.common.sdk.log.MLog;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSOptions;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AVChatWhiteBoard implements View.OnClickListener {

    /**
     * Each color string serves twice: Color.parseColor turns it into the paint color, and
     * chooseColor matches it by string equality to pick the toolbar icon. A new color therefore
     * needs a constant, a branch in onClick and a branch in chooseColor.
     */
    private static final String COLOR_BLACK = "#000000";
    private static final String COLOR_RED = "#EB2F46";
    private static final String COLOR_BLUE = "#4A90E2";
    private static final String COLOR_GREEN = "#0AD3A6";
    private static final String COLOR_YELLOW = "#FBE800";
    private static final String COLOR_PURPLE = "#E460FF";

    private AVChatUIListener mListener;

    private View mRootView;
    private ImageView mPaintBackIcon;
    private ImageView mCleanIcon;
    private ImageView mChooseColorIcon;
    private ImageView mDocumentIcon;
    private ImageView mHideIcon;
    private DoodleView mDoodleView;
    private TextView mEndBtn;

    private ImageView mChooseColorBlack, mChooseColorRed, mChooseColorBlue, mChooseColorGreen, mChooseColorYellow, mChooseColorPurple;

    private View mPalette;

    private FrameLayout mDoodleContainer;

    /**
     * Set at the end of findViews so that views and listeners are bound only once; show calls
     * findViews again when it is still false, for example when the root was null at construction.
     */
    private boolean init;

    private Context mContext;

    private PopupWindow popupWindow;

    private AVChatUI mManager;

    private String sessionId;

    /**
     * True for a session entered through acceptRTS. It decides which clear method the clear button
     * calls, and it is reset after a successful close.
     */
    private boolean isComing;

    /**
     * Set only in the success callbacks of start and accept; endSession does nothing while it is
     * false.
     */
    private boolean isRTSStarted;

    private boolean isShowing;

    /**
     * True from the moment a close request is sent until one of its callbacks runs.
     */
    private boolean isEnding;

    public boolean isRTSStarted() {
        return isRTSStarted;
    }

    public void setRTSStarted(boolean RTSStarted) {
        isRTSStarted = RTSStarted;
    }

    public boolean isComing() {
        return isComing;
    }

    public void setComing(boolean coming) {
        isComing = coming;
    }

    /**
     * Views are bound right away; if root is null, findViews returns early and binding waits for
     * show.
     */
    public AVChatWhiteBoard(Context context, View root, AVChatUIListener listener, AVChatUI manager) {
        this.mContext = context;
        this.mRootView = root;
        this.mManager = manager;
        this.mListener = listener;
        findViews();
        MLog.d("whiteboard init");
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private void findViews() {
        // A null root or an earlier successful binding makes this a no-op.
        if (mRootView == null || init) {
            return;
        }

        mHideIcon = mRootView.findViewById(R.id.av_chat_rts_hide);
        mPaintBackIcon = mRootView.findViewById(R.id.av_chat_paint_back);
        mCleanIcon = mRootView.findViewById(R.id.av_chat_clear);
        mDocumentIcon = mRootView.findViewById(R.id.av_chat_document);
        mChooseColorIcon = mRootView.findViewById(R.id.av_chat_choose_color);
        mEndBtn = mRootView.findViewById(R.id.btn_av_rts_end);

        mChooseColorBlack = mRootView.findViewById(R.id.av_chat_choose_color_black);
        mChooseColorBlue = mRootView.findViewById(R.id.av_chat_choose_color_blue);
        mChooseColorGreen = mRootView.findViewById(R.id.av_chat_choose_color_green);
        mChooseColorRed = mRootView.findViewById(R.id.av_chat_choose_color_red);
        mChooseColorYellow = mRootView.findViewById(R.id.av_chat_choose_color_yellow);
        mChooseColorPurple = mRootView.findViewById(R.id.av_chat_choose_color_purple);

        mDoodleContainer = mRootView.findViewById(R.id.av_chat_doodle_container);
        mPalette = mRootView.findViewById(R.id.av_chat_color_palette);

        mDoodleView = (DoodleView) mRootView.findViewById(R.id.av_chat_doodle_view);


        mDoodleView.setZOrderOnTop(true);
        mDoodleView.setZOrderMediaOverlay(true);

        mHideIcon.setOnClickListener(this);
        mPaintBackIcon.setOnClickListener(this);
        mCleanIcon.setOnClickListener(this);
        mDocumentIcon.setOnClickListener(this);
        mChooseColorIcon.setOnClickListener(this);
        mEndBtn.setOnClickListener(this);

        mChooseColorBlack.setOnClickListener(this);
        mChooseColorBlue.setOnClickListener(this);
        mChooseColorGreen.setOnClickListener(this);
        mChooseColorRed.setOnClickListener(this);
        mChooseColorYellow.setOnClickListener(this);
        mChooseColorPurple.setOnClickListener(this);

        mPalette.setOnClickListener(this);

        init = true;
    }

    /**
     * Shows the root and the doodle view and resumes the doodle view. It then posts a performClick
     * on the doodle view 300 ms later, through a Handler tied to the looper of the calling thread.
     */
    public void show() {
        if (!init) {
            findViews();
        }
        mRootView.setVisibility(View.VISIBLE);
        mDoodleView.setVisibility(View.VISIBLE);
        mDoodleView.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoodleView.performClick();
            }
        }, 300);
    }

    /**
     * Only changes visibility; the session and its observers stay active, so data keeps arriving
     * while the board is hidden.
     */
    public void hide() {
        mRootView.setVisibility(View.GONE);
        mDoodleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Ids with no branch, such as the palette view itself, are consumed
        // with no action.
        int i = v.getId();
        if (i == R.id.av_chat_rts_hide) {
            mListener.toggleWhiteBoard();
        } else if (i == R.id.av_chat_choose_color) {
            // Toggles the palette; picking a color in chooseColor also hides it.
            mPalette.setVisibility(mPalette.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (i == R.id.av_chat_paint_back) {
            mDoodleView.paintBack();
        } else if (i == R.id.av_chat_clear) {
            // The accepting side (isComing true) calls clearSelf, and the starting side calls
            // clear.
            if (isComing) {
                mDoodleView.clearSelf();
            } else {
                mDoodleView.clear();
            }
        } else if (i == R.id.av_chat_document) {
            mListener.openDoc();
        } else if (i == R.id.btn_av_rts_end) {
            endSession();
        } else if (i == R.id.av_chat_choose_color_black) {
            chooseColor(COLOR_BLACK);
        } else if (i == R.id.av_chat_choose_color_yellow) {
            chooseColor(COLOR_YELLOW);
        } else if (i == R.id.av_chat_choose_color_blue) {
            chooseColor(COLOR_BLUE);
        } else if (i == R.id.av_chat_choose_color_green) {
            chooseColor(COLOR_GREEN);
        } else if (i == R.id.av_chat_choose_color_red) {
            chooseColor(COLOR_RED);
        } else if (i == R.id.av_chat_choose_color_purple) {
            chooseColor(COLOR_PURPLE);
        }
    }

    /**
     * Sets the paint color, closes the palette and swaps the toolbar icon. For example, "#EB2F46"
     * is parsed to the opaque int 0xFFEB2F46. A string with no matching branch still sets the
     * paint but leaves the icon unchanged, and Color.parseColor throws IllegalArgumentException
     * for text it cannot parse.
     */
    private void chooseColor(String color) {
        mDoodleView.setPaintColor(Color.parseColor(color));
        mPalette.setVisibility(View.GONE);
        if (TextUtils.equals(color, COLOR_BLACK)) {
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color);
        } else if (TextUtils.equals(color, COLOR_RED)) {
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_red);
        } else if (TextUtils.equals(color, COLOR_BLUE)) {
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_blue);
        } else if (TextUtils.equals(color, COLOR_GREEN)) {
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_qing);
        } else if (TextUtils.equals(color, COLOR_YELLOW)) {
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_yellow);
        } else if (TextUtils.equals(color, COLOR_PURPLE)) {
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_purple);
        }
    }

    /**
     * Ends the session only when it is marked started and no close is under way, so a hang-up and
     * a user leave that both arrive send one close. The started flags are reset only in
     * onSuccess. If close fails, the session stays marked started, so a later call sends close
     * again. The synchronized lock covers just this check and the request, not the asynchronous
     * callback.
     */
    private synchronized void endSession() {
        if (!isRTSStarted || isEnding) {
            return;
        }
        // Set before the asynchronous request, so further calls from other observers return at the
        // guard until a callback clears it.
        isEnding = true;
        RTSManager.getInstance().close(sessionId, new RTSCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                isEnding = false;
                // Toggles the board through the listener first, then clears both flags and tears
                // the session down in closeSession.
                mListener.toggleWhiteBoard();
                isRTSStarted = false;
                isComing = false;
                closeSession();
            }

            @Override
            public void onFailed(int code) {
                isEnding = false;
                Toast.makeText(mContext, R.string.av_chat_whiteboard_end_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable throwable) {
                isEnding = false;
                Toast.makeText(mContext, R.string.av_chat_whiteboard_end_failed, Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * The end button is hidden before the duplicate check, so even an ignored repeat hides it. A
     * session id equal to the current one returns early, which stops a repeated accept for the
     * same session.
     */
    public synchronized void acceptRTS(RTSData sessionInfo) {
        mEndBtn.setVisibility(View.GONE);
        String sessionID = sessionInfo.getLocalSessionId();

        if (TextUtils.equals(sessionID, this.sessionId)) {
            return;
        }

        this.sessionId = sessionID;
        this.isComing = true;

        // Must follow the assignment above, because initDoodleView reads the sessionId field.
        initDoodleView();

        RTSOptions options = new RTSOptions().setRecordAudioTun(true);
        RTSManager.getInstance().accept(sessionId, options, new RTSCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                MLog.d("acceptRTS success");
                // Observers are registered only after accept succeeds; the failure and exception
                // paths only log.
                isRTSStarted = true;
                mListener.toggleWhiteBoard();
                registerInComingObserver(true);
                registerCommonObserver(true);
            }

            @Override
            public void onFailed(int code) {
                MLog.d("acceptRTS failed:" + code);

            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                MLog.d("acceptRTS exception");
            }
        });
    }

    /***************************** Observer ********************************/

    private Observer<RTSCalleeAckEvent> calleeAckEventObserver = new Observer<RTSCalleeAckEvent>() {

        @Override
        public void onEvent(RTSCalleeAckEvent rtsCalleeAckEvent) {
            // An agree whose tunnel is not ready and a reject both show the network-error toast
            // and go through endSession, which still needs isRTSStarted to be true to act.
            if (rtsCalleeAckEvent.getEvent() == RTSEventType.CALLEE_ACK_AGREE) {
                if (!rtsCalleeAckEvent.isTunReady()) {
                    Toast.makeText(mContext, R.string.av_chat_whiteboard_network_error, Toast.LENGTH_SHORT).show();
                    endSession();
                }
            } else if (rtsCalleeAckEvent.getEvent() == RTSEventType.CALLEE_ACK_REJECT) {
                Toast.makeText(mContext, R.string.av_chat_whiteboard_network_error, Toast.LENGTH_SHORT).show();
                endSession();
            }
        }
    };

    private Observer<RTSOnlineAckEvent> onlineAckObserver = new Observer<RTSOnlineAckEvent>() {

        @Override
        public void onEvent(RTSOnlineAckEvent rtsOnlineAckEvent) {
            if (rtsOnlineAckEvent.getClientType() != 1) {    //1 为 Android 端
                String client = null;
                // Maps client-type codes 4, 16 and 64 to platform names; any other value leaves
                // client null and nothing happens.
                switch (rtsOnlineAckEvent.getClientType()) {
                    case 4:
                        client = "Windows";
                        break;
                    case 16:
                        client = "Web";
                        break;
                    case 64:
                        client = "Mac";
                        break;
                }
                if (client != null) {
                    if (rtsOnlineAckEvent.getEvent() == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE) {
                    }
                }
            }
        }
    };

    /**
     * Four of its callbacks end the session: user leave, error, and loss of the data tunnel. An
     * established audio tunnel turns the speaker on.
     */
    private RTSChannelStateObserver channelStateObserver = new RTSChannelStateObserver() {

        @Override
        public void onUserJoin(String sessionId, RTSTunnelType rtsTunnelType, String account) {
        }

        @Override
        public void onUserLeave(String sessionId, RTSTunnelType rtsTunnelType, String account, int event) {
            Toast.makeText(mContext, R.string.av_chat_whiteboard_user_leave, Toast.LENGTH_SHORT).show();
            MLog.d("onUserLeave:" + event);
            endSession();
        }

        @Override
        public void onChannelEstablished(String sessionId, RTSTunnelType rtsTunnelType) {
            // Only the audio tunnel gets the speaker; outgoing sessions request just the DATA
            // tunnel.
            if (rtsTunnelType == RTSTunnelType.AUDIO) {
                RTSManager.getInstance().setSpeaker(sessionId, true);
            }
        }

        @Override
        public void onConnectResult(String sessionId, RTSTunnelType rtsTunnelType, long channelId, int code, String recordFile) {

        }

        @Override
        public void onDisconnectServer(String sessionId, RTSTunnelType rtsTunnelType) {
            // Only the data tunnel carries the drawing, so only its disconnect ends the session.
            if (rtsTunnelType == RTSTunnelType.DATA) {
                Toast.makeText(mContext, R.string.av_chat_whiteboard_network_error, Toast.LENGTH_SHORT).show();
                endSession();
            } else if (rtsTunnelType == RTSTunnelType.AUDIO) {

            }
        }

        @Override
        public void onError(String sessionId, RTSTunnelType rtsTunnelType, int code) {
            Toast.makeText(mContext, R.string.av_chat_whiteboard_network_error, Toast.LENGTH_SHORT).show();
            endSession();
        }

        @Override
        public void onNetworkStatusChange(String sessionId, RTSTunnelType rtsTunnelType, int value) {

        }
    };

    /**
     * A hang-up from the peer also goes through endSession, so the isRTSStarted and isEnding
     * guards decide whether a close request is still sent.
     */
    private Observer<RTSCommonEvent> endSessionObserver = new Observer<RTSCommonEvent>() {

        @Override
        public void onEvent(RTSCommonEvent rtsCommonEvent) {
            Toast.makeText(mContext, R.string.av_chat_whiteboard_end, Toast.LENGTH_SHORT).show();
            endSession();
        }
    };

    private Observer<RTSTunData> receiveDataObserver = new Observer<RTSTunData>() {
        @Override
        public void onEvent(RTSTunData rtsTunData) {
            // Kept if decoding throws, so TransactionCenter always receives a non-null string.
            String data = "[parse bytes error]";
            try {
                // Decodes exactly getLength bytes starting at offset 0 of the payload array.
                data = new String(rtsTunData.getData(), 0, rtsTunData.getLength(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Passes the sessionId field, not an id taken from the event.
            TransactionCenter.getInstance().onReceive(sessionId, data);
        }
    };

    private Observer<RTSTimeOutEvent> timeoutObserver = new Observer<RTSTimeOutEvent>() {

        @Override
        public void onEvent(RTSTimeOutEvent rtsTimeOutEvent) {
            Toast.makeText(mContext, R.string.av_chat_whiteboard_network_error, Toast.LENGTH_SHORT).show();
            endSession();
        }
    };

    private Observer<RTSControlEvent> controlObserver = new Observer<RTSControlEvent>() {

        @Override
        public void onEvent(RTSControlEvent rtsControlEvent) {
        }
    };

    /**
     * Online-ack notifications are observed only for incoming sessions, under the current
     * sessionId.
     */
    private void registerInComingObserver(boolean register) {
        RTSManager.getInstance().observeOnlineAckNotification(sessionId, onlineAckObserver, register);
    }

    /**
     * Adds or removes five observers for the current sessionId. Removal must use the same id that
     * registration used, because every call is keyed by it.
     */
    public void registerCommonObserver(boolean register) {
        RTSManager.getInstance().observeChannelState(sessionId, channelStateObserver, register);
        RTSManager.getInstance().observeHangUpNotification(sessionId, endSessionObserver, register);
        RTSManager.getInstance().observeReceiveData(sessionId, receiveDataObserver, register);
        RTSManager.getInstance().observeTimeoutNotification(sessionId, timeoutObserver, register);
        RTSManager.getInstance().observeControlNotification(sessionId, controlObserver, register);
    }

    public void outGoing(String account, Activity activity) {
        mEndBtn.setVisibility(View.VISIBLE);
        startRTSSession(account, activity);
    }

    /**
     * start returns the session id at once, and the callback arrives later. The failure paths
     * unregister through the sessionId field, which holds the id assigned below only if start
     * returned non-null.
     */
    private void startRTSSession(final String account, final Activity activity) {
        List<RTSTunnelType> tunnels = new ArrayList<>(1);
        tunnels.add(RTSTunnelType.DATA);

        String attachment = account + "发起一个会话";
        RTSOptions rtsOptions = new RTSOptions().setRecordAudioTun(true);
        RTSNotifyOption notifyOption = new RTSNotifyOption();
        String sessionId = RTSManager.getInstance().start(account, tunnels, rtsOptions, notifyOption, new RTSCallback<RTSData>() {
            @Override
            public void onSuccess(RTSData rtsSessionInfo) {
                MLog.d("start rts success");
                // On success the activity is forced to landscape, the board is shown, video is
                // hidden through the manager, the doodle view is set up and the session is marked
                // started.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                show();
                mManager.hideVideo();
                initDoodleView();
                isRTSStarted = true;
            }

            @Override
            public void onFailed(int code) {
                MLog.d("start rts failed:" + code);
                Toast.makeText(mContext, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                isRTSStarted = false;
                registerOutgoingObserver(false);
                registerCommonObserver(false);
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                MLog.d("start rts exception");
                Toast.makeText(mContext, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
                isRTSStarted = false;
                registerOutgoingObserver(false);
                registerCommonObserver(false);
            }
        });
        // The local sessionId shadows the field. The field is updated and observers are registered
        // only when start returned an id.
        if (sessionId != null) {
            this.sessionId = sessionId;
            registerOutgoingObserver(true);
            registerCommonObserver(true);
        }
    }

    private void registerOutgoingObserver(boolean register) {
        RTSManager.getInstance().observeCalleeAckNotification(sessionId, calleeAckEventObserver, register);
    }

    /**
     * Sets up the doodle view with the current session id, the receiver id from the manager and
     * DoodleView.Mode.BOTH, then applies a paint size of 5 and the Path action type.
     */
    private void initDoodleView() {
        mDoodleView.init(sessionId, mManager.getReceiverId(), DoodleView.Mode.BOTH, -1, mContext);
        mDoodleView.setPaintSize(5);
        mDoodleView.setPaintType(ActionTypeEnum.Path.getValue());
    }

    /**
     * Derived from the root view's visibility, so a board hidden through hide reports false.
     */
    public boolean isShowing() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns early when no session id was ever set. Resetting to black restores the default
     * toolbar icon for the next session before the canvas is cleared and ended. sessionId itself
     * is not reset.
     */
    public void closeSession() {
        if (sessionId == null) {
            return;
        }
        if (mDoodleView != null) {
            chooseColor(COLOR_BLACK);
            this.mDoodleView.clear();
            this.mDoodleView.end();
        }
        // Unregisters all three observer groups whichever side started the session.
        registerOutgoingObserver(false);
        registerInComingObserver(false);
        registerCommonObserver(false);
    }

}
