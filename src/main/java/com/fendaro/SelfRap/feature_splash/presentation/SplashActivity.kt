/*
 * Shows the splash screen and carries out the SplashPresenter's navigation. onCreate builds the
 * presenter and starts sample loading through it, and lifecycle calls are forwarded to it. The
 * view methods open the main screen or start offer, or finish this activity.
 */
package com.fendaro.SelfRap.feature_splash.presentation

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brimetor.ecosystem.data.logEvent
import com.brimetor.ecosystem.start_offer.StartOfferActivity
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.main.presentation.MainActivity
import com.fendaro.SelfRap.feature_splash.di.SplashDependencyFactory
import com.fendaro.SelfRap.shared_utils.delay
import com.fendaro.SelfRap.shared_utils.hide
import kotlinx.coroutines.cancel

class SplashActivity : AppCompatActivity(), SplashView {
    private var presenter: SplashPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val dependencyFactory = SplashDependencyFactory()
        presenter = dependencyFactory.provideSplashPresenter(this, this)
        presenter?.onCreate(this)
    }

    override fun onStart() {
        super.onStart()
        // These events are logged on every onStart, not only on first launch.
        logEvent("Start_Session")
        logEvent("Init_Balance")
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter drop its view, activity and policy listener, so later loading
        // callbacks do nothing.
        presenter?.onDestroy()
    }

    override fun goToMainScreen() =
        startActivity(Intent(this, MainActivity::class.java))

    override fun goToStartOffer() =
        startActivity(Intent(this, StartOfferActivity::class.java))

    override fun closeCurrentScreen() {
        finish()
    }

    override fun hidePreviewImage() {
        val imagePreview = findViewById<ImageView>(R.id.preview)
        imagePreview.hide()
    }

    override fun delayStart() {
        // Runs presenter.delayStart on this activity's lifecycleScope, with 1000 and repeat
        // enabled. The presenter ends it through delayStop once a connection is found.
        delay(lifecycleScope, 1000, onRepeat = true) {
            presenter?.delayStart()
        }
    }

    override fun delayStop() {
        // Cancels the whole lifecycleScope, so every coroutine in it stops, not only the delay
        // started above.
        lifecycleScope.cancel()
    }
}
