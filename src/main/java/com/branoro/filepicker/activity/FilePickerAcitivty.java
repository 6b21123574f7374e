/*
 * Lets the user walk external storage and mark files, then returns the chosen paths in the "data"
 * extra. Each directory opened replaces the list content. Marks are kept by full path in one set
 * for the whole screen, so files marked in one directory stay marked after moving to another. Back
 * moves up one level until the starting root is reached, then leaves the screen.
 */
package com.branoro.filepicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 从设备存储选文件：点目录进入，点文件勾选，确定后以 "data"（路径列表）返回。
 */
public class FilePickerAcitivty extends McBaseActivity {
    /**
     * Insertion-ordered set: a path appears at most once, and the result list keeps the order in
     * which files were marked.
     */
    private final Set<String> mSelected = new LinkedHashSet<>();
    private File mRoot;
    private File mDir;
    private TextView mHeader;
    private final McBaseAdapter<File> mAdapter = new McBaseAdapter<File>() {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            File file = getItem(position);
            CheckedTextView text = (CheckedTextView) view;
            text.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
            text.setChecked(mSelected.contains(file.getPath()));
            // Directories get no check box at all; files show an on or off box that matches the
            // set.
            text.setCheckMarkDrawable(file.isDirectory() ? null : getResources().getDrawable(mSelected.contains(file.getPath())
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background));
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setTitle(R.string.file_picker_title);
        mHeader = findViewById(R.id.tv_header);
        ListView list = findViewById(R.id.lv_items);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = mAdapter.getItem(position);
            if (file.isDirectory()) {
                open(file);
            } else {
                // Toggle: remove returns false when the path was not marked, and only then is it
                // added.
                if (!mSelected.remove(file.getPath())) {
                    mSelected.add(file.getPath());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Finishing with nothing marked still returns RESULT_OK, with an empty list.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", new ArrayList<>(mSelected)));
            finish();
        });
        // The starting directory doubles as the stop point for back navigation.
        mRoot = Environment.getExternalStorageDirectory();
        open(mRoot);
    }

    private void open(File dir) {
        mDir = dir;
        mHeader.setText(dir.getPath());
        // listFiles returns null for an unreadable path or a non-directory; the empty array keeps
        // sort and display working.
        File[] files = dir.listFiles();
        files = files == null ? new File[0] : files;
        // Directories come before files, then names compare ignoring case; e.g. "b", "A.txt", "a"
        // (dirs a and b) sort to "a/", "b/", "A.txt".
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        mAdapter.setData(Arrays.asList(files));
    }

    @Override
    public void onBackPressed() {
        // Below the root, back opens the parent; at the root it closes the screen.
        if (mDir != null && !mDir.equals(mRoot)) {
            open(mDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
