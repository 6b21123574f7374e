/*
 * A nearby place from IMRestClient.nearby: name, address, latitude and longitude as doubles, and a
 * whole-number distance, read only through getters.
 */
package com.branoro.im.sdk.model;

/**
 * 地图上的地点，distance 为到查询点的米数。
 */
public class Place {
    private String name;
    private String address;
    private double lat;
    private double lng;
    private long distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getDistance() {
        return distance;
    }
}
