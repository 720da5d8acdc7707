/*
 * Builds the studio and bits presenters by hand from app-wide accessors and other factories. For
 * the studio screen it takes five players and an engine, each from a freshly created
 * SuperpoweredDependencyFactory. It registers every player with the engine, wraps a new
 * RecordHelper in a StudioRepository, and passes all of these to StudioPresenter. For the bits
 * screen it reuses the activity as the item-click callback when the activity implements that
 * interface.
 */
package com.fendaro.SelfRap.feature_studio.di

import android.app.Activity
import android.content.Context

import com.example.superpoweredengine.di.SuperpoweredDependencyFactory
import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.Player
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitsMapper
import com.fendaro.SelfRap.feature_studio.bits.navigator.OnClickItemBitCallback
import com.fendaro.SelfRap.feature_studio.bits.presentation.BitsPresenter
import com.fendaro.SelfRap.feature_studio.bits.presentation.BitsView
import com.fendaro.SelfRap.feature_studio.studio.data.RecordHelper
import com.fendaro.SelfRap.feature_studio.studio.data.StudioRepository
import com.fendaro.SelfRap.feature_studio.studio.presentation.StudioPresenter
import com.fendaro.SelfRap.feature_studio.studio.presentation.StudioView

class StudioDependencyFactory {

    fun provideStudioPresenter(view: StudioView, context: Context): StudioPresenter {
        val manager = App.getManager(context)
        val ecosystemRepository = EcosystemDependencyFactory.provideEcosystemRepository(context)

        val player1 = SuperpoweredDependencyFactory().getMADPlayerInstance()
        val player2 = SuperpoweredDependencyFactory().getPlayer2()
        val player3 = SuperpoweredDependencyFactory().getPlayer3()
        val player4 = SuperpoweredDependencyFactory().getPlayer4()
        val player5 = SuperpoweredDependencyFactory().getPlayer5()
        val engine = SuperpoweredDependencyFactory().getMADEngineInstance()

        // Players are registered with the engine in the same order they are handed to the
        // presenter, player1 first.
        engine.addPlayer(player1)
        engine.addPlayer(player2)
        engine.addPlayer(player3)
        engine.addPlayer(player4)
        engine.addPlayer(player5)

        // Each call builds its own RecordHelper, so every presenter gets a separate recorder.
        val recordHelper = RecordHelper()
        val recordRepository = StudioRepository(recordHelper)
        return StudioPresenter(
            manager,
            view,
            ecosystemRepository,
            recordRepository,
            player1,
            player2,
            player3,
            player4,
            player5,
        )
    }

    fun provideBitsPresenter(view: BitsView, activity: Activity): BitsPresenter {
        // If the activity does not implement OnClickItemBitCallback, as? yields null, and the
        // presenter receives a null callback instead of the code throwing ClassCastException.
        val callback = activity as? OnClickItemBitCallback
        // Player, BitsMapper and the repository get the application context; only App.getManager
        // receives the activity itself.
        val ecosystemRepository = EcosystemDependencyFactory.provideEcosystemRepository(activity.applicationContext)
        val manager = App.getManager(activity)
        val player = Player.getInstance(activity.applicationContext)
        val bitsMapper = BitsMapper(activity.applicationContext)
        return BitsPresenter(view, ecosystemRepository, callback, manager, player, bitsMapper)
    }
}
