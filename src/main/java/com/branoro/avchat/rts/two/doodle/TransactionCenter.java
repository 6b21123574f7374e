/*
 * A single shared relay between the one-to-one whiteboard view and the RTSManager data channel.
 * Outgoing steps are packed into one UTF-8 string and sent for a session. Incoming data is split
 * back into Transactions and passed to the observer registered under that session id.
 */
package com.branoro.avchat.rts.two.doodle;

import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一对一白板数据的收发：本地操作打包（一步一段，以分号分隔）经会话的数据通道发给对方，收到的数据拆开交给该会话的白板。
 */
public class TransactionCenter {
    private static final TransactionCenter sInstance = new TransactionCenter();
    private final Map<String, TransactionObserver> observers = new HashMap<>();

    public static TransactionCenter getInstance() {
        return sInstance;
    }

    void register(String sessionId, TransactionObserver observer) {
        observers.put(sessionId, observer);
    }

    void unregister(String sessionId) {
        observers.remove(sessionId);
    }

    public void sendToRemote(String sessionId, String toAccount, List<Transaction> transactions) {
        StringBuilder data = new StringBuilder();
        for (Transaction t : transactions) {
            // Every packed step ends with ';', including the last one.
            data.append(t.pack()).append(';');
        }
        byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
        RTSManager.getInstance().sendData(new RTSTunData(sessionId, toAccount, bytes, bytes.length));
    }

    public void onReceive(String sessionId, String data) {
        TransactionObserver observer = observers.get(sessionId);
        // Data for a session with no registered view is dropped.
        if (observer == null) {
            return;
        }
        List<Transaction> transactions = new ArrayList<>();
        for (String step : data.split(";")) {
            // Skips the empty piece left by the trailing ';'.
            if (!step.isEmpty()) {
                transactions.add(Transaction.unpack(step));
            }
        }
        observer.onTransaction(transactions);
    }
}
