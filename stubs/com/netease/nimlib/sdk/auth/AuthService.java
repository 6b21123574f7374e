package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;

import java.io.IOException;

/** Stand-in for the NIM SDK's AuthService: the cloud checks the account and the token its app server gave. */
public class AuthService {

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return new AbortableFuture<>(callback -> NIMClient.call("nim/login", true, answer -> {
            int code = NIMClient.code(answer);
            if (code == ResponseCode.RES_SUCCESS) {
                NIMClient.setCurrentAccount(info.getAccount());
            }
            // Every failed login, a 415 network failure included, is reported as PWD_ERROR, which
            // wontAutoLogin treats as refused; the SDK's own status codes tell network failures
            // apart from a refused token.
            NIMClient.getService(AuthServiceObserver.class).notifyStatus(code == ResponseCode.RES_SUCCESS ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
            if (code == ResponseCode.RES_SUCCESS) {
                callback.onSuccess(info);
            } else if (code == 415) {
                callback.onException(new IOException(answer.get("errorMsg").getAsString()));
            } else {
                callback.onFailed(code);
            }
        }, "accid", info.getAccount(), "token", info.getToken()));
    }

    public void logout() {
        NIMClient.setCurrentAccount(null);
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(StatusCode.UNLOGIN);
    }
}
