/*
 * Builds a two-button confirmation dialog whose id and texts travel in the fragment arguments, so
 * they survive recreation of the fragment. Every outcome reaches the hosting activity, cast to the
 * listener interface, together with the id from newInstance. This lets one activity tell several
 * dialogs apart.
 */
package com.drarezo.mail.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 确认对话框：确定、取消按钮和取消对话框都以对话框 id 回调宿主页面（须实现 ConfirmationDialogFragmentListener）。
 */
public class ConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Bundle keys written by newInstance and read by the callbacks; both sides must use the same
     * keys.
     */
    private static final String ARG_ID = "dialog_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirm";
    private static final String ARG_CANCEL = "cancel";

    public interface ConfirmationDialogFragmentListener {
        void doPositiveClick(int dialogId);

        void doNegativeClick(int dialogId);

        void dialogCancelled(int dialogId);
    }

    public static ConfirmationDialogFragment newInstance(int dialogId, String title, String message,
                                                         String confirmText, String cancelText) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM, confirmText);
        args.putString(ARG_CANCEL, cancelText);
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_CONFIRM), this)
                .setNegativeButton(args.getString(ARG_CANCEL), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int id = getArguments().getInt(ARG_ID);
        // The host is fetched at click time rather than stored, so a recreated activity still gets
        // the callback. A host that does not implement the interface makes this cast throw
        // ClassCastException.
        ConfirmationDialogFragmentListener listener = (ConfirmationDialogFragmentListener) getActivity();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.doPositiveClick(id);
        } else {
            listener.doNegativeClick(id);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissal without a button, such as a back press, arrives here instead of onClick and is
        // reported under the same id.
        super.onCancel(dialog);
        ((ConfirmationDialogFragmentListener) getActivity()).dialogCancelled(getArguments().getInt(ARG_ID));
    }
}
