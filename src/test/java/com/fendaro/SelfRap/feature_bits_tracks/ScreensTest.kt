/*
 * Runs the main screen, its Beats and Tracks tabs and the settings screen under Robolectric, and
 * checks rows, mini players, dialogs and which activity each action starts. Samples and tracks are
 * added through the app's manager before the screen is built; the manager keeps them across tests,
 * so startOnBeats resets the tab flag and tracksTab deletes old tracks. Rows are read by forcing a
 * 2000 by 2000 layout on the RecyclerView, and started activities are popped one at a time from
 * the application. Server beats come from a local server on port 8731, and each test that starts
 * one stops it in a finally block so the port is free for the next test.
 */
package com.fendaro.SelfRap.feature_bits_tracks

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brimetor.ecosystem.offer.OfferActivity
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.bits.presentation.BitsFragment
import com.fendaro.SelfRap.feature_bits_tracks.main.presentation.MainActivity
import com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation.TracksAdapter
import com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation.TracksFragment
import com.fendaro.SelfRap.feature_settings.presentation.SettingsActivity
import com.fendaro.SelfRap.feature_studio.paid
import com.fendaro.SelfRap.feature_studio.sample
import com.fendaro.SelfRap.feature_studio.studio.presentation.StudioActivity
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_utils.applyTimePattern
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import samplesserver.SamplesServer
import testhelper.TestHelper
import testhelper.TestHelper.idleUntil

/** The main screen, its Beats and Tracks tabs, and the settings, run through their activities. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! fails the test at once if the application has no manager.
     */
    private val manager get() = App.getManager(app)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Reads from the application rather than from one activity, so screens started from fragments
     * and dialogs are seen too; each call removes the intent it returns.
     */
    private fun started() = shadowOf(app).nextStartedActivity!!.component!!.className
    /**
     * Whatever fragment currently fills the main container, which is the tab that is shown.
     */
    private fun tab(a: AppCompatActivity) = a.supportFragmentManager.findFragmentById(R.id.fragments_container)
    /**
     * The resource id that Robolectric records for the drawable, so icon changes are compared by
     * id.
     */
    private fun ImageView.res() = shadowOf(drawable).createdFromResId
    private fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    @Before
    fun startOnBeats() = manager.setNeedOpenTracksScreen(false) // the preferences outlive a test

    /**
     * The idle runs the pending fragment transactions so the first tab is already attached when
     * the test reads it.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /**
     * Rows exist only after a measure and layout pass. At 2000 px square, rows past that height
     * get no view holder, and the !! then fails.
     */
    private fun RecyclerView.row(i: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        measure(spec, spec)
        layout(0, 0, 2000, 2000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun mainScreen_switchesTabs_recordOpensStudio_opensOnTracksAfterSave() {
        manager.addSample(sample("1", "Hot Pain", "free", R.raw.hot_pain.toString(), "local"))
        val controller = main()
        val a = controller.get()
        val nav = a.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertTrue(tab(a) is BitsFragment)
        a.findViewById<View>(R.id.tracks).performClick(); idle()
        assertTrue(tab(a) is TracksFragment)
        assertEquals(R.id.tracks, nav.selectedItemId)
        a.findViewById<View>(R.id.bits).performClick(); idle()
        assertTrue(tab(a) is BitsFragment)

        // Recording from the Beats tab must create a track first: its beat file exists and it
        // takes a preview picture.
        a.findViewById<View>(R.id.studio_record_button).performClick()
        assertEquals(StudioActivity::class.java.name, started())
        val track = manager.getTrackById(manager.trackId)
        assertTrue(File(track.bitPath).exists())
        assertEquals(R.drawable.trap, track.bitPreviewId)

        manager.setNeedOpenTracksScreen(true) // as the save screen leaves it
        // Replays the return from the save screen through onRestart and onResume, which must open
        // Tracks and clear the flag so the next start opens on Beats.
        controller.pause().stop().restart().resume(); idle() // restart() also starts it
        assertTrue(tab(a) is TracksFragment)
        assertEquals(R.id.tracks, nav.selectedItemId)
        assertFalse(manager.isNeedOpenTracksScreen)
    }

    @Test
    fun beatsTab_headers_preview_freeBeatMakesTrack_premiumOpensOffer() {
        manager.addSample(sample("1", "Hot Pain", "free", R.raw.hot_pain.toString(), "local"))
        // Row order is free header 0, Hot Pain 1, premium header 2 and Gold 3; the row indexes
        // used below depend on it.
        manager.addSample(sample("2", "Gold", "premium", "./gold.mp3", "server"))
        // Granted before the free beat is used, so making the track is not stopped by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val a = main().get()
        val rv = a.findViewById<RecyclerView>(R.id.samples_recycler)
        for ((i, header, color) in listOf(Triple(0, R.string.free_header, R.color.freeBitsText), Triple(2, R.string.premium_header, R.color.premiumBitsText))) {
            val title = rv.row(i) as TextView
            assertEquals(app.getString(header), title.text.toString())
            assertEquals(app.getColor(color), title.currentTextColor)
        }

        rv.row(1).click(R.id.play)
        val mini = a.findViewById<View>(R.id.mini_player)
        assertEquals(View.VISIBLE, mini.visibility)
        assertEquals("Hot Pain", mini.findViewById<TextView>(R.id.title).text.toString())
        val playPause = mini.findViewById<ImageButton>(R.id.play_pause)
        assertEquals(R.drawable.ic_mini_player_pause, playPause.res())
        // After 1.1 simulated seconds the seek bar must know the beat's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(mini.findViewById<SeekBar>(R.id.sound_progress).max > 0)
        playPause.performClick()
        assertEquals(R.drawable.ic_mini_player_play, playPause.res())

        // A free beat makes a new track named from the TRACK- prefix, with its beat copied to a
        // file, and opens the studio.
        rv.row(1).click(R.id.action_free); idle()
        assertEquals(StudioActivity::class.java.name, started())
        val track = manager.getTrackById(manager.trackId)
        assertTrue(track.name.startsWith("TRACK-"))
        assertTrue(File(track.bitPath).exists())

        rv.row(3).click(R.id.action_premium)
        assertEquals(OfferActivity::class.java.name, started())
        // The banner in the Beats tab view is a second way into the offer while unpaid.
        tab(a)!!.requireView().click(R.id.banner)
        assertEquals(OfferActivity::class.java.name, started())
    }

    @Test
    fun beatsTab_freeBeatStoredUnderAMissingResourceId_makesTrackOnItsBundledBeat() {
        // The stored path is not a valid raw resource, yet the new track's beat must still be a
        // copy of the bundled file in the cache directory.
        manager.addSample(sample("1", "Hot Pain", "free", "1", "local")) // no resource has id 1
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        main().get().findViewById<RecyclerView>(R.id.samples_recycler).row(1).click(R.id.action_free); idle()
        assertEquals(StudioActivity::class.java.name, started())
        assertEquals("${app.cacheDir}/hot_pain.mp3", manager.getTrackById(manager.trackId).bitPath)
    }

    @Test
    fun beatsTab_freeServerBeatIsDownloadedIntoNewTrack() {
        // The directory holding samples.json is served as the file root, so the relative beat path
        // resolves to a file under it.
        val data = File(javaClass.getResource("/samples/samples.json")!!.toURI()).parentFile
        // The samples list is empty; only the beat file is fetched from this server.
        SamplesServer.start(8731, "[]", data)
        try {
            manager.addSample(sample("4", "Block Party", "free", "./beats/block_party.wav", "server"))
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            main().get().findViewById<RecyclerView>(R.id.samples_recycler).row(1).click(R.id.action_free)
            // The download runs off the main thread, so the test waits until an activity start
            // appears, using peek so the intent stays queued for the next line.
            idleUntil { shadowOf(app).peekNextStartedActivity() != null }
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(StudioActivity::class.java.name, opened.component!!.className)
            val beat = File(manager.getTrackById(manager.trackId).bitPath)
            // Lists are compared because array equality in JUnit would compare references, not
            // bytes.
            assertEquals(File(data, "beats/block_party.wav").readBytes().toList(), beat.readBytes().toList())
        } finally {
            SamplesServer.stop()
        }
    }

    @Test
    fun beatsTab_serverBeatThatFailsToDownload_makesNoTrack() {
        // Every request gets a 404 with an empty body, so the beat download fails.
        val server = TestHelper.serve(8731, 404, ByteArray(0))
        try {
            manager.addSample(sample("5", "Lost", "free", "./beats/lost.wav", "server"))
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            val tracks = manager.allTracks.size
            main().get().findViewById<RecyclerView>(R.id.samples_recycler).row(1).click(R.id.action_free)
            // A null dialog gives null, not false, so this waits until a dialog has been shown and
            // then closed.
            idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
            assertNull(shadowOf(app).peekNextStartedActivity())
            // The failed download must start no screen and leave the track count unchanged.
            assertEquals(tracks, manager.allTracks.size)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun beatsTab_paidUnlocksPremiumBeatsAndHidesBanner() {
        // Reset in finally, so a failing assert here still leaves later tests unpaid.
        paid(true)
        try {
            manager.addSample(sample("2", "Gold", "premium", R.raw.drop_it.toString(), "local"))
            val a = main().get()
            val rv = a.findViewById<RecyclerView>(R.id.samples_recycler)
            // Paid users see Gold under the free header with no premium section, so the list holds
            // only two items.
            assertEquals(2, rv.adapter!!.itemCount) // the free header and Gold, no premium section
            assertEquals(View.VISIBLE, rv.row(1).findViewById<View>(R.id.action_free).visibility)
            assertEquals(View.GONE, tab(a)!!.requireView().findViewById<View>(R.id.banner).visibility)
        } finally {
            paid(false)
        }
    }

    /** A track mixed into a 2.5 s WAV file, stored twice as the mix screen does (the second add takes the update path). */
    private fun mixedTrack(id: String, name: String) {
        // The file's bytes come from the bundled WAV beat, so the track has real audio to play.
        val wav = File(app.cacheDir, "$id.wav").apply { writeBytes(app.resources.openRawResource(R.raw.hot_pain).readBytes()) }
        val track = Track(id, name, arrayListOf()).apply { trackPath = wav.path; duration = 2500.0 }
        manager.addTrack(track)
        manager.addTrack(track)
    }

    /** The main screen on its Tracks tab, holding the given mixed tracks, and the row of a track by name. */
    private fun tracksTab(vararg names: String): Pair<MainActivity, (String) -> View> {
        // Tracks stay stored between tests, so all of them are removed and the count and the rows
        // hold only the named tracks.
        manager.allTracks.forEach { manager.deleteTrack(it.id) }
        names.forEach { mixedTrack(it, it) }
        val a = main().get()
        a.findViewById<View>(R.id.tracks).performClick(); idle()
        val rv = a.findViewById<RecyclerView>(R.id.track_recycler)
        // The adapter may order tracks differently from the names given, so each lookup finds the
        // row by name; a missing name gives index -1 and row() then fails.
        return a to { name -> rv.row((rv.adapter as TracksAdapter).listOfTracks.indexOfFirst { it.name == name }) }
    }

    @Test
    fun tracksTab_afterADelete_playStartsTheTrackPressed() {
        // D is deleted while A is playing, which shifts the rows after it; pressing B must still
        // play B and not the track now at B's old position.
        val (a, row) = tracksTab("D", "A", "B")
        row("A").click(R.id.play_pause)
        row("D").click(R.id.other_button)
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.delete_button).performClick()
        row("B").click(R.id.play_pause)
        val player = a.findViewById<View>(R.id.player)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals("B", player.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun tracksTab_trackPlayedToItsEnd_showsItsLengthAgain() {
        val (_, row) = tracksTab("A")
        row("A").click(R.id.play_pause)
        // Four seconds runs past the 2.5 s track, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(R.drawable.ic_play, row("A").findViewById<ImageButton>(R.id.play_pause).res())
        // At the end the row shows the play icon and the track's full length again, not its
        // position.
        assertEquals(2500.applyTimePattern(), row("A").findViewById<TextView>(R.id.time_track).text.toString())
    }

    @Test
    fun tracksTab_countOrEmpty_playPause_delete_openInStudio_settings() {
        val (a, _) = tracksTab()
        assertEquals("0", a.findViewById<TextView>(R.id.count_tracks).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.empty_constrain).visibility)

        mixedTrack("t1", "Mixed")
        // Draft has no mixed file, so only Mixed can play.
        manager.addTrack(Track("t2", "Draft", arrayListOf()))
        a.findViewById<View>(R.id.bits).performClick(); idle()
        // Switching tabs away and back reloads the list, so the two tracks added since the first
        // load appear.
        a.findViewById<View>(R.id.tracks).performClick(); idle()
        val count = a.findViewById<TextView>(R.id.count_tracks)
        val rv = a.findViewById<RecyclerView>(R.id.track_recycler)
        val tracks = (rv.adapter as TracksAdapter).listOfTracks
        val m = tracks.indexOfFirst { it.name == "Mixed" }
        assertEquals("2", count.text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.empty_constrain).visibility)

        // With two rows, 1 - m is the other row: Draft is at 1 when Mixed is at 0, and at 0 when
        // Mixed is at 1.
        rv.row(1 - m).click(R.id.play_pause)
        assertEquals(app.getString(R.string.not_mixed), ShadowToast.getTextOfLatestToast())
        rv.row(m).click(R.id.play_pause)
        val player = a.findViewById<View>(R.id.player)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals("Mixed", player.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(R.drawable.ic_pause, rv.row(m).findViewById<ImageButton>(R.id.play_pause).res())
        // Pausing from the player must update both the player's icon and the row's icon.
        player.click(R.id.play_pause)
        assertEquals(R.drawable.ic_mini_player_play, player.findViewById<ImageButton>(R.id.play_pause).res())
        assertEquals(R.drawable.ic_play, rv.row(m).findViewById<ImageButton>(R.id.play_pause).res())

        rv.row(1 - m).click(R.id.other_button)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.delete_button).performClick()
        assertFalse(dialog.isShowing)
        // Deleting from the dialog closes it, removes Draft from the manager and lowers the count
        // to 1.
        assertNull(manager.getTrackById("t2"))
        assertEquals("1", count.text.toString())

        // Only Mixed remains, so it is now row 0; tapping its title opens the studio on that
        // track.
        rv.row(0).click(R.id.title)
        assertEquals(StudioActivity::class.java.name, started())
        assertEquals("t1", manager.trackId)
        a.findViewById<View>(R.id.settings_button).performClick()
        assertEquals(SettingsActivity::class.java.name, started())
    }

    @Test
    fun settings_premiumOpensOfferWhileUnpaid_linksOpenBrowser_back() {
        // Built first, because the offer from the settings screen is opened through it.
        main() // the main screen below holds the offer navigator
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Opening settings sets the flag, so a later return to the main screen opens on Tracks.
        assertTrue(manager.isNeedOpenTracksScreen)
        val premium = s.findViewById<View>(R.id.premium_container)
        assertEquals(View.VISIBLE, premium.visibility)
        premium.performClick()
        assertEquals(OfferActivity::class.java.name, started())
        for (id in listOf(R.id.privacy_policy, R.id.terms_of_use)) {
            s.findViewById<View>(id).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // Each link must start a browser view of an http or https address, popped in order
            // after the offer intent.
            assertTrue(intent.data!!.scheme!!.startsWith("http"))
        }
        s.findViewById<View>(R.id.back).performClick()
        assertTrue(s.isFinishing)
    }
}
