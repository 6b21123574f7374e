/*
 * Builds the grid of extra chat actions shown inside ChatActivity and carries out whichever action
 * the user picks. onCreate copies the session values from the arguments, and afterViews loads
 * managers and the cached team info, then trims ChatAddModelType entries by session type, access
 * flags and package name before giving the list to ChatAddGridAdapter. Clicks go to handlers that
 * ask for runtime permissions and start activities with request codes, and onActivityResult turns
 * those results into file, location, image or video messages through ChatBean. Video conferences
 * collect uids and pass them through addMember to AVChatChooseDataResult, which, like showAVChat
 * and clickAVChat, is handed to AVChatAspect through join points built in the static initializer.
 */
package com.branoro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.aop.AVChatAspect;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.LocationActivity;
import com.branoro.activity.OpenTeamWorkActivity;
import com.branoro.adapter.ChatAddGridAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.ChatBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.type.LMType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.OrganizationUser;
import com.branoro.model.TeamMngExtra;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.type.ChatAddModelType;
import com.branoro.utils.AppUtil;
import com.branoro.videorecord.record.CameraActivity;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.reflect.Factory;
import org.reactivestreams.Subscription;

public class ChatAddFragment extends McBaseFragment{
    // Join point descriptors for the methods advised by AVChatAspect
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    /**
     * Bound by ButterKnife in onCreateView, so it is null before that call.
     */
    @BindView(R.id.chat_add_recycler)RecyclerView chat_add_recycler;
    /**
     * The session fields are copied from the arguments in onCreate, and each stays null when its
     * key is absent. mSid is the key for every SidManager, team-info and ChatBean call below.
     */
    public String mSid;
    public String mUid;
    String mName;
    String mAppkey;
    public ChatActivity chatActivity;
    /**
     * addMember sets this to 1 again before each conference hand-off.
     */
    public int avchatType = 1;
    GroupChatManager groupChatManager;
    public SidManager sidManager;
    /**
     * Loaded once from the local store in afterViews and read by clickLuckyMoney and
     * addConference. gotoTeammng uses its own SessionBean copy instead.
     */
    TeamInfo teamInfo;
    UserAppAccessBean userAppAccessBean;

    static {
        // Join point descriptors must exist before any advised method builds a JoinPoint, so they
        // are filled in at class initialization.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ChatAddFragment.java", ChatAddFragment.class);
        // Describes showAVChat taking a List named types; tjp_1 describes clickAVChat with no
        // parameters, and tjp_2 describes AVChatChooseDataResult taking an Intent.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "showAVChat", "com.branoro.fragment.ChatAddFragment", "java.util.List",
                "types", "", "void"), 259);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "clickAVChat", "com.branoro.fragment.ChatAddFragment", "", "", "", "void"),
                263);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "AVChatChooseDataResult", "com.branoro.fragment.ChatAddFragment",
                "android.content.Intent", "data", "", "void"), 595);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent when the fragment is created without a Bundle; then mSid, mName,
        // mUid and mAppkey all stay null.
        Bundle bun = getArguments();
        if (bun != null) {
            if (bun.containsKey("mSid")) {
                mSid = bun.getString("mSid");
            }
            if (bun.containsKey("mName")) {
                mName = bun.getString("mName");
            }
            if (bun.containsKey("mUid")) {
                mUid = bun.getString("mUid");
            }
            if (bun.containsKey("appkey")) {
                mAppkey = bun.getString("appkey");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_chat_add , container, false);
        // Binding must come before afterViews, which uses chat_add_recycler.
        ButterKnife.bind(this, v);
        afterViews();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity reference when the fragment is destroyed; only afterViews sets it
        // again.
        chatActivity = null;
    }

    void afterViews(){
        // Managers are fetched here rather than in onCreate, so sidManager and groupChatManager
        // stay null until the view is created.
        sidManager = MIMClient.getManager(SidManager.class);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);

        // The host must be a ChatActivity; any other host makes this cast throw
        // ClassCastException.
        chatActivity = (ChatActivity)getActivity();
        userAppAccessBean = UserAppAccessBean.getInstance();
        // Four columns, scrolling vertically, not reversed.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4,GridLayoutManager.VERTICAL,false);
        chat_add_recycler.setLayoutManager(manager);
        final ChatAddGridAdapter adapter = new ChatAddGridAdapter(getActivity());
        chat_add_recycler.setAdapter(adapter);
        // On SQLException teamInfo keeps its previous value, which is null on the first call; it is
        // also null when ChatActivity could not fetch the team info before adding this panel. The
        // group branches of clickLuckyMoney and addConference read it and, when it is null, show
        // error_get_team_info as gotoTeammng does.
        try {
            teamInfo = groupChatManager.getTeamInfoLocal(mSid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // List.remove(Object) removes the first match and does nothing when the entry is already
        // gone. That makes the repeated TEAMNG_TASK and TEAMNG_SHARE removals below harmless.
        List<ChatAddModelType> types = getTypes();
        // Contact sessions lose the team task and share entries; group sessions lose PHONE.
        if (sidManager.getType(mSid) == SidType.CONTACT){
            types.remove(ChatAddModelType.TEAMNG_TASK);
            types.remove(ChatAddModelType.TEAMNG_SHARE);
        }else{
            types.remove(ChatAddModelType.PHONE);
        }
        if (!userAppAccessBean.hasFileAccess()) {
            types.remove(ChatAddModelType.FILE);
        }
        if (!userAppAccessBean.hasRedPackageAccess()) {
            types.remove(ChatAddModelType.LUCY_MONEY);
        }
        if (!userAppAccessBean.hasTeamZoneAccess()) {
            types.remove(ChatAddModelType.TEAMNG_TASK);
            types.remove(ChatAddModelType.TEAMNG_SHARE);
        }
        if (!userAppAccessBean.hasSmallVideoAccess()) {
            types.remove(ChatAddModelType.SMALL_VIDEO);
        }
        if (!userAppAccessBean.hasSEND_LOCATION_IN_MAP()) {
            types.remove(ChatAddModelType.LOCATION);
        }

        // VIDEO_CONFERENCE survives only under these three package names and only with
        // MX_PHONE_VIDEO access; every other package drops it.
        if(getActivity().getPackageName().equals("com.branoro.mission.test")|| getActivity().getPackageName().equals("com.branoro.connect")||getActivity().getPackageName().equals("com.drarezo.norinco.poc")){
            if (!userAppAccessBean.hasMX_PHONE_VIDEO()) {
                types.remove(ChatAddModelType.VIDEO_CONFERENCE);
            }
        }else{
            types.remove(ChatAddModelType.VIDEO_CONFERENCE);
        }

        // Runs before refreshType, so any change made to types along this path is what the adapter
        // receives.
        showAVChat(types);
        refreshType(adapter,types);
        // Each case maps a grid entry to its handler; a type with no case does nothing on click.
        adapter.setOnItemClickListener(new ChatAddGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(ChatAddModelType type,int position) {
                switch(type){
                    case LOCATION://位置
                        clickLocation();
                        break;
                    case FILE://文件
                        clickFile();
                        break;
                    case TEAMNG_TASK:
                        clickTeammngTask();
                        break;
                    case TEAMNG_SHARE:
                        clickTeammngShare();
                        break;
                    case PHONE:
                        clickPhone();
                        break;
                    case LUCY_MONEY:
                        clickLuckyMoney();
                        break;
                    case VIDEO_CONFERENCE:
                        clickVideoConference();
                        break;
                    case SMALL_VIDEO:
                        clickSmallVideo();
                        break;
                    case AV_CHAT:
                        clickAVChat();
                        break;
                    case ORDER_SERVICE:
                        clickOrderService();
                        break;
                }
            }
        });
    }

    // Woven join point: execution is handed to the AVChatAspect advice
    private void showAVChat(List<ChatAddModelType> types) {
        // The fragment is passed as both this and target, with types as the join point's single
        // argument.
        JoinPoint jp = Factory.makeJP(ajc$tjp_0, this, this, types);
        // The same join point is passed twice, once as a JoinPoint and once cast to
        // ProceedingJoinPoint, together with the aspect singleton.
        showAVChatAdvice(this, types, jp, AVChatAspect.aspectOf(), (ProceedingJoinPoint) jp);
    }

    // Original body of showAVChat; the advice does not proceed into it
    private void showAVChatBody(List<ChatAddModelType> types,JoinPoint jp){
        types.remove(ChatAddModelType.AV_CHAT);
    }

    /**
     * As shown, the body does no work, so the types list passes through this call unchanged.
     */
    private static final void showAVChatAdvice(ChatAddFragment target, List<ChatAddModelType> types, JoinPoint jp,
            AVChatAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
    }

    @Pointcut
    private void refreshType(ChatAddGridAdapter adapter,List<ChatAddModelType> types){
        // Hands over the fully filtered list; no filtering happens after this call.
        adapter.setData(types);
    }

    // Woven join point: execution is handed to AVChatAspect through the closure
    private void clickAVChat() {
        // The join point carries no arguments because clickAVChat takes none.
        JoinPoint jp = Factory.makeJP(ajc$tjp_1, this, this);
        AVChatAspect aspect = AVChatAspect.aspectOf();
        // The order must match the casts in ChatAddFragment$AjcClosure3.run: index 0 holds the
        // fragment and index 1 the join point.
        Object[] state = {this, jp};
        // The closure is linked to this join point so that proceeding from the advice calls run,
        // which reaches clickAVChatBody.
        aspect.weaveToChatAddFragmentClickAVChat(new ChatAddFragment$AjcClosure3(state).linkClosureAndJoinPoint(69648));
    }

    // Original body of clickAVChat, run when the advice proceeds
    static final void clickAVChatBody(ChatAddFragment target, JoinPoint jp) {
    }

    // Woven join point: execution is handed to the AVChatAspect advice
    private void AVChatChooseDataResult(Intent intent) {
        // The intent is the join point's only argument, so the advice can reach it through the
        // join point's arguments.
        JoinPoint jp = Factory.makeJP(ajc$tjp_2, this, this, intent);
        AVChatAspect.aspectOf().weaveToChatAddFragmentAVChatChooseDataResult((ProceedingJoinPoint) jp);
    }

    private void chooseDataResultBody(Intent intent,JoinPoint jp){
        // Reads the "uids" array that addMember stores in the Intent.
        String[] uids = intent.getStringArrayExtra("uids");
    }

    private List<ChatAddModelType> getTypes(){
        List<ChatAddModelType> types = ChatAddModelType.getTypes();
        // ORDER_SERVICE is dropped for every session before any other filtering.
        types.remove(ChatAddModelType.ORDER_SERVICE);
        return types;
    }

    private void clickOrderService() {
    }

    private void clickSmallVideo() {
        // bindUntilEvent(DESTROY) ends the permission subscription when the fragment is destroyed,
        // so the callback does not run on a destroyed fragment.
        RxPermissionsUtils.request(getActivity(),Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean){
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            intent.putExtra("record_time_limit", 10);
                            // onActivityResult matches 18232 and sends an image for RESULT_PICTURE
                            // or a video for RESULT_VIDEO.
                            startActivityForResult(intent, 18232);
                        }else{
                            Toast.makeText(getActivity(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    void clickLuckyMoney(){
        // Depends on afterViews having set chatActivity; the other panels are hidden before the
        // new screen opens.
        chatActivity.hideAll();
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        // Contact sessions send a Common single packet with the sid from getOriginalSid. Group
        // sessions send a Lucky packet sized by the team member count, using mSid as is.
        if (sidManager.getType(mSid) == SidType.CONTACT){
            intent.putExtra("type", LMType.Common);
            intent.putExtra("isSingle", true);
            intent.putExtra("uid", mUid);//发包普通乐
            String sid = MIMClient.getManager(SidManager.class).getOriginalSid(mSid);
            intent.putExtra("sid",sid);

        }else {
            // Uses the teamInfo field loaded in afterViews, not the SessionBean copy.
            if (teamInfo == null) {
                ToastBean.getInstance().showToast(R.string.error_get_team_info);
                return;
            }
            intent.putExtra("members", teamInfo.getMember_num());
            intent.putExtra("type", LMType.Lucky);//发包拼手气
            intent.putExtra("change", true);
            intent.putExtra("uid", mUid);//发包拼手气
            intent.putExtra("sid", mSid);
        }
        // toAppKey is added on both branches.
        intent.putExtra("toAppKey",mAppkey);
        // Started through the activity without a request code, so no result comes back to this
        // fragment's onActivityResult.
        getActivity().startActivity(intent);
    }

    void clickLocation(){
        chatActivity.hideAll();
        // Unlike the camera and file requests, this subscription also has an error consumer, which
        // logs the failure.
        RxPermissionsUtils.request(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   if (aBoolean){
                                       // onActivityResult matches request code 15 and turns the
                                       // picked point into a location message.
                                       startActivityForResult(new Intent(mContext, LocationActivity.class), 15);
                                   }else{
                                       Toast.makeText(getActivity(), R.string.permission_gps_failed, Toast.LENGTH_SHORT).show();
                                   }
                               }

                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        }
                        );

    }

    void clickFile(){
        chatActivity.hideAll();
        RxPermissionsUtils.request(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean){
                            // onActivityResult matches request code 1 and sends each picked path
                            // as a separate file message.
                            startActivityForResult(new Intent(mActivity, FilePickerAcitivty.class), 1);
                        }else{
                            Toast.makeText(getActivity(), com.branoro.wrap.R.string.permission_storage_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
    void clickTeammngTask(){
        chatActivity.hideAll();
        // true opens a new task; clickTeammngShare passes false for a new share.
        gotoTeammng(true);
    }

    void clickTeammngShare(){
        chatActivity.hideAll();
        gotoTeammng(false);
    }

    void clickPhone(){
        // The contact's organization user is fetched by mUid and mAppkey first, showing loading on
        // subscribe and hiding it in onFinal. Call permissions are requested only after that fetch
        // succeeds.
        Organization.getInstance(getContext()).getUser(OrgRequestHeaderBuilder.max(),mUid,mAppkey)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .compose(this.<OrganizationUser>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<OrganizationUser>(getContext()) {
                    @Override
                    public void onSuccess(final OrganizationUser result) throws Exception {
                        RxPermissionsUtils.request(getActivity(),Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE)
                                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean){
                                            // Dials the mobile number from the fetched profile.
                                            AppUtil.doCallAction(result.getMobile(),getContext());
                                        }else{
                                            Toast.makeText(getActivity(), com.branoro.wrap.R.string.permission_call_phone_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void onFinal() {
                        hideLoading();
                    }
                });

    }

    void gotoTeammng(boolean isTask){
        // This local variable shadows the field and is read from SessionBean, so its null check is
        // separate from the one on the field.
        TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(mSid);
        if (teamInfo == null) {
            ToastBean.getInstance().showToast(R.string.error_get_team_info);
            return;
        }
        // A non-empty task manager id opens the web page with a new-task or new-share extra.
        // Otherwise OpenTeamWorkActivity opens with from set to 4 for a task or 5 for a share.
        if (!TextUtils.isEmpty(teamInfo.getTaskmng_id())) {
            TeamMngExtra extra = new TeamMngExtra(teamInfo.getTaskmng_id());
            if (isTask){
                extra.newTask();
            }else{
                extra.newShare();
            }
            // The extra is registered before the web page starts.
            PluginBean.getInstance(getContext()).createExtra(extra);
            WebHelper.intent(getContext())
                    .identifier("com.branoro.msd.taskManagerNew")
                    .from(From.MAIN)
                    .userAgent(UserAgentType.IMPush)
                    .start();

        } else {
            Intent intent = new Intent(mContext, OpenTeamWorkActivity.class);
            intent.putExtra("name",mName);
            intent.putExtra("sid", mSid);
            intent.putExtra("from", isTask ? 4 : 5);
            // FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it is not an
            // Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    void clickVideoConference(){
        if (sidManager.getType(mSid) == SidType.CONTACT){
            // A contact call holds exactly two uids, the peer and the current user, and CallBean
            // names it from them.
            String[] uids = new String[]{mUid, MapSDK.getUid()};
            List<UserIdentifierInfo> selectUsers = new ArrayList<>();
            addMember(selectUsers, uids, CallBean.getInstance().getDiscussionName(uids),mSid);
        }else{
            // Group members are loaded synchronously on the io scheduler, and the result is
            // delivered on the main thread.
            Flowable.fromCallable(new Callable<MemberList>() {
                @Override
                public MemberList call() throws Exception {
                    return MIMClient.getManager(GroupChatManager.class).getTeamMembersSync(mSid, MapSDK.getUid(), "");
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            showLoading();
                        }
                    })
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                        }
                    })
                    .subscribe(new Consumer<MemberList>() {
                        @Override
                        public void accept(MemberList memberList) throws Exception {
                            // A null or empty member list ends the flow with no message.
                            if (memberList != null && memberList.getMemberList().size() > 0) {
                                handleMemberLimit(memberList);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            MLog.e(throwable);
                        }
                    });
        }
    }
    /**
     * 处理邀请人数超过限制
     */
    private void handleMemberLimit(final MemberList memberList) {
        // With 30 members the conference starts at once. With 120, a tip appears whose confirm
        // button continues. With 500, a tip appears whose confirm button only closes it. Exactly
        // 50 or 400 fall into the lower band.
        int memberSize = memberList.getMemberList().size();
        if (memberSize > 0 && memberSize <= 50) {
            addConference(memberList);
        } else if (memberSize > 50 && memberSize <= 400) {
            showLimitTip(memberList, getString(R.string.mc_conference_member_more_than_50_tip), true);
        } else if (memberSize > 400) {
            showLimitTip(memberList, getString(R.string.mc_conference_member_more_than_400_tip), false);
        }
    }

    /**
     * 显示人数限制提示
     */
    private void showLimitTip(final MemberList memberList, String tip, final boolean callback) {
        // Cancel has no listener, so it only closes the dialog. Confirm continues only when
        // callback is true.
        new AlertDialog.Builder(getActivity()).setMessage(tip).setNegativeButton(com.branoro.im.sdk.R.string.cancel, null).setPositiveButton(com.branoro.wrap.R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback) {
                    addConference(memberList);
                }
            }
        }).show();
    }
    /**
     * 开始视频会议
     */
    private void addConference(MemberList memberList) {
        // The group name comes from the teamInfo field; when it was not loaded, the members
        // fetched for the call are discarded and the error toast is shown.
        if (teamInfo == null) {
            ToastBean.getInstance().showToast(R.string.error_get_team_info);
            return;
        }
        // One uid per member account, in the order of the member list.
        String[] uids = new String[memberList.getMemberList().size()];
        for (int i = 0; i < memberList.getMemberList().size(); i++) {
            uids[i] = memberList.getMemberList().get(i).getAccount();
        }
        List<UserIdentifierInfo> selectUsers = new ArrayList<>();
        // The conference is named after the team.
        addMember(selectUsers, uids, teamInfo.getName(),mSid);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 17 is the member picker, 1 the file picker, 15 the location picker, 18232
        // the camera and 18 the AV chat member choice.
        switch (requestCode) {
            case 17://选择成员
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<UserIdentifierInfo> selectUsers = data.getParcelableArrayListExtra("uidList");
                    // Selected users are flattened to uids, and CallBean derives the conference
                    // name from them.
                    String[] uids = UserIdentifierInfo.list2Uids(selectUsers);
                    String confname = CallBean.getInstance().getDiscussionName(uids);
                    addMember(selectUsers, uids, confname,mSid);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ArrayList<String> files = data.getStringArrayListExtra("data");
                        // Empty paths are skipped; each remaining path is sent with the
                        // cross-domain appkey for mSid.
                        for(String file:files){
                            if (!TextUtils.isEmpty(file)){
                                ChatBean.getInstance().chatFile(mSid,mUid,file,
                                        MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
                            }
                        }
                    }
                }
                break;
            case 15://标记地图
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        double latitude = data.getDoubleExtra("latitude", 0);
                        double longitude = data.getDoubleExtra("longitude", 0);
                        String address = data.getStringExtra("address");
                        // Both coordinates must be non-zero: the 0 defaults for a missing extra fail
                        // this check, while southern and western (negative) coordinates pass.
                        if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(address)) {
                            MLog.d("latitude=" + latitude + " longitude=" + longitude + " address=" + address);
                            ChatBean.getInstance().chatLocationMessage(mSid,mUid,latitude,longitude,address,
                                    MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
                        } else {
                            // Shown when a coordinate is 0 or the address is empty.
                            ToastBean.getInstance().showToast("发送位置失败");
                        }
                    }
                }
                break;
            case 18232:
                // RESULT_PICTURE sends the photo at data_picture. RESULT_VIDEO sends the
                // thumbnail, the video path and the duration, which defaults to 0 when missing.
                if (resultCode == CameraActivity.RESULT_PICTURE) {
                    if (data != null) {
                        String picturePath = data.getStringExtra("data_picture");
                        ChatBean.getInstance().chatImage(mSid,mUid,picturePath,
                                MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
                    }
                } else if (resultCode == CameraActivity.RESULT_VIDEO) {
                    if (data != null) {
                        String picturePath = data.getStringExtra("data_picture");
                        String videoPath = data.getStringExtra("data_video");
                        int duration = data.getIntExtra("data_duration", 0);
                        String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
                        ChatBean.getInstance().chatVideo(mSid,mUid,picturePath,videoPath,duration,appkey);

                    }
                }
                break;
            case 18:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The chosen data goes to the advised AVChatChooseDataResult.
                        AVChatChooseDataResult(data);
                    }
                }
                break;
        }
        // Called after handling, so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps uids in a new Intent under "uids", the key chooseDataResultBody reads, and passes it
     * to the advised AVChatChooseDataResult.
     */
    public void addMember(List<UserIdentifierInfo> selectUsers, String[] uids,String confname,String sid){
        // 视频会议：成员交给音视频模块发起多人视频
        avchatType = 1;
        AVChatChooseDataResult(new Intent().putExtra("uids", uids));
    }


}
