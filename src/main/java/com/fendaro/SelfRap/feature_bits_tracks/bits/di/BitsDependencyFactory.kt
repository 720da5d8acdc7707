/*
 * Builds a BitsPresenter by joining the given view with the app's data manager, the ecosystem
 * repository, the player and a new BitsMapper, all from the same context.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits.di

import android.content.Context

import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.Player
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitsMapper
import com.fendaro.SelfRap.feature_bits_tracks.bits.presentation.BitsPresenter
import com.fendaro.SelfRap.feature_bits_tracks.bits.presentation.BitsView

class BitsDependencyFactory {
    fun provideBitsPresenter(view : BitsView, context: Context): BitsPresenter {
        // The !! throws if App.getManager returns null for this context.
        return BitsPresenter(
            dataManager = App.getManager(context)!!,
            ecosystem = EcosystemDependencyFactory.provideEcosystemRepository(context),
            view = view,
            player = Player.getInstance(context),
            bitsMapper = BitsMapper(context)
        )
    }
}
