/*
 * Races WavWriter.close against a thread that keeps writing, then parses the file with readWav.
 * Each of 50 rounds reuses one temp file: the recorder writes until a write throws IOException,
 * the main thread closes after about 2 ms, and joins before reading.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.audio;

import static com.melvetia.studio.voice.callvoicechanger.appdata.activity.VoiceRecordingTest.readWav;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

public class WavWriterTest {
    @Test
    public void closeWhileAnotherThreadWritesLeavesAHeaderThatMatchesTheSamples() throws Exception {
        File file = File.createTempFile("record", ".wav");
        file.deleteOnExit();
        for (int round = 0; round < 50; round++) {
            closeWhileWriting(file);
        }
    }

    static void closeWhileWriting(File file) throws Exception {
        WavWriter writer = new WavWriter(file, 44100, 1, 16);
        writer.open();
        Thread recorder = new Thread(() -> {
            try {
                while (true) {
                    writer.write(new short[8192], 0, 8191);
                }
            } catch (IOException closed) {
                // the writer was closed
            }
        });
        recorder.start();
        Thread.sleep(2);
        writer.close();
        // Joining first means no write is still in flight when the file is read.
        recorder.join();
        readWav(file.getPath());
    }
}
