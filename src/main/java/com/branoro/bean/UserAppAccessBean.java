/*
 * Holds the current user's feature flags as one shared instance. refreshSync replaces the whole
 * instance with the server's answer, so a single getInstance result is always one consistent set
 * of flags.
 */
package com.branoro.bean;

import com.branoro.im.sdk.MIMClient;

import java.io.IOException;

/**
 * 当前用户的功能权限（由服务端按用户下发），refreshSync 之前全部为 false。
 */
public class UserAppAccessBean {
    /**
     * volatile, so an instance swapped in by refreshSync on a worker thread is seen by other
     * threads.
     */
    private static volatile UserAppAccessBean sInstance = new UserAppAccessBean();

    /**
     * There are no setters. The flags are set only on the object returned by the request.
     */
    private boolean file;
    private boolean redPackage;
    private boolean teamZone;
    private boolean smallVideo;
    private boolean sendLocationInMap;
    private boolean mxPhoneVideo;

    public static UserAppAccessBean getInstance() {
        return sInstance;
    }

    /** 从服务端取当前用户的权限（工作线程调用）。 */
    public static void refreshSync() throws IOException {
        // On IOException the assignment never happens and the old instance stays in place.
        sInstance = MIMClient.execute(MIMClient.rest().access());
    }

    public boolean hasFileAccess() {
        return file;
    }

    public boolean hasRedPackageAccess() {
        return redPackage;
    }

    public boolean hasTeamZoneAccess() {
        return teamZone;
    }

    public boolean hasSmallVideoAccess() {
        return smallVideo;
    }

    public boolean hasSEND_LOCATION_IN_MAP() {
        return sendLocationInMap;
    }

    public boolean hasMX_PHONE_VIDEO() {
        return mxPhoneVideo;
    }
}
