package com.fendaro.SelfRap.feature_save.di

import android.content.Context

import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.feature_save.presentation.SavePresenter
import com.fendaro.SelfRap.feature_save.presentation.SaveView

// Simple DI for the save screen
class SaveDependencyFactory {

    /**
     * Builds a new presenter on every call; nothing is cached between screens.
     */
    fun provideSavePresenter(
        view: SaveView,
        context: Context
    ): SavePresenter {
        // Get necessary data manager.
        val manager = App.getManager(context)
        // The manager may be null, and the presenter treats every use of it as optional.
        return SavePresenter(view, manager)
    }
}
