/*
 * Drives the mail screens the way a user reaches them, for Robolectric tests. openInbox starts the
 * backend, logs in, and starts the home activity, which launches mail. inbox then starts the
 * message list from the intent the home started, and blocks until the list has rows. Each step is
 * handed the Intent taken from the shadow of the activity that started it, so calls must follow
 * the order in which the screens launch each other.
 */
package com.drarezo.mail.activity;

import static com.branoro.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.branoro.AppTestSupport;
import com.branoro.activity.MainActivity;
import com.branoro.utils.MailUtil;
import com.drarezo.mail.R;
import com.drarezo.mail.mailstore.LocalMessage;

import org.robolectric.Robolectric;

/** Opens the mail module as the home does, and messages in it as a user taps them. */
final class MailTests {
    private MailTests() {
    }

    /** Logs in, opens Mail from the home and waits for the inbox to sync. */
    static MessageList openInbox(String account, String password) throws Exception {
        AppTestSupport.backend();
        AppTestSupport.login(account, password);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MailUtil.openMail(home);
        return inbox(next(home));
    }

    /** Starts the inbox screen and waits for its sync. */
    static MessageList inbox(Intent intent) {
        MessageList list = Robolectric.buildActivity(MessageList.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.message_list);
        waitFor(() -> listView.getCount() > 0);
        return list;
    }

    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled. waitFor retries until the
        // given activity has recorded an activity it started.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the message with this subject in the inbox and waits until its body is shown. */
    static MessageViewActivity open(MessageList list, String subject) {
        return start(tap(list, subject));
    }

    static Intent tap(MessageList list, String subject) {
        ListView listView = list.findViewById(R.id.message_list);
        for (int i = 0; i < listView.getCount(); i++) {
            if (subject.equals(((LocalMessage) listView.getItemAtPosition(i)).getSubject())) {
                // Every row whose subject matches is clicked, with both position and id set to the
                // loop index.
                listView.performItemClick(listView.getChildAt(i), i, i);
            }
        }
        return next(list);
    }

    static MessageViewActivity start(Intent intent) {
        MessageViewActivity view = AppTestSupport.open(MessageViewActivity.class, intent);
        // Reports a successful page load to the content view's client. The following wait returns
        // once body data has been loaded with a base URL.
        shadowOf(view.mMessageContentView).performSuccessfulPageLoadClientCallbacks();
        waitFor(() -> shadowOf(view.mMessageContentView).getLastLoadDataWithBaseURL() != null);
        return view;
    }
}
