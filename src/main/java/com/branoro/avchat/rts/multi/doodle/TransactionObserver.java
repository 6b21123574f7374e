/*
 * Callback receiving an account string together with a list of Transaction objects.
 */
package com.branoro.avchat.rts.multi.doodle;

import java.util.List;

public interface TransactionObserver {
    void onTransaction(String account, List<Transaction> transactions);
}
