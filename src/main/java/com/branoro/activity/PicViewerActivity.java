/*
 * Loads the image at position url_pos (default 0) of the urls array into the host image view.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;

/**
 * 看大图：显示 urls 中第 url_pos 张图片。
 */
public class PicViewerActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_screen);
        String[] urls = getIntent().getStringArrayExtra("urls");
        int pos = getIntent().getIntExtra("url_pos", 0);
        // With no array, or with an index outside it (for example url_pos 3 on three URLs), the
        // image view stays as the layout leaves it and nothing loads.
        if (urls != null && pos >= 0 && pos < urls.length) {
            ImageView image = findViewById(R.id.iv_host);
            image.setVisibility(View.VISIBLE);
            ((CommonApplication) getApplication()).loadUrlImage(image, urls[pos], R.drawable.no_img);
        }
    }
}
