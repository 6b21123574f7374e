/*
 * Lets list code read an item's MIME type and local file URI.
 */
package com.drarezo.mail.mailstore;

import android.net.Uri;

/**
 * 附件列表中的一项。
 */
public interface IAttachment {
    String getContentType();

    Uri getUri();
}
