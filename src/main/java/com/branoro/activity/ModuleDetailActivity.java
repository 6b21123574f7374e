package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;

/**
 * 应用详情：应用信息与添加按钮。
 */
public class ModuleDetailActivity extends McBaseActivity {
    private static final String EXTRA_IDENTIFIER = "identifier";

    public static void start(Context context, ModuleInfo module) {
        context.startActivity(new Intent(context, ModuleDetailActivity.class)
                .putExtra(EXTRA_IDENTIFIER, module.getIdentifier()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModuleInfo module = ModuleBean.getInstance(this).getModule(getIntent().getStringExtra(EXTRA_IDENTIFIER));
        if (module == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_module_detail);
        ((TextView) findViewById(R.id.tv_module_name)).setText(module.getName());
        ((TextView) findViewById(R.id.tv_module_version)).setText(getString(R.string.app_new_version_format, module.getVersion()));
        ((TextView) findViewById(R.id.tv_module_note)).setText(module.getReleaseNote());
        findViewById(R.id.btn_add).setEnabled(!module.isFavorite());
        findViewById(R.id.btn_add).setOnClickListener(v -> {
            ModuleBean.getInstance(this).addFavorite(module);
            finish();
        });
    }
}
