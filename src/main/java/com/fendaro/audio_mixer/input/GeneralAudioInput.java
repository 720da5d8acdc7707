package com.fendaro.audio_mixer.input;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * An integer PCM WAV file (8 to 32 bits) read from a file path, a content or file uri, or an
 * http(s) address fetched with the given headers. The file is opened and its header read here, so
 * a missing or unreadable file throws IOException from the constructor.
 */
public class GeneralAudioInput extends AudioInput {

    private final InputStream in;
    private int channels;
    private int sampleRate;
    private int bytesPerSample;
    private long frames;
    private final int[] frame;
    // next output frame, and the source frame that frame holds (-1: none read yet)
    private long outFrame;
    private long srcFrame = -1;

    public GeneralAudioInput(Context context, Uri uri, Map<String, String> headers) throws IOException {
        in = new BufferedInputStream(open(context, uri, headers));
        try {
            readHeader();
        } catch (IOException e) {
            in.close();
            throw e;
        }
        frame = new int[channels];
    }

    private static InputStream open(Context context, Uri uri, Map<String, String> headers) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null) return new FileInputStream(uri.getPath());
        if (scheme.startsWith("http")) {
            URLConnection connection = new URL(uri.toString()).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return connection.getInputStream();
        }
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) throw new FileNotFoundException(uri.toString());
        return stream;
    }

    private void readHeader() throws IOException {
        if (readInt() != 0x46464952 /* RIFF */) throw new IOException("not a WAV file");
        readInt();
        if (readInt() != 0x45564157 /* WAVE */) throw new IOException("not a WAV file");
        while (true) {
            int id = readInt();
            long size = readInt() & 0xFFFFFFFFL;
            if (id == 0x20746d66 /* fmt  */) {
                int format = readShort();
                channels = readShort();
                sampleRate = readInt();
                readInt();
                readShort();
                bytesPerSample = readShort() / 8;
                skip(size - 16 + (size & 1));
                if ((format != 1 && format != 0xFFFE) || channels < 1 || sampleRate < 1
                        || bytesPerSample < 1 || bytesPerSample > 4) {
                    throw new IOException("not an integer PCM WAV file");
                }
            } else if (id == 0x61746164 /* data */) {
                if (channels == 0) throw new IOException("WAV data before its format");
                frames = size / ((long) channels * bytesPerSample);
                return;
            } else {
                skip(size + (size & 1));
            }
        }
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    private int readShort() throws IOException {
        return readByte() | readByte() << 8;
    }

    private int readInt() throws IOException {
        return readShort() | readShort() << 16;
    }

    private void skip(long n) throws IOException {
        for (long i = 0; i < n; i++) readByte();
    }

    @Override
    public long getDurationUs() {
        return frames * 1_000_000L / sampleRate;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channels;
    }

    @Override
    public void addNextFrame(int outRate, int[] mix) throws IOException {
        long target = outFrame++ * sampleRate / outRate;
        if (target >= frames) return;
        try {
            while (srcFrame < target) {
                for (int ch = 0; ch < channels; ch++) frame[ch] = readSample();
                srcFrame++;
            }
        } catch (EOFException e) {
            // the data chunk is shorter than its header says
            frames = srcFrame + 1;
            return;
        }
        // a source with fewer channels than the output repeats its last channel
        for (int ch = 0; ch < mix.length; ch++) mix[ch] += frame[Math.min(ch, channels - 1)];
    }

    private int readSample() throws IOException {
        if (bytesPerSample == 1) return (readByte() - 128) << 8;
        int value = 0;
        for (int i = 0; i < bytesPerSample; i++) value |= readByte() << (8 * i);
        // sign-extend from the top byte, then keep the upper 16 bits
        value = value << (32 - 8 * bytesPerSample) >> (32 - 8 * bytesPerSample);
        return value >> (8 * (bytesPerSample - 2));
    }

    @Override
    public void release() {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
