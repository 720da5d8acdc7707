package com.fendaro.audio_mixer;

import android.util.Log;

import com.fendaro.audio_mixer.input.AudioInput;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mixes its sources into one 16-bit PCM WAV file at outputPath. The output takes the highest
 * sample rate and channel count of the sources (44100 Hz mono when none has its own) and the
 * length of the longest one. Use: addDataSource, setMixingType, setProcessingListener, start,
 * then processAsync; the listener hears progress and the end from the worker thread.
 */
public class AudioMixer {

    public enum MixingType {
        /** All sources play at once: their samples are summed, clipped to 16 bits. */
        PARALLEL
    }

    public interface ProcessingListener {
        /** progress goes from 0 to 1 */
        void onProgress(double progress);

        void onEnd();
    }

    private static final int PROGRESS_FRAMES = 4096;

    private final String outputPath;
    private final List<AudioInput> inputs = new ArrayList<>();
    private MixingType mixingType = MixingType.PARALLEL;
    private volatile ProcessingListener listener;
    private OutputStream out;
    private int sampleRate;
    private int channels;
    private long totalFrames;

    public AudioMixer(String outputPath) {
        this.outputPath = outputPath;
    }

    public void addDataSource(AudioInput input) {
        inputs.add(input);
    }

    public void setMixingType(MixingType mixingType) {
        this.mixingType = mixingType;
    }

    public void setProcessingListener(ProcessingListener listener) {
        this.listener = listener;
    }

    /**
     * Works out the output format and length and writes the WAV header.
     */
    public void start() throws IOException {
        for (AudioInput input : inputs) {
            sampleRate = Math.max(sampleRate, input.getSampleRate());
            channels = Math.max(channels, input.getChannelCount());
        }
        // When no source gives a rate or channel count (only BlankAudioInput, or no sources at
        // all), the output falls back to 44100 Hz mono.
        if (sampleRate == 0) sampleRate = 44100;
        if (channels == 0) channels = 1;
        for (AudioInput input : inputs) {
            // This rounds up, so a partial last frame is kept. 1.5 s at 44100 Hz gives 66150
            // frames, and 1 us gives 1 frame.
            totalFrames = Math.max(totalFrames, (input.getDurationUs() * sampleRate + 999_999) / 1_000_000);
        }
        out = new BufferedOutputStream(new FileOutputStream(outputPath));
        // Each sample takes 2 bytes: 10 s of 44100 Hz stereo is 441000 frames, or 1764000 bytes.
        long dataSize = totalFrames * channels * 2;
        out.write(new byte[]{'R', 'I', 'F', 'F'});
        // The RIFF size counts what follows this field: the 36 header bytes after it plus the
        // data.
        writeInt(36 + dataSize, 4);
        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        // The fmt chunk is 16 bytes: format 1 (integer PCM), channels, rate, bytes per second,
        // bytes per frame, then 16 bits per sample.
        writeInt(16, 4);
        writeInt(1, 2);
        writeInt(channels, 2);
        writeInt(sampleRate, 4);
        writeInt((long) sampleRate * channels * 2, 4);
        writeInt(channels * 2, 2);
        writeInt(16, 2);
        out.write(new byte[]{'d', 'a', 't', 'a'});
        writeInt(dataSize, 4);
    }

    private void writeInt(long value, int bytes) throws IOException {
        // Bytes go out little-endian, lowest first; OutputStream.write keeps only the low 8 bits
        // of each shifted value.
        for (int i = 0; i < bytes; i++) out.write((int) (value >> (8 * i)));
    }

    /**
     * Mixes on a worker thread; when the file is written the mixer is released and onEnd called.
     */
    public void processAsync() {
        new Thread(this::process, "AudioMixer").start();
    }

    private void process() {
        try {
            int[] mix = new int[channels];
            int lastPercent = -1;
            for (long i = 0; i < totalFrames; i++) {
                Arrays.fill(mix, 0);
                for (AudioInput input : inputs) input.addNextFrame(sampleRate, mix);
                // Clipping stops a loud sum from wrapping round; 30000 plus 10000 is written as
                // 32767.
                for (int sample : mix) writeInt(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)), 2);
                // Progress is checked every 4096 frames and reported only when the whole percent
                // changes.
                if (i % PROGRESS_FRAMES == 0) lastPercent = progress(i, lastPercent);
            }
            // The file is closed before the last progress call, so 100% is reported only after all
            // data is flushed.
            out.close();
            progress(totalFrames, lastPercent);
        } catch (IOException e) {
            // On failure the inputs and stream are released and onEnd is never called; the partial
            // file is left at outputPath.
            Log.e("AudioMixer", "mixing into " + outputPath + " failed", e);
            release();
            return;
        }
        release();
        ProcessingListener l = listener;
        if (l != null) l.onEnd();
    }

    private int progress(long frame, int lastPercent) {
        // With no frames the output counts as complete, which also avoids dividing by zero. Frame
        // 2205 of 44100 gives 5, reported as 0.05.
        int percent = totalFrames == 0 ? 100 : (int) (frame * 100 / totalFrames);
        ProcessingListener l = listener;
        if (percent != lastPercent && l != null) l.onProgress(percent / 100.0);
        return percent;
    }

    public void release() {
        for (AudioInput input : inputs) input.release();
        // release can run before start, while out is still null.
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
