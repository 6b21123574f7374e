/*
 * Shows a titled, read-only list of addresses. start turns each Address into its toString text and
 * passes the strings and the title in the Intent, and onCreate fills a plain ListView from those
 * extras without a layout file.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.commonui.activity.BaseActivity;
import com.fsck.k9.mail.Address;

import java.util.ArrayList;

/**
 * 全部地址的列表（如一封邮件的全部收件人），标题由调用方给出。
 */
public class AddressListActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ADDRESSES = "addresses";

    /**
     * addresses must not be null, and an empty array opens an empty list. A context that is not an
     * activity needs a new-task flag to start this screen.
     */
    public static void start(Context context, String title, Address[] addresses) {
        ArrayList<String> list = new ArrayList<>();
        for (Address address : addresses) {
            list.add(address.toString());
        }
        context.startActivity(new Intent(context, AddressListActivity.class)
                .putExtra(EXTRA_TITLE, title).putStringArrayListExtra(EXTRA_ADDRESSES, list));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getIntent().getStringArrayListExtra(EXTRA_ADDRESSES)));
        setContentView(listView);
    }
}
