package com.branoro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.backend.Backend;
import com.branoro.map.sdk.MapSDK;

import java.util.function.BooleanSupplier;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** Test helpers: the stand-in backend, a logged-in user, and waiting for work on other threads. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the backend (once per JVM) with its seed data restored. */
    public static Backend backend() throws Exception {
        Backend backend = Backend.ensureStarted();
        backend.reset();
        return backend;
    }

    /** Logs in through MapSDK as the program's login screen does. */
    public static void login(String account, String password) {
        MapSDK.login(account, password).observeOn(AndroidSchedulers.mainThread()).subscribe(u -> { }, e -> { });
        waitFor(MapSDK::isLogin);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
