/*
 * Stand-in for the BASS native audio engine (a device library that no registry serves). It keeps
 * only the two calls the app makes: init succeeds for the default device, and a plug-in loads only
 * when its file exists.
 */
package com.un4seen.bass;

import java.io.File;

public class BASS {
    private static int lastPlugin;

    /**
     * The freq and flags arguments are ignored.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        return device == -1;
    }

    public static int BASS_PluginLoad(String file, int flags) {
        return new File(file).isFile() ? ++lastPlugin : 0;
    }
}
