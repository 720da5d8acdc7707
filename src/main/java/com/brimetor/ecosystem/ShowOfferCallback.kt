package com.brimetor.ecosystem

/**
 * Told by the purchase flow while an offer screen is open.
 */
interface ShowOfferCallback {
    /**
     * closeOffer follows a completed purchase, and purchaseCancel a cancelled one.
     */
    fun closeOffer()
    fun purchaseCancel()
}
