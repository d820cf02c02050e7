/*
 * Three steps VoiceLoadTask calls in order: started, background load, finished.
 */
package voice.changer.app.core.common.module.task;

public interface VoiceLoadCallback {
    void onLoadStarted();

    void loadInBackground();

    void onLoadFinished();
}
