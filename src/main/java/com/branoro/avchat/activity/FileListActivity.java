/*
 * Shows a document picker that is started for a result and fills its list page by page from the
 * SDK's document store. Each page is requested after the last document of the previous page, and
 * only fully converted documents are kept. The list field is handed to FileListAdapter by
 * reference, so adding to it and notifying the adapter is all that a refresh needs. A tap in the
 * adapter ends this screen and returns the chosen document to the caller.
 */
package com.branoro.avchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.branoro.avchat.R;
import com.branoro.avchat.adapter.FileListAdapter;
import com.branoro.avchat.common.Document;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.document.DocumentManager;
import com.netease.nimlib.sdk.document.model.DMData;
import com.netease.nimlib.sdk.document.model.DocTransState;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity {

  /**
   * Callers compare this against the request code in onActivityResult to pick out the picker's
   * answer.
   */
  public static final int REQUEST_CODE = 1000;

  private RecyclerView recyclerView;
  /**
   * Shared with the adapter and only ever appended to, so rows keep the order in which the pages
   * arrived.
   */
  private final List<Document> documents = new ArrayList<>();

  public static void startForResult(Activity context) {
    Intent intent = new Intent();
    intent.setClass(context, FileListActivity.class);
    context.startActivityForResult(intent, REQUEST_CODE);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_av_chat_file_list);
    recyclerView = (RecyclerView)findViewById(R.id.av_chat_file_list);

    getCustomActionBar().setTitle(R.string.av_chat_file_list_title);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    FileListAdapter adapter =
        new FileListAdapter(this, documents);
    recyclerView.setAdapter(adapter);
    // A null id asks for the first page.
    queryDMData(null);
  }

  /**
   * Fetches up to 30 documents after docId. Paging goes on while a batch is non-empty and stops on
   * a null or empty list, or with a toast on a failure.
   */
  private void queryDMData(String docId) {
    DocumentManager.getInstance()
        .queryDocumentDataList(docId, 30, new RequestCallback<List<DMData>>() {
          @Override public void onSuccess(List<DMData> dmDatas) {
            MLog.d("query docs success");
            if (dmDatas != null && dmDatas.size() > 0) {
              DMData dmData = dmDatas.get(dmDatas.size() - 1);

              // page on from the last document of this batch
              queryDMData(dmData.getDocId());

              // Unfinished documents are dropped here, but they still count for paging, since the
              // next request is keyed on the batch's last entry whatever its state.
              for (DMData dm : dmDatas) {
                if (dm.getTransStat() != DocTransState.Completed) {
                  continue;
                }
                documents.add(new Document(dm));
              }
              // Runs once per non-empty batch, even when every entry was skipped.
              recyclerView.getAdapter().notifyDataSetChanged();
            }
          }

          // A failure ends the paging; rows already loaded stay on screen.
          @Override public void onFailed(int code) {
            Toast.makeText(FileListActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
          }

          @Override public void onException(Throwable exception) {
            Toast.makeText(FileListActivity.this, R.string.av_chat_operation_failed_tips, Toast.LENGTH_SHORT).show();
          }
        });
  }
}
