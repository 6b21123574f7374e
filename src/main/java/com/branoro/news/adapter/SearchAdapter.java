/*
 * Reuses the parent's row rendering, then changes two things: the headline icon on the recommend
 * tab, and red highlighting of each keyword match in the title. getView reads keywords and type
 * every time, so they take effect on the next redraw after being set.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.news.R;
import com.branoro.news.rest.result.NewsListResult;

/**
 * 搜索结果：与新闻列表同样的行，标题中的关键字高亮；在推荐页（type "0"）中搜索时头条显示头条图标。
 */
public class SearchAdapter extends InNewsAdapter {
    private String keywords;
    private String type;

    public SearchAdapter(Context context) {
        super(context);
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the parent stored a ViewHolder as the view's tag.
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        NewsListResult.NewsData.NewsEntity entity = getItem(position);
        // Applies only when type is the string 0 and the entry's doc type is headline. Other rows
        // keep the icon the parent set.
        if ("0".equals(type) && "headline".equals(entity.getDocType())) {
            application.loadUrlImage(holder.item_icon, "drawable://" + R.drawable.headline, R.drawable.headline);
        }
        // Highlighting starts from the title text the parent already set on the row.
        CharSequence title = holder.item_title.getText();
        if (!TextUtils.isEmpty(keywords)) {
            SpannableString text = new SpannableString(title);
            String lower = title.toString().toLowerCase();
            // The search ignores case and resumes one character past each hit, so overlapping
            // matches are all coloured. For example, the keyword aa in aaa marks spans 0 to 2 and
            // 1 to 3.
            for (int i = lower.indexOf(keywords.toLowerCase()); i >= 0; i = lower.indexOf(keywords.toLowerCase(), i + 1)) {
                text.setSpan(new ForegroundColorSpan(Color.RED), i, i + keywords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.item_title.setText(text);
        }
        return view;
    }
}
