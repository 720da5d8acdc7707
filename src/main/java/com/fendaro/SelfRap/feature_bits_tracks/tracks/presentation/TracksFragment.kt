/*
 * Acts as the passive view of the tracks screen: it builds its TracksPresenter when the view is
 * created, then forwards lifecycle events, taps and seek-bar drags to it. The presenter answers
 * through the TracksView methods, which update the list, the track counter, the empty state, the
 * mini player and the delete dialog, and which open other screens. tracksAdapter and deleteDialog
 * are lateinit and are set only in initView. initView must therefore run before setListOfTracks,
 * showDeleteDialog or hideDeleteDialog, or those calls throw. The nullable view fields make the
 * other calls do nothing when their view was not found.
 */
package com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.tracks.di.TracksDependencyFactory
import com.fendaro.SelfRap.feature_settings.presentation.SettingsActivity
import com.fendaro.SelfRap.feature_studio.studio.presentation.StudioActivity
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_utils.hide
import com.fendaro.SelfRap.shared_utils.onProgressChanged
import com.fendaro.SelfRap.shared_utils.show

class TracksFragment :
    Fragment(R.layout.fragment_tracks),
    TracksView {

    private lateinit var presenter: TracksPresenter

    // recycler
    private lateinit var tracksAdapter: TracksAdapter
    private var tracksRecyclerView: RecyclerView? = null
    private var layoutEmptyTracks: ConstraintLayout? = null

    // player
    private var playerContainer: View? = null
    private var playerTitle: TextView? = null
    private var playerPlayPause: ImageButton? = null
    private var playerSeekBar: SeekBar? = null

    private var numberOfTracks: TextView? = null
    private lateinit var deleteDialog: AlertDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new presenter is built each time the view is created, and it gets its own player from
        // the factory.
        presenter = TracksDependencyFactory().provideTracksPresenter(this, requireContext())
        presenter.onViewCreated()
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()

        presenter.onPause()
    }

    override fun initView() {
        numberOfTracks = view?.findViewById(R.id.count_tracks)

        view?.findViewById<ImageButton>(R.id.settings_button)?.setOnClickListener {
            presenter.onClickSettings()
        }

        // Every row callback passes the adapter position, and play/pause also passes the context,
        // which is read at the moment of the tap.
        tracksAdapter = TracksAdapter(
            { position -> presenter.onClickPlayPause(position, requireContext()) },
            { position -> presenter.onClickOptions(position) },
            { position -> presenter.onTitleClick(position) }
        )
        tracksRecyclerView = view?.findViewById(R.id.track_recycler)
        tracksRecyclerView?.layoutManager = LinearLayoutManager(context)
        tracksRecyclerView?.adapter = tracksAdapter

        layoutEmptyTracks = view?.findViewById(R.id.empty_constrain)

        playerContainer = view?.findViewById(R.id.player)
        playerTitle = view?.findViewById(R.id.title)
        // This lookup searches inside playerContainer because item_track rows use the same
        // play_pause id, so a search from the root could return a row's button instead.
        playerPlayPause = playerContainer?.findViewById(R.id.play_pause)
        playerPlayPause?.setOnClickListener { presenter.onClickPlayerPlayPause() }

        playerSeekBar = view?.findViewById(R.id.sound_progress)

        // Only changes made by the user are forwarded, so progress set by the presenter does not
        // seek the track again.
        playerSeekBar?.onProgressChanged { progress, fromUser ->
            if (fromUser) presenter.onProgressChanged(progress)
        }

        // delete dialog
        val builder = AlertDialog.Builder(context)
        // The layout is inflated with no parent because the dialog hosts it through setView.
        val deleteLayout = layoutInflater.inflate(R.layout.dialog_delete_track, null)
        builder.setView(deleteLayout)
        // The dialog is created once and reused, and showDeleteDialog and hideDeleteDialog only
        // show and dismiss this same instance.
        deleteDialog = builder.create()

        // Neither dialog button passes a position, so the delete relies on the state the presenter
        // keeps from onClickOptions.
        deleteLayout.findViewById<TextView>(R.id.delete_button).setOnClickListener {
            presenter.onClickDeleteTrack()
        }

        deleteLayout.findViewById<TextView>(R.id.cancel_delete).setOnClickListener {
            presenter.onClickCancelDelete()
        }
    }

    override fun setListOfTracks(tracks: ArrayList<Track>) {
        // This goes through the adapter's setter, so every row is rebound with the new list.
        tracksAdapter.listOfTracks = tracks
    }

    override fun setTheNumberOfTracks(value: String) {
        numberOfTracks?.text = value
    }

    /**
     * Returns null and does nothing if the layout was not found; the same holds for the other
     * safe-call view methods below.
     */
    override fun showEmptyLayout() = layoutEmptyTracks?.show()

    override fun hideEmptyLayout() = layoutEmptyTracks?.hide()

    override fun showDeleteDialog() {
        deleteDialog.show()
    }

    override fun hideDeleteDialog() {
        deleteDialog.dismiss()
    }

    override fun showPlayer() = playerContainer?.show()

    override fun hidePlayer() = playerContainer?.hide()

    override fun showPlayerPlayImage() = playerPlayPause?.setImageResource(R.drawable.ic_mini_player_play)

    override fun showPlayerPauseImage() = playerPlayPause?.setImageResource(R.drawable.ic_mini_player_pause)

    override fun goToSettingsScreen() {
        startActivity(Intent(context, SettingsActivity::class.java))
    }

    override fun setPlayerProgress(value: Int) {
        playerSeekBar?.progress = value
    }

    override fun setPlayerMaxValue(value: Int) {
        playerSeekBar?.max = value
    }

    override fun setPlayerTitle(value: String) {
        playerTitle?.text = value
    }

    override fun goToStudioScreen() {
        startActivity(Intent(requireContext(), StudioActivity::class.java))
    }

    override fun showText(text: String) {
        // requireActivity throws when the fragment is not attached, so the presenter may call this
        // only while it is attached.
        Toast.makeText(requireActivity().applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
