/*
 * Turns RxJava's Observer into three callbacks: onNext hands each value to onSuccess, an error is
 * logged and goes to onFailed then onFinal, and normal completion goes to onFinal alone. An
 * exception thrown inside onSuccess is caught and sent down the same error path.
 */
package com.branoro.rest.result;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 组织架构请求的观察者：成功走 onSuccess，失败走 onFailed，结束时走 onFinal。
 */
public abstract class OrgObserver<T> implements Observer<T> {
    protected final Context context;

    public OrgObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T result) throws Exception;

    public abstract void onFailed(Throwable e);

    /**
     * Called from both onError and onComplete, and empty by default.
     */
    public void onFinal() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Sending a throw from onSuccess to onError means it is logged and reported through
        // onFailed and onFinal, the same as a request error.
        try {
            onSuccess(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        MLog.e(e);
        onFailed(e);
        onFinal();
    }

    @Override
    public void onComplete() {
        onFinal();
    }
}
