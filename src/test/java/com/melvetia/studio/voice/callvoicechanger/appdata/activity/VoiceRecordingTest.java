/*
 * Drives the recording screen under Robolectric with a scripted microphone that yields a known
 * ramp of samples. The tests check the WAV file the screen writes, sample for sample. They also
 * cover the timer, the one-minute limit, playback, the next button, and stopping on pause or in
 * the middle of a read. Two failure paths are covered too: an output file that cannot be opened,
 * and a recorder that never initializes.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;

import com.worbexapps.voicechanger.callvoicechanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {
    /**
     * 24676 samples: three full 8192-sample reads plus 100 more, so the last non-empty read is
     * partial.
     */
    static final int SAMPLES = 3 * 8192 + 100;

    /** The microphone: delivers SAMPLES samples (sample i is i * 7), then silence of length 0. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        volatile int delivered;
        /** How long each read blocks, as a real one does until its buffer is full. */
        volatile long readNanos;

        @Override
        public synchronized int readInShortArray(short[] data, int off, int size, boolean blocking) {
            // Spins instead of sleeping, so the recording thread stays inside the read for
            // readNanos.
            for (long end = System.nanoTime() + readNanos; System.nanoTime() < end; ) {
                Thread.onSpinWait();
            }
            // Returns at most what is left; once all SAMPLES are delivered, every call returns 0.
            int n = Math.min(size, SAMPLES - delivered);
            for (int i = 0; i < n; i++) {
                // Values wrap at 16 bits: sample 5000 is 35000, which is stored as -30536.
                data[off + i] = (short) ((delivered + i) * 7);
            }
            delivered += n;
            return n;
        }
    }

    final Microphone microphone = new Microphone();
    ActivityController<Activity_VoiceRecording> controller;
    Activity_VoiceRecording activity;

    @Before
    public void setUp() {
        // Installed before the activity is built, so every AudioRecord the activity creates reads
        // from this source.
        ShadowAudioRecord.setSource(microphone);
        controller = Robolectric.buildActivity(Activity_VoiceRecording.class).setup();
        activity = controller.get();
    }

    static void tick(int seconds) {
        // Advances the main looper's clock, running the timer callbacks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits until the file holds every sample the microphone delivered. */
    void awaitSamples() throws InterruptedException {
        // The file needs 44 header bytes plus 2 per sample, so 44 + 2 * 24676 = 49396 bytes. Gives
        // up quietly after about five seconds and leaves the checks that follow to fail.
        for (int i = 0; i < 500 && new File(activity.filePath).length() < 44 + 2 * SAMPLES; i++) {
            Thread.sleep(10);
        }
    }

    /** Checks the 44-byte PCM header against the file and returns its samples. */
    public static short[] readWav(String path) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // The RIFF size is the file length minus its first 8 bytes; the data size is the length
        // minus the 44-byte header.
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        // Mono 16-bit at 44100 Hz gives a byte rate of 44100 * 2 = 88200 and a block align of 2.
        assertEquals(44100, wav.getInt(24));
        assertEquals(88200, wav.getInt(28));
        assertEquals(2, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4));
        assertEquals(wav.capacity() - 44, wav.getInt(40));
        short[] samples = new short[(wav.capacity() - 44) / 2];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        return samples;
    }

    void record() throws InterruptedException {
        activity.recordButton.performClick();
        // The tick lets the first timer step run before the wait for the samples.
        tick(1);
        awaitSamples();
        activity.recordButton.performClick();
    }

    static void assertShows(int drawable, View view) {
        assertEquals(view.getContext().getDrawable(drawable).getConstantState(), view.getBackground().getConstantState());
    }

    @Test
    public void recordWritesTheDeliveredSamplesAndStopsAfterAMinute() throws Exception {
        activity.recordButton.performClick();
        assertEquals(activity.getString(R.string.info_stop_record), activity.messageView.getText().toString());
        assertShows(R.drawable.icon_pause, activity.recordButton);
        tick(1);
        assertEquals("00:01", activity.timerView.getText().toString());
        tick(1);
        assertEquals("00:02", activity.timerView.getText().toString());
        awaitSamples();
        activity.recordButton.performClick();

        assertFalse(activity.recording);
        assertEquals(activity.getString(R.string.info_start_record), activity.messageView.getText().toString());
        assertEquals(View.VISIBLE, activity.bottomView.getVisibility());
        // createOutputPath() returns the same path on every call, so the file written is the one
        // at that path.
        assertEquals(activity.createOutputPath(), activity.filePath);
        short[] samples = readWav(activity.filePath);
        assertEquals(microphone.delivered, samples.length);
        for (int i = 0; i < samples.length; i++) {
            assertEquals((short) (i * 7), samples[i]);
        }

        activity.recordButton.performClick();
        // Sixty one-second ticks show 01:00 while recording continues; the next tick ends the
        // recording.
        for (int second = 0; second < 60; second++) {
            tick(1);
        }
        assertEquals("01:00", activity.timerView.getText().toString());
        assertTrue(activity.recording);
        tick(1);
        assertFalse(activity.recording);
        readWav(activity.filePath);
    }

    @Test
    public void playPausesAndTheEndOfTheTrackReleasesThePlayer() throws Exception {
        record();
        // Registers the recording as a 3000 ms track so ShadowMediaPlayer can play it; three
        // seconds of ticks reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.filePath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.playLayout.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertShows(R.drawable.icon_pause_circle, activity.playButton);
        activity.playLayout.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertShows(R.drawable.icon_play, activity.playButton);
        activity.playLayout.performClick();
        tick(3);
        // At the end of the track the screen drops its player, clears playing and shows the play
        // icon again.
        assertNull(activity.mediaPlayer);
        assertFalse(activity.playing);
        assertShows(R.drawable.icon_play, activity.playButton);
    }

    @Test
    public void nextOpensTheEffectsWithTheRecordingOnlyOnceThereIsOne() throws Exception {
        activity.nextLayout.performClick();
        // With no recording yet, next starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        record();
        activity.nextLayout.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_EffectList.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.filePath, next.getStringExtra("KEY_PATH_AUDIO"));
    }

    @Test
    public void leavingStopsTheRecordingAndBackFinishes() throws Exception {
        activity.recordButton.performClick();
        tick(1);
        awaitSamples();
        // Pausing the screen stops the recording and leaves a file with every delivered sample.
        controller.pause();
        assertFalse(activity.recording);
        assertEquals(SAMPLES, readWav(activity.filePath).length);
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stoppingDuringAReadKeepsItsSamples() throws Exception {
        // Each read now blocks for 300 ms, so stopping 100 ms in lands inside the first read. The
        // samples that read returns must still reach the file once the thread has ended.
        microphone.readNanos = 300_000_000;
        activity.recordButton.performClick();
        Thread.sleep(100);
        Thread reader = activity.recordThread;
        activity.recordButton.performClick();
        reader.join();
        assertEquals(microphone.delivered, readWav(activity.filePath).length);
    }

    @Test
    public void anOutputFileThatCannotBeOpenedReturnsToIdle() {
        // A directory at the output path cannot be opened as a file, so starting fails and the
        // screen returns to idle.
        new File(activity.createOutputPath()).mkdir();
        activity.recordButton.performClick();
        assertFalse(activity.recording);
        assertEquals(activity.getString(R.string.info_start_record), activity.messageView.getText().toString());
    }

    /** A recorder that never reaches STATE_INITIALIZED, as without the microphone permission. */
    @Implements(AudioRecord.class)
    public static class BrokenRecorder {
        /**
         * A positive minimum buffer size lets the screen create the recorder; native_setup
         * returning ERROR then leaves it uninitialized.
         */
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return 22050;
        }

        @Implementation
        protected int native_setup(Object a, Object b, int[] c, int d, int e, int f, int g, int[] h,
                                   android.os.Parcel i, long j, int k, int l) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = BrokenRecorder.class)
    public void aRecorderThatFailsToStartShowsTheToastAndReturnsToIdle() {
        activity.recordButton.performClick();
        assertEquals("2131689545", ShadowToast.getTextOfLatestToast());
        // A failed start leaves the screen idle: not recording, the start message shown and the
        // microphone icon on the button.
        assertFalse(activity.recording);
        assertEquals(activity.getString(R.string.info_start_record), activity.messageView.getText().toString());
        assertShows(R.drawable.icon_mic, activity.recordButton);
    }
}
