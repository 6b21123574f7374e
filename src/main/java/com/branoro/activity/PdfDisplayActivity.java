/*
 * Stacks one ImageView per URL in the "pdfs" list inside the layout's container, in list order.
 * Each image is loaded through the application's image loader, with no_img as the placeholder.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;

/**
 * 文档附件：按顺序显示 pdfs 中转换后每页的图片，可上下滚动。
 */
public class PdfDisplayActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_screen);
        LinearLayout pages = findViewById(R.id.ll_host);
        for (String url : getIntent().getStringArrayListExtra("pdfs")) {
            ImageView page = new ImageView(this);
            // Full width, wrap-content height and adjusted bounds keep each page's aspect ratio.
            page.setAdjustViewBounds(true);
            pages.addView(page, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((CommonApplication) getApplication()).loadUrlImage(page, url, R.drawable.no_img);
        }
    }
}
