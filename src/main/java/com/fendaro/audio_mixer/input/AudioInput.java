package com.fendaro.audio_mixer.input;

import java.io.IOException;

/**
 * A source that AudioMixer reads frame by frame, as 16-bit samples.
 */
public abstract class AudioInput {

    /** Length of the source in microseconds. */
    public abstract long getDurationUs();

    /** Sample rate of the source; 0 when it has none of its own. */
    public int getSampleRate() {
        return 0;
    }

    /** Channels of the source; 0 when it has none of its own. */
    public int getChannelCount() {
        return 0;
    }

    /**
     * Adds the source's next frame, taken at outRate, to mix (one slot per output channel).
     * Past its end the source adds nothing.
     */
    public abstract void addNextFrame(int outRate, int[] mix) throws IOException;

    /**
     * AudioMixer calls this when mixing ends or fails; the default has nothing to free.
     */
    public void release() {
    }
}
