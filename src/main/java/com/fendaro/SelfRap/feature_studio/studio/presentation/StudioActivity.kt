/*
 * Studio screen as a passive view: it builds its presenter in onCreate, passes it every click,
 * touch, lifecycle step and permission answer, and carries out the presenter's calls to show,
 * hide, fill or navigate. Widget fields stay null until initView runs, and every use of them goes
 * through ?., so such a call made before that does nothing. The microphone permission is checked
 * or requested only when the presenter asks, and the result returns through one of four presenter
 * calls.
 */
package com.fendaro.SelfRap.feature_studio.studio.presentation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brimetor.ecosystem.offer.OfferActivity
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_mix.presentation.MixActivity
import com.fendaro.SelfRap.feature_studio.bits.navigator.OnClickItemBitCallback
import com.fendaro.SelfRap.feature_studio.bits.presentation.BitsDialogFragment
import com.fendaro.SelfRap.feature_studio.di.StudioDependencyFactory
import com.fendaro.SelfRap.shared_data.pojo.Record
import com.fendaro.SelfRap.shared_utils.FRAGMENT_TAG_STUDIO_BITS
import com.fendaro.SelfRap.shared_utils.KEY_TRACK_ID
import com.fendaro.SelfRap.shared_utils.alphaActive
import com.fendaro.SelfRap.shared_utils.alphaInactive
import com.fendaro.SelfRap.shared_utils.hide
import com.fendaro.SelfRap.shared_utils.onTouch
import com.fendaro.SelfRap.shared_utils.show

class StudioActivity : AppCompatActivity(R.layout.activity_studio), StudioView, OnClickItemBitCallback {
    /**
     * Created in onCreate and kept for the activity's life; onDestroy tells it the view is
     * destroyed but keeps the reference.
     */
    private var presenter: StudioPresenter? = null
    private var studioAdapter: StudioAdapter? = null
    private var bitPreview: ImageView? = null
    private var trackAmplitude: ImageView? = null
    private var timeline: ImageView? = null
    private var progressLine: View? = null
    private var trackMute: CheckBox? = null
    private var trackMuteView: View? = null
    private var trackTooltips: View? = null
    private var addRecord: View? = null
    private var done: View? = null
    private var repeat: View? = null
    private var playPause: ImageButton? = null
    private var recordTimer: View? = null
    private var timerTime: TextView? = null
    private var banner: View? = null

    /**
     * Registered as a field initialiser because an activity result launcher must be registered
     * before the activity is started; a granted answer also hands over this activity.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) presenter?.permissionGranted(this) else presenter?.permissionDenied()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = StudioDependencyFactory().provideStudioPresenter(this, this)
        presenter?.onViewCreated(this)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroyView()
    }

    /**
     * Back does not call super, so the activity only closes when the presenter calls
     * closeCurrentScreen.
     */
    override fun onBackPressed() {
        presenter?.onClickBack()
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { presenter?.onClickBack() }
        bitPreview = findViewById(R.id.bit_preview)
        findViewById<View>(R.id.show_bits).setOnClickListener { presenter?.onClickShowBits() }
        done = findViewById(R.id.done)
        done?.setOnClickListener { presenter?.onClickDone(this) }
        banner = findViewById(R.id.banner)
        banner?.setOnClickListener { presenter?.onClickPremiumBanner() }

        trackMute = findViewById(R.id.track_mute)
        // The click listener runs after the box has toggled, so the presenter gets the new checked
        // state.
        trackMute?.setOnClickListener { presenter?.onClickTrackMute(trackMute?.isChecked == true) }
        trackMuteView = findViewById(R.id.track_mute_view)
        trackTooltips = findViewById(R.id.track_tooltips)
        trackAmplitude = findViewById(R.id.track_amplitude)
        timeline = findViewById(R.id.timeline)

        // Each row callback gives the presenter the row position, plus the new mute or record
        // state for the first two.
        studioAdapter = StudioAdapter(
            { position, muteActive -> presenter?.onClickItemMuteRecord(position, muteActive) },
            { position, recordActive -> presenter?.onClickItemStartRecord(position, recordActive) },
            { position -> presenter?.onClickItemCross(position) }
        )
        findViewById<RecyclerView>(R.id.records_recycler).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = studioAdapter
        }
        addRecord = findViewById(R.id.add_record)
        addRecord?.setOnClickListener { presenter?.onClickAddRecord() }

        // The line follows the finger: the presenter adds the drag to the line's current margin.
        progressLine = findViewById(R.id.progress_line)
        // A null x is sent as 0; on move the current left margin goes with it, or null when the
        // params carry no margins.
        progressLine?.onTouch(
            actionDown = { x, _ -> presenter?.onTouchActionDown(x ?: 0f) },
            actionMove = { x, _ ->
                presenter?.onTouchActionMove(x ?: 0f, (progressLine?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin)
            }
        )

        repeat = findViewById(R.id.repeat)
        repeat?.setOnClickListener { presenter?.onClickRepeat() }
        playPause = findViewById(R.id.play_pause)
        playPause?.setOnClickListener { presenter?.onClickPlayPause() }
        recordTimer = findViewById(R.id.record_timer)
        recordTimer?.setOnClickListener { presenter?.onClickRecordTimer() }
        timerTime = findViewById(R.id.timer_time)
    }

    override fun checkPermission() {
        // When access is already granted no prompt is shown; otherwise the presenter is told
        // instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            presenter?.permissionAlreadyGranted(this)
        else presenter?.permissionNotYetGranted()
    }

    override fun requestPermission() = requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)

    /**
     * Forwards the chosen beat's path and image resource to the presenter together with this
     * activity.
     */
    override fun onBitSelected(bitPath: String, bitImageResourcesId: Int) =
        presenter?.onBitSelected(this, bitPath, bitImageResourcesId)

    override fun checkedMuteView(checked: Boolean) {
        // Setting isChecked from code does not run the click listener, so this does not call back
        // into the presenter.
        trackMute?.isChecked = checked
    }

    override fun showPlayerPauseIcon() = playPause?.setImageResource(R.drawable.ic_pause)

    override fun showPlayerPlayIcon() = playPause?.setImageResource(R.drawable.ic_play)

    override fun showText(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override fun showRecordTimer() = recordTimer?.show()

    override fun hideRecordTimer() = recordTimer?.hide()

    /**
     * The offer opens on top of the studio, which stays in the back stack.
     */
    override fun goToOffer() = startActivity(Intent(this, OfferActivity::class.java))

    override fun closeCurrentScreen() = finish()

    /**
     * Mix receives the track id under KEY_TRACK_ID; the studio stays open beneath it unless the
     * presenter closes it.
     */
    override fun goToMixActivity(id: String) =
        startActivity(Intent(this, MixActivity::class.java).putExtra(KEY_TRACK_ID, id))

    override fun showTrackTooltips() = trackTooltips?.show()

    override fun hideTrackTooltips() = trackTooltips?.hide()

    /**
     * Shown under FRAGMENT_TAG_STUDIO_BITS, the tag hideListOfTracks looks the dialog up by.
     */
    override fun showListOfTracks() = BitsDialogFragment().show(supportFragmentManager, FRAGMENT_TAG_STUDIO_BITS)

    override fun hideListOfTracks() =
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_STUDIO_BITS) as? BitsDialogFragment)?.dismiss()

    override fun setListOfRecords(listOfRecords: List<Record>) {
        studioAdapter?.content = listOfRecords
    }

    override fun showRepeatActive() = repeat?.alphaActive()

    override fun showRepeatInactive() = repeat?.alphaInactive()

    override fun showMuteView() = trackMuteView?.show()

    override fun hideMuteView() = trackMuteView?.hide()

    /**
     * A disabled box takes no clicks, so no mute change reaches the presenter while it is
     * disabled.
     */
    override fun enableMuteView(enabled: Boolean) {
        trackMute?.isEnabled = enabled
    }

    override fun setTimeline(image: Bitmap) {
        timeline?.setImageBitmap(image)
    }

    override fun setBitPreview(previewId: Int) = bitPreview?.setImageResource(previewId)

    /**
     * The params are changed in place and then set back, because setLayoutParams requests a new
     * layout; writing the margin alone would not move the line.
     */
    override fun moveProgressLine(leftMargin: Int) {
        (progressLine?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.leftMargin = leftMargin
            progressLine?.layoutParams = it
        }
    }

    override fun showTimerTime() = timerTime?.show()

    override fun hideTimerTime() = timerTime?.hide()

    override fun setTimerTime(time: String) {
        timerTime?.text = time
    }

    override fun setTrackAmplitude(image: Bitmap) = trackAmplitude?.setImageBitmap(image)

    override fun showAddRecordView() = addRecord?.show()

    override fun hideAddRecordView() = addRecord?.hide()

    override fun showAdsBanner() = banner?.show()

    override fun hideAdsBanner() = banner?.hide()

    // Done stays clickable while empty, so a tap can tell that there is no take yet.
    override fun showDoneView() = done?.alphaActive()

    override fun hideDoneView() = done?.alphaInactive()
}
