/*
 * Tests the module web container and the user plug-in it reaches through the Cordova bridge. setUp
 * logs in, downloads the notice module via the home dialog, opens it, and builds the
 * ModuleWebActivity that was started. call() invokes the bridge's native interface the way a page
 * would. It then runs the main looper and collects the callbackFromNative scripts for that call's
 * id, so tests assert on raw "success,message,keepCallback" strings. Every container built is
 * destroyed after each test.
 */
package com.branoro.fragment;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branoro.AppTestSupport;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.backend.Backend;
import com.branoro.bean.ConfigBean;
import com.branoro.map.sdk.MapSDK;
import com.branoro.web.PermissionActivity;

import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A web module opened from the home, its page calling the user plug-in through the Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every container built, so tearDown can destroy each one.
     */
    private final List<ActivityController<ModuleWebActivity>> opened = new ArrayList<>();
    private ModuleWebActivity web;
    /**
     * Counter that gives each plug-in call a unique callback id; tests that need the next id
     * predict it as calls + 1.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        HomeModules home = new HomeModules("zhangsan", "123456", 8);
        // The first click asks to download, the positive button installs it, and a second click on
        // the installed module starts the container.
        home.click("公告");
        HomeModules.press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "打开".equals(home.button("公告")));
        home.click("公告");
        web = open();
    }

    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy);
    }

    /** Builds the web container the program started last. */
    private ModuleWebActivity open() {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<ModuleWebActivity> controller = Robolectric.buildActivity(ModuleWebActivity.class, started[0]).setup();
        opened.add(controller);
        return controller.get();
    }

    private static WebView view(Activity activity) {
        // The WebView is taken as the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Calls the plug-in as the page's cordova.exec does and returns what the bridge sends back to the
     * page for this call ("success,message,keepCallback"), running the main looper one task at a time.
     */
    private List<String> call(String action, String args, int results) throws Exception {
        // Ids follow the form the page uses, service name plus a number, so the prefix below
        // matches only this call.
        String id = "MideaUser" + (++calls);
        WebView view = view(web);
        ((CordovaWebViewImpl) shadowOf(view).getJavascriptInterface("_cordovaNative")).exec("MideaUser", action, id, args);
        String prefix = "cordova.callbackFromNative(\"" + id + "\",";
        List<String> sent = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Baseline, so only scripts evaluated after this call are examined.
        String last = shadowOf(view).getLastEvaluatedJavascript();
        // Ten-second deadline, checked only while the looper is idle.
        long end = System.currentTimeMillis() + 10_000;
        while (sent.size() < results) {
            // Idle means the answer may still come from a background thread, so it sleeps 20 ms
            // and looks again.
            if (looper.isIdle()) {
                assertTrue("no answer to " + action, System.currentTimeMillis() < end);
                Thread.sleep(20);
                continue;
            }
            looper.runOneTask();
            String js = shadowOf(view).getLastEvaluatedJavascript();
            // Compared by identity rather than equals, so a new evaluation is seen even if its
            // text repeats an earlier one.
            if (js != last && js.startsWith(prefix)) {
                // Cutting the prefix and the closing parenthesis leaves, for example,
                // true,{"isLogin":true},false.
                sent.add(js.substring(prefix.length(), js.length() - 1));
            }
            last = js;
        }
        return sent;
    }

    private String call(String action, String args) throws Exception {
        return call(action, args, 1).get(0);
    }

    private static JSONObject message(String sent) throws Exception {
        // Takes the text between the first and last comma: for true,{"uid":"x"},false that is the
        // JSON object. It fails when the message is not an object.
        return new JSONObject(sent.substring(sent.indexOf(',') + 1, sent.lastIndexOf(',')));
    }

    @Test
    public void theModulesPageShowsInTheContainerAndReachesThePlugin() throws Exception {
        WebView view = view(web);
        File installed = new File(web.getFilesDir(), "modules/com.branoro.notice/2.0.1");
        // The container loads index.html from the installed version's directory.
        assertEquals(Uri.fromFile(new File(installed, "index.html")).toString(), shadowOf(view).getLastLoadedUrl());
        assertTrue(new File(installed, "plugins.html").exists());
        assertEquals("公告", web.getTitle().toString());
        assertTrue(web.getSupportActionBar().isShowing());
        assertTrue(view.getSettings().getUserAgentString().endsWith(" AppStore"));
        // the page's <script src="cordova.js"> gets the bridge's JS
        assertNotNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view,
                Uri.fromFile(new File(installed, "cordova.js")).toString()));

        // no avatar stored in the app yet: the server's is fetched
        String avatar = "http://127.0.0.1:18080/img/zhangsan.png";
        // Changing the seeded user on the backend before the call shows the avatar comes from the
        // server.
        Backend.ensureStarted().seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("avatar", avatar);
        JSONObject user = message(call("getUser", "[]"));
        assertEquals(avatar, user.getString("avatar"));
        assertEquals("zhangsan", user.getString("uid"));
        assertEquals("张三", user.getString("cn"));
        assertEquals("E001", user.getString("employeenumber"));
        assertEquals(MapSDK.getAccessToken(), user.getString("ssoToken"));
        // from the IM server: the id card and roles it holds, the cookie of the user's IM session
        assertEquals("110101199001011234", user.getString("idCard"));
        assertEquals("staff,developer", user.getString("roles"));
        assertEquals("mim_session=" + MapSDK.getAccessToken(), user.getString("Cookie"));
        assertEquals("true,{\"isLogin\":true},false", call("isLogin", "[]"));
        // An unknown action fails with no kept callback.
        assertEquals("false,\"Invalid action\",false", call("share", "[]"));
    }

    /** A contacts provider with one contact and its phone. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA1});
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
                    phones.addRow(new Object[]{"13800000003"});
                }
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // parseId reads the trailing id, so a picked content URI ending in 7 yields contact 7.
            contacts.addRow(new Object[]{ContentUris.parseId(uri), "王五", 1});
            return contacts;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PermissionActivity askedForContacts() {
        // The next started activity must be the permission screen, asking for READ_CONTACTS first.
        Intent ask = shadowOf(app).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        return activity;
    }

    @Test
    public void getContactAsksForThePermissionThenPicksAContact() throws Exception {
        // Registered under the contacts authority so the picked contact's URI resolves here.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        // Zero results: the call waits on the permission screen, so nothing is answered yet.
        call("getContact", "[]", 0);
        PermissionActivity denied = askedForContacts();
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode, contacts,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> true);
        // A denial answers with a toast and closes the permission screen.
        assertEquals("请开启通讯录权限", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        // Predicted before the call, which increments the counter.
        String id = "MideaUser" + (calls + 1);
        call("getContact", "[]", 0);
        PermissionActivity granted = askedForContacts();
        // Granted in the shadow app first, so the later contact query is permitted.
        shadowOf(app).grantPermissions(contacts);
        granted.onRequestPermissionsResult(shadowOf(granted).getLastRequestedPermission().requestCode, contacts,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        // Waits for the answer carrying this call's id; earlier scripts do not match.
        waitFor(() -> shadowOf(view(web)).getLastEvaluatedJavascript().contains(id));
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,{\"name\":\"王五\",\"phone\":\"13800000003\"},false)",
                shadowOf(view(web)).getLastEvaluatedJavascript());
    }

    @Test
    public void thePageLogsInThroughTheApp() throws Exception {
        // A login while already logged in is answered without changing the session.
        assertEquals("true,\"用户已登录!\",false", call("login", "[{\"username\":\"lisi\",\"password\":\"654321\"}]"));
        // a wrong password from the page leaves the user's session as it was
        assertEquals("true,\"false\",false", call("mideaFinanceLogin", "[{\"userName\":\"lisi\",\"password\":\"bad\"}]"));
        // The session and user stay as they were.
        assertTrue(MapSDK.isLogin());
        assertEquals("zhangsan", message(call("getUser", "[]")).getString("uid"));

        MapSDK.logout();
        // Logged out, getUser answers with an empty object.
        assertEquals("true,{},false", call("getUser", "[]"));

        // Two results on one callback: the first keeps the callback alive, the second carries the
        // user.
        List<String> sent = call("login", "[{\"username\":\"zhangsan\",\"password\":\"123456\"}]", 2);
        assertEquals("true,\"true\",true", sent.get(0));
        assertEquals("zhangsan", message(sent.get(1)).getString("uid"));
        assertTrue(MapSDK.isLogin());
        // A successful login stores the last login username in the app config, though not
        // necessarily before the answers arrive.
        waitFor(() -> "zhangsan".equals(ConfigBean.getInstance().get("sys_last_login_page_username")));

        // another call while the login is under way: the login's answers still reach the login's callback
        MapSDK.logout();
        // Prefix of the login's own callback id, predicted before the call.
        String login = "cordova.callbackFromNative(\"MideaUser" + (calls + 1) + "\",true,";
        // Zero results leaves the login pending so isLogin can be issued meanwhile.
        call("login", "[{\"username\":\"zhangsan\",\"password\":\"123456\"}]", 0);
        call("isLogin", "[]");
        // The user object must still arrive on the login's id, not on isLogin's.
        waitFor(() -> shadowOf(view(web)).getLastEvaluatedJavascript().startsWith(login + "{"));
        assertTrue(shadowOf(view(web)).getLastEvaluatedJavascript().contains("\"uid\":\"zhangsan\""));
    }

    @Test
    public void passwordsAccountPageAndLogout() throws Exception {
        // "1" for the stored password; "0" for any other value and for a missing argument.
        assertEquals("true,\"1\",false", call("verifyPassword", "[\"123456\"]"));
        assertEquals("true,\"0\",false", call("verifyPassword", "[\"654321\"]"));
        assertEquals("true,\"0\",false", call("verifyPassword", "[]"));
        // Saving replaces the stored password, as the next check shows.
        assertEquals("true,\"OK\",false", call("savePw", "[{\"username\":\"zhangsan\",\"password\":\"abc\"}]"));
        assertEquals("true,\"1\",false", call("verifyPassword", "[\"abc\"]"));

        assertEquals("true,\"OK\",false", call("modifyPassword", "[]"));
        // modifyPassword starts a second container, which open builds.
        ModuleWebActivity account = open();
        // The account page URL carries the username, current token and device language.
        assertEquals("http://account.example/apps/account-manager/#/modifypwd?username=zhangsan&token="
                        + MapSDK.getAccessToken() + "&lang=" + Locale.getDefault().getLanguage(),
                shadowOf(view(account)).getLastLoadedUrl());
        assertFalse(account.getSupportActionBar().isShowing());

        // Logout starts the login screen, finishes the container and clears the stored password.
        assertEquals("true,\"\",false", call("logout", "[]"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
        assertFalse(MapSDK.isLogin());
        assertNull(ConfigBean.getInstance().get("user_password"));
    }
}
