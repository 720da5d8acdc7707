/*
 * Opens SaveActivity for a stored track and checks the default name, the picture picked for the
 * preview, and what pressing save stores. The picture picker is answered with a file URI through
 * Robolectric's activity result, and the main looper is drained so the picture is handled before
 * save is pressed.
 */
package com.fendaro.SelfRap.feature_save

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_save.presentation.SaveActivity
import com.fendaro.SelfRap.feature_studio.manager
import com.fendaro.SelfRap.feature_studio.storeTrack
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SaveActivityTest {
    /**
     * Read once per test instance; JUnit makes a new instance for each test, so each test gets its
     * own value.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun open(id: String): SaveActivity =
        Robolectric.buildActivity(SaveActivity::class.java, Intent(app, SaveActivity::class.java).putExtra("KEY_TRACK_ID", id)).setup().get()

    @Test
    fun savesNameAndPickedPreview_flagsTracks_andFinishes() {
        // Cleared first so that the true value checked later can only come from the save.
        manager().isNeedOpenTracksScreen = false
        val track = storeTrack()
        val activity = open(track.id)
        val name = activity.findViewById<EditText>(R.id.title_track_edit)
        // The default name is RAP- followed by today's date in yyyy-MM-dd form.
        assertTrue(name.hint.startsWith("RAP-" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())))

        // Granted before the click, so the button goes straight to the picker instead of asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.load_pic_button).performClick()
        val picture = File(app.cacheDir, "picture.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers the picker intent just started with a file URI, as if the user had picked that
        // image.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        shadowOf(Looper.getMainLooper()).idle()

        name.setText("My rap")
        activity.findViewById<View>(R.id.save_button).performClick()
        val saved = manager().getAllTracks().first { it.id == track.id }
        assertEquals("My rap", saved.name)
        // The stored preview must be a copy holding the same bytes as the picked file.
        assertArrayEquals(picture.readBytes(), File(saved.trackPreviewPath).readBytes())
        assertTrue(manager().isNeedOpenTracksScreen)
        // Saving marks the main screen to open on Tracks and closes this screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun blankNameSavesDefaultName() {
        val track = storeTrack()
        val activity = open(track.id)
        activity.findViewById<View>(R.id.save_button).performClick()
        // With the name left blank, the hint text is stored as the track's name.
        assertEquals(activity.findViewById<EditText>(R.id.title_track_edit).hint, manager().getTrackById(track.id).name)
    }
}
