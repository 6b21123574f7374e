/*
 * Bridges Cordova web-page actions to the host app's account, login, password and contacts
 * services, most of which are reached through WebAidlManger interfaces. execute dispatches on the
 * action name and either answers the callback at once or stores it in mCallbackContext. A later
 * contact-picker result or EventBus login event then answers through that stored callback. Because
 * every deferred action shares that one field, a newer getContact, login or mideaFinanceLogin call
 * replaces the older callback. The older one then gets no answer. The plugin registers with
 * EventBus in initialize and unregisters in onDestroy, so the event handlers only fire between
 * those two calls.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.utils.UserPluginHelper;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.wrap.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaUserPlugin extends CordovaPlugin {
    /**
     * Request code for the contact picker; onActivityResult only handles results carrying this
     * code.
     */
    private static final int FLAG_CONTACT = 1;  // 联系人
    private static final int FLAG_DEPART = 2;  // 部门

    /**
     * Callback of the latest deferred action, which is answered later by onActivityResult or the
     * onEvent handlers; it is never cleared, so a later event can still reach an old page
     * callback.
     */
    private CallbackContext mCallbackContext;
    protected Context context;
    /**
     * Set only when the hosting activity implements MideaCommonListener; otherwise it stays null
     * and logout skips the host call.
     */
    protected MideaCommonListener listener;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registration is required for the two @Subscribe handlers to receive login events;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        if (cordova.getActivity() instanceof MideaCommonListener) {
            listener = ((MideaCommonListener) cordova.getActivity());
        }
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        MLog.i("CordovaPlugin exec action:" + action);
        // Refreshed on every call, so modifyPassword always starts its page from the current
        // activity's base context.
        context = cordova.getActivity().getBaseContext();
        if (action.equals("getUser")) {
            // The helper builds the user data from the page's args and hands back a string that is
            // passed straight to success; the callback is not stored, so login events do not touch
            // it.
            UserPluginHelper.getUserInfo(cordova.getWebActivity(), args, s -> {
                if (callbackContext != null) {
                    callbackContext.success(s);
                }
            });
            return true;
        }
        if (action.equals("getContact")) {
            // Stored before the permission request because the picked contact arrives
            // asynchronously in onActivityResult.
            mCallbackContext = callbackContext;
            final String permissionName = Manifest.permission.READ_CONTACTS;
            try {
                WebAidlManger.getInterface().getIPermissions().request(new String[]{permissionName}, new IPermissionCallback.Stub() {
                    @Override
                    public void onResult(boolean isGranted) throws RemoteException {
                        if(isGranted){
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            // Routes the picker's result to this plugin's onActivityResult, where
                            // FLAG_CONTACT is matched.
                            cordova.setActivityResultCallback(MideaUserPlugin.this);
                            cordova.startActivityForResult(MideaUserPlugin.this, intent, FLAG_CONTACT);
                        }else{
                            // On denial the stored callback is never answered; the user only sees
                            // a toast.
                            ToastBean.getInstance().showToast("请开启通讯录权限");
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                ToastBean.getInstance().showToast("请开启通讯录权限");
            }
            return true;
        } else if (action.equals("mideaFinanceLogin")) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String userName = jsonObject.getString("userName");
                String password = jsonObject.getString("password");
                // No reply is sent here; the outcome reaches the page through the LoginEvent or
                // AidlLoginFailedEvent handler via mCallbackContext.
                mCallbackContext = callbackContext;
                WebAidlManger.getInterface().getIModule().pwdLogin(userName, password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("isLogin")) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Replies with an object such as {"isLogin": true}, read synchronously over the
                // interface.
                jsonObject.put("isLogin", WebAidlManger.getInterface().getIApplication().isMapLogin());
                callbackContext.success(jsonObject);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("savePw")) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String username = jsonObject.getString("username");
                String password = jsonObject.getString("password");
                // Only the encryptString output is saved under user_password; the plain password
                // is not written to config.
                String encryptString = AlgorithmUtil.MdCipher.encryptString(password);
                ConfigBean.getInstance().config("sys_last_login_uid", username);
                ConfigBean.getInstance().config("user_password", encryptString);
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a missing username or password key in args[0], is reported
                // to the page with the exception message.
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("login".equals(action)) {
            try {
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                // An already logged-in user is answered immediately with a text message, and no
                // new login is started.
                if (iApplication.isMapLogin()) {
                    callbackContext.success("用户已登录!");
                } else {
                    JSONObject jsonObject = args.getJSONObject(0);
                    String username = jsonObject.getString("username");
                    String password = jsonObject.getString("password");
                    // As with mideaFinanceLogin, the callback is kept so the login events can
                    // answer it later.
                    mCallbackContext = callbackContext;
                    WebAidlManger.getInterface().getIModule().login(username, password);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("logout")) {
            // Defaults to clearing; the catch keeps that default if reading args fails.
            boolean shouldClear = true;
            try {
                // Only the string "1" disables clearing: ["1"] gives false, while [] falls back to
                // "0" and gives true.
                shouldClear = !TextUtils.equals("1", args.optString(0, "0"));
            } catch (Exception e) {
            }
            if (listener != null) {
                listener.logout(shouldClear);
            }
            // The page is answered with an empty success whether or not a listener exists.
            callbackContext.success("");
            return true;
        } else if (TextUtils.equals(action, "verifyPassword")) {
            String password = args.optString(0, "");
            boolean result = false;
            // An empty or missing password skips the lookup, and the page receives "0".
            if (!TextUtils.isEmpty(password)) {
                password = AlgorithmUtil.MdCipher.encryptString(password);
                IApplication application = WebAidlManger.getInterface().getIApplication();
                try {
                    // Compares the encryptString output of the entered password with the value
                    // getUserPassword returns; equal strings give "1".
                    result = TextUtils.equals(password, application.getUserPassword());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackContext.success(result ? "1" : "0");
            return true;
        } else if (TextUtils.equals(action, "modifyPassword")) {
            // The URL is passed unchanged, with its $-prefixed placeholders, and the page opens
            // with the WEB_NO_TITLE style.
            WebHelper.intent(context)
                    .url("http://account.example/apps/account-manager/#/modifypwd?username=$username&token=$mam_token&lang=$language")
                    .from(From.WEB_NO_TITLE).start();
            callbackContext.success();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        // Cancelled picks and other request codes are ignored, so the stored callback gets no
        // reply in those cases.
        if (resCode == Activity.RESULT_OK && reqCode == FLAG_CONTACT) {
            try {
                Uri uri = intent.getData();
                // The cursor comes from the activity's managedQuery, so this method does not close
                // it.
                Cursor cursor = cordova.getActivity().managedQuery(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // Reads the phone using the same cursor row, so it must run while the cursor
                    // is still on the first row.
                    String phone = getContactPhone(cordova.getActivity(), cursor);
                    if (mCallbackContext != null) {
                        JSONObject data = new JSONObject();
                        data.put("name", name);
                        data.put("phone", phone);
                        // Replies with {"name": ..., "phone": ...}; phone is an empty string when
                        // the contact has no number.
                        mCallbackContext.success(data);
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        try {
            // Builds a JSON profile of the logged-in user and answers mCallbackContext; a
            // logged-out user or any exception yields the tips_plugin_userinfo_fail message as an
            // error.
            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            if (iApplication.isMapLogin()) {
                MapUserInfo user = iApplication.getMapCurrentUser();
                IMUserInfo userInfo = iApplication.getIMUserInfo();

                JSONObject data = new JSONObject();
                data.put("uid", user.getUid());
                // Each optional field has its own try block, so a failure in one puts null for
                // that key instead of aborting the whole profile.
                try {
                    data.put("idm_token", iApplication.getIdmToken());// 身份认证 token
                    data.put("extraToken", iApplication.getIdmToken());
                } catch (Exception e) {
                    data.put("idm_token", null);
                    data.put("extraToken", null);
                }
                try {
                    data.put("Cookie", iApplication.getIMUserInfo().getUser().getExtras().getCookies());
                } catch (Exception e) {
                    data.put("Cookie", null);
                }
                customUser(data);
                String extra = iApplication.getOrgUserExtras(user);
                if (!TextUtils.isEmpty(extra)) {
                    MLog.d("extra " + extra);
                    try {
                        // vendorId is only copied when the extra string parses as a JSON object;
                        // the raw extra string is added either way.
                        data.put("vendorId", new JSONObject(extra).optString("vendorId"));// vendorId
                    } catch (Exception e) {
                    }
                    data.put("extra", extra);
                }
                data.put("mail", user.getEmail());//邮箱

                String avatar = null;
                if (user != null) {
                    // The avatar URL is cached in config under "sys_avatar" plus the uid, so later
                    // calls skip the blocking network request.
                    avatar = ConfigBean.getInstance().get("sys_avatar" + user.getUid(), "");
                }
                if (TextUtils.isEmpty(avatar)) {
                    try {
                        // blockingFirst waits for the REST call on the current thread; any failure
                        // leaves avatar empty and nothing is cached.
                        Result<AvatarInfo> userAvatar = MapSDK.provideMapRestClient(cordova.getActivity()).getUserAvatar().blockingFirst();
                        avatar = userAvatar.getData().getUrl();
                        if (!TextUtils.isEmpty(avatar)) {
                            ConfigBean.getInstance().config("sys_avatar" + user.getUid(), avatar);
                        }
                    } catch (Throwable e) {
                    }
                }
                data.put("avatar", avatar);
                data.put("cn", user.getName());//用户名
                data.put("gender", user.getSex());//性别
                data.put("mobile", user.getMobile());
                data.put("fullDeptName", user.getFullDeptName());//完整部门名称
                data.put("departmentName", user.getDeptName());//部门
                data.put("dept", user.getDeptName());
                data.put("address", user.getAddress());

                MapUserInfo.UserExtras extras = user.getExtras(MapUserInfo.UserExtras.class);
                if (extras != null) {
                    data.put("employeenumber", extras.getEmployeeNumber());//员工号
                    data.put("positionName", extras.getPositionName());//职位
                }
                if (!TextUtils.isEmpty(iApplication.getMapUid())) {
                    data.put("ssoToken", iApplication.getAccessToken());//map认证token
                }
                if (userInfo != null && userInfo.getPrivileges() != null) {
                    data.put("roles", userInfo.getPrivileges().getRoles());//角色
                }
                try {
                    data.put("idCard", iApplication.getIMUserInfo().getUser().getExtras().getIdcard());// 身份证
                } catch (Exception e) {
                    data.put("idCard", null);
                }
                if (mCallbackContext != null) {
                    mCallbackContext.success(data);
                }
            } else {
                if (mCallbackContext != null) {
                    mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
                }
            }
        } catch (Exception ex) {
            MLog.e(ex);
            if (mCallbackContext != null) {
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
            }
        }
    }

    /**
     * Hook that subclasses may override to add or change fields in the user JSON before the
     * remaining fields are filled in; the base version does nothing.
     */
    protected void customUser(JSONObject data) {
    }

    /**
     * 联系人电话
     */
    private String getContactPhone(Context context, Cursor cursor) {
        // Starts empty and gains a "|" prefix only when a number is found; a contact without a
        // phone returns "".
        String phone = "";
        Cursor phoneCursor = null;
        try {
            // HAS_PHONE_NUMBER is read from the picked contact's row; zero skips the phone query
            // entirely.
            int hasPhoneNumber = cursor
                    .getInt(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhoneNumber > 0) {
                // 获得联系人的ID号
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                // 获得联系人电话的cursor
                phoneCursor = context
                        .getContentResolver()
                        .query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " + contactId, null, null);
                // 只取第一个号码
                if (phoneCursor.moveToFirst() && !phoneCursor.isAfterLast()) {
                    // DATA1 holds the number; only the first row of the phone cursor is used, so
                    // contacts with several numbers return just one.
                    int index = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                    String phoneNumber = phoneCursor.getString(index);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // With a number such as 5551234, phone becomes "|5551234"; the substring
                        // at return strips the prefix again.
                        phone = "|" + phoneNumber;
                    }
                }

            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // The phone cursor is closed here because it is not managed by the activity, unlike
            // the contact cursor.
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }
        // Removes the leading "|" when a number was found and returns "" otherwise.
        return !TextUtils.isEmpty(phone) ? phone.substring(1) : phone;
    }

    @Override
    public void onDestroy() {
        // Without this unregistration, EventBus would keep a reference to the plugin and keep
        // calling its handlers after destruction.
        EventBus.getDefault().unregister(this);
    }

    // 登录成功刷新用户信息
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LoginEvent event) {
        // On success the page first receives "true" with keepCallback set, which keeps the
        // callback open for the user data that follows.
        if (event.getStatus() == MdEvent.Status.Success) {
            if (mCallbackContext != null) {
                PluginResult result = new PluginResult(PluginResult.Status.OK, "true");
                result.setKeepCallback(true);
                mCallbackContext.sendPluginResult(result);
            }
            // Runs on a background thread with the application context and no args; the helper's
            // string result then closes the callback through success.
            UserPluginHelper.getUserInfo(CommonApplication.getAppContext(), null, s -> {
                if (mCallbackContext != null) {
                    mCallbackContext.success(s);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        MLog.i("authEvent: AidlLoginFailedEvent");
        if (mCallbackContext != null) {
            mCallbackContext.success("false");
        }
    }
}
