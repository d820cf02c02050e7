package com.melvetia.studio.voice.callvoicechanger.appdata.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The effects screen that the recording screen's next button opens, with the recording's path
 * under KEY_PATH_AUDIO. Its effects are not part of this app.
 */
public class Activity_EffectList extends AppCompatActivity {
}
