/*
 * Callback through which BillingManager reports whether any premium purchase was found.
 */
package com.melsalio.songbook;

interface IABFinishedListener {
    void onSetupFinished(boolean hasPurchasedPremium);
}
