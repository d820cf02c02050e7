/*
 * Holds one process-wide single-thread executor. Every submitted callback runs on the same
 * background thread, strictly after the callbacks submitted before it.
 */
package voice.changer.app.core.common.module.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import voice.changer.app.core.common.module.task.FileDeleteCallback;

/** Runs file tasks one after another on a background thread. */
public class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();
    /**
     * Tests rely on this order: a task queued after another starts only once that one has
     * returned.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(FileDeleteCallback callback) {
        executor.execute(callback::doInBackground);
    }
}
