/*
 * Checks what the app does at start and around login against the backend's analytics store. This
 * covers the start-up event with the user, the install, click, custom and H5 events, the login,
 * logout and failed-login events, and the per-user staff assistant entry that opens the
 * customer-service screen. Each test starts from freshly reset seed data with no one logged in,
 * drives screens through their real click handlers, and reads results back by querying the
 * backend's stored events over HTTP.
 */
package com.branoro;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.mideacountlysdk.Countly;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's duties: analytics, the login hooks and the customer-service entry. */
@RunWith(RobolectricTestRunner.class)
public class StartDutiesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        MapSDK.logout();
    }

    /** Restarts the app (the backend has just been reset, so the start's events reach it). */
    private static void restartApp() {
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The analytics events the stand-in stored, filtered by the query. */
    private static JsonArray events(String query) {
        // Any network or parse failure becomes an AssertionError, so a waitFor polling this fails
        // at once instead of retrying.
        try (InputStreamReader in = new InputStreamReader(new URL("http://127.0.0.1:18080/analytics/events?" + query)
                .openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject lastEvent(String query) {
        // Waits until at least one event matches, then queries again and returns the "msg" object
        // of the last entry in the returned array.
        waitFor(() -> events(query).size() > 0);
        JsonArray found = events(query);
        return found.get(found.size() - 1).getAsJsonObject().getAsJsonObject("msg");
    }

    /**
     * With no one logged in, the launcher starts LoginActivity, and that intent is used to build
     * the login screen. The click only submits, so callers wait for the outcome themselves.
     */
    private static LoginActivity login(String account, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static MainActivity home(String account, String password) {
        LoginActivity login = login(account, password);
        waitFor(login::isFinishing);
        // A new MainActivity is built as the home screen that the finished login leads to.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Logging in through the SDK before the restart makes the start-up event carry the account,
     * the name, the app key and the success result. The calls after it each produce an event under
     * their own topic and action type.
     */
    @Test
    public void startReportsStartupWithTheLoggedInUserAndOtherCallsSend() {
        AppTestSupport.login("lisi", "654321");
        restartApp();
        JsonObject startup = lastEvent("topic=app_base_action&action_type=startup&user_account=lisi");
        assertEquals("lisi", startup.get("user_account").getAsString());
        assertEquals("李四", startup.get("user_name").getAsString());
        assertEquals("connect-android", startup.get("app_key").getAsString());
        assertEquals("成功", startup.get("action_result").getAsString());

        Countly countly = Countly.sharedInstance();
        // Set before install, so the install event includes the latitude.
        countly.setLocation("22.5", "113.9");
        countly.install();
        assertEquals("22.5", lastEvent("action_type=install").get("location_gps_lat").getAsString());
        countly.onClick("home", "staff");
        assertEquals("home", lastEvent("topic=user_action&action_type=click").get("page_name").getAsString());
        countly.customEvent("home", "share");
        assertEquals("share", lastEvent("topic=user_custom_action&action_type=click").get("action_name").getAsString());
        countly.h5Action("{\"action_type\":\"open\",\"count\":5}");
        // getAsString reads a stored count of 5 as "5" whether it was kept as a number or as a
        // string.
        assertEquals("5", lastEvent("topic=user_custom_action&action_type=open").get("count").getAsString());
    }

    @Test
    public void loginLogoutAndFailedLoginAreReported() {
        // The start-up event is awaited before logging in, so the start has reported before the
        // login runs.
        restartApp();
        lastEvent("topic=app_base_action&action_type=startup");

        MainActivity main = home("zhangsan", "123456");
        JsonObject login = lastEvent("action_type=login&user_account=zhangsan");
        assertEquals("成功", login.get("action_result").getAsString());
        assertEquals("张三", login.get("user_name").getAsString());
        assertEquals("移动开发部", login.get("user_dept").getAsString());
        assertEquals("工程师", login.get("user_post").getAsString());

        // Ending the session, finishing home and opening the login screen are all asserted right
        // after the click, with no waiting in between.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertFalse(MapSDK.isLogin());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        JsonObject logout = lastEvent("action_type=logout&user_account=zhangsan");
        assertEquals("张三", logout.get("user_name").getAsString());

        LoginActivity failed = login("zhangsan", "wrong");
        // The query passes user_account with an empty value, and the returned failure event must
        // lack that field altogether.
        JsonObject fail = lastEvent("action_type=login&user_account=");
        assertEquals("失败", fail.get("action_result").getAsString());
        assertFalse(fail.has("user_account"));
        assertFalse(failed.isFinishing());
    }

    /**
     * The entry is shown per account. Once one user hides it through the menu, it stays hidden
     * across an app restart and when that user logs in again, while another user still sees it.
     * Turning it back on and clicking it opens the service screen, whose text must show the
     * account and gender and must not contain the asserted digit string.
     */
    @Test
    public void staffAssistantEntryIsPerUserStaysHiddenAndOpensTheService() {
        MainActivity main = home("zhangsan", "123456");
        View entry = main.findViewById(R.id.tv_staff_assistant);
        waitFor(() -> entry.getVisibility() == View.VISIBLE);
        shadowOf(main).clickMenuItem(R.id.action_staff_assistant);
        waitFor(() -> entry.getVisibility() == View.GONE);

        restartApp();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(View.GONE, restarted.findViewById(R.id.tv_staff_assistant).getVisibility());

        shadowOf(restarted).clickMenuItem(R.id.action_logout);
        View other = home("lisi", "654321").findViewById(R.id.tv_staff_assistant);
        waitFor(() -> other.getVisibility() == View.VISIBLE);
        MapSDK.logout();

        MainActivity back = home("zhangsan", "123456");
        View shown = back.findViewById(R.id.tv_staff_assistant);
        settle();
        assertEquals(View.GONE, shown.getVisibility());
        shadowOf(back).clickMenuItem(R.id.action_staff_assistant);
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        shown.performClick();
        waitFor(() -> shadowOf(back).peekNextStartedActivity() != null);
        Intent open = shadowOf(back).getNextStartedActivity();
        assertEquals(ServiceMessageActivity.class.getName(), open.getComponent().getClassName());
        Activity service = Robolectric.buildActivity(ServiceMessageActivity.class, open).setup().get();
        String text = texts(service.getWindow().getDecorView());
        assertTrue(text, text.contains("员工助手") && text.contains("账号: zhangsan") && text.contains("性别: 男"));
        assertFalse(text, text.contains("13800000001"));
    }

    /** Lets the stored flag be read (io, then the main looper). */
    private static void settle() {
        // A fixed wait rather than waitFor on the asserted state, because waitFor would return at
        // once if the view were already GONE before the stored flag is read.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /**
     * Joins the text of every TextView depth first, one per line, including views that are not
     * visible.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
