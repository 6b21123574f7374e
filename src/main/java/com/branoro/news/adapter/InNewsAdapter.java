/*
 * Fills each row of a news list with a cover image, a tag, a title and a click count, all taken
 * from a NewsEntity. The constructor caches the inflater and the application object, and it reads
 * base_url from resources through InNewsAdapter_ViewBinding. getView then reuses a row's
 * ViewHolder through the view tag and rewrites every field from the item at that position. Images
 * are loaded through the application's loadUrlImage, with a placeholder drawable as fallback.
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

public class InNewsAdapter extends McBaseAdapter<NewsListResult.NewsData.NewsEntity>{
    
    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled once in the constructor and put in front of cover paths that do not contain "http".
     */
    @BindString(R.string.base_url) String base_url;
    CommonApplication application;
    
    public InNewsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException unless the application object is a CommonApplication.
        application = (CommonApplication) context.getApplicationContext();
        // The binding object is not kept. Its constructor does all the work by assigning base_url,
        // and its unbind does nothing.
        new InNewsAdapter_ViewBinding(this, context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder is stored in the tag once. Recycled rows get that
        // holder back, so the views are not looked up again.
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
                // A path containing "http" anywhere is loaded as given. A path such as
                // "/upload/a.jpg" becomes base_url + "/upload/a.jpg".
                if (data.getFdCoverPath().contains("http")) {
                    application.loadUrlImage(holder.item_icon, data.getFdCoverPath(), R.drawable.no_img);
                } else {
                    application.loadUrlImage(holder.item_icon, base_url + data.getFdCoverPath(), R.drawable.no_img);
                }
            } else {
                application.loadUrlImage(holder.item_icon, "drawable://" + R.drawable.no_img, R.drawable.no_img);
            }
            // A bracket tag is split off the title: "[Notice] Closed today" gives tag "Notice" and
            // title "Closed today". Only the first "[" and the first "]" after it count, and text
            // before "[" is dropped.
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
                // Every branch sets the tag's visibility, because a recycled row may still carry
                // the state left by an earlier item.
                if (!TextUtils.isEmpty (data.getCategoryName())) {
                    holder.item_tag.setVisibility(View.VISIBLE);
                    holder.item_tag.setText(data.getCategoryName());
                    // Unlike the other branches, this title is not trimmed.
                    holder.item_title.setText(!TextUtils.isEmpty(data.getFdTitle()) ? data.getFdTitle() : "");
                } else {
                    holder.item_tag.setVisibility(View.GONE);
                    holder.item_title.setText(data.getFdTitle().trim());
                }
            }
            // The click count is joined directly with the comment string, so 12 is shown as "12"
            // followed by that text.
            holder.item_time.setText(data.getFdContentClicks() + context.getString(R.string.comment));
          }
   
        return convertView;
    }

    /**
     * ButterKnife.bind fills these fields by finding InNewsAdapter$ViewHolder_ViewBinding through
     * this class's name.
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
