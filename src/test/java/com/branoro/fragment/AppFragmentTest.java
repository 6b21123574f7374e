/*
 * Checks the home screen's module grid against the backend catalog: which modules each user sees,
 * how their buttons read, where module data is stored, and what each tap launches. HomeModules
 * signs a user in and exposes the grid, while next pops the activity the main screen started last.
 * setUp starts the backend for each test, and tearDown closes the screens that were opened.
 */
package com.branoro.fragment;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.branoro.AppTestSupport;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.McEncryptor;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeScreens();
    }

    @Test
    public void homeListsEachUsersModulesFromTheBackendInTheUsersDatabase() throws Exception {
        // zhangsan's home is expected to hold eight modules.
        HomeModules home = new HomeModules("zhangsan", "123456", 8);
        assertEquals(Arrays.asList("新闻", "日程", "邮件", "报销", "公告", "访客登记", "IT 服务台", "云盘"), home.names());
        // 报销 shows 下载 while the other modules show 打开.
        assertEquals("下载", home.button("报销"));
        assertEquals("打开", home.button("新闻"));
        assertEquals("打开", home.button("云盘"));
        // the whole catalog the backend gave this user is in the user's own database file
        assertEquals(11, MSSqliteOpenHelper.getHelperWithUid(home.main, "zhangsan").getNewModuleDao().countOf());
        // The database file name carries the uid, giving each user a separate file.
        assertTrue(home.main.getDatabasePath("midea_map_zhangsan.db").exists());

        // zhangsan is signed out before lisi signs in. lisi then gets only three modules and a
        // database file of her own.
        MapSDK.logout();
        HomeModules lisi = new HomeModules("lisi", "654321", 3);
        assertEquals(Arrays.asList("新闻", "邮件", "报销"), lisi.names());
        assertTrue(home.main.getDatabasePath("midea_map_lisi.db").exists());
    }

    @Test
    public void tappingAModuleTakesItsRoute() throws Exception {
        HomeModules home = new HomeModules("zhangsan", "123456", 8);
        home.click("新闻");
        // The news module is opened with an explicit component.
        assertEquals("com.branoro.news.activity.NewsMainActivity", next(home).getComponent().getClassName());

        home.click("日程");
        Intent schedule = next(home);
        // The schedule module is opened by implicit action, and the package manager resolves that
        // action to the schedule screen.
        assertEquals("com.branoro.connect.ScheduleActivity", schedule.getAction());
        assertEquals("com.branoro.schedule.activity.ScheduleActivity",
                home.main.getPackageManager().resolveActivity(schedule, 0).activityInfo.name);

        home.click("邮件");
        Intent[] started = new Intent[1];
        // Mail starts some time after the click, so the next started intent is polled for. The
        // one-slot array lets the lambda hand it out.
        waitFor(() -> (started[0] = next(home)) != null);
        Intent mail = started[0];
        assertEquals("com.drarezo.mail.activity.MessageList", mail.getComponent().getClassName());
        // The account extra is the user's mail address.
        assertEquals("zhangsan@connect.test", mail.getStringExtra("account"));

        home.click("IT 服务台");
        Intent service = next(home);
        // The service desk passes sid 1. The chat screen's title is only set later, hence the
        // wait.
        assertEquals(1, service.getIntExtra("sid", 0));
        ServiceChatActivity chat = AppTestSupport.open(ServiceChatActivity.class, service);
        waitFor(() -> "IT服务台".contentEquals(chat.getTitle()));

        // A module with modType 7 is handled directly through ModuleUIHelper, so no grid tile is
        // needed to reach the unknown-module toast.
        ModuleUIHelper.handleModuleClick(home.main, new Gson().fromJson("{\"identifier\":\"k\",\"modType\":7}", ModuleInfo.class));
        waitFor(() -> true);
        assertEquals(home.main.getString(R.string.unknown_module), ShadowToast.getTextOfLatestToast());

        // the foreign app is not installed
        home.click("云盘");
        // With no matching package installed, a toast is shown and the home screen stays open.
        assertEquals(home.main.getString(R.string.mc_no_install_associate_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.main.isFinishing());

        // installed: its launcher gets the user's encrypted credentials (a white-listed package)
        PackageInfo app = new PackageInfo();
        // The package is registered with a launcher activity and a MAIN/LAUNCHER filter so that
        // the package manager can resolve its launch intent.
        app.packageName = "com.tcl.cloud.client";
        shadowOf(home.main.getPackageManager()).installPackage(app);
        ComponentName launcher = new ComponentName("com.tcl.cloud.client", "com.tcl.cloud.client.Main");
        shadowOf(home.main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        home.click("云盘");
        Intent cloud = next(home);
        assertEquals(launcher, cloud.getComponent());
        // drarezoData must equal McEncryptor's output for the JSON of flag, user and password.
        assertEquals(McEncryptor.encrypt("{\"flag\":\"MEIYUN\",\"user\":\"zhangsan\",\"pwd\":\"123456\"}"),
                cloud.getStringExtra("drarezoData"));
        assertTrue(cloud.getBooleanExtra("encrypted", false));
        // Home finishes once it has handed off to the other app.
        assertTrue(home.main.isFinishing());
    }

    private static Intent next(HomeModules home) {
        // Robolectric returns null when nothing was started, which is why the mail step polls.
        return shadowOf(home.main).getNextStartedActivity();
    }
}
