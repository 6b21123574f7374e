/*
 * Lists the attachments of one message, showing each one's name, size and a progress button whose
 * label follows its download state. The owner reports progress by attachment tag through
 * notifyAttachmentDownloadProgress. That call stores the value in mProgress and rebinds the
 * matching rows. The click listener receives the row's attachment and decides whether to download
 * or open it.
 */
package com.drarezo.mail.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.widget.ProgressButton;
import com.drarezo.mail.R;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.IAttachment;
import com.drarezo.mail.mailstore.MessageViewInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件的附件列表：名称、大小和按钮（未下载时“下载”，下载中显示进度，已下载时“打开”）。
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
    /**
     * Holds the message view info's own list, not a copy, so the rows follow that list's order and
     * size.
     */
    private final List<AttachmentViewInfo> mAttachments;
    /**
     * Keeps the last reported progress for each attachment tag. Entries are never removed, so a
     * finished or failed download keeps its state when rows are rebound.
     */
    private final Map<String, Integer> mProgress = new HashMap<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(AttachmentAdapter adapter, ViewHolder holder, IAttachment attachment);
    }

    public AttachmentAdapter(MessageViewInfo messageViewInfo) {
        mAttachments = messageViewInfo.attachments;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** 某个附件（按 tag）的下载进度：百分比，100 完成，负数失败。 */
    public void notifyAttachmentDownloadProgress(String tag, int current) {
        // Every row with a matching tag is updated. An unknown tag is neither stored nor causes a
        // redraw.
        for (int i = 0; i < mAttachments.size(); i++) {
            if (mAttachments.get(i).getTag().equals(tag)) {
                mProgress.put(tag, current);
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AttachmentViewInfo attachment = mAttachments.get(position);
        holder.name.setText(attachment.displayName);
        // A downloaded attachment shows its real length on disk; any other shows the size declared
        // in the message.
        holder.size.setText(Formatter.formatShortFileSize(holder.itemView.getContext(),
                attachment.isContentAvailable ? attachment.getFile().length() : attachment.size));
        Integer progress = mProgress.get(attachment.getTag());
        // A local file or a reported 100 gives the open label. For example, progress 40 shows
        // downloading at 40. A negative value such as -1 falls through to the download label, so a
        // failed download can be started again.
        if (attachment.isContentAvailable || progress != null && progress == 100) {
            holder.progressButton.setCurrentText(R.string.mail_open);
            holder.progressButton.setState(3);
        } else if (progress != null && progress >= 0) {
            holder.progressButton.setCurrentText(R.string.mail_downloading);
            holder.progressButton.setState(1);
            holder.progressButton.setProgress(progress);
        } else {
            holder.progressButton.setCurrentText(R.string.mail_download);
            holder.progressButton.setState(0);
        }
        // The listener is read at click time, so a listener set after binding still receives
        // clicks.
        holder.progressButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(AttachmentAdapter.this, holder, attachment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAttachments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView size;
        public final ProgressButton progressButton;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.attachment_name);
            size = itemView.findViewById(R.id.attachment_size);
            progressButton = itemView.findViewById(R.id.attachment_button);
        }
    }
}
