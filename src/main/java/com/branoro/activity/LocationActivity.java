package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.Place;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 选位置：取设备当前位置，列出附近的地点，选中一个后返回 latitude、longitude、address。
 */
public class LocationActivity extends McBaseActivity {
    private final List<Place> mPlaces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setTitle(R.string.location_title);
        findViewById(R.id.btn_ok).setVisibility(View.GONE);
        TextView header = findViewById(R.id.tv_header);
        ListView list = findViewById(R.id.lv_items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Place place = mPlaces.get(position);
            setResult(RESULT_OK, new Intent().putExtra("latitude", place.getLat())
                    .putExtra("longitude", place.getLng())
                    .putExtra("address", place.getName() + " " + place.getAddress()));
            finish();
        });
        Location location = lastKnownLocation();
        if (location == null) {
            header.setText(R.string.location_unavailable);
            return;
        }
        header.setText(getString(R.string.location_current, location.getLatitude(), location.getLongitude()));
        MIMClient.rest().nearby(location.getLatitude(), location.getLongitude())
                .map(MIMClient::check)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(places -> {
                    mPlaces.addAll(places);
                    for (Place place : places) {
                        adapter.add(getString(R.string.location_place, place.getName(), place.getAddress(), place.getDistance()));
                    }
                }, MLog::e);
    }

    /** 设备最近一次定位（GPS 优先），没有时为 null。 */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            MLog.e(e);
            return null;
        }
    }
}
