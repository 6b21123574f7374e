/*
 * Coordinates a one-to-one call for AVChatActivity. It owns the audio, video and whiteboard panels
 * and passes itself as their listener, so their buttons come back here. It drives the NIM SDK to
 * call, accept, hang up, mute and switch media. Call state changes are pushed to the audio and
 * video panels, and the large view shows the peer's video once a video call connects. Room
 * membership on the server is reported through AVChatBean as join, reject, heartbeat and quit
 * requests with roomId and the last uid. These requests are fire-and-forget, and mQuit lets only
 * one of quit or reject be sent.
 */
package com.branoro.avchat.common;

import android.view.View;
import android.view.ViewGroup;

import com.branoro.avchat.AVChatSDK;
import com.branoro.avchat.R;
import com.branoro.avchat.activity.AVChatActivity;
import com.branoro.avchat.activity.FileListActivity;
import com.branoro.avchat.constant.CallStateEnum;
import com.branoro.avchat.rest.AVChatBean;
import com.branoro.avchat.rest.Result;
import com.branoro.avchat.rest.Value;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 一对一通话页的管理：音频、视频、白板三部分界面，呼叫、接听、挂断与通话中的操作（经云信），
 * 以及通话房间在服务端的状态（加入、拒绝、退出、心跳）。
 */
public class AVChatUI implements AVChatUIListener {
    private final AVChatActivity mActivity;
    private final String mAccount;
    private final String mReceiverId;
    private final String mRoomId;
    private final AVChatAudio mAudio;
    private final AVChatVideo mVideo;
    private final AVChatWhiteBoard mWhiteBoard;
    private final ViewGroup mLargeVideo;
    /**
     * Stays null until video starts, so switchCamera needs canSwitchCamera to be true first.
     */
    private AVChatCameraCapturer mCapturer;
    private CallStateEnum mState;
    private AVChatType mType;
    /**
     * Stays 0 until call2 succeeds or the incoming data supplies it. The activity's observers and
     * hangUp2 rely on it.
     */
    private long mChatId;
    private boolean mQuit;

    /** receiverId 为对方云信账号，对方 uid 由它去掉后缀而来 */
    public AVChatUI(AVChatActivity activity, View root, String receiverId, String roomId) {
        mActivity = activity;
        mReceiverId = receiverId;
        // Removes every occurrence of the suffix; for example, suffix _v and receiver u9_v give
        // u9.
        mAccount = receiverId.replace(AVChatSDK.getAvChatAccountSuffix(), "");
        mRoomId = roomId;
        mAudio = new AVChatAudio(activity, root.findViewById(R.id.av_chat_audio_layout), this, this);
        mVideo = new AVChatVideo(activity, root.findViewById(R.id.av_chat_video_layout), this, this);
        mWhiteBoard = new AVChatWhiteBoard(activity, root.findViewById(R.id.av_chat_white_board_layout), this, this);
        mLargeVideo = (ViewGroup) root.findViewById(R.id.av_chat_large_video);
    }

    public void outGoingCalling(AVChatType type) {
        mType = type;
        // For a video call, the camera preview starts before the call is placed.
        startRtc(type == AVChatType.VIDEO);
        onCallStateChange(type == AVChatType.AUDIO ? CallStateEnum.OUTGOING_AUDIO_CALLING : CallStateEnum.OUTGOING_VIDEO_CALLING);
        AVChatNotifyOption option = new AVChatNotifyOption();
        // The room id rides in the call's extension message, which the callee's launch reads back
        // as its room id.
        option.extendMessage = mRoomId;
        AVChatManager.getInstance().call2(mReceiverId, type, option, new Callback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // A failure is only logged by Callback, and the page then stays in the calling
                // state.
                mChatId = data.getChatId();
            }
        });
    }

    public void inComingCalling(AVChatData data) {
        mType = data.getChatType();
        mChatId = data.getChatId();
        // Only RTC is enabled here; video capture starts after the call is accepted in onReceive.
        AVChatManager.getInstance().enableRtc();
        onCallStateChange(mType == AVChatType.AUDIO ? CallStateEnum.INCOMING_AUDIO_CALLING : CallStateEnum.INCOMING_VIDEO_CALLING);
    }

    /** 对方接听或本方接听后进入通话 */
    public void onCallConnected() {
        onCallStateChange(mType == AVChatType.AUDIO ? CallStateEnum.AUDIO : CallStateEnum.VIDEO);
        if (mType == AVChatType.VIDEO) {
            initLargeSurfaceView(mReceiverId);
        }
    }

    private void onCallStateChange(CallStateEnum state) {
        mState = state;
        // The whiteboard is not told about state changes.
        mAudio.onCallStateChange(state);
        mVideo.onCallStateChange(state);
    }

    public CallStateEnum getState() {
        return mState;
    }

    public long getChatId() {
        return mChatId;
    }

    public long getSeconds() {
        // The timer of whichever panel is active reports the elapsed time.
        return CallStateEnum.isAudioMode(mState) ? mAudio.getSeconds() : mVideo.getSeconds();
    }

    public AVChatWhiteBoard getWhiteBoard() {
        return mWhiteBoard;
    }

    private void startRtc(boolean video) {
        AVChatManager.getInstance().enableRtc();
        if (video) {
            AVChatManager.getInstance().enableVideo();
            mCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mCapturer);
            AVChatManager.getInstance().startVideoPreview();
        }
    }

    public String getAccount() {
        return mAccount;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    /** 大图显示该账号的画面（本人为本地预览） */
    public void initLargeSurfaceView(String account) {
        AVChatSurfaceViewRenderer render = new AVChatSurfaceViewRenderer(mActivity);
        mLargeVideo.removeAllViews();
        mLargeVideo.addView(render);
        mLargeVideo.setVisibility(View.VISIBLE);
        // Matching the user's own cached account means local preview; anything else means a remote
        // stream.
        if (account.equals(AVChatCache.instance().getAccount())) {
            AVChatManager.getInstance().setupLocalVideoRender(render, false, 0);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(account, render, false, 0);
        }
    }

    public boolean canSwitchCamera() {
        return mCapturer != null;
    }

    public void hideVideo() {
        mLargeVideo.setVisibility(View.GONE);
    }

    @Override
    public void toggleMute() {
        // Inverts whatever mute state the SDK reports now. closeCamera follows the same pattern,
        // so calling it a second time reopens the camera.
        AVChatManager.getInstance().muteLocalAudio(!AVChatManager.getInstance().isLocalAudioMuted());
    }

    @Override
    public void toggleSpeaker(boolean enable) {
        AVChatManager.getInstance().setSpeaker(enable);
    }

    @Override
    public void toggleRecord() {
    }

    @Override
    public void switchCamera() {
        mCapturer.switchCamera();
    }

    @Override
    public void closeCamera() {
        AVChatManager.getInstance().muteLocalVideo(!AVChatManager.getInstance().isLocalVideoMuted());
    }

    @Override
    public void openDoc() {
        FileListActivity.startForResult(mActivity);
    }

    @Override
    public void toggleWhiteBoard() {
        // There are three cases. With no whiteboard session, an invitation is sent. A visible
        // board is hidden, and the large video returns only for video calls. A hidden board is
        // shown, and the video is hidden.
        if (!mWhiteBoard.isRTSStarted()) {
            mWhiteBoard.outGoing(mReceiverId, mActivity);
        } else if (mWhiteBoard.isShowing()) {
            mWhiteBoard.hide();
            mLargeVideo.setVisibility(mType == AVChatType.VIDEO ? View.VISIBLE : View.GONE);
        } else {
            mWhiteBoard.show();
            hideVideo();
        }
    }

    /** 每 10 秒向服务端报一次仍在通话 */
    @Override
    public void postHeartbeat(int seconds) {
        // Fires at seconds 1, 11, 21 and so on, that is, once every 10 seconds starting in the
        // first second.
        if (seconds % 10 == 1) {
            room(AVChatBean.getInstance().getClient(mActivity).heartbeat(params()));
        }
    }

    @Override
    public void quitRoom() {
        // Runs only once; repeated calls from closeSession or the panels do nothing.
        if (mQuit) {
            return;
        }
        mQuit = true;
        room(AVChatBean.getInstance().getClient(mActivity).quitRoom(params()));
        // disableRtc runs right after the quit request is scheduled, without waiting for its
        // reply.
        AVChatManager.getInstance().disableRtc();
    }

    @Override
    public void onHangUp() {
        // Hangs up through the SDK first, then tears down locally.
        AVChatManager.getInstance().hangUp2(mChatId, null);
        closeSession();
    }

    /** 对方挂断或拒绝 */
    public void closeSession() {
        if (mWhiteBoard.isRTSStarted()) {
            mWhiteBoard.closeSession();
        }
        mAudio.closeSession(0);
        mVideo.closeSession(0);
        quitRoom();
        // Finishing triggers the activity's onDestroy, which removes its observers.
        mActivity.finish();
    }

    @Override
    public void onRefuse() {
        AVChatManager.getInstance().hangUp2(mChatId, null);
        // Setting mQuit here sends a reject in place of the quit request, and any later quitRoom
        // sends nothing.
        mQuit = true;
        room(AVChatBean.getInstance().getClient(mActivity).reject(params()));
        AVChatManager.getInstance().disableRtc();
        mActivity.finish();
    }

    @Override
    public void onReceive() {
        AVChatManager.getInstance().accept2(mChatId, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // Joining the room and starting video happen only after the SDK confirms the
                // accept; a failed accept is only logged.
                room(AVChatBean.getInstance().getClient(mActivity).joinRoom(params()));
                if (mType == AVChatType.VIDEO) {
                    startRtc(true);
                }
                onCallConnected();
            }
        });
    }

    @Override
    public void onMinimize(long base) {
        mActivity.moveToBack(base);
    }

    @Override
    public void audioSwitchVideo() {
        // The peer applies the same switch in its control observer, while this side switches at
        // once without waiting.
        AVChatManager.getInstance().sendControlCommand(mChatId, AVChatControlCommand.SWITCH_AUDIO_TO_VIDEO, null);
        onAudioToVideo();
    }

    /** 本方或对方把语音切成视频 */
    public void onAudioToVideo() {
        mType = AVChatType.VIDEO;
        startRtc(true);
        onCallConnected();
    }

    @Override
    public void videoSwitchAudio() {
        // Only local state changes here: no command goes to the peer, and video capture is not
        // stopped.
        mType = AVChatType.AUDIO;
        onCallConnected();
    }

    private Map<String, Object> params() {
        // Every room request carries the same two fields: the room id and the app's last uid.
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", mRoomId);
        map.put("userId", CommonApplication.getApp().getLastUid());
        return map;
    }

    private static void room(Observable<Result<Value>> call) {
        // Runs fire-and-forget on an IO thread, not tied to the activity lifecycle; results and
        // errors are only logged.
        call.subscribeOn(Schedulers.io()).subscribe(result -> MLog.d("avchat room: " + result.getErrorCode()),
                throwable -> MLog.d("avchat room failed: " + throwable));
    }

    /**
     * Subclasses supply only onSuccess; failures and exceptions are logged and otherwise ignored.
     */
    private abstract static class Callback<T> implements AVChatCallback<T> {
        @Override
        public void onFailed(int code) {
            MLog.d("avchat failed: " + code);
        }

        @Override
        public void onException(Throwable exception) {
            MLog.d("avchat exception: " + exception);
        }
    }
}
