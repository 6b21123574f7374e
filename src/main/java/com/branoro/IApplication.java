package com.branoro;

import android.os.RemoteException;

import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.model.MapUserInfo;

/**
 * 网页端读取主程序的登录状态与用户信息。
 */
public interface IApplication {
    boolean isMapLogin() throws RemoteException;

    MapUserInfo getMapCurrentUser() throws RemoteException;

    IMUserInfo getIMUserInfo() throws RemoteException;

    String getIdmToken() throws RemoteException;

    String getOrgUserExtras(MapUserInfo user) throws RemoteException;

    String getMapUid() throws RemoteException;

    String getAccessToken() throws RemoteException;

    /** 保存的（加密的）登录密码 */
    String getUserPassword() throws RemoteException;
}
