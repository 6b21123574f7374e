/*
 * Chat screen for a service account: it reuses ChatActivity, but takes its session from a numeric
 * extra and removes the add button and its panel.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.activity.ChatActivity;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;

/**
 * 与服务号的聊天：extra "sid" 为服务号（int）。只收发消息，没有 "+" 面板。
 */
public class ServiceChatActivity extends ChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_add).setVisibility(View.GONE);
    }

    @Override
    protected void readSession(Intent intent) {
        // A missing extra reads as 0.
        mSid = MIMClient.getManager(SidManager.class).getServiceNoSid(intent.getIntExtra("sid", 0));
    }

    /**
     * Left empty so no add-panel items are built.
     */
    @Override
    protected void addPanel() {
    }
}
