/*
 * Builds news list rows that show a cover image, a tag taken from the title or category, the title
 * itself and a click count. The constructor resolves the inflater, the CommonApplication and
 * base_url. base_url comes from OutNewsAdapter_ViewBinding, which is called directly rather than
 * through ButterKnife.bind. getView recycles rows through a ViewHolder kept in each view's tag and
 * rewrites all four views from the current item. The row layout is shared with InNewsAdapter.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NewsListResult;

public class OutNewsAdapter extends McBaseAdapter<NewsListResult.NewsData.NewsEntity>{

        private Context context;
        private LayoutInflater inflater;
        /**
         * Assigned in the constructor and used only to complete relative cover paths.
         */
        @BindString(R.string.base_url) String base_url;
        CommonApplication application;
        
        public OutNewsAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Throws ClassCastException if the application object is not a CommonApplication.
            application = (CommonApplication) context.getApplicationContext();
            // The object is thrown away, because its constructor has already assigned base_url and
            // its unbind is empty.
            new OutNewsAdapter_ViewBinding(this, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder is created and stored in the tag only when a row is first inflated.
            // Recycled rows read it back instead of looking up the views again.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_innews_outnews, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final NewsListResult.NewsData.NewsEntity data = getItem(position);
            if (data != null) {
                
                if (!TextUtils.isEmpty(data.getFdCoverPath())) {
                    // indexOf != -1 matches "http" at any position. "img/b.png" has no match, so
                    // it loads base_url + "img/b.png".
                    if (data.getFdCoverPath().indexOf("http") != -1) {
                        application.loadUrlImage(holder.item_icon, data.getFdCoverPath(), R.drawable.no_img);
                    } else {
                        application.loadUrlImage(holder.item_icon, base_url + data.getFdCoverPath(), R.drawable.no_img);
                    }
                } else {
                    application.loadUrlImage(holder.item_icon, "drawable://" + R.drawable.no_img, R.drawable.no_img);
                }
                // "[Notice] Closed today" shows tag "Notice" and title "Closed today". The first
                // "[" and the first "]" after it are used; anything before "[" is not shown.
                if (data.getFdTitle().contains("[") && data.getFdTitle().indexOf("]", data.getFdTitle().indexOf("[")) != -1) {
                    int start = data.getFdTitle().indexOf("[");
                    int end = data.getFdTitle().indexOf("]", start);
                    holder.item_tag.setVisibility(View.VISIBLE);
                    holder.item_tag.setText(data.getFdTitle().substring(start + 1,end).trim());
                    holder.item_title.setText(data.getFdTitle().substring(end + 1).trim());
                } else if (data.getFdTitle().contains("【") && data.getFdTitle().indexOf("】", data.getFdTitle().indexOf("【")) != -1) {
                    int start = data.getFdTitle().indexOf("【");
                    int end = data.getFdTitle().indexOf("】", start);
                    holder.item_tag.setVisibility(View.VISIBLE);
                    holder.item_tag.setText(data.getFdTitle().substring(start + 1,end).trim());
                    holder.item_title.setText(data.getFdTitle().substring(end + 1).trim());
                } else {
                    // Visibility is set in every case, because a recycled row may still show or
                    // hide the tag from a previous item.
                    if (!TextUtils.isEmpty (data.getCategoryName())) {
                        holder.item_tag.setVisibility(View.VISIBLE);
                        holder.item_tag.setText(data.getCategoryName());
                        // This branch keeps the title untrimmed, while the others trim it.
                        holder.item_title.setText(!TextUtils.isEmpty(data.getFdTitle()) ? data.getFdTitle() : "");
                    } else {
                        holder.item_tag.setVisibility(View.GONE);
                        holder.item_title.setText(data.getFdTitle().trim());
                    }
                }
                // Shows the click count directly followed by the comment string, for example 5
                // followed by that text.
                holder.item_time.setText(data.getFdContentClicks() + context.getString(R.string.comment));
                
              }
       
            return convertView;
        }

        /**
         * ButterKnife.bind uses OutNewsAdapter$ViewHolder_ViewBinding, which it finds from this
         * inner class's name.
         */
        class ViewHolder {
            @BindView(R.id.item_icon)ImageView        item_icon;
            @BindView(R.id.item_time)TextView     item_time;
            @BindView(R.id.item_tag)TextView item_tag;
            @BindView(R.id.item_title)TextView item_title;
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
        
    }
