package com.branoro.avchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.commonui.activity.BaseActivity;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * 一对一音视频通话页（发起或接听），此处只显示对方。
 */
public class AVChatActivity extends BaseActivity {
    private static final String KEY_SID = "sid";
    private static final String KEY_ROOM_ID = "roomId";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NAME = "name";
    private static final String KEY_SOURCE = "source";

    /** 发起通话（source 1） */
    public static void launch(Context context, String sid, String roomId, AVChatType type, String account, String name, int source) {
        context.startActivity(new Intent(context, AVChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(KEY_SID, sid).putExtra(KEY_ROOM_ID, roomId).putExtra(KEY_TYPE, type)
                .putExtra(KEY_ACCOUNT, account).putExtra(KEY_NAME, name).putExtra(KEY_SOURCE, source));
    }

    /** 来电（source 0） */
    public static void launch(Context context, AVChatData data, String name, int source) {
        context.startActivity(new Intent(context, AVChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(KEY_ROOM_ID, String.valueOf(data.getChatId())).putExtra(KEY_NAME, name).putExtra(KEY_SOURCE, source));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView peer = new TextView(this);
        peer.setText(getIntent().getStringExtra(KEY_NAME));
        setContentView(peer);
    }
}
