/*
 * Callback receiving a list of Transaction objects, with no account argument.
 */
package com.branoro.avchat.rts.two.doodle;

import java.util.List;

public interface TransactionObserver {
    void onTransaction(List<Transaction> transactions);
}
