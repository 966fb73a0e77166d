/*
 * Builds each ad network adapter from its configuration and a JSON parameter object, then asks it
 * for a banner, an interstitial, a rewarded ad and a native ad. Each request has one of three
 * outcomes. assertFails expects a non-null ad object and then exactly one more onFailedToReceiveAd
 * on adView once the main looper is idled. assertRefused expects UnsupportedOperationException. A
 * few calls return null or a native-ad object of the adapter's own type. The failures counter is
 * shared by the listener and assertFails, so the requests are checked one at a time, in order.
 */
package com.nordenor.android.sdk.networks.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativeads.MyTargetNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativeads.PubnativeNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativeads.StartAppNativeAd;
import com.nordenor.android.sdk.type.AdNetworkConfig;
import com.nordenor.android.sdk.type.AdNetworkParameter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;

/**
 * The six network adapters, each created from its network's configuration and JSON parameters and
 * asked for the ad kinds, as the AdClient SDK does when its ad server names a network. The network
 * stand-ins never have an ad: the adapter's listener passes that on to the SDK's ad view, whose
 * ClientAdListener hears it once per request.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkAdaptersTest {

    private Activity activity;
    private AbstractAdClientView adView;
    /**
     * Counts failed-ad callbacks over the whole test; assertFails compares it before and after
     * each request.
     */
    private int failures;

    @Test
    public void eachAdapterPassesItsNetworksNoAdOnAndRefusesTheKindsItDoesNotServe() throws Exception {
        // The activity is made first, because the ad view and the native ad are both built on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdClientInterstitial(activity);
        adView.addClientAdListener(new ClientAdListener() {
            @Override public void onLoadingAd(AbstractAdClientView view, String message) { }
            @Override public void onReceivedAd(AbstractAdClientView view) { }
            @Override public void onClickedAd(AbstractAdClientView view) { }
            @Override public void onClosedAd(AbstractAdClientView view) { }

            @Override
            public void onFailedToReceiveAd(AbstractAdClientView view) {
                // Every failure must be reported on the one interstitial view handed to the
                // adapters, not on some other view.
                assertSame(adView, view);
                failures++;
            }
        });
        AdClientNativeAd nativeAd = new AdClientNativeAd(activity);

        // A slot id that is not a number ("none") makes construction throw JSONException, while
        // the number 7 is accepted.
        assertThrows(JSONException.class, () -> new MyTargetAdapter(AdNetworkConfig.MYTARGET, params(AdNetworkParameter.SLOT_ID, "none")));
        AdNetworkAdapter myTarget = new MyTargetAdapter(AdNetworkConfig.MYTARGET, params(AdNetworkParameter.SLOT_ID, 7));
        assertFails(() -> myTarget.getProvidedView(activity, AdType.BANNER_320X50, adView, false));
        assertFails(() -> myTarget.getProvidedInterstitial(activity, adView));
        assertFails(() -> myTarget.getProvidedRewarded(activity, adView));
        // A native request answers with the adapter's own native-ad class and is not run through
        // the failure listener, so only its type is checked.
        assertTrue(myTarget.getProvidedNativeAd(activity, nativeAd) instanceof MyTargetNativeAd);

        // This adapter serves interstitials only; banner, rewarded and native requests throw.
        AdNetworkAdapter presage = new PresageAdapter(AdNetworkConfig.PRESAGE, params(AdNetworkParameter.API_KEY, "presage-key"));
        assertRefused(() -> presage.getProvidedView(activity, AdType.BANNER_320X50, adView, false));
        assertFails(() -> presage.getProvidedInterstitial(activity, adView));
        assertRefused(() -> presage.getProvidedRewarded(activity, adView));
        assertRefused(() -> presage.getProvidedNativeAd(activity, nativeAd));

        // The app token alone is not enough: without PLACEMENT_NAME, construction throws
        // JSONException.
        assertThrows(JSONException.class, () -> new PubnativeAdapter(AdNetworkConfig.PUBNATIVE, params(AdNetworkParameter.PUBNATIVE_APP_TOKEN, "token")));
        AdNetworkAdapter pubnative = new PubnativeAdapter(AdNetworkConfig.PUBNATIVE,
                params(AdNetworkParameter.PUBNATIVE_APP_TOKEN, "token", AdNetworkParameter.PLACEMENT_NAME, "placement"));
        assertFails(() -> pubnative.getProvidedView(activity, AdType.BANNER_320X50, adView, false));
        assertFails(() -> pubnative.getProvidedInterstitial(activity, adView));
        assertRefused(() -> pubnative.getProvidedRewarded(activity, adView));
        assertTrue(pubnative.getProvidedNativeAd(activity, nativeAd) instanceof PubnativeNativeAd);

        // AD_RETURN may be left out.
        AdNetworkAdapter startApp = new StartAppAdapter(AdNetworkConfig.STARTAPP, params(AdNetworkParameter.APPLICATION_ID, "app"));
        assertFails(() -> startApp.getProvidedView(activity, AdType.BANNER_320X50, adView, false));
        // These two banner sizes answer null instead of an ad to show.
        assertNull(startApp.getProvidedView(activity, AdType.BANNER_300X250, adView, false));
        assertNull(startApp.getProvidedView(activity, AdType.BANNER_120X600, adView, false));
        assertFails(() -> startApp.getProvidedInterstitial(activity, adView));
        assertRefused(() -> startApp.getProvidedRewarded(activity, adView));
        assertTrue(startApp.getProvidedNativeAd(activity, nativeAd) instanceof StartAppNativeAd);

        AdNetworkAdapter tapjoy = new TapjoyAdapter(AdNetworkConfig.TAPJOY,
                params(AdNetworkParameter.SDK_KEY, "sdk", AdNetworkParameter.PLACEMENT_NAME, "placement"));
        // This adapter and the next serve interstitial and rewarded ads only; banner and native
        // requests throw.
        assertRefused(() -> tapjoy.getProvidedView(activity, AdType.BANNER_320X50, adView, false));
        assertFails(() -> tapjoy.getProvidedInterstitial(activity, adView));
        assertFails(() -> tapjoy.getProvidedRewarded(activity, adView));
        assertRefused(() -> tapjoy.getProvidedNativeAd(activity, nativeAd));

        // PLACEMENT_ID_UNITY_ADS may be left out.
        AdNetworkAdapter unityAds = new UnityAdsAdapter(AdNetworkConfig.UNITYADS, params(AdNetworkParameter.GAME_ID, "game"));
        assertRefused(() -> unityAds.getProvidedView(activity, AdType.BANNER_320X50, adView, false));
        assertFails(() -> unityAds.getProvidedInterstitial(activity, adView));
        assertFails(() -> unityAds.getProvidedRewarded(activity, adView));
        assertRefused(() -> unityAds.getProvidedNativeAd(activity, nativeAd));
    }

    /** The network's parameters as the ad server sends them: key, value, key, value... */
    private static JSONObject params(Object... keysAndValues) throws JSONException {
        // The arguments alternate an AdNetworkParameter and its value. Each key becomes its JSON
        // name through getKey, and each value keeps its type, so 7 goes in as a number and "none"
        // as a string. An odd count throws ArrayIndexOutOfBoundsException, and a key that is not a
        // parameter throws ClassCastException.
        JSONObject params = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(((AdNetworkParameter) keysAndValues[i]).getKey(), keysAndValues[i + 1]);
        }
        return params;
    }

    /** The request gives an ad to show, and the ad view then hears once that none came. */
    private void assertFails(Callable<?> request) throws Exception {
        // The count is read before the request, so only this request's failure is measured.
        int before = failures;
        assertNotNull(request.call());
        // Runs the queued main-thread tasks, so a failure posted by the adapter has reached the
        // listener before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one failure more: a request that reported twice, or not at all, fails here.
        assertEquals(before + 1, failures);
    }

    private void assertRefused(ThrowingRunnable request) {
        // The refusal must come as an exception thrown from the call itself.
        assertThrows(UnsupportedOperationException.class, request);
    }
}
