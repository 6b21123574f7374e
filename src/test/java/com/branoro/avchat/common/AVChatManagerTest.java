/*
 * Runs the login screen, the main menu's logout and the chat "+" panel against the backend,
 * checking the call account state held by AVChatCache and NIMClient and the rooms recorded in the
 * backend's avchat seed. Each test signs in on its own, and tearDown logs out, so no call session
 * carries over between tests.
 */
package com.branoro.avchat.common;

import static com.branoro.AppTestSupport.waitFor;
import static com.branoro.avchat.AVChatTestSupport.panel;
import static com.branoro.avchat.AVChatTestSupport.started;
import static com.branoro.avchat.AVChatTestSupport.tap;
import static com.branoro.avchat.AVChatTestSupport.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.branoro.AppTestSupport;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.avchat.AVChatTestSupport;
import com.branoro.avchat.AVChatTestSupport.Device;
import com.branoro.avchat.activity.AVChatActivity;
import com.branoro.avchat.activity.AVChatTeamActivity;
import com.branoro.avchat.event.StartAVChatEvent;
import com.branoro.backend.Backend;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.netease.nimlib.sdk.NIMClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The call layer as the app sets it going (login, logout) and the calls started from a group chat's "+" panel. */
@RunWith(RobolectricTestRunner.class)
public class AVChatManagerTest {

    @After
    public void tearDown() {
        // Logs out of the call layer so the next test starts signed out.
        AVChatTestSupport.logout();
    }

    @Test
    public void loginScreenLogsIntoTheCallServiceAndLogoutLeavesIt() throws Exception {
        Backend backend = AppTestSupport.backend();
        // Signs out of MapSDK first so the login screen starts from a signed-out state.
        MapSDK.logout();
        LoginActivity login = AppTestSupport.open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_account)).setText("wangwu");
        ((EditText) login.findViewById(R.id.et_password)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously. The wait holds until both the cache and NIMClient report
        // the call account, which is the app user id with "_av" appended.
        waitFor(() -> AVChatCache.instance().isLogined() && "wangwu_av".equals(NIMClient.currentAccount()));
        assertEquals("wangwu_av", AVChatCache.instance().getAccount());
        // The backend issued a token for that call account during login.
        assertTrue(backend.seed.getAsJsonObject("avchat").getAsJsonObject("tokens").has("wangwu_av"));

        MainActivity main = AppTestSupport.open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Both checks run right after the menu click with no wait, so leaving the call service
        // happens within the logout click.
        assertFalse(AVChatCache.instance().isLogined());
        assertNull(NIMClient.currentAccount());
    }

    @Test
    public void videoConferenceOpensTheCallAndBusyMembersAreTold() throws Exception {
        Backend backend = AppTestSupport.backend();
        AVChatTestSupport.login("zhangsan", "123456");
        tap(panel("team_1002"), "视频会议");
        Intent call = started(AVChatTeamActivity.class);
        assertTrue(call.getBooleanExtra("isVideo", false));
        String conference = call.getStringExtra("roomid");
        // The other two members of team_1002 are recorded in the conference room with status 1.
        assertEquals(1, status(backend, conference, "wangwu"));
        assertEquals(1, status(backend, conference, "zhaoliu"));

        Device wangwu = new Device(backend, "wangwu");
        // wangwu calls lisi in team_1001 and lisi accepts, so both are busy before zhangsan calls
        // from that team's panel.
        String other = wangwu.call("team_1001", "lisi");
        new Device(backend, "lisi").accept(other);
        ChatActivity chat = panel("team_1001");
        AVChatTestSupport.callFromPanel(chat, 0, 1, 2);
        waitFor(() -> "lisi,wangwu 正在通话中".equals(ShadowToast.getTextOfLatestToast()));
        // Only the conference room and wangwu's call room exist, so the refused panel call created
        // no room.
        assertEquals(2, backend.seed.getAsJsonObject("avchat").getAsJsonArray("rooms").size());
    }

    @Test
    public void startCallEventOpensTheCallScreensFromTheApplication() throws Exception {
        AppTestSupport.backend();
        AVChatTestSupport.login("zhangsan", "123456");
        // Event codes 0 and 1 open the one-to-one and the team call screens respectively.
        EventBus.getDefault().post(new StartAVChatEvent(0));
        started(AVChatActivity.class);
        EventBus.getDefault().post(new StartAVChatEvent(1));
        started(AVChatTeamActivity.class);
    }
}
