package com.baidu.game.publish.base.order;

/**
 * Told by CashOrderRecovery.recover how a saved pending order ended.
 */
public interface RecoveryCallback {

    /** No usable order was saved. */
    void onNoPendingOrder();

    /** The saved order was checked with the server, reported and cleared. */
    void onRecoveryDone();
}
