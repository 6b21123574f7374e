/*
 * Covers the chat screens against the backend's message data. It checks the home list of sessions,
 * opening a one-to-one chat, and sending a message that lands in the backend. It also checks
 * receiving a message added to the backend while the chat is open, the add panel, and a
 * service-number chat. Each test resets the backend and logs in first, and screens opened through
 * AppTestSupport.open are closed after each test.
 */
package com.branoro.activity;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.backend.Backend;
import com.branoro.connect.R;
import com.branoro.serviceno.ServiceChatActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.backend();
        AppTestSupport.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        AppTestSupport.closeScreens();
    }

    /**
     * Reads the backend's live seed object, so messages sent by the app and messages added here
     * are both visible through it.
     */
    private JsonArray messages() {
        return backend.seed.getAsJsonObject("im").getAsJsonArray("messages");
    }

    /**
     * Builds a new row view from the adapter for the position rather than reading an on-screen
     * child, so rows outside the visible area work too.
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void homeListsChatsAndAChatSendsAndReceives() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sessions = main.findViewById(R.id.lv_sessions);
        waitFor(() -> sessions.getAdapter().getCount() == 4);
        // 最近的会话在前：服务号、群、与李四的单聊、没有消息的群
        assertEquals("IT服务台", row(sessions, 0));
        assertEquals("李四", row(sessions, 2));
        shadowOf(sessions).performItemClick(2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("contact_lisi_zhangsan", open.getStringExtra("sid"));
        assertEquals("lisi", open.getStringExtra("uid"));

        ChatActivity chat = AppTestSupport.open(ChatActivity.class, open);
        assertEquals("李四", chat.getTitle().toString());
        ListView list = chat.findViewById(R.id.lv_messages);
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.et_input)).setText("三点开始");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Index 3 is the message just sent, after the three the seed holds, and its sender must be
        // the logged-in account.
        JsonObject sent = messages().get(3).getAsJsonObject();
        assertEquals("zhangsan", sent.get("fid").getAsString());
        assertEquals("三点开始", sent.get("body").getAsString());
        assertEquals("我：三点开始", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // 对方发来的消息到达打开着的聊天页
        JsonObject reply = sent.deepCopy();
        // The copy of the sent message gets a new id, the other participant as sender and a time
        // one unit later, so it belongs to the same chat and sorts after the sent message.
        reply.addProperty("mid", "99");
        reply.addProperty("fid", "lisi");
        reply.addProperty("body", "好的");
        reply.addProperty("time", sent.get("time").getAsLong() + 1);
        // The array is changed while holding the backend's monitor, so the change doesn't overlap
        // other code synchronized on the backend.
        synchronized (backend) {
            messages().add(reply);
        }
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("lisi：好的", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());

        // "+" 打开面板，hideAll 收起
        View panel = chat.findViewById(R.id.fl_chat_add);
        chat.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        chat.hideAll();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void serviceNumberChat() {
        // The session id is an int extra here, unlike the string sid that the home passes to
        // ChatActivity; the message saved by the send must carry the sid serviceno_1.
        Intent intent = new Intent().putExtra("sid", 1);
        ServiceChatActivity chat = AppTestSupport.open(ServiceChatActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ServiceChatActivity.class));
        // The title is set only after the service number loads, so the test waits for it rather
        // than reading it at once.
        waitFor(() -> "IT服务台".equals(String.valueOf(chat.getTitle())));
        assertEquals(View.GONE, chat.findViewById(R.id.btn_add).getVisibility());
        ListView list = chat.findViewById(R.id.lv_messages);
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.et_input)).setText("电脑连不上网");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> messages().size() == 4);
        assertEquals("serviceno_1", messages().get(3).getAsJsonObject().get("sid").getAsString());
        // After sending, no fragment may have been added and the screen must stay open.
        assertTrue(chat.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(chat.isFinishing());
    }
}
