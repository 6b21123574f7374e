/*
 * Lets code without an Activity ask for runtime permissions. request checks them first, and if any
 * is missing it stores the callback under a small code and starts this activity, which asks the
 * user and passes the combined result back. The static map is the only link between request and
 * onRequestPermissionsResult, so the code put into the Intent must be the one stored.
 */
package com.branoro.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.branoro.common.sdk.log.MLog;
import com.branoro.web.cb.IPermissionCallback;

/**
 * 代网页应用向用户申请运行时权限（透明，不显示内容），结果交给申请时的回调。
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_CODE = "code";
    /**
     * Guarded by its own monitor, since request and the result callback may run on different
     * threads.
     */
    private static final SparseArray<IPermissionCallback> sCallbacks = new SparseArray<>();
    private static int sNextCode;

    static void request(Context context, String[] permissions, IPermissionCallback callback) throws RemoteException {
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission must be granted; an empty array leaves granted true, so the
            // callback fires at once.
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true);
            return;
        }
        int code;
        synchronized (sCallbacks) {
            // Keeps codes in 0..255, so they wrap: sNextCode 255 gives 255, 256 gives 0, 257 gives
            // 1.
            code = ++sNextCode & 0xff;
            sCallbacks.put(code, callback);
        }
        // NEW_TASK is needed because WebAidlManger passes the application context.
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_CODE, code)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation; after a recreation, the result of the pending request still
        // arrives.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                    getIntent().getIntExtra(EXTRA_CODE, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IPermissionCallback callback;
        synchronized (sCallbacks) {
            callback = sCallbacks.get(requestCode);
            // Removed before the callback runs, so each stored callback fires at most once.
            sCallbacks.remove(requestCode);
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        try {
            if (callback != null) {
                callback.onResult(granted);
            }
        } catch (RemoteException e) {
            MLog.e(e);
        }
        // Finishes in every case, including when no callback was found.
        finish();
    }
}
