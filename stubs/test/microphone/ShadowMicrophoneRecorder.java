// Stand-in for the device's microphone under Robolectric, as a shadow of android.media.MediaRecorder
// on top of Robolectric's own, which keeps the settings and the state. On stop() it writes to the
// output file a 16-bit PCM WAV file of silence at the sampling rate and channel count the app set
// (mono when none is set), as long as the clock (SystemClock.uptimeMillis) ran between start() and
// stop(); if it did not run, no audio was received and stop() throws a RuntimeException, as on a
// device. No AAC encoder runs here, so the file is WAV whatever output format and encoder were
// set. Registered in robolectric.properties.
package microphone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import testhelper.TestHelper;

@Implements(MediaRecorder.class)
public class ShadowMicrophoneRecorder extends ShadowMediaRecorder {

    private long startMs;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startMs = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (SystemClock.uptimeMillis() == startMs) throw new RuntimeException("stop failed: no audio was received");
        int rate = getAudioSamplingRate(), channels = Math.max(1, getAudioChannels());
        short[] silence = new short[(int) ((SystemClock.uptimeMillis() - startMs) * rate / 1000) * channels];
        try {
            Files.write(Paths.get(getOutputPath()), TestHelper.wav(rate, channels, silence));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
