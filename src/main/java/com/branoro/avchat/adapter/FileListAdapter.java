/*
 * Lists documents as rows with a name and a first-page image, followed by one footer row. Tapping
 * a row sets that document as the hosting activity's result and closes the activity, so the
 * context given must be an Activity. The list is the caller's own and is read live at each bind
 * and count.
 */
package com.branoro.avchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.avchat.R;
import com.branoro.avchat.common.Document;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Row kinds: documents fill every position before the list size, and the footer takes the
   * position equal to the size.
   */
  private static final int TYPE_FILE = 0;
  private static final int TYPE_FOOTER = 1;

  private List<Document> documentList;
  private Context context;
  private LayoutInflater layoutInflater;

  public FileListAdapter(Context context, List<Document> documents) {
    this.documentList = documents;
    this.context = context;
    this.layoutInflater = LayoutInflater.from(context);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_FILE) {
      return new FileViewHolder(
          layoutInflater
              .inflate(R.layout.view_av_chat_file_item,
                  parent, false));
    }
    // Every type other than TYPE_FILE gets a footer.
    return new FooterViewHolder(layoutInflater.inflate(R.layout.view_av_chat_file_footer, parent, false));
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    if (type == TYPE_FILE) {
      // Safe by construction, because only positions below the list size are TYPE_FILE.
      final Document document = documentList.get(position);
      FileViewHolder file = (FileViewHolder) holder;
      file.fileName.setText(document.getName());
      Glide.with(context).load(document.getPageUrl(1)).into(file.fileImage);
      // The intent's result reaches the activity that called startForResult, under Document.EXTRA,
      // once finish runs.
      file.itemView.setOnClickListener(v -> {
        ((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra(Document.EXTRA, document));
        ((Activity) context).finish();
      });
    }
  }

  @Override public int getItemCount() {
    // one extra row for the footer
    return documentList != null ? documentList.size() + 1 : 0;
  }

  @Override public int getItemViewType(int position) {
    // With 3 documents the count is 4, positions 0 to 2 are files and position 3 is the footer.
    if (position == documentList.size()){
      return TYPE_FOOTER;
    }
    return TYPE_FILE;
  }

  public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
      super(itemView);
    }
  }

  public class FileViewHolder extends RecyclerView.ViewHolder {

    public ImageView fileImage;
    public TextView fileName;
    public TextView operation;
    public TextView delete;

    public FileViewHolder(View itemView) {
      super(itemView);
      fileImage = (ImageView) itemView.findViewById(R.id.av_chat_file_image);
      fileName = (TextView) itemView.findViewById(R.id.av_chat_file_name);
      operation = (TextView) itemView.findViewById(R.id.av_chat_operation_btn);
      delete = (TextView) itemView.findViewById(R.id.av_chat_delete_btn);
    }
  }
}
