package com.fendaro.SelfRap.feature_splash

import com.brimetor.ecosystem.start_offer.StartOfferActivity
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.main.presentation.MainActivity
import com.fendaro.SelfRap.feature_splash.presentation.SplashActivity
import com.fendaro.SelfRap.shared_data.MediaHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import samplesserver.SamplesServer
import java.io.File
import testhelper.TestHelper
import testhelper.TestHelper.idleUntil

/** The splash stores the free beats and the server's, then opens the main screen and the start offer. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = App.getManager(app)!!
    /**
     * The samples JSON from the test resources; its folder is handed to the server too, next to
     * the JSON text.
     */
    private val data = File(javaClass.getResource("/samples/samples.json")!!.toURI())

    /**
     * Each test starts with no samples server, which the first splash of the next test relies on.
     */
    @After
    fun stopServer() = SamplesServer.stop()

    private fun serverUp() = SamplesServer.start(8731, data.readText(), data.parentFile)

    /** Starts the splash and runs the main looper until it closes, as the samples answer arrives on it. */
    private fun splash() {
        val a = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { a.isFinishing }
        // Reading nextStartedActivity empties the queue, and the sequence ends at its first null.
        // Comparing as sets ignores order, and an activity started twice counts once.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }
        assertEquals(setOf(MainActivity::class.java.name, StartOfferActivity::class.java.name), opened.toSet())
    }

    private fun stored() = manager.allSamples.associate { it.name to it.pic }

    @Test
    fun start_storesFreeAndServerBeats_orFreeOnly_andGoesStraightOnWhenMoreThanSix() {
        splash() // server down: the free beats only
        assertEquals(MediaHelper.addFreeSamples().map { it.name }, stored().keys.toList())
        assertEquals(R.drawable.hip_hop, stored()["Hot Pain"])

        serverUp()
        splash() // six or fewer stored: loaded again, with the server's beats
        assertEquals(
            mapOf("Night Drive" to R.drawable.trap, "Block Party" to R.drawable.east_coast,
                "Velvet" to R.drawable.rnb, "Blue Room" to R.drawable.cover_bg),
            stored().filterKeys { k -> MediaHelper.addFreeSamples().none { it.name == k } })
        // Every sample id from this JSON starts with "s". All of them must be stored with the type
        // "server".
        assertEquals(listOf("server"), manager.allSamples.filter { it.id.startsWith("s") }.map { it.type }.distinct())

        // Ids renamed from "s…" to "n…" would be stored as new rows if the samples were loaded
        // again. The count staying at 8 shows they were not.
        SamplesServer.start(8731, data.readText().replace("\"_id\": \"s", "\"_id\": \"n"), data.parentFile)
        splash() // more than six stored: straight on, nothing loaded
        assertEquals(8, manager.allSamples.size)
    }

    @Test
    fun serverError_goesOnWithTheFreeBeats() {
        // An error status with an empty body, on the same port as the samples server.
        val server = TestHelper.serve(8731, 503, ByteArray(0))
        try {
            splash()
        } finally {
            server.stop(0)
        }
        assertEquals(MediaHelper.addFreeSamples().map { it.name }, stored().keys.toList())
    }
}
