/*
 * Requests runtime permissions as an Observable. request first checks every permission and, if all
 * are granted, emits true at once without touching the activity. Otherwise it reuses or adds a
 * headless PermissionFragment under a fixed tag. The fragment calls requestPermissions with a
 * fresh code and keeps a subject per code until the result arrives. The activity must be a
 * FragmentActivity.
 */
package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 运行时权限：全部已授予时立即得到 true，否则向用户申请，全部同意为 true，有一项拒绝为 false。
 */
public class RxPermissionsUtils {
    private static final String TAG = "RxPermissionsUtils";

    public static Observable<Boolean> request(Activity activity, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // &= keeps checking every permission. With an empty list, granted stays true.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        // The cast throws ClassCastException for an activity that is not a FragmentActivity.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNow attaches the fragment synchronously, so requestPermissions can be called
            // on it right away.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(permissions);
    }

    /** 不显示界面，只代为申请权限并接收结果。 */
    public static class PermissionFragment extends Fragment {
        private final SparseArray<PublishSubject<Boolean>> mRequests = new SparseArray<>();
        private int mNextCode = 1;

        Observable<Boolean> request(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            // Only the low 8 bits are kept, so codes run 1 to 255, then 0, 1 and so on.
            int code = mNextCode++ & 0xff;
            mRequests.put(code, subject);
            requestPermissions(permissions, code);
            // Nothing is emitted until the system result comes back. The subject then emits once
            // and completes.
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PublishSubject<Boolean> subject = mRequests.get(requestCode);
            // Result codes with no pending subject are ignored.
            if (subject == null) {
                return;
            }
            mRequests.remove(requestCode);
            // An empty result array, which the system delivers when the request is interrupted,
            // counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
