/*
 * Checks the message list reached from the home screen. Each account sees only its own seeded
 * inbox, in the expected order, and tapping a row opens that message's view.
 */
package com.drarezo.mail.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.branoro.AppTestSupport;
import com.drarezo.mail.R;
import com.drarezo.mail.mailstore.LocalMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    @After
    public void tearDown() {
        // Closes the screens a test left open so they do not carry into the next test.
        AppTestSupport.closeScreens();
    }

    @Test
    public void openMailShowsTheUsersInboxAndTapOpensTheMessage() throws Exception {
        MessageList list = MailTests.openInbox("zhangsan", "123456");
        ListView listView = list.findViewById(R.id.message_list);
        // The first account's seeded inbox holds three messages, and the opened view's title must
        // match the subject that was tapped.
        assertEquals(3, listView.getCount());
        MessageViewActivity view = MailTests.open(list, "季度报告");
        assertEquals("季度报告", view.title.getText().toString());
    }

    @Test
    public void pop3UserSeesHerOwnSeededMail() throws Exception {
        ListView listView = MailTests.openInbox("lisi", "654321").findViewById(R.id.message_list);
        // The POP3 account sees two messages, with the quarterly-report subject at position 0.
        assertEquals(2, listView.getCount());
        assertEquals("季度报告", ((LocalMessage) listView.getItemAtPosition(0)).getSubject());
        assertEquals("测试计划", ((LocalMessage) listView.getItemAtPosition(1)).getSubject());
    }
}
