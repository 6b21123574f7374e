package com.branoro;

import android.os.RemoteException;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * 网页端查询主程序的应用。
 */
public interface IModule {
    /** 应用是否已安装到本地 */
    boolean isExits(ModuleInfo module) throws RemoteException;
}
