/*
 * Builds the mix screen's presenter together with its audio setup. It gets the manager from App
 * through the given context and creates five players and one engine, each from a fresh
 * SuperpoweredDependencyFactory. It registers all five players with the engine, then hands the
 * view, manager and players to MixPresenter; the engine itself is not passed on.
 */
package com.fendaro.SelfRap.feature_mix.di

import android.content.Context

import com.example.superpoweredengine.di.SuperpoweredDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.feature_mix.presentation.MixPresenter
import com.fendaro.SelfRap.feature_mix.presentation.MixView

class MixDependencyFactory {
    fun provideMixPresenter(
        view: MixView,
        context: Context
    ): MixPresenter {
        val manager = App.getManager(context)

        val player1 = SuperpoweredDependencyFactory().getMADPlayerInstance()
        val player2 = SuperpoweredDependencyFactory().getPlayer2()
        val player3 = SuperpoweredDependencyFactory().getPlayer3()
        val player4 = SuperpoweredDependencyFactory().getPlayer4()
        val player5 = SuperpoweredDependencyFactory().getPlayer5()
        val engine = SuperpoweredDependencyFactory().getMADEngineInstance()

        // Players are registered in order player1 to player5, all before the presenter is
        // constructed.
        engine.addPlayer(player1)
        engine.addPlayer(player2)
        engine.addPlayer(player3)
        engine.addPlayer(player4)
        engine.addPlayer(player5)

        return MixPresenter(
            view,
            manager,
            player1,
            player2,
            player3,
            player4,
            player5
        )
    }
}
