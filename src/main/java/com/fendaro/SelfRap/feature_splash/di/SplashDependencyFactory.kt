/*
 * Builds a SplashPresenter from repositories resolved through the application context. It also
 * hands the presenter the activity itself, which the presenter uses for connectivity checks and
 * releases in onDestroy.
 */
package com.fendaro.SelfRap.feature_splash.di

import android.app.Activity
import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.feature_splash.presentation.SplashPresenter
import com.fendaro.SelfRap.feature_splash.presentation.SplashView

class SplashDependencyFactory {
    fun provideSplashPresenter(view: SplashView, activity: Activity): SplashPresenter {
        val ecosystem = EcosystemDependencyFactory.provideEcosystemRepository(activity.applicationContext)
        val dataManager = App.getManager(activity.applicationContext)
        return SplashPresenter(view, ecosystem = ecosystem, activity = activity,
            dataManager = dataManager)
    }
}
