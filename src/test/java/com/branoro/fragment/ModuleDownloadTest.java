/*
 * Exercises the module flow from the home list against the test backend. It checks the update
 * dialog of a web module, the download states seen through EventBus refresh events, and the files
 * installed on disk. It covers opening the module in the web container and a failed update that
 * keeps the installed version. It also covers the dialogs for missing, forced and withdrawn
 * modules, removing a favorite, and network changes during downloads. Each test starts from a
 * fresh login whose home shows eight modules.
 */
package com.branoro.fragment;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.backend.Backend;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.MdEvent;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ModuleDownloadTest {
    /**
     * Button texts of one row, recorded at each refresh event in arrival order.
     */
    private final List<String> seen = new ArrayList<>();
    private HomeModules home;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.backend();
        home = new HomeModules("zhangsan", "123456", 8);
    }

    /**
     * Receives events only while registered around the download click, so seen holds just that
     * download's states.
     */
    @Subscribe
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        // Reads the row's button at the moment each event is posted, capturing transient states
        // that the final wait would miss.
        seen.add(home.button("报销"));
    }

    private String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void askedWithoutWifiAWebModuleDownloadsWithProgressThenOpens() throws Exception {
        home.click("报销");
        AlertDialog dialog = HomeModules.dialog();
        View view = dialog.getWindow().getDecorView();
        assertEquals("报销 有新版本", text(view, R.id.title));
        assertEquals("版本：1.2.0", text(view, R.id.version));
        assertEquals("大小：1.0 KB", text(view, R.id.app_size));
        assertEquals("1. 支持发票拍照识别\n2. 报销单可撤回", text(view, com.branoro.wrap.R.id.content));
        assertEquals("以后再说", text(view, R.id.cancel_btn));

        // Registered after the dialog is shown and before OK, so the first recorded state belongs
        // to this download.
        EventBus.getDefault().register(this);
        try {
            view.findViewById(R.id.ok_btn).performClick();
            waitFor(() -> "打开".equals(home.button("报销")));
        } finally {
            // Unregistering in finally keeps this instance off the shared default bus even when
            // the wait fails.
            EventBus.getDefault().unregister(this);
        }
        // The first refresh shows the queued state; the progress and installing states must follow
        // somewhere in the list.
        assertEquals("等待中", seen.get(0));
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("下载中 \\d+%")));
        assertTrue(seen.contains("安装中"));
        // Modules unpack under the files directory as modules/<identifier>/<version>.
        File installed = new File(home.main.getFilesDir(), "modules/com.branoro.expense/1.2.0");
        assertTrue(new String(Files.readAllBytes(new File(installed, "index.html").toPath()), "UTF-8").contains("<h1>报销</h1>"));
        assertTrue(new File(installed, "js/app.js").exists());

        // installed: the user's token is renewed, then the web container opens the module
        String token = MapSDK.getAccessToken();
        home.click("报销");
        Intent[] web = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (web[0] = shadowOf(home.main).getNextStartedActivity()) != null);
        assertEquals(WebHelper.WEB_ACTIVITY, web[0].getComponent().getClassName());
        assertEquals("com.branoro.expense", web[0].getStringExtra(WebHelper.EXTRA_IDENTIFIER));
        // A changed token shows the renewal happened before the container was started.
        assertNotEquals(token, MapSDK.getAccessToken());

        // a new version whose package is gone by the time it is fetched: the installed one stays
        JsonObject expense = backend.seed.getAsJsonArray("modules").get(3).getAsJsonObject();
        expense.addProperty("version", "1.2.1");
        home.recreate();
        waitFor(() -> "更新".equals(home.button("报销")));
        // Removing its files after the update is offered makes the fetch fail when the user
        // accepts.
        expense.remove("files");
        home.click("报销");
        HomeModules.dialog().findViewById(R.id.ok_btn).performClick();
        waitFor(() -> "应用下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed update leaves the old version's directory in place and the row still offering
        // the update.
        assertTrue(new File(installed, "index.html").exists());
        assertEquals("更新", home.button("报销"));
    }

    @Test
    public void dialogsAskBeforeDownloadingAndGuardModules() throws Exception {
        home.click("公告");
        AlertDialog ask = HomeModules.dialog();
        // A module that is not installed asks first; the positive button starts its download.
        assertEquals(home.main.getString(R.string.module_not_exits_tips), HomeModules.message(ask));
        HomeModules.press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "打开".equals(home.button("公告")));

        home.click("访客登记");
        // With the cancel button gone, this module's dialog offers no way to postpone.
        assertEquals(View.GONE, HomeModules.dialog().findViewById(R.id.cancel_btn).getVisibility());

        // a withdrawn module opened by identifier in the web container: the ban, and OK closes it
        WebHelper.intent(home.main).identifier("com.branoro.oldoa").start();
        ModuleWebActivity web = Robolectric.buildActivity(ModuleWebActivity.class,
                shadowOf(home.main).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        assertEquals(home.main.getString(R.string.module_is_ban), HomeModules.message(HomeModules.dialog()));
        // The ban dialog shows while the container is alive; only the positive button closes it.
        assertFalse(web.isFinishing());
        HomeModules.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(web.isFinishing());

        int news = home.names().indexOf("新闻");
        // Called on the listener directly, since no row view is available.
        home.list().getOnItemLongClickListener().onItemLongClick(home.list(), null, news, news);
        waitFor(() -> true);
        HomeModules.press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !home.names().contains("新闻"));
        // the backend keeps the user's choice
        assertEquals("[新闻:false]", ModuleBean.getInstance(home.main).refreshModules().blockingFirst().stream()
                .filter(m -> m.getName().equals("新闻"))
                .map(m -> m.getName() + ":" + m.isFavorite()).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void networkChangeDuringADownloadPausesItAndAsksToGoOnOrCancel() throws Exception {
        home.recreate(); // the home's receiver and observer follow the home's life
        // Replacing the io scheduler holds download work until triggerActions, so the download
        // stays in flight while network changes are broadcast.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            home.click("报销");
            HomeModules.dialog().findViewById(R.id.ok_btn).performClick();
            networkChange();
            networkChange();
            AlertDialog change = HomeModules.dialog();
            assertEquals(home.main.getString(R.string.net_change_tips), HomeModules.message(change));
            // The task is still pending while the change dialog is shown.
            assertTrue(MapSDK.hasDownloadTask());
            HomeModules.press(DialogInterface.BUTTON_POSITIVE);
            // Runs the held io work once the user has chosen to go on.
            io.triggerActions();
            waitFor(() -> "打开".equals(home.button("报销")));

            home.click("公告");
            HomeModules.press(DialogInterface.BUTTON_POSITIVE);
            // The second download only queues, because io work is held.
            assertEquals("等待中", home.button("公告"));
            networkChange();
            // The negative button cancels: the task is dropped, the row returns to its download
            // state and no module directory is left.
            HomeModules.press(DialogInterface.BUTTON_NEGATIVE);
            io.triggerActions();
            waitFor(() -> true);
            assertFalse(MapSDK.hasDownloadTask());
            assertEquals("下载", home.button("公告"));
            assertFalse(new File(home.main.getFilesDir(), "modules/com.branoro.notice").exists());
        } finally {
            // Restores the real schedulers so later tests are unaffected.
            RxJavaPlugins.reset();
        }
    }

    private void networkChange() {
        // A connectivity broadcast stands for a network switch; the receiver is the one tied to
        // the home's life.
        home.main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }
}
