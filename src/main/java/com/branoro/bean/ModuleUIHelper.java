/*
 * Decides what happens when a user taps a micro-app module, and drives the dialogs and progress
 * buttons around that decision. handleModuleClick and checkModule first pass the module through
 * filter. filter sends a few fixed identifiers and mod type 3 to their own screens and returns
 * false so the caller stops. Modules that get past filter are opened by openModule when ModuleBean
 * reports them present. Otherwise they are downloaded through ModuleBean.update, directly on wifi
 * or when isCndRealty is true, or after a dialog. openModule picks a web page or an installed app
 * (via callForeignApp) by mod type, and the updateProgressButton methods map module state onto a
 * ProgressButton's text, progress and state.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.MailUtil;
import com.branoro.utils.McEncryptor;
import com.branoro.utils.UserPluginHelper;
import com.branoro.web.WebAidlManger;

import java.util.List;

import org.json.JSONObject;

/**
 * 微应用页面帮助类
 */

public class ModuleUIHelper {

    public static void handleModuleClick(@NonNull FragmentActivity activity, @NonNull ModuleInfo moduleInfo) {
        // A busy module is refused before filter or any download runs, so a second tap during an
        // install does not start another update.
        if (moduleInfo.isBusy()) {
            ToastBean.getInstance().showToast(R.string.app_installing);
            return;
        }
        // A false result means filter has already opened a dedicated screen or action, so nothing
        // else may happen for that module.
        if (filter(activity, moduleInfo)) {
            // Opening needs both no pending update and local presence; an updatable module goes on
            // to the download branches even when it is already present.
            if (!moduleInfo.isUpdatable() && ModuleBean.getInstance(activity).isExits(moduleInfo)) {
                openModule(activity, moduleInfo);
            } else if (SystemUtil.isWifiConnected(activity) || SystemUtil.isCndRealty(activity)) {
                ModuleBean.getInstance(activity).update(moduleInfo);
            } else if (moduleInfo.getModType() == 1) {
                // Without wifi, type 1 modules open directly; others ask before downloading
                openModule(activity, moduleInfo);
            } else {
                // Reached only without either network condition and for mod types other than 1.
                // Example: an updatable type 0 module offline lands here, and the dialog's second
                // button can still open it if it is present.
                showRocketUpdateDialog(activity, moduleInfo);
            }
        }
    }

    /**
     * 检查Mc Module是否可正常使用；如不能使用，会弹出提示框
     *
     * @param context
     * @param moduleInfo
     * @param finishActivityIfTip 当弹出提示框时，是否finish当前Activity
     */
    public static boolean checkModule(@NonNull final FragmentActivity context, @NonNull final
    ModuleInfo moduleInfo, final boolean finishActivityIfTip) throws RemoteException {
        // Returns true only when the module is not deprecated, needs no favorite tip, and passes
        // filter; every false path either shows a dialog or finishes the activity. A
        // RemoteException from needFavoriteTip propagates to the caller.
        if (moduleInfo.isDeprecated()) {
            McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder
                    (context).setTitle(android.R.string.dialog_alert_title).setMessage(R.string
                    .module_is_ban).setPositiveButton(android.R.string.ok, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finishActivityIfTip) context.finish();
                }
            }).create());
            // Not cancelable, so the user must press OK and finishActivityIfTip is always
            // honoured; a back press cannot close the dialog and skip the finish.
            dialogFragment.setCancelable(false);
            dialogFragment.show(context.getSupportFragmentManager());
            return false;
        } else if (!moduleInfo.isHidden() && needFavoriteTip(moduleInfo)) {
            // Reached for non-hidden modules that are not favorite or not present according to the
            // remote module interface. Both buttons finish the activity when asked, and the
            // positive one opens the detail screen first.
            McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog
                    .Builder(context).setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_add_tips).setPositiveButton(R.string
                            .module_goto_add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ModuleDetailActivity.start(context, moduleInfo);
                            dialog.dismiss();
                            if (finishActivityIfTip) context.finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finishActivityIfTip) context.finish();
                        }
                    }).create());
            dialogFragment.setCancelable(false);
            dialogFragment.show(context.getSupportFragmentManager());
            return false;
        } else {
            // On this path the activity is finished whenever filter returns false, regardless of
            // finishActivityIfTip, because filter has already started another screen.
            boolean filter = filter(context, moduleInfo);
            if (!filter) {
                context.finish();
            }
            return filter;
        }
    }

    /**
     * True when the module is not a favorite, or is a favorite that the remote module interface
     * from WebAidlManger does not report as present. Example: favorite but absent gives true, and
     * so the add tip.
     */
    private static boolean needFavoriteTip(ModuleInfo moduleInfo) throws RemoteException {
        return !moduleInfo.isFavorite() || !WebAidlManger.getInterface().getIModule()
                .isExits(moduleInfo);
    }


    /**
     * Present modules are handled by mod type: 0 and 1 open a web page, 2 launches an installed
     * app, and anything else shows unknown_module. Absent modules download at once on wifi or
     * isCndRealty, or else after a confirmation dialog. CheckResult is suppressed because the
     * token subscription is not kept.
     */
    @SuppressLint("CheckResult")
    public static void openModule(@NonNull final FragmentActivity context,
                                  @NonNull final ModuleInfo moduleInfo) {
        if (ModuleBean.getInstance(context).isExits(moduleInfo)) {
            if (moduleInfo.getModType() == 0 || moduleInfo.getModType() == 1) {
                // When the host package name contains this fixed prefix, the page opens at once
                // with share range -100 and no token refresh.
                if (context.getPackageName().contains("com.tcl")) {
                    WebHelper.intent(context)
                            .identifier(moduleInfo.getIdentifier())
                            .from(From.MAIN)
                            .userAgent(UserAgentType.AppStore)
                            .shareRange(-100)
                            .start();
                } else {
                    // startUpForeignUrl runs only in the success callback, so the page opens after
                    // the token update; on failure the user gets a toast and no page.
                    UserPluginHelper.updateToken(context)
                            .subscribe(userPlugin -> {
                                MLog.i("Update success：" + userPlugin.toString());
                                startUpForeignUrl(context, moduleInfo);
                            }, throwable -> {
                                MLog.e(throwable);
                                ToastUtils.showShort(context, "自动登录更新Token失败，请检查网络连接");
                            });
                }
            } else if (moduleInfo.getModType() == 2) {
                startUpForeignApp(context, moduleInfo);
            } else {
                ToastBean.getInstance().showToast(R.string.unknown_module);
            }
        } else if (SystemUtil.isWifiConnected(context) || SystemUtil.isCndRealty(context)) {
            ModuleBean.getInstance(context).update(moduleInfo);
        } else {
            // The negative button has no listener, so cancel only closes the dialog; the download
            // starts only from the positive button.
            McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog
                    .Builder(context).setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_not_exits_tips)
                    .setPositiveButton(com.branoro.wrap.R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ModuleBean.getInstance(context).update(moduleInfo);
                        }
                    }).setNegativeButton(android.R.string.cancel, null)
                    .create());
            dialogFragment.show(context.getSupportFragmentManager());
        }
    }

    /**
     * Public entry for launching an installed app module; all the work happens in callForeignApp.
     */
    public static void startUpForeignApp(@NonNull FragmentActivity activity,
                                         @NonNull ModuleInfo moduleInfo) {
        callForeignApp(activity, moduleInfo);
    }

    /**
     * Same web launch as the fixed-prefix branch of openModule, but without a share range.
     */
    private static void startUpForeignUrl(@NonNull FragmentActivity activity,
                                          @NonNull ModuleInfo moduleInfo) {
        WebHelper.intent(activity)
                .identifier(moduleInfo.getIdentifier())
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();
    }

    /**
     * Every failure ends in the catch and its toast. That covers getPackageInfo throwing when the
     * package is not installed, and next() throwing on an empty launcher query. On success it
     * starts the app and finishes the calling activity, which removes the caller from the back
     * stack.
     */
    public static void callForeignApp(@NonNull FragmentActivity activity,
                                      @NonNull ModuleInfo moduleInfo) {
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(moduleInfo
                    .getAndroidPackage(), 0);
            // This query restricted to the package only confirms that a launcher activity exists;
            // the intent actually started comes from getAppOpenIntentByPackageName.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            ResolveInfo ri = activity.getPackageManager().queryIntentActivities
                    (resolveIntent, 0).iterator().next();
            if (ri != null) {
                Intent intent = getAppOpenIntentByPackageName(activity, moduleInfo.getAndroidPackage());
                if (isWhiteList(moduleInfo.getAndroidPackage())) {

                    // Only for the three whitelisted packages: Gson serialises the public fields
                    // flag, user and pwd. pwd comes from ConfigBean key "user_password" through
                    // MdCipher.decryptString, and the whole JSON is then passed through
                    // McEncryptor.encrypt.
                    DrarezoData data = new DrarezoData();
                    data.user = MapSDK.getUid();
                    data.pwd = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));

                    // Extras are attached only when a launch intent was found; the "encrypted"
                    // flag tells the receiver that drarezoData is in McEncryptor form.
                    if (intent != null) {
                        String drarezoData = McEncryptor.encrypt(new Gson().toJson
                                (data));
                        intent.putExtra("drarezoData", drarezoData);
                        intent.putExtra("encrypted", true);
                        // The encrypted payload is logged only when the application reports debug
                        // mode.
                        if (ConnectApplication.getInstance().isDebug()) {
                            MLog.d("Drarezo %s", drarezoData);
                        }
                    }
                }
                activity.startActivity(intent);
                activity.finish();
            }
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.mc_no_install_associate_app);
        }
    }

    /**
     * Scans every launcher activity on the device and takes the first whose package equals
     * pkgName, then returns an explicit intent flagged NEW_TASK and RESET_TASK_IF_NEEDED, or null
     * when none matches. Example: a package with two launcher activities gets whichever comes
     * first in the query order.
     */
    private static Intent getAppOpenIntentByPackageName(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 通过查询，获得所有ResolveInfo对象.
        List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
        String className = null;
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo reInfo = resolveInfos.get(i);
            String packageName = reInfo.activityInfo.packageName;
            if (packageName.equals(pkgName)) {
                className = reInfo.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(className)) {
            // 为空,则表示没有找到的Package相应的launcher activity.
            return null;
        }
        mainIntent.setComponent(new ComponentName(pkgName, className));
        return mainIntent;
    }

    /**
     * Exact match against three fixed package names; a null name never matches, because
     * TextUtils.equals of null and a literal is false.
     */
    public static boolean isWhiteList(String packageName) {
        return TextUtils.equals(packageName, "com.tcl.cloud.client") || TextUtils.equals
                (packageName, "com.branoro.mission.test") ||
                TextUtils.equals(packageName, "com.tsinglink.smartbuild");
    }


    /**
     * The waiting, downloading and downloaded states show progress, with the progress taken from
     * the tag cast to int (tag 42 gives 42, null gives 0). Otherwise: not favorite shows add,
     * favorite and updatable shows update, normal and present shows open with state 3, normal and
     * absent shows download, and any other state shows update.
     */
    public static void updateProgressButton(ModuleInfo moduleInfo, ProgressButton progressButton) {
        if (moduleInfo.getState() == ModuleInfo.STATE_WAITING) {
            progressButton.setProgress(0);
            progressButton.setCurrentText(R.string.waiting);
        } else if (moduleInfo.getState() == ModuleInfo.STATE_DOWNLOADING) {
            progressButton.setCurrentText(com.branoro.wrap.R.string.downloading);
            progressButton.setProgress(moduleInfo.getTag() != null ? (int) moduleInfo
                    .getTag() : 0);
        } else if (moduleInfo.getState() == ModuleInfo.STATE_DOWNLOADED) {
            progressButton.setProgress(100f);
            progressButton.setCurrentText(R.string.install_app);
        } else {
            // Favorite status is checked before updatability, so a non-favorite module with an
            // update still shows add.
            if (!moduleInfo.isFavorite()) {
                progressButton.setState(0);
                progressButton.setCurrentText(R.string.add_app);
            } else {
                if (moduleInfo.isUpdatable()) {
                    progressButton.setState(0);
                    progressButton.setCurrentText(R.string.to_update);
                } else if (moduleInfo.getState() == ModuleInfo.STATE_NORMAL) {
                    if (ModuleBean.getInstance(progressButton.getContext()).isExits(moduleInfo)) {
                        progressButton.setState(3);
                        progressButton.setCurrentText(R.string.open_app);
                        progressButton.setCurrentText(R.string.open_app);
                    } else {
                        progressButton.setState(0);
                        progressButton.setCurrentText(com.branoro.wrap.R.string.download);
                    }
                } else {
                    progressButton.setState(0);
                    progressButton.setCurrentText(R.string.to_update);
                }
            }
        }
    }


    /**
     * Category variant: the first three states match updateProgressButton, but any favorite shows
     * remove with state 3 whatever its state. The displayType 1 check runs last, so it overrides
     * every earlier branch, including an active download.
     */
    public static void updateProgressButton4Category(ModuleInfo moduleInfo, ProgressButton
            progressButton) {
        if (moduleInfo.getState() == ModuleInfo.STATE_WAITING) {
            progressButton.setProgress(0);
            progressButton.setCurrentText(R.string.waiting);
        } else if (moduleInfo.getState() == ModuleInfo.STATE_DOWNLOADING) {
            progressButton.setCurrentText(com.branoro.wrap.R.string.downloading);
            progressButton.setProgress(moduleInfo.getTag() != null ? (int) moduleInfo
                    .getTag() : 0);
        } else if (moduleInfo.getState() == ModuleInfo.STATE_DOWNLOADED) {
            progressButton.setProgress(100f);
            progressButton.setCurrentText(R.string.install_app);
        } else {
            if (!moduleInfo.isFavorite()) {
                progressButton.setState(0);
                progressButton.setCurrentText(R.string.add_app);
            } else {
                if (moduleInfo.getState() == ModuleInfo.STATE_NORMAL) {
                    progressButton.setState(3);
                    progressButton.setCurrentText(R.string.remove_app);
                } else {
                    progressButton.setState(3);
                    progressButton.setCurrentText(R.string.remove_app);
                }
            }
        }

        if (moduleInfo.getDisplayType() == 1) {//默认应用 ，不显示下载状态
            progressButton.setState(4);
            progressButton.setCurrentText(R.string.default_value);
        }
    }


    /**
     * The fragment is created before the OK listener is set, and is captured as final so the
     * listener can dismiss it.
     */
    public static void showAppstoreTipsDialog(@NonNull final FragmentActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_app_tips_dialog, null);
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);

        final McDialogFragment fragment = McDialogFragment.newInstance(new AlertDialog.Builder
                (activity, R.style.AppUpdateDialog).setView(view).create());
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });
        fragment.show(activity.getSupportFragmentManager());
    }

    /**
     * These identifiers are compared exactly by filter; a module with one of them never reaches
     * openModule through handleModuleClick or checkModule.
     */
    public static final String MODULE_SCHEDULE = "com.branoro.mission.schedule";
    public static final String MODULE_MAIL = "com.branoro.mission.mail";
    public static final String MODULE_NEWS = "com.branoro.news";

    /**
     * Returns false when it has handled the module itself, and true when the caller should go on
     * with the normal open or download flow. The identifier checks come first, so a type 3 module
     * with the schedule identifier opens the schedule, not openAction.
     */
    public static boolean filter(@NonNull FragmentActivity activity, @NonNull ModuleInfo module) {
        if (TextUtils.equals(module.getIdentifier(), MODULE_SCHEDULE)) {
            ModuleUIHelper.openSchedule(activity);
            return false;
        }
        if (TextUtils.equals(module.getIdentifier(), MODULE_MAIL)) {
            ModuleUIHelper.openMail(activity);
            return false;
        }
        if (TextUtils.equals(module.getIdentifier(), MODULE_NEWS)) {
            ModuleUIHelper.openNews(activity);
            return false;
        }
        if (module.getModType() == 3) {
            openAction(activity, module);
            return false;
        }
        return true;
    }

    /**
     * foreignUrl must hold a JSON object, and only type "ServiceNO" is acted on; other types do
     * nothing. Example: {"type":"ServiceNO","number":"12"} opens chat with sid 12. A missing
     * number gives "", which parseInt rejects, and that lands in the catch and its toast, as does
     * unparseable JSON.
     */
    private static void openAction(FragmentActivity activity, ModuleInfo module) {
        try {
            String action = module.getForeignUrl();
            JSONObject object = new JSONObject(action);
            String type = object.optString("type");
            switch (type) {
                case "ServiceNO":
                    openServiceNo(activity, Integer.parseInt(object.optString("number")));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /**
     * The chat screen is opened from this activity with the number under the key "sid".
     */
    private static void openServiceNo(FragmentActivity activity, Integer sid) {
        Intent intent = new Intent(activity, ServiceChatActivity.class);
        intent.putExtra("sid", sid);
        activity.startActivity(intent);
    }

    /**
     * Serialised by Gson in callForeignApp for whitelisted apps only; flag always carries its
     * fixed value, and user and pwd are filled just before encryption.
     */
    private static class DrarezoData {
        public String flag = "MEIYUN";
        public String user;
        public String pwd;
    }

    /**
     * Implicit intent whose action is URL.APP_PACKAGE_NAME plus ".ScheduleActivity"; if no
     * activity matches, startActivity throws and the catch shows module_not_exist.
     */
    public static void openSchedule(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(URL.APP_PACKAGE_NAME + ".ScheduleActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /**
     * Mail opens only when MapSDK has a current user; otherwise the user gets a toast and nothing
     * opens.
     */
    public static void openMail(@NonNull Context context) {
        if (MapSDK.getCurrentUser() != null) {
            MailUtil.openMail(context);
        } else {
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    /**
     * Explicit component for the news activity inside this app's own package; if it cannot be
     * started the exception becomes a module_not_exist toast.
     */
    public static void openNews(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), "com.branoro.news" +
                    ".activity.NewsMainActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /**
     * Opens a web module by fixed identifier; unlike the schedule and news launchers it has no
     * try/catch.
     */
    public static void openMideaChat(@NonNull Context context) {
        WebHelper.intent(context)
                .identifier("com.branoro.msd.mideaChat")
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();
    }

    /**
     * @see #showDeleteConfirmDialog(FragmentActivity, ModuleInfo, DeleteCallback)
     * @deprecated
     */
    @Deprecated
    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity context, final ModuleInfo module) {
        // On confirm, this deprecated variant removes the favorite itself through ModuleBean.
        McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder
                (context).setMessage(R.string.delete_app_confirm_tips).setPositiveButton
                (com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModuleBean.getInstance(context).removeFavorite(module);
                    }
                }).setNegativeButton(com.branoro.im.sdk.R.string.cancel, null).create());

        dialogFragment.show(context.getSupportFragmentManager());
    }

    /**
     * Leaves removal to the caller: confirm only forwards the module to the callback, and a null
     * callback makes confirm just close the dialog.
     */
    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity activity,
                                               final ModuleInfo module,
                                               final DeleteCallback callback) {
        McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder
                (activity).setMessage(R.string.delete_app_confirm_tips).setPositiveButton
                (com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(module);
                        }
                    }
                }).setNegativeButton(com.branoro.im.sdk.R.string.cancel, null).create());

        dialogFragment.show(activity.getSupportFragmentManager());
    }

    /**
     * Fills title, version, size and release note from moduleInfo, and OK starts
     * ModuleBean.update. The size is multiplied by 1024 before formatting, so getSize 2048 passes
     * 2097152 to convertFileSize.
     */
    public static void showRocketUpdateDialog(@NonNull final FragmentActivity context,
                                              @NonNull final ModuleInfo moduleInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_app_update_dialog, null);
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        View closeBtn = view.findViewById(R.id.close_btn);
        TextView sizeTv = (TextView) view.findViewById(R.id.app_size);
        TextView titleTv = (TextView) view.findViewById(com.branoro.R.id.title);
        TextView contentTv = (TextView) view.findViewById(com.branoro.wrap.R.id.content);
        TextView versionTv = (TextView) view.findViewById(R.id.version);

        final McDialogFragment fragment = McDialogFragment.newInstance(new AlertDialog.Builder
                (context, R.style.AppUpdateDialog).setView(view).create());
        titleTv.setText(context.getString(R.string.app_update_title_format, moduleInfo.getName()));
        versionTv.setText(context.getString(R.string.app_new_version_format, moduleInfo.getVersion()));
        sizeTv.setText(context.getString(R.string.app_size_format, FileUtil.convertFileSize(moduleInfo.getSize() * 1024)));
        contentTv.setText(moduleInfo.getReleaseNote());
        // Lets long release notes scroll inside the fixed content TextView.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleBean.getInstance(context).update(moduleInfo);
                fragment.dismiss();
            }
        });

        // The close button always just dismisses, whatever the force-update flag.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });

        // Presence is checked once, when the dialog is built, not when the button is clicked.
        if (ModuleBean.getInstance(context).isExits(moduleInfo)) {
            cancelBtn.setText(R.string.app_update_dialog_enter);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule(context, moduleInfo);
                    fragment.dismiss();
                }
            });
        } else {
            cancelBtn.setText(R.string.app_update_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                }
            });
        }

        // A forced update hides only the cancel or enter button; OK and close stay visible.
        if (moduleInfo.isForceUpdate()) {
            cancelBtn.setVisibility(View.GONE);
        }
        fragment.show(context.getSupportFragmentManager());
    }

    /**
     * Called from the positive button of the three-argument showDeleteConfirmDialog with the
     * module the user confirmed.
     */
    public interface DeleteCallback {
        void onResult(ModuleInfo moduleInfo);
    }

}
