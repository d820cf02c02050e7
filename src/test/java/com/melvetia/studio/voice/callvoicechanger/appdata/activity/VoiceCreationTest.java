/*
 * Drives the saved-voices screen under Robolectric against real files in a folder on emulated
 * external storage. The tests cover listing order and filtering, the empty and offline states,
 * play toggling across rows, the share, ringtone, notification and delete options, going back
 * home, and the ad unit. Each test creates files with chosen modified times, opens the screen and
 * waits for its background load to finish. It then reads the screen's package-visible fields and
 * views directly.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.AdChoicesView;
import com.worbexapps.voicechanger.callvoicechanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import voice.changer.app.core.common.AppConstants;
import voice.changer.app.core.common.module.model.VoiceRecord;
import voice.changer.app.core.common.module.util.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceCreationTest {
    File folder;
    Activity_VoiceCreation activity;

    @Before
    public void setUp() {
        // The screen lists this folder; creating it up front lets tests that add no files open the
        // screen onto an existing, empty folder.
        folder = new File(Environment.getExternalStorageDirectory(), "Call Voice Changer");
        folder.mkdirs();
    }

    /**
     * Creates an empty file with the given modified time and registers it with ShadowMediaPlayer
     * as a 2000 ms track, so the screen can prepare and play it although the file holds no audio
     * bytes.
     */
    File voice(String name, long modified) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return file;
    }

    /**
     * Polls up to 500 times, 10 ms apart, which is about five seconds. Each round idles the main
     * looper so results posted from background threads get to run. Fails if the condition still
     * does not hold afterwards.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void open() throws InterruptedException {
        activity = Robolectric.setupActivity(Activity_VoiceCreation.class);
        // The progress dialog closes once loading has finished, so the list's contents are settled
        // after this.
        await(() -> !activity.progressDialog.isShowing());
    }

    View row(int position) {
        // Binds a fresh row instead of reading one on screen, so the result reflects the adapter's
        // current data without a layout pass.
        return activity.adapter.getView(position, null, activity.listView);
    }

    /** Opens the options of row 0 and taps one of them. */
    void option(int id) {
        // The options control of row 0 opens a dialog that holds the option views looked up below.
        row(0).findViewById(R.id.tv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void listsTheVoicesNewestFirstByNameWithoutExtension() throws Exception {
        // The expected order is by modified time, newest first: 3,000,000, then 2,000,000, then
        // 1,000,000. notes.txt is the newest file but is not listed. Names lose their extension,
        // while the underscore in new_wave stays.
        voice("older.wav", 1_000_000);
        voice("new_wave.wav", 3_000_000);
        voice("song.mp3", 2_000_000);
        voice("notes.txt", 4_000_000);
        open();
        assertTrue(activity.bassInitialized);
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals(3, activity.listView.getAdapter().getCount());
        String[] names = {"new_wave", "song", "older"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(i).findViewById(R.id.tv_voice_name)).getText().toString());
        }
    }

    @Test
    public void anEmptyFolderShowsNoResult() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.listView.getVisibility());
    }

    @Test
    public void withoutAConnectionTheVoicesAreListedAndTheAdIsGone() throws Exception {
        voice("a.wav", 1_000_000);
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the device looks offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals(1, activity.listView.getAdapter().getCount());
        // Offline, the list still fills, but the ad container is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, which is how the shown icon
     * is compared with the expected one.
     */
    static void assertShows(int drawable, View row) {
        ImageView play = row.findViewById(R.id.iv_play);
        assertEquals(row.getContext().getDrawable(drawable).getConstantState(), play.getDrawable().getConstantState());
    }

    @Test
    public void playTogglesSwitchesRowsAndTheEndResetsThem() throws Exception {
        // a.wav is newer, so it is row 0 and b.wav is row 1.
        voice("a.wav", 2_000_000);
        voice("b.wav", 1_000_000);
        open();
        row(0).findViewById(R.id.iv_play).performClick();
        assertTrue(activity.audioPlayer.isPlaying());
        assertShows(R.drawable.icon_pause, row(0));
        row(0).findViewById(R.id.iv_play).performClick();
        assertFalse(activity.audioPlayer.isPlaying());
        assertShows(R.drawable.icon_play, row(0));
        // Starting row 1 while row 0 is paused leaves row 0 showing play and row 1 showing pause.
        row(1).findViewById(R.id.iv_play).performClick();
        assertShows(R.drawable.icon_play, row(0));
        assertShows(R.drawable.icon_pause, row(1));
        // Two seconds reach the end of the 2000 ms track, so completion resets the row icon and
        // every record's playing flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertShows(R.drawable.icon_play, row(1));
        for (VoiceRecord voice : activity.voiceList) {
            assertFalse(voice.isPlaying());
        }
    }

    @Test
    public void shareSendsTheFileWithItsTypeAndText() throws Exception {
        // b.mp3 is newer, so it is row 0, the row that option() taps.
        File mp3 = voice("b.mp3", 2_000_000);
        voice("a.wav", 1_000_000);
        open();
        option(R.id.tvShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(Uri.fromFile(mp3), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppConstants.shareMessage));
        // Calls the share method directly for row 1, which checks the other type without opening
        // the dialog again.
        activity.shareVoice(activity.voiceList.get(1));
        Intent wav = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", wav.getType());
    }

    @Test
    public void ringtoneRegistersTheFileOnceAndMakesItTheDefault() throws Exception {
        File file = voice("a.wav", 1_000_000);
        open();
        ContentResolver resolver = activity.getContentResolver();
        option(R.id.tvSetRingtone);
        // On the first tap no media entry exists for the file, so one is inserted with the file's
        // path and the ringtone flag.
        ShadowContentResolver.InsertStatement insert = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The new default ringtone URI is the inserted collection URI followed by a row id.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).toString().startsWith(insert.getUri() + "/"));
        assertEquals(activity.getString(R.string.activity_editor_smart_alert_success_ringtone), ShadowToast.getTextOfLatestToast());

        // From here every query returns this one-row cursor whose every column reads 7, so the
        // screen sees the file as already registered under id 7.
        shadowOf(resolver).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return "7";
            }

            @Override
            public void close() {
            }
        });
        option(R.id.tvSetRingtone);
        // The second tap inserts nothing. It updates the existing entry, selected by id 7, and the
        // default ringtone then points at media row 7.
        assertEquals(1, shadowOf(resolver).getInsertStatements().size());
        assertEquals("7", shadowOf(resolver).getUpdateStatements().get(0).getSelectionArgs()[0]);
        assertEquals(Uri.parse("content://media/external/audio/media/7"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void notificationRegistersTheFileAndMakesItTheDefault() throws Exception {
        voice("a.wav", 1_000_000);
        open();
        option(R.id.tvSetNotification);
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        // Same flow as the ringtone, with the notification flag and the notification default.
        assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION).toString().startsWith(insert.getUri() + "/"));
        assertEquals(activity.getString(R.string.activity_editor_smart_alert_success_notification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndItsRow() throws Exception {
        File file = voice("a.wav", 1_000_000);
        open();
        option(R.id.tvDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the confirmation leaves the file in place.
        assertTrue(file.exists());
        option(R.id.tvDelete);
        // The runner is held until the tap is handled, then runs the deletion and the marker.
        Semaphore gate = new Semaphore(0), deleted = new Semaphore(0);
        // Blocks the runner's only thread on gate, so the deletion that the positive tap queues
        // waits behind it.
        TaskRunner.getInstance().execute(gate::acquireUninterruptibly);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main thread handle the tap, which queues the deletion.
        shadowOf(Looper.getMainLooper()).idle();
        // Queued after the deletion, so its release shows the deletion has finished.
        TaskRunner.getInstance().execute(deleted::release);
        gate.release();
        deleted.acquire();
        // A layout pass before the posted refresh runs must find the list as its adapter has it.
        activity.listView.layout(0, 0, 10, 10);
        // The refresh is posted to the main thread; await idles the looper until the empty view
        // shows.
        await(() -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertFalse(file.exists());
        assertTrue(activity.voiceList.isEmpty());
        assertEquals(0, activity.listView.getAdapter().getCount());
    }

    @Test
    public void backReturnsHomeAndClearsTheFlag() throws Exception {
        open();
        // With the flag set, back starts home with only FLAG_ACTIVITY_CLEAR_TOP, finishes this
        // screen and resets the flag.
        AppConstants.backToHome = true;
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Second.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(activity.isFinishing());
        assertFalse(AppConstants.backToHome);

        // Opens a second screen with the flag already cleared; its back button also starts home
        // and finishes the screen.
        open();
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity_Second.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStandInAdFillsTheAdUnit() throws Exception {
        // Online by default, the container shows one inflated ad view. Its title, body, social
        // context, sponsored label and call to action carry the ad's values, and its choices
        // container holds an AdChoicesView.
        open();
        LinearLayout container = activity.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        View ad = container.getChildAt(0);
        assertEquals(activity.nativeAd.getAdvertiserName(), ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(activity.nativeAd.getAdBodyText(), ((TextView) ad.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals(activity.nativeAd.getAdSocialContext(), ((TextView) ad.findViewById(R.id.native_ad_social_context)).getText().toString());
        assertEquals(activity.nativeAd.getSponsoredTranslation(), ((TextView) ad.findViewById(R.id.native_ad_sponsored_label)).getText().toString());
        TextView callToAction = ad.findViewById(R.id.native_ad_call_to_action);
        assertEquals(View.VISIBLE, callToAction.getVisibility());
        assertEquals(activity.nativeAd.getAdCallToAction(), callToAction.getText().toString());
        assertTrue(((LinearLayout) ad.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
    }
}
