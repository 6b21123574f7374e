package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;

/**
 * 首页：登录用户的应用与会话；未登录时转到登录页。
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MapSDK.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        TextView user = findViewById(R.id.tv_user);
        user.setText(getString(R.string.main_user, MapSDK.getCurrentUser().getName(), MapSDK.getUid()));
    }
}
