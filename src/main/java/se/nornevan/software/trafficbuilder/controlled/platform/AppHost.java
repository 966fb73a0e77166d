/*
 * What the game needs from the platform it runs on: the device id, links, short messages, text
 * input dialogs, bug reports by mail, and the ads (banner platform and height, interstitials,
 * consent form). AndroidLauncher implements it and registers it in AppHostRegistry.
 */
package se.nornevan.software.trafficbuilder.controlled.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import se.nornevan.software.trafficbuilder.controlled.ui.AdConfig;

public interface AppHost {

    /** A stable id of this device (the launcher's is the MD5 of ANDROID_ID). */
    String getDeviceId();

    void openUrl(String url);

    /** Opens the game's store page: the string table's store link for the app's package name. */
    void openStorePage();

    /** Shows a short message over the game. */
    void showMessage(String message);

    /** Starts the banner ads on a platform (0 AdMob, 1 AdClient smart banner) with this config. */
    void initAds(int platform, AdConfig config);

    /** Height in pixels the banner takes at the bottom of the screen, 0 while ads are hidden. */
    int getBannerHeight();

    void hideKeyboard();

    /** The listener is called on the render thread; maxLength 0 or less means no limit. */
    void showTextInput(Input.TextInputListener listener, String title, String text, String hint, int maxLength);

    void showMultiLineTextInput(Input.TextInputListener listener, String title, String text, String hint, int maxLength);

    void showPasswordInput(Input.TextInputListener listener, String title, String text, String hint, int maxLength);

    /** Opens a bug-report mail with this text; false when that is not possible. */
    boolean sendBugReport(String text);

    void showConsentForm();

    /** Shows an interstitial if one is loaded and due; the callback completes in every case. */
    void showInterstitial(AdConfig config, AdCallback callback);

    void hideAds();

    void showAds();

    /** Records an error report from the game (a server failure) in the platform's log. */
    default void logError(String message) {
        if (Gdx.app != null) {
            Gdx.app.error("TrafficBuilder", message);
        } else {
            System.err.println("TrafficBuilder: " + message);
        }
    }
}
