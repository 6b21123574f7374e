/*
 * Drives the login screen that the launcher opens when no one is logged in. A correct login
 * finishes it and opens home showing the user, while a wrong password or an empty field shows an
 * error toast and leaves it open. Each test resets the backend and logs out first.
 */
package com.branoro.activity;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        MapSDK.logout();
    }

    private LoginActivity loginWith(String account, String password) {
        // Also checks that the launcher, with no one logged in, sends the user to LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginOpensHomeWithTheUserAndSurvivesRestart() {
        LoginActivity login = loginWith("zhangsan", "123456");
        waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // The SDK is initialised again on the same application before home opens, so the test
        // checks that the login is still found after a fresh init. Home must then not finish and
        // must show the name with the account in parentheses.
        MapSDK.init(login.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertFalse(main.isFinishing());
        assertEquals("张三（zhangsan）", ((TextView) main.findViewById(R.id.tv_user)).getText().toString());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsErrorAndStays() {
        LoginActivity login = loginWith("zhangsan", "bad");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(MapSDK.isLogin());

        ((EditText) login.findViewById(R.id.et_password)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        // Read without waitFor, so the empty-field check must show its toast synchronously within
        // the click.
        assertEquals(login.getString(R.string.login_input_empty), ShadowToast.getTextOfLatestToast());
    }
}
