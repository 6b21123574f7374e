/*
 * Drives the audio-call screen: onCallStateChange binds the views once, on the first audio-mode
 * state, then switches between the outgoing, incoming and connected layouts and shows or hides the
 * root view. Button clicks and checkbox toggles are forwarded to the AVChatUIListener. Once the
 * call connects, a one-second Timer counts seconds, formats them as mm:ss or hh:mm:ss, and posts
 * the text and a heartbeat to the main thread. closeSession cancels the timer, asks the listener
 * to quit the room and disables the call buttons, but does nothing if the views were never bound.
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

import com.branoro.avchat.R;
import com.branoro.avchat.constant.CallStateEnum;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频聊天界面
 */
public class AVChatAudio implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Context mContext;//上下文
    private AVChatUIListener mListener;//视频会话框消息监听录,主要是退出房间，给服务器发送心跳包，静音，扬声器等
    private AVChatUI mManager;//视频会话管理
    private View mRootView;
    private ImageView loadingImg;

    private View mMinimizeIcon;//隐藏窗口的按钮
    private TextView mTimeTv;//会话的时间
    private TextView mWaitingTips;//话请求的提示
    private View mLoadingView;//动画所在的VIEW
    private ImageView mHeadImg;//头像
    public ImageView mWhiteBoard;//白板view
    private TextView mEndTv;
    private CheckBox mSpeaker;//扬声器切换
    private CheckBox mMic;//麦克风切换,
    private TextView mReceive;//接收呼叫邀请
    private TextView mRefuse;//拒绝呼叫邀请

    /**
     * Set once findViews has bound every view; closeSession checks it so a session closed before
     * any audio-mode state touches no view fields.
     */
    private boolean init = false;//状态，表示是否已经初始化，获取完所需的VIEW
    private String mWaitingStr;//文本显示

    private static final int[] NETWORK_GRADE_LABEL = {
            R.string.av_chat_network_grade_0,
            R.string.av_chat_network_grade_1,
            R.string.av_chat_network_grade_2,
            R.string.av_chat_network_grade_3,
    };//网络状态数组
    private Timer timer;
    /**
     * Volatile because timerTask increments it on the Timer thread while onClick and getSeconds
     * read it on the main thread; it is never reset here.
     */
    private volatile int seconds;//记录会话的时间

    public AVChatAudio(Context context, View rootView, AVChatUIListener listener, AVChatUI manager) {
        this.mContext = context;
        this.mRootView = rootView;
        this.mListener = listener;
        this.mManager = manager;

    }

    public long getSeconds() {
        return seconds;
    }

    /**
     * ****************************** 界面 ***********************************
     */
    private void findViews() {
        // Makes the method idempotent, so repeated audio-mode states do not re-find views or
        // re-register listeners.
        if (init || mRootView == null) {
            return;
        }
        mMinimizeIcon = mRootView.findViewById(R.id.img_av_audio_nav);
        mMinimizeIcon.setVisibility(View.GONE);
        mTimeTv = (TextView) mRootView.findViewById(R.id.av_chat_audio_timer_text);
        mLoadingView = mRootView.findViewById(R.id.img_av_audio_loading);
        mHeadImg = (ImageView) mRootView.findViewById(R.id.img_av_audio_head);
        mWaitingTips = (TextView) mRootView.findViewById(R.id.tv_av_audio_chat_waiting_tips);
        mWhiteBoard = (ImageView) mRootView.findViewById(R.id.check_av_audio_white_board);
        mEndTv = (TextView) mRootView.findViewById(R.id.btn_av_audio_end);
        mSpeaker = (CheckBox) mRootView.findViewById(R.id.check_av_audio_speaker);
        mMic = (CheckBox) mRootView.findViewById(R.id.check_av_audio_mic);
        mRefuse = (TextView) mRootView.findViewById(R.id.btn_av_audio_refuse);
        mReceive = (TextView) mRootView.findViewById(R.id.btn_av_audio_receive);
        loadingImg = (ImageView) mRootView.findViewById(R.id.av_chat_loading_img);

        mRefuse.setOnClickListener(this);
        mReceive.setOnClickListener(this);
        mEndTv.setOnClickListener(this);
        mWhiteBoard.setOnClickListener(this);
        mSpeaker.setOnCheckedChangeListener(this);
        mMic.setOnCheckedChangeListener(this);
        mMinimizeIcon.setOnClickListener(this);

        // Only the whiteboard stays disabled until the call connects; if the speaker box was
        // unchecked, this setChecked fires onCheckedChanged and so toggleSpeaker(true), because
        // the listener is already registered above.
        setControlEnable(false);
        mSpeaker.setChecked(true);

        // The cast requires the loading image's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable anim = (AnimationDrawable) loadingImg.getDrawable();
        anim.start();

        CommonApplication.getApp().loadProfilePicture(mHeadImg, mManager.getAccount(), false, true, null);
        init = true;
    }

    /**
     * 控制白板的可用状态，mic和扬声器始终可用
     * @param enable
     */
    private void setControlEnable(boolean enable) {
        mWhiteBoard.setEnabled(enable);
        mSpeaker.setEnabled(true);
        mMic.setEnabled(true);
    }

    /**
     * 监听邀请状态的改变
     * @param state
     */
    public void onCallStateChange(CallStateEnum state) {
        // Views are bound before the switch because every case writes to them; non-audio states
        // skip binding and only reach setRoot, which hides the root.
        if (CallStateEnum.isAudioMode(state)) { // 音频模式下初始化界面
            findViews();
        }

        switch (state) {
            case OUTGOING_AUDIO_CALLING:
                setSwitchVideo(false);
                mReceive.setVisibility(View.GONE);
                mRefuse.setVisibility(View.GONE);
                mEndTv.setVisibility(View.VISIBLE);
                // mWaitingStr must be set before showProfile, because the asynchronous callback
                // formats it when the user lookup returns.
                mWaitingStr = mContext.getString(R.string.av_chat_waiting_audio_message);
                showProfile();
                break;
            case INCOMING_AUDIO_CALLING: // 被叫，显示接听/拒绝的按键
                setSwitchVideo(false);
                mReceive.setVisibility(View.VISIBLE);
                mRefuse.setVisibility(View.VISIBLE);
                mEndTv.setVisibility(View.GONE);
                mWaitingStr = mContext.getString(R.string.av_chat_invite_audio_tip);
                showProfile();
                break;
            case AUDIO:
                setSwitchVideo(true);
                // The connected state starts the call timer, which counts on from the current
                // seconds value.
                setTime(true);
                mReceive.setVisibility(View.GONE);
                mRefuse.setVisibility(View.GONE);
                mEndTv.setVisibility(View.VISIBLE);
                mWaitingTips.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                setControlEnable(true);
                mMinimizeIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        setRoot(CallStateEnum.isAudioMode(state));
    }

    /**
     * Returns the text the timer last displayed, for example "01:05", so it is only meaningful
     * after findViews has run.
     */
    public String getCallDuration() {
        return mTimeTv.getText().toString();
    }

    /**
     * 根据ID显示对方名称
     */
    private void showProfile() {
        // The user lookup runs on the io scheduler and delivers on the main thread, because both
        // callbacks write to mWaitingTips.
        Organization.getInstance(mContext).getUser(OrgRequestHeaderBuilder.min(), mManager.getAccount(), CommonApplication.getApp().getBaseAppKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<OrganizationUser>(mContext) {

                    @Override
                    public void onSuccess(OrganizationUser organization) throws Exception {
                        // Uses the user's name as the single format argument of the waiting text,
                        // and the account when the name is empty.
                        mWaitingTips.setText(String.format(mWaitingStr, !TextUtils.isEmpty(organization.getName()) ? organization.getName() : mManager.getAccount()));
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                        throwable.printStackTrace();
                        // On a failed lookup the account itself is shown, so the tip is still
                        // filled in.
                        mWaitingTips.setText(String.format(mWaitingStr, mManager.getAccount()));
                    }
                });
    }

    private void setRoot(boolean isAudioMode) {
        mRootView.setVisibility(isAudioMode ? View.VISIBLE : View.GONE);
    }


    private void setSwitchVideo(boolean enable) {
    }


    public void onVideoToAudio(boolean isMute, boolean smallSizePreviewShow, boolean isMirror, boolean removeStreamViewAfterStop) {

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The mic branch ignores isChecked and only asks the listener to toggle, so the listener
        // keeps its own mute state; the speaker branch passes the checked state through.
        if (id == R.id.check_av_audio_mic) {
            mListener.toggleMute();
        } else if (id == R.id.check_av_audio_speaker) {
            mListener.toggleSpeaker(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_av_audio_refuse) {//拒绝接听
            mListener.onRefuse();
        } else if (id == R.id.btn_av_audio_receive) {
            mListener.onReceive();//接听
        } else if (id == R.id.btn_av_audio_end) {//挂断
            mListener.onHangUp();
        } else if (id == R.id.check_av_audio_white_board) {//白板
            mListener.toggleWhiteBoard();
        } else if (id == R.id.img_av_audio_nav) {
            // Hands over the elapsed seconds so the minimized view can go on showing the call
            // time.
            mListener.onMinimize(seconds);
        }
    }


    public void closeSpeaker() {
        // Null until findViews has run; when the box changes, setChecked(false) also reaches
        // toggleSpeaker(false) through onCheckedChanged.
        if (mSpeaker != null) {
            mSpeaker.setChecked(false);
        }
    }

    /**
     * ****************************** 计时 ***********************************
     */
    // 计时
    private void startTimer() {
        timer = new Timer();
        // A zero delay makes the first tick run at once, and the period of 1000 ms makes later
        // ticks one second apart. The first tick sets seconds to 1, and the "00:00" set below is
        // shown only until that tick's text is posted.
        timer.schedule(timerTask, 0, 1000);
        mTimeTv.setText("00:00");
    }

    /**
     * 定时器，每隔1秒回调一次
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // For example, 65 seconds gives minute 1 and secondV 5, which shows "01:05". For 3725
            // seconds, minute is 62, hour is 1 and minuteV is 2, which shows "01:02:05".
            seconds ++;
            final long minute = seconds / 60;
            final long secondV = seconds % 60;
            long hour = minute / 60;
            String timeText = String.format(Locale.CHINA,"%02d:%02d", minute, secondV);
            if (minute >= 60) {
                long minuteV = minute % 60;
                timeText = String.format(Locale.CHINA,"%02d:%02d:%02d", hour, minuteV, secondV);
            }
            final String finalTimeText = timeText;

            // run executes on the Timer's background thread, so the view update and heartbeat are
            // posted to the main looper; the heartbeat reads seconds when the Runnable runs, which
            // can be later than this tick.
            Handler handler = new Handler(CommonApplication.getApp().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mTimeTv.setText(finalTimeText);
                    mListener.postHeartbeat(seconds);
                }
            });
        }
    };

    /**
     * 设置通话时长
     * @param show
     */
    private void setTime(boolean show) {
        // Hiding only changes visibility; it does not cancel a running timer.
        mTimeTv.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            startTimer();
        }
    }

    public void showRecordView(boolean isRecording,boolean isOpenRecord) {

    }

    public void closeSession(int exitCode) {
        if (!init) {
            return;
        }
        // The timer exists only if the call reached the connected AUDIO state.
        if (timer != null) {
            timer.cancel();
        }
        mListener.quitRoom();

        // Disabling the buttons after quitting stops further refuse, receive or hang-up calls
        // reaching the listener.
        mRefuse.setEnabled(false);
        mReceive.setEnabled(false);
        mEndTv.setEnabled(false);
    }

}
