package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NIM SDK's RTSTunData (data sent in a session; account is the receiver when sent, the sender when received, null for all) (the SDK is not served). */
public class RTSTunData {
    private final String sessionId;
    private final String account;
    private final byte[] data;
    private final int length;

    public RTSTunData(String sessionId, String account, byte[] data, int length) {
        this.sessionId = sessionId;
        this.account = account;
        this.data = data;
        this.length = length;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccount() {
        return account;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
