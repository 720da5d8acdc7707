/*
 * Builds one EcosystemRepository and caches it for the rest of the process, wiring it with private
 * shared preferences, purchase, ad, network and GDPR helpers. provideEcosystemRepository creates
 * the repository on its first call and returns that same instance on every later call. The private
 * provide functions run only during that first build, each constructing a new helper.
 */
package com.brimetor.ecosystem.di

import android.content.Context
import android.content.SharedPreferences

import com.obrinex.gdpr.GDPRManager
import com.brimetor.ecosystem.data.EcosystemRepository
import com.brimetor.ecosystem.data.SAdManagerHelper
import com.brimetor.ecosystem.data.SharedPref
import com.brimetor.ecosystem.data.gdpr.GdprHelper
import com.brimetor.ecosystem.data.network.InternetHelper
import com.brimetor.ecosystem.data.purchase.PurchaseManagerHelper

object EcosystemDependencyFactory {

    /**
     * Cached repository; null until the first provideEcosystemRepository call fills it.
     */
    private var ecosystemRepository: EcosystemRepository? = null

    /**
     * The context is used only on the first call to open preferences; later calls ignore it.
     */
    fun provideEcosystemRepository(context: Context): EcosystemRepository {
        if (ecosystemRepository == null) {
            ecosystemRepository = EcosystemRepository(
                provideSharedPref(provideSharedPreferences(context)),
                providePurchaseManagerHelper(),
                provideSAdManagerHelper(),
                provideInternetHelper(),
                GdprHelper(GDPRManager())
            )
        }
        // The cast is needed because a mutable property cannot be smart-cast to non-null, though
        // the field was set just above.
        return ecosystemRepository as EcosystemRepository
    }

    private fun provideSharedPref(sharedPreferences: SharedPreferences): SharedPref {
        return SharedPref(sharedPreferences)
    }

    private fun providePurchaseManagerHelper(): PurchaseManagerHelper {
        return PurchaseManagerHelper()
    }

    private fun provideSAdManagerHelper() = SAdManagerHelper()

    private fun provideInternetHelper() = InternetHelper()

    private fun provideSharedPreferences(context: Context): SharedPreferences {
        // Opens the private "ecosystem" preferences file that backs SharedPref.
        return context.getSharedPreferences("ecosystem", Context.MODE_PRIVATE)
    }
}
