/*
 * Work that TaskRunner runs on its background thread, in submission order.
 */
package voice.changer.app.core.common.module.task;

public interface FileDeleteCallback {
    void doInBackground();
}
