/*
 * Runs the app's audio and video calls on the NIM SDK. login fetches an account and token from the
 * app's REST client and signs into NIM, and only a successful sign-in registers the incoming-call
 * observers and the EventBus subscriber. Outgoing one-to-one and group calls check the login flag
 * cached in AVChatCache, show a loading dialog, register a room with the app's server and then
 * open the call screen. RTS data sessions start after a similar server lookup. Incoming calls
 * arrive as NIM observer callbacks or as EventBus events, with group notices parsed from IM
 * message JSON, and each becomes a launch of the one-to-one or the team call activity. All of this
 * goes through one lazily created shared instance.
 */
package com.branoro.avchat.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.avchat.R;
import com.branoro.avchat.activity.AVChatActivity;
import com.branoro.avchat.activity.AVChatTeamActivity;
import com.branoro.avchat.event.RTSIncomingEvent;
import com.branoro.avchat.event.StartAVChatEvent;
import com.branoro.avchat.rest.AVChatBean;
import com.branoro.avchat.rest.Result;
import com.branoro.avchat.rest.Value;
import com.branoro.avchat.rest.result.UserInfoResult;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AVChatManager {

    /**
     * Created by the first getInstance call and then shared by every caller, so there is only one
     * EventBus registration and one pair of NIM observers.
     */
    public static AVChatManager sInstance;

    private AVChatManager() {
    }

    /**
     * Guards the EventBus registration, because EventBus throws when the same subscriber registers
     * twice and registerObserver runs on every successful login.
     */
    private boolean eventRegister = false;

    /** One observer of each kind for every login, so a second registration replaces the first. */
    private Observer<AVChatData> avChatDataObserver;
    private Observer<RTSData> rtsObserver;

    /**
     * Creates the instance on first use and returns the same object afterwards.
     */
    public static AVChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new AVChatManager();
        }
        return sInstance;
    }

    /**
     * Initialises the NIM client with the application context, passing null for both the
     * login-info and the options arguments.
     */
    public void init(Context context){
        SDKOptions options = new SDKOptions();
        NIMClient.init(context,null,null);
    }

    /**
     * 注册EventBus及来电监听
     */
    private void registerObserver(boolean register) {
        // EventBus is registered at most once and is not unregistered here, whatever register
        // says; only the NIM observers below follow the flag.
        if (!eventRegister){
            EventBus.getDefault().register(this);
            eventRegister = true;
        }
        registerNimGlobalObserver(register);
    }

    /**
     * 注册网络通话来电
     */
    private void registerNimGlobalObserver(boolean register) {
        // Both incoming paths, full audio/video calls and RTS data sessions, are added or removed
        // together.
        registerAVChatIncomingCallObserver(register);
        registerRTSIncomingCallObserver(register);
    }

    /**
     * 注册网络通话来电
     */
    private void registerAVChatIncomingCallObserver(boolean register) {
        // Reuses the observer object that already exists, so a later call with register set to
        // false hands the SDK the same instance it holds and can remove it.
        avChatDataObserver = avChatDataObserver != null ? avChatDataObserver : new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData avChatData) {
                MLog.d("IncomingCall-onEvent:" + avChatData);
                // Marks the app as in a call before the screen opens; AVChatProfile then starts
                // AVChatActivity after a short delay.
                AVChatProfile.getInstance().setAVChatting(true);
                AVChatProfile.getInstance().launchActivity(CommonApplication.getAppContext(), avChatData, 0);
            }
        };
        // The SDK adds the observer when register is true and removes it when register is false.
        com.netease.nimlib.sdk.avchat.AVChatManager.getInstance().observeIncomingCall(avChatDataObserver, register);
    }

    /**
     * 注册udp通道来电
     */
    private void registerRTSIncomingCallObserver(boolean register){
        // Reused across calls for the same reason as the call observer above.
        rtsObserver = rtsObserver != null ? rtsObserver : new Observer<RTSData>() {
            @Override
            public void onEvent(RTSData data) {
                    MLog.d("rts incoming sessionId:" + data.getLocalSessionId() + "\r\nthread=" + Thread.currentThread().getId());
                // The session is not accepted here; the incoming data is handed to whichever
                // EventBus subscriber handles RTSIncomingEvent.
                EventBus.getDefault().post(new RTSIncomingEvent(data));
            }
        };
        RTSManager.getInstance().observeIncomingSession(rtsObserver,register);
    }



    /**
     * Looks up the peer id on the app's server and, when the response carries user info, starts an
     * RTS session to that user's NIM account id. Both a failed request and a response with no info
     * end in the same failure toast.
     */
    public void startRTS(final Context context, String id){
        AVChatBean.getInstance().getClient(context).isRegistered(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(context,R.string.av_chat_start_chat_failed,Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new Consumer<Result<Value<UserInfoResult>>>() {
                    @Override
                    public void accept(Result<Value<UserInfoResult>> result) throws Exception {
                        if (result != null && result.getValue() != null && result.getValue().getInfo() != null) {

                            UserInfoResult info = result.getValue().getInfo();
                            startRTSSession(info.getAccid(),context);
                        } else {
                            Toast.makeText(context,R.string.av_chat_start_chat_failed,Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Opens an RTS session with only the DATA tunnel, audio recording of the tunnel turned on and
     * default notify options. Success is only logged, while failure or an exception shows a toast
     * on the given context.
     */
    public void startRTSSession(String id,Context context){
        List<RTSTunnelType> types = new ArrayList<RTSTunnelType>(1);
        types.add(RTSTunnelType.DATA);
        String attachment = id+"发起一个会话";
        RTSOptions option = new RTSOptions().setRecordAudioTun(true);
        RTSNotifyOption notifyOption = new RTSNotifyOption();
        RTSManager.getInstance().start(id, types, option, notifyOption, new RTSCallback<RTSData>() {
            @Override
            public void onSuccess(RTSData data) {
                MLog.d("start rts success");
            }

            @Override
            public void onFailed(int code) {
                MLog.d("start rts failed:" + code);
                Toast.makeText(context, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                MLog.d("start rts exception");
                Toast.makeText(context, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 登录网络电话服务器IM
     */
    public void login(Context context,String uid) {
        // doOnError sits before observeOn here, so it runs on the io thread and only prints the
        // trace; a failed info request gives the user no message.
        AVChatBean.getInstance().getClient(context).info(uid).subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<Value<UserInfoResult>>>() {
                    @Override
                    public void accept(Result<Value<UserInfoResult>> result) throws Exception {
                        // Does nothing when the response is null or carries no user info.
                        nimLogin(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 退出登录
     */
    public void logout() {
        NIMClient.getService(AuthService.class).logout();
        AVChatCache.instance().setLogined(false);
    }

    /**
     * An incomplete response leaves the logged-in flag as it was, so an earlier session's state
     * stays in place.
     */
    private void nimLogin(Result<Value<UserInfoResult>> result){
        if (result != null && result.getValue() != null && result.getValue().getInfo() != null) {
            final UserInfoResult info = result.getValue().getInfo();
            // Signs in with the NIM account id and token that the app's server returned.
            LoginInfo loginInfo = new LoginInfo(info.getAccid(), info.getToken());
            NIMClient.getService(AuthService.class).login(loginInfo)
                    .setCallback(new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            MLog.d("login-onSuccess");
                            AVChatCache.instance().setLogined(true);
                            // Observers are registered only after sign-in succeeds. Before the
                            // first successful login, incoming calls are not observed; later
                            // logins reuse the same observer objects.
                            registerObserver(true);
                            AVChatCache.instance().setAccount(info.getAccid());
                        }

                        @Override
                        public void onFailed(int code) {
                            // Clearing the flag makes outGoingCall and createRoom refuse to start
                            // calls until a later login succeeds.
                            AVChatCache.instance().setLogined(false);
                            MLog.d("login-onFailed:code-" + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            AVChatCache.instance().setLogined(false);
                            exception.printStackTrace();
                            MLog.d("login-onException");
                        }
                    });
        }
    }


    /**
     * 发送一对一即时通话
     * @param context
     * @param sid
     * @param uid
     * @param type
     */
    public void outGoingCall(final Context context, final String sid, final String uid, final AVChatType type) {
        // Requires a successful NIM login; otherwise it shows the init-failed toast and makes no
        // request.
        if (!AVChatCache.instance().isLogined()) {
            Toast.makeText(context, R.string.av_chat_rtc_init_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The context must be an Activity because it is cast for the dialog. Each result path
        // below dismisses the dialog, either here or in createSingleAVChat.
        final Dialog dialog = DialogUtil.showDialog((Activity) context, context.getString(R.string.av_chat_create_loading_tips));
        dialog.show();
        AVChatBean.getInstance().getClient(context).isRegistered(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialog.dismiss();
                        Toast.makeText(context, R.string.av_chat_start_chat_failed, Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new Consumer<Result<Value<UserInfoResult>>>() {
                    @Override
                    public void accept(Result<Value<UserInfoResult>> result) throws Exception {
                        if (result != null && result.getValue() != null && result.getValue().getInfo() != null) {

                            UserInfoResult info = result.getValue().getInfo();
                            // Hands the dialog to createSingleAVChat, which dismisses it once the
                            // room request finishes.
                            createSingleAVChat(info,uid,sid,type,dialog,context);
                        } else {
                            dialog.dismiss();
                            Toast.makeText(context, R.string.av_chat_start_chat_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void createSingleAVChat(final UserInfoResult info, String uid, final String sid , final AVChatType type, final Dialog dialog, final Context context){


        // A random UUID with its hyphens removed, 32 hex characters, used as both the room name
        // and the room id.
        final String room = UUID.randomUUID().toString().replaceAll("-", "");
        Map<String, Object> param = new HashMap<>();
        param.put("groupId",sid);
        param.put("roomName",room);
        param.put("roomId",room);
        param.put("userId",CommonApplication.getApp().getLastUid());
        // AUDIO maps to 2 and any other type to 1; for example AVChatType.VIDEO sends roomType 1.
        param.put("roomType",type == AVChatType.AUDIO? 2: 1);
        param.put("sceneType",2);//即时
        // The single invitee is the uid passed in, not the looked-up NIM account id.
        param.put("inviteeList",uid);
        // Unlike the group path, no NIM room is created first; only the server record is created
        // before the call screen opens.
        AVChatBean.getInstance().getClient(CommonApplication.getAppContext()).createRoom(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(context, R.string.av_chat_start_chat_failed, Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new Consumer<Result<List<String>>>() {
                    @Override
                    public void accept(Result<List<String>> result) throws Exception {
                        // Dismissed before the error code is checked, so the dialog closes on
                        // every server reply.
                        dialog.dismiss();
                        if (result.getErrorCode() == 0){
                            // Error code 0 opens the call screen with the peer's NIM account and
                            // name, plus the generated room and the caller's sid.
                            AVChatActivity.launch(context,sid,room,type,info.getAccid(),info.getName(),1);

                        }else if (result.getErrorCode() == 1000013){
                            Toast.makeText(context,R.string.av_chat_peer_busy,Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context,result.getErrorMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * 发送群音视频
     * @param context
     * @param sid
     * @param type
     */
    public void createRoom(final Context context,final String account, final String sid, String[] accounts, int type) {
        if (!AVChatCache.instance().isLogined()) {
            Toast.makeText(context, R.string.av_chat_rtc_init_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = DialogUtil.showDialog((Activity) context, context.getString(R.string.av_chat_create_loading_tips));
        dialog.show();
        // Copied into a final local so the anonymous callback below can read it.
        final int roomType = type;
        final String room = UUID.randomUUID().toString().replaceAll("-", "");
        boolean enableWebRTC = PreferenceManager.getDefaultSharedPreferences(CommonApplication.getAppContext())
                .getBoolean(CommonApplication.getAppContext().getString(R.string.nrtc_setting_other_webrtc_compat_key), true);
        com.netease.nimlib.sdk.avchat.AVChatManager.getInstance().createRoom(room, null, new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                // Runs only after the SDK has created the room, so the server never records a room
                // that NIM failed to create.
                MLog.i("create room " + room + " success !");
                Map<String, Object> param = new HashMap<>();
                param.put("groupId",sid);
                param.put("roomName",room);
                param.put("roomId",room);
                param.put("userId",account);
                param.put("roomType",roomType);
                param.put("sceneType",1);//多人
                StringBuffer sb = new StringBuffer();
                ArrayList<String> list = new ArrayList<>();
                // Builds a comma-separated invitee list that leaves out the current user; for
                // example accounts {"a","me","b"} with last uid "me" gives "a,b".
                for (int i = 0;i<accounts.length;i++){
                    String id = accounts[i];
                    list.add(id);
                    if (!TextUtils.equals(CommonApplication.getApp().getLastUid(),id)) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(id);
                    }
                }
                param.put("inviteeList",sb.toString());
                AVChatBean.getInstance().getClient(CommonApplication.getAppContext()).createRoom(param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(context, R.string.av_chat_create_team_chat_failed, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .subscribe(new Consumer<Result<List<String>>>() {
                            @Override
                            public void accept(Result<List<String>> result) throws Exception {
                                // Dismissed before the error code is checked, so every server
                                // reply closes the dialog.
                                dialog.dismiss();
                                if (result.getErrorCode() == 0){
                                    // sid is passed both as the group id and in a later argument,
                                    // and roomType == 1 becomes the video flag.
                                    AVChatTeamActivity.startActivity(context,account, AVChatTeamActivity.ACTION_CREATE,sid,room,sid,roomType == 1);
                                }else if (result.getErrorCode() == 1000013){
                                   // On the busy code, the result value lists the members who are
                                   // busy.
                                   List<String> busyList =  result.getValue();
                                   if (busyList != null && busyList.size() > 0){
                                       StringBuffer sb = new StringBuffer();
                                       // Joins the ids with commas and no trailing comma; for
                                       // example ["u1","u2"] gives "u1,u2", which fills the
                                       // members-busy message.
                                       for(int i = 0;i<busyList.size();i++){
                                           String id = busyList.get(i);
                                           sb.append(id);
                                           if (i<busyList.size() - 1){
                                               sb.append(",");
                                           }
                                       }
                                       Toast.makeText(context,String.format(context.getString(R.string.av_chat_members_busy),sb.toString()),Toast.LENGTH_SHORT).show();
                                   }else {
                                       Toast.makeText(context,result.getErrorMsg(),Toast.LENGTH_SHORT).show();
                                   }
                                }else{
                                    Toast.makeText(context,result.getErrorMsg(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }

            @Override
            public void onFailed(int code) {
                dialog.dismiss();
                // The SDK failure code is appended to the message, so "failed" plus code 408 shows
                // as "failed408".
                Toast.makeText(context, context.getString(R.string.av_chat_create_team_chat_failed)+code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                dialog.dismiss();
                exception.printStackTrace();
                Toast.makeText(context, R.string.av_chat_create_team_chat_failed, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 启动即时通话
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StartAVChatEvent event){
        // A from value of 0 opens the one-to-one screen; any other value opens the team screen.
        int from = event.getFrom();
        if (from == 0){
            Intent intent = new Intent(CommonApplication.getAppContext(), AVChatActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonApplication.getAppContext().startActivity(intent);
        }else {
            Intent intent = new Intent(CommonApplication.getAppContext(), AVChatTeamActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonApplication.getAppContext().startActivity(intent);
        }
    }


    /**
     * 启动群通话
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AVChatGroupNoticeEvent avChatGroupNoticeEvent){
        // The notice body is expected to be a JSON object carrying roomId, roomType, operation and
        // targetUserIds.
        IMMessage message = avChatGroupNoticeEvent.getNoticeMessage();
        try {
            JSONObject resultObj = new JSONObject(message.getBody());
            String roomId = resultObj.optString("roomId");
            // A missing roomType defaults to 2, which gives a false video flag below, so the call
            // opens as audio.
            int roomType = resultObj.optInt("roomType",2);
            String operatorType = resultObj.optString("operation");
            JSONArray jsonArray = resultObj.optJSONArray("targetUserIds");
            ArrayList<String> userList = new ArrayList<>();
            // If targetUserIds is missing, optJSONArray returns null and the loop throws; that
            // error, like any other here, including a non-string entry failing the cast, is
            // swallowed by the catch, and no screen opens.
            for (int i = 0;i<jsonArray.length();i++){
                String userId = (String) jsonArray.get(i);
                userList.add(userId);
            }
            // The team screen opens only for CREATE, REDIAL or INVITE notices that this user did
            // not send and whose targets include the current user.
            if ((TextUtils.equals(operatorType,"CREATE") || TextUtils.equals(operatorType,"REDIAL") ||TextUtils.equals(operatorType,"INVITE") ) && !message.isSender() && userList.contains(CommonApplication.getApp().getLastUid())){
                userList.add(0,message.getFId());
                // The sender's id becomes the account and the notice's session id becomes the
                // group; roomType 1 sets the video flag.
                AVChatTeamActivity.startActivity(CommonApplication.getAppContext(),message.getFId(), AVChatTeamActivity.ACTION_RECEIVE,message.getSId(),roomId,"",roomType == 1);
            }
        }catch (Exception e){
        }
    }

    /**
     * 加入群通话
     * @param groupId
     * @param roomId
     * @param userIds
     * @param isVideo
     */
    public void joinRoom(String groupId,String roomId,ArrayList<String> userIds,boolean isVideo){
        // Opens the team screen as a joiner, with an empty account.
        AVChatTeamActivity.startActivity(CommonApplication.getAppContext(),"", AVChatTeamActivity.ACTION_JOIN,groupId,roomId,"",isVideo);
    }
}
