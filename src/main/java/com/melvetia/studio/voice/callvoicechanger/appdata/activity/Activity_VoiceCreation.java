/*
 * Shows the voice files saved in the app's output folder as a list, plays them one at a time, and
 * offers share, ringtone, notification and delete actions for each item. On creation it
 * initializes the BASS audio engine, starts a load task whose listener scans the folder into
 * voiceList, and requests a native ad when a network is available. Play clicks from the list
 * adapter drive a single AudioPlayer field, which is rebuilt for each newly selected voice and
 * paused on pause or when the options dialog opens. The options dialog routes to the action
 * methods, and deletion is confirmed through DeleteConfirmListener. voiceList, adapter and
 * emptyView are shared with the load listener and the delete classes, which update them in place.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import voice.changer.app.core.common.module.util.StringUtils;

import voice.changer.app.core.common.AppConstants;
import voice.changer.app.core.common.module.audio.AudioPlayer;
import voice.changer.app.core.common.module.audio.PlaybackListener;
import voice.changer.app.core.common.module.adapter.VoiceListAdapter;
import voice.changer.app.core.common.module.model.VoiceRecord;
import voice.changer.app.core.common.module.task.VoiceLoadTask;
import voice.changer.app.core.common.module.task.VoiceLoadCallback;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.button.MaterialButton;
import com.un4seen.bass.BASS;
import com.worbexapps.voicechanger.callvoicechanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Activity_VoiceCreation extends AppCompatActivity implements VoiceListAdapter.VoiceClickListener {
    public MaterialButton cancelButton;
    public ListView listView;
    public VoiceListAdapter adapter;
    public TextView emptyView;
    /**
     * Null until a scan finds at least one file in the folder. After that it holds only .mp3 and
     * .wav entries, newest first, and it is the same list object the adapter shows.
     */
    public ArrayList<VoiceRecord> voiceList;
    /**
     * The voice last started from the list. Clicking it again toggles pause and resume instead of
     * rebuilding the player.
     */
    public VoiceRecord selectedVoice;
    public ProgressDialog progressDialog;
    /**
     * One player is shared by all list items. preparePlayer releases the previous player before
     * building a new one, and onDestroy releases it.
     */
    public AudioPlayer audioPlayer;
    /**
     * Guards initBass so the engine is set up once. It ends up true only after a successful init.
     */
    public boolean bassInitialized;
    public LinearLayout nativeAdContainer;
    public NativeAd nativeAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);
        listView = findViewById(R.id.list_voices);
        emptyView = findViewById(R.id.tv_no_result);
        // Order here is audio engine, then folder scan, then ad request. The ad code only touches
        // native_ad_container.
        initBass();
        loadVoices();
        setupNativeAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player exists only after a play click, so this guard skips the stop when nothing was
        // ever played. stopPlayback pauses the player but keeps it.
        if (audioPlayer != null) {
            stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player means any later play click builds a fresh one through
        // preparePlayer.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * The folder scan runs with or without a connection, as the saved voices are local files.
     */
    public final void loadVoices() {
        // The task gets a VoiceLoadListener, whose callbacks show the progress dialog, fill
        // voiceList and then bind it to the list view.
        new VoiceLoadTask(new VoiceLoadListener()).execute();
    }

    public class VoiceLoadListener implements VoiceLoadCallback {
        @Override
        public void onLoadStarted() {
            // The dialog cannot be cancelled, so the screen stays blocked until onLoadFinished
            // dismisses it.
            progressDialog = new ProgressDialog(Activity_VoiceCreation.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // Scans the output folder for saved voices; runs off the UI thread.
        @Override
        public void loadInBackground() {
            File dir = new File(Environment.getExternalStorageDirectory(), "Call Voice Changer");
            // The folder is created when absent, so a first run lists an empty directory.
            // listFiles can still return null, which leaves voiceList unchanged.
            if (!dir.exists()) dir.mkdirs();
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                // A new list is built only when the folder has entries. An empty folder keeps
                // voiceList as it was, which is null on the first load.
                voiceList = new ArrayList<>();
                for (File file : files) {
                    String fileName = file.getName();
                    if (StringUtils.isEmpty(fileName)) continue;
                    // Only .mp3 and .wav names are kept. The display name has every such suffix
                    // removed, so song.mp3 becomes song and a.wav.mp3 becomes a.
                    if (fileName.endsWith(".mp3") || fileName.endsWith(".wav"))
                        voiceList.add(new VoiceRecord(
                                fileName.replace(".mp3", "").replace(".wav", ""),
                                new Date(file.lastModified()), file.getAbsolutePath()
                        ));
                }
                // listFiles gives no guaranteed order, so sorting by modification time puts the
                // newest file first.
                Collections.sort(voiceList, new NewestFirstComparator());
            }
        }

        public class NewestFirstComparator implements Comparator<VoiceRecord> {
            @Override
            public int compare(VoiceRecord voiceA, VoiceRecord voiceB) {
                // The arguments are swapped to get descending order. If A was modified at 2000 ms
                // and B at 1000 ms, B's date compared to A's is negative, so A sorts ahead of B.
                return voiceB.getDate().compareTo(voiceA.getDate());
            }
        }

        @Override
        public void onLoadFinished() {
            // The progress dialog from onLoadStarted is closed first. Then either the empty
            // message or the list is shown, never both.
            progressDialog.dismiss();
            if (voiceList == null || voiceList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The adapter wraps the same voiceList object, so later in-place changes such as
                // playing flags and removals appear after notifyDataSetChanged. The activity
                // receives its click callbacks.
                adapter = new VoiceListAdapter(Activity_VoiceCreation.this, voiceList);
                adapter.setVoiceClickListener(Activity_VoiceCreation.this);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onVoiceOptionsClick(VoiceRecord voice) {
        // Playback is paused before the dialog opens, so sharing, deleting or setting a ringtone
        // does not start while the file is playing.
        stopPlayback();
        showOptionsDialog(voice);
    }

    @Override
    public void onVoicePlayClick(VoiceRecord voice) {
        // There are three cases. The selected voice, if playing, is paused. The selected voice, if
        // stopped, is resumed. Any other voice becomes the selection and gets a fresh player.
        if (selectedVoice != null && selectedVoice.equals(voice)) {
            if (voice.isPlaying()) {
                voice.setPlaying(false);
                if (audioPlayer != null) audioPlayer.pause();
            } else {
                // Clearing every flag first keeps at most one row marked as playing.
                for (VoiceRecord v : voiceList) v.setPlaying(false);
                voice.setPlaying(true);
                // The paused player resumes; a player is built only when there is none.
                if (audioPlayer == null) preparePlayer(voice);
                if (audioPlayer != null) {
                    // A player that is still running is rewound to the start before play is
                    // called.
                    if (audioPlayer.isPlaying()) audioPlayer.seekTo(0);
                    audioPlayer.play();
                }
            }
        } else {
            selectedVoice = voice;
            for (VoiceRecord v : voiceList) v.setPlaying(false);
            voice.setPlaying(true);
            // preparePlayer replaces the previous voice's player, so switching voices stops the
            // earlier sound.
            preparePlayer(voice);
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) audioPlayer.seekTo(0);
                audioPlayer.play();
            }
        }
        // The adapter redraws its rows from the playing flags set above.
        adapter.notifyDataSetChanged();
    }

    public class PlaybackCallback implements PlaybackListener {
        @Override
        public void onPlaybackFinished() {
            // When a file ends, every row is reset to not playing. audioPlayer is kept, so
            // pressing play again on the same voice reuses it.
            for (VoiceRecord audio : voiceList) audio.setPlaying(false);
            adapter.notifyDataSetChanged();
        }
    }

    public final void preparePlayer(VoiceRecord voice) {
        // An empty path leaves the current player untouched. Otherwise the old player is released
        // before the new one takes the field.
        if (!StringUtils.isEmpty(voice.getPath())) {
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            audioPlayer = new AudioPlayer(voice.getPath());
            // The player is prepared, set to play once, and given a PlaybackCallback so the row
            // flags reset when playback ends.
            audioPlayer.prepare();
            audioPlayer.setLooping(false);
            audioPlayer.setPlaybackListener(new PlaybackCallback());
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals path and returns its _ID as a string.
     * It returns null for a null path, a null cursor, no matching row, or any exception during the
     * query.
     */
    public final String findAudioId(String path) {
        if (path != null) {
            try {
                String[] projection = new String[]{MediaStore.Audio.Media._ID};
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Audio.Media.DATA + " = ?",
                        new String[]{path},
                        null
                );
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int audioIdIndex = cursor.getColumnIndex(projection[0]);
                        String audioId = cursor.getString(audioIdIndex);
                        // The cursor is closed on both the match and the no-match path.
                        cursor.close();
                        return audioId;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Registers the file in MediaStore as a ringtone and makes it the default ringtone. When the
     * path does not name a regular file, nothing happens and no toast is shown.
     */
    public void setAsRingtone(VoiceRecord voice) {
        File file = new File(voice.getPath());
        if (file.isFile()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, voice.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            String audioId = findAudioId(file.getAbsolutePath());
            Uri uri;
            if (StringUtils.isEmpty(audioId)) {
                uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            } else {
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, "_id = ?", new String[]{audioId});
                uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", audioId));
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(this, R.string.activity_editor_smart_alert_success_ringtone,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as setAsRingtone, but it flags the row with IS_NOTIFICATION and sets the default
     * notification sound.
     */
    public void setAsNotification(VoiceRecord voice) {
        File file = new File(voice.getPath());
        if (file.isFile()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, voice.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            String audioId = findAudioId(file.getAbsolutePath());
            Uri uri;
            if (StringUtils.isEmpty(audioId)) {
                uri = getContentResolver().
                        insert(MediaStore.Audio.Media.
                                getContentUriForPath(file.getAbsolutePath()), values);
            } else {
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, "_id = ?", new String[]{audioId});
                uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", audioId));
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
            Toast.makeText(this, R.string.activity_editor_smart_alert_success_notification,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void shareVoice(VoiceRecord voice) {
        File file = new File(voice.getPath());
        if (file.exists() && file.isFile()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(voice.getPath().endsWith(".mp3") ? "audio/mp3" : "audio/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareMessage + "\nCreated By :" + AppConstants.creatorName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        }
    }

    public void confirmDelete(VoiceRecord voice) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirm");
        alertDialogBuilder.setMessage("Are you sure to delete this voice?");
        // OK passes the record to DeleteConfirmListener, which starts the deletion. Cancel only
        // closes the dialog.
        alertDialogBuilder.setPositiveButton(R.string.title_ok, new DeleteConfirmListener(this, voice));
        alertDialogBuilder.setNegativeButton(R.string.title_cancel, (dialog, which) -> dialog.cancel());
        alertDialogBuilder.show();
    }

    /**
     * Sends a view click through the same navigation as the back key.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    public final void showOptionsDialog(VoiceRecord voice) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.voice_share_dialog);
        TextView tvRingtone = dialog.findViewById(R.id.tvSetRingtone);
        TextView tvNotification = dialog.findViewById(R.id.tvSetNotification);
        TextView tvDelete = dialog.findViewById(R.id.tvDelete);
        // The cancel button is kept in a field, the other options only as locals. Each option
        // dismisses the dialog before running its action.
        cancelButton = dialog.findViewById(R.id.btnCancel);
        TextView tvShare = dialog.findViewById(R.id.tvShare);
        tvShare.setOnClickListener(view -> {
            dialog.dismiss();
            shareVoice(voice);
        });
        tvRingtone.setOnClickListener(view -> {
            dialog.dismiss();
            setAsRingtone(voice);
        });
        tvNotification.setOnClickListener(view -> {
            dialog.dismiss();
            setAsNotification(voice);
        });
        tvDelete.setOnClickListener(view -> {
            dialog.dismiss();
            confirmDelete(voice);
        });
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Both branches return to Activity_Second with FLAG_ACTIVITY_CLEAR_TOP and finish this
        // screen. The first branch also resets the shared backToHome flag to false.
        if (AppConstants.backToHome) {
            Intent intent = new Intent(Activity_VoiceCreation.this, Activity_Second.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            AppConstants.backToHome = false;
        } else {
            Intent intent = new Intent(Activity_VoiceCreation.this, Activity_Second.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void setupNativeAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        // Offline, the ad container is hidden and no ad is requested. Online, the container is
        // shown at once and filled only when onAdLoaded runs.
        if (isNetworkAvailable()) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new NativeAd(this, this.getResources().getString(R.string.fb_native));
            NativeAdListener listener = new NativeAdListener() {

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.e("TAG", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                    nativeAdContainer = findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(Activity_VoiceCreation.this);
                    // The ad layout is inflated without attaching and then added to the container
                    // by hand. The AdChoices view is placed first in its own container.
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(Activity_VoiceCreation.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE, not GONE, keeps the button's space when the ad has no call to
                    // action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and the call-to-action button are registered as clickable,
                    // together with the media and icon views.
                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("TAG", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("TAG", "Native ad impression logged!");
                }
            };
            nativeAd.setAdListener(listener);
            nativeAd.loadAd();
        } else {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    public void initBass() {
        // The flag is set before init so repeated calls return at once. A failed init clears it,
        // so the next call tries again.
        if (bassInitialized) return;
        bassInitialized = true;
        // Initializes BASS at 44100 Hz. The effects plugin is loaded from the app's native library
        // folder only when this succeeds.
        if (BASS.BASS_Init(-1, 44100, 0)) {
            BASS.BASS_PluginLoad(getApplicationInfo().nativeLibraryDir + "/libbass_fx.so", 0);
        } else {
            // Failure is logged as a stack trace rather than thrown, so the screen still opens.
            new Exception(Activity_VoiceCreation.class.getSimpleName() + " Can't initialize device").printStackTrace();
            bassInitialized = false;
        }
    }

    public final void stopPlayback() {
        // Every row flag is cleared and the list is redrawn. The player is paused only if it is
        // playing, and it is never released here.
        for (VoiceRecord audio : voiceList) audio.setPlaying(false);
        if (adapter != null) adapter.notifyDataSetChanged();
        if (audioPlayer != null && audioPlayer.isPlaying()) audioPlayer.pause();
    }
}
