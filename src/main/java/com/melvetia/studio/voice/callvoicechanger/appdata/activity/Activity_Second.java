/*
 * Inflates the home layout and starts either the recording screen or the saved-voices screen. Each
 * opener takes the tapped View, which fits the android:onClick signature. Neither passes extras or
 * finishes this screen, so back returns here.
 */
package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.worbexapps.voicechanger.callvoicechanger.R;

/** The home screen: opens the recording screen or the saved voices. */
public class Activity_Second extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
    }

    public void openRecording(View view) {
        startActivity(new Intent(this, Activity_VoiceRecording.class));
    }

    public void openCreations(View view) {
        startActivity(new Intent(this, Activity_VoiceCreation.class));
    }
}
