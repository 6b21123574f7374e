/*
 * Process-wide, lazily created singleton that builds a discussion group name from member uids.
 */
package com.branoro.bean;

import android.text.TextUtils;

/**
 * 通话与会议。
 */
public class CallBean {
    private static CallBean sInstance;

    public static synchronized CallBean getInstance() {
        if (sInstance == null) {
            sInstance = new CallBean();
        }
        return sInstance;
    }

    /** 由成员 uid 组成的讨论组名。 */
    public String getDiscussionName(String[] uids) {
        // Joins the uids in array order, so ["a", "b"] gives "a、b". An empty array gives an empty
        // string.
        return TextUtils.join("、", uids);
    }
}
