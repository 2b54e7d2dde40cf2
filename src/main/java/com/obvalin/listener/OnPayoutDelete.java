package com.obvalin.listener;

/**
 * Told when the saved payout method has been deleted on the server.
 */
public interface OnPayoutDelete {
    /**
     * PayoutMethodFragment calls this after clearing its own saved details.
     */
    void onPayoutDelete();
}
