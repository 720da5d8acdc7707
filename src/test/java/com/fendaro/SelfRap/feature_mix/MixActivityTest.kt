/*
 * Opens MixActivity on a stored take, presses save and waits for the mix, which finishes away from
 * the main thread. It then checks that the save screen is opened for the same track, that the
 * mixed file is written to the cache directory and stored with a duration near 2500 ms, and that
 * the mix screen closes.
 */
package com.fendaro.SelfRap.feature_mix

import android.content.Intent
import android.view.View
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_mix.presentation.MixActivity
import com.fendaro.SelfRap.feature_save.presentation.SaveActivity
import com.fendaro.SelfRap.feature_studio.manager
import com.fendaro.SelfRap.feature_studio.storeTrack
import com.fendaro.SelfRap.feature_studio.wavCopy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import testhelper.TestHelper.idleUntil

@RunWith(RobolectricTestRunner::class)
class MixActivityTest {
    @Test
    fun saveMixesBeatAndTake_storesPathAndDuration_opensSave() {
        val track = storeTrack(wavCopy("take.wav"))
        val intent = Intent(RuntimeEnvironment.getApplication(), MixActivity::class.java).putExtra("KEY_TRACK_ID", track.id)
        val activity = Robolectric.buildActivity(MixActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.save).performClick()
        // Uses peek so the intent stays queued for nextStartedActivity on the next line.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SaveActivity::class.java.name, next.component!!.className)
        assertEquals(track.id, next.getStringExtra("KEY_TRACK_ID"))
        val saved = manager().getTrackById(track.id)
        // The mix is always written as the track's id plus .mp3 in the cache directory, and that
        // path is stored on the track.
        assertEquals("${activity.cacheDir}/${track.id}.mp3", saved.trackPath)
        assertTrue(File(saved.trackPath).length() > 44)
        // A 1 ms tolerance allows for rounding in the measured duration.
        assertEquals(2500.0, saved.duration, 1.0)
        assertTrue(activity.isFinishing)
    }
}
