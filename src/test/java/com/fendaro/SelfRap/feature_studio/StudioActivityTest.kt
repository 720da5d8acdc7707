/*
 * Drives the studio screen under Robolectric against a track stored through the shared test data,
 * checking takes, recording, the progress line, the beat sheet and the hand-off to the mix screen.
 * Each test stores its track and makes it current before building the activity, then clicks views
 * and reads the result back from the manager rather than from the list. The private helpers lay
 * out the records list so its rows exist, send touch pairs to the progress line, and sample the
 * audio players' positions over a span of the paused main-looper clock. Paid state is global, so a
 * test that buys resets it in a finally block.
 */
package com.fendaro.SelfRap.feature_studio

import android.Manifest
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brimetor.ecosystem.offer.OfferActivity
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_mix.presentation.MixActivity
import com.fendaro.SelfRap.feature_studio.bits.presentation.BitsDialogFragment
import com.fendaro.SelfRap.feature_studio.studio.presentation.StudioActivity
import com.example.superpoweredengine.di.SuperpoweredDependencyFactory
import com.fendaro.SelfRap.shared_data.MediaHelper
import com.fendaro.SelfRap.shared_utils.FRAGMENT_TAG_STUDIO_BITS
import com.fendaro.SelfRap.shared_utils.drawAmplitude
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import testhelper.TestHelper
import testhelper.TestHelper.idleUntil

@RunWith(RobolectricTestRunner::class)
class StudioActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its views and first drawing
     * exist when the test reads them.
     */
    private fun open() = Robolectric.buildActivity(StudioActivity::class.java).setup().get()

    /**
     * Runs only the tasks already due on the paused main looper; it never moves the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(activity: StudioActivity, position: Int): View {
        idle()
        val recycler = activity.findViewById<RecyclerView>(R.id.records_recycler)
        // A zero measure spec is UNSPECIFIED, so the list takes its full content height and every
        // row gets a view holder once laid out at width 1000.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, recycler.measuredHeight)
        // Without the layout above the holder would be null and the !! fails the test.
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun takes(id: String) = manager().getTrackById(id).records

    /**
     * The line's position is its left margin, so this cast assumes its parent gives it margin
     * layout params.
     */
    private fun margin(line: View) = (line.layoutParams as ViewGroup.MarginLayoutParams).leftMargin

    /**
     * DOWN at x 0 then MOVE at dx, so dx is the wanted move: 100 takes the margin from start to
     * start + 100.
     */
    private fun drag(line: View, dx: Float) = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx)
        .forEach { (action, x) -> line.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0)) }

    /** Records a take of the given length into a row from the beat's start: its record toggle, then REC, the clock, REC. */
    private fun recordTake(activity: StudioActivity, position: Int, ms: Long) {
        // A drag of -5000 overshoots the start and is clamped there, so each take is recorded from
        // the beat's beginning.
        drag(activity.findViewById(R.id.progress_line), -5000f)
        row(activity, position).findViewById<View>(R.id.record).performClick()
        activity.findViewById<View>(R.id.record_timer).performClick()
        // Advances the fake clock by ms and runs what falls due, so the take's length follows this
        // value, e.g. 1000 gives a 1000 ms take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        activity.findViewById<View>(R.id.record_timer).performClick()
    }

    /** Opens the beats sheet and chooses its first free beat (row 0 is the free header). */
    private fun chooseFirstFreeBeat(activity: StudioActivity): BitsDialogFragment {
        activity.findViewById<View>(R.id.show_bits).performClick()
        // Lets the fragment transaction commit; before that the tag lookup returns null and the
        // cast throws.
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_STUDIO_BITS) as BitsDialogFragment
        val recycler = sheet.requireView().findViewById<RecyclerView>(R.id.samples_recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, recycler.measuredHeight)
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.action_free).performClick()
        return sheet
    }

    /** The lengths of the takes whose players play: their position moves on with the clock. */
    private fun playingTakes(): List<Double> {
        // Positions are sampled before and after 100 ms of clock; a player counts only if its
        // position grew, and what is returned is its duration, e.g. [500.0] for one playing 500 ms
        // take.
        val players = SuperpoweredDependencyFactory().run { listOf(player2, player3, player4, player5) }
        val before = players.map { it.positionMs }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return players.filterIndexed { i, player -> player.positionMs > before[i] }.map { it.durationMs }
    }

    @Test
    fun opensOnTrack_addsOneTakeUnpaid_thenOffer_andRemoves() {
        val track = storeTrack()
        val activity = open()
        // Both drawings come from the 2.5 s beat copied in by storeTrack.
        assertNotNull(activity.findViewById<ImageView>(R.id.track_amplitude).drawable)
        assertNotNull(activity.findViewById<ImageView>(R.id.timeline).drawable)

        // The first take needs no purchase and opens nothing.
        activity.findViewById<View>(R.id.add_record).performClick()
        assertEquals(1, takes(track.id).size)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Unpaid: a second take opens the offer instead.
        activity.findViewById<View>(R.id.add_record).performClick()
        assertEquals(OfferActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(1, takes(track.id).size)

        // Removing the only row empties the stored takes.
        row(activity, 0).findViewById<View>(R.id.cross).performClick()
        assertEquals(0, takes(track.id).size)
    }

    @Test
    fun recordsTakeWithMicrophonePermission_thenDoneOpensMix() {
        // One take with an empty path: a row exists but nothing has been recorded.
        val track = storeTrack("")
        val activity = open()
        val timer = activity.findViewById<View>(R.id.record_timer)
        // Arming a row's record toggle is what shows the timer.
        row(activity, 0).findViewById<View>(R.id.record).performClick()
        assertEquals(View.VISIBLE, timer.visibility)

        // Without the permission it is asked for and nothing is recorded.
        timer.performClick()
        assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // The take's path stays empty because no recording started.
        assertEquals("", takes(track.id)[0].path)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Stopped at once, the recorder has received nothing: stop fails, the recorder is freed.
        timer.performClick()
        timer.performClick()
        assertEquals(View.GONE, timer.visibility)
        row(activity, 0).findViewById<View>(R.id.record).performClick()
        timer.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The elapsed time shows while recording runs.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.timer_time).visibility)
        timer.performClick()
        assertEquals(View.GONE, timer.visibility)
        // The stored path now points at the recorded file.
        assertTrue(takes(track.id)[0].path.endsWith("recFile.mp3"))
        // 2 s of 48000 Hz mono 16-bit samples after the 44-byte WAV header
        assertEquals(44 + 2 * 48000 * 2L, File(takes(track.id)[0].path).length())
        assertNotNull(row(activity, 0).findViewById<ImageView>(R.id.amplitude).drawable)

        activity.findViewById<View>(R.id.done).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MixActivity::class.java.name, intent.component!!.className)
        // The mix screen gets the track by this extra key, and the studio closes behind it.
        assertEquals(track.id, intent.getStringExtra("KEY_TRACK_ID"))
        assertTrue(activity.isFinishing)

        // Save mixes the take into the 2.5 s beat of 8000 Hz: 2.5 s at the take's 48000 Hz.
        val mix = Robolectric.buildActivity(MixActivity::class.java, intent).setup().get()
        mix.findViewById<View>(R.id.save).performClick()
        // Saving runs off the main thread and finishes the screen when done; idleUntil fails after
        // 10 s.
        idleUntil { mix.isFinishing }
        // 2.5 s × 48000 = 120000 samples of 2 bytes, 240000 data bytes after the 44-byte header.
        assertEquals(44 + 120000 * 2L, File(manager().getTrackById(track.id).trackPath).length())
    }

    @Test
    fun draggingTheLineLeftPastTheStart_putsItAtTheStart() {
        storeTrack()
        val line = open().findViewById<View>(R.id.progress_line)
        val start = margin(line)
        drag(line, 100f)
        // Each drag starts with a new DOWN, so moves are relative to the line's current spot.
        assertEquals(start + 100, margin(line))
        drag(line, -500f)
        // From start + 100, a drag of -500 would land 400 past the start; it is clamped to start.
        assertEquals(start, margin(line))
    }

    @Test
    fun aTakeRecordedAgain_isTheOnlyOneThatPlays_alsoAfterAnEarlierRowIsRemoved() {
        // Paying lifts the one-take limit; the finally undoes it, since the purchase state
        // outlives this test.
        paid(true)
        try {
            storeTrack()
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
            val activity = open()
            // Three empty rows at positions 0, 1 and 2.
            repeat(3) { activity.findViewById<View>(R.id.add_record).performClick() }
            recordTake(activity, 2, 1000)
            // Removing row 0 shifts the 1000 ms take from position 2 to 1.
            row(activity, 0).findViewById<View>(R.id.cross).performClick()
            // This records over that same take with 500 ms, so the earlier 1000 ms audio must not
            // play.
            recordTake(activity, 1, 500)
            drag(activity.findViewById(R.id.progress_line), -5000f)
            activity.findViewById<View>(R.id.play_pause).performClick()
            assertEquals(listOf(500.0), playingTakes())
        } finally {
            paid(false)
        }
    }

    @Test
    fun waveWithoutSamplesYet_isDrawnOverTheBeatsDuration() {
        // With no samples the wave still fills the asked width of 100; both the list and the array
        // forms are checked.
        assertEquals(100, drawAmplitude(emptyList<Float>(), 100, 10, duration = 2500).width)
        assertEquals(100, drawAmplitude(FloatArray(0), 100, 10, duration = 2500).width)
    }

    @Test
    fun doneWithoutTake_showsEmptyRecordsText() {
        // Done with only an unrecorded take shows a toast and starts nothing.
        storeTrack("")
        val activity = open()
        activity.findViewById<View>(R.id.done).performClick()
        assertEquals(activity.getString(R.string.empty_records), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun choosesAnotherBeatInBottomSheet() {
        // The free beats must be in the store before the sheet lists them.
        MediaHelper.addFreeSamples().forEach { manager().addSample(it) }
        // A recorded take (a copy of the bundled beat) so that playback has a take to play.
        val track = storeTrack(wavCopy("take.wav"))
        val activity = open()
        activity.findViewById<View>(R.id.play_pause).performClick()
        chooseFirstFreeBeat(activity)
        idle()
        // Choosing a beat closes the sheet.
        assertNull(activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_STUDIO_BITS))
        assertEquals("${activity.cacheDir}/hot_pain.mp3", manager().getTrackById(track.id).bitPath)
        // Playback stops for the new beat, takes included.
        assertEquals(emptyList<Double>(), playingTakes())
    }

    @Test
    fun serverBeatThatFailsToDownload_leavesTheBeatAndTheSheet() {
        // Answers every path with 404 and an empty body; the finally stops it so the port is free
        // again.
        val server = TestHelper.serve(8731, 404, ByteArray(0))
        try {
            // A server-type beat, so choosing it triggers a download that fails.
            manager().addSample(sample("5", "Lost", "free", "./beats/lost.wav", "server"))
            val track = storeTrack()
            val sheet = chooseFirstFreeBeat(open())
            // Waits until the download spinner is hidden, meaning the attempt ended.
            idleUntil { sheet.requireView().findViewById<View>(R.id.progress_download).visibility != View.VISIBLE }
            assertTrue(sheet.isAdded)
            // The sheet stays open and the track keeps its old beat.
            assertEquals(track.bitPath, manager().getTrackById(track.id).bitPath)
        } finally {
            server.stop(0)
        }
    }
}
