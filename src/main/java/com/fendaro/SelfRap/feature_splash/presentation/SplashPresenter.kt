/*
 * Decides when the splash screen may leave. It checks how many samples are stored, downloads and
 * saves more when there are too few, and then navigates. Navigation is held back while the
 * ecosystem policy listener reports the policy screen open, and it resumes when that screen
 * closes. The gdprOpened and needCloseScreen flags are shared between the listener and
 * goToNextScreen.
 */
package com.fendaro.SelfRap.feature_splash.presentation

import android.app.Activity
import android.util.Log
import com.brimetor.ecosystem.data.EcosystemRepository
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.shared_data.MediaHelper
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Sample
import com.fendaro.SelfRap.shared_data.pojo.SampleList
import com.fendaro.SelfRap.shared_data.rest.listener.OnLoadListener

class SplashPresenter(
    private var view: SplashView?,
    private val ecosystem: EcosystemRepository,
    private var activity: Activity?,
    private val dataManager: Manager?
) {
    private var gdprOpened: Boolean = false
    private var needCloseScreen: Boolean = false

    fun onCreate(activity: Activity) {
        ecosystem.initPurchaseManager(activity)
        // The first callback marks the policy screen as open. The second clears it and performs
        // any navigation that goToNextScreen deferred in the meantime.
        ecosystem.setPolicyListener({
            gdprOpened = true
        }, {
            gdprOpened = false
            if (needCloseScreen) goToNextScreen()
        })
        val samples = dataManager?.getAllSamples() ?: arrayListOf()
        if (samples.isEmpty()) {
            loadAudioSamples()
        } else {
            // Six or fewer stored samples count as incomplete: with 4 stored, samples are
            // reloaded, while with 7 the screen goes straight on.
            if (samples.size <= 6) {
                loadAudioSamples()
                return
            }
            goToNextScreen()
        }
    }

    fun onResume() {
    }

    fun onDestroy() {
        // Clearing these turns later async callbacks and goToNextScreen into no-ops on the view.
        activity = null
        view = null
        ecosystem.removePolicyListener()
    }

    fun delayStart() {
        // This requires the activity to still be set, so it must not run after onDestroy.
        if (ecosystem.isInternetConnect(activity?.applicationContext!!)) {
            loadBits()
            view?.delayStop()
        }
    }

    private fun loadBits() {
        val samples = dataManager?.getAllSamples() ?: arrayListOf()
        if (samples.size <= 6) loadAudioSamples()
    }

    private fun loadAudioSamples() {
        val samplesFinal = ArrayList<Sample>()
        // Free samples are added first, so a failed download still saves them and moves on.
        samplesFinal.addAll(MediaHelper.addFreeSamples())
        dataManager?.getSamples(object : OnLoadListener<SampleList> {
            override fun onLoadSuccess(result: SampleList?) {
                Log.d("Splash Screen", "Success. Result size ${result?.samples?.size}")
                result?.samples?.forEach { sample ->
                    sample.type = "server"
                    // These two server samples are skipped; the return only ends the current
                    // forEach iteration.
                    if (sample.name == "World" || sample.name == "Baby, The World Is Ours") return@forEach
                    samplesFinal.add(sample)
                }
                addIconAndSave(samplesFinal)
            }

            override fun onLoadFailure(errorMessage: String) {
                Log.d("Splash Screen", "Error message = $errorMessage")
                addIconAndSave(samplesFinal)
            }
        })
    }

    private fun addIconAndSave(samples: List<Sample>) {
        samples.forEach {
            // Genres not listed fall back to the cover background.
            when (it.genre.name) {
                "Crunk" -> it.pic = R.drawable.crunk
                "East Coast" -> it.pic = R.drawable.east_coast
                "Gangsta" -> it.pic = R.drawable.gangsta
                "Hip-Hop" -> it.pic = R.drawable.hip_hop
                "Latina" -> it.pic = R.drawable.latina
                "Old School" -> it.pic = R.drawable.old_school
                "R&B" -> it.pic = R.drawable.rnb
                "Trap" -> it.pic = R.drawable.trap
                "Underground" -> it.pic = R.drawable.underground
                "West Coast" -> it.pic = R.drawable.west_coast
                "Acapella" -> it.pic = R.drawable.none_sample_pic
                else -> it.pic = R.drawable.cover_bg
            }
            dataManager?.addSample(it)
        }
        goToNextScreen()
    }

    private fun goToNextScreen() {
        if (gdprOpened) {
            needCloseScreen = true
            return
        }
        view?.goToMainScreen()
        // The main screen is started first, so the start offer, when shown, sits above it in the
        // back stack.
        if (!ecosystem.isProductPurchased()) view?.goToStartOffer()
        view?.closeCurrentScreen()
    }
}
