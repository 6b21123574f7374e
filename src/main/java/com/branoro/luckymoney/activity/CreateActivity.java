package com.branoro.luckymoney.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.luckymoney.R;

/**
 * 发红包（extras "type"、"uid"、"sid"、"toAppKey"，群红包另有 "members"）。
 */
public class CreateActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.chat_add_lucky_money);
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(getString(R.string.lm_create_to, getIntent().getStringExtra("sid")));
        setContentView(view);
    }
}
