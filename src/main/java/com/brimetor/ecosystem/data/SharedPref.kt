/*
 * Keeps the two flags as booleans in the given SharedPreferences under fixed keys; each set writes
 * with apply, which changes the in-memory value at once and saves to disk in the background.
 */
package com.brimetor.ecosystem.data

import android.content.SharedPreferences

/**
 * Purchase and trial flags; both read false until the purchase manager reports otherwise.
 */
class SharedPref(private val preferences: SharedPreferences) {

    var isProductPurchased: Boolean
        get() = preferences.getBoolean(KEY_PURCHASED, false)
        set(value) = preferences.edit().putBoolean(KEY_PURCHASED, value).apply()

    var isTrialActive: Boolean
        get() = preferences.getBoolean(KEY_TRIAL, false)
        set(value) = preferences.edit().putBoolean(KEY_TRIAL, value).apply()

    private companion object {
        const val KEY_PURCHASED = "product_purchased"
        const val KEY_TRIAL = "trial_active"
    }
}
