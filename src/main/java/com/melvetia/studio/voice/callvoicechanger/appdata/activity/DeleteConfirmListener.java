/*
 * Handles the OK button of the delete confirmation by keeping the activity and the chosen record.
 * When the record has a path, it queues a FileDeleteTask on the shared TaskRunner, which reads
 * both fields.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import android.content.DialogInterface;

import voice.changer.app.core.common.module.model.VoiceRecord;
import voice.changer.app.core.common.module.util.StringUtils;
import voice.changer.app.core.common.module.util.TaskRunner;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final VoiceRecord voiceRecord;
    public final Activity_VoiceCreation activity;

    public DeleteConfirmListener(Activity_VoiceCreation activity, VoiceRecord voiceRecord) {
        this.activity = activity;
        this.voiceRecord = voiceRecord;
    }

    // Deletion is handed to the background task runner.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A record with an empty path is ignored, so the file, the list and the view stay
        // unchanged.
        if (!StringUtils.isEmpty(voiceRecord.getPath())) {
            TaskRunner.getInstance().execute(new FileDeleteTask(this));
        }
    }
}
