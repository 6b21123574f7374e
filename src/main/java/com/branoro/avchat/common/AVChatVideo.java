/*
 * Runs the video-call screen. It binds the views under a root view, sets which controls are shown
 * or enabled as the call state changes, and passes button and checkbox actions on to a listener.
 * onCallStateChange is the entry point: it binds the views on the first video-mode state, and the
 * VIDEO state starts a once-a-second timer whose ticks update the elapsed-time label and send a
 * heartbeat on the main thread. The seconds counter is shared between the timer thread and
 * main-thread callbacks such as minimize. closeSession cancels the timer and asks the listener to
 * leave the room, but only once the views are bound.
 */
package com.branoro.avchat.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.avchat.R;
import com.branoro.avchat.constant.CallStateEnum;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AVChatVideo implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private View mRootView;
    /**
     * Both calling states set this to true; enableToggle reads it once and clears it, so the full
     * set of controls is enabled on the first VIDEO state that follows a calling state.
     */
    private boolean shouldEnableToggle = false;
    private AVChatUIListener mListener;
    private boolean isInSwitch = false;

    private TextView mTimeTv;
    private Timer timer;
    /**
     * The timer thread writes this, and the main thread reads it in the heartbeat, in onMinimize
     * and in getSeconds, so it is volatile.
     */
    private volatile int seconds;
    private ImageView mHeadImg;
    private CheckBox mSpeakerBox;

    /**
     * Set at the end of findViews so views are bound only once; closeSession does nothing while it
     * is false.
     */
    private boolean init;

    private View mMinimizeIcon;
    private TextView mInvitingNameTv;
    private View mLoadingView;
    private View mProfileContainer;
    private View mControlContainer;
    private TextView mWaitingTv;
    private CheckBox mCameraBox;
    private CheckBox mMicBox;
    public ImageView mWhiteBoardBox;
    private TextView mRefuseTv;
    private TextView mEndTv;
    private TextView mReceiveTv;
    private ImageView mSwitchCamera;
    private ImageView loadingImg;

    private Context mContext;

    private AVChatUI mManager;

    public AVChatVideo(Context context, View rootView, AVChatUIListener listener, AVChatUI manager) {
        mContext = context;
        mRootView = rootView;
        mListener = listener;
        mManager = manager;
    }

    public long getSeconds() {
        return seconds;
    }

    /**
     * Returns early when the views are already bound or when there is no root view, so it is cheap
     * to call on every video-mode state change.
     */
    private void findViews() {

        if (init || mRootView == null) {
            return;
        }
        mMinimizeIcon = mRootView.findViewById(R.id.img_av_video_nav);
        mMinimizeIcon.setVisibility(View.GONE);
        mProfileContainer = mRootView.findViewById(R.id.container_av_chat_video_profile);
        mWaitingTv = (TextView) mRootView.findViewById(R.id.tv_av_video_chat_waiting_tips);
        //添加头像
        mHeadImg = (ImageView)mRootView.findViewById(R.id.img_av_video_head);
        mLoadingView = mRootView.findViewById(R.id.img_av_video_loading);

        mInvitingNameTv = (TextView) mRootView.findViewById(R.id.tv_av_video_chat_name);
        mTimeTv = (TextView) mRootView.findViewById(R.id.av_chat_video_timer_text);
        mWhiteBoardBox = (ImageView) mRootView.findViewById(R.id.check_av_video_white_board);
        //添加扬声器检测
        mSpeakerBox = (CheckBox) mRootView.findViewById(R.id.check_av_video_speaker);
        mMicBox = (CheckBox) mRootView.findViewById(R.id.check_av_video_mic);
        mCameraBox = (CheckBox) mRootView.findViewById(R.id.check_av_video_camera);
        // The camera box is checked before its listener is attached further down, so this does not
        // reach closeCamera.
        mCameraBox.setChecked(true);

        mControlContainer = mRootView.findViewById(R.id.container_av_video_control);
        mRefuseTv = (TextView) mRootView.findViewById(R.id.btn_av_video_refuse);
        mEndTv = (TextView) mRootView.findViewById(R.id.btn_av_video_end);
        mReceiveTv = (TextView) mRootView.findViewById(R.id.btn_av_video_receive);

        mSwitchCamera = (ImageView) mRootView.findViewById(R.id.img_av_chat_switch_camera);

        loadingImg = (ImageView) mRootView.findViewById(R.id.av_chat_loading_img);

        // The switch-camera button stays disabled until enableCameraToggle or enableToggle
        // confirms that switching is possible and more than one camera exists.
        mSwitchCamera.setEnabled(false);

        mWhiteBoardBox.setOnClickListener(this);
        //添加扬声器检测
        mSpeakerBox.setOnCheckedChangeListener(this);
        mMicBox.setOnCheckedChangeListener(this);
        mCameraBox.setOnCheckedChangeListener(this);

        mRefuseTv.setOnClickListener(this);
        mEndTv.setOnClickListener(this);
        mReceiveTv.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        mMinimizeIcon.setOnClickListener(this);
        //开启扬声器
        mSpeakerBox.setChecked(true);

        // Only the white-board button follows the argument; setControlEnable always enables the
        // speaker, mic and camera boxes.
        setControlEnable(false);

        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) loadingImg.getDrawable();
        drawable.start();

        init = true;
    }

    private void setControlEnable(boolean enable) {
        mWhiteBoardBox.setEnabled(enable);
        mSpeakerBox.setEnabled(true);
        mMicBox.setEnabled(true);
        mCameraBox.setEnabled(true);
    }

    /**
     * 关闭
     * @param result
     */
    public void closeSession(int result) {

        // Before findViews has run there is no timer and no session to quit, so the call returns
        // early.
        if (!init) {
            return;
        }
        if(timer != null){
            timer.cancel();
        }
        mListener.quitRoom();
    }

    /**
     * 获取通话时间
     */
    public String getCallDuration(){
        // Returns the label text as it stands, for example "01:15" or "01:02:05", and needs the
        // views to be bound.
        return mTimeTv.getText().toString();
    }

    /**
     * 开始计时
     */
    private void startTimer(){
        // timerTask is one shared instance, and a TimerTask can be scheduled only once, so this
        // may run only once per object. The delay is 0 and the first tick posts its text to the
        // main thread, so "00:01" soon replaces the "00:00" set here.
        timer = new Timer();
        timer.schedule(timerTask,0,1000);
        mTimeTv.setText("00:00");
    }

    /**
     * Each tick adds a second and formats the time. For 75 seconds, min=1 and sec=15, giving
     * "01:15". For 3725 seconds, min=62, so hour=1, min becomes 2 and sec=5, giving "01:02:05".
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            seconds++;
            long min = seconds / 60;
            long sec = seconds % 60;
            long hour = min/60;
            String currentTimer = String.format(Locale.CHINA,"%02d:%02d",min,sec);
            if(min >= 60){
                min = min%60;
                currentTimer = String.format(Locale.CHINA,"%02d:%02d:%02d",hour,min,sec);
            }
            final String timeText = currentTimer;
            // The Timer runs on a background thread, so the label update and the heartbeat are
            // posted to the main looper.
            Handler mainHandler = new Handler(CommonApplication.getApp().getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTimeTv.setText(timeText);
                    mListener.postHeartbeat(seconds);
                }
            });
        }
    };

    /**
     * Non-video states skip findViews and only hide the root view.
     */
    public void onCallStateChange(CallStateEnum state) {
        if (CallStateEnum.isVideoMode(state)) {
            findViews();
        }
        switch (state) {
            case OUTGOING_VIDEO_CALLING:
                shouldEnableToggle = true;
                enableCameraToggle();
                mWaitingTv.setText(R.string.av_chat_waiting_video_tip);
                showProfile();
                setRefuseReceive(false);
                break;
            case INCOMING_VIDEO_CALLING:
                shouldEnableToggle = true;
                mWaitingTv.setText(R.string.av_chat_invite_video_tip);
                showProfile();
                setRefuseReceive(true);
                // An incoming call starts capture and the local preview at once, then puts the
                // cached account on the large surface view.
                startRTC();
                mManager.initLargeSurfaceView(AVChatCache.instance().getAccount());
                break;
            case VIDEO:
                // Once the call is connected, the profile is hidden, minimizing is allowed, the
                // controls are enabled and the timer starts.
                mProfileContainer.setVisibility(View.GONE);
                mMinimizeIcon.setVisibility(View.VISIBLE);
                isInSwitch = false;
                enableToggle();
                setTime(true);
                setRefuseReceive(false);
                setControlEnable(true);
                break;
        }
        setRoot(CallStateEnum.isVideoMode(state));
    }

    private void startRTC() {
        // 开启视频采集
        com.netease.nimlib.sdk.avchat.AVChatManager.getInstance().enableRtc();
        com.netease.nimlib.sdk.avchat.AVChatManager.getInstance().enableVideo();
        MLog.i("start rtc done");
        AVChatCameraCapturer videoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        com.netease.nimlib.sdk.avchat.AVChatManager.getInstance().setupVideoCapturer(videoCapturer);
        // 开启本地视频预览
        com.netease.nimlib.sdk.avchat.AVChatManager.getInstance().startVideoPreview();
    }

    private void setRefuseReceive(boolean enable) {
        // true shows refuse and receive and hides end; false does the opposite.
        mRefuseTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        mReceiveTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        mEndTv.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    private void setRoot(boolean isVideoMode) {
        if (isVideoMode) {
            mRootView.setVisibility(View.VISIBLE);
        } else {
            mRootView.setVisibility(View.GONE);
        }
    }

    private void enableCameraToggle() {
        // Unlike enableToggle, this leaves shouldEnableToggle set, so the VIDEO state can still
        // enable the other controls.
        if (shouldEnableToggle) {
            if (mManager.canSwitchCamera() && AVChatCameraCapturer.hasMultipleCameras()) {
                mSwitchCamera.setEnabled(true);
            }
        }
    }

    private void enableToggle() {
        // Runs at most once per calling cycle, because it clears the flag after enabling the
        // controls.
        if (shouldEnableToggle) {
            if (mManager.canSwitchCamera() && AVChatCameraCapturer.hasMultipleCameras()) {
                mSwitchCamera.setEnabled(true);
            }
            mCameraBox.setEnabled(true);
            mSpeakerBox.setEnabled(true);
            mWhiteBoardBox.setEnabled(true);
            mMicBox.setEnabled(true);
            shouldEnableToggle = false;
        }
    }

    private void setTime(boolean enable) {
        mTimeTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        //开启计时
        if (enable) {
            startTimer();
        }
    }


    public void showRecordView(boolean isRecording, boolean recordFile) {

    }

    public void onAudioToVideo(boolean videoAvailable, boolean recordAudio, boolean start) {

    }

    public void showNoneCameraPermissionView(boolean show) {
        // Shows the camera-permission failure toast each time it is called.
        Toast.makeText(mContext, R.string.av_chat_permission_camara_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * 绘制用户头像
     */
    private void showProfile() {
        // The avatar is loaded straight away. The name is fetched on an IO thread and delivered on
        // the main thread, and the account id is shown when the name is empty or the request
        // fails.
        final String account = mManager.getAccount();
        CommonApplication.getApp().loadProfilePicture(mHeadImg,mManager.getAccount(),false,true,null);
        //初始化账户昵称
        Organization.getInstance(mContext).getUser(OrgRequestHeaderBuilder.min(),account,CommonApplication.getApp().getBaseAppKey())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<OrganizationUser>(mContext) {
            @Override
            public void onSuccess(OrganizationUser result) throws Exception {
                mInvitingNameTv.setText(!TextUtils.isEmpty(result.getName())?result.getName():account);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                e.printStackTrace();
                mInvitingNameTv.setText(account);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The camera box calls closeCamera on every change, whether checked or unchecked; the
        // switch-camera button is shown only while the camera is checked. The mic box toggles
        // without passing its state, while the speaker box passes it.
        int id = buttonView.getId();
        if (id == R.id.check_av_video_camera) {
            mListener.closeCamera();
            if(isChecked){
                mSwitchCamera.setVisibility(View.VISIBLE);
            } else {
                mSwitchCamera.setVisibility(View.GONE);
            }
        } else if (id == R.id.check_av_video_mic) {
            mListener.toggleMute();
        } else if (id == R.id.check_av_video_speaker) {
            mListener.toggleSpeaker(isChecked);
        }
    }

    public void closeSpeaker(){
        // The null check covers calls made before findViews; when bound, unchecking reaches
        // toggleSpeaker(false) through the listener.
        if(mSpeakerBox != null){
            mSpeakerBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_av_video_refuse) {
            mListener.onRefuse();
        } else if (id == R.id.btn_av_video_end) {
            mListener.onHangUp();
        } else if (id == R.id.btn_av_video_receive) {
            mListener.onReceive();
        } else if (id == R.id.img_av_chat_switch_camera) {
            mListener.switchCamera();
        } else if (id == R.id.check_av_video_white_board) {
            mListener.toggleWhiteBoard();
        } else if (id == R.id.img_av_video_nav) {
            // Minimizing passes the current elapsed seconds so the listener can carry the call
            // time forward.
            mListener.onMinimize(seconds);
        }
    }
}
