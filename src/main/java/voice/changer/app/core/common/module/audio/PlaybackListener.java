/*
 * Callback that AudioPlayer invokes once its track plays to the end.
 */
package voice.changer.app.core.common.module.audio;

public interface PlaybackListener {
    void onPlaybackFinished();
}
