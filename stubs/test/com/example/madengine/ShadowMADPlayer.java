/*
 * Stand-in for the native audio engine libMADEngine (player side), as a Robolectric shadow of
 * com.example.superpoweredengine.MADPlayer: the native methods that the app calls land here. Each
 * player keeps its loaded path, playing flag, position and volume; its position moves with the
 * clock (SystemClock.uptimeMillis) while it plays, if it was added to an engine. Duration and wave
 * (the peak of each 10 ms slice) come from the loaded file when it is an integer PCM WAV file, 0
 * and empty otherwise. No sound is made.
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
        boolean playing;
        double positionMs, since, durationMs;
        float volume = 1;
        float[] wave = new float[0];
    }

    /** The player's state with its position brought up to the clock. */
    private static synchronized State state(int num) {
        State s = players.computeIfAbsent(num, n -> new State());
        double now = SystemClock.uptimeMillis();
        if (s.playing && inEngine.contains(num)) {
            s.positionMs = Math.min(s.positionMs + now - s.since, s.durationMs);
            if (s.positionMs == s.durationMs) s.playing = false;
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
            s.playing = false;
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
    protected void setPosition(int numOfPlayer, double percentagePositionMs, boolean reset_pauseAtMS, boolean reset_loopAtMS) {
        State s = state(numOfPlayer);
        s.positionMs = Math.max(0, Math.min(percentagePositionMs, s.durationMs));
    }

    @Implementation
    protected double getPositionMs(int numOfPlayer) {
        return state(numOfPlayer).positionMs;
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
    protected void setVolume(int numOfPlayer, float value) {
        state(numOfPlayer).volume = value;
    }

    @Implementation
    protected void delete(int numOfPlayer) {
        synchronized (ShadowMADPlayer.class) {
            players.remove(numOfPlayer);
            inEngine.remove(numOfPlayer);
        }
    }
}
