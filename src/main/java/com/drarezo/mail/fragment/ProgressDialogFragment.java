/*
 * Shows a spinner progress dialog. Its title and message are read from the arguments set in
 * newInstance, so they reappear when the fragment is recreated.
 */
package com.drarezo.mail.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * 进度对话框（标题可为 null）。
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Indeterminate because no progress value is ever set; the dialog only signals that work
        // is going on.
        dialog.setIndeterminate(true);
        dialog.setTitle(getArguments().getString("title"));
        dialog.setMessage(getArguments().getString("message"));
        return dialog;
    }
}
