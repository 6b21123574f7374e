/*
 * Shows a Dialog that was built elsewhere inside a DialogFragment and can report its dismissal to
 * an optional listener. The dialog and listener live only in instance fields set by newInstance,
 * not in the fragment's arguments. Because of that, a fragment the system recreates has neither,
 * and it closes itself at once.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 以 DialogFragment 承载一个已建好的对话框。
 */
public class McDialogFragment extends DialogFragment {
    /**
     * Not saved in arguments or state, so it is null in a fragment the system recreates through
     * the no-argument constructor.
     */
    private Dialog mDialog;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public static McDialogFragment newInstance(Dialog dialog) {
        return newInstance(dialog, null);
    }

    public static McDialogFragment newInstance(Dialog dialog, DialogInterface.OnDismissListener listener) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.mDialog = dialog;
        fragment.mOnDismissListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog == null) {
            // 重建时没有对话框可显示
            dismissAllowingStateLoss();
            // onCreateDialog may not return null, so a plain base dialog is returned while the
            // fragment removes itself.
            return super.onCreateDialog(savedInstanceState);
        }
        return mDialog;
    }

    public void show(FragmentManager manager) {
        // The tag is the class's simple name, so several of these shown together share one tag.
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base handling runs first; the listener is not restored after recreation either.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
