package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.nordenor.android.sdk.nativeads.view.SmartBannerAdView;
import com.nordenor.android.sdk.view.AdClientInterstitial;

import se.nornevan.software.trafficbuilder.controlled.platform.AppHost;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHostRegistry;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.host.Start;

/**
 * The launcher's banners, interstitial and consent form, started as Start does it, with the server's
 * ad data set for each case; the ad and consent stand-ins never fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherAdsTest {

    private static final String MAIN_MENU = "MainMenu: Play | Simulator | Build | Settings | About | Report a bug | Rate";

    private final Map<String, Object> changed = new HashMap<>();

    @Test
    public void aFailedBannerFallsBackToTheOtherPlatformAndIsRetriedAfterItsDelay() throws Exception {
        serverData("maxAdFailures", 1);
        Start start = Start.launch();
        assertTrue(start.screen(), start.waitFor(MAIN_MENU));
        // The server's data chose AdMob (platform0chance 1), whose banner failed at once.
        assertNull(banner(start));
        long failed = SystemClock.uptimeMillis();
        assertTrue(nextBanner(start) instanceof SmartBannerAdView);
        assertTrue(SystemClock.uptimeMillis() - failed >= 30000);
        start.frames(2);
        assertNull(banner(start));
        failed = SystemClock.uptimeMillis();
        assertTrue(nextBanner(start) instanceof AdView);
        assertTrue(SystemClock.uptimeMillis() - failed >= 30000);
        start.frames(2);
        assertTrue(start.screen(), start.screen().contains(MAIN_MENU));
    }

    @Test
    public void theSmartBannerGoesInPlayAndComesBackAndAMapLoadsWithoutAnInterstitial() throws Exception {
        serverData("platform0chance", 0);
        serverData("platform1chance", 1);
        serverData("hideAdsIngame", true);
        serverData("bannerPlacementKey", "banner");
        serverData("interstitialPlacementKey", "interstitial");
        Start start = Start.launch();
        assertTrue(start.screen(), start.waitFor(MAIN_MENU));
        AppHost host = AppHostRegistry.getInstance().getHost();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The failed banner stays (one failure of three) and, laid out, takes no height.
        assertTrue(banner(start) instanceof SmartBannerAdView);
        assertEquals(0, banner(start).getHeight());
        assertTrue(host.getBannerHeight() > 0);

        for (String step : "tap Settings;tap Tutorials;back;tap Play;frames 10;tap Downtown;frames 10;tap LevelCard;frames 10;tap Play".split(";")) {
            start.step(step);
        }
        // The interstitial requested before the map loads has none loaded, so the map goes on.
        assertTrue(start.screen(), start.waitFor("MainMenu: Info | Stop"));
        start.frames(1);
        assertNull(banner(start));
        assertEquals(0, host.getBannerHeight());
        // Its failed load at the start is tried again on the request.
        assertEquals(2, logs("AdClientSDK", "Failed to receive INTERSTITIAL ad").size());
        // With an ad loaded, a request shows it and waits for its close; one within the server's interval is skipped.
        final int[] shown = new int[1];
        Field interstitial = AndroidLauncher.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        interstitial.set(start.launcher, new AdClientInterstitial(start.launcher) {
            @Override public boolean isAdLoaded() { return true; }
            @Override public void show() { shown[0]++; }
        });
        final boolean[] completed = new boolean[2];
        host.showInterstitial(ApiService.getInstance().getAdsData(), () -> completed[0] = true);
        Thread.sleep(5);
        host.showInterstitial(ApiService.getInstance().getAdsData(), () -> completed[1] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown[0]);
        assertArrayEquals(new boolean[] {false, true}, completed);

        start.step("back");
        start.tap("Exit");
        start.frames(2);
        assertTrue(banner(start) instanceof SmartBannerAdView);
        assertTrue(host.getBannerHeight() > 0);
    }

    @Test
    public void theConsentFormOpensAtTheStartWhereConsentIsRequiredAndFromSettings() throws Exception {
        Start.server();
        Start start = Start.launch();
        assertTrue(start.screen(), start.waitFor(MAIN_MENU));
        // The device is in the US: no consent is required and no form is opened.
        assertEquals(0, logs("ST_TL3", "EpomApps").size());
        start.tap("Settings");
        // The list runs past the screen's top; the button comes into view when it is scrolled.
        start.step("drag 640 500 640 200");
        start.tap("Ad consent");
        start.frames(2);
        // The form was built and asked to load (the stand-in has none to show).
        assertEquals(1, logs("ST_TL3", "EpomApps onConsentFormError").size());
        start.launcher.finish();

        ShadowLog.clear();
        RuntimeEnvironment.setQualifiers("en-rIE");
        Start next = Start.launch();
        assertTrue(next.screen(), next.waitFor(MAIN_MENU));
        assertEquals(1, logs("ST_TL3", "EpomApps onConsentFormError").size());
    }

    /** The banner beside the game's view in the launcher's layout, or null. */
    private static View banner(Start start) {
        ViewGroup root = (ViewGroup) ((ViewGroup) start.launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AdView || root.getChildAt(i) instanceof SmartBannerAdView) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main thread's tasks one at a time, the clock moving to each, until a banner is shown. */
    private static View nextBanner(Start start) {
        for (int i = 0; i < 100 && banner(start) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return banner(start);
    }

    private static List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Sets a field of the stand-in server's data for this test. */
    private void serverData(String name, Object value) throws Exception {
        Object old = Start.server().setServerData(name, value);
        changed.putIfAbsent(name, old);
    }

    @After
    public void restoreServerData() throws Exception {
        for (Map.Entry<String, Object> field : changed.entrySet()) {
            Start.server().setServerData(field.getKey(), field.getValue());
        }
    }
}
