package com.branoro;

import android.os.RemoteException;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * 网页端查询主程序的应用，并由主程序登录。
 */
public interface IModule {
    /** 应用是否已安装到本地 */
    boolean isExits(ModuleInfo module) throws RemoteException;

    /** 账号密码登录，结果见 login */
    void pwdLogin(String userName, String password) throws RemoteException;

    /** 登录：成功时平台发 LoginEvent，失败时发 AidlLoginFailedEvent */
    void login(String username, String password) throws RemoteException;
}
