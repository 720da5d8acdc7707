/*
 * Gets the purchase and trial flags from EcosystemRepository after each is stored.
 */
package com.brimetor.ecosystem.data

interface PurchasedCallback {
    fun subscriptionPurchased(productPurchased: Boolean)
    fun isTrialActive(trialActive: Boolean)
}
