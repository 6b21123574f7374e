/*
 * Singleton store of Account objects, saved as Gson JSON strings in the private mail_accounts
 * SharedPreferences and keyed by uuid. getPreferences rebuilds the instance whenever it is called
 * with a different application context.
 */
package com.drarezo.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * 邮箱账号的保存处（SharedPreferences，每个账号一条 JSON，键为 uuid）。
 */
public class Preferences {
    private static Preferences sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    private Preferences(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("mail_accounts", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Preferences(app);
        }
        return sInstance;
    }

    public Account getAccount(String uuid) {
        // A missing uuid yields the text null, which Gson parses to a null Account instead of
        // throwing.
        return mGson.fromJson(mPrefs.getString(uuid, "null"), Account.class);
    }

    /** 该地址的账号；没有时新建一个（尚未保存）。 */
    public Account getAccountByEmail(String email) {
        // Scans every stored entry and deserializes each one. The address match ignores case, and
        // when several accounts share an address the first found wins. Every value in this store
        // is taken to be a JSON string.
        for (Object json : mPrefs.getAll().values()) {
            Account account = mGson.fromJson((String) json, Account.class);
            if (account.getEmail().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return new Account(UUID.randomUUID().toString(), email);
    }

    public void save(Account account) {
        mPrefs.edit().putString(account.getUuid(), mGson.toJson(account)).apply();
    }
}
