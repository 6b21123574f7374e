/*
 * Bottom sheet dialog configured through Builder, which writes its settings straight into one
 * ActionSheet instance; show then adds that instance under a fixed tag. onCreateView makes one
 * button per title plus a final cancel button, each tagged with its index or -1. A click on an
 * option reports its index and then dismisses the sheet. onDismiss then tells the listener whether
 * the sheet closed without an option being chosen.
 */
package com.branoro.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部弹出的操作菜单：若干操作按钮和一个取消按钮。点操作按钮回调 onOtherButtonClick（按钮序号），
 * 关闭时回调 onDismiss（是否为取消）。
 */
public class ActionSheet extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "actionSheet";
    private String[] mTitles = new String[0];
    private String mCancelTitle;
    private ActionSheetListener mListener;
    private FragmentManager mFragmentManager;
    private boolean mCancelableOnTouchOutside;
    /**
     * Starts true and is cleared only by an option click, so the cancel button, the back key and
     * outside touches all report a cancel.
     */
    private boolean mCancelled = true;

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show() {
        // Uses the FragmentManager passed to createBuilder.
        show(mFragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title area so only the buttons show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches close the sheet only when the Builder enabled this; it is false by
        // default.
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The loop runs one step past the titles. With two titles, indexes 0 and 1 are options and
        // the third button, tagged -1, is cancel.
        for (int i = 0; i <= mTitles.length; i++) {
            Button button = new Button(getContext());
            // Without setCancelButtonTitle, the cancel button has no text.
            button.setText(i < mTitles.length ? mTitles[i] : mCancelTitle);
            button.setTag(i < mTitles.length ? i : -1);
            button.setOnClickListener(this);
            layout.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then. This pins the sheet to the
        // bottom at full width.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Only option buttons reach the listener; the cancel button only dismisses.
        if (index >= 0) {
            mCancelled = false;
            if (mListener != null) {
                mListener.onOtherButtonClick(this, index);
            }
        }
        // Dismisses after the callback, so the listener sees onOtherButtonClick before onDismiss.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, so the listener always gets exactly one onDismiss.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this, mCancelled);
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * One sheet per builder, so calling build twice returns the same instance.
         */
        private final ActionSheet mSheet = new ActionSheet();

        Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mSheet.mFragmentManager = fragmentManager;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mSheet.mTitles = titles;
            return this;
        }

        public Builder setCancelButtonTitle(@StringRes int resId) {
            mSheet.mCancelTitle = mContext.getString(resId);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mSheet.mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mSheet.mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheet build() {
            return mSheet;
        }
    }
}
