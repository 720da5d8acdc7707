/*
 * Checks the manager's local store and sample loading under Robolectric: tracks saved again by id
 * are updated, not duplicated, deleted tracks read back as null, and samples are inserted once per
 * id with a new flag. Sample loading is checked against a loopback samples server serving a JSON
 * resource, and against no server, an empty answer and a genre-less entry. Results reach an
 * OnLoadListener on the main looper, so each loading test waits with idleUntil. The @After stops
 * the samples server so the next test can bind the same port.
 */
package com.fendaro.SelfRap.shared_data

import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.shared_data.pojo.Genre
import com.fendaro.SelfRap.shared_data.pojo.Record
import com.fendaro.SelfRap.shared_data.pojo.Sample
import com.fendaro.SelfRap.shared_data.pojo.SampleList
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_data.rest.listener.OnLoadListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import samplesserver.SamplesServer
import java.io.File
import testhelper.TestHelper
import testhelper.TestHelper.idleUntil

/** The local store's rules and the samples mapping that the start, the beats, the tracks and the save rest on. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * Getters rather than stored values, so each access follows the application Robolectric builds
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = App.getManager(app)!!

    @After
    fun stopServer() = SamplesServer.stop()

    /**
     * A fixed id "t1", so storing it again hits the same row.
     */
    private fun track(vararg records: Record) = Track("t1", "TRACK-1", arrayListOf(*records))
        .apply { bitPath = "/beat.wav"; bitPreviewId = 7 }

    @Test
    fun savedTrack_isReadBackWithEveryField() {
        manager.addTrack(track(Record("r1", "/take1.wav").apply { isMuteActive = true }))
        val mixed = manager.getTrackById("t1").apply { name = "RAP-1"; trackPath = "/mix.wav"; duration = 2500.0 }
        mixed.trackPreviewPath = "/cover.jpg"
        // Same id as before, so this updates the stored track.
        manager.addTrack(mixed)

        val t = manager.getTrackById("t1")
        assertEquals(listOf("RAP-1", "/beat.wav", "/mix.wav", 7, 2500.0), listOf(t.name, t.bitPath, t.trackPath, t.bitPreviewId, t.duration))
        assertEquals(listOf("r1" to true), t.records.map { it.id to it.isMuteActive })
        // single() proves the second store did not add another track.
        assertEquals("/cover.jpg", manager.allTracks.single().trackPreviewPath)
    }

    @Test
    fun updateReplacesRecords_deleteRemovesTrack_unknownIdsGiveNull() {
        manager.addTrack(track(Record("r1", "/a.wav")))
        // Re-storing with a new record list replaces the old list in order, keeping each record's
        // mute flag.
        manager.addTrack(manager.getTrackById("t1").apply {
            records.clear(); records.addAll(listOf(Record("r1", "/a.wav"), Record("r2", "/b.wav").apply { isMuteActive = true }))
        })
        assertEquals(listOf("r1" to false, "r2" to true), manager.getTrackById("t1").records.map { it.id to it.isMuteActive })

        // An unknown id is ignored without an exception.
        manager.deleteTrack("nope")
        manager.deleteTrack("t1")
        assertNull(manager.getTrackById("t1"))
        assertTrue(manager.allTracks.isEmpty())
    }

    @Test
    fun addSample_insertsOnce_sharesGenres_flagsRepeatsNotNew() {
        // Every sample shares genre g1, so genre fields can be checked once.
        fun sample(id: String, name: String) = Sample(id, name, Genre("g1", "Trap", 2, "trap"), "./$id.wav", "premium")
            .apply { fileMp3 = "./$id.wav"; type = "server"; pic = 5 }
        manager.addSample(sample("a", "First"))
        manager.addSample(sample("b", "Other"))
        // A repeat of id "a": the stored name stays "First", but the playing flag follows the
        // repeat.
        manager.addSample(sample("a", "Renamed").apply { isPlaying = true })

        val (a, b) = manager.allSamples
        assertEquals(listOf("First", "./a.wav", "./a.wav", "premium", "server", 5), listOf(a.name, a.filePath, a.fileMp3, a.paidLevel, a.type, a.pic))
        // A repeated id clears the new flag; b, seen once, keeps it.
        assertFalse(a.isNew)
        assertTrue(a.isPlaying)
        assertTrue(b.isNew)
        assertEquals(listOf("g1", "Trap", 2, "trap"), b.genre.run { listOf(id, name, v, techName) })
    }

    @Test
    fun getSamples_mapsTheServerAnswer_orReportsTheFailure() {
        var result: SampleList? = null
        var error: String? = null
        val listener = object : OnLoadListener<SampleList> {
            override fun onLoadSuccess(data: SampleList?) { result = data }
            // A null message becomes "failed" so the wait below still ends.
            override fun onLoadFailure(message: String?) { error = message ?: "failed" }
        }
        // No server runs yet, so the request fails.
        manager.getSamples(listener)
        idleUntil { error != null }
        assertNull(result)

        val data = File(javaClass.getResource("/samples/samples.json")!!.toURI())
        // Serves the JSON resource, and its folder for file paths, on the port the manager is
        // expected to call.
        SamplesServer.start(8731, data.readText(), data.parentFile)
        manager.getSamples(listener)
        idleUntil { result != null }
        assertTrue(result!!.isSuccess)
        // All six entries map; index 3 is s4.
        assertEquals(6, result!!.samples.size)
        val s = result!!.samples[3]
        assertEquals(listOf("s4", "Block Party", "./beats/block_party.wav", "./beats/block_party.wav", "free", "sample"),
            listOf(s.id, s.name, s.filePath, s.fileMp3, s.paidLevel, s.type))
        assertEquals(listOf("g3", "East Coast", 1, "east_coast"), s.genre.run { listOf(id, name, v, techName) })
    }

    @Test
    fun getSamples_leavesOutASampleWithoutGenre_andReportsAnEmptyAnswerAsFailure() {
        var result: SampleList? = null
        var error: String? = null
        val listener = object : OnLoadListener<SampleList> {
            override fun onLoadSuccess(data: SampleList?) { result = data }
            override fun onLoadFailure(message: String?) { error = message }
        }
        val data = File(javaClass.getResource("/samples/samples.json")!!.toURI())
        // The regex drops a genre object ending in "jazz", with its trailing comma and space,
        // leaving one entry without genre.
        SamplesServer.start(8731, data.readText().replace(Regex("\"genre\": \\{[^}]*\"jazz\"}, "), ""), data.parentFile)
        manager.getSamples(listener)
        idleUntil { result != null }
        // Five of six remain: the genre-less entry is left out.
        assertEquals(listOf("s1", "s2", "s3", "s4", "s5"), result!!.samples.map { it.id })

        // Frees the port for the plain server below.
        SamplesServer.stop()
        // 204 with no body: an empty answer.
        val server = TestHelper.serve(8731, 204, ByteArray(0))
        try {
            manager.getSamples(listener)
            // Here a null message would leave error null and time out, so the failure must carry a
            // message.
            idleUntil { error != null }
        } finally {
            server.stop(0)
        }
    }
}
