/*
 * Shows a mail's HTML body in a WebView with scripts off, after rewriting every cid: reference in
 * the markup to the local URI that the AttachmentResolver returns for that content id. configure
 * sets the view up, and displayHtmlContentWithInlineAttachments does the rewrite, installs a
 * client that reports when the page finishes, and loads the result.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarezo.mail.mailstore.AttachmentResolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示邮件 HTML 正文：不执行脚本，正文中 cid: 引用的内嵌图片换成已下载的本地文件。
 */
public class MessageWebView extends WebView {
    /**
     * Captures the id after "cid:" up to a quote, apostrophe, whitespace, '>' or ')'; for
     * src="cid:logo@a" the group is logo@a.
     */
    private static final Pattern CID = Pattern.compile("cid:([^\"'\\s>)]+)");

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    public MessageWebView(Context context) {
        super(context);
    }

    public void configure() {
        setVerticalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    public void displayHtmlContentWithInlineAttachments(String html, AttachmentResolver resolver,
                                                        final OnPageFinishedListener listener) {
        Matcher matcher = CID.matcher(html);
        StringBuffer resolved = new StringBuffer();
        while (matcher.find()) {
            Uri uri = resolver == null ? null : resolver.getAttachmentUriForContentId(matcher.group(1));
            // A reference keeps its original text when there is no resolver or no URI for that id.
            // quoteReplacement stops any '$' or '\' in the URI from being read as a group
            // reference.
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(uri != null ? uri.toString() : matcher.group()));
        }
        matcher.appendTail(resolved);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished();
                }
            }
        });
        loadDataWithBaseURL("file:///", resolved.toString(), "text/html", "utf-8", null);
    }
}
