/*
 * A uid paired with its app's appkey, sendable between components as a Parcelable. Both values are
 * final. They are written to and read back from the parcel in the same order.
 */
package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 选中的用户：uid 与其所属应用的 appkey。
 */
public class UserIdentifierInfo implements Parcelable {
    private final String uid;
    private final String appkey;

    public UserIdentifierInfo(String uid, String appkey) {
        this.uid = uid;
        this.appkey = appkey;
    }

    public String getUid() {
        return uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public static String[] list2Uids(List<UserIdentifierInfo> list) {
        // A null list gives an empty array, never null.
        String[] uids = new String[list == null ? 0 : list.size()];
        // Output keeps the list's order; appkeys are dropped.
        for (int i = 0; i < uids.length; i++) {
            uids[i] = list.get(i).getUid();
        }
        return uids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in createFromParcel: uid first, then appkey.
        dest.writeString(uid);
        dest.writeString(appkey);
    }

    public static final Creator<UserIdentifierInfo> CREATOR = new Creator<UserIdentifierInfo>() {
        @Override
        public UserIdentifierInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the uid.
            return new UserIdentifierInfo(in.readString(), in.readString());
        }

        @Override
        public UserIdentifierInfo[] newArray(int size) {
            return new UserIdentifierInfo[size];
        }
    };
}
