/*
 * Reads the language of the application context's current configuration locale and maps it to a
 * tag: Chinese gives "zh-CN", Japanese gives "ja-JP", and any other language gives "en-US".
 */
package com.branoro.news.util;

import com.branoro.commonui.CommonApplication;

import java.util.Locale;

public class LanguageUtil {
    /**
     * 是否中文
     *
     * @return
     */
    public static boolean isZh() {
        Locale locale = CommonApplication.getAppContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // The check uses endsWith rather than equals, so any language code ending in "zh" counts
        // as Chinese.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    public static boolean isJa() {
        Locale locale = CommonApplication.getAppContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("ja"))
            return true;
        else
            return false;
    }

    public static String getLangType() {
        if (isZh())
            return "zh-CN";
        if (isJa())
            return "ja-JP";

        // This is the fallback for every other language; for example, "fr" yields "en-US".
        return "en-US";
    }
}
