/*
 * Hosts the settings screen as the view half of a presenter pair. onCreate builds the presenter
 * and hands it control, and the presenter calls back into initView to bind the click listeners.
 * Every click is forwarded to the presenter, which decides whether to show the premium block, open
 * a web page or close the screen.
 */
package com.fendaro.SelfRap.feature_settings.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_settings.di.SettingsDependencyFactory
import com.fendaro.SelfRap.shared_utils.invisible
import com.fendaro.SelfRap.shared_utils.show

class SettingsActivity : AppCompatActivity(), SettingsView {
    private var presenter: SettingsPresenter? = null
    private var premiumView: ConstraintLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val dependencyFactory = SettingsDependencyFactory()
        presenter = dependencyFactory.provideSettingsPresenter(this, applicationContext)
        // This must come after setContentView, because presenter.onCreate calls back into
        // initView, whose findViewById lookups need the inflated layout.
        presenter?.onCreate()
    }

    override fun onResume() {
        super.onResume()
        // Purchase state is re-checked each time the screen returns to the foreground, so the
        // premium block reflects a purchase completed while the screen was paused.
        presenter?.onResume()
    }

    override fun initView() {
        premiumView = findViewById(R.id.premium_container)
        premiumView?.setOnClickListener { presenter?.onClickPremium() }
        findViewById<ImageButton>(R.id.back)
            .setOnClickListener { presenter?.onClickBack() }
        findViewById<TextView>(R.id.privacy_policy)
            .setOnClickListener { presenter?.onClickPrivacyPolicy() }
        findViewById<TextView>(R.id.terms_of_use)
            .setOnClickListener { presenter?.onClickTermsOfUse() }
    }

    override fun goToSiteByUri(uri: Uri) = startActivity(Intent(Intent.ACTION_VIEW, uri))

    override fun showPremiumView() = premiumView?.show()

    override fun hidePremiumView() = premiumView?.invisible()

    override fun goToBack() {
        finish()
    }
}
