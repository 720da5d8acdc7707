package com.brimetor.ecosystem

/**
 * Registered by the screen on top; navigateToOffer opens the offer when an offer place is set.
 */
interface OfferNavigator {
    fun onStartOfferClosed()
    fun navigateToStartOffer()
    /**
     * Called by EcosystemRepository.setOfferPlace after the place is stored.
     */
    fun navigateToOffer()
}
