/*
 * Builds the HTML fragments used as message bodies: escaped plain text whose line breaks are kept
 * by pre-wrap, and centered grey status notes.
 */
package com.drarezo.mail.helper;

import android.text.TextUtils;

/**
 * 正文 HTML 的转换。
 */
public class HtmlConverter {

    /** 纯文本转为 HTML：转义并保留换行。 */
    public static String textToHtml(String text) {
        return "<div style=\"white-space: pre-wrap\">" + TextUtils.htmlEncode(text) + "</div>";
    }

    /** 状态提示（如空邮件）居中灰字显示。 */
    public static String wrapStatusMessage(CharSequence status) {
        return "<div style=\"text-align:center; color: grey;\">" + status + "</div>";
    }
}
