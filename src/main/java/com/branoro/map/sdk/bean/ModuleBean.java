/*
 * Keeps the current user's module list in an ORMLite database and manages module package
 * downloads. refreshModules replaces the stored list with the server's, and getModules merges it
 * with in-progress download tasks. update starts a download whose progress flows from install
 * through start into the task object, and every change is posted as a RefreshModuleEvent. Tasks
 * live in mTasks until they finish or are cleared, while mRunning holds the subscriptions that
 * pause disposes and resume recreates. release closes the database and drops the singleton, so the
 * next getInstance binds to whichever user is then logged in.
 */
package com.branoro.map.sdk.bean;

import android.annotation.SuppressLint;
import android.content.Context;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.dao.Dao;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * 应用（微应用）管理：把后台下发的当前用户的应用存入用户数据库，下载安装，添加与移除。
 * 网页应用的安装包解压到 files/modules/&lt;identifier&gt;/&lt;version&gt;/。
 * 下载任务只在主线程增减；状态变化时发 {@link MdEvent.RefreshModuleEvent}。
 */
public class ModuleBean {
    private static ModuleBean sInstance;

    private final Context mContext;
    private MSSqliteOpenHelper mHelper;
    /** 下载任务（未完成，含暂停的） */
    private final Map<String, ModuleInfo> mTasks = new LinkedHashMap<>();
    /** 正在进行的下载 */
    private final Map<String, Disposable> mRunning = new HashMap<>();

    private ModuleBean(Context context) {
        mContext = context;
    }

    public static synchronized ModuleBean getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ModuleBean(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 重新初始化或退出登录时：停止下载，关闭当前用户的数据库。
     */
    public static synchronized void release() {
        // Running downloads are disposed before the database is closed; clearing sInstance makes
        // the next getInstance start with empty task maps and reopen the database for whatever uid
        // MapSDK then holds.
        if (sInstance != null) {
            sInstance.pauseDownloadTask();
            if (sInstance.mHelper != null) {
                sInstance.mHelper.close();
            }
            sInstance = null;
        }
    }

    /**
     * The helper is opened on first use for the uid current at that moment and stays bound to it
     * until release.
     */
    private Dao<ModuleInfo, String> dao() {
        if (mHelper == null) {
            mHelper = MSSqliteOpenHelper.getHelperWithUid(mContext, MapSDK.getUid());
        }
        return mHelper.getNewModuleDao();
    }

    /**
     * 从后台取当前用户的应用，替换数据库中的应用。
     */
    public Observable<List<ModuleInfo>> refreshModules() {
        return MapSDK.provideMapRestClient(mContext).getModules().map(result -> {
            if (!result.isSuccess()) {
                throw new IllegalStateException(result.getMsg());
            }
            // Runs on whatever scheduler the caller subscribes on; the delete and the inserts go
            // through one callBatchTasks call, so the table is replaced as a batch.
            Dao<ModuleInfo, String> dao = dao();
            dao.callBatchTasks(() -> {
                dao.deleteBuilder().delete();
                for (ModuleInfo module : result.getData()) {
                    dao.create(module);
                }
                return null;
            });
            return result.getData();
        });
    }

    /**
     * 数据库中的应用；正在下载的取下载任务中的对象（带进度）。
     */
    public List<ModuleInfo> getModules() {
        List<ModuleInfo> modules = new ArrayList<>();
        try {
            for (ModuleInfo module : dao().queryForAll()) {
                // A module being downloaded is replaced by its task object, so the state and
                // progress in tag reach the UI.
                ModuleInfo task = mTasks.get(module.getIdentifier());
                modules.add(task != null ? task : module);
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
        for (ModuleInfo module : modules) {
            // Updatable means a package module has some version on disk but not the current one;
            // for example, a folder holding only 1.0 while version is 1.1 yields true.
            module.setUpdatable(hasPackage(module) && isExits(module)
                    && !new File(dir(module), module.getVersion()).isDirectory());
        }
        return modules;
    }

    public ModuleInfo getModule(String identifier) {
        try {
            return dao().queryForId(identifier);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    /** 网页应用且有安装包；其它应用（原生、第三方 App、动作）不用下载 */
    private static boolean hasPackage(ModuleInfo module) {
        // Only modType 0 or 1 with a positive size has a package; any other module counts as
        // installed without a download.
        return (module.getModType() == 0 || module.getModType() == 1) && module.getSize() > 0;
    }

    private File dir(ModuleInfo module) {
        return new File(mContext.getFilesDir(), "modules/" + module.getIdentifier());
    }

    /**
     * 应用是否已在本地（网页应用已安装某个版本）。
     */
    public boolean isExits(ModuleInfo module) {
        // list returns null when the module folder does not exist, which counts as not installed
        // for package modules.
        String[] versions = dir(module).list();
        return !hasPackage(module) || versions != null && versions.length > 0;
    }

    /**
     * 下载并安装（或更新）应用。
     */
    public void update(ModuleInfo module) {
        // A second request for a module already queued or running is ignored, keyed by identifier.
        if (mTasks.containsKey(module.getIdentifier())) {
            return;
        }
        module.setState(ModuleInfo.STATE_WAITING);
        module.setTag(0);
        mTasks.put(module.getIdentifier(), module);
        post();
        start(module);
    }

    private void start(ModuleInfo module) {
        String id = module.getIdentifier();
        // The subscription is stored under the identifier so pauseDownloadTask can dispose it;
        // callbacks run on the main thread, which keeps mTasks and mRunning on one thread.
        mRunning.put(id, MapSDK.provideMapRestClient(mContext).downloadModule(id)
                .flatMap(body -> install(module, body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> {
                    // Values below 100 are download progress; 100 is emitted once the download
                    // ends and marks the install phase.
                    module.setState(progress < 100 ? ModuleInfo.STATE_DOWNLOADING : ModuleInfo.STATE_DOWNLOADED);
                    module.setTag(progress);
                    post();
                }, e -> {
                    MLog.e(e);
                    // A failed download drops the task entirely rather than keeping it for resume.
                    finish(module);
                    ToastBean.getInstance().showToast(R.string.module_download_failed);
                }, () -> finish(module)));
    }

    /**
     * Removes the module from both maps and resets state and tag, so the next update call for it
     * starts afresh.
     */
    private void finish(ModuleInfo module) {
        mRunning.remove(module.getIdentifier());
        mTasks.remove(module.getIdentifier());
        module.setState(ModuleInfo.STATE_NORMAL);
        module.setTag(null);
        post();
    }

    /**
     * 边下载边报进度（0-100），下载完解压为 &lt;version&gt; 目录，装好后才删去旧版本。
     */
    private Observable<Integer> install(ModuleInfo module, ResponseBody body) {
        return Observable.create(emitter -> {
            File dir = dir(module);
            File zip = new File(mContext.getCacheDir(), module.getIdentifier() + ".zip");
            File unpacked = new File(mContext.getCacheDir(), module.getIdentifier());
            // contentLength is -1 when the server sends no length; progress then stays 0 until 100
            // is emitted after the download.
            long total = body.contentLength();
            long read = 0;
            int last = -1;
            try {
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(zip)) {
                    byte[] buffer = new byte[512];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        // Disposal stops the copy without completing, and the partial zip is
                        // overwritten on the next attempt.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        read += n;
                        // Scaled to 99 so that 100 is kept for the end of the download; for
                        // example, 1000 of 2000 bytes gives 49, and only changed values are
                        // emitted.
                        int progress = total > 0 ? (int) (read * 99 / total) : 0;
                        if (progress != last) {
                            emitter.onNext(last = progress);
                        }
                    }
                }
                emitter.onNext(100);
                // Leftovers from an earlier unpack are removed before extracting.
                delete(unpacked);
                unzip(zip, unpacked);
                zip.delete();
                dir.mkdirs();
                File installed = new File(dir, module.getVersion());
                // Older versions are removed only after the new folder is in place, so a failed
                // rename leaves the installed version usable.
                if (!unpacked.renameTo(installed)) {
                    throw new IOException("cannot install " + module.getIdentifier());
                }
                for (File old : dir.listFiles()) {
                    if (!old.equals(installed)) {
                        delete(old);
                    }
                }
                emitter.onComplete();
            } catch (IOException e) {
                // 暂停（取消下载）后的读错误不再上报
                emitter.tryOnError(e);
            }
        });
    }

    /**
     * Entries are written under to by name; parent folders are created for file entries because
     * archives need not list directories.
     */
    private static void unzip(File zip, File to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(to, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public boolean hasDownloadTask() {
        return !mTasks.isEmpty();
    }

    /** 暂停：停止正在进行的下载，任务保留，继续时重新下载 */
    public void pauseDownloadTask() {
        // Tasks stay in mTasks with their last state, so hasDownloadTask remains true and resume
        // restarts each download from the beginning.
        for (Disposable running : mRunning.values()) {
            running.dispose();
        }
        mRunning.clear();
    }

    public void resumeDownloadTask() {
        // Only tasks without a live subscription are restarted, so calling resume twice does not
        // start duplicates.
        for (ModuleInfo module : new ArrayList<>(mTasks.values())) {
            if (!mRunning.containsKey(module.getIdentifier())) {
                start(module);
            }
        }
    }

    public void clearDownloadTask() {
        pauseDownloadTask();
        // Iterates over a copy because finish removes entries from mTasks.
        for (ModuleInfo module : new ArrayList<>(mTasks.values())) {
            finish(module);
        }
    }

    public void addFavorite(ModuleInfo module) {
        setFavorite(module, true);
    }

    public void removeFavorite(ModuleInfo module) {
        setFavorite(module, false);
    }

    @SuppressLint("CheckResult")
    private void setFavorite(ModuleInfo module, boolean favorite) {
        // The local flag and the database row change only after the server accepts the request; on
        // failure a toast shows the message, with String.valueOf covering a null one.
        MapSDK.provideMapRestClient(mContext).setFavorite(module.getIdentifier(), favorite)
                .map(result -> {
                    if (!result.isSuccess()) {
                        throw new IllegalStateException(result.getMsg());
                    }
                    module.setFavorite(favorite);
                    return dao().update(module);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> post(), e -> ToastBean.getInstance().showToast(String.valueOf(e.getMessage())));
    }

    /**
     * 用保存的账号和密码重新登录，刷新 token。
     */
    public Observable<MapUserInfo> getAutoLoginObservable() {
        // defer reads the saved account and password at subscription time, so each subscription
        // uses the credentials stored at that moment.
        return Observable.defer(() -> MapSDK.login(MapSDK.getLastAccount(),
                AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"))));
    }

    private static void post() {
        EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
    }
}
