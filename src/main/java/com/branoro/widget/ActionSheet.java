/*
 * Bottom action menu configured through Builder, which keeps every setting and is handed to the
 * sheet when show is called. onCreateDialog turns the builder into an item list plus a cancel
 * button; tapping an item marks the sheet as not cancelled, and onDismiss reports that flag to the
 * listener. Because the builder lives only in a field, a sheet recreated by the system has none
 * and closes itself.
 */
package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * 底部操作菜单：若干操作项加一个取消按钮。
 */
public class ActionSheet extends DialogFragment {
    private Builder mBuilder;
    /**
     * Stays true unless an item is tapped, so the cancel button, back and outside taps all report
     * isCancel true.
     */
    private boolean mCancelled = true;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index, ActionItem item);
    }

    /** 一个操作项。 */
    public static class ActionItem {
        public final String title;

        public ActionItem(String title) {
            this.title = title;
        }
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment recreated by the system has no builder; it closes without showing a dialog.
        if (mBuilder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        // Controls back presses as well as outside touches.
        setCancelable(mBuilder.cancelableOnTouchOutside);
        return new AlertDialog.Builder(getActivity())
                .setItems(mBuilder.others, (dialog, which) -> {
                    mCancelled = false;
                    if (mBuilder.listener != null) {
                        // which is the index into the titles passed to setOtherButtonTitles.
                        mBuilder.listener.onOtherButtonClick(this, which, new ActionItem(mBuilder.others[which]));
                    }
                })
                .setNegativeButton(mBuilder.cancelTitle, null)
                .create();
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // The guard is needed because onDismiss also runs for a builder-less sheet.
        if (mBuilder != null && mBuilder.listener != null) {
            mBuilder.listener.onDismiss(this, mCancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private int cancelTitle;
        /**
         * Empty by default, so a sheet without titles shows only the cancel button.
         */
        private String[] others = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            others = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns the same builder; settings take effect only when show runs.
         */
        public Builder build() {
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.mBuilder = this;
            // Always uses the tag "ActionSheet", so all sheets share it.
            sheet.show(fragmentManager, "ActionSheet");
            return sheet;
        }
    }
}
