/*
 * Finds a contact display name for an email address through the contacts content provider. It is
 * held as a singleton bound to the application context and rebuilt when that context changes.
 */
package com.drarezo.mail.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * 手机通讯录：按邮箱地址查联系人姓名（没有读通讯录权限时不查）。
 */
public class Contacts {
    private static Contacts sInstance;
    private final Context mContext;

    private Contacts(Context context) {
        mContext = context;
    }

    public static synchronized Contacts getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Contacts(app);
        }
        return sInstance;
    }

    /** 没有这个地址的联系人时返回 null。 */
    public String getNameForAddress(String address) {
        // The contacts provider refuses queries without READ_CONTACTS, so a missing grant answers
        // null, the same as a null address.
        if (address == null || mContext.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try (Cursor c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.CommonDataKinds.Email.DATA + "=?", new String[]{address}, null)) {
            // Only the first row is used, so an address stored under several contacts yields the
            // provider's first name. Try-with-resources closes the cursor.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
