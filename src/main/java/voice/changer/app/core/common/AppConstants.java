/*
 * Process-wide mutable settings: share text prefix, creator label, and a go-home-on-back flag.
 */
package voice.changer.app.core.common;

public class AppConstants {
    public static String shareMessage = "Listen to the voice I recorded";
    public static String creatorName = "Voice Recorder";
    public static boolean backToHome = false;
}
