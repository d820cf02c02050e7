/*
 * Records mono 16-bit 44.1 kHz microphone audio into a WAV file on external storage, plays it
 * back, and hands its path to the effect list screen. The record button switches between
 * beginRecording and stopRecording. beginRecording resets the screen and timer, then startCapture
 * opens an AudioRecord and a WavWriter and starts a thread that runs readAudioLoop while the
 * volatile recording flag stays true. stopRecording clears that flag, and releaseRecorder waits
 * for the thread before it stops the recorder and closes the writer. Playback reuses one
 * MediaPlayer, which is created on demand and released on completion, on error, on a new recording
 * or on destroy.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetia.studio.voice.callvoicechanger.appdata.utils.AppLogger;
import voice.changer.app.core.common.module.util.StringUtils;

import com.melvetia.studio.voice.callvoicechanger.appdata.audio.WavWriter;

import com.worbexapps.voicechanger.callvoicechanger.R;

import java.io.File;
import java.io.IOException;

public class Activity_VoiceRecording extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Volatile because readAudioLoop reads recording on the background thread, while the UI thread
     * sets it.
     */
    public volatile boolean recording, playing;
    public MediaPlayer mediaPlayer;
    public AudioRecord audioRecord;
    public ImageView recordButton, playButton;
    public Animation blinkAnimation;
    /**
     * Created on the UI thread, so timer ticks run there; stopRecording clears all of its pending
     * callbacks at once.
     */
    public Handler handler = new Handler();
    public TextView timerView, messageView;
    public LinearLayout playLayout, nextLayout, bottomView;
    public String filePath;
    public WavWriter wavWriter;
    /**
     * Grows by 1000 on each timer tick and never passes 60000; a value above zero shows that at
     * least one full second was recorded.
     */
    public long elapsedMillis = 0;
    public int bufferSize;
    public Thread recordThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicerecorder);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here closes the capture thread, recorder and file whenever the screen leaves
        // the foreground.
        stopRecording();
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both release calls check for null, so they do nothing if onPause already released
        // everything.
        releaseRecorder(false);
        releasePlayer();
    }

    public final void initViews() {
        playLayout = findViewById(R.id.lyt_play);
        nextLayout = findViewById(R.id.lyt_next);
        timerView = findViewById(R.id.tv_record);
        messageView = findViewById(R.id.tv_message);
        recordButton = findViewById(R.id.btn_record);
        playButton = findViewById(R.id.btn_play);
        bottomView = findViewById(R.id.lyt_bottomview);
        // The same format that startCapture records in. A result of zero or below is an error code
        // that startCapture checks for.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recordButton.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        recordButton.startAnimation(blinkAnimation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record:
                if (recording) {
                    stopRecording();
                } else {
                    beginRecording();
                }
                break;

            case R.id.lyt_play:
                if (playing) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;

            case R.id.lyt_next:
                // filePath is set only by startCapture, so the effect screen opens only after a
                // recording has started at least once.
                if (!StringUtils.isEmpty(filePath)) {
                    Intent intent = new Intent(Activity_VoiceRecording.this, Activity_EffectList.class);
                    intent.putExtra("KEY_PATH_AUDIO", filePath);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Every call returns the same record.wav path in the "Call Voice Changer" folder, so each new
     * recording replaces the previous one.
     */
    public final String createOutputPath() {
        String audioName = "record.wav";
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "Call Voice Changer");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/" + audioName;
    }

    public final void beginRecording() {
        if (!recording) {
            // Playback stops first because the file it reads is about to be deleted and rewritten.
            releasePlayer();
            playButton.setBackgroundResource(R.drawable.icon_play);
            // The flag is set before startCapture, because the capture thread loops only while it
            // is true.
            recording = true;
            elapsedMillis = 0;
            timerView.setVisibility(View.VISIBLE);
            timerView.setText("00:00");
            messageView.setText(R.string.info_stop_record);
            recordButton.setBackgroundResource(R.drawable.icon_pause);
            bottomView.setVisibility(View.INVISIBLE);
            // The first tick runs one second after the start.
            updateTimer();
            startCapture();
        }
    }

    public void stopRecording() {
        if (recording) {
            // Removes the pending timer tick, so the timer freezes at the last value shown.
            handler.removeCallbacksAndMessages(null);
            // Clearing the flag ends readAudioLoop after its current read; releaseRecorder depends
            // on this to finish its join.
            recording = false;
            timerView.setVisibility(View.INVISIBLE);
            messageView.setText(R.string.info_start_record);
            recordButton.setBackgroundResource(R.drawable.icon_mic);
            // The play and next controls appear only after one tick has passed, so a 0.6 s
            // recording keeps elapsedMillis at 0 and leaves them hidden.
            if (elapsedMillis > 0) {
                bottomView.setVisibility(View.VISIBLE);
            }
            releaseRecorder(true);
        }
    }

    public final void startCapture() {
        // getMinBufferSize returns zero or below on error; recording is already true here, so
        // stopRecording resets the screen.
        if (bufferSize <= 0) {
            stopRecording();
            return;
        }
        // Removes the file from the earlier recording, if there is one, before the same path is
        // opened again.
        deleteRecordFile();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        filePath = createOutputPath();
        // The rate, channel count and bit depth match the AudioRecord settings above, so the
        // samples match the header.
        wavWriter = new WavWriter(new File(filePath), 44100, 1, 16);
        try {
            // If this fails, stopRecording resets the screen and calls releaseRecorder, which
            // finds audioRecord already set.
            wavWriter.open();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording();
            return;
        }
        // Construction can succeed without a usable microphone, so the state is checked before
        // recording starts.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    readAudioLoop();
                }
            });
            recordThread.start();
        } else {
            // Shows a toast and then unwinds through stopRecording, in the same way as the earlier
            // failure paths.
            Toast.makeText(this, "2131689545", Toast.LENGTH_SHORT).show();
            stopRecording();
        }
    }

    public final void deleteRecordFile() {
        if (!StringUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                file.delete();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Reads microphone samples and appends them to the WAV file while recording is active.
    public void readAudioLoop() {
        // 8192 shorts is 16384 bytes, or about 0.19 s of audio at 44100 samples per second.
        short[] sampleBuffer = new short[8192];
        if (wavWriter != null) {
            while (recording) {
                int read = audioRecord.read(sampleBuffer, 0, 8192);
                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                    try {
                        // Only the number of shorts returned by this read is written, so a partial
                        // read writes just the filled part of the buffer.
                        wavWriter.write(sampleBuffer, 0, read);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void releaseRecorder(boolean saveFile) {
        if (audioRecord != null) {
            try {
                // The thread ends its last read and write before the recorder and the file close.
                if (recordThread != null) {
                    // join blocks the calling thread until readAudioLoop returns, and that happens
                    // only once recording is false.
                    recordThread.interrupt();
                    recordThread.join();
                    recordThread = null;
                }
                audioRecord.stop();
                audioRecord.release();
                // Setting the field to null makes a second call, such as the one from onDestroy,
                // skip the whole block.
                audioRecord = null;
                try {
                    wavWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Catches InterruptedException from join and any exception from stopping or
                // releasing the recorder.
                e.printStackTrace();
            }
        }
    }

    public final void startPlayback() {
        if (!StringUtils.isEmpty(filePath) && !playing) {
            // The first play builds and prepares the player synchronously on the UI thread; later
            // calls resume the existing player from where it paused.
            if (mediaPlayer == null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playButton.setBackgroundResource(R.drawable.icon_pause_circle);
                    playing = true;
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            releasePlayer();
                            playButton.setBackgroundResource(R.drawable.icon_play);
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            releasePlayer();
                            playButton.setBackgroundResource(R.drawable.icon_play);
                            // Returning false makes MediaPlayer also call the completion listener;
                            // its releasePlayer call then finds the field null.
                            return false;
                        }
                    });
                } catch (IOException e) {
                    AppLogger.log("Activity_VoiceRecording", "prepare() failed");
                    releasePlayer();
                }
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    playing = true;
                    playButton.setBackgroundResource(R.drawable.icon_pause_circle);
                }
            }
        }
    }

    public final void pausePlayback() {
        // The player is kept, not released, so the next startPlayback resumes at the same
        // position.
        if (playing) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playing = false;
                    playButton.setBackgroundResource(R.drawable.icon_play);
                }
            }
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when there is no player, so the play toggle always returns to the stopped
        // state.
        playing = false;
    }

    // Updates the timer every second and stops recording after one minute.
    public void updateTimer() {
        // Each tick schedules the next one, which makes a chain of one-second callbacks that
        // stopRecording breaks.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The tick that reaches 60000 shows "01:00" and schedules one more; that next tick
                // fails this test and stops the recording.
                if (elapsedMillis < 60 * 1000) {
                    elapsedMillis += 1000;
                    // For 5000 ms, minute is "0" and second is "5"; the padding below turns them
                    // into "00:05", and 42000 gives "00:42".
                    String minute = String.valueOf(elapsedMillis / 1000 / 60);
                    String second = String.valueOf(elapsedMillis / 1000 % 60);
                    if (minute.length() == 1) {
                        minute = "0" + minute;
                    }
                    if (second.length() == 1) {
                        second = "0" + second;
                    }
                    timerView.setVisibility(View.VISIBLE);
                    timerView.setText(minute + ":" + second);
                    updateTimer();
                } else {
                    stopRecording();
                }
            }
        }, 1000);
    }

    public void goBack(View view) {
        // Finishing the activity runs onPause, which stops any recording that is still in
        // progress.
        finish();
    }
}
