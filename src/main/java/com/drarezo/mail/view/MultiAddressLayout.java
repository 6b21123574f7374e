/*
 * Lays out a horizontal row of text chips for a list of addresses. setData rebuilds the row from
 * scratch: it shows at most two chips, each with the personal name or, when that is null, the bare
 * address, and adds a "more" chip when addresses are left over. Only the "more" chip is clickable,
 * and it reports action_more with a null address to whichever listener is set at click time.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarezo.mail.R;
import com.fsck.k9.mail.Address;

/**
 * 一行地址标签：最多显示 {@link #MAX_SHOWN} 个（名字，没有名字时显示地址），更多时末尾是“更多”，
 * 点它以 R.id.action_more 回调。
 */
public class MultiAddressLayout extends LinearLayout {
    public static final int MAX_SHOWN = 2;
    private Address[] mAddresses = new Address[0];
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onClick(int action, Address address);
    }

    public MultiAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public Address[] getAddresses() {
        return mAddresses;
    }

    public void setData(Address[] addresses) {
        mAddresses = addresses == null ? new Address[0] : addresses;
        removeAllViews();
        // Five addresses give two address chips plus the "more" chip; exactly two give just the
        // two chips.
        for (int i = 0; i < mAddresses.length && i < MAX_SHOWN; i++) {
            Address address = mAddresses[i];
            addChip(address.getPersonal() != null ? address.getPersonal() : address.getAddress());
        }
        if (mAddresses.length > MAX_SHOWN) {
            TextView more = addChip(getContext().getString(R.string.mail_more));
            more.setId(R.id.action_more);
            more.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(R.id.action_more, null);
                }
            });
        }
    }

    private TextView addChip(String text) {
        TextView chip = new TextView(getContext());
        chip.setText(text);
        chip.setBackgroundResource(R.drawable.mail_chip_bg);
        // Eight density-independent pixels: at density 2.0 that is 16 px left and right padding, 4
        // px top and bottom, and an 8 px right margin between chips.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        chip.setPadding(pad, pad / 4, pad, pad / 4);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = pad / 2;
        addView(chip, params);
        return chip;
    }
}
