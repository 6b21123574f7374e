/*
 * Drives a two-party team video call through its shared whiteboard. A (zhangsan) runs the real
 * AVChatTeamActivity, while B (lisi) is a scripted Device that accepts the call and joins the
 * board session on the backend. Board records sent by A are read back by polling B's event feed
 * into inbox. B's strokes are posted to the backend so that A's DoodleView draws them. The steps
 * depend on each other: B joins with a board id that exists only after A opens the board, and the
 * document and stroke checks need that joined session.
 */
package com.branoro.avchat.activity;

import static com.branoro.AppTestSupport.waitFor;
import static com.branoro.avchat.AVChatTestSupport.layout;
import static com.branoro.avchat.AVChatTestSupport.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.avchat.AVChatTestSupport;
import com.branoro.avchat.AVChatTestSupport.Device;
import com.branoro.avchat.R;
import com.branoro.avchat.rts.multi.doodle.DoodleView;
import com.branoro.backend.Backend;
import com.google.gson.JsonElement;
import com.netease.nimlib.sdk.NIMClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVChatTeamBoardTest {
    /**
     * Holds every event fetched for lisi_av across all received calls. A later wait can therefore
     * match a record that an earlier poll already pulled in.
     */
    private final List<String> inbox = new ArrayList<>();

    @After
    public void tearDown() {
        // Logging out after each test means the next test starts without a signed-in call account.
        AVChatTestSupport.logout();
    }

    /** Waits until B's phone has fetched board data that starts with the given steps. */
    private void received(String start) {
        // Each poll pulls B's pending events and stores each one as "type data". The wait ends
        // once any stored entry starts with "rts2data " plus the prefix: for example,
        // received("4,") is satisfied by "rts2data 4,...".
        waitFor(() -> {
            for (JsonElement e : NIMClient.callSync("nim/events", false, "accid", "lisi_av").getAsJsonArray("value")) {
                inbox.add(e.getAsJsonObject().get("type").getAsString() + " " + e.getAsJsonObject().get("data").getAsString());
            }
            return inbox.stream().anyMatch(e -> e.startsWith("rts2data " + start));
        });
    }

    @Test
    public void hostOpensADocumentAndDrawsOnTheTeamBoard() throws Exception {
        Backend backend = AppTestSupport.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AVChatTestSupport.login("zhangsan", "123456");
        AVChatTestSupport.callFromPanel(AVChatTestSupport.panel("team_1001"), 1, 1);
        // The call screen is opened with the very intent that the panel call started.
        AVChatTeamActivity screen = AppTestSupport.open(AVChatTeamActivity.class, AVChatTestSupport.started(AVChatTeamActivity.class));
        // The room created by the call supplies the id that B's device accepts.
        String roomId = room(backend, null).get("roomId").getAsString();
        Device b = new Device(backend, "lisi");
        b.accept(roomId);
        // The board toggle is only clicked once it has become enabled after B accepted.
        waitFor(() -> screen.findViewById(R.id.check_av_video_white_board).isEnabled());

        // A opens the board; B's phone joins its session
        screen.findViewById(R.id.check_av_video_white_board).performClick();
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so posted UI work runs before the
            // board layout is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.findViewById(R.id.av_chat_white_board_layout).isShown();
        });
        // The room only carries a whiteboardId after A opened the board, so B's join must come
        // here and not earlier.
        String board = room(backend, roomId).get("whiteboardId").getAsString();
        b.post("nim/rts2/join", "id", board, "accid", "lisi_av");

        // the document list: converted documents only; a tap opens doc1 on the board, then page 2
        screen.findViewById(R.id.av_chat_document).performClick();
        // The document button starts the list for a result; the intent is kept so the result can
        // be handed back against it.
        Intent list = shadowOf(screen).getNextStartedActivityForResult().intent;
        FileListActivity files = AppTestSupport.open(FileListActivity.class, list);
        RecyclerView rows = files.findViewById(R.id.av_chat_file_list);
        // The list is laid out on every poll so that the RecyclerView creates its rows; three are
        // expected.
        waitFor(() -> { layout(files); return rows.getChildCount() == 3; });
        assertEquals("产品方案.pptx", ((TextView) rows.getChildAt(1).findViewById(R.id.av_chat_file_name)).getText().toString());
        rows.getChildAt(0).performClick();
        assertTrue(files.isFinishing());
        // FileListActivity's result code and intent are delivered to the call screen, as the
        // system would do after the list finished.
        shadowOf(screen).receiveResult(list, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        TextView page = screen.findViewById(R.id.av_chat_page_text);
        assertEquals("1/3", page.getText().toString());
        screen.findViewById(R.id.av_chat_page_next).performClick();
        assertEquals("2/3", page.getText().toString());
        // B must see the record that A sent after turning to page 2 of doc1.
        received("8,2.0,3.0,0,2,doc1");

        // A draws in red: the stroke reaches B; B's stroke is drawn on A's board; A undoes, then clears all
        DoodleView doodle = screen.findViewById(R.id.av_chat_doodle_view);
        screen.findViewById(R.id.av_chat_choose_color).performClick();
        screen.findViewById(R.id.av_chat_choose_color_red).performClick();
        AVChatTestSupport.touch(doodle, MotionEvent.ACTION_DOWN, 20, 20);
        AVChatTestSupport.touch(doodle, MotionEvent.ACTION_UP, 90, 40);
        // The prefix is the record for the red stroke, which starts at 20,20 where ACTION_DOWN
        // touched.
        received("1,20.0,20.0,-1364154,5,");
        // B posts two records separated by ";". The next wait shows that together they form one
        // action under lisi_av on A's board.
        b.post("nim/rts2/data", "id", board, "from", "lisi_av", "data", "1,10.0,10.0,-16777216,5,;3,60.0,60.0,-16777216,5,;");
        waitFor(() -> doodle.getActionCount("lisi_av") == 1);
        screen.findViewById(R.id.av_chat_paint_back).performClick();
        // A's own actions are counted under the empty key. Undo removes the only one, and B then
        // receives a record starting with "4,".
        assertEquals(0, doodle.getActionCount(""));
        received("4,");
        screen.findViewById(R.id.av_chat_clear).performClick();
        // Clearing also removes lisi's stroke, and B receives a record starting with "6,".
        assertEquals(0, doodle.getActionCount("lisi_av"));
        received("6,");
    }
}
