/*
 * Replaces the fragment in containerId with a single commit, which runs later and throws if state
 * is already saved.
 */
package com.branoro.schedule.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtil {

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }
}
