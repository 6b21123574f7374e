/*
 * A single shared relay between the multi-person whiteboard views and the RTSManager2 data
 * channel. Outgoing steps are packed into one UTF-8 string and sent for a session. Incoming data
 * is split back into Transactions and given to the TransactionObserver registered under that
 * session id, together with the sender's account. A reconnect is reported to the
 * OnlineStatusObserver registered for the same session.
 */
package com.branoro.avchat.rts.multi.doodle;

import com.netease.nimlib.sdk.rts.RTSManager2;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 白板数据的收发：本地操作打包（一步一段，以分号分隔）经会话的数据通道发出，收到的数据拆开交给该会话的白板。
 */
public class TransactionCenter {
    private static final TransactionCenter sInstance = new TransactionCenter();
    /**
     * Both maps are keyed by session id and filled together, so registering a session again
     * replaces both observers.
     */
    private final Map<String, TransactionObserver> observers = new HashMap<>();
    private final Map<String, OnlineStatusObserver> onlineObservers = new HashMap<>();

    public static TransactionCenter getInstance() {
        return sInstance;
    }

    void register(String sessionId, TransactionObserver observer, OnlineStatusObserver onlineObserver) {
        observers.put(sessionId, observer);
        onlineObservers.put(sessionId, onlineObserver);
    }

    void unregister(String sessionId) {
        observers.remove(sessionId);
        onlineObservers.remove(sessionId);
    }

    /** toAccount 为 null 时发给会话中所有人 */
    public void sendToRemote(String sessionId, String toAccount, List<Transaction> transactions) {
        StringBuilder data = new StringBuilder();
        for (Transaction t : transactions) {
            // Every step, including the last, ends with ';'; for example, two steps become
            // "1,10.0,20.0,0,5,;2,12.0,22.0,0,5,;".
            data.append(t.pack()).append(';');
        }
        byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
        // The whole batch goes out as one data packet whose length is the UTF-8 byte count.
        RTSManager2.getInstance().sendData(new RTSTunData(sessionId, toAccount, bytes, bytes.length));
    }

    public void onReceive(String sessionId, String account, String data) {
        TransactionObserver observer = observers.get(sessionId);
        // Data for a session that has no registered view, or whose view has ended, is dropped.
        if (observer == null) {
            return;
        }
        List<Transaction> transactions = new ArrayList<>();
        for (String step : data.split(";")) {
            // Skips the empty piece that the trailing ';' or a doubled ';' leaves behind.
            if (!step.isEmpty()) {
                transactions.add(Transaction.unpack(step));
            }
        }
        observer.onTransaction(account, transactions);
    }

    /** 数据通道（重新）连上 */
    public void onNetWorkChange(String sessionId, boolean isCreator) {
        OnlineStatusObserver observer = onlineObservers.get(sessionId);
        if (observer != null) {
            // Always reports the channel as connected.
            observer.onNetWorkChange(true);
        }
    }
}
