/*
 * Builds a MainPresenter for a given view, taking the ecosystem repository and the app's data
 * manager from the passed context.
 */
package com.fendaro.SelfRap.feature_bits_tracks.main.di

import android.content.Context

import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.feature_bits_tracks.main.presentation.MainPresenter
import com.fendaro.SelfRap.feature_bits_tracks.main.presentation.MainView

class MainDependencyFactory {

    /**
     * Each call builds a new presenter wired to the given view, so it is meant to be called once
     * per activity creation.
     */
    fun provideMainPresenter(view: MainView, context: Context): MainPresenter {
        val repository = EcosystemDependencyFactory.provideEcosystemRepository(context)
        val dataManager = App.getManager(context)

        return MainPresenter(view, repository, dataManager)
    }
}
