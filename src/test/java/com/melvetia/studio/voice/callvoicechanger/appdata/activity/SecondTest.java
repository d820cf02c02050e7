/*
 * Starts the home screen under Robolectric, taps its two buttons and checks that each tap starts
 * the matching screen. getNextStartedActivity takes started intents off a queue, so each check
 * sees only the intent from its own tap.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.worbexapps.voicechanger.callvoicechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondTest {
    @Test
    public void homeOpensTheRecordingAndTheCreations() {
        Activity_Second home = Robolectric.setupActivity(Activity_Second.class);
        home.findViewById(R.id.btn_open_recording).performClick();
        assertEquals(Activity_VoiceRecording.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_open_creations).performClick();
        assertEquals(Activity_VoiceCreation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
