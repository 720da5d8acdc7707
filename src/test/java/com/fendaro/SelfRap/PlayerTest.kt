/*
 * Plays a bundled beat through Player under Robolectric, where playback position moves only as the
 * main looper's clock is advanced. The expected duration comes from the file's own WAV header, so
 * the test checks duration, advance during play, a frozen position after pause, and a stop at the
 * end of the beat.
 */
package com.fendaro.SelfRap

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The beat preview of the Beats tab, on the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @Test
    fun bundledBeatPlaysPausesAndStopsAtItsEnd() {
        val app = RuntimeEnvironment.getApplication()
        val bytes = app.resources.openRawResource(R.raw.hot_pain).use { it.readBytes() }
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // In a canonical WAV header, offset 40 holds the data size, 32 the bytes per frame and 24
        // the sample rate, so size / frame gives frames and frames * 1000 / rate gives ms. For
        // example, 441000 bytes / 4 = 110250 frames, and 110250 * 1000 / 44100 = 2500 ms.
        val durationMs = header.getInt(40) / header.getShort(32) * 1000L / header.getInt(24)
        val looper = shadowOf(Looper.getMainLooper())

        val player = Player.getInstance(app)
        player.openFile(R.raw.hot_pain.toString(), app)
        assertEquals(durationMs.toInt(), player.duration)
        player.onPlayPause(true)
        looper.idleFor(Duration.ofMillis(1000))
        // One simulated second of play must move the position by exactly 1000 ms.
        assertEquals(1000, player.position)

        player.pause()
        looper.idleFor(Duration.ofMillis(500))
        // While paused, time passes but the position must not move.
        assertEquals(1000, player.position)

        player.position = player.duration - 300
        player.onPlayPause(true)
        looper.idleFor(Duration.ofMillis(1000))
        // Starting 300 ms before the end and then running a full second, the position must end at
        // the duration and not past it.
        assertEquals(player.duration, player.position)
    }
}
