package com.branoro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.connect.R;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * 宿主的简单页面（模块以 action “宿主包名.页面名” 打开）：逐项显示收到的参数。
 */
public abstract class HostScreenActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_screen);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                text.append(key).append(": ")
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tv_host)).setText(text);
    }
}
