/*
 * Runs the libGDX game inside an Android activity and gives it platform services through one
 * anonymous AppHost, which is registered in AppHostRegistry and wrapped by the AdController that
 * drives the game view. The services are opening URLs, toasts, text input dialogs, a bug-report
 * mail, a hashed device id, the consent form, an interstitial and banner ads. Banners come from
 * one of two platforms chosen by adPlatform. loadAds dispatches to the matching loader, and
 * repeated load failures switch to a fallback platform from AdConfig and retry after 30 seconds.
 * View work is posted to mainHandler, while dialog results return to the game thread through
 * Gdx.app.postRunnable.
 */
package se.nornevan.software.trafficbuilder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.nativeads.view.SmartBannerAdView;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Base64Coder;
import com.epomapps.android.consent.GDPRConsentForm;
import com.epomapps.android.consent.GDPRConsentFormListener;
import com.epomapps.android.consent.GDPRConsentInformationManager;
import com.epomapps.android.consent.OnGDPRConsentStatusChangedListener;
import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;
import com.epomapps.android.consent.model.GDPRConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.platform.AdCallback;
import se.nornevan.software.trafficbuilder.controlled.ui.AdConfig;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHost;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHostRegistry;

public class AndroidLauncher extends AndroidApplication {

    /**
     * The libGDX view returned by initializeForView; it is added to rootLayout first, so banners
     * added later are drawn above it.
     */
    private View gameView;
    /**
     * Game listener given to initializeForView; it receives pause, resume and back-press
     * forwarding and notifyStateChanged when ads are hidden or shown. onDestroy sets it to null
     * before disposing it.
     */
    private AdController adController;
    /**
     * One builder shared by every input dialog; each call overwrites its title, view and both
     * buttons before create.
     */
    private AlertDialog.Builder alertBuilder;
    private AppHostRegistry appHostRegistry;
    private GDPRConsentInformationManager consentManager;
    /**
     * Kept in a field so the loaded callback built with it can call show on the same form.
     */
    private GDPRConsentForm consentForm;

    /**
     * Holds the game view plus at most one banner of each platform, anchored to the bottom edge.
     */
    private RelativeLayout rootLayout;
    private SmartBannerAdView smartBannerView;
    private AdView adMobBanner;
    /**
     * Set by initAds. loadAdMobBanner checks it for null, but loadSmartBanner and both failure
     * handlers read it directly, so initAds must run before any platform 1 load.
     */
    private AdConfig adConfig;
    // 0 = AdMob banner, 1 = AdClient smart banner
    private int adPlatform = 0;

    /**
     * Created while the activity is constructed, so the handler binds to the main looper and every
     * posted runnable runs on the UI thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Chooses which cached request loadAdMobBanner uses; it starts false.
     */
    private boolean personalizedAds = false;
    /**
     * Both requests are built lazily on first use and reused by every later AdMob reload.
     */
    private AdRequest defaultRequest;
    private AdRequest personalizedRequest;

    /**
     * Consecutive banner failures for the current platform, shared by both failure handlers. It is
     * only touched inside runnables posted to the main thread and is reset to 0 when the platform
     * switches.
     */
    private int failureCount = 0;
    /**
     * Set by hideAds and cleared by showAds. While it is true, loadAds returns at once and
     * getBannerHeight reports 0.
     */
    private boolean adsPaused = false;
    private AdClientInterstitial interstitialAd;
    /**
     * Set when an interstitial load fails; the next showInterstitial clears it and starts a fresh
     * load.
     */
    private boolean interstitialFailed = false;
    /**
     * Callback of the interstitial currently on screen; it is completed and cleared when that ad
     * is clicked or closed.
     */
    private AdCallback pendingCallback;
    /**
     * -1 means no interstitial has been shown yet. With any positive interval, the first
     * elapsed-time check passes because now minus -1 is far larger.
     */
    private long lastInterstitialTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is added, so this precedes both
        // setContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Temporary content; it is replaced at the end of onCreate by rootLayout.
        setContentView(R.layout.activity_main);

        consentManager = GDPRConsentInformationManager.getInstance(this);
        // Only a fresh launch asks for consent status; recreation from saved state, such as after
        // rotation, skips the request.
        if (savedInstanceState == null) {
            consentManager.requestGDPRConsentStatusUpdate(new OnGDPRConsentStatusChangedListener() {
                @Override
                public void onStatusChanged(GDPRConsentStatus status) {
                    // The form is requested only when the status is still unknown and consent is
                    // reported as required; every other status shows nothing.
                    if (status == GDPRConsentStatus.UNKNOWN) {
                        if (consentManager.getGDPRConsentIsRequiredStatus() == GDPRConsentIsRequiredStatus.REQUIRED) {
                            requestConsentForm();
                        }
                    }
                }

                @Override
                public void onFailed(String error) {
                }
            });
        }

        alertBuilder = new AlertDialog.Builder(this);

        // The game runs without accelerometer, compass or multisampling, mixes up to 8 sounds at
        // once, and asks for 4 bits per color channel with no alpha.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.numSamples = 0;
        config.maxSimultaneousSounds = 8;
        config.r = 4;
        config.g = 4;
        config.b = 4;
        config.a = 0;
        config.depth = 1;
        config.stencil = 1;

        // The game reaches Android only through this object, which is registered at the end of
        // onCreate.
        AppHost appHost = new AppHost() {

            @Override
            public String getDeviceId() {
                return AndroidLauncher.this.getHashedDeviceId();
            }

            @Override
            public void openUrl(String url) {
                // startActivity throws when no installed app handles the view intent, and that
                // case becomes a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AndroidLauncher.this.startActivity(intent);
                } catch (Exception e) {
                    showToast("Cannot find any web browser on your device!");
                }
            }

            @Override
            public void openStorePage() {
                // The localized link text for the game's link key is used as a format template,
                // with the package name as its argument.
                openUrl(String.format(Strings.get(Game.instance.getLinkKey()), getPackageName()));
            }

            @Override
            public void showMessage(String message) {
                showToast(message);
            }

            @Override
            public void initAds(int platform, AdConfig config) {
                // Both values are stored before the posted runnables run, so those runnables and
                // any later reload read the new platform and config.
                adConfig = config;
                adPlatform = platform;

                // AdMob init and banner creation are posted to the main handler because they touch
                // views. The other platform's load is posted to the main handler too.
                if (adPlatform == 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If initialization throws, the platform switches to 1 before loadAds
                            // runs, so this first load uses the smart banner instead.
                            try {
                                MobileAds.initialize(AndroidLauncher.this, adConfig.getAdMobId());
                            } catch (Throwable e) {
                                adPlatform = 1;
                            }
                            loadAds();
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAds();
                        }
                    });
                }

                // This check runs synchronously with the platform passed in. A later switch to 1,
                // from a failed initialize or a failure fallback, does not create an interstitial
                // here.
                if (adPlatform == 1 && config.isInterstitialEnabled()) {
                    interstitialAd =  new AdClientInterstitial(getContext());
                    HashMap<ParamsType, Object> map = new HashMap<ParamsType, Object>();
                    map.put(ParamsType.AD_PLACEMENT_KEY, config.getInterstitialPlacementKey());
                    map.put(ParamsType.ADTYPE, AdType.INTERSTITIAL.toString());
                    map.put(ParamsType.AD_SERVER_URL, config.getAdServerUrl());
                    interstitialAd.setConfiguration(map);
                    interstitialAd.addClientAdListener(new ClientAdListener() {
                        @Override
                        public void onLoadingAd(AbstractAdClientView arg0,
                                                String arg1) {
                            //nop
                        }

                        @Override
                        public void onFailedToReceiveAd(AbstractAdClientView arg0) {
                            // Only records the failure; the retry happens in the next
                            // showInterstitial call.
                            interstitialFailed = true;
                        }

                        @Override
                        public void onReceivedAd(AbstractAdClientView arg0) {
                            //nop
                        }

                        @Override
                        public void onClickedAd(AbstractAdClientView arg0) {
                            // A click ends the ad for the game just like a close, so the waiting
                            // callback is released either way.
                            onInterstitialClosed();
                        }

                        @Override
                        public void onClosedAd(AbstractAdClientView arg0) {
                            onInterstitialClosed();
                        }

                        // Completes the pending callback at most once, because it is cleared
                        // afterwards, then starts loading the next interstitial.
                        private void onInterstitialClosed() {
                            if (pendingCallback != null) {
                                pendingCallback.complete();
                                pendingCallback = null;
                            }
                            // reload an ad for later usage
                            interstitialAd.load();
                        }
                    });

                    // First load starts right away so an ad may be ready by the first
                    // showInterstitial.
                    interstitialAd.load();
                }
            }

            @Override
            public int getBannerHeight() {
                // A height of 0 while paused lets the game use the full screen. Otherwise it is
                // the smart-banner pixel height for the current platform, and any platform value
                // other than 0 or 1 also gives 0.
                if (adsPaused) {
                    return 0;
                }

                int result = 0;
                if (adPlatform == 0) {
                    result = AdSize.SMART_BANNER.getHeightInPixels(getContext());
                } else if (adPlatform == 1) {
                    result = com.nordenor.android.sdk.nativeads.view.AdSize.SMART_BANNER_FULL_WIDTH.getHeightInPixels(getContext());
                }
                return result;
            }

            @Override
            public void hideKeyboard() {
                // The soft keyboard is closed through the focused view's window token; with no
                // focused view nothing happens.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void showTextInput(Input.TextInputListener callback, String title,
                          String text, String hint, int maxLength) {
                showInputDialog(callback, title, text, hint, maxLength, false, false);
            }

            @Override
            public void showMultiLineTextInput(Input.TextInputListener callback, String title,
                          String text, String hint, int maxLength) {
                showInputDialog(callback, title, text, hint, maxLength, true, false);
            }

            @Override
            public void showPasswordInput(Input.TextInputListener callback, String title,
                          String text, String hint, int maxLength) {
                showInputDialog(callback, title, text, hint, maxLength, false, true);
            }

            // Builds and shows the dialog on the UI thread. For multiLine true and isPassword
            // false, the input type is CLASS_TEXT with the LONG_MESSAGE variation, CAP_SENTENCES
            // and MULTI_LINE. For a password, it is CLASS_TEXT with VARIATION_PASSWORD and no
            // sentence capitals.
            public void showInputDialog(final Input.TextInputListener callback, final String title, final String text, final String hint, final int maxLength, final boolean multiLine, final boolean isPassword) {
                AndroidLauncher.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertBuilder.setTitle(title);

                        final EditText editText = new EditText(AndroidLauncher.this);
                        editText.setInputType((multiLine ? InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE : 0) | InputType.TYPE_CLASS_TEXT | (isPassword ? 0 : InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) | (multiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0) | (isPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));

                        if (multiLine) {
                            editText.setMinLines(5);
                        }

                        editText.setText(text);
                        editText.setHint(hint);
                        // A maxLength of 0 or less installs no length limit.
                        if (maxLength > 0){
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                        }

                        alertBuilder.setView(editText);

                        alertBuilder.setPositiveButton(Strings.get("mm_ok"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The game's listener runs on the game thread rather than
                                        // the UI thread.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {

                                                String resultRaw = editText.getText().toString();
                                                // The length filter is installed after setText, so a
                                                // preset text longer than maxLength can still be in
                                                // the field. With maxLength 10 and 14 characters,
                                                // only the first 10 are returned.
                                                if (resultRaw != null && maxLength > 0) {
                                                    if (resultRaw.length() > maxLength) {
                                                        resultRaw = resultRaw.substring(0, maxLength);
                                                    }
                                                }

                                                // When Strings reports encryption as active, the
                                                // game receives the encrypted form of the input.
                                                String result = Strings.isEncrypted() ? Strings.encrypt(resultRaw) : resultRaw;
                                                callback.input(result);
                                            }
                                        });
                                    }
                                });

                        alertBuilder.setNegativeButton(Strings.get("mm_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancellation is also delivered on the game thread, and
                                        // the dialog is then dismissed.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.canceled();
                                            }
                                        });
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog dialog = alertBuilder.create();
                        // Asks for the soft keyboard to open as soon as the dialog appears.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();
                    }
                });
            }

            @Override
            public boolean sendBugReport(String text) {
                try {
                    String deviceId = AndroidLauncher.this.getHashedDeviceId();

                    String id = String.valueOf(AccountManager.getInstance().getUserId());
                    // The identifier joins the hashed device id, the user id, and the int sum of
                    // both strings' hash codes, which wraps on overflow. It is then
                    // Base64-encoded.
                    String deviceAccountId = deviceId + ", "+ id + ", " + (deviceId.hashCode() + id.hashCode());
                    deviceAccountId = Base64Coder.encodeString(deviceAccountId);

                    // SENDTO with a mailto URI restricts the chooser to mail apps.
                    Intent send = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "bugs@support.example", null));

                    send.putExtra(Intent.EXTRA_SUBJECT, "Intersection Controller - " + Game.getVersionCode() + " - Bug");

                    String email = "Id: " + deviceAccountId + "<br>";
                    // Line breaks become br tags because Html.fromHtml treats plain newlines as
                    // ordinary whitespace.
                    email += text.replace("\n", "<br>");

                    Spanned spannedEmail = Html.fromHtml(email);

                    send.putExtra(Intent.EXTRA_TEXT, spannedEmail);

                    AndroidLauncher.this.startActivity(send);
                    // True means only that a mail app was started; any exception, such as no app
                    // handling the intent, yields false.
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void showConsentForm() {
                requestConsentForm();
            }

            @Override
            public void showInterstitial(final AdConfig config, AdCallback callback) {
                // The callback is completed immediately unless an ad is actually shown, in which
                // case completion waits for the click or close listener.
                if ((interstitialAd != null) && (config != null)) {

                    // After a recorded failure a new load is started, and the check below then
                    // uses the loaded state at that moment.
                    if (interstitialFailed) {
                        // try again
                        interstitialFailed = false;
                        interstitialAd.load();
                        if (Game.debugLog) {
                            showToast("No interstitial due to recent load failure");
                        }
                    }

                    final long now = System.currentTimeMillis();
                    // Example: with an interval of 60000 and the last show 30000 ms ago, 30000 is
                    // not greater than 60000, so no ad is shown and the callback completes.
                    if (now - lastInterstitialTime > config.getInterstitialInterval() && interstitialAd.isAdLoaded()) {
                        pendingCallback = callback;

                        // The time is recorded when the show is scheduled, not when the ad is
                        // dismissed.
                        lastInterstitialTime = now;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAd.show();
                            }
                        });
                    } else {
                        if (Game.debugLog) {
                            showToast("No interstitial due to too recent display");
                        }
                        callback.complete();
                    }
                } else {
                    if (Game.debugLog) {
                        showToast("No interstitial due to null");
                    }
                    callback.complete();
                }
            }

            @Override
            public void hideAds() {
                // The flag is set synchronously, so any loadAds posted afterwards returns early.
                // The views are removed on the main thread, and the controller is told so the game
                // can re-query the banner height, which is now 0.
                adsPaused = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeSmartBanner();
                        removeAdMobBanner();
                    }
                });

                if (adController != null) {
                    adController.notifyStateChanged();
                }
            }

            @Override
            public void showAds() {
                // Clears the flag before posting the load, so the posted loadAds is not skipped.
                adsPaused = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                });

                if (adController != null) {
                    adController.notifyStateChanged();
                }
            }
        }; // appHost

        // Wraps the host so the game view's listener can forward platform calls and state changes.
        adController = new AdController(appHost);

        gameView = initializeForView(adController, config);
        // Registration lets game code reach this host through the shared registry.
        appHostRegistry = AppHostRegistry.getInstance();
        appHostRegistry.register(appHost);

        // A RelativeLayout lets banners be anchored to the bottom over the game view.
        rootLayout = new RelativeLayout(this);
        rootLayout.addView(gameView);

        setContentView(rootLayout);
    }

    /**
     * Builds the form on the main thread and shows it only after it has loaded. It offers both
     * personalized and non-personalized options, and its errors and close result are only logged.
     */
    private void requestConsentForm() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consentForm = new GDPRConsentForm.Builder(AndroidLauncher.this.getContext())
                        .withListener(new GDPRConsentFormListener() {
                            @Override public void onConsentFormLoaded() {
                                Log.d("ST_TL3", "EpomApps onConsentFormLoaded ", null);
                                consentForm.show();
                            }
                            @Override public void onConsentFormError(String errorDescription) {
                                Log.d("ST_TL3", "EpomApps onConsentFormError: "+ errorDescription, null);
                            }
                            @Override public void onConsentFormOpened() {
                                Log.d("ST_TL3", "EpomApps onConsentFormOpened ", null);
                            }
                            @Override public void onConsentFormClosed(GDPRConsentStatus gdprConsentStatus, Boolean userPrefersAdFree) {
                                Log.d("ST_TL3", "EpomApps onConsentFormClosed ", null);
                            }
                        })
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .build();

                consentForm.load();
            }
        });
    }

    /**
     * Any exception raised while reading or hashing the id is turned into a readable text that
     * starts with No id.
     */
    private String getHashedDeviceId() {
        try {
            String id;
            id = getHashedAndroidId();
            return id;
        } catch(Exception e) {
            return "No id = " + e.getMessage();
        }
    }

    /**
     * Posting lets game-thread code show a toast, because a Toast must be made on the UI thread.
     */
    private void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AndroidLauncher.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ad components are paused before the activity itself pauses and are resumed after it resumes.
     */
    @Override
    protected void onPause() {
        if (adController != null) {
            adController.pause();
        }

        if (smartBannerView != null) {
            smartBannerView.pause();
        }

        if (adMobBanner != null) {
            adMobBanner.pause();
        }

        if (interstitialAd != null) {
            interstitialAd.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adController != null) {
            adController.resume();
        }

        if (smartBannerView != null) {
            smartBannerView.resume(this.getContext());
        }

        if (adMobBanner != null) {
            adMobBanner.resume();
        }

        if (interstitialAd != null) {
            interstitialAd.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending runnable, including the 30-second retry and posted loads, so none of
        // them runs against destroyed views.
        mainHandler.removeCallbacksAndMessages(null);

        if (adController != null) {
            // The field is cleared before dispose, so code that checks it for null during or after
            // disposal skips the controller.
            AdController temp = adController;
            adController = null;
            temp.dispose();
        }

        if (smartBannerView != null) {
            smartBannerView.destroy();
        }

        if (adMobBanner != null) {
            adMobBanner.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the banner so its smart size matches the new screen configuration.
        loadAds();
    }

    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Drops presses within 250 ms of the last handled one. Presses at 1000, 1200 and 1300 ms
        // are handled, ignored and handled, because only handled presses update the timestamp.
        if (now - lastBackPressTime > 250) {
            lastBackPressTime = now;
            adController.handleBackPress();
        }
    }

    /**
     * Tries loading ads again after 30 seconds.
     * */
    private void scheduleAdRetry() {
        // Runs after a platform fallback, so it loads whichever platform is current at that
        // moment.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        }, 30000);
    }

    /**
     * Load the banner of the current ad platform, unless ads are paused.
     * */
    private void loadAds() {

        if (adsPaused) {
            return;
        }

        if (Game.debugLog) {
            showToast("Trying to load ads with platform "+ adPlatform);
        }

        // Any platform value other than 0 or 1, for example one returned by a fallback getter,
        // loads no banner.
        switch (adPlatform) {
            case 0:
                loadAdMobBanner();
                break;
            case 1:
                loadSmartBanner();
                break;
            default:
                break;
        }
    }

    private void removeAdMobBanner() {
        // Removing and destroying the previous banner keeps repeated loads from stacking several
        // banner views.
        if ((adMobBanner != null) && (rootLayout != null)) {
            rootLayout.removeView(adMobBanner);
            adMobBanner.destroy();
            adMobBanner = null;
        }
    }

    private void loadAdMobBanner() {
        removeAdMobBanner();

        AdRequest request = null;
        if (personalizedAds) {
            if (personalizedRequest == null) {
                personalizedRequest = new AdRequest.Builder().build();
            }
            request = personalizedRequest;
        } else {
            if (defaultRequest == null) {
                defaultRequest = new AdRequest.Builder().build();
            }
            request = defaultRequest;
        }

        // Without adConfig, meaning initAds has not run yet, no banner is created.
        if ((request != null) && (adConfig != null)) {
            adMobBanner = new AdView(this);
            adMobBanner.setAdSize(AdSize.SMART_BANNER);
            adMobBanner.setAdUnitId(adConfig.getAdMobId());
            // The AdMob banner keeps its own width and sits at the bottom-right corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            rootLayout.addView(adMobBanner, params);
            adMobBanner.loadAd(request);
            adMobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Hiding then showing the view requests a new layout after the ad content
                    // arrives.
                    adMobBanner.setVisibility(View.GONE);
                    adMobBanner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (Game.debugLog) {
                        showToast("Failed to load ad due to: "+ errorCode);
                    }

                    // Counting is posted to the main thread, so failureCount and the view removal
                    // change only on the UI thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            failureCount++;
                            // Example: with getMaxFailures returning 3, the first two failures
                            // only count. The third removes the banner, switches to the AdMob
                            // fallback platform, resets the count and schedules a retry in 30
                            // seconds.
                            if (failureCount >= adConfig.getMaxFailures()) {
                                if (adMobBanner != null) {
                                    rootLayout.removeView(adMobBanner);
                                    adMobBanner.destroy();
                                    adMobBanner = null;
                                }
                                adPlatform = adConfig.getAdMobFallback();
                                failureCount = 0;
                                scheduleAdRetry();
                            }
                        }
                    });
                }

            });
        }
    }

    private void removeSmartBanner() {
        if ((smartBannerView != null) && (rootLayout != null)) {
            rootLayout.removeView(smartBannerView);
            smartBannerView.destroy();
            smartBannerView = null;
        }
    }

    /**
     * Builds the smart banner with its placement key, a refresh interval of 30, refresh after a
     * click, and the ad server URL from adConfig.
     */
    private void loadSmartBanner() {
        removeSmartBanner();

        HashMap<ParamsType, Object> map = new HashMap<ParamsType, Object>();
        map.put(ParamsType.AD_PLACEMENT_KEY, adConfig.getBannerPlacementKey());
        map.put(ParamsType.REFRESH_INTERVAL, 30);
        map.put(ParamsType.REFRESH_AFTER_CLICK, true);
        map.put(ParamsType.AD_SERVER_URL, adConfig.getAdServerUrl());

        smartBannerView = new SmartBannerAdView(this.getContext());
        smartBannerView.setConfiguration(map);
        smartBannerView.setAdSize(com.nordenor.android.sdk.nativeads.view.AdSize.SMART_BANNER_FULL_WIDTH);
        smartBannerView.setListener(new SmartBannerAdView.SmartBannerAdViewListener() {
            @Override public void onBannerLoading(SmartBannerAdView adView, boolean toCache, String adType) { }
            @Override public void onBannerImpression(SmartBannerAdView adView) { }
            @Override public void onBannerRefreshed(SmartBannerAdView adView, String adType) { }

            @Override
            public void onBannerFailed(SmartBannerAdView adView, final String error) {
                if (Game.debugLog) {
                    showToast("Failed to load ad due to: "+ error);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        failureCount++;
                        // Same counting as the AdMob handler, but it switches to the smart-banner
                        // fallback. A fallback of 0 moves to AdMob, and 1 retries this same
                        // platform.
                        if (failureCount >= adConfig.getMaxFailures()) {
                            if (smartBannerView != null) {
                                rootLayout.removeView(smartBannerView);
                                smartBannerView.destroy();
                                smartBannerView = null;
                            }
                            adPlatform = adConfig.getSmartBannerFallback();
                            failureCount = 0;
                            scheduleAdRetry();
                        }
                    }
                });
            }
            @Override public void onBannerClicked(SmartBannerAdView adView) { }
        });

        // Full parent width because the banner uses the full-width smart size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rootLayout.addView(smartBannerView, params);
        smartBannerView.load(this.getContext());
    }

    /**
     * Uppercase MD5 hex of the system ANDROID_ID, 32 characters long.
     */
    public final String getHashedAndroidId() {
        String androidId = md5Hex(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        return androidId.toUpperCase();
    }

    /**
     * Each of the 16 digest bytes is masked with 0xFF to avoid sign extension and padded to two
     * digits. Byte -1 becomes ff and byte 10 becomes 0a. The message is encoded with the platform
     * default charset, and an unavailable MD5 algorithm yields an empty string.
     */
    public static final String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String temp = Integer.toHexString(0xFF & digest[i]);
                while (temp.length() < 2) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }

            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
