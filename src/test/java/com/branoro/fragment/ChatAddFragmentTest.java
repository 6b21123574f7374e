/*
 * Exercises the chat "+" panel hosted by ChatActivity for the one-to-one session CONTACT and for
 * team sessions. Results are checked in the backend's im seed (messages, uploaded files, team
 * records) and in the "Connect" log lines that announce call rooms. chat() opens a chat and shows
 * the panel, items() lays the grid out so its tiles exist, and tap() clicks one of them by label.
 * Screens started for a result are built by opened() and answered by done(). These two share
 * lastStarted, so each done must follow its own opened. Every test signs in as zhangsan first.
 */
package com.branoro.fragment;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.GroupMemberActivity;
import com.branoro.activity.LocationActivity;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.OpenTeamWorkActivity;
import com.branoro.backend.Backend;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.type.LMType;
import com.branoro.videorecord.record.CameraActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The chat "+" panel as ChatActivity hosts it, item by item, reading what the IM stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class ChatAddFragmentTest {
    /**
     * Session id of the one-to-one chat between zhangsan and lisi; the uid passed with it is the
     * other party.
     */
    private static final String CONTACT = "contact_lisi_zhangsan";
    /**
     * The backend's seed is where sent messages, uploaded files and team records are read back.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.backend();
        AppTestSupport.login("zhangsan", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeScreens();
    }

    /**
     * The name extra simply repeats the sid. Each call opens a new ChatActivity, waits until the
     * panel fragment and its grid exist, then presses btn_add to show the panel.
     */
    private ChatActivity chat(String sid, String uid) {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("sid", sid).putExtra("name", sid).putExtra("uid", uid);
        ChatActivity chat = AppTestSupport.open(ChatActivity.class, intent);
        waitFor(() -> fragment(chat) != null && fragment(chat).chat_add_recycler != null);
        chat.findViewById(R.id.btn_add).performClick();
        return chat;
    }

    private static ChatAddFragment fragment(ChatActivity chat) {
        // The panel fragment is looked up by its container id, fl_chat_add.
        return (ChatAddFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fl_chat_add);
    }

    private static List<TextView> items(ChatActivity chat) {
        RecyclerView grid = fragment(chat).chat_add_recycler;
        // The grid is measured 1080 px wide exactly and up to 2000 px high, then laid out, so that
        // the RecyclerView binds its tiles. Only tiles that fit in that space are returned.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tile is a TextView whose text is its label.
            items.add((TextView) grid.getChildAt(i));
        }
        return items;
    }

    private static List<String> labels(ChatActivity chat) {
        List<String> labels = new ArrayList<>();
        for (TextView item : items(chat)) {
            labels.add(item.getText().toString());
        }
        return labels;
    }

    private static void tap(ChatActivity chat, String label) {
        for (TextView item : items(chat)) {
            if (item.getText().toString().equals(label)) {
                item.performClick();
                return;
            }
        }
        // A missing label fails the test, so an item hidden for the session shows up as a failure.
        fail("no item " + label);
    }

    /** Opens the screen the chat started for a result; done() hands its result back to the chat. */
    private <T extends Activity> T opened(ChatActivity chat, Class<T> type) {
        // Some screens start only after asynchronous work, so the started-for-result intent is
        // polled for.
        waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The request intent is remembered so that done() can return the result against it.
        lastStarted = started.intent;
        // setup() takes the screen through create, start and resume, so its views exist.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private Intent lastStarted;

    private void done(ChatActivity chat, Activity screen) {
        // Delivers the screen's result code and intent to the chat, as the system would after the
        // screen finished.
        shadowOf(chat).receiveResult(lastStarted, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private JsonArray im(String key) {
        return backend.seed.getAsJsonObject("im").getAsJsonArray(key);
    }

    private JsonObject message(int index) {
        // Waits until the message at index exists. The seed already holds three messages, so the
        // first one sent in a test is index 3.
        waitFor(() -> im("messages").size() > index);
        return im("messages").get(index).getAsJsonObject();
    }

    private static JsonObject body(JsonObject message) {
        // The message body is stored as JSON text inside a string field.
        return new JsonParser().parse(message.get("body").getAsString()).getAsJsonObject();
    }

    private static boolean logged(String regex) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Connect")) {
            // String.matches must match the whole message, which is why the patterns end with ".*"
            // or a closing bracket.
            if (item.msg.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gridFollowsSessionTypeAndAccessRights() throws Exception {
        assertEquals(Arrays.asList("位置", "文件", "小视频", "电话", "红包", "视频会议", "音视频通话"),
                labels(chat(CONTACT, "lisi")));
        // A team chat adds 团队任务 and 团队分享 to the one-to-one items.
        assertEquals(Arrays.asList("位置", "文件", "小视频", "团队任务", "团队分享", "红包", "视频会议", "音视频通话"),
                labels(chat("team_1001", "zhangsan")));
        // Signed in as lisi, the same one-to-one chat shows only four items: no 小视频, 红包 or 视频会议.
        AppTestSupport.login("lisi", "654321");
        assertEquals(Arrays.asList("位置", "文件", "电话", "音视频通话"), labels(chat(CONTACT, "zhangsan")));
    }

    @Test
    public void locationIsPickedNearTheDeviceAndSent() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5406);
        here.setLongitude(113.9348);
        // A last known GPS fix is set before the location picker opens.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ChatActivity chat = chat(CONTACT, "lisi");
        tap(chat, "位置");
        // Tapping an item hides the panel.
        assertEquals(View.GONE, chat.findViewById(R.id.fl_chat_add).getVisibility());
        LocationActivity location = opened(chat, LocationActivity.class);
        ListView places = location.findViewById(R.id.lv_items);
        waitFor(() -> places.getCount() == 3);
        shadowOf(places).performItemClick(0);
        done(chat, location);
        JsonObject sent = message(3);
        assertEquals(CONTACT, sent.get("sid").getAsString());
        assertEquals("location", sent.get("type").getAsString());
        assertEquals("一号楼 科技园南路1号一号楼", body(sent).get("address").getAsString());
        // The sent latitude, 22.5405, belongs to the picked place and not to the device's 22.5406.
        assertEquals(22.5405, body(sent).get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void filesArePickedFromStorageAndEachIsSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "docs").mkdirs();
        // One file goes in a docs folder and one at the storage root, so picking has to cross
        // folders.
        try (FileWriter w = new FileWriter(new File(root, "docs/plan.txt"))) {
            w.write("第一季度计划");
        }
        try (FileWriter w = new FileWriter(new File(root, "notes.txt"))) {
            w.write("notes");
        }
        ChatActivity chat = chat("team_1001", "zhangsan");
        tap(chat, "文件");
        FilePickerAcitivty picker = opened(chat, FilePickerAcitivty.class);
        ListView files = picker.findViewById(R.id.lv_items);
        // Index 1 at the root is notes.txt. Index 0 is the docs folder, which opens, so the header
        // ends with docs. Index 0 inside is plan.txt. Both files are sent, so the selection
        // survives the folder change.
        shadowOf(files).performItemClick(1);
        shadowOf(files).performItemClick(0);
        assertTrue(((TextView) picker.findViewById(R.id.tv_header)).getText().toString().endsWith("docs"));
        shadowOf(files).performItemClick(0);
        picker.findViewById(R.id.btn_ok).performClick();
        done(chat, picker);
        // Each picked file becomes its own message: 3 seeded plus 2 gives 5.
        waitFor(() -> im("messages").size() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 3; i < 5; i++) {
            assertEquals("file", message(i).get("type").getAsString());
            names.add(body(message(i)).get("name").getAsString());
        }
        // The two file messages may arrive in either order.
        assertTrue(names.containsAll(Arrays.asList("notes.txt", "plan.txt")));
        // Uploads may likewise be in either order, so plan.txt's record is picked by name.
        JsonObject plan = im("files").get(0).getAsJsonObject().get("name").getAsString().equals("plan.txt")
                ? im("files").get(0).getAsJsonObject() : im("files").get(1).getAsJsonObject();
        // Size counts bytes: the six Chinese characters take 3 bytes each in UTF-8, giving 18, not
        // 6.
        assertEquals("第一季度计划".getBytes("UTF-8").length, plan.get("size").getAsInt());
    }

    @Test
    public void cameraDeniedOnceThenPictureAndVideoAreSent() {
        ChatActivity chat = chat(CONTACT, "lisi");
        tap(chat, "小视频");
        waitFor(() -> shadowOf(chat).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // Both requested permissions are reported as denied.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(chat.getString(R.string.permission_camera_failed), ShadowToast.getTextOfLatestToast());
        // Robolectric records the permission request as a started-for-result REQUEST_PERMISSIONS
        // intent. Popping it and finding nothing else shows the camera was not opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        assertEquals(null, shadowOf(chat).peekNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tap(chat, "小视频");
        CameraActivity camera = opened(chat, CameraActivity.class);
        // The camera is asked to cap recording at 10.
        assertEquals(10, camera.getIntent().getIntExtra("record_time_limit", 0));
        camera.findViewById(R.id.btn_ok).performClick();
        done(chat, camera);
        // btn_ok sends a picture, which becomes an image message.
        assertEquals("image", message(3).get("type").getAsString());

        tap(chat, "小视频");
        camera = opened(chat, CameraActivity.class);
        camera.findViewById(R.id.btn_other).performClick();
        // Two btn_other presses produce a video message with duration 1 and an .mjpg file.
        camera.findViewById(R.id.btn_other).performClick();
        done(chat, camera);
        JsonObject video = body(message(4));
        assertEquals(1, video.get("duration").getAsInt());
        assertTrue(video.getAsJsonObject("video").get("name").getAsString().endsWith(".mjpg"));
        // Three uploads are recorded by this point, and the third is not empty.
        assertEquals(3, im("files").size());
        assertTrue(im("files").get(2).getAsJsonObject().get("size").getAsInt() > 0);
    }

    @Test
    public void phoneCallsThePeersMobile() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ChatActivity chat = chat(CONTACT, "lisi");
        tap(chat, "电话");
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The peer's mobile number is dialled directly with ACTION_CALL.
        assertEquals("tel:13800000002", call.getDataString());
    }

    /** The task module's page as the web container opened it from the given screen. */
    private static String taskPage(Activity from) {
        // Reads the intent the given screen started and builds the web container from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("com.branoro.msd.taskManagerNew", intent.getStringExtra(WebHelper.EXTRA_IDENTIFIER));
        ModuleWebActivity web = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup().get();
        // The WebView is the first child of the content view, and its last loaded URL is the task
        // page.
        return shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void teamTaskOpensTheTaskModuleOrOpensTeamWorkFirst() {
        // zhangsan's home starts with eight modules, none of them 任务管理.
        HomeModules home = new HomeModules("zhangsan", "123456", 8);
        ChatActivity chat = chat("team_1001", "zhangsan");
        tap(chat, "团队任务");
        Intent intent = shadowOf(chat).getNextStartedActivity();
        ModuleWebActivity web = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup().get();
        // Without the task module, the web container asks to add it first.
        assertEquals(app.getString(R.string.module_add_tips), HomeModules.message(HomeModules.dialog()));
        HomeModules.press(AlertDialog.BUTTON_POSITIVE);
        // Confirming closes the container and starts the module detail screen, whose add button
        // puts the module on the home screen.
        assertTrue(web.isFinishing());
        Robolectric.buildActivity(ModuleDetailActivity.class, shadowOf(web).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_add).performClick();
        waitFor(() -> home.names().contains("任务管理"));
        home.click("任务管理");
        // The home tile's click raises a dialog that is confirmed here. The test then waits until
        // the tile's button reads 打开.
        HomeModules.press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "打开".equals(home.button("任务管理")));

        chat = chat("team_1001", "zhangsan");
        tap(chat, "团队任务");
        // With the module ready, team_1001's task opens the page with an extra that encodes
        // taskmngId tm-1001 and action newTask.
        assertTrue(taskPage(chat).endsWith("/1.0.0/index.html?extra="
                + Uri.encode("{\"taskmngId\":\"tm-1001\",\"action\":\"newTask\"}")));

        chat = chat("team_1002", "zhangsan");
        tap(chat, "团队分享");
        Intent open = shadowOf(chat).getNextStartedActivity();
        // team_1002 has no task manager yet, so 团队分享 opens OpenTeamWorkActivity with from=5.
        assertEquals(5, open.getIntExtra("from", 0));
        OpenTeamWorkActivity teamWork = Robolectric.buildActivity(OpenTeamWorkActivity.class, open).setup().get();
        teamWork.findViewById(R.id.btn_ok).performClick();
        waitFor(teamWork::isFinishing);
        // Confirming stores tm-1002 on the second team record, and the page then opens with action
        // newShare.
        assertEquals("tm-1002", im("teams").get(1).getAsJsonObject().get("taskmng_id").getAsString());
        assertTrue(taskPage(teamWork).endsWith("?extra="
                + Uri.encode("{\"taskmngId\":\"tm-1002\",\"action\":\"newShare\"}")));
    }

    @Test
    public void videoConferenceFollowsTheMemberLimits() {
        tap(chat(CONTACT, "lisi"), "视频会议");
        // A one-to-one conference logs a room listing lisi, then zhangsan.
        assertTrue(logged("AVChat room: sid=" + CONTACT + " type=1 uids=\\[lisi, zhangsan]"));
        tap(chat("team_1001", "zhangsan"), "视频会议");
        // The team room is logged asynchronously, hence the wait.
        waitFor(() -> logged("AVChat room: sid=team_1001 type=1 uids=\\[zhangsan, lisi, wangwu]"));

        JsonArray members = im("teams").get(1).getAsJsonObject().getAsJsonArray("members");
        // Pads team_1002's members up to 60 entries named u plus their index.
        for (int i = members.size(); i < 60; i++) {
            members.add("u" + i);
        }
        tap(chat("team_1002", "zhangsan"), "视频会议");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Over 50 members, a warning is shown; confirming still creates the room.
        assertEquals(app.getString(R.string.mc_conference_member_more_than_50_tip),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The created room starts with wangwu and ends with u59.
        waitFor(() -> logged("AVChat room: sid=team_1002 type=1 uids=\\[wangwu, .*, u59]"));

        // Adds u60 to u400, giving 401 members, which is over 400.
        for (int i = 60; i < 401; i++) {
            members.add("u" + i);
        }
        // The log count is recorded here so that only lines written after the refusal are checked.
        int logs = ShadowLog.getLogsForTag("Connect").size();
        tap(chat("team_1002", "zhangsan"), "视频会议");
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mc_conference_member_more_than_400_tip),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !refused.isShowing());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Connect").subList(logs, ShadowLog.getLogsForTag("Connect").size())) {
            // The refused conference logs no room.
            assertFalse(item.msg.startsWith("AVChat room"));
        }
    }

    /** A new team's info could not be fetched (server down) when its chat opened: the group items say so. */
    @Test
    public void groupItemsWithoutTeamInfoShowTheError() {
        // Team 1003 is added to the seed only now, so its info is fetched when its chat opens.
        JsonObject team = new JsonParser().parse("{\"id\":\"1003\",\"name\":\"新项目组\",\"members\":[\"zhangsan\",\"lisi\"]}").getAsJsonObject();
        im("teams").add(team);
        ChatActivity chat;
        try {
            // GET /im/team throws while the chat opens, so the team info fetch fails.
            backend.route("GET", "/im/team", r -> {
                throw new java.io.IOException("server down");
            });
            chat = chat("team_1003", "zhangsan");
        } finally {
            // The IM routes are registered again in finally, so later requests work even if
            // opening the chat failed.
            new com.branoro.backend.IMApi(backend).register();
        }
        String error = app.getString(R.string.error_get_team_info);
        tap(chat, "红包");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast, no screen was started.
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        // Resetting the toasts means the next wait only sees a toast shown after this point.
        ShadowToast.reset();
        tap(chat, "视频会议");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // No room is created for team_1003.
        assertFalse(logged("AVChat room: sid=team_1003.*"));
    }

    @Test
    public void redPacketAndAVCallRoutes() {
        ChatActivity chat = chat(CONTACT, "lisi");
        tap(chat, "红包");
        Intent create = shadowOf(chat).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
        // A one-to-one red packet opens CreateActivity with type Common and the session id.
        assertEquals(LMType.Common, create.getSerializableExtra("type"));
        assertEquals(CONTACT, create.getStringExtra("sid"));

        chat = chat("team_1001", "zhangsan");
        tap(chat, "红包");
        // A team red packet passes the member count, 3 for team_1001.
        assertEquals(3, shadowOf(chat).getNextStartedActivity().getIntExtra("members", 0));
        tap(chat, "音视频通话");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        GroupMemberActivity members = opened(chat, GroupMemberActivity.class);
        assertTrue(members.getIntent().getBooleanExtra("FROM_AV_CHAT", false));
        ListView list = members.findViewById(R.id.lv_items);
        // The picker lists the three team members; the member at position 1 is picked and
        // confirmed.
        waitFor(() -> list.getCount() == 3);
        shadowOf(list).performItemClick(1);
        members.findViewById(R.id.btn_ok).performClick();
        done(chat, members);
        // The resulting room holds zhangsan and the picked lisi.
        assertTrue(logged("AVChat room: sid=team_1001 type=1 uids=\\[zhangsan, lisi]"));
    }
}
