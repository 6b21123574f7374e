/*
 * Builds a fixed table that tells greenrobot EventBus, for each listed subscriber class, which
 * methods to call for which event types, on which thread, at what priority and whether sticky, so
 * registration need not scan that class by reflection. The static block fills the map once,
 * through putIndex, when the class is initialized. After that, getSubscriberInfo only reads it.
 * The table takes effect only when an instance is added to an EventBus as an index. When an object
 * registers, the bus asks the index for its class, then looks up each listed method by its name
 * and event parameter type.
 */
package com.branoro.eventbus;

import com.drarezo.aop.checker.MucChecker;
import com.branoro.ConnectApplication;
import com.branoro.activity.AidActivity;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ChatFileActivity;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.GroupAndDiscussionActivity;
import com.branoro.activity.GroupAnnouncementActivity;
import com.branoro.activity.GroupCallActivity;
import com.branoro.activity.GroupJoinActivity;
import com.branoro.activity.GroupMemberActivity;
import com.branoro.activity.GroupNoticeActivity;
import com.branoro.activity.GuidePageActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.LoginSelectActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.OpenTeamWorkActivity;
import com.branoro.activity.OrganizationDeptChooserActivity;
import com.branoro.activity.PhotoViewerActivity;
import com.branoro.activity.PrivateGroupActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.activity.SettingAboutActivity;
import com.branoro.activity.SettingLockActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.OrganizationGroupsAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.GroupBean;
import com.branoro.bean.LinkBean;
import com.branoro.commonui.event.ActivityResumeEvent;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.commonui.event.GNetTangEvent;
import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.event.ChatClearTopEvent;
import com.branoro.event.CheckUpgradeEvent;
import com.branoro.event.ConferenceStatusRefreshEvent;
import com.branoro.event.ConstantsCreateGroupEvent;
import com.branoro.event.CordovaResumeEvent;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.MessageCreateGroupEvent;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.event.RefreshFoundCountEvent;
import com.branoro.event.RefreshMultiForwardEvent;
import com.branoro.event.WelcomeWeexCardEvent;
import com.branoro.events.AccessChangeEvent;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlWXPayResultEvent;
import com.branoro.events.AtUserEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.ChatAtEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.ConnectEvent;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.FinishEvent;
import com.branoro.events.H5CallbackFunctionEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.McLoginEvent;
import com.branoro.events.MessageScrollEvent;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.MideaCallMessageEvent;
import com.branoro.events.MsgUpdateRemindEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.NewMsgCountEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RecallEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.RefreshHeadInfoEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.RefreshLanguageEventMc;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.ReplyCreateEvent;
import com.branoro.events.SelectGroupCallEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionClearEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.events.ToChatSettingEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.events.VcardContactEvent;
import com.branoro.events.VideoConferenceReceiveEvent;
import com.branoro.events.WalletEvent;
import com.branoro.filepicker.model.FileEvent;
import com.branoro.fragment.AppFragment;
import com.branoro.fragment.AppStoreFragment;
import com.branoro.fragment.CallRecordFragment;
import com.branoro.fragment.ChatFragment;
import com.branoro.fragment.ChatRecordFileFragment;
import com.branoro.fragment.ChatRecordImageFragment;
import com.branoro.fragment.ContactCreateFragment;
import com.branoro.fragment.ContactGroupFragment;
import com.branoro.fragment.FoundFragment;
import com.branoro.fragment.FoundWebFragment;
import com.branoro.fragment.GroupFragment;
import com.branoro.fragment.GroupMemberListChooserFragment;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McBaseAccessFragment;
import com.branoro.fragment.MeFragment;
import com.branoro.fragment.MeFragment2;
import com.branoro.fragment.MessageFragment;
import com.branoro.fragment.NewOrganizationFragment;
import com.branoro.fragment.SessionFragment;
import com.branoro.fragment.SessionMessageFragment;
import com.branoro.fragment.SessionTeamFragment;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.ImActiveEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.events.PassTeamApplyEvent;
import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamApplyEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.events.TeamLoadedFailedEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.events.UpdateTeamTaskmngEvent;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.push.events.HuaweiConnectionFailedEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.service.ConnectService;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceOpenContentDcEvent;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.branoro.type.AppSortMode;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.plugin.MideaWalletPlugin;
import com.branoro.widget.MideaGlideImageView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the library's SubscriberInfoIndex contract, a single lookup keyed by subscriber
 * class. Entries are kept in step with their classes by hand. If a listed method is renamed or
 * removed, or its parameter type changes, the code still compiles. The failure shows up at
 * registration, when the bus cannot find the named method.
 */
public class ConnectEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object, so a subclass of a listed type gets no hit of its own. The
     * bus's finder then handles that class itself and moves on to the superclass, asking the index
     * again. The map is only written inside the static block below; nothing changes it afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Java finishes this static block before any instance exists, so getSubscriberInfo never
        // sees a partly filled map.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each SimpleSubscriberInfo holds the subscriber class, the shouldCheckSuperclass flag
        // (true in every entry here) and the method list. The three-argument SubscriberMethodInfo
        // means priority 0 and not sticky; the five-argument form sets both. Here AuthEvent has
        // priority 4 and is sticky, so a fragment that registers after an AuthEvent was posted
        // sticky gets the latest one right away. Among AuthEvent subscribers it ranks below
        // LoginActivity and LoginSelectActivity (6) and above ConnectApplication (3) and
        // HomeFragment (0).
        putIndex(new SimpleSubscriberInfo(SessionMessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 4, true),
        }));

        // Twelve handlers share the name onEvent, so each is an overload told apart only by its
        // parameter type, and the bus resolves each by name plus event class.
        // GroupCreatorChangedEvent is the one BACKGROUND handler: posted from the main thread, it
        // runs on the bus's background thread rather than the UI thread. GroupMemberActivity takes
        // the same event on MAIN.
        putIndex(new SimpleSubscriberInfo(ChatSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamMemberAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AddTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RemoveTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GetTeamInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupCreatorChangedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupBulletAddEvent.class, ThreadMode.MAIN),
        }));

        // The nested AfterViews class is its own key, separate from ModuleWebActivity's entry.
        // Registering one does not pick up the other's handlers. The sticky WebServiceConnectEvent
        // means an instance registering late still gets the last such event posted with
        // postSticky.
        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.AfterViews.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Four distinctly named handlers, one per file-transfer event type. The bus matches on
        // type only. Every registered listener of this class therefore gets every such event
        // posted while it is registered.
        putIndex(new SimpleSubscriberInfo(MideaGlideImageView.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // Same four handlers as the image-view listener entry above, but under a separate key. A
        // change to one list does not carry over to the other.
        putIndex(new SimpleSubscriberInfo(PhotoViewerActivity.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers run in BACKGROUND. If posted from the main thread they are queued on the
        // bus's single background thread, one after another. FileTransDoneEvent has priority 3,
        // while the other subscribers of that type here use 0, so GroupBean sits first in that
        // event's subscription list. MAIN subscribers reached from a background post are queued to
        // the UI thread, so their actual run order can still differ.
        putIndex(new SimpleSubscriberInfo(GroupBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.BACKGROUND, 3, false),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.BACKGROUND),
        }));

        // A single main-thread handler; a ConnectionChangeEvent posted from any thread is switched
        // to the UI thread before this runs.
        putIndex(new SimpleSubscriberInfo(ConnectionChangeReceiver.Observer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // One main-thread handler for the payment-result event type; no priority or sticky
        // setting, so it only sees events posted while registered.
        putIndex(new SimpleSubscriberInfo(MideaWalletPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AidlWXPayResultEvent.class, ThreadMode.MAIN),
        }));

        // The ContactChangeEvent nested types are separate event classes, each matched by its own
        // overload. McLoginEvent is priority 6 and sticky, the same as MainActivity. A
        // McLoginEvent posted with postSticky before this fragment registers is delivered on
        // registration.
        putIndex(new SimpleSubscriberInfo(ContactGroupFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeUIEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.EditRemarksEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // The only subscriber in this table for MdEvent.GestureTrainEvent. Priority 6 and sticky,
        // so a gesture event stored with postSticky reaches the activity as soon as it registers.
        putIndex(new SimpleSubscriberInfo(SettingLockActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.GestureTrainEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // MessageReceivedEvent runs on MAIN here, while ChatFragment and ConnectApplication take
        // it on BACKGROUND. Each subscription's own thread mode decides where its handler runs.
        putIndex(new SimpleSubscriberInfo(CallRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),
        }));

        // Three main-thread handlers for file-transfer progress, completion and pause, none
        // sticky.
        putIndex(new SimpleSubscriberInfo(ChatRecordFileFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FilePauseEvent.class, ThreadMode.MAIN),
        }));

        // LoginEvent is the map-SDK type, not LoginEventMc. Here it arrives on MAIN, while
        // ConnectApplication gets the same post on BACKGROUND.
        putIndex(new SimpleSubscriberInfo(GuidePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // Three main-thread overloads, each keyed by its team event type; none sticky, so only
        // events posted while registered arrive.
        putIndex(new SimpleSubscriberInfo(GroupJoinActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamJoinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ApplyTeamEvent.class, ThreadMode.MAIN),
        }));

        // A single main-thread handler for TeamCreatedEvent, a type several other entries in this
        // table also subscribe to.
        putIndex(new SimpleSubscriberInfo(OrganizationDeptChooserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
        }));

        // Main-thread handler; SessionFragment receives the same AidSessionRemoveEvent on
        // BACKGROUND.
        putIndex(new SimpleSubscriberInfo(AidActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        // Five main-thread handlers for module refresh, progress, failure, interruption and
        // deletion events; none sticky.
        putIndex(new SimpleSubscriberInfo(AppStoreFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // Seven main-thread overloads for team load, quit, dismiss, create, change and join
        // events; none sticky.
        putIndex(new SimpleSubscriberInfo(GroupFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamLoadedFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamJoinEvent.class, ThreadMode.MAIN),
        }));

        // Thirteen handlers: ten on MAIN and three on BACKGROUND (MessageReceivedEvent,
        // MessageMineReadEvent, MessageScrollEvent). The three BACKGROUND ones, when posted from
        // the UI thread, share the bus's single background thread with every other BACKGROUND
        // subscriber. A slow handler there delays the rest.
        putIndex(new SimpleSubscriberInfo(ChatFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConferenceStatusRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AVChatGroupNoticeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ClearSessionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageMineReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageScrollEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AudioAutoPlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ChatItemViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.MessageClearEvent.class, ThreadMode.MAIN),
        }));

        // TitleBarEvent, CordovaResumeEvent and McLoginEvent are sticky at priority 0. The last
        // posted sticky event of each type is handed over when the fragment registers. The three
        // module events are not sticky.
        putIndex(new SimpleSubscriberInfo(FoundWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TitleBarEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", CordovaResumeEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Lookup is by exact class, so a subclass that registers reaches this entry only through
        // the finder's walk up the superclass chain.
        putIndex(new SimpleSubscriberInfo(McBaseAccessFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AccessChangeEvent.class, ThreadMode.MAIN),
        }));

        // Three main-thread handlers; RefreshHomeUnreadEvent is shared with ChatActivity and
        // HomeFragment.
        putIndex(new SimpleSubscriberInfo(GroupNoticeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", PassTeamApplyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamApplyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
        }));

        // Same LoginEvent handler shape as GuidePageActivity: MAIN, priority 0, not sticky.
        putIndex(new SimpleSubscriberInfo(SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers run on MAIN even though the subscriber is a service, so any work in them
        // happens on the UI thread.
        putIndex(new SimpleSubscriberInfo(ConnectService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SyncOrganizationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // SelectGroupCallEvent uses the two-argument form, which means ThreadMode.POSTING,
        // priority 0 and not sticky. That handler runs in the posting thread before post returns.
        // MideaCallMessageEvent is BACKGROUND; the four GNetTangEvent nested types are MAIN.
        putIndex(new SimpleSubscriberInfo(CallBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GNetTangEvent.SingleChatEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GNetTangEvent.GroupChatEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GNetTangEvent.GroupMemberAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GNetTangEvent.SingleChangeGroupEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MideaCallMessageEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SelectGroupCallEvent.class),
        }));

        // Two main-thread handlers; GetTeamMembersEvent is also taken by several other entries in
        // this table.
        putIndex(new SimpleSubscriberInfo(OpenTeamWorkActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateTeamTaskmngEvent.class, ThreadMode.MAIN),
        }));

        // Eleven handlers: seven BACKGROUND and four MAIN. McLoginEvent is sticky at priority 0,
        // so a login posted sticky earlier reaches a newly registered fragment. The BACKGROUND
        // handlers run off the UI thread when posted from it.
        putIndex(new SimpleSubscriberInfo(SessionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageMineReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageSetReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionClearEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MuteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceMessageChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // FilePauseEvent is BACKGROUND, unlike the three MAIN file handlers here and
        // ChatRecordFileFragment's MAIN pause handler.
        putIndex(new SimpleSubscriberInfo(ChatFileActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FilePauseEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FileErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),
        }));

        // Seven main-thread handlers under the outer class key; the nested AfterViews class has
        // its own separate entry above.
        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", H5CallbackFunctionEvent.class, ThreadMode.MAIN),
        }));

        // AuthEvent priority 6 and sticky, so a stored auth result is handed over on registration.
        // The LoginEvent handler only sees posts made while registered.
        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // Seventeen handlers: fourteen MAIN, two BACKGROUND (MessageHasReadEvent,
        // ReplyCreateEvent) and one POSTING. MsgUpdateRemindEvent uses the two-argument form, so
        // it runs synchronously in whatever thread posts it.
        putIndex(new SimpleSubscriberInfo(ChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ChatAtEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ToChatSettingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AtUserEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageHasReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", RecallEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MsgUpdateRemindEvent.class),
            new SubscriberMethodInfo("onEvent", MdEvent.MessageClearEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ReplyCreateEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", NewMsgCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ChatItemViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ChatClearTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MeetingAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
        }));

        // Sticky at priority 0: a PrivateGroupEvent posted with postSticky before the activity
        // registers is delivered on registration.
        putIndex(new SimpleSubscriberInfo(PrivateGroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", PrivateGroupEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // ServiceSearchResult is used directly as an event type. Any object can be posted, and
        // subscribers are matched by its class.
        putIndex(new SimpleSubscriberInfo(SearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceSearchResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
        }));

        // GroupCreatorChangedEvent runs on MAIN here, while ChatSettingActivity handles the same
        // event on BACKGROUND.
        putIndex(new SimpleSubscriberInfo(GroupMemberActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AddTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RemoveTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupCreatorChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamMemberAddEvent.class, ThreadMode.MAIN),
        }));

        // A key separate from PhotoViewerActivity.ImageLoaderListener. This one only handles
        // MessageRecallEvent, on BACKGROUND.
        putIndex(new SimpleSubscriberInfo(PhotoViewerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MessageRecallEvent.class, ThreadMode.BACKGROUND),
        }));

        // Four main-thread handlers for module change, failure, progress and interruption events;
        // none sticky.
        putIndex(new SimpleSubscriberInfo(ModuleDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // MdEvent.RefreshAppUpdateProgressEvent on MAIN, the same subscription shape MainActivity
        // uses for this type.
        putIndex(new SimpleSubscriberInfo(SettingAboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        // Three nested MideaLinkMovementMethod event types, each with its own onEvent overload on
        // MAIN.
        putIndex(new SimpleSubscriberInfo(LinkBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnWebLinkClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnEmailClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnPhoneClickEvent.class, ThreadMode.MAIN),
        }));

        // Same AuthEvent subscription as LoginActivity: MAIN, priority 6, sticky.
        putIndex(new SimpleSubscriberInfo(LoginSelectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // Twelve main-thread handlers. Two are sticky: McLoginEvent at priority 6 and
        // HuaweiConnectionFailedEvent at priority 0. A stored event of either type is delivered as
        // soon as the activity registers.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshLanguageEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HuaweiConnectionFailedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", ArchiveEvent.class, ThreadMode.MAIN),
        }));

        // The method is named onEventMainThread, but its thread comes from ThreadMode.MAIN in this
        // entry, not from the name. Changing the mode here changes the delivery thread.
        putIndex(new SimpleSubscriberInfo(OrganizationGroupsAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", ConnectEvent.GroupDeleteEvent.class, ThreadMode.MAIN),
        }));

        // Three main-thread handlers: two ContactChangeEvent nested types and VcardContactEvent,
        // none sticky.
        putIndex(new SimpleSubscriberInfo(VCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.EditRemarksEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", VcardContactEvent.class, ThreadMode.MAIN),
        }));

        // A single main-thread handler; HomeFragment subscribes to RefreshFoundCountEvent too.
        putIndex(new SimpleSubscriberInfo(FoundFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshFoundCountEvent.class, ThreadMode.MAIN),
        }));

        // POSTING and sticky. A stored MucServerListOkEvent is delivered in the registering thread
        // during register. Later posts run in the poster's thread. ConnectApplication takes the
        // same type on BACKGROUND.
        putIndex(new SimpleSubscriberInfo(MucChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // One main-thread handler for RefreshMultiForwardEvent, not sticky.
        putIndex(new SimpleSubscriberInfo(ContactCreateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshMultiForwardEvent.class, ThreadMode.MAIN),
        }));

        // TeamLoadedEvent is sticky here but not in GroupFragment. Only this fragment gets a load
        // event that was posted before it registered.
        putIndex(new SimpleSubscriberInfo(SessionTeamFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamLoadedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
        }));

        // Three main-thread handlers covering bulletin fetch, member fetch and bulletin add
        // events.
        putIndex(new SimpleSubscriberInfo(GroupAnnouncementActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamBulletinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupBulletAddEvent.class, ThreadMode.MAIN),
        }));

        // SearchActivity.FinishActivityEvent is a nested event class distinct from FinishEvent,
        // which SearchActivity itself handles.
        putIndex(new SimpleSubscriberInfo(ContactChooserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SearchActivity.FinishActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),
        }));

        // Four main-thread handlers. MeFragment2 has only two of them, as a separate key.
        putIndex(new SimpleSubscriberInfo(MeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshExtInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.SignatureEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshHeadInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WalletEvent.class, ThreadMode.MAIN),
        }));

        // Two main-thread handlers, for team creation and ConstantsCreateGroupEvent.
        putIndex(new SimpleSubscriberInfo(GroupAndDiscussionActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConstantsCreateGroupEvent.class, ThreadMode.MAIN),
        }));

        // A single main-thread handler for ContactChangeEvent.ChangeEvent, also handled by
        // VCardActivity.
        putIndex(new SimpleSubscriberInfo(NewOrganizationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
        }));

        // A single main-thread handler for GetTeamMembersEvent.
        putIndex(new SimpleSubscriberInfo(GroupMemberListChooserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
        }));

        // A separate key from MeFragment: it lacks the signature and head-info handlers, so those
        // events never reach it.
        putIndex(new SimpleSubscriberInfo(MeFragment2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshExtInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WalletEvent.class, ThreadMode.MAIN),
        }));

        // A single main-thread handler for GetTeamMembersEvent.
        putIndex(new SimpleSubscriberInfo(GroupCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
        }));

        // A single main-thread handler. If a subclass registers, it reaches this entry through the
        // finder's superclass walk.
        putIndex(new SimpleSubscriberInfo(McBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        // Eight main-thread handlers; AppSortMode is posted as an event type in its own right.
        // McLoginEvent is not sticky here, unlike MainActivity and SessionFragment, so this
        // fragment misses a login posted before it registers.
        putIndex(new SimpleSubscriberInfo(AppFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN),
        }));

        // A single main-thread handler for FileTransDoneEvent at priority 0, behind GroupBean's
        // priority 3.
        putIndex(new SimpleSubscriberInfo(ChatRecordImageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),
        }));

        // SessionChangeEvent is BACKGROUND here, as in SessionFragment; MessageCreateGroupEvent is
        // MAIN.
        putIndex(new SimpleSubscriberInfo(MessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MessageCreateGroupEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", SessionChangeEvent.class, ThreadMode.BACKGROUND),
        }));

        // Ten handlers: seven BACKGROUND and three MAIN. AuthEvent (priority 3) and
        // MucServerListOkEvent (priority 0) are sticky. Stored events of those types reach the
        // application object on registration, on the bus's background thread when it registers
        // from the UI thread.
        putIndex(new SimpleSubscriberInfo(ConnectApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", VideoConferenceReceiveEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MeetingAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.BACKGROUND, 3, true),
            new SubscriberMethodInfo("onEvent", ServiceOpenContentDcEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", FileEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ImActiveEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ActivityResumeEvent.class, ThreadMode.BACKGROUND),
        }));

        // Nine handlers, four of them sticky at priority 0: RefreshAppBadgeEvent, AuthEvent,
        // FoundCountEvent and CheckUpgradeEvent. AuthEvent and CheckUpgradeEvent run on
        // BACKGROUND, so their handlers must not assume the UI thread.
        putIndex(new SimpleSubscriberInfo(HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshAppBadgeEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", FoundCountEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", RefreshFoundCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WelcomeWeexCardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", CheckUpgradeEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),
        }));

    }

    /**
     * HashMap.put replaces any earlier value for the same key. A second putIndex for one class
     * would silently drop the first method list, so each class must have exactly one entry, and
     * new handlers belong in its existing array.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by the bus's method finder for a registering class and for each superclass it walks
     * to. The finder caches the resulting method list per class, so this is normally reached once
     * per class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // HashMap accepts a null key, so a null class yields a null result here rather than an
        // exception.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null tells the finder the class is not indexed. It then finds that class's
            // @Subscribe methods by reflection before moving to the superclass.
            return null;
        }
    }
}
