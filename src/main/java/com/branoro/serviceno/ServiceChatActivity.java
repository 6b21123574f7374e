package com.branoro.serviceno;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.connect.R;

/**
 * 服务号会话。
 */
public class ServiceChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView sid = new TextView(this);
        sid.setText(getString(R.string.service_no_sid, getIntent().getIntExtra("sid", 0)));
        setContentView(sid);
    }
}
