/*
 * Shows four fragment pages in a ViewPager and keeps them in step with a RadioGroup of tabs.
 * Selecting a page checks the radio button at the same index. Checking a button moves the pager to
 * its page and enlarges that tab's text, so the two listeners drive each other. The search menu
 * item opens NewsSearchActivity and passes the current page index, which that activity reads as
 * its "type".
 */
package com.branoro.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.fragment.InNewsFragment;
import com.branoro.news.fragment.NoticeFragment;
import com.branoro.news.fragment.OutNewsFragment;
import com.branoro.news.fragment.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsMainActivity extends BaseActivity {

    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.rb_recommend)
    RadioButton rb_recommend;
    @BindView(R.id.rb_innews)
    RadioButton rb_innews;
    @BindView(R.id.rb_outnews)
    RadioButton rb_outnews;
    @BindView(R.id.rb_notice)
    RadioButton rb_notice;
    @BindView(R.id.vp_container)
    ViewPager vp_container;

    /**
     * List order fixes the page indices: 0 recommend, 1 in-news, 2 out-news, 3 notice. The tab
     * handler below and the type switch in NewsSearchActivity both rely on these indices.
     */
    List<Fragment> mFragments;
    FragmentPagerAdapter mAdapter;
    RecommendFragment recommendFragment;
    InNewsFragment inNewsFragment;
    OutNewsFragment outNewsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_main);
        // Binding must follow setContentView, because the views are looked up in the layout that
        // call inflates.
        ButterKnife.bind(this);
        // getIdentifier returns 0 when no such string exists, so the title falls back to the
        // "title" string when "news_title" is absent.
        int titleID = getResources().getIdentifier("news_title","string",getPackageName());
        if(titleID==0) {
            titleID = getResources().getIdentifier("title","string",getPackageName());
        }
        getCustomActionBar().setTitle(getString(titleID));
        mFragments = new ArrayList<>();
        recommendFragment = new RecommendFragment();
        inNewsFragment = new InNewsFragment();
        outNewsFragment = new OutNewsFragment();
        mFragments.add(recommendFragment);
        mFragments.add(inNewsFragment);
        mFragments.add(outNewsFragment);
        mFragments.add(new NoticeFragment());
        // The pages live in the list for the activity's lifetime and are returned by position.
        // getCount follows the list size, here 4.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        vp_container.setAdapter(mAdapter);
        // With four pages, no page is ever more than three positions from the current one. A limit
        // of 4 therefore keeps every page alive once it has been created.
        vp_container.setOffscreenPageLimit(4);
        vp_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // This relies on the RadioGroup's children being in page order. A GONE tab is
                // still a child, so hiding rb_innews does not shift the indices.
                RadioButton rb = (RadioButton) rg.getChildAt(position);
                // Checking the button runs onCheckedChanged below, which points the pager at this
                // same page and resizes the tab texts.
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch moves the pager to the tab's page with animation. It then gives the
                // checked tab 20 sp text and the other three 18 sp.
                if(checkedId==R.id.rb_recommend) {
                    vp_container.setCurrentItem(0,true);
                    rb_recommend.setTextSize(20);
                    rb_innews.setTextSize(18);
                    rb_outnews.setTextSize(18);
                    rb_notice.setTextSize(18);
                } else if (checkedId==R.id.rb_innews) {
                    vp_container.setCurrentItem(1,true);
                    rb_recommend.setTextSize(18);
                    rb_innews.setTextSize(20);
                    rb_outnews.setTextSize(18);
                    rb_notice.setTextSize(18);
                } else if (checkedId==R.id.rb_outnews) {
                    vp_container.setCurrentItem(2,true);
                    rb_recommend.setTextSize(18);
                    rb_innews.setTextSize(18);
                    rb_outnews.setTextSize(20);
                    rb_notice.setTextSize(18);
                } else if (checkedId==R.id.rb_notice) {
                    vp_container.setCurrentItem(3,true);
                    rb_recommend.setTextSize(18);
                    rb_innews.setTextSize(18);
                    rb_outnews.setTextSize(18);
                    rb_notice.setTextSize(20);
                }
            }
        });

        // For package names containing that string, the in-news tab is hidden but its page stays
        // in the pager, so swiping can still reach index 1.
        if(getPackageName().contains("com.branoro.connect.out")){
            rb_innews.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent searchIntent = new Intent(this, NewsSearchActivity.class);
            // The current page index, 0 to 3, becomes the search screen's "type", which picks its
            // query filters.
            searchIntent.putExtra("type",vp_container.getCurrentItem());
            startActivity(searchIntent);
        }
        return  super.onOptionsItemSelected(item);
    }


}
