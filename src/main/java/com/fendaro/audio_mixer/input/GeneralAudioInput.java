package com.fendaro.audio_mixer.input;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Map;

/**
 * An audio file read as 16-bit samples. An integer PCM WAV file (8 to 32 bits) at a file path is
 * read directly; any other input (an mp3 beat, an MPEG-4/AAC take) is opened with MediaExtractor
 * from the context, uri and headers, and its audio track decoded to 16-bit PCM by a MediaCodec
 * decoder. The input is opened and its format read here, so one that can't be read throws
 * IOException from the constructor.
 */
public class GeneralAudioInput extends AudioInput {

    private static final long TIMEOUT_US = 10_000;

    private InputStream in;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaFormat outputFormat;
    private ShortBuffer decoded = ShortBuffer.allocate(0);
    private boolean inputEnded;
    private int channels;
    private int sampleRate;
    private int bytesPerSample;
    private long frames;
    private final int[] frame;
    // next output frame, and the source frame that frame holds (-1: none read yet)
    private long outFrame;
    private long srcFrame = -1;

    public GeneralAudioInput(Context context, Uri uri, Map<String, String> headers) throws IOException {
        try {
            in = new BufferedInputStream(new FileInputStream(uri.getPath()));
            readHeader();
        } catch (IOException notPcmWav) {
            // This closes the WAV stream before the fallback; codec and extractor are still null
            // here.
            release();
            in = null;
            try {
                openDecoder(context, uri, headers);
            } catch (IOException | RuntimeException e) {
                release();
                throw e;
            }
        }
        // It is sized here because only now is the channel count known from either path.
        frame = new int[channels];
    }

    private void openDecoder(Context context, Uri uri, Map<String, String> headers) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(context, uri, headers);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Only the first audio track is used; other tracks are skipped.
            if (!mime.startsWith("audio/")) continue;
            extractor.selectTrack(i);
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();
            while (outputFormat == null) decode();
            // Rate and channels come from the decoder's output format, which can differ from the
            // track's; the loop above feeds input until that format appears.
            sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // 180000000 us at 44100 Hz gives 7938000 frames.
            frames = format.getLong(MediaFormat.KEY_DURATION) * sampleRate / 1_000_000;
            return;
        }
        throw new IOException("no audio track in " + uri);
    }

    /**
     * Gives the decoder the next compressed sample, if it takes one, and takes its next output: the
     * output format, or a buffer of PCM into decoded. Throws EOFException past the end of the stream.
     */
    private void decode() throws IOException {
        // Once the decoder has flagged the end of stream, there is no more output to wait for.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) throw new EOFException();
        // After the end flag has been queued, only output is drained.
        int index = inputEnded ? -1 : codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
            // readSampleData returns a negative size at the end of the track; an empty buffer
            // carrying the end flag is queued then.
            inputEnded = size < 0;
            codec.queueInputBuffer(index, 0, Math.max(size, 0), extractor.getSampleTime(),
                    inputEnded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            extractor.advance();
        }
        index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        // A format change carries no buffer, and its index is negative, so the method returns
        // after storing the format.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) outputFormat = codec.getOutputFormat();
        if (index < 0) return;
        ShortBuffer pcm = codec.getOutputBuffer(index).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] samples = new short[pcm.remaining()];
        pcm.get(samples);
        // The samples are copied because the codec's buffer is handed back below and may be
        // reused. decode is only called once decoded is empty, so nothing is dropped.
        decoded = ShortBuffer.wrap(samples);
        codec.releaseOutputBuffer(index, false);
    }

    private void readHeader() throws IOException {
        if (readInt() != 0x46464952 /* RIFF */) throw new IOException("not a WAV file");
        // The RIFF size is not used; the data chunk's size sets the length.
        readInt();
        if (readInt() != 0x45564157 /* WAVE */) throw new IOException("not a WAV file");
        while (true) {
            int id = readInt();
            // The size is masked to read it as unsigned, so sizes over 2 GB stay positive.
            long size = readInt() & 0xFFFFFFFFL;
            if (id == 0x20746d66 /* fmt  */) {
                int format = readShort();
                channels = readShort();
                sampleRate = readInt();
                readInt();
                readShort();
                // 24 bits per sample gives 3 bytes.
                bytesPerSample = readShort() / 8;
                // The fmt chunk may be longer than its 16 fields, and every chunk is padded to an
                // even length.
                skip(size - 16 + (size & 1));
                // Format 1 or the extensible header 0xFFFE is accepted, with 1 to 4 bytes per
                // sample.
                if ((format != 1 && format != 0xFFFE) || channels < 1 || sampleRate < 1
                        || bytesPerSample < 1 || bytesPerSample > 4) {
                    throw new IOException("not an integer PCM WAV file");
                }
            } else if (id == 0x61746164 /* data */) {
                if (channels == 0) throw new IOException("WAV data before its format");
                // 1764000 bytes of 16-bit stereo is 441000 frames.
                frames = size / ((long) channels * bytesPerSample);
                // The stream now sits on the first sample, where readSample starts.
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
        // This truncates: 44101 frames at 44100 Hz gives 1000022 us.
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
        // This takes the nearest lower source frame. Mixing 22050 Hz into 44100 Hz, output frames
        // 0 and 1 both take source frame 0.
        long target = outFrame++ * sampleRate / outRate;
        // Past the end nothing is added, but outFrame keeps counting.
        if (target >= frames) return;
        try {
            // Reading goes forward until frame holds the target; a repeated target reuses frame
            // without reading.
            while (srcFrame < target) {
                for (int ch = 0; ch < channels; ch++) frame[ch] = readSample();
                srcFrame++;
            }
        } catch (EOFException e) {
            // the data is shorter than its WAV header or track format says
            frames = srcFrame + 1;
            return;
        }
        // a source with fewer channels than the output repeats its last channel
        for (int ch = 0; ch < mix.length; ch++) mix[ch] += frame[Math.min(ch, channels - 1)];
    }

    private int readSample() throws IOException {
        if (codec != null) {
            while (!decoded.hasRemaining()) decode();
            return decoded.get();
        }
        // 8-bit WAV is unsigned: 128 is silence and becomes 0, and 255 becomes 32512.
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
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
        // Either the stream or the codec and extractor are open, depending on the constructor's
        // path; each is freed only if set.
        if (codec != null) codec.release();
        if (extractor != null) extractor.release();
    }
}
