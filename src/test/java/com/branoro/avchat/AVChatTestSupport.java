/*
 * Helpers that let the call-screen tests play another user's phone, read the backend's seeded call
 * state and drive Robolectric screens by hand. Device posts form requests to the local test
 * backend with a token minted for one uid, so a test can join, quit or call as that user. The
 * static readers go straight into the seed's avchat rooms instead of asking the app. Started
 * screens are read from the application's shadow queue, so login() empties it and started()
 * consumes whatever it skips. callFromPanel chains tap, the dialog choice and pick, then hands the
 * picker's result back to the chat.
 */
package com.branoro.avchat;

import static com.branoro.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.AppTestSupport;
import com.branoro.backend.Backend;
import com.branoro.commonui.CommonApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Calls: another user's phone (its AV server and NIM cloud requests), the stored rooms, layout passes. */
public final class AVChatTestSupport {
    private AVChatTestSupport() {
    }

    /** Another user's phone: it calls the AV server and the NIM cloud as that user's app does. */
    public static class Device {
        private final String uid;
        private final String token;

        /**
         * The backend mints the token for this uid when the device is built, and every post sends
         * it as the access_token header.
         */
        public Device(Backend backend, String uid) {
            this.uid = uid;
            token = backend.newToken(uid);
        }

        /**
         * Takes params as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
         * at the last key. The path is appended to the backend's local address, and the reply body
         * is parsed as one JSON object. A new OkHttpClient is built for each call, and the try
         * block closes the response.
         */
        public JsonObject post(String path, String... params) throws IOException {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < params.length; i += 2) {
                form.add(params[i], params[i + 1]);
            }
            Request request = new Request.Builder().url("http://127.0.0.1:" + Backend.PORT + "/" + path)
                    .header("access_token", token).post(form.build()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return new JsonParser().parse(response.body().string()).getAsJsonObject();
            }
        }

        /**
         * Puts userId and roomId in front of params, so room("user/join", "r1") posts
         * userId=<uid>&roomId=r1 to cupid/netease/room/user/join; the four fixed fields always
         * come first.
         */
        public JsonObject room(String path, String roomId, String... params) throws IOException {
            String[] all = new String[params.length + 4];
            System.arraycopy(new String[]{"userId", uid, "roomId", roomId}, 0, all, 0, 4);
            System.arraycopy(params, 0, all, 4, params.length);
            return post("cupid/netease/room/" + path, all);
        }

        public void channel(String action, String roomId) throws IOException {
            // Channel membership uses the uid with an _av suffix, the same account form that
            // login() waits for in the call-service cache.
            post("nim/channel/" + action, "name", roomId, "accid", uid + "_av");
        }

        /** Creates a video call in the group and joins its channel. */
        public String call(String groupId, String invitees) throws IOException {
            // The nanoTime suffix gives each call in a run its own room and channel name, e.g.
            // r123456789.
            String roomId = "r" + System.nanoTime();
            // The channel is created first, then the room record with its invitees, and only then
            // does this device join the channel, so the room exists before anyone answers.
            post("nim/channel/create", "name", roomId);
            post("cupid/netease/room", "groupId", groupId, "roomName", roomId, "roomId", roomId, "userId", uid,
                    "roomType", "1", "sceneType", "1", "inviteeList", invitees);
            channel("join", roomId);
            return roomId;
        }

        public void accept(String roomId) throws IOException {
            room("user/join", roomId);
            channel("join", roomId);
        }
    }

    public static JsonObject room(Backend backend, String roomId) {
        // Scans the seeded rooms in stored order. A null roomId matches the first room, which
        // tests use right after creating one; no match gives null.
        for (JsonElement e : backend.seed.getAsJsonObject("avchat").getAsJsonArray("rooms")) {
            if (roomId == null || e.getAsJsonObject().get("roomId").getAsString().equals(roomId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject member(Backend backend, String roomId, String uid) {
        // Expects the room to exist; a uid that is not among its roomUsers gives null.
        for (JsonElement e : room(backend, roomId).getAsJsonArray("roomUsers")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static int status(Backend backend, String roomId, String uid) {
        JsonObject member = member(backend, roomId, uid);
        // A uid absent from the room reads as 0, so a test can wait for a member to appear or
        // change status without null checks.
        return member == null ? 0 : member.get("userStatus").getAsInt();
    }

    /** A touch at (x, y) on the view, as the finger gives it. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the trailing 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Lays the screen out (the looper's clock stands still, so no frame comes by itself). */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures the decor view at an exact 1080x1920 and lays it out at that size, so list
        // children exist before a test searches them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The next screen of this type the app started, from any context. */
    public static Intent started(Class<?> type) {
        // A one-slot array lets the polled lambda keep its result.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the started-activity queue until an intent matches. Intents for other classes
            // are taken off and dropped, so a later call never sees screens started before this
            // match.
            for (Intent i; found[0] == null && (i = shadowOf(CommonApplication.getApp()).getNextStartedActivity()) != null; ) {
                // A non-matching intent leaves the slot null, which keeps the loop going.
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Logs in as the login screen does (with its duties); screens started before are dropped. */
    public static void login(String account, String password) {
        AppTestSupport.login(account, password);
        // Runs the hook the login screen runs after a successful login. The wait then holds until
        // the call cache reports a login as account_av; for example, an account named x expects
        // x_av.
        com.drarezo.aop.AOPPoint.loginSuccess();
        waitFor(() -> com.branoro.avchat.common.AVChatCache.instance().isLogined()
                && (account + "_av").equals(com.branoro.avchat.common.AVChatCache.instance().getAccount()));
        // Clearing the queue here makes started() see only screens started after login.
        shadowOf(CommonApplication.getApp()).clearNextStartedActivities();
    }

    /** Closes this test's screens, leaves the call service and stops receiving. */
    public static void logout() {
        AppTestSupport.closeScreens();
        com.branoro.ConnectApplication.getInstance().onLogout();
    }

    /** A chat screen with its "+" panel open. */
    public static com.branoro.activity.ChatActivity panel(String sid) {
        Intent intent = new Intent(CommonApplication.getApp(), com.branoro.activity.ChatActivity.class)
                .putExtra("sid", sid).putExtra("name", sid);
        com.branoro.activity.ChatActivity chat = AppTestSupport.open(com.branoro.activity.ChatActivity.class, intent);
        // The panel list shows only after the chat screen finishes its setup, so the add button is
        // clicked after that.
        waitFor(() -> chat.findViewById(com.branoro.connect.R.id.chat_add_recycler) != null);
        chat.findViewById(com.branoro.connect.R.id.btn_add).performClick();
        return chat;
    }

    /** Taps the panel's item with this label, once it shows. */
    public static void tap(Activity chat, String label) {
        android.support.v7.widget.RecyclerView grid = chat.findViewById(com.branoro.connect.R.id.chat_add_recycler);
        View[] item = new View[1];
        waitFor(() -> {
            // Each poll lays out again because no frame runs on its own. Every child is cast to
            // TextView, and when several carry the label the last one wins.
            layout(chat);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                item[0] = ((android.widget.TextView) child).getText().toString().equals(label) ? child : item[0];
            }
            return item[0] != null;
        });
        item[0].performClick();
    }

    /** The member picker opened with this intent: ticks the members at these places and confirms. */
    public static com.branoro.activity.GroupMemberActivity pick(Intent intent, int... places) {
        com.branoro.activity.GroupMemberActivity picker = AppTestSupport.open(com.branoro.activity.GroupMemberActivity.class, intent);
        android.widget.ListView list = picker.findViewById(com.branoro.connect.R.id.lv_items);
        // Waits for the list to hold exactly three entries before ticking anything; places are
        // list positions passed to performItemClick.
        waitFor(() -> list.getCount() == 3);
        for (int place : places) {
            shadowOf(list).performItemClick(place);
        }
        picker.findViewById(com.branoro.connect.R.id.btn_ok).performClick();
        return picker;
    }

    /** The panel's AV call item: the audio (0) or video (1) choice, then the members picked. */
    public static void callFromPanel(com.branoro.activity.ChatActivity chat, int choice, int... places) {
        tap(chat, "音视频通话");
        // Waits for the choice dialog, then clicks the entry at choice; the chat answers that by
        // starting the picker for a result, read on the next line.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, choice, choice);
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.branoro.activity.GroupMemberActivity picker = pick(intent, places);
        // Hands the picker's result code and data back to the chat, as the system does when a
        // screen started for a result returns.
        shadowOf(chat).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
