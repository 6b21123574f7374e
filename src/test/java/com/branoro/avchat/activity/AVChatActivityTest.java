/*
 * Drives the one-to-one call screen from both ends. The app under test is logged in as one account
 * while a Device posts the other account's room requests and cloud events, and event() reads back
 * what the cloud queued for an account. Each test is one ordered scenario, so later steps rely on
 * the room state, toasts and started-screen queue left by earlier ones. call() opens the screen
 * while a helper thread holds the backend's monitor, so the screen's first backend answers wait
 * until setup returns. tearDown logs out so the next test starts logged off.
 */
package com.branoro.avchat.activity;

import static com.branoro.AppTestSupport.waitFor;
import static com.branoro.avchat.AVChatTestSupport.started;
import static com.branoro.avchat.AVChatTestSupport.status;
import static com.branoro.avchat.AVChatTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.activity.ChatActivity;
import com.branoro.avchat.AVChatTestSupport;
import com.branoro.avchat.AVChatTestSupport.Device;
import com.branoro.avchat.R;
import com.branoro.avchat.rts.two.doodle.DoodleView;
import com.branoro.avchat.service.AVChatWindowService;
import com.branoro.backend.Backend;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One-to-one calls from a contact chat's "+" panel, the other phone acting through the AV server and the NIM cloud. */
@RunWith(RobolectricTestRunner.class)
public class AVChatActivityTest {
    /**
     * Holds events fetched from the cloud but not yet asked for. Each fetch adds everything it
     * returns, so an event of another type that arrives while waiting is kept for a later event()
     * call.
     */
    private final List<JsonObject> inbox = new ArrayList<>();

    @After
    public void tearDown() {
        AVChatTestSupport.logout();
    }

    /** The next event of this type the cloud holds for the account (what its phone would fetch). */
    private JsonObject event(String accid, String type) {
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            // Polls the account's queued events and appends them to the inbox.
            for (JsonElement e : NIMClient.callSync("nim/events", false, "accid", accid).getAsJsonArray("value")) {
                inbox.add(e.getAsJsonObject());
            }
            for (JsonObject e : inbox) {
                // Keeps the first event of the wanted type in inbox order, so two events of one
                // type are handed out oldest first.
                found[0] = found[0] == null && e.get("type").getAsString().equals(type) ? e : found[0];
            }
            return found[0] != null;
        });
        // The returned event is removed, so the next call for the same type waits for a new one.
        inbox.remove(found[0]);
        return found[0];
    }

    private static void send(Device device, String from, String to, String type, String id, String data) throws Exception {
        // Posts an event to the cloud as sent from one call account to another; the id ties an ack
        // or hangup to its call, and data carries the payload.
        device.post("nim/event", "from", from, "to", to, "type", type, "id", id, "data", data);
    }

    private static void choose(ChatActivity chat, int choice) {
        tap(chat, "音视频通话");
        // The dialog must be showing, not just created, before its entry at choice is clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
    }

    /**
     * Opens the call screen while the backend holds its answers back (30 s at most), the peer's name not yet
     * looked up: a screen that waits for the name gives up on it (the client's 10 s read timeout) and shows the uid.
     */
    private static ActivityController<AVChatActivity> call(Backend backend, ChatActivity chat, int choice) throws Exception {
        choose(chat, choice);
        Intent intent = started(AVChatActivity.class);
        // Clears the Organization singleton by reflection, so the peer's name has no cached answer
        // and the new screen must look it up.
        Field names = Organization.class.getDeclaredField("sInstance");
        names.setAccessible(true);
        names.set(null, null);
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch opened = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            // The holder takes the backend's monitor and keeps it until the screen is set up or 30
            // s pass, so any backend work that locks on the same object waits meanwhile.
            synchronized (backend) {
                held.countDown();
                try {
                    opened.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        holder.start();
        // Building the screen only after the monitor is held guarantees its setup runs while
        // answers are held back.
        held.await();
        ActivityController<AVChatActivity> screen = Robolectric.buildActivity(AVChatActivity.class, intent).setup();
        // Releasing after setup lets the held answers through, and the join makes sure the monitor
        // is free before the test goes on.
        opened.countDown();
        holder.join();
        return screen;
    }

    @Test
    public void callerTalksSwitchesToVideoMinimizesAndHangsUpThenIsRefused() throws Exception {
        Backend backend = AppTestSupport.backend();
        AVChatTestSupport.login("zhangsan", "123456");
        Device lisi = new Device(backend, "lisi");
        // Opens a contact chat carrying the peer's uid and display name, then its plus panel,
        // which choose() taps into.
        Intent intent = new Intent(CommonApplication.getApp(), ChatActivity.class)
                .putExtra("sid", "contact_lisi_zhangsan").putExtra("name", "李四").putExtra("uid", "lisi");
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = chatScreen.get();
        waitFor(() -> chat.findViewById(com.branoro.connect.R.id.chat_add_recycler) != null);
        chat.findViewById(com.branoro.connect.R.id.btn_add).performClick();

        ActivityController<AVChatActivity> controller = call(backend, chat, 0);
        AVChatActivity screen = controller.get();
        // The room id comes from the call screen's intent and keys every backend check that
        // follows.
        String roomId = screen.getIntent().getStringExtra("roomId");
        // Right after the call starts, the backend records the peer in the room with status 1.
        assertEquals(1, status(backend, roomId, "lisi"));
        JsonObject ring = event("lisi_av", "call");
        assertEquals("zhangsan_av", ring.get("from").getAsString());
        // An audio call rings with data AUDIO|<roomId>, e.g. AUDIO|r42, and comes from the
        // caller's _av account.
        assertEquals("AUDIO|" + roomId, ring.get("data").getAsString());
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_av_audio_chat_waiting_tips)).getText().toString().contains("李四"));

        // 李四 answers; the call runs and its timer ticks (one heartbeat on the first tick)
        lisi.room("user/join", roomId);
        // Joining the room and then acking the ring's id with agree is what starts the call and
        // its timer on this screen.
        send(lisi, "lisi_av", "zhangsan_av", "ack", ring.get("id").getAsString(), "agree");
        TextView timer = screen.findViewById(R.id.av_chat_audio_timer_text);
        // Waits for the timer to reach 00:02 and for the caller's member entry to gain a heartbeat
        // field.
        waitFor(() -> "00:02".equals(timer.getText().toString()));
        waitFor(() -> AVChatTestSupport.member(backend, roomId, "zhangsan").has("heartbeat"));
        screen.findViewById(R.id.check_av_audio_mic).performClick();
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted());
        screen.findViewById(R.id.check_av_audio_speaker).performClick();
        assertEquals(false, AVChatManager.getInstance().speakerEnabled());

        // a whiteboard, ended by a double tap: one close, and it stays closed
        screen.findViewById(R.id.check_av_audio_white_board).performClick();
        View board = screen.findViewById(R.id.av_chat_white_board_layout);
        waitFor(() -> board.getVisibility() == View.VISIBLE);
        board.findViewById(R.id.btn_av_rts_end).performClick();
        // The second tap on end must leave the board closed, not reopen it or fail.
        board.findViewById(R.id.btn_av_rts_end).performClick();
        waitFor(() -> true);
        assertEquals(View.GONE, board.getVisibility());

        // to video: the peer is told, the video part shows
        screen.findViewById(R.id.btn_av_chat_switch_video).performClick();
        // Switching to video sends the peer a control event with data 5 and swaps the audio layout
        // for the video one.
        assertEquals("5", event("lisi_av", "control").get("data").getAsString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.av_chat_video_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.av_chat_audio_layout).getVisibility());
        screen.findViewById(R.id.img_av_chat_switch_camera).performClick();

        // minimize: the floating window shows the time; a tap brings the same screen back
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.img_av_video_nav).performClick();
        // The minimize click starts the window service with FROM_SINGLE and CONNECTED true. The
        // test takes that recorded intent and creates and binds the service from it.
        Intent bound = shadowOf(CommonApplication.getApp()).getNextStartedService();
        assertEquals(AVChatWindowService.FROM_SINGLE, bound.getIntExtra(AVChatWindowService.FROM, -1));
        assertTrue(bound.getBooleanExtra(AVChatWindowService.CONNECTED, false));
        ServiceController<AVChatWindowService> floating = Robolectric.buildService(AVChatWindowService.class, bound).create().bind();
        AVChatWindowService service = floating.get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is taken as the floating window.
        View window = windows.get(windows.size() - 1);
        waitFor(() -> ((TextView) window.findViewById(R.id.av_chat_window_time)).getText().length() > 0);
        View container = window.findViewById(R.id.av_chat_window_container);
        // A down and an up at the same point, (5, 5), count as a tap on the container, which
        // starts the call screen again.
        AVChatTestSupport.touch(container, MotionEvent.ACTION_DOWN, 5, 5);
        AVChatTestSupport.touch(container, MotionEvent.ACTION_UP, 5, 5);
        // The started intent goes to the existing controller; the same activity instance must come
        // back, and the window service must be unbound.
        controller.newIntent(started(AVChatActivity.class)).resume();
        assertSame(screen, controller.get());
        assertTrue(shadowOf(CommonApplication.getApp()).getBoundServiceConnections().isEmpty());
        floating.destroy();

        screen.findViewById(R.id.btn_av_video_end).performClick();
        // The hangup event reuses the ring's id, so the peer can match it to the call.
        assertEquals(ring.get("id").getAsString(), event("lisi_av", "hangup").get("id").getAsString());
        lisi.room("user/quit", roomId);
        // After the peer quits, the caller's status reaches 4 and the screen is finishing.
        waitFor(() -> status(backend, roomId, "zhangsan") == 4);
        assertTrue(screen.isFinishing());
        controller.destroy();

        // again by video; 李四 refuses
        ActivityController<AVChatActivity> secondCall = call(backend, chat, 1);
        AVChatActivity second = secondCall.get();
        // In the second call, by video, the name field must show the peer's display name even
        // though call() held the backend back during setup.
        waitFor(() -> "李四".equals(((TextView) second.findViewById(R.id.tv_av_video_chat_name)).getText().toString()));
        String roomId2 = second.getIntent().getStringExtra("roomId");
        JsonObject ring2 = event("lisi_av", "call");
        // A video call rings with data VIDEO|<roomId>.
        assertEquals("VIDEO|" + roomId2, ring2.get("data").getAsString());
        lisi.room("user/reject", roomId2);
        // Rejecting in the room and acking with reject finishes the screen with the refusal toast
        // and moves the caller to status 4.
        send(lisi, "lisi_av", "zhangsan_av", "ack", ring2.get("id").getAsString(), "reject");
        waitFor(second::isFinishing);
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());
        waitFor(() -> status(backend, roomId2, "zhangsan") == 4);
        secondCall.destroy();

        // a busy peer, then not logged in to the call service
        String other = new Device(backend, "wangwu").call("contact_lisi_wangwu", "lisi");
        lisi.accept(other);
        choose(chat, 0);
        waitFor(() -> "对方正在通话中".equals(ShadowToast.getTextOfLatestToast()));
        // After logout the same choice shows the not-logged-in toast at once, with no wait.
        AVChatTestSupport.logout();
        choose(chat, 0);
        assertEquals("音视频未登录", ShadowToast.getTextOfLatestToast());
        // The chat was built directly, so its controller is taken down here.
        chatScreen.pause().stop().destroy();
    }

    @Test
    public void calleeAnswersAndSharesTheWhiteboard() throws Exception {
        Backend backend = AppTestSupport.backend();
        AVChatTestSupport.login("lisi", "654321");
        Device zhangsan = new Device(backend, "zhangsan");
        // Creates the caller's room with this app's account invited, then rings it with a call
        // event whose id is 77 and whose data is VIDEO|r1.
        zhangsan.post("cupid/netease/room", "groupId", "contact_lisi_zhangsan", "roomName", "r1", "roomId", "r1",
                "userId", "zhangsan", "roomType", "1", "sceneType", "2", "inviteeList", "lisi");
        send(zhangsan, "zhangsan_av", "lisi_av", "call", "77", "VIDEO|r1");
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms so the incoming-call handling can run
            // and start the call screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(CommonApplication.getApp()).peekNextStartedActivity() != null;
        });
        AVChatActivity screen = Robolectric.buildActivity(AVChatActivity.class, started(AVChatActivity.class)).setup().get();
        // An incoming call shows the refuse button. Receiving sends the caller an ack with agree
        // and moves this member to status 3.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_av_video_refuse).getVisibility());
        screen.findViewById(R.id.btn_av_video_receive).performClick();
        assertEquals("agree", event("zhangsan_av", "ack").get("data").getAsString());
        waitFor(() -> status(backend, "r1", "lisi") == 3);

        // 张三 opens a whiteboard and draws a stroke; 李四's board shows it and 李四's stroke goes back
        send(zhangsan, "zhangsan_av", "lisi_av", "rts", "s1", "");
        View board = screen.findViewById(R.id.av_chat_white_board_layout);
        waitFor(() -> board.getVisibility() == View.VISIBLE);
        assertEquals("agree", event("zhangsan_av", "rtsack").get("data").getAsString());
        // Three semicolon-separated records from the caller make one remote action, counted by
        // getActionCount(false).
        send(zhangsan, "zhangsan_av", "lisi_av", "rtsdata", "s1", "1,10.0,10.0,-16777216,5;2,60.0,60.0,-16777216,5;3,60.0,60.0,-16777216,5;");
        DoodleView doodle = board.findViewById(R.id.av_chat_doodle_view);
        waitFor(() -> doodle.getActionCount(false) == 1);
        board.findViewById(R.id.av_chat_choose_color_red).performClick();
        // After picking red, a down at (20, 20) and an up at (90, 40) make one local action. The
        // first record sent starts with the down point and the chosen color value.
        AVChatTestSupport.touch(doodle, MotionEvent.ACTION_DOWN, 20, 20);
        AVChatTestSupport.touch(doodle, MotionEvent.ACTION_UP, 90, 40);
        assertEquals(1, doodle.getActionCount(true));
        String stroke = event("zhangsan_av", "rtsdata").get("data").getAsString();
        assertTrue(stroke, stroke.startsWith("1,20.0,20.0,-1364154,5"));
        // Undo removes the local action. The records sent after it are the up point's record
        // first, then one starting with 4.
        board.findViewById(R.id.av_chat_paint_back).performClick();
        assertEquals(0, doodle.getActionCount(true));
        assertTrue(event("zhangsan_av", "rtsdata").get("data").getAsString().startsWith("3,90.0,40.0"));
        assertTrue(event("zhangsan_av", "rtsdata").get("data").getAsString().startsWith("4,"));

        // A hangup with the ring's id 77 ends the call on this side and moves this member to
        // status 4.
        send(zhangsan, "zhangsan_av", "lisi_av", "hangup", "77", "");
        waitFor(screen::isFinishing);
        waitFor(() -> status(backend, "r1", "lisi") == 4);
    }
}
