/*
 * Builds a SettingsPresenter, wiring in the ecosystem repository and the app-wide data manager,
 * both looked up from the given context.
 */
package com.fendaro.SelfRap.feature_settings.di

import android.content.Context
import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.feature_settings.presentation.SettingsPresenter
import com.fendaro.SelfRap.feature_settings.presentation.SettingsView

class SettingsDependencyFactory {
    fun provideSettingsPresenter(view: SettingsView, context: Context): SettingsPresenter {
        val ecosystem = EcosystemDependencyFactory.provideEcosystemRepository(context)
        val dataManager = App.getManager(context)
        // The manager may come back null, which the presenter tolerates through safe calls.
        return SettingsPresenter(view, ecosystem = ecosystem, dataManager = dataManager)
    }
}
