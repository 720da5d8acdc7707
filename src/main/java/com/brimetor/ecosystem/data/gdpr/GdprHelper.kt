/*
 * Passes GDPRManager policy events on to two plain callbacks and exposes the policy URLs, with a
 * null URL returned as an empty string. setPolicyListener must run before removePolicyListener,
 * because policyListener is lateinit and reading it earlier throws.
 */
package com.brimetor.ecosystem.data.gdpr

import com.obrinex.gdpr.GDPRManager
import com.obrinex.gdpr.PolicyListener

class GdprHelper(private val gdprManager: GDPRManager) {

    private lateinit var policyListener: PolicyListener

    fun setPolicyListener(onPolicyOpened: () -> Unit, onPolicyClosed: () -> Unit) {
        // Only the shown and accepted events are passed on. Each call overwrites the field, so
        // removePolicyListener detaches only the most recent listener.
        policyListener = object : PolicyListener {
            override fun onPolicyReady() {}
            override fun onPolicyShown() {
                onPolicyOpened()
            }

            override fun onPolicyAccepted(reason: String?) {
                onPolicyClosed()
            }

            override fun onPolicyRevoked(reason: String?) {}
            override fun onPolicyError(reason: String?) {}
        }

        gdprManager.addPolicyListener(policyListener)
    }

    fun removePolicyListener() {
        gdprManager.removePolicyListener(policyListener)
    }

    fun getPrivacyUrl(): String {
        return gdprManager.privacyUrl ?: ""
    }

    fun getTosUrl(): String {
        return gdprManager.tosUrl ?: ""
    }
}
