/*
 * Shows the screen where a recorded track gets its name and cover image before saving, and acts as
 * a passive view for SavePresenter. onCreate reads the track id from the intent, builds the
 * presenter and hands the id over; the presenter then calls back into initView and setTrackName.
 * Clicks are forwarded to the presenter, which decides whether to open the image chooser or ask
 * for storage permission. The permission answer and the chooser result both come back through this
 * activity and are passed on to the presenter, which then shows the preview through
 * showTrackPreview.
 */
package com.fendaro.SelfRap.feature_save.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_save.di.SaveDependencyFactory
import com.fendaro.SelfRap.shared_utils.KEY_TRACK_ID

class SaveActivity : AppCompatActivity(R.layout.activity_result), SaveView {

    companion object {
        const val PICK_IMAGE_REQUEST_CODE = 1
        const val PERMISSION_REQUEST_CODE = 2
    }

    private var presenter: SavePresenter? = null
    private var trackPreview: ImageButton? = null
    private var trackName: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val trackId = intent.getStringExtra(KEY_TRACK_ID)
        // The presenter must exist before the next line, because its onCreate calls initView and
        // setTrackName back on this activity.
        presenter = SaveDependencyFactory().provideSavePresenter(this, applicationContext)
        presenter?.onCreate(trackId, this)
    }

    override fun initView() {
        // Runs from presenter.onCreate, so the fields below are null until then and every use of
        // them goes through safe calls.
        findViewById<ImageButton>(R.id.back).setOnClickListener {
            presenter?.onClickBack()
        }
        trackPreview = findViewById(R.id.load_pic_button)
        trackPreview?.setOnClickListener { presenter?.onClickPickImage(this) }
        trackName = findViewById(R.id.title_track_edit)
        findViewById<Button>(R.id.save_button)?.setOnClickListener {
            // The raw Editable is passed on; null or empty text is turned into the default name by
            // the presenter.
            presenter?.onClickSave(trackName?.text)
        }
    }

    override fun closeScreen() {
        finish()
    }

    override fun setTrackName(value: String) {
        // The default name goes into the hint, not the text, so an untouched field stays empty and
        // saving falls back to that same default.
        trackName?.hint = value
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded only for a picked image; a cancelled pick keeps the preview as it was.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            presenter?.imageReady(data, this)
        }
    }

    override fun showTrackPreview(uri: Uri?) {
        // Skipped if initView has not run yet and the button was never looked up.
        trackPreview?.let {
            Glide
                .with(this)
                .load(uri)
                .centerCrop()
                .into(it)
        }
    }

    override fun pickImage() {
        Log.d("SaveActivity", "pickImage()")
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        val intentChooser = Intent.createChooser(
            intent,
            "Select Picture"
        )
        // This request code is what onActivityResult matches before handing the result to the
        // presenter.
        startActivityForResult(intentChooser, PICK_IMAGE_REQUEST_CODE)
    }

    override fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        when (requestCode) {
            // Results for any other request code are ignored.
            PERMISSION_REQUEST_CODE -> presenter?.onRequestPermissionResult(
                grantResults
            )
        }
    }
}
