/*
 * Drives the group call screen for the host and for invited members. Device objects post the other
 * members' room and channel requests, and the tests read room and member state straight from the
 * backend seed. Screens are laid out by hand in each poll, and rows are found by their name label.
 * holdNames and freeNames bracket a step that looks up user names: the lookups block in the
 * backend until released, and the step fails if any lookup ran while the main thread waited. Tests
 * that replace backend routes put the real ones back in finally or tearDown.
 */
package com.branoro.avchat.activity;

import static com.branoro.AppTestSupport.waitFor;
import static com.branoro.avchat.AVChatTestSupport.layout;
import static com.branoro.avchat.AVChatTestSupport.member;
import static com.branoro.avchat.AVChatTestSupport.panel;
import static com.branoro.avchat.AVChatTestSupport.room;
import static com.branoro.avchat.AVChatTestSupport.started;
import static com.branoro.avchat.AVChatTestSupport.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.activity.ChatActivity;
import com.branoro.avchat.AVChatTestSupport;
import com.branoro.avchat.AVChatTestSupport.Device;
import com.branoro.avchat.R;
import com.branoro.backend.Backend;
import com.branoro.backend.PlatformApi;
import com.branoro.core.impl.Organization;
import com.netease.nimlib.sdk.avchat.AVChatManager;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AVChatTeamActivityTest {
    private Backend backend;
    private Application app;
    /**
     * Latch for held name lookups. holdNames sets it, and freeNames and tearDown count it down, so
     * no held handler outlives a test.
     */
    private CountDownLatch names;
    /**
     * asked counts lookups that reached the held route; onMain counts those that found the main
     * thread blocked inside an okhttp call.
     */
    private final AtomicInteger asked = new AtomicInteger();
    private final AtomicInteger onMain = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granting camera and microphone up front keeps the call screens from stopping at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static AVChatTeamActivity open(Intent intent) {
        // Fails fast if the started intent names another screen.
        assertEquals(AVChatTeamActivity.class.getName(), intent.getComponent().getClassName());
        return AppTestSupport.open(AVChatTeamActivity.class, intent);
    }

    /** The row of a list that shows the name (a grid tile, a drawer row), once it shows. */
    private static View row(AVChatTeamActivity screen, int listId, int nameId, String name) {
        RecyclerView list = screen.findViewById(listId);
        View[] found = new View[1];
        waitFor(() -> {
            layout(screen);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(nameId);
                // Rows without the label view are skipped, and when several rows carry the name
                // the last one wins. Layout runs every poll since frames don't come on their own.
                found[0] = label != null && label.getText().toString().equals(name) ? list.getChildAt(i) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View tile(AVChatTeamActivity screen, String name) {
        return row(screen, R.id.recycler_view, R.id.nick_name_text, name);
    }

    private static View manageRow(AVChatTeamActivity screen, String name) {
        return row(screen, R.id.manage_recycler_view, R.id.av_chat_member_name_tv, name);
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int sound(Backend backend, String roomId, String uid) {
        // Reads the member's userSoundStatus; the tests see 2 after a mute and 1 after an unmute.
        return member(backend, roomId, uid).get("userSoundStatus").getAsInt();
    }

    /** Forgets the names looked up so far; the directory's user lookups wait for freeNames, or answer once the main thread waits in one. */
    @SuppressWarnings("unchecked")
    private void holdNames() {
        ((Map<?, ?>) ReflectionHelpers.getField(Organization.getInstance(app), "mCache")).clear();
        // With the Organization cache cleared, names are looked up again; the current /org/user
        // handler is kept to answer with once a lookup is let go.
        Backend.Handler real = ((Map<String, Backend.Handler>) ReflectionHelpers.getField(backend, "routes")).get("GET /org/user");
        CountDownLatch free = names = new CountDownLatch(1);
        Thread main = Thread.currentThread();
        asked.set(0);
        // The wrapper waits on the latch in 20 ms steps. If the main thread is seen inside
        // okhttp3.RealCall, it is blocked on a request, so the wrapper counts that and answers at
        // once instead of waiting for release.
        backend.route("GET", "/org/user", r -> {
            asked.incrementAndGet();
            while (!free.await(20, TimeUnit.MILLISECONDS)) {
                if (Arrays.stream(main.getStackTrace()).anyMatch(e -> e.getClassName().equals("okhttp3.RealCall"))) {
                    onMain.incrementAndGet();
                    break;
                }
            }
            return real.handle(r);
        });
    }

    /** Lays the screen out until a lookup waits, then lets them go: the main thread waited in none. */
    private void freeNames(Activity screen) {
        // Lays out until at least one lookup has arrived, then releases them and re-registers the
        // platform routes, which puts the real /org/user handler back.
        waitFor(() -> { layout(screen); return asked.get() > 0; });
        names.countDown();
        new PlatformApi(backend).register();
        // Any lookup that found the main thread waiting in a call fails the test here.
        assertEquals("lookups made on the main thread", 0, onMain.get());
    }

    @After
    public void tearDown() {
        // Releases held lookups and restores the routes even when a test failed mid-hold.
        if (names != null) {
            names.countDown();
            new PlatformApi(backend).register();
        }
        AVChatTestSupport.logout();
    }

    @Test
    public void hostCallsTheGroupAndManagesTheMeeting() throws Exception {
        AVChatTestSupport.login("zhangsan", "123456");
        ChatActivity chat = panel("team_1001");
        // Chooses video and picks the members at list places 1 and 2.
        AVChatTestSupport.callFromPanel(chat, 1, 1, 2);
        Intent call = started(AVChatTeamActivity.class);
        // room(null) gives the first stored room, the one just created. The call leaves the host
        // at status 3 and an invitee at status 1.
        String roomId = room(backend, null).get("roomId").getAsString();
        assertEquals(1, room(backend, roomId).get("roomType").getAsInt());
        assertEquals(1, status(backend, roomId, "lisi"));
        assertEquals(3, status(backend, roomId, "zhangsan"));
        // Backdating the room's start by 8.5 s makes the timer read between 00:10 and 00:19 once
        // the call runs, which the check below relies on.
        room(backend, roomId).addProperty("createdAt", System.currentTimeMillis() - 8500);

        AVChatTeamActivity screen = open(call);
        tile(screen, "张三");
        View lisi = tile(screen, "李四");
        // An invitee who has not answered shows a loading view in its tile.
        assertEquals(View.VISIBLE, lisi.findViewById(R.id.av_chat_loading_view).getVisibility());
        Device b = new Device(backend, "lisi");
        Device c = new Device(backend, "wangwu");
        // One member accepts and the other rejects; the loading view then leaves the accepting
        // member's tile.
        b.accept(roomId);
        c.room("user/reject", roomId);
        waitFor(() -> !shows(tile(screen, "李四"), R.id.av_chat_loading_view));
        waitFor(() -> member(backend, roomId, "zhangsan").has("heartbeat"));
        assertTrue(((TextView) screen.findViewById(R.id.timer_text)).getText().toString().matches("00:1\\d"));

        // mic, camera, speaker, switch camera, a tile full screen
        AVChatManager nim = AVChatManager.getInstance();
        screen.findViewById(R.id.check_av_video_mic).performClick();
        // Muting the mic sets local audio muted and the host's sound status to 2; unmuting returns
        // it to 1.
        waitFor(() -> nim.isLocalAudioMuted() && sound(backend, roomId, "zhangsan") == 2);
        screen.findViewById(R.id.check_av_video_mic).performClick();
        waitFor(() -> !nim.isLocalAudioMuted() && sound(backend, roomId, "zhangsan") == 1);
        screen.findViewById(R.id.check_av_video_camera).performClick();
        // Turning the camera off marks the host's call account false in the seed's channel map for
        // this room.
        waitFor(() -> nim.isLocalVideoMuted() && !backend.seed.getAsJsonObject("avchat").getAsJsonObject("channels")
                .getAsJsonObject(roomId).get("zhangsan_av").getAsBoolean());
        screen.findViewById(R.id.check_av_video_speaker).performClick();
        assertTrue(!nim.speakerEnabled());
        screen.findViewById(R.id.img_av_chat_switch_camera).performClick();
        // Tapping a tile opens the full-screen container, and the exit button hides it again.
        tile(screen, "李四").performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.av_chat_fullscreen_container).getVisibility());
        screen.findViewById(R.id.av_chat_fullscreen_exit).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.av_chat_fullscreen_container).getVisibility());

        // the host's drawer: mute B, B unmutes, mute all
        screen.findViewById(R.id.av_chat_img_manage).performClick();
        // A mute from the host's drawer sets the member's sound status to 2 and shows the mute
        // icon on its tile; the member's own unmute clears the icon.
        manageRow(screen, "李四").findViewById(R.id.av_chat_btn_mute).performClick();
        waitFor(() -> sound(backend, roomId, "lisi") == 2 && shows(tile(screen, "李四"), R.id.av_chat_mute_img));
        b.room("user/unmute", roomId);
        waitFor(() -> !shows(tile(screen, "李四"), R.id.av_chat_mute_img));
        RecyclerView manage = screen.findViewById(R.id.manage_recycler_view);
        // The first drawer row holds mute all. It is clicked only once enabled, and then the
        // confirm dialog's positive button is pressed.
        waitFor(() -> { layout(screen); return manage.getChildAt(0).findViewById(R.id.av_chat_mute_all).isEnabled(); });
        manage.getChildAt(0).findViewById(R.id.av_chat_mute_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> sound(backend, roomId, "lisi") == 2 && shows(tile(screen, "李四"), R.id.av_chat_mute_img));

        // C refused: redial, C answers this time; remove C, add C back
        View wangwu = manageRow(screen, "王五");
        // A member who refused gets a redial button in place of mute; redialing sets that member's
        // status to 5 until they accept.
        assertEquals("重拨", ((TextView) wangwu.findViewById(R.id.av_chat_btn_mute)).getText().toString());
        wangwu.findViewById(R.id.av_chat_btn_mute).performClick();
        waitFor(() -> status(backend, roomId, "wangwu") == 5);
        c.accept(roomId);
        waitFor(() -> !shows(tile(screen, "王五"), R.id.av_chat_loading_view));
        layout(screen);
        // the remove row's holder recycled for the add row; then the remove list's names come late
        RecyclerView.ViewHolder last = manage.getChildViewHolder(manage.getChildAt(manage.getChildCount() - 1));
        manage.getAdapter().bindViewHolder(last, 1);
        assertEquals(app.getString(R.string.av_chat_add_member), ((TextView) last.itemView.findViewById(R.id.av_chat_member_name_tv)).getText().toString());
        // Rebinds every row so the remove row is back at the end before it is clicked.
        manage.getAdapter().notifyDataSetChanged();
        layout(screen);
        // The remove list opens with name lookups held, so its rows get names late, and freeNames
        // checks that none was fetched while the main thread waited.
        holdNames();
        manage.getChildAt(manage.getChildCount() - 1).findViewById(R.id.av_chat_manage_item_view).performClick();
        freeNames(screen);
        // Deleting a member drops them from the room, and the grid goes down to two tiles.
        row(screen, R.id.manage_remove_recycler_view, R.id.av_chat_member_name_tv, "王五").findViewById(R.id.av_chat_delete).performClick();
        waitFor(() -> member(backend, roomId, "wangwu") == null);
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        waitFor(() -> { layout(screen); return grid.getChildCount() == 2; });
        screen.findViewById(R.id.av_chat_remove_nav_back).performClick();
        // The add row starts the picker for a result with the picker action. Picking place 2
        // invites the removed member again at status 1.
        manage.getChildAt(1).findViewById(R.id.av_chat_manage_item_view).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(app.getPackageName() + ".GroupMemberActivity", add.getAction());
        AVChatTestSupport.pick(add, 2);
        waitFor(() -> status(backend, roomId, "wangwu") == 1);
        tile(screen, "王五");

        // B hangs up; A quits and the meeting ends
        b.room("user/quit", roomId);
        b.channel("leave", roomId);
        waitFor(() -> shows(tile(screen, "李四"), R.id.av_chat_loading_view));
        screen.findViewById(R.id.btn_av_video_end).performClick();
        waitFor(screen::isFinishing);
        assertEquals(4, status(backend, roomId, "zhangsan"));
        assertTrue(room(backend, roomId).get("ended").getAsBoolean());
    }

    @Test
    public void memberRefusesMissesOrAnswersACall() throws Exception {
        AVChatTestSupport.login("lisi", "654321");
        Device a = new Device(backend, "zhangsan");
        String first = a.call("team_1001", "lisi,wangwu");
        // Lookups are held while the screen opens, so the inviter's name in the invitation text
        // appears only after freeNames.
        holdNames();
        AVChatTeamActivity screen = open(started(AVChatTeamActivity.class));
        freeNames(screen);
        waitFor(() -> ((TextView) screen.findViewById(R.id.timer_text)).getText().toString().equals("张三 邀请您加入视频会议"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_av_video_receive).getVisibility());
        // Refusing while the receive button shows finishes the screen and sets this member's
        // status to 2.
        screen.findViewById(R.id.btn_av_video_refuse).performClick();
        waitFor(screen::isFinishing);
        assertEquals(2, status(backend, first, "lisi"));

        String second = a.call("team_1001", "lisi");
        AVChatTeamActivity missed = open(started(AVChatTeamActivity.class));
        waitFor(() -> missed.findViewById(R.id.recycler_view) != null && ((RecyclerView) missed.findViewById(R.id.recycler_view)).getAdapter() != null);
        // Advancing the main looper 45 s with no answer finishes the screen with the
        // answer-timeout toast and status 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(45));
        waitFor(missed::isFinishing);
        assertEquals(2, status(backend, second, "lisi"));
        assertEquals(app.getString(R.string.av_chat_answer_time_out), ShadowToast.getTextOfLatestToast());

        String third = a.call("team_1001", "lisi");
        AVChatTeamActivity answered = open(started(AVChatTeamActivity.class));
        tile(answered, "张三");
        // Answering sets status 3 and shows the end button, and the inviter's tile loses its
        // loading view.
        answered.findViewById(R.id.btn_av_video_receive).performClick();
        waitFor(() -> status(backend, third, "lisi") == 3 && answered.findViewById(R.id.btn_av_video_end).getVisibility() == View.VISIBLE);
        waitFor(() -> !shows(tile(answered, "张三"), R.id.av_chat_loading_view));
        holdNames();
        // The inviter starts a whiteboard with id wb1 while lookups are held; the toast names the
        // inviter once they are released.
        a.room("whiteboard", third, "whiteboardId", "wb1");
        freeNames(answered);
        waitFor(() -> "张三 开启了白板".equals(ShadowToast.getTextOfLatestToast()));
        // Ending the answered call moves this member to status 4 and finishes the screen.
        answered.findViewById(R.id.btn_av_video_end).performClick();
        waitFor(() -> status(backend, third, "lisi") == 4 && answered.isFinishing());
    }

    @Test
    public void memberListFailureClosesTheScreen() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors RxJava cannot deliver, so the test can require that none occurred.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        AVChatTestSupport.login("lisi", "654321");
        new Device(backend, "zhangsan").call("team_1001", "lisi");
        Intent call = started(AVChatTeamActivity.class);
        try {
            // The room detail route fails for this screen, which must finish with the member-list
            // failure toast. The finally block re-registers the real AVChat routes.
            backend.route("GET", "/cupid/netease/room/detail", r -> {
                throw new java.io.IOException("server down");
            });
            waitFor(open(call)::isFinishing);
        } finally {
            new com.branoro.backend.AVChatApi(backend).register();
        }
        assertEquals("获取会议成员失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<>(), unhandled);
    }

    @Test
    public void hostLeavesWhenNobodyAnswersAndSurvivesServerFailures() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        AVChatTestSupport.login("zhangsan", "123456");
        ChatActivity chat = panel("team_1001");
        // Creates the room straight through the app's call manager with two members, skipping the
        // panel and picker.
        com.branoro.avchat.common.AVChatManager.getInstance().createRoom(chat, "zhangsan", "team_1001", new String[]{"zhangsan", "lisi"}, 2);
        Intent call = started(AVChatTeamActivity.class);
        String roomId = room(backend, null).get("roomId").getAsString();
        // Backdated by 8.5 s, as in the host test.
        room(backend, roomId).addProperty("createdAt", System.currentTimeMillis() - 8500);
        AVChatTeamActivity screen;
        try {
            // Heartbeats fail from the start, yet the screen must open, keep working and log
            // heartbeat failed.
            backend.route("POST", "/cupid/netease/room/heartbeat", r -> {
                throw new java.io.IOException("server down");
            });
            screen = open(call);
            tile(screen, "李四");
            // With the invitee not yet answering, the camera control is hidden and the nav button
            // appears.
            assertEquals(View.GONE, screen.findViewById(R.id.av_chat_camera_control).getVisibility());
            waitFor(() -> screen.findViewById(R.id.img_av_team_nav).getVisibility() == View.VISIBLE);
            // A failing mute request shows the operation-failed toast instead of muting.
            backend.route("POST", "/cupid/netease/room/user/mute", r -> {
                throw new java.io.IOException("server down");
            });
            screen.findViewById(R.id.check_av_video_mic).performClick();
            waitFor(() -> app.getString(R.string.av_chat_operation_failed_tips).equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> "heartbeat failed".equals(l.msg)));
        } finally {
            new com.branoro.backend.AVChatApi(backend).register();
        }
        // None of these failures may reach RxJava's global error handler.
        assertEquals(new ArrayList<>(), unhandled);
        // Advancing 46 s with nobody answering makes the host leave: status 4 and the room marked
        // ended.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(46));
        waitFor(screen::isFinishing);
        assertEquals(4, status(backend, roomId, "zhangsan"));
        assertTrue(room(backend, roomId).get("ended").getAsBoolean());
    }
}
