package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.ConnectionStaffResultEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QiYu customer-service SDK's service screen: shows the title and the fields of
 * the user set with Unicorn.setUserInfo (hidden ones left out), then requests staff and reports the
 * result to the app's connection-result handler (a known user gets human staff, a visitor the robot).
 */
@SuppressWarnings("unchecked")
public class ServiceMessageActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SOURCE_URI = "sourceUri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addLine(layout, title);
        YSFUserInfo user = Unicorn.getUserInfo();
        if (user != null && user.data != null) {
            try {
                JSONArray fields = new JSONArray(user.data);
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    if (!field.optBoolean("hidden")) {
                        addLine(layout, field.optString("label", field.optString("key")) + ": " + field.optString("value"));
                    }
                }
            } catch (JSONException e) {
                addLine(layout, user.data);
            }
        }
        setContentView(layout);

        YSFOptions options = Unicorn.getOptions();
        if (options != null && options.sdkEvents != null && options.sdkEvents.eventProcessFactory != null) {
            UnicornEventBase handler = options.sdkEvents.eventProcessFactory.eventOf(EventProcessFactory.EVENT_CONNECTION_RESULT);
            if (handler != null) {
                boolean known = user != null && user.userId != null && !user.userId.isEmpty();
                // The connection result is made up as soon as the screen opens, always with code
                // 200 and a staff type that depends only on whether a user ID is set, where the
                // QiYu SDK reports what its server answers to the request for staff.
                handler.onEvent(new ConnectionStaffResultEntry(200, known ? 1 : 0), this, null);
            }
        }
    }

    private void addLine(LinearLayout layout, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(24, 12, 24, 12);
        layout.addView(view);
    }
}
