package com.branoro;

import android.os.RemoteException;

import com.branoro.web.cb.IPermissionCallback;

/**
 * 网页端向主程序申请运行时权限。
 */
public interface IPermissions {
    /** 全部已授予或用户全部同意时回调 true，否则 false */
    void request(String[] permissions, IPermissionCallback callback) throws RemoteException;
}
