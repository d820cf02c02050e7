/*
 * Binds each VoiceRecord to an item_voice row and forwards taps on the play and options controls
 * to one VoiceClickListener. A row shows a pause icon when its record is marked as playing and a
 * play icon otherwise. The playing flag is the only state a row reads, so icons change only when
 * getView runs again after the flags change.
 */
package voice.changer.app.core.common.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.worbexapps.voicechanger.callvoicechanger.R;

import java.util.ArrayList;

import voice.changer.app.core.common.module.model.VoiceRecord;

/** One row a voice: its play control, its name and its options control. */
public class VoiceListAdapter extends ArrayAdapter<VoiceRecord> {
    public interface VoiceClickListener {
        void onVoiceOptionsClick(VoiceRecord voice);

        void onVoicePlayClick(VoiceRecord voice);
    }

    private VoiceClickListener voiceClickListener;

    public VoiceListAdapter(Context context, ArrayList<VoiceRecord> voices) {
        super(context, R.layout.item_voice, voices);
    }

    public void setVoiceClickListener(VoiceClickListener voiceClickListener) {
        this.voiceClickListener = voiceClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is: the icon, the name and both click handlers are all
        // set again below, so nothing from the row's previous record carries over.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_voice, parent, false);
        VoiceRecord voice = getItem(position);
        ImageView play = row.findViewById(R.id.iv_play);
        play.setImageResource(voice.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play);
        // The listener field is read when the tap happens, not when the row is bound, so it must
        // be set before any tap. A listener set later still reaches rows already shown.
        play.setOnClickListener(v -> voiceClickListener.onVoicePlayClick(voice));
        ((TextView) row.findViewById(R.id.tv_voice_name)).setText(voice.getName());
        row.findViewById(R.id.tv_options).setOnClickListener(v -> voiceClickListener.onVoiceOptionsClick(voice));
        return row;
    }
}
