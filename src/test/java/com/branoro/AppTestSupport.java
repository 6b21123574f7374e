/*
 * Shared helpers for the Robolectric tests. backend() resets the local backend before a test, and
 * login signs a user in and waits until it holds. open and closeScreens work as a pair, so every
 * screen a test opens is torn down afterward. waitFor drives the main looper while polling a
 * condition. The only shared state is one static list of open screens, which closeScreens empties.
 */
package com.branoro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branoro.backend.Backend;
import com.branoro.map.sdk.MapSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the stand-in backend, a logged-in user, screens, and waiting for work on other threads. */
public final class AppTestSupport {
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private AppTestSupport() {
    }

    /** Opens a screen; closeScreens leaves it, so its polling, loaders and timers do not outlive the test. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        // Only screens opened through here are tracked; activities that a test builds directly
        // with Robolectric are not closed by closeScreens.
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Pauses, stops and destroys the screens opened since the last call. Robolectric runs what a
     * screen left open posts to the main thread while it sets up the next test, before that test's
     * application exists, and text laid out then fails.
     */
    public static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Starts the backend (once per JVM) with its seed data restored. */
    public static Backend backend() throws Exception {
        Backend backend = Backend.ensureStarted();
        backend.reset();
        return backend;
    }

    /** Logs in through MapSDK as the program's login screen does. */
    public static void login(String account, String password) {
        // Both the result and any error are dropped, so a failed login shows up only as waitFor
        // failing after its 10 s.
        MapSDK.login(account, password).observeOn(AndroidSchedulers.mainThread()).subscribe(u -> { }, e -> { });
        waitFor(MapSDK::isLogin);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs whatever other threads posted to the main thread, so the condition
            // sees its effects. The deadline is checked only after the condition, so a condition
            // that holds on the last round still passes.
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
