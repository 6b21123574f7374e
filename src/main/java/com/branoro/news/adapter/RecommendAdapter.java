/*
 * Renders rows of recommended news into the shared item_innews_outnews layout. Each row gets an
 * icon, a tag, a title and a click count. The constructor prepares the inflater and the
 * CommonApplication and has RecommendAdapter_ViewBinding fill base_url. getView reuses rows
 * through a static ViewHolder stored in the view tag. "headline" items get a fixed headline image.
 * Other items load their cover path, either absolute or prefixed with base_url, with a placeholder
 * fallback. The tag and title come from bracketed text in the title or from the category name.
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

public class RecommendAdapter extends McBaseAdapter<NewsListResult.NewsData.NewsEntity> {

    private Context               context;
    private LayoutInflater        mInflater;
    private CommonApplication     application;
    /**
     * Set from resources in the constructor and put in front of cover paths that lack "http".
     */
    @BindString(R.string.base_url) String base_url;

    public RecommendAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        // The cast fails with ClassCastException if the application is not a CommonApplication.
        application = (CommonApplication) this.context.getApplicationContext();
        // The instance is not stored. It only assigns base_url, and its unbind is empty.
        new RecommendAdapter_ViewBinding(this, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the root's layout params be resolved
            // while the list view adds the row itself.
            convertView = mInflater.inflate(R.layout.item_innews_outnews, parent, false);
            holder = new ViewHolder(convertView);
            // The holder goes in the tag once, when the row is created. Reused rows take it from
            // there.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewsListResult.NewsData.NewsEntity entity = getItem(position);
        if (entity != null) {
            // A headline item always shows the headline drawable and ignores any cover path.
            if (entity.getDocType() != null && "headline".equals(entity.getDocType())) {
                application.loadUrlImage(holder.item_icon, "drawable://" + R.drawable.headline, R.drawable.headline);
            } else {
                if (entity.getFdCoverPath() != null && !TextUtils.isEmpty(entity.getFdCoverPath())) {
                    // "http" anywhere in the path means the path is used as is. "pic/c.jpg" loads
                    // base_url + "pic/c.jpg".
                    if (entity.getFdCoverPath().contains("http")) {
                        application.loadUrlImage(holder.item_icon, entity.getFdCoverPath(), R.drawable.no_img);
                    } else {
                        application.loadUrlImage(holder.item_icon, base_url + entity.getFdCoverPath(), R.drawable.no_img);
                    }
                } else {
                    application.loadUrlImage(holder.item_icon, "drawable://" + R.drawable.no_img, R.drawable.no_img);
                }
            }
            
            // "[Notice] Closed today" gives tag "Notice" and title "Closed today". Only the first
            // "[" and the first "]" after it are used, and text before "[" is dropped.
            if (entity.getFdTitle().contains("[") && entity.getFdTitle().indexOf("]", entity.getFdTitle().indexOf("[")) != -1) {
                final int start = entity.getFdTitle().indexOf("[");
                final int end = entity.getFdTitle().indexOf("]", start);
                holder.item_tag.setVisibility(View.VISIBLE);
                holder.item_tag.setText(entity.getFdTitle().substring(start + 1, end).trim());
                holder.item_title.setText(entity.getFdTitle().substring(end + 1).trim());
            } else if (entity.getFdTitle().contains("【") && entity.getFdTitle().indexOf("】", entity.getFdTitle().indexOf("【")) != -1) {
                final int start = entity.getFdTitle().indexOf("【");
                final int end = entity.getFdTitle().indexOf("】", start);
                holder.item_tag.setVisibility(View.VISIBLE);
                holder.item_tag.setText(entity.getFdTitle().substring(start + 1, end).trim());
                holder.item_title.setText(entity.getFdTitle().substring(end + 1).trim());
            } else {
                // Each path sets the tag's visibility, because a recycled row may have it hidden
                // or shown from an earlier item.
                if (!TextUtils.isEmpty(entity.getCategoryName())) {
                    holder.item_tag.setVisibility(View.VISIBLE);
                    holder.item_tag.setText(entity.getCategoryName());
                    // The title is shown without trimming in this case only.
                    holder.item_title.setText(!TextUtils.isEmpty(entity.getFdTitle()) ? entity.getFdTitle() : "");
                } else {
                    holder.item_tag.setVisibility(View.GONE);
                    holder.item_title.setText(entity.getFdTitle().trim());
                }
            }
            // The click count is concatenated with the comment string, so 3 becomes "3" followed
            // by that text.
            holder.item_time.setText(entity.getFdContentClicks() + context.getString(R.string.comment));
        }
        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter. ButterKnife.bind fills it
     * through RecommendAdapter$ViewHolder_ViewBinding.
     */
    static class ViewHolder {
        @BindView(R.id.item_icon) ImageView item_icon;
        @BindView(R.id.item_time) TextView item_time;
        @BindView(R.id.item_tag) TextView item_tag;
        @BindView(R.id.item_title) TextView item_title;

        public ViewHolder(final View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
