/*
 * Wraps a single MediaPlayer bound to one file path. prepare() sets the source and prepares
 * synchronously, after which play, pause, seekTo and isPlaying pass straight through to it.
 * release() frees the player, after which the object cannot be used again.
 */
package voice.changer.app.core.common.module.audio;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/** Plays one audio file through MediaPlayer and tells its listener when the track ends. */
public class AudioPlayer {
    private final String path;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public AudioPlayer(String path) {
        this.path = path;
    }

    public void prepare() {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // A failed load is only logged, and the player stays unprepared.
            Log.e("AudioPlayer", "prepare() failed for " + path, e);
        }
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        // Replaces any earlier completion listener. While looping is on, MediaPlayer reports no
        // completion, so the listener does not fire.
        mediaPlayer.setOnCompletionListener(mp -> listener.onPlaybackFinished());
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void seekTo(int millis) {
        mediaPlayer.seekTo(millis);
    }

    public void release() {
        mediaPlayer.release();
    }
}
