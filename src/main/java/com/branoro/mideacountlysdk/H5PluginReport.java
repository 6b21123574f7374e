/*
 * Wraps one H5 plugin call into a small JSON event and hands it, as a string, to Countly's
 * h5Action.
 */
package com.branoro.mideacountlysdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5插件调用埋点：插件名称与调用数据作为自定义事件上报
 */
class H5PluginReport {

    static void execute(String widget, JSONArray widgetRet) {
        try {
            JSONObject json = new JSONObject();
            json.put("action_type", "plugin_execute");
            json.put("widget_name", widget);
            // A null result array is sent as an empty string. Otherwise the array is nested as its
            // JSON text, not as a JSON array.
            json.put("widget_ret", widgetRet == null ? "" : widgetRet.toString());
            Countly.sharedInstance().h5Action(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
