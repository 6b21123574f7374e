/*
 * Collects app analytics events (login, start-up, clicks, H5 actions, crashes) and posts them to a
 * server in the background. init stores the context, server URL and app key; until a context is
 * set, every event builder returns at once. Each builder starts from a DeviceInfo JSON object,
 * adds user, location and action fields, and form-encodes it as "msgJson=…&topic=…". tick then
 * queues a CountlySender on a lazily created single-thread executor, so sends run one at a time in
 * the order queued. User fields come from initUser and are cleared after a logout event.
 */
package com.branoro.mideacountlysdk;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点sdk类
 *
 */
public class Countly {

    /**
     * Null until init; every event builder checks it and drops the event while it is null.
     */
    private Context context;

    private UserData userData;

    /**
     * Only basicData reads the coordinates, and only when they are non-empty.
     */
    private String latitude;

    private String longitude;

    public enum ActionType {
        CLICK, LONG_CLICK, SLIDING_LEFT, SLIDING_RIGHT, CUSTOM_EVENT, H5_ACTION
    }

    public enum ActionResult {
        SUCCESS, FAIL
    }

    public enum BasicDataType {
        LOGIN, LOGOUT, STARTUP, INSTALL, BACKGROUND
    }

    /**
     * Static and true by default, so every payload is logged until setIsDebug(false) is called.
     */
    public static boolean isDebug = true;

    /**
     * Holder idiom: the instance is built on the first sharedInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static final Countly instance = new Countly();
    }

    public static Countly sharedInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Created in tick on first send; one worker thread keeps sends in submission order.
     */
    private ExecutorService executor;

    private CountlyStore countlyStore;

    private String serverUrl;

    private String appKey;

    private CrashHandler crashHandler;

    private String hostIp;
    private Countly() {
    }

    /**
     * No validation; calling it again replaces the values used by later events.
     */
    public void init(Context ctx, String serverUrl, String appKey) {
        this.context = ctx;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
    }

    /**
     * 用户登录成功
     */
    public void loginSuccess() {
        basicData(BasicDataType.LOGIN, ActionResult.SUCCESS);
    }

    /**
     * 用户登录失败
     */
    public void loginFail() {
        basicData(BasicDataType.LOGIN, ActionResult.FAIL);
    }

    /**
     * 登出
     */
    public void logout() {
        basicData(BasicDataType.LOGOUT, ActionResult.SUCCESS);
    }

    /**
     * 用户曾经启动过及启动情况,带有参数
     **/
    public void startUp(String intentData) {
        // The intent data travels in the extra_data field of the startup event.
        basicData(BasicDataType.STARTUP, ActionResult.SUCCESS, intentData);
    }

    /**
     * 用户曾经启动过及启动情况
     */
    public void startUp() {
        basicData(BasicDataType.STARTUP, ActionResult.SUCCESS);
    }

    /**
     * 安装成功
     */
    public void install() {
        basicData(BasicDataType.INSTALL, ActionResult.SUCCESS);
    }

    /**
     * 程序在后台运行
     */
    public void background() {
        basicData(BasicDataType.BACKGROUND, ActionResult.SUCCESS);
    }

    /**
     * 单击事件
     *
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     */
    public void onClick(String pageName, String buttonLinkName) {
        behaviorData(ActionType.CLICK, pageName, buttonLinkName);
    }

    /**
     * 长按事件
     *
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     */
    public void onLongClick(String pageName, String buttonLinkName) {
        behaviorData(ActionType.LONG_CLICK, pageName, buttonLinkName);
    }

    /**
     * 自定义事件
     *
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     */
    public void customEvent(String pageName, String buttonLinkName) {
        behaviorData(ActionType.CUSTOM_EVENT, pageName, buttonLinkName);
    }

    /**
     * 向左滑动
     *
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     */
    public void slidingLeft(String pageName, String buttonLinkName) {
        behaviorData(ActionType.SLIDING_LEFT, pageName, buttonLinkName);
    }

    /**
     * 向右滑动
     *
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     */
    public void slidingRight(String pageName, String buttonLinkName) {
        behaviorData(ActionType.SLIDING_RIGHT, pageName, buttonLinkName);
    }

    /**
     * H5插件埋点事件
     *
     * @param actionType     动作名称
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     * @param identifier     模块标示
     * @param widgetName     插件名称
     * @param widgetVersion  插件版本
     */
    public void h5Action(String actionType, String pageName, String buttonLinkName, String identifier, String widgetName, String widgetVersion) {
        h5BehaviorData(actionType, pageName, buttonLinkName, identifier, widgetName, widgetVersion);
    }

    /**
     * Json 数据
     *
     * @param json 自定义埋点的json数据
     */
    public void h5Action(String json) {
        h5BehaviorData(json);
    }

    /**
     * 插件调用情况
     *
     * @param widget    插件名称
     * @param widgetRet 插件调用数据
     */
    public void webPluginExecute(String widget, JSONArray widgetRet) {
        // Passes straight through to H5PluginReport without checking whether init has run.
        H5PluginReport.execute(widget, widgetRet);
    }

    /**
     * 基础数据
     **/
    private void basicData(Countly.BasicDataType basicDataType, Countly.ActionResult actionResult) {
        // A null intentData makes JSONObject.put remove extra_data, so these events carry no such
        // field.
        basicData(basicDataType, actionResult, null);
    }

    /**
     * 基础数据
     *
     * @param basicDataType 登入类型(安装，启动，登入，登出)
     * @param actionResult  登入结果（成功，失败）
     * @param intentData    携带的自定义数据
     **/
    private void basicData(Countly.BasicDataType basicDataType, Countly.ActionResult actionResult, String intentData) {
        if (context == null) {
            return;
        }
        JSONObject json = DeviceInfo.getBasicDataJson(context);
        try {
            // user_name is put unconditionally; a null name removes that key rather than storing
            // null.
            UserData userData = getUserData();
            if (userData != null) {
                if (userData.getUser_post() != null) {
                    json.put("user_post", userData.getUser_post());
                }
                if (userData.getUser_role() != null) {
                    json.put("user_role", userData.getUser_role());
                }
                if (userData.getUser_account() != null) {
                    json.put("user_account", userData.getUser_account());
                }
                if (userData.getUser_dept() != null) {
                    json.put("user_dept", userData.getUser_dept());
                }
                if (userData.getUser_deptNo() != null) {
                    json.put("user_dept_number", userData.getUser_deptNo());
                }
                json.put("user_name", userData.getUser_cn());
            }
            // Each ternary overrides the value only when its type matches, so exactly one string
            // wins; for example STARTUP yields "startup".
            String action_type = "";
            action_type = basicDataType == BasicDataType.LOGIN ? "login" : action_type;
            action_type = basicDataType == BasicDataType.LOGOUT ? "logout" : action_type;
            action_type = basicDataType == BasicDataType.STARTUP ? "startup" : action_type;
            action_type = basicDataType == BasicDataType.INSTALL ? "install" : action_type;
            action_type = basicDataType == BasicDataType.BACKGROUND ? "background" : action_type;
            json.put("action_type", action_type);

            String result = "";
            // The result is sent as the Chinese words for success or failure, not as the enum
            // name.
            result = actionResult == ActionResult.SUCCESS ? "成功" : result;
            result = actionResult == ActionResult.FAIL ? "失败" : result;
            json.put("action_result", result);

            json.put("app_key", appKey);

            if (latitude != null && latitude.length() > 0) {
                json.put("location_gps_lat", latitude);
            }
            if (longitude != null && longitude.length() > 0) {
                json.put("location_gps_long", longitude);
            }


            //额外的字段 （自定义字段）
            json.put("extra_data", intentData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared only after the JSON is built, so the logout event still carries the user fields;
        // later events carry none until initUser runs again.
        if (basicDataType == BasicDataType.LOGOUT) {
            setUserData(null); //登出设置用户信息为空
        }
        if (isDebug) {
            Log.d("USER_ACTION", "参数:" + json.toString());
        }
        String data = "";
        // The single-argument URLEncoder.encode uses the platform default charset; the body
        // becomes "msgJson=<encoded json>&topic=app_base_action".
        data += "msgJson=" + URLEncoder.encode(json.toString());
        data += "&topic=app_base_action";

        tick(data);
    }

    /**
     * 行为数据
     *
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     */
    private void behaviorData(ActionType actionType, String pageName, String buttonLinkName) {
        if (context == null) {
            return;
        }
        JSONObject json = DeviceInfo.getBehaviorData(context);
        try {
            // CUSTOM_EVENT is sent with action_type "click", but it also gets action_name and goes
            // to the user_custom_action topic.
            String action_type = getActionType(actionType, buttonLinkName);
            json.put("action_type", action_type);
            json.put("button_link_name", buttonLinkName);
            json.put("page_name", pageName);
            if (actionType == ActionType.CUSTOM_EVENT) {
                json.put("action_name", buttonLinkName);
            }
            if (userData != null) {
                // Put even when null, which removes the key; the department fields are only added
                // when present.
                json.put("user_account", userData.getUser_account());
                if (userData.getUser_dept() != null) {
                    json.put("user_dept", userData.getUser_dept());
                }
                if (userData.getUser_deptNo() != null) {
                    json.put("user_dept_number", userData.getUser_deptNo());
                }
            }
            json.put("opt_system_type", "android");
            json.put("app_key", appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isDebug) {
            Log.d("USER_ACTION", "参数:" + json.toString());
        }

        String data = "";
        data += "msgJson=" + URLEncoder.encode(json.toString());
        data += "&";
        String topic = "";
        topic = actionType == ActionType.CUSTOM_EVENT ? "user_custom_action" : "user_action";
        data += "topic=" + topic;
        tick(data);
    }

    /**
     * H5插件埋点事件
     *
     * @param actionType     动作名称
     * @param pageName       所在页面名称
     * @param buttonLinkName 按钮名称
     * @param identifier     模块标示
     * @param widgetName     插件名称
     * @param widgetVersion  插件版本
     */
    private void h5BehaviorData(String actionType, String pageName, String buttonLinkName, String identifier, String widgetName, String widgetVersion) {
        // The caller's action type string is used verbatim, and these events always go to the
        // user_action topic.
        if (context == null) {
            return;
        }
        JSONObject json = DeviceInfo.getBehaviorData(context);
        try {
            json.put("action_type", actionType);
            json.put("button_link_name", buttonLinkName);
            json.put("page_name", pageName);
            json.put("identifier", identifier);
            json.put("widget_name", widgetName);
            json.put("widget_version", widgetVersion);
            json.put("opt_system_type", "android");
            if (userData != null) {
                json.put("user_account", userData.getUser_account());
                if (userData.getUser_dept() != null) {
                    json.put("user_dept", userData.getUser_dept());
                }
                if (userData.getUser_deptNo() != null) {
                    json.put("user_dept_number", userData.getUser_deptNo());
                }
            }
            json.put("app_key", appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isDebug) {
            Log.d("USER_ACTION", "参数:" + json.toString());
        }

        String data = "";
        data += "msgJson=" + URLEncoder.encode(json.toString());
        data += "&";
        String topic = "user_action";
        data += "topic=" + topic;
        tick(data);
    }

    /**
     * Base fields are set first, then every key of the caller's JSON is copied over as a string,
     * so a caller key such as app_key replaces the base value.
     */
    private void h5BehaviorData(String strData) {
        if (context == null) {
            return;
        }
        JSONObject json = DeviceInfo.getBehaviorData(context);
        try {
            json.put("opt_system_type", "android");
            if (userData != null) {
                json.put("user_account", userData.getUser_account());
                if (userData.getUser_dept() != null) {
                    json.put("user_dept", userData.getUser_dept());
                }
                if (userData.getUser_deptNo() != null) {
                    json.put("user_dept_number", userData.getUser_deptNo());
                }
            }
            json.put("app_key", appKey);
            // If strData is not valid JSON the exception is caught after the base fields are set,
            // and the event is still sent without the caller's fields.
            JSONObject ret = new JSONObject(strData);
            Iterator<String> iter = ret.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getString turns non-string values into text; for example a number 3 is stored as
                // "3".
                String value = ret.getString(key);
                json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isDebug) {
            Log.d("USER_ACTION", "参数:" + json.toString());
        }

        String data = "";
        data += "msgJson=" + URLEncoder.encode(json.toString());
        data += "&";
        String topic = "user_custom_action";
        data += "topic=" + topic;
        tick(data);
    }

    /**
     * 错误日志
     *
     * @param describe 错误描述
     */
    protected void crashReport(String describe) {
        if (context == null) {
            return;
        }
        JSONObject json = DeviceInfo.getCrashData(context);
        try {
            if (userData != null) {
                json.put("user_account", userData.getUser_account());
            }
            json.put("action_erro_describe", describe);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isDebug) {
            Log.d("USER_ACTION", "参数:" + json.toString());
        }

        String data = "";
        data += "msgJson=" + URLEncoder.encode(json.toString());
        data += "&";

        String topic = "erro_msg_report";
        data += "topic=" + topic;
        tick(data);
    }

    /**
     * 初始用户信息
     */
    public void initUser(String user_account, String user_dept, String user_post, String user_role, String user_deptNo, String user_cn) {
        UserData userData = new UserData();
        userData.setUser_account(user_account);
        userData.setUser_dept(user_dept);
        userData.setUser_post(user_post);
        userData.setUser_role(user_role);
        userData.setUser_deptNo(user_deptNo);
        userData.setUser_cn(user_cn);
        setUserData(userData);
    }

    private UserData getUserData() {
        return userData;
    }

    private void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Null or empty values are simply left out of basic events.
     */
    public void setLocation(String lat, String lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * Writes the static flag, so it affects all logging at once.
     */
    public void setIsDebug(boolean isDebug) {
        Countly.isDebug = isDebug;
    }

    /**
     * Starts from buttonLinkName so H5_ACTION keeps it unchanged; for example H5_ACTION with
     * "share" returns "share".
     */
    private String getActionType(ActionType type, String buttonLinkName) {
        String action_type = buttonLinkName;
        switch (type) {
            case CLICK:
                action_type = "click";
                break;
            case LONG_CLICK:
                action_type = "long_click";
                break;
            case CUSTOM_EVENT:
                action_type = "click";
                break;
            case SLIDING_LEFT:
                action_type = "sliding_left";
                break;
            case SLIDING_RIGHT:
                action_type = "sliding_right";
                break;
            case H5_ACTION:
                break;
            default:
                action_type = "";
                break;
        }
        return action_type;
    }

    /**
     * Events are dropped while serverUrl is null; otherwise each one becomes a separate
     * CountlySender task.
     */
    void tick(final String data) {
        if (serverUrl == null) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new CountlySender(data, serverUrl));
    }

}
