/*
 * Builds a TracksPresenter for a view by taking the manager from App and a player from
 * SuperpoweredDependencyFactory, which is added to the engine before the presenter receives it.
 */
package com.fendaro.SelfRap.feature_bits_tracks.tracks.di

import android.content.Context
import com.example.superpoweredengine.di.SuperpoweredDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation.TracksPresenter
import com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation.TracksView

class TracksDependencyFactory {

    fun provideTracksPresenter(
        view: TracksView,
        context: Context
    ): TracksPresenter {
        val manager = App.getManager(context)
        val madPlayer = SuperpoweredDependencyFactory().getMADPlayerInstance()
        val madEngine = SuperpoweredDependencyFactory().getMADEngineInstance()
        // The player is added to the engine here, so the presenter starts with a player already
        // attached.
        madEngine.addPlayer(madPlayer)

        return TracksPresenter(view, manager, madPlayer)
    }
}
