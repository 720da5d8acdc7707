/*
 * Hosts the mix screen and acts as the MixView that MixPresenter drives. onCreate builds the
 * presenter through MixDependencyFactory and hands it the track id from the launching intent,
 * while onPause and onDestroy are forwarded to it. Widgets are looked up only in initView and stay
 * null until then, so every view override uses safe calls and does nothing before that point. User
 * input goes one way to the presenter, and the presenter pushes state back through the setter
 * overrides.
 */
package com.fendaro.SelfRap.feature_mix.presentation

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_mix.di.MixDependencyFactory
import com.fendaro.SelfRap.feature_save.presentation.SaveActivity
import com.fendaro.SelfRap.shared_utils.CustomSeekBar
import com.fendaro.SelfRap.shared_utils.KEY_TRACK_ID
import com.fendaro.SelfRap.shared_utils.alphaActive
import com.fendaro.SelfRap.shared_utils.alphaInactive
import com.fendaro.SelfRap.shared_utils.onProgressChanged

class MixActivity : AppCompatActivity(R.layout.activity_mix), MixView {
    /**
     * Created in onCreate; every callback goes through a safe call, so an event arriving while
     * this is null is ignored.
     */
    private var presenter: MixPresenter? = null
    private var playerProgress: SeekBar? = null
    private var playPause: ImageButton? = null
    private var save: Button? = null
    private var repeat: ImageButton? = null
    private var trackWave: LinearLayout? = null
    private var timeline: ImageView? = null
    private var amplitude: ImageView? = null
    private var progressDialog: AlertDialog? = null
    private var titleProgressDialog: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val trackId = intent.getStringExtra(KEY_TRACK_ID)

        // The activity is passed both as the MixView and as the Context from which the factory
        // gets the manager.
        presenter = MixDependencyFactory()
            .provideMixPresenter(
                this,
                this
            )

        // The track id may be null if the launching intent carried no KEY_TRACK_ID extra; it is
        // passed on unchecked.
        presenter?.onCreate(
            trackId,
            this
        )
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The navigation click only notifies the presenter; the activity finishes through
        // closeScreen.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter?.onClickBack()
            }
        })

        playerProgress = findViewById(R.id.progress_sound)
        // Only changes whose isModified flag is true reach the presenter as a seek; changes with
        // the flag false are dropped.
        playerProgress?.onProgressChanged { position, isModified ->
            if (isModified) presenter?.onTrackProgressChanged(position)
        }

        playPause = findViewById(R.id.play_pause)
        playPause?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter?.onClickPlayPause()
            }
        })

        save = findViewById(R.id.save)
        save?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter?.onClickSave(this@MixActivity, this@MixActivity)
            }
        })

        // Crossfade slider controls the volume balance of the mix
        val volume = findViewById<CustomSeekBar>(R.id.cross)
        // Unlike the playback bar, every change is forwarded whatever its isModified flag.
        volume.onProgressChanged { progress, isModified ->
                presenter?.onVolumeChanged(progress)
        }

        repeat = findViewById(R.id.repeat)
        repeat?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter?.onClickRepeat()
            }
        })

        trackWave = findViewById(R.id.wave_track)
        timeline = findViewById(R.id.timeline)
        amplitude = findViewById(R.id.amplitude)

        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater

        // Inflated with no parent because the dialog attaches it through setView.
        val dialogView = inflater.inflate(R.layout.dialog_progress_mix, null)
        dialogBuilder.setView(dialogView)

        progressDialog = dialogBuilder.create()
        // Not cancelable, so back presses and outside taps leave it open; it closes only through
        // hideProgressDialog.
        progressDialog?.setCancelable(false)

        // The title is looked up in the inflated dialog view, since it is not part of the activity
        // layout.
        titleProgressDialog = dialogView?.findViewById(R.id.title)
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * The id is forwarded as given, so a null id reaches the save screen as a null extra.
     */
    override fun goToSaveActivity(id: String?) {
        val intent = Intent(this, SaveActivity::class.java).apply {
            // The same KEY_TRACK_ID key that this screen reads is used to hand the id to the
            // save screen.
            putExtra(KEY_TRACK_ID, id)
        }
        startActivity(intent)
    }

    override fun setPlayerMaxValue(value: Int) {
        // SeekBar clamps progress to its range; with max 100, setPlayerProgress(150) shows 100.
        playerProgress?.max = value
    }

    override fun setPlayerProgress(value: Int) {
        playerProgress?.progress = value
    }

    override fun showPlayerPlayIcon() =
        playPause?.setImageResource(R.drawable.ic_play)

    override fun showPlayerPauseIcon() =
        playPause?.setImageResource(R.drawable.ic_pause)

    override fun showRepeatActive() =
        repeat?.alphaActive()

    override fun showRepeatInactive() =
        repeat?.alphaInactive()

    override fun setTimeline(image: Bitmap) =
        timeline?.setImageBitmap(image)

    override fun setAmplitude(image: Bitmap) =
        amplitude?.setImageBitmap(image)

    override fun clearImage() {
        // The as? cast yields null for an empty view or a drawable that is not a BitmapDrawable,
        // so those are skipped. The ImageViews keep pointing at the recycled bitmaps, so new
        // images must be set before they are drawn again.
        val drawableTimeline = timeline?.drawable as? BitmapDrawable
        val bitmapTimeline = drawableTimeline?.getBitmap()
        bitmapTimeline?.recycle()

        val drawableAmplitude = amplitude?.drawable as? BitmapDrawable
        val bitmapAmplitude = drawableAmplitude?.getBitmap()
        bitmapAmplitude?.recycle()
    }

    override fun showProgressDialog() =
        progressDialog?.show()

    override fun hideProgressDialog() =
        progressDialog?.dismiss()

    override fun setTitleToProgressDialog(value: String) {
        titleProgressDialog?.text = value
    }

    override fun setProgressImage(image: Drawable) {
        // Replaces the whole thumb drawable of the playback bar rather than tinting it.
        playerProgress?.thumb = image
    }
}
