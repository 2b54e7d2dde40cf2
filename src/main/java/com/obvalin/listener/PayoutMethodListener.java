package com.obvalin.listener;

import com.obvalin.model.PayoutDetails;

/**
 * Told when a payout method has been saved on the details screen (request 560).
 */
public interface PayoutMethodListener {
    /**
     * PayoutMethodFragment makes the transfer mode of these details the active one.
     */
    void payoutMethod(PayoutDetails payoutDetails);
}
