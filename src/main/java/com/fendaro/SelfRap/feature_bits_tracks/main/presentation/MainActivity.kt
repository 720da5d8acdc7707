/*
 * Hosts the main screen: a bottom navigation bar that switches between the bits and tracks
 * fragments, a studio record button and an ecosystem banner. The activity acts as a passive view.
 * onCreate builds the presenter, which calls back into initView to find the widgets and attach
 * listeners. onStart then hands the banner to the presenter, which picks the tab to show. Taps are
 * forwarded to the presenter, which swaps fragments or opens the studio through the MainView
 * methods.
 */
package com.fendaro.SelfRap.feature_bits_tracks.main.presentation

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brimetor.ecosystem.data.logEvent
import com.brimetor.ecosystem.offer.OfferActivity
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.bits.presentation.BitsFragment
import com.fendaro.SelfRap.feature_bits_tracks.main.di.MainDependencyFactory
import com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation.TracksFragment
import com.fendaro.SelfRap.feature_studio.studio.presentation.StudioActivity
import com.fendaro.SelfRap.shared_utils.toggleVisibilityBannerLayout

class MainActivity : AppCompatActivity(), MainView {

    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var ecosystemBanner: LinearLayout

    private lateinit var presenter: MainPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_screen)

        val dependencyFactory = MainDependencyFactory()
        presenter = dependencyFactory.provideMainPresenter(this, applicationContext)
        // Must run before onStart, because it triggers initView, which assigns the lateinit
        // ecosystemBanner that onStart reads.
        presenter.onCreate()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first, so the banner state and the shown tab are
        // checked again each time the activity comes back.
        presenter.onResume(ecosystemBanner)
    }

    override fun initView() {

        ecosystemBanner = findViewById(R.id.banner)

        val recordBitStudio = findViewById<ImageButton>(R.id.studio_record_button)
        recordBitStudio.setOnClickListener {
            presenter.onClickStudio(applicationContext)
        }

        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        // Returning true lets the bar mark the tapped item as selected, and false leaves the
        // selection unchanged for unknown items.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.bits -> {
                    // While this listener runs, selectedItemId still holds the previously selected
                    // item, which lets the presenter ignore taps on the active tab.
                    presenter.onClickBits(
                        R.id.bits,
                        bottomNavigationView.selectedItemId
                    )
                    true
                }
                R.id.tracks -> {
                    presenter.onClickTracks(
                        R.id.tracks,
                        bottomNavigationView.selectedItemId
                    )
                    true
                }
                else -> false
            }
        }
    }

    override fun showBitsScreen(): Int {
        // Each call creates a fresh fragment that replaces whatever is in the container, and the
        // returned value is commit's transaction identifier.
        return supportFragmentManager.beginTransaction()
            .replace(R.id.fragments_container, BitsFragment())
            .commit()
    }

    override fun showTracksScreen(): Int {
        return supportFragmentManager.beginTransaction()
            .replace(R.id.fragments_container, TracksFragment())
            .commit()
    }

    override fun setSelectedItemIdBits() {
        // Setting selectedItemId also fires the item-selected listener above, which routes back to
        // the presenter's onClickBits.
        bottomNavigationView.selectedItemId = R.id.bits
    }

    override fun setSelectedItemIdTracks() {
        bottomNavigationView.selectedItemId = R.id.tracks
    }

    override fun goToStudioScreen() {
        val studioIntent = Intent(this, StudioActivity::class.java)
        studioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // SINGLE_TOP keeps a second studio from stacking on top of one that is already at the top.
        studioIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(studioIntent)
    }

    override fun goToOffer() {
        startActivity(Intent(this, OfferActivity::class.java))
    }

    override fun toggleVisibilityEcosystemBanner(productPurchased: Boolean) {
        toggleVisibilityBannerLayout(
            ecosystemBanner,
            productPurchased,
            this.resources
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        logEvent("End_Session")
    }
}
