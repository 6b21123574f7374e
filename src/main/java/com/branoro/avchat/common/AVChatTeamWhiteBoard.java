/*
 * Runs the shared whiteboard panel shown during a video conference: it binds the toolbar views to
 * a DoodleView and exchanges drawing and page-flip transactions with the other members through
 * TransactionCenter over an RTS session. The host calls init with the session id and creator,
 * which sets up the DoodleView and registers the receive-data and channel-state observers;
 * closeSession later unregisters them and resets the board. Incoming tunnel bytes are decoded as
 * UTF-8 and passed to TransactionCenter.onReceive. Both remote flips arriving in onFlipPage and
 * local flips go through showPage, which loads the page image with Glide as the DoodleView
 * background. On a successful connect the creator resets the board for everyone, while other
 * members send a sync request to the creator.
 */
package com.branoro.avchat.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.avchat.AVChatSDK;
import com.branoro.avchat.R;
import com.branoro.avchat.rts.multi.doodle.ActionTypeEnum;
import com.branoro.avchat.rts.multi.doodle.DoodleView;
import com.branoro.avchat.rts.multi.doodle.Transaction;
import com.branoro.avchat.rts.multi.doodle.TransactionCenter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.document.DocumentManager;
import com.netease.nimlib.sdk.document.model.DMData;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager2;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议中白板界面
 */

public class AVChatTeamWhiteBoard implements View.OnClickListener,DoodleView.FlipListener {
    /**
     * Appended to the creator id in init when it is not already part of it, so the sync request is
     * addressed to the suffixed account.
     */
    private final String accountSuffix ;
    private String sessionId;
    /**
     * Set true by init and false by closeSession; the host reads it through isRTSStarted.
     */
    private boolean isRTSStarted;
    /**
     * Guards findViews so the view lookup and listener binding run once, even though both the
     * constructor and show call it.
     */
    private boolean init;
    private boolean isShowing;
    private boolean isComing;

    private ImageView mCleanIcon;
    private ImageView mChooseColorIcon;
    private ImageView mDocumentIcon;
    private ImageView mPaintBackIcon;
    private ImageView mHideIcon;
    private FrameLayout mDoodleContainer;
    private View mPalette;
    private ImageView mChooseColorBlack;
    private ImageView mChooseColorBlue;
    private ImageView mChooseColorGreen;
    private ImageView mChooseColorRed;
    private ImageView mChooseColorYellow;
    private ImageView mChooseColorPurple;
    private DoodleView mDoodleView;
    private TextView mEndBtn;
    private TextView mPagePrev;
    private TextView mPageText;
    private TextView mPageNext;
    /**
     * Document currently shown under the drawing; null means a plain whiteboard with the page
     * controls hidden.
     */
    private Document mDocument;
    /**
     * Current page, counted from 1 while a document is open and 0 when none is; onClick uses it to
     * bound the prev and next buttons.
     */
    private int mPage;

    /**
     * Hex strings parsed by Color.parseColor and compared in chooseColor to pick the matching
     * toolbar icon.
     */
    private static final String COLOR_BLACK = "#000000";
    private static final String COLOR_YELLOW = "#FBE800";
    private static final String COLOR_BLUE = "#4A90E2";
    private static final String COLOR_GREEN = "#0AD3A6";
    private static final String COLOR_RED = "#EB2F46";
    private static final String COLOR_PURPLE = "#E460FF";
    private PopupWindow popupWindow;
    private Context mContext;
    private View mRootView;

    /**
     * True when the logged-in uid equals the raw creator id given to init; the creator gets the
     * end button, can clear everyone's strokes and resets the board on first connect.
     */
    private boolean isCreator;
    private WhiteBoardControlListener mListener;
    /**
     * Suffixed creator account, used as the recipient of the sync request sent by non-creators.
     */
    private String creator;
    /**
     * Set true by init and cleared on the first successful connect, so any later connect result
     * counts as a reconnect.
     */
    private boolean isFirstComing;

    public boolean isRTSStarted() {
        return isRTSStarted;
    }

    public void setRTSStarted(boolean RTSStarted) {
        isRTSStarted = RTSStarted;
    }


    /**
     * Callbacks to the host screen, which owns ending, hiding, showing the whiteboard and picking
     * a document.
     */
    public interface WhiteBoardControlListener {
        void openDoc();

        void endWhiteBoard();

        void hideWhiteBoard();

        void showWhiteBoard();
    }

    /**
     * Views are bound right away; if root is null they stay unbound until show calls findViews
     * again.
     */
    public AVChatTeamWhiteBoard(Context context, View root, WhiteBoardControlListener listener) {
        mContext = context;
        mRootView = root;
        mListener = listener;
        accountSuffix = AVChatSDK.getAvChatAccountSuffix();
        findViews();
        MLog.d("whiteboard init");
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Every id looked up here must exist in the root view, because each result is used immediately
     * and a missing one throws a NullPointerException.
     */
    private void findViews() {
        if (mRootView != null && !init) {
            mHideIcon = mRootView.findViewById(R.id.av_chat_rts_hide);
            mPaintBackIcon = mRootView.findViewById(R.id.av_chat_paint_back);
            mCleanIcon = mRootView.findViewById(R.id.av_chat_clear);
            mDocumentIcon = mRootView.findViewById(R.id.av_chat_document);
            mChooseColorIcon = mRootView.findViewById(R.id.av_chat_choose_color);
            mEndBtn = mRootView.findViewById(R.id.btn_av_rts_end);
            mPagePrev = mRootView.findViewById(R.id.av_chat_page_prev);
            mPageText = mRootView.findViewById(R.id.av_chat_page_text);
            mPageNext = mRootView.findViewById(R.id.av_chat_page_next);
            mPagePrev.setOnClickListener(this);
            mPageNext.setOnClickListener(this);

            mChooseColorBlack = mRootView.findViewById(R.id.av_chat_choose_color_black);
            mChooseColorBlue = mRootView.findViewById(R.id.av_chat_choose_color_blue);
            mChooseColorGreen = mRootView.findViewById(R.id.av_chat_choose_color_green);
            mChooseColorRed = mRootView.findViewById(R.id.av_chat_choose_color_red);
            mChooseColorYellow = mRootView.findViewById(R.id.av_chat_choose_color_yellow);
            mChooseColorPurple = mRootView.findViewById(R.id.av_chat_choose_color_purple);

            mDoodleContainer = mRootView.findViewById(R.id.av_chat_doodle_container);
            mPalette = mRootView.findViewById(R.id.av_chat_color_palette);
            mDoodleView = mRootView.findViewById(R.id.av_chat_doodle_view);
            //白板要放在上层，不然视频界面会把白板挡住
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
    }

    /**
     * Rebinds views if the constructor could not, makes the panel visible and resumes drawing.
     */
    public void show(){
        if(!init){
            findViews();
        }
        mRootView.setVisibility(View.VISIBLE);
        mDoodleView.setVisibility(View.VISIBLE);
        mDoodleView.onResume();//开始绘制
        // new Handler() attaches to the calling thread's looper, so show must run on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoodleView.performClick();
            }
        }, 300);
    }

    /**
     * 共享白板中
     */
    public void resume(){
        mDoodleView.onResume();
        mDoodleView.invalidate();//要在onResume哪里化完之后，再调用重绘
    }

    /**
     * 暂时隐藏白板，并不结束当前会话，可以调用show恢复
     */
    public void hide(){
        mRootView.setVisibility(View.GONE);
        mDoodleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The prev and next branches carry their own bounds: on page 1, or with no document where
        // mPage is 0, prev matches nothing and does nothing; next does nothing at the last page,
        // e.g. at 3 of 3.
        int id = v.getId();
        if(id == R.id.av_chat_rts_hide){
            mListener.hideWhiteBoard();
        }else if(id == R.id.av_chat_choose_color){
            mPalette.setVisibility(mPalette.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }else if(id == R.id.av_chat_paint_back){
            mDoodleView.paintBack();
        }else if(id == R.id.av_chat_clear){
            //创建者可以清掉所有人
            if(isCreator){
                mDoodleView.clear();
            }else{
                mDoodleView.clearSelf();
            }
        }else if(id == R.id.av_chat_document){
            mListener.openDoc();
        }else if(id == R.id.av_chat_page_prev && mPage > 1){
            flip(mPage - 1);
        }else if(id == R.id.av_chat_page_next && mDocument != null && mPage < mDocument.getPageCount()){
            flip(mPage + 1);
        }else if(id == R.id.btn_av_rts_end){
            mListener.endWhiteBoard();
        }else if(id == R.id.av_chat_choose_color_black){
            chooseColor(COLOR_BLACK);
        }else if(id == R.id.av_chat_choose_color_yellow){
            chooseColor(COLOR_YELLOW);
        }else if(id == R.id.av_chat_choose_color_blue){
            chooseColor(COLOR_BLUE);
        }else if(id == R.id.av_chat_choose_color_green){
            chooseColor(COLOR_GREEN);
        }else if(id == R.id.av_chat_choose_color_red){
            chooseColor(COLOR_RED);
        }else if(id == R.id.av_chat_choose_color_purple){
            chooseColor(COLOR_PURPLE);
        }
    }

    /**
     * Sets the stroke colour, closes the palette and swaps the toolbar icon; a colour outside the
     * six constants would still change the stroke but leave the icon as it was.
     */
    private void chooseColor(String color){
        mDoodleView.setPaintColor(Color.parseColor(color));
        mPalette.setVisibility(View.GONE);
        if(TextUtils.equals(color, COLOR_BLACK)){
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color);
        }else if(TextUtils.equals(color, COLOR_RED)){
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_red);
        }else if(TextUtils.equals(color, COLOR_BLUE)){
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_blue);
        }else if(TextUtils.equals(color, COLOR_GREEN)){
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_qing);
        }else if(TextUtils.equals(color, COLOR_YELLOW)){
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_yellow);
        }else if(TextUtils.equals(color, COLOR_PURPLE)){
            mChooseColorIcon.setBackgroundResource(R.drawable.ic_av_chat_rts_choose_color_purple);
        }
    }

    /**
     * Passes this object as the flip listener so remote page flips reach onFlipPage; init sets
     * sessionId before calling this, since the DoodleView is bound to that session.
     */
    private void initDoodleView() {
        mDoodleView.init(sessionId, null, DoodleView.Mode.BOTH, -1, Color.BLACK,mContext,this);
        mDoodleView.setPaintSize(5);
        mDoodleView.setPaintType(ActionTypeEnum.Path.getValue());
    }


    @Override
    public void onFlipPage(final Transaction transaction) {
        if (TextUtils.isEmpty(transaction.getDocId())) {
            mDocument = null;
            showPage(0);
        } else if (mDocument != null && TextUtils.equals(mDocument.getDocId(), transaction.getDocId())) {
            showPage(transaction.getPageNo());
        } else {
            DocumentManager.getInstance().querySingleDocumentData(transaction.getDocId(), new RequestCallback<DMData>() {
                @Override
                public void onSuccess(DMData data) {
                    mDocument = new Document(data);
                    showPage(transaction.getPageNo());
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        }
    }

    /** 在白板上打开文档（从第一页起），会话中的其他人同时翻到这一页 */
    public void openDocument(Document document) {
        mDocument = document;
        flip(1);
    }

    /**
     * Shows the page locally first and then sends one flip transaction carrying the doc id, target
     * page and page count to the session; mDocument must be set, which holds for the callers
     * because mPage rises above 0 only while a document is open.
     */
    private void flip(int page) {
        showPage(page);
        TransactionCenter.getInstance().sendToRemote(sessionId, null, java.util.Collections.singletonList(
                new Transaction().makeFlipTranscation(mDocument.getDocId(), page, mDocument.getPageCount(), page)));
    }

    /** 显示文档的第 page 页；没有文档时只是白板 */
    private void showPage(int page) {
        // mPage is recorded before the null check, so returning to the plain board leaves it at 0
        // and disables the prev and next branches in onClick.
        mPage = page;
        int visibility = mDocument == null ? View.GONE : View.VISIBLE;
        mPagePrev.setVisibility(visibility);
        mPageText.setVisibility(visibility);
        mPageNext.setVisibility(visibility);
        if (mDocument == null) {
            mDoodleView.setPage(null);
            return;
        }
        // The counter text updates at once, e.g. flipping to page 2 of a 5-page document shows
        // "2/5", while the background changes only when Glide delivers the bitmap asynchronously.
        mPageText.setText(page + "/" + mDocument.getPageCount());
        Glide.with(mContext).asBitmap().load(mDocument.getPageUrl(page)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mDoodleView.setPage(resource);
            }
        });
    }

    /**
     * Reads the root view's visibility rather than a flag, so it reflects show, hide and any
     * visibility change made by the host.
     */
    public boolean isShowing() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * RTS is marked stopped even without a session id, but observers are unregistered and the
     * board reset only when one exists. The reset restores black ink, drops the document so the
     * page controls hide, clears all strokes and ends the DoodleView; sessionId itself is kept.
     */
    public void closeSession() {
        setRTSStarted(false);
        if (sessionId == null) return;
        registerObservers(false);
        if(mDoodleView != null) {
            chooseColor(COLOR_BLACK);
            mDocument = null;
            showPage(0);
            mDoodleView.clear();
            mDoodleView.end();
        }
    }


    /**
     * creator must be non-null because contains is called on it. isCreator is decided against the
     * raw id before the suffix is added; e.g. with a suffix "_s", creator "abc" is stored as
     * "abc_s", while "abc_s" is stored unchanged.
     */
    public void init(String sessionId, String creator) {
        isCreator = TextUtils.equals(CommonApplication.getApp().getLastUid(), creator);
        this.creator = creator;
        if(!creator.contains(accountSuffix)) this.creator = creator + accountSuffix;
        mEndBtn.setVisibility(isCreator ? View.VISIBLE : View.GONE);
        this.sessionId=sessionId;
        isFirstComing = true;
        setRTSStarted(true);
        initDoodleView();
        registerObservers(true);

    }

    /**
     * 注册或注销白板数据与通道状态的监听
     */
    public void registerObservers(boolean register) {
        RTSManager2.getInstance().observeReceiveData(sessionId, receiveDataObserver, register);
        RTSManager2.getInstance().observeChannelState(sessionId, channelStateObserver, register);

    }

    private Observer<RTSOnlineAckEvent> onlineAckObserver = new Observer<RTSOnlineAckEvent>() {
        @Override
        public void onEvent(RTSOnlineAckEvent event) {
            // 1 为 Android 端
            if (event.getClientType() == 1) {
            } else {
                String clientType = null;
                switch (event.getClientType()) {
                    case 4:
                        clientType = "Windows";
                        break;
                    case 64:
                        clientType = "Mac";
                        break;
                    case 16:
                        clientType = "Web";
                        break;
                }

                if (clientType != null) {
                    switch (event.getEvent()) {
                        case CALLEE_ONLINE_CLIENT_ACK_AGREE:
                            break;
                        case CALLEE_ONLINE_CLIENT_ACK_BUSY:
                            break;
                        case CALLEE_ONLINE_CLIENT_ACK_REJECT:
                            break;
                        case CALLEE_ONLINE_CLIENT_ACK_OFFLINE:
                            break;
                        case CALLER_ONLINE_CLIENT_ACK_READY_TIMEOUT:
                        case CALLEE_ONLINE_CLIENT_ACK_NET_BUSY:
                            break;
                        case CALLER_ONLINE_CLIENT_ACK_BUSY:
                            break;
                        case CALLER_ONLINE_CLIENT_ACK_READY:
                            break;
                        default:
                            break;

                    }
                }
            }
        }
    };

    /**
     * Reacts to the RTS data channel: connect failures and server disconnects tear down or hide
     * the board, and a successful connect starts the initial sync.
     */
    private RTSChannelStateObserver channelStateObserver = new RTSChannelStateObserver() {
        @Override
        public void onConnectResult(final String localSessionId, RTSTunnelType tunType, long channelId,
                int error, String recordFile) {
            // On failure the creator ends the whiteboard for the whole call through the host,
            // while other members only leave the RTS session and hide the panel.
            if(error != ResponseCode.RES_SUCCESS){
                Toast.makeText(mContext,R.string.av_chat_whiteboard_start_failed,Toast.LENGTH_SHORT).show();
                if(isCreator){
                    mListener.endWhiteBoard();
                }else{
                    RTSManager2.getInstance().leaveSession(AVChatTeamWhiteBoard.this.sessionId, null);
                    mListener.hideWhiteBoard();
                }
                return;
            }
            // Initial capacity 1; the creator's first connect adds two transactions and the list
            // grows as needed.
            List<Transaction> transactions= new ArrayList<Transaction>(1);
            if (isCreator){
                //首次连接成功时清屏并重置当前页面
                if(isFirstComing){
                    isFirstComing = false;
                    // Clear first, then flip with an empty doc id and page 0, so every member
                    // drops strokes and any open document and returns to the plain board.
                    transactions.add(new Transaction().makeClearSelfTransaction());
                    transactions.add(new Transaction().makeFlipTranscation("",0,0,1 /**当前页码*/));
                    TransactionCenter.getInstance().sendToRemote(sessionId, null, transactions);

                }else{
                    //重连的情况
                    TransactionCenter.getInstance().onNetWorkChange(sessionId,true);
                }
            }
            else{
                //请求初始化数据
                TransactionCenter.getInstance().onNetWorkChange(sessionId,false);
                transactions.add(new Transaction().makeSyncRequestTransaction());
                TransactionCenter.getInstance().sendToRemote(sessionId, creator, transactions);//这里创建者为服务器端
            }
        }

        @Override
        public void onChannelEstablished(String sessionId, RTSTunnelType tunType) {
        }

        @Override
        public void onUserJoin(String sessionId, RTSTunnelType tunType, String account) {
            MLog.i("On User Join, account:" + account);
        }

        @Override
        public void onUserLeave(String sessionId, RTSTunnelType tunType, String account, int event) {
            MLog.i("On User Leave, account:" + account);
        }

        @Override
        public void onDisconnectServer(String sessionId, RTSTunnelType tunType) {
            // Only the data tunnel matters here; the sessionId parameter shadows the field, so
            // leaveSession uses the session reported by the callback.
            if (tunType == RTSTunnelType.DATA) {
                Toast.makeText(mContext,R.string.av_chat_whiteboard_disconnect_server,Toast.LENGTH_SHORT).show();
                if(isCreator){
                    mListener.endWhiteBoard();
                }else{
                    RTSManager2.getInstance().leaveSession(sessionId, null);
                    mListener.hideWhiteBoard();
                }
            } else if (tunType == RTSTunnelType.AUDIO) {

            }
        }

        @Override
        public void onError(String sessionId, RTSTunnelType tunType, int error) {
            // Only shows the tunnel type and error code; the session is left running.
            Toast.makeText(mContext, "onError, tunType=" + tunType.toString() + ", error=" + error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkStatusChange(String sessionId, RTSTunnelType tunType, int txQuality) {
            MLog.i("network status:" + txQuality);
        }

    };

    /**
     * Feeds each received packet into TransactionCenter, which turns it into drawing actions.
     */
    private Observer<RTSTunData> receiveDataObserver = new Observer<RTSTunData>() {

        @Override
        public void onEvent(RTSTunData data) {
            MLog.d("receiveData");

            String text = "[parse bytes error]";
            try {
                // Only the first getLength bytes of the buffer are payload. UTF-8 is always
                // supported on the Java platform, so in practice the placeholder text is never
                // sent on.
                text = new String(data.getData(), 0, data.getLength(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Tagged with the field sessionId and the sender's account, so TransactionCenter can
            // tell whose strokes they are.
            TransactionCenter.getInstance().onReceive(sessionId, data.getAccount(), text);
        }
    };


    private Observer<RTSControlEvent> controlObserver = new Observer<RTSControlEvent>() {

        @Override
        public void onEvent(RTSControlEvent event) {
        }
    };
}
