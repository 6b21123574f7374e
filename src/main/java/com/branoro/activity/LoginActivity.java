package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.branoro.bean.ConfigBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.mideacountlysdk.Countly;
import com.drarezo.aop.AOPPoint;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录页：账号密码登录平台，成功后进入首页。
 */
public class LoginActivity extends BaseActivity {
    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAccount = findViewById(R.id.et_account);
        mPassword = findViewById(R.id.et_password);
        mAccount.setText(MapSDK.getLastAccount());
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        MapSDK.login(account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doFinally(this::hideLoading)
                .doOnError(e -> Countly.sharedInstance().loginFail())
                .subscribe(user -> {
                    ConfigBean.getInstance().config("sys_last_login_page_username", account);
                    AOPPoint.loginSuccess();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }, e -> Toast.makeText(this, getString(R.string.login_failed, e.getMessage()),
                        Toast.LENGTH_SHORT).show());
    }
}
