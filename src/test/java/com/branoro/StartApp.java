/*
 * Runs the app as a user would see it. The backend is started once before the application, the
 * launcher screen is built, and if it hands off to the login screen the given account is typed in
 * and submitted. The run then lets background loads finish, prints every visible text of the final
 * screen as an indented tree, reports the latest toast and draws the window into a PNG file.
 * Native graphics mode is what makes the drawn bitmap hold real pixels.
 */
package com.branoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.backend.Backend;
import com.branoro.connect.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (README): starts the stand-in backend, launches the launcher activity under
 * Robolectric, logs in when -Daccount and -Dpassword are given, prints what the screen shows and
 * writes it to target/start.png. Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startBackend() throws Exception {
        // before the application starts, so that its start reaches the backend
        Backend.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A started activity means the launcher sent the user to log in; null means a login was
        // already in place and the launcher screen is kept. The intent is passed to LoginActivity
        // without checking its target.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            String account = System.getProperty("account");
            if (account != null) {
                ((EditText) screen.findViewById(R.id.et_account)).setText(account);
                ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.btn_login).performClick();
                Activity login = screen;
                // Either outcome ends the wait: a finishing login screen means success, while a
                // toast means the login was refused, and then the login screen is what gets
                // printed.
                AppTestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
                if (login.isFinishing()) {
                    screen = Robolectric.buildActivity(MainActivity.class).setup().get();
                }
            }
        }
        Thread.sleep(1000); // the home's lists come from the backend in the background
        // An always-true condition makes this a single main-looper idle, which runs what the
        // background loads posted during the sleep.
        AppTestSupport.waitFor(() -> true);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView(), "");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getPath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and an empty TextView shows its hint in parentheses, or nothing when it has no
     * hint either.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
