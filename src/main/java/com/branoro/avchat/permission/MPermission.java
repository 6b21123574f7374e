/*
 * Wraps a runtime permission request in a fluent builder (with, setRequestCode, permissions,
 * request) and routes the system's answer back by reflection. The activity forwards its
 * onRequestPermissionsResult here, and the matching annotated method on that activity is called.
 */
package com.branoro.avchat.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 运行时权限：请求后由 onRequestPermissionsResult 调用页面上标了
 * OnMPermissionGranted / OnMPermissionDenied / OnMPermissionNeverAskAgain（值为请求码）的方法。
 */
public class MPermission {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Empty grantResults leaves the granted annotation chosen, so the granted handler runs.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Class<? extends Annotation> result = OnMPermissionGranted.class;
        // Each denied permission overwrites the choice, so the last denied one in the array
        // decides between the denied and never-ask-again handlers.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                        ? OnMPermissionDenied.class : OnMPermissionNeverAskAgain.class;
            }
        }
        try {
            // Only methods declared on the activity's own class are scanned, not inherited ones;
            // the first whose annotation value equals requestCode is invoked with no arguments,
            // and the rest are skipped.
            for (Method method : activity.getClass().getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(result);
                // The annotation's value is read by calling its value() method reflectively, so
                // all three annotation types must declare an int value().
                if (annotation != null && (int) result.getMethod("value").invoke(annotation) == requestCode) {
                    method.setAccessible(true);
                    method.invoke(activity);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including an exception thrown by the handler itself, is
            // rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
