/*
 * Fetches the text at txt_url on an IO thread and shows it in the host text view once back on the
 * main thread. The title comes from txt_title.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文本附件：下载 txt_url 处的文本并显示，标题为 txt_title。
 */
public class TxtDisplayActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_screen);
        setTitle(getIntent().getStringExtra("txt_title"));
        String url = getIntent().getStringExtra("txt_url");
        TextView text = findViewById(R.id.tv_host);
        Observable.fromCallable(() -> {
            // try-with-resources closes the response whether the read succeeds or throws.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status, for example 404, becomes an IOException carrying the URL
                    // and the code. It is logged, and the text stays empty.
                    throw new IOException(url + ": " + response.code());
                }
                // Reads the whole body into memory as one string.
                return response.body().string();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(text::setText, MLog::e);
    }
}
