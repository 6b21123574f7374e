/*
 * Reports whether every requested permission was granted; Stub is an empty base class for
 * implementers.
 */
package com.branoro.web.cb;

import android.os.RemoteException;

/**
 * 权限申请的结果回调。
 */
public interface IPermissionCallback {
    void onResult(boolean isGranted) throws RemoteException;

    /** 本应用只有一个进程，回调对象直接交给主程序 */
    abstract class Stub implements IPermissionCallback {
    }
}
