/*
 * Runs a three-step load. onLoadStarted runs at once on the caller's thread, loadInBackground runs
 * on a shared worker thread, and onLoadFinished is then posted to the main thread.
 */
package voice.changer.app.core.common.module.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Called on the UI thread: loadInBackground runs off it, onLoadFinished back on it. */
public class VoiceLoadTask {
    /**
     * One thread is shared by every task, so loads from separate tasks run one at a time in
     * submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final VoiceLoadCallback callback;

    public VoiceLoadTask(VoiceLoadCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        callback.onLoadStarted();
        EXECUTOR.execute(() -> {
            callback.loadInBackground();
            // Runs only after loadInBackground has returned, and always on the main thread,
            // whichever thread called execute().
            uiHandler.post(callback::onLoadFinished);
        });
    }
}
