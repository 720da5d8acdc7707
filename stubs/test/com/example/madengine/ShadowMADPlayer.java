/*
 * Stand-in for the native audio engine libMADEngine (player side), as a Robolectric shadow of
 * com.example.superpoweredengine.MADPlayer: every native method of MADPlayer lands here. Each
 * player keeps its loaded path, playing flag, position, loop, volume, tempo and pitch values; its
 * position moves with the clock (SystemClock.uptimeMillis) while it plays, if it was added to an
 * engine. Duration and wave (the peak of each 10 ms slice) come from the loaded file when it is an
 * integer PCM WAV file, 0 and empty otherwise. No sound is made.
 */
package com.example.madengine;

import android.os.SystemClock;

import com.example.superpoweredengine.MADPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(MADPlayer.class)
public class ShadowMADPlayer {

    static final Set<Integer> inEngine = new HashSet<>();
    private static final Map<Integer, State> players = new HashMap<>();
    private static int lastNumber;

    private static class State {
        String path = "";
        boolean playing, looping, reverse, scratching;
        double positionMs, since, durationMs, loopStartMs, loopEndMs, tempo = 1;
        float volume = 1, crossfadeVolume = 1;
        float[] wave = new float[0];
        int pitchShift, pitchShiftCents;
    }

    /** The player's state with its position brought up to the clock. */
    private static synchronized State state(int num) {
        State s = players.computeIfAbsent(num, n -> new State());
        double now = SystemClock.uptimeMillis();
        if (s.playing && inEngine.contains(num)) {
            double p = s.positionMs + (now - s.since) * s.tempo * (s.reverse ? -1 : 1);
            if (s.looping && p >= s.loopEndMs && s.loopEndMs > s.loopStartMs) {
                p = s.loopStartMs + (p - s.loopStartMs) % (s.loopEndMs - s.loopStartMs);
            } else if (s.reverse ? p <= 0 : p >= s.durationMs) {
                p = Math.max(0, Math.min(p, s.durationMs));
                s.playing = false;
            }
            s.positionMs = p;
        }
        s.since = now;
        return s;
    }

    @Implementation
    protected int MADPlayerCpp() {
        synchronized (ShadowMADPlayer.class) {
            return ++lastNumber;
        }
    }

    @Implementation
    protected void load(int numOfPlayer, String trackPath) {
        State s = state(numOfPlayer);
        synchronized (ShadowMADPlayer.class) {
            s.path = trackPath;
            s.playing = s.looping = false;
            s.positionMs = 0;
            s.durationMs = 0;
            s.wave = new float[0];
            readWav(s);
        }
    }

    @Implementation
    protected void load(int numOfPlayer, String trackPath, int interval, int intervalOffset, boolean stutter) {
        load(numOfPlayer, trackPath);
    }

    private static void readWav(State s) {
        ByteBuffer b;
        try {
            b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(s.path))).order(ByteOrder.LITTLE_ENDIAN);
            if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) return;
        } catch (IOException | RuntimeException e) {
            return;
        }
        int channels = 0, rate = 0, bytes = 0;
        for (int at = 12; at + 8 <= b.limit(); ) {
            int id = b.getInt(at), size = b.getInt(at + 4), rest = b.limit() - at - 8;
            if (id == 0x20746d66 && size >= 16) {
                if (b.getShort(at + 8) != 1 && b.getShort(at + 8) != (short) 0xFFFE) return;
                channels = b.getShort(at + 10);
                rate = b.getInt(at + 12);
                bytes = b.getShort(at + 22) / 8;
            } else if (id == 0x61746164 && channels > 0 && rate > 0 && bytes > 0 && bytes <= 4) {
                int frames = (size < 0 || size > rest ? rest : size) / (channels * bytes);
                s.durationMs = frames * 1000.0 / rate;
                int slice = Math.max(1, rate / 100);
                s.wave = new float[(frames + slice - 1) / slice];
                for (int f = 0; f < frames * channels; f++) {
                    int p = at + 8 + f * bytes, v;
                    if (bytes == 1) v = ((b.get(p) & 0xFF) - 128) << 8;
                    else v = (b.get(p + bytes - 1) << 8) | (b.get(p + bytes - 2) & 0xFF);
                    int i = f / channels / slice;
                    s.wave[i] = Math.max(s.wave[i], Math.abs(v) / 32768f);
                }
                return;
            }
            if (size < 0) return;
            at += 8 + size + (size & 1);
        }
    }

    @Implementation
    protected void playCpp(int numOfPlayer, boolean oneshot_ltEQzero) {
        State s = state(numOfPlayer);
        if (s.durationMs > 0) s.playing = true;
    }

    @Implementation
    protected void pauseCpp(int numOfPlayer) {
        state(numOfPlayer).playing = false;
    }

    @Implementation
    protected void togglePlayback(int numOfPlayer) {
        State s = state(numOfPlayer);
        if (s.playing) s.playing = false;
        else playCpp(numOfPlayer, false);
    }

    @Implementation
    protected boolean isPlayingCpp(int numOfPlayer) {
        return state(numOfPlayer).playing;
    }

    @Implementation
    protected void setPosition(int numOfPlayer, double percentagePositionMs, boolean reset_pauseAtMS, boolean reset_loopAtMS) {
        State s = state(numOfPlayer);
        s.positionMs = Math.max(0, Math.min(percentagePositionMs, s.durationMs));
    }

    @Implementation
    protected void seek(int numOfPlayer, double percentagePosition) {
        setPosition(numOfPlayer, percentagePosition * state(numOfPlayer).durationMs, false, false);
    }

    @Implementation
    protected double getPositionMs(int numOfPlayer) {
        return state(numOfPlayer).positionMs;
    }

    @Implementation
    protected double getPositionPercent(int numOfPlayer) {
        State s = state(numOfPlayer);
        return s.durationMs == 0 ? 0 : s.positionMs / s.durationMs;
    }

    @Implementation
    protected double getDurationMs(int numOfPlayer) {
        return state(numOfPlayer).durationMs;
    }

    @Implementation
    protected float[] getWave(int numOfPlayer) {
        return state(numOfPlayer).wave.clone();
    }

    @Implementation
    protected boolean loop(int numOfPlayer, double msStart, double msEnd, boolean inSync, boolean oneshot_ltEQzero) {
        State s = state(numOfPlayer);
        if (msStart < 0 || msStart >= msEnd || msStart >= s.durationMs) return false;
        s.looping = true;
        s.loopStartMs = msStart;
        s.loopEndMs = Math.min(msEnd, s.durationMs);
        s.positionMs = msStart;
        s.playing = true;
        return true;
    }

    @Implementation
    protected boolean loopBetween(int numOfPlayer, double percentageStart, double percentageEnd, boolean inSync, boolean oneshot_ltEQzero) {
        double d = state(numOfPlayer).durationMs;
        return loop(numOfPlayer, percentageStart * d, percentageEnd * d, inSync, oneshot_ltEQzero);
    }

    @Implementation
    protected void exitLoop(int numOfPlayer, boolean inSync) {
        state(numOfPlayer).looping = false;
    }

    @Implementation
    protected boolean isLooping(int numOfPlayer) {
        return state(numOfPlayer).looping;
    }

    @Implementation
    protected boolean msInLoop(int numOfPlayer, double ms) {
        State s = state(numOfPlayer);
        return s.looping && ms >= s.loopStartMs && ms < s.loopEndMs;
    }

    @Implementation
    protected void setTempo(int numOfPlayer, double tempo, boolean canReverse) {
        state(numOfPlayer).tempo = tempo;
    }

    @Implementation
    protected double getTempo(int numOfPlayer) {
        return state(numOfPlayer).tempo;
    }

    @Implementation
    protected void setPitchShift(int numOfPlayer, int value) {
        state(numOfPlayer).pitchShift = value;
    }

    @Implementation
    protected int getPitchShift(int numOfPlayer) {
        return state(numOfPlayer).pitchShift;
    }

    @Implementation
    protected void setPitchShiftCents(int numOfPlayer, int value) {
        state(numOfPlayer).pitchShiftCents = value;
    }

    @Implementation
    protected int getPitchShiftCents(int numOfPlayer) {
        return state(numOfPlayer).pitchShiftCents;
    }

    @Implementation
    protected void setReverse(int numOfPlayer, boolean setReverse) {
        state(numOfPlayer).reverse = setReverse;
    }

    @Implementation
    protected boolean isReverse(int numOfPlayer) {
        return state(numOfPlayer).reverse;
    }

    @Implementation
    protected void setVolume(int numOfPlayer, float value) {
        state(numOfPlayer).volume = value;
    }

    @Implementation
    protected float getVolume(int numOfPlayer) {
        return state(numOfPlayer).volume;
    }

    @Implementation
    protected void setCrossfadeVolume(int numOfPlayer, float value) {
        state(numOfPlayer).crossfadeVolume = value;
    }

    @Implementation
    protected float getCrossfadeVolume(int numOfPlayer) {
        return state(numOfPlayer).crossfadeVolume;
    }

    // No beat detection here: no BPM, first beat or metric.
    @Implementation
    protected double getBPM(int numOfPlayer) {
        return 0;
    }

    @Implementation
    protected double getCurrentBPM(int numOfPlayer) {
        return 0;
    }

    @Implementation
    protected double getFirstBeatMsCpp(int numOfPlayer) {
        return 0;
    }

    @Implementation
    protected float getMetricCpp(int numOfPlayer) {
        return 0;
    }

    // Scratching and jogging keep only whether a gesture is in progress.
    @Implementation
    protected void startScratchCpp(int numOfPlayer, boolean fromTrackStart_ltEQzero) {
        state(numOfPlayer).scratching = true;
    }

    @Implementation
    protected void scratchCpp(int numOfPlayer, double acceleration, float maxScratchBend) {
    }

    @Implementation
    protected void endScratchCpp(int numOfPlayer, boolean reset_pauseAtMS) {
        state(numOfPlayer).scratching = false;
    }

    @Implementation
    protected boolean isScratchingCpp(int numOfPlayer) {
        return state(numOfPlayer).scratching;
    }

    @Implementation
    protected void jogTouchBeginCpp(int numOfPlayer, int expectedBPM, int expectedBPMDivisionMultiplier) {
        startScratchCpp(numOfPlayer, false);
    }

    @Implementation
    protected void jogTickCpp(int numOfPlayer, int size, boolean clockWise, float maxScratchSpeed, int scratchPosition, boolean canReverse) {
    }

    @Implementation
    protected void jogTouchEndCpp(int numOfPlayer, float correction, boolean reset_pauseAtMScpp) {
        endScratchCpp(numOfPlayer, false);
    }

    @Implementation
    protected void delete(int numOfPlayer) {
        synchronized (ShadowMADPlayer.class) {
            players.remove(numOfPlayer);
            inEngine.remove(numOfPlayer);
        }
    }
}
