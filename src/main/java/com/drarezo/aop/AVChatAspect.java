/*
 * Routes the chat app's audio and video call actions into AVChatManager by advising methods of
 * ConnectApplication, ChatFragment, ChatAddFragment, ChatAdapter and GroupMemberActivity. One
 * shared instance is created in the static initializer and handed out by aspectOf. None of the
 * around advice calls proceed, so each advised method's own body is replaced. For a group call,
 * clickAVChat shows an action sheet and stores a call type on the fragment. A group pick opens
 * GroupMemberActivity flagged FROM_AV_CHAT, and clickOk there posts the chosen uids as an
 * AddMemberEvent. AVChatChooseDataResult then creates a room from the returned uids using the
 * stored type.
 */
package com.drarezo.aop;

import android.content.Context;
import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.GroupMemberActivity;
import com.branoro.avchat.common.AVChatManager;
import com.branoro.avchat.event.AddMemberEvent;
import com.branoro.bean.ChatBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.fragment.ChatAddFragment;
import com.branoro.im.sdk.R;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.widget.ActionSheet;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.greenrobot.eventbus.EventBus;

@Aspect
public class AVChatAspect {
    public static final String CHATADAPTER_REDIAL = "execution(* com.branoro.adapter.ChatAdapter.redial(..))";
    public static final String CONNECTAPPLICATION_SENDMESSAGE = "execution(* com.branoro.ConnectApplication.sendMessage(..))";
    public static final String CONNECTAPPLICATION_AVCHATINIT = "execution(* com.branoro.ConnectApplication.AVChatInit(..))";
    public static final String CHATFRAGMENT_JOINAVCHATROOM = "execution(* com.branoro.fragment.ChatFragment.joinAVChatRoom(..))";
    public static final String CONNECTAPPLICATION_AVCHATLOGIN = "execution(* com.branoro.ConnectApplication.AVChatLogin(..))";
    public static final String CONNECTAPPLICATION_AVCHATLOGOUT = "execution(* com.branoro.ConnectApplication.AVChatLogout(..))";
    public static final String CHATADDFRAGMENT_CLICKAVCHAT = "execution(* com.branoro.fragment.ChatAddFragment.clickAVChat(..))";
    public static final String CHATADDFRAGMENT_AVCHATCHOOSEDATARESULT = "execution(* com.branoro.fragment.ChatAddFragment.AVChatChooseDataResult(..))";
    public static final String CHATADDFRAGMENT_SHOWAVCHAT = "execution(* com.branoro.fragment.ChatAddFragment.showAVChat(..))";
    public static AVChatAspect ajc$perSingletonInstance = null;

    /**
     * Keeps whatever the static initializer threw so aspectOf can report it as the cause.
     */
    private static Throwable ajc$initFailureCause;

    static {
        // The failure is caught rather than rethrown so the class still loads; the instance then
        // stays null.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AVChatAspect();
    }

    public static AVChatAspect aspectOf() {
        AVChatAspect aspect = ajc$perSingletonInstance;
        // A null instance means initialization failed; callers get NoAspectBoundException carrying
        // that cause instead of a null.
        if (aspect == null) throw new NoAspectBoundException("com.drarezo.aop.AVChatAspect", ajc$initFailureCause);
        return aspect;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * The named pointcuts below reuse the constant strings, while each advice method references
     * the strings directly rather than these names.
     */
    @Pointcut(CHATADAPTER_REDIAL)
    public void chatAdapterRedial() {
    }

    @Pointcut(CHATADDFRAGMENT_AVCHATCHOOSEDATARESULT)
    public void chatAddFragmentAVChatChooseDataResult() {
    }

    @Pointcut(CHATADDFRAGMENT_CLICKAVCHAT)
    public void chatAddFragmentClickAVChat() {
    }

    @Pointcut(CHATADDFRAGMENT_SHOWAVCHAT)
    public void chatAddFragmentShowAVChat() {
    }

    @Pointcut(CHATFRAGMENT_JOINAVCHATROOM)
    public void chatFragmentJoinAVChatRoom() {
    }

    @Pointcut(CONNECTAPPLICATION_AVCHATINIT)
    public void connectApplicationAVChatInit() {
    }

    @Pointcut(CONNECTAPPLICATION_AVCHATLOGIN)
    public void connectApplicationAVChatLogin() {
    }

    @Pointcut(CONNECTAPPLICATION_AVCHATLOGOUT)
    public void connectApplicationAVChatLogout() {
    }

    @Pointcut(CONNECTAPPLICATION_SENDMESSAGE)
    public void connectApplicationSendMessage() {
    }

    @Around(CHATADAPTER_REDIAL)
    public void weaveToChatAdapterRedial(ProceedingJoinPoint joinPoint) {
        // Arguments are read by position: Context, sid, uid, then an Integer type that is unboxed,
        // so a null fourth argument throws NullPointerException.
        Object[] args = joinPoint.getArgs();
        Context context = (Context) args[0];
        String sid = (String) args[1];
        String uid = (String) args[2];
        int type = (Integer) args[3];
    }

    @Around(CONNECTAPPLICATION_SENDMESSAGE)
    public void weaveToConnectApplicationSendMessage(ProceedingJoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        String sid = (String) args[0];
        String toUid = (String)args[1];
        String body = (String)args[2];
        // Without proceed, the application's own sendMessage never runs; this log and
        // ChatBean.chatMessage are its whole effect.
        MLog.d("============sendMessage===============\r\nsid:"+sid+"\r\ntoUid:"+toUid+"\r\nbody:"+body);
        ChatBean.getInstance().chatMessage(sid,toUid,body);
    }

    @Around(CHATFRAGMENT_JOINAVCHATROOM)
    public void weaveToChatFragmentJoinAVChatRoom(ProceedingJoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        String sid = (String) args[0];
        String uid = (String) args[1];
        // The assumed argument positions are sid, uid, a raw member list and the call type as an
        // Integer.
        ArrayList members = (ArrayList) args[2];
        Integer type = (Integer) args[3];
    }

    /**
     * Before advice, so clickOk itself still runs afterwards. The target is the
     * GroupMemberActivity instance whose selects are converted; a picker opened for a call hands
     * them to the call as an AddMemberEvent.
     */
    @Before("execution(* com.branoro.activity.GroupMemberActivity.clickOk(..))")
    public void groupMemberActivityClickOk(JoinPoint thisJoinPoint) {
        GroupMemberActivity activity = (GroupMemberActivity) thisJoinPoint.getTarget();
        // The default of false means a picker opened for any other purpose goes on to clickOk with
        // no event posted.
        if (activity.getIntent().getBooleanExtra("FROM_AV_CHAT", false)) {
            // The activity's selects go through UserIdentifierInfo.list2Uids before being wrapped
            // in the event posted on the default EventBus.
            EventBus.getDefault().post(new AddMemberEvent(UserIdentifierInfo.list2Uids(activity.selects)));
        }
    }

    /**
     * Around advice without proceed: AVChatInit's own body is replaced by the AV module's init.
     */
    @Around(CONNECTAPPLICATION_AVCHATINIT)
    public void weaveToConnectApplicationAVChatInit(ProceedingJoinPoint joinPoint) {
        // The target is the application instance whose AVChatInit was called, and it is passed as
        // the init argument.
        AVChatManager.getInstance().init((ConnectApplication) joinPoint.getTarget());
    }

    @Around(CONNECTAPPLICATION_AVCHATLOGIN)
    public void weaveToConnectApplicationAVChatLogin(ProceedingJoinPoint joinPoint) {
        // The original AVChatLogin is skipped because proceed is not called.
        ConnectApplication application = (ConnectApplication) joinPoint.getTarget();
        MLog.d("AVChat login");
        // Logs in as the last uid held by CommonApplication, not with any argument of AVChatLogin.
        AVChatManager.getInstance().login(application, CommonApplication.getApp().getLastUid());
    }

    @Around(CONNECTAPPLICATION_AVCHATLOGOUT)
    public void weaveToConnectApplicationAVChatLogout(ProceedingJoinPoint joinPoint) {
        // Logout likewise ignores AVChatLogout's own body and arguments.
        MLog.d("AVChat logout");
        AVChatManager.getInstance().logout();
    }

    @Around(CHATADDFRAGMENT_CLICKAVCHAT)
    public void weaveToChatAddFragmentClickAVChat(ProceedingJoinPoint joinPoint) {
        final ChatAddFragment fragment = (ChatAddFragment) joinPoint.getTarget();
        fragment.chatActivity.hideAll();
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            // Dismissing or cancelling the sheet does nothing.
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                // A contact chat calls the peer (button 0 audio, 1 video); group chats pick members.
                if (fragment.sidManager.getType(fragment.mSid) == SidType.CONTACT) {
                    AVChatManager.getInstance().outGoingCall(fragment.getActivity(), fragment.mSid, fragment.mUid,
                            index == 0 ? com.netease.nimlib.sdk.avchat.constant.AVChatType.AUDIO : com.netease.nimlib.sdk.avchat.constant.AVChatType.VIDEO);
                } else {
                    // A sid of any type other than contact or group chat ignores the tap.
                    if (fragment.sidManager.getType(fragment.mSid) != SidType.GROUPCHAT) return;
                    Intent intent = new Intent(fragment.getActivity(), GroupMemberActivity.class);
                    // groupMemberActivityClickOk checks this flag, so picks made from this screen
                    // are posted as AddMemberEvent.
                    intent.putExtra("FROM_AV_CHAT", true);
                    ArrayList<String> selectedUid = new ArrayList<String>();
                    // The current user is preselected in the list handed to the picker.
                    selectedUid.add(CommonApplication.getApp().getLastUid());
                    intent.putStringArrayListExtra("av_chat_selected_list", selectedUid);
                    intent.putExtra("sid", fragment.mSid);
                    // The button index becomes the stored call type that the choose-data advice
                    // reads later: index 0 stores 2, index 1 stores 1, and any other index leaves
                    // the previous value.
                    if (index == 0) {
                        fragment.avchatType = 2;
                    } else if (index == 1) {
                        fragment.avchatType = 1;
                    }
                    // The picker is started from the fragment, so its result is delivered back to
                    // the fragment under request code 18.
                    fragment.startActivityForResult(intent, 18);
                    return;
                }
            }
        };
        // getIdentifier returns 0 when the app package has no array resource named av_chat_action;
        // others then stays empty and the sheet offers only Cancel.
        int arrayid = fragment.getActivity().getResources().getIdentifier("av_chat_action", "array", fragment.getActivity().getPackageName());
        String[] others = new String[0];
        if (arrayid != 0) {
            others = fragment.getActivity().getResources().getStringArray(arrayid);
        }
        // The listener built above receives the button taps, and touching outside the sheet closes
        // it.
        ActionSheet.createBuilder(fragment.getActivity(), fragment.getActivity().getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(others).setCancelableOnTouchOutside(true).setListener(actionSheetListener).build().show();
    }

    @Around(CHATADDFRAGMENT_AVCHATCHOOSEDATARESULT)
    public void weaveToChatAddFragmentAVChatChooseDataResult(ProceedingJoinPoint joinPoint) {
        ChatAddFragment fragment = (ChatAddFragment) joinPoint.getTarget();
        Intent data = (Intent) joinPoint.getArgs()[0];
        // When the uids extra is absent the array is null; the log then prints null and room
        // creation is skipped.
        String uids[] = data.getStringArrayExtra("uids");
        MLog.d("AVChat room: sid=" + fragment.mSid + " type=" + fragment.avchatType + " uids=" + java.util.Arrays.toString(uids));
        if (uids != null) {
            // avchatType is whatever the sheet listener last stored; for example, tapping button 0
            // in a group stores 2, and the room is created with type 2.
            AVChatManager.getInstance().createRoom(fragment.getActivity(), CommonApplication.getApp().getLastUid(), fragment.mSid, uids, fragment.avchatType);
        }
    }

    @Around(CHATADDFRAGMENT_SHOWAVCHAT)
    public void weaveToChatAddFragmentShowAVChat(ProceedingJoinPoint joinPoint) {
    }
}
