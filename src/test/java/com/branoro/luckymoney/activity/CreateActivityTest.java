/*
 * Drives a chat's add panel into CreateActivity under Robolectric and checks both results of a
 * send: the packet and message records added to the backend's seed JSON, and the row the chat's
 * message list then shows. Each test logs in, opens a chat with chat(), reaches the form with
 * create() and fills it with send(). Results are read back through packets(), lastMessage() and
 * lastRow(). Group tests first add a fourth member to the seed's first team, and refused() checks
 * rejected input by counting toasts.
 */
package com.branoro.luckymoney.activity;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.activity.ChatActivity;
import com.branoro.backend.Backend;
import com.branoro.connect.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Red packets sent from a chat's "+" panel: what the red-packet stand-in stores and the chat shows. */
@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {
    /**
     * Session id of the one-to-one chat; the stored packet and its chat message must both carry it
     * back as sid.
     */
    private static final String CONTACT = "contact_lisi_zhangsan";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Kept because the assertions read, and some tests edit, the seed JSON where the app's
        // sends end up.
        backend = AppTestSupport.backend();
        AppTestSupport.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        AppTestSupport.closeScreens();
    }

    /**
     * Opens the chat for sid, using sid as the shown name as well. It waits until the add-panel
     * grid exists and taps the add button so create() finds the panel's items.
     */
    private ChatActivity chat(String sid, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sid", sid).putExtra("name", sid).putExtra("uid", uid);
        ChatActivity chat = AppTestSupport.open(ChatActivity.class, intent);
        waitFor(() -> chat.findViewById(R.id.chat_add_recycler) != null);
        chat.findViewById(R.id.btn_add).performClick();
        return chat;
    }

    /** Taps the panel's red-packet item and opens the screen it starts. */
    private static CreateActivity create(ChatActivity chat) {
        RecyclerView grid = chat.findViewById(R.id.chat_add_recycler);
        // A RecyclerView has no child views until it is laid out, so the grid is measured at a
        // fixed 1080 px width (height up to 2000) and laid out before its children are scanned.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = (TextView) grid.getChildAt(i);
            if (item.getText().toString().equals("红包")) {
                item.performClick();
                // The click only records the started intent; the activity is built from that
                // intent here.
                return Robolectric.buildActivity(CreateActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            }
        }
        // Reached only when no child carries the red-packet label; the return after it satisfies
        // the compiler, since fail() is an ordinary method call.
        fail("no red-packet item");
        return null;
    }

    /**
     * Fills count, amount and message in that order and taps send; an empty string leaves that
     * field blank so validation can be tested.
     */
    private static void send(CreateActivity create, String count, String amount, String message) {
        ((EditText) create.findViewById(R.id.et_lm_count)).setText(count);
        ((EditText) create.findViewById(R.id.et_lm_amount)).setText(amount);
        ((EditText) create.findViewById(R.id.et_lm_message)).setText(message);
        create.findViewById(R.id.btn_lm_send).performClick();
    }

    /**
     * Packets in the order they were stored, so get(0) is the first one sent in a test.
     */
    private JsonArray packets() {
        return backend.seed.getAsJsonObject("luckymoney").getAsJsonArray("packets");
    }

    private JsonObject lastMessage() {
        // The newest message is the last element; with an empty list the index would be -1 and the
        // call would throw.
        JsonArray messages = backend.seed.getAsJsonObject("im").getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private static String lastRow(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.lv_messages);
        // Builds the row for the last position straight from the adapter and reads it as a
        // TextView, so the check sees what the list would render.
        return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString();
    }

    @Test
    public void oneToOnePacketIsStoredAndShownInTheChat() {
        ChatActivity chat = chat(CONTACT, "lisi");
        CreateActivity create = create(chat);
        // A one-to-one chat hides the count field, yet the blank count sent below still gives
        // quantity 1.
        assertEquals(View.GONE, create.findViewById(R.id.et_lm_count).getVisibility());
        send(create, "", "8.8", "生日快乐");
        waitFor(create::isFinishing);
        JsonObject packet = packets().get(0).getAsJsonObject();
        assertEquals(2, packet.get("type").getAsInt());
        assertEquals(1, packet.get("quantity").getAsInt());
        // The amount typed as 8.8 is stored with two decimals.
        assertEquals("8.80", packet.get("totalAmount").getAsString());
        assertEquals(CONTACT, packet.get("sid").getAsString());
        assertEquals("lisi", packet.get("toUid").getAsString());
        JsonObject message = lastMessage();
        assertEquals("luckymoney", message.get("type").getAsString());
        assertEquals(CONTACT, message.get("sid").getAsString());
        // The message body is itself a JSON string; it is parsed to tie the message to the packet
        // by id.
        JsonObject body = new JsonParser().parse(message.get("body").getAsString()).getAsJsonObject();
        assertEquals(packet.get("id").getAsString(), body.get("id").getAsString());
        waitFor(() -> lastRow(chat).equals("我：[红包] 生日快乐"));
    }

    @Test
    public void groupLuckyPacketIsSplitAtRandomAndCommonOnesEvenly() {
        // Adding a member to the first team makes the form report four members, which the refusal
        // tests also rely on.
        backend.seed.getAsJsonObject("im").getAsJsonArray("teams").get(0).getAsJsonObject()
                .getAsJsonArray("members").add("zhaoliu");
        ChatActivity chat = chat("team_1001", "zhangsan");
        CreateActivity create = create(chat);
        assertEquals("本群共4人", ((TextView) create.findViewById(R.id.tv_lm_members)).getText().toString());
        send(create, "3", "10", "");
        waitFor(create::isFinishing);
        JsonObject lucky = packets().get(0).getAsJsonObject();
        assertEquals(1, lucky.get("type").getAsInt());
        assertEquals("10.00", lucky.get("totalAmount").getAsString());
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement amount : lucky.getAsJsonArray("amounts")) {
            // Every random share must be at least one cent, and the shares must sum to exactly
            // ten.
            assertTrue(amount.getAsBigDecimal().compareTo(new BigDecimal("0.01")) >= 0);
            sum = sum.add(amount.getAsBigDecimal());
        }
        assertEquals(3, lucky.getAsJsonArray("amounts").size());
        // compareTo ignores scale, so the sum 10.00 equals TEN.
        assertEquals(0, sum.compareTo(BigDecimal.TEN));
        assertEquals("team_1001", lastMessage().get("sid").getAsString());
        // With the message left blank, the chat shows a default greeting.
        waitFor(() -> lastRow(chat).equals("我：[红包] 恭喜发财，大吉大利"));

        CreateActivity common = create(chat);
        // Switches the second form to the even split, where the amount is per packet: 2 packets at
        // 1.5 give a total of 3.00 and two shares of 1.50.
        common.findViewById(R.id.tv_lm_change).performClick();
        assertEquals("单个金额（元）", ((EditText) common.findViewById(R.id.et_lm_amount)).getHint().toString());
        send(common, "2", "1.5", "");
        waitFor(common::isFinishing);
        JsonObject even = packets().get(1).getAsJsonObject();
        assertEquals(2, even.get("type").getAsInt());
        assertEquals("3.00", even.get("totalAmount").getAsString());
        assertEquals("[\"1.50\",\"1.50\"]", even.getAsJsonArray("amounts").toString());
    }

    private static void refused(CreateActivity create, String count, String amount, String toast) {
        // Taking the count before sending makes the wait pass only on a new toast, even when its
        // text matches the previous one.
        int shown = ShadowToast.shownToastCount();
        send(create, count, amount, "");
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongInputIsRefusedWithAMessage() {
        CreateActivity single = create(chat(CONTACT, "lisi"));
        // An empty amount and a zero amount are refused with the same text.
        refused(single, "", "", "请输入金额");
        refused(single, "", "0.00", "请输入金额");

        backend.seed.getAsJsonObject("im").getAsJsonArray("teams").get(0).getAsJsonObject()
                .getAsJsonArray("members").add("zhaoliu");
        CreateActivity group = create(chat("team_1001", "zhangsan"));
        // Five packets exceed the four members, and the refusal names that member count.
        refused(group, "5", "1", "红包个数不能超过群人数4");
        refused(group, "", "1", "请输入红包个数");
        // 拼手气每个至少 0.01 元，由服务端判断
        refused(group, "3", "0.02", "每个红包至少0.01元");
        // None of the refused sends stored a packet, and both forms stay open.
        assertEquals(0, packets().size());
        assertTrue(!single.isFinishing() && !group.isFinishing());
    }
}
