/*
 * Streams little-endian 16-bit samples into a file behind a 44-byte RIFF/WAVE header. open()
 * truncates the file and writes a header that claims zero data. Each write() appends samples and
 * adds their byte count to dataSize. close() seeks back to the start and rewrites the header with
 * the final sizes. Calls must go open, then any number of writes, then close: a write before open
 * or after close throws IOException.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes 16-bit PCM samples to a RIFF/WAVE file. write() and close() may be called from different
 * threads: both hold the writer's lock, so the sizes that close() puts into the header are those of
 * the samples in the file, and a write after close() is refused.
 */
public class WavWriter {
    private static final int HEADER_SIZE = 44;

    private final File file;
    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;
    private RandomAccessFile out;
    /**
     * Bytes of sample data written since open(), two per sample; header() uses it for both size
     * fields.
     */
    private int dataSize;

    public WavWriter(File file, int sampleRate, int channels, int bitsPerSample) {
        this.file = file;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    public synchronized void open() throws IOException {
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        dataSize = 0;
        out.write(header());
    }

    public synchronized void write(short[] buf, int off, int len) throws IOException {
        if (out == null) {
            throw new IOException("WavWriter is not open");
        }
        // A negative len allocates an empty buffer and the loop below does nothing, so nothing is
        // appended and dataSize is unchanged.
        ByteBuffer bytes = ByteBuffer.allocate(Math.max(len, 0) * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < len; i++) {
            bytes.putShort(buf[off + i]);
        }
        out.write(bytes.array());
        dataSize += bytes.capacity();
    }

    public synchronized void close() throws IOException {
        if (out != null) {
            out.seek(0);
            out.write(header());
            out.close();
            out = null;
        }
    }

    private byte[] header() {
        // For mono 16-bit audio at 44100 Hz, blockAlign is 1 * 16 / 8 = 2, which makes the byte
        // rate below 44100 * 2 = 88200.
        int blockAlign = channels * bitsPerSample / 8;
        ByteBuffer h = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own first 8 bytes: 36 more header bytes plus
        // the data. So 100 samples give 36 + 200 = 236 in a 244-byte file.
        h.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        h.putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample);
        h.put("data".getBytes()).putInt(dataSize);
        return h.array();
    }
}
