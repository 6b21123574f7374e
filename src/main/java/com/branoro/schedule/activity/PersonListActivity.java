/*
 * Lists the participants whose uids arrive in the jids string-list extra. Each uid is looked up in
 * the application's user cache and turned into a PersonResult row for PersonAdapter. onCreate
 * reads jids and then afterViews sets up the adapter and calls initData, which either fills the
 * list or shows the empty view.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.connect.R;
import com.branoro.schedule.adapter.PersonAdapter;
import com.branoro.schedule.rest.result.PersonResult;

import java.util.ArrayList;

public class PersonListActivity extends MdBaseActivity {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(com.branoro.connect.R.id.empty_tv)
    View empty_tv;
    CommonApplication application;
    PersonAdapter adapter;
    ArrayList<String> jids;
    ArrayList<String> nameList;
    ArrayList<String> iconList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.person_list);
        ButterKnife.bind(this);
        // May be null when the caller passes no jids extra; initData checks for that case.
        jids = getIntent().getStringArrayListExtra("jids");
        afterViews();
    }

    void afterViews() {
        application = (CommonApplication) getApplication();
        adapter = new PersonAdapter(context);
        getCustomActionBar().setTitle("参与人");
        listView.setAdapter(adapter);
        initData();


    }

    void initData() {
        showLoading();
        ArrayList<PersonResult> results = new ArrayList<>();

        if (null != jids) {
            for (String jid : jids) {
                // Uids with no cached user are skipped, so three jids with one unknown uid give
                // two rows.
                UserInfo userInfo = application.getUserByUid(jid);
                if (null != userInfo) {

                    PersonResult personResult = new PersonResult();
                    // The icon field is filled with the uid, not an image, for the adapter to use.
                    personResult.setIcon(userInfo.getUid());
                    personResult.setName(userInfo.getCn());
                    personResult.setPositionName(userInfo.getPositionName());
                    results.add(personResult);
                }
            }
            // Also reached when no uid resolved; the adapter then gets an empty list and empty_tv
            // stays hidden.
            showUi(results);

        } else {
            hideLoading();
            empty_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }


    }

    void showUi(ArrayList<PersonResult> results) {
        hideLoading();
        adapter.setData(results);
        adapter.notifyDataSetChanged();


    }
}
