/*
 * Silent AudioInput: it reports a duration but no rate or channels, so it can lengthen a mix
 * without changing its format.
 */
package com.fendaro.audio_mixer.input;

/**
 * Silence of the given length.
 */
public class BlankAudioInput extends AudioInput {

    private final long durationUs;

    public BlankAudioInput(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * Adds nothing, so its frames hold only what other sources add.
     */
    @Override
    public void addNextFrame(int outRate, int[] mix) {
    }
}
