package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.QiYuHelper;
import com.drarezo.aop.AOPPoint;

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
        QiYuHelper.bindView(getLifecycle(), findViewById(R.id.tv_staff_assistant));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_staff_assistant) {
            QiYuHelper.antaServiceCheck(findViewById(R.id.tv_staff_assistant).getVisibility() != View.VISIBLE);
            return true;
        }
        if (item.getItemId() == R.id.action_logout) {
            MapSDK.logout();
            AOPPoint.loginOut();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
