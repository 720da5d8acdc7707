package com.fendaro.audio_mixer

import android.media.MediaFormat
import android.net.Uri
import com.fendaro.SelfRap.feature_mix.utils.mix
import com.fendaro.SelfRap.shared_data.Input
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import testhelper.TestHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The mix of MixPresenter's Save: sources summed into one 16-bit PCM WAV file. */
@RunWith(RobolectricTestRunner::class)
class AudioMixerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private class Wav(val rate: Int, val channels: Int, val samples: ShortArray)

    private fun wav(rate: Int, channels: Int, vararg samples: Int): Input {
        val file = tmp.newFile()
        file.writeBytes(TestHelper.wav(rate, channels, ShortArray(samples.size) { samples[it].toShort() }))
        // A bare file path with no scheme, as the app passes its takes.
        return Input(Uri.parse(file.path))
    }

    private fun mixed(vararg inputs: Input): Wav {
        // Named .mp3, but the bytes checked below are a WAV file.
        val out = File(tmp.root, "mix.mp3")
        val progress = ArrayList<Double>()
        val end = CountDownLatch(1)
        mix(RuntimeEnvironment.getApplication(), inputs.toList(), out.path, { progress.add(it) }, { end.countDown() })
        // onEnd may come on another thread, so the latch waits up to 10 s for it.
        assertTrue("onEnd", end.await(10, TimeUnit.SECONDS))
        assertEquals(1.0, progress.last(), 0.0)
        // Progress ends at exactly 1.0 and never goes down.
        assertEquals(progress.sorted(), progress)
        val b = ByteBuffer.wrap(out.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // WAV header offsets: 20 format (1 = PCM), 22 channels, 24 sample rate, 34 bits per
        // sample, 40 data size. Samples start at byte 44.
        assertEquals(1, b.getShort(20).toInt())
        assertEquals(16, b.getShort(34).toInt())
        assertEquals(b.limit() - 44, b.getInt(40))
        val samples = ShortArray((b.limit() - 44) / 2) { b.getShort(44 + it * 2) }
        return Wav(b.getInt(24), b.getShort(22).toInt(), samples)
    }

    @Test
    fun sumsSamplesClippedForTheLongestSource() {
        val out = mixed(
            wav(8000, 1, 1000, 30000, -30000),
            wav(8000, 2, 500, -500, 10000, 0, -10000, 0, 7, 8)
        )
        assertEquals(8000, out.rate)
        // the mono source goes to both channels
        assertEquals(2, out.channels)
        // Frame 1: 1000+500 = 1500, 1000−500 = 500. Frame 2: 30000+10000 is clipped to 32767.
        // Frame 3: −40000 is clipped to −32768. Frame 4 is the stereo source alone.
        assertArrayEquals(shortArrayOf(1500, 500, 32767, 30000, -32768, -30000, 7, 8), out.samples)
    }

    @Test
    fun sourceOfLowerRateIsStretchedToTheOutputRate() {
        val out = mixed(wav(4000, 1, 100, 200), wav(8000, 1, 1, 1, 1))
        assertEquals(8000, out.rate)
        // At 4000 Hz each sample fills two output frames: 100,100,200,200. Adding 1,1,1 gives
        // 101,101,201,200.
        assertArrayEquals(shortArrayOf(101, 101, 201, 200), out.samples)
    }

    @Test
    fun nullUriAddsFiveSecondsOfSilence() {
        val out = mixed(wav(8000, 1, 5, 6), Input(null))
        // 5 s of silence at the 8000 Hz mono output is 40000 samples, longer than the 2-sample
        // source.
        assertEquals(40000, out.samples.size)
        assertArrayEquals(shortArrayOf(5, 6, 0), out.samples.copyOf(3))
        assertTrue(out.samples.drop(2).all { it == 0.toShort() })
    }

    @Test
    fun unreadableTakeIsLeftOut_takesAfterItAreStillMixed() {
        val notAudio = tmp.newFile()
        notAudio.writeText("not audio")
        // The unreadable first input is skipped, and only the second one appears in the output.
        assertArrayEquals(shortArrayOf(3, 4), mixed(Input(Uri.parse(notAudio.path)), wav(8000, 1, 3, 4)).samples)
    }

    @Test
    fun compressedInputIsDecodedByTheCodecOfItsTrack() {
        val take = tmp.newFile()
        take.writeText("AAC")
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 4000, 2)
        format.setLong(MediaFormat.KEY_DURATION, 500)
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(take.path), null)
        ShadowMediaExtractor.addTrack(source, format, byteArrayOf(1, 2, -3, 4))
        // The host's decoder: each coded byte becomes a 16-bit sample of 100 times its value.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(64, 128) { input, output ->
            while (input.hasRemaining()) output.putShort((input.get() * 100).toShort())
        })
        val out = mixed(Input(Uri.parse(take.path)))
        assertEquals(4000, out.rate)
        assertEquals(2, out.channels)
        assertArrayEquals(shortArrayOf(100, 200, -300, 400), out.samples)
    }
}
