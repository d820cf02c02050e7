/*
 * Deletes the file behind a confirmed record and then updates the activity's screen.
 * doInBackground removes the file if it is an existing regular file and posts UiRefreshTask.
 * UiRefreshTask drops the record from voiceList, shows the empty message once the list is empty,
 * and refreshes the adapter. The task reaches the activity and the record through the
 * DeleteConfirmListener it was built with.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import android.util.Log;
import android.view.View;

import voice.changer.app.core.common.module.task.FileDeleteCallback;

import java.io.File;

public class FileDeleteTask implements FileDeleteCallback {
    public final DeleteConfirmListener confirmListener;

    public FileDeleteTask(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void doInBackground() {
        Log.e("---DeleteFile", "" + confirmListener.voiceRecord.getPath());
        File file = new File(confirmListener.voiceRecord.getPath());
        // A missing path or a directory is skipped. The UI refresh below is posted either way.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        // The list and view updates are posted to the UI thread, because this method runs off it.
        confirmListener.activity.runOnUiThread(new UiRefreshTask());
    }

    public class UiRefreshTask implements Runnable {
        @Override
        public void run() {
            // The record is removed from the list whether or not the file delete succeeded. Only
            // the empty message's visibility is changed here, not the list view's.
            confirmListener.activity.voiceList.remove(confirmListener.voiceRecord);
            confirmListener.activity.emptyView.setVisibility(
                    confirmListener.activity.voiceList == null || confirmListener.activity.voiceList.size() == 0 ? View.VISIBLE : View.GONE
            );
            if (confirmListener.activity.adapter != null) {
                confirmListener.activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
