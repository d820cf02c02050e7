/*
 * Holds one saved voice's display name, date and file path, which never change, plus a mutable
 * playing flag. The list row reads that flag to choose between the play and pause icons.
 */
package voice.changer.app.core.common.module.model;

import java.util.Date;

public class VoiceRecord {
    private final String name;
    private final Date date;
    private final String path;
    private boolean playing;

    public VoiceRecord(String name, Date date, String path) {
        this.name = name;
        this.date = date;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
