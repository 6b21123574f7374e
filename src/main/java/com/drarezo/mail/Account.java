/*
 * Plain holder of one mail account's settings, written and read back as JSON by Preferences. The
 * uuid and email are fixed at construction. The password and both server URIs start null and
 * change only together, through setServers.
 */
package com.drarezo.mail;

/**
 * 一个邮箱账号：地址、密码，收信服务器（storeUri，如 imap://host:port 或 pop3://host:port）与发信服务器
 * （transportUri，smtp://host:port）。由 {@link Preferences} 保存。
 */
public class Account {
    private String uuid;
    private String email;
    private String password;
    private String storeUri;
    private String transportUri;

    public Account(String uuid, String email) {
        this.uuid = uuid;
        this.email = email;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public String getTransportUri() {
        return transportUri;
    }

    /** 更新服务器设置，之后须 {@link Preferences#save(Account)}。 */
    public void setServers(String password, String storeUri, String transportUri) {
        this.password = password;
        this.storeUri = storeUri;
        this.transportUri = transportUri;
    }

    /**
     * POP3 is detected from the store URI prefix alone; a null store URI, as in a newly created
     * account, counts as not POP3.
     */
    public boolean isPop3() {
        return storeUri != null && storeUri.startsWith("pop3");
    }
}
