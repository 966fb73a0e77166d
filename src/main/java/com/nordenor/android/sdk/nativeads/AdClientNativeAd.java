/*
 * Runs one native ad from request to display and refresh: it fetches a response through a
 * waterfall, fills the ad's assets, renders it into a registered view, reports impressions and
 * clicks, and swaps in refreshed ads. A request starts in load or refresh, goes through requestAd
 * to ResponseManager.load, and each result comes back via waterfallCallback to handleResponse2,
 * which ends in handleLoadingResult or handleFailure; a failure that is not the end of the
 * waterfall calls requestAd again for the next entry. The manager holds two responses:
 * package-private setters fill the loading response, public getters read the current one, and
 * updateRefreshedAd promotes the loading one to current. The State field tells whether a result
 * belongs to a first load or a refresh, and every listener call is posted to the main looper and
 * skipped once the object is destroyed. Visibility is watched first by the impression tracker and,
 * after the impression is sent, by the visibility tracker that times refreshes.
 */
package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenor.android.sdk.location.LocationWatcher;
import com.nordenor.android.sdk.managers.ParamParser;
import com.nordenor.android.sdk.managers.ReportTracker;
import com.nordenor.android.sdk.managers.TargetingPolicy;
import com.nordenor.android.sdk.nativeads.asset.AssetType;
import com.nordenor.android.sdk.nativeads.asset.ImageAsset;
import com.nordenor.android.sdk.nativeads.asset.VideoAsset;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.UserAgent;
import com.nordenor.android.sdk.volley.VolleyError;
import com.nordenor.android.sdk.volley.toolbox.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fields are touched both from waterfall callbacks and from the UI thread; request, response and
 * refresh steps synchronize on this object, while impression bookkeeping uses the separate lock
 * field.
 */
public class AdClientNativeAd {

    public static final String PRIVACY_POLICY_URL = "https://apps.vendor.example/user-policy";
    public static final String PRIVACY_POLICY_ICON_URL = "http://cdn.vendorapps.example/imgs/privacy_information_icon.png";
    /**
     * Shared by the impression and refresh callbacks: the view must be at least 50 percent
     * visible, and for an impression it must stay so for IMPRESSION_DELAY_MILLIS.
     */
    private static final int IMPRESSION_PERCENT_NORMAL = 50;
    private static final int IMPRESSION_DELAY_MILLIS = 1000; // 1sec
    /**
     * Capped at 100 entries by addErrorLog and addEventLog, which drop the oldest when the 101st
     * arrives; each posted listener runnable clears it after the listener returns, so a listener
     * reading getLogMessages sees what built up since the previous callback.
     */
    private final Queue<String> logMessages = new ConcurrentLinkedQueue<String>();
    /**
     * Guards impressionInProgress and the impressionsSent check-and-set, so recordImpression and
     * sendImpression cannot send twice for one ad; it is a different monitor from the one the
     * synchronized methods use.
     */
    private final Object lock = new Object();
    /**
     * hasRequiredViews demands every one of these before any request is made while a renderer is
     * set; a missing one fails the load with code 6.
     */
    private static final AdClientNativeAdBinder.ViewType[] requiredViewTypes = {
            AdClientNativeAdBinder.ViewType.PRIVACY_ICON_IMAGE_VIEW,
            AdClientNativeAdBinder.ViewType.TITLE_TEXT_VIEW,
            AdClientNativeAdBinder.ViewType.CALL_TO_ACTION_VIEW,
    };
    /**
     * Nulled by destroy, so each use is guarded by a null check.
     */
    private LocationWatcher locationWatcher;
    private ImpressionTracker impressionTracker;
    private StringBuilder requestUrl;
    private Handler mainHandler;
    /**
     * Creation time in milliseconds; it is the only input to equals and hashCode, the key for the
     * location watcher and media controller, and the value broadcast intents must carry to reach
     * VideoEventReceiver.
     */
    private long id;
    private boolean destroyed;
    private AdClientBaseRenderer renderer;
    /**
     * Set by the impression callback when the view has met the visibility rule; sendImpression
     * requires it, and updateRefreshedAd clears it for each new ad.
     */
    private boolean impressionRecorded;
    /**
     * Becomes true once per ad inside sendImpression; together with the adapter check it decides
     * whether the impression tracker or the refresh visibility tracker watches the view.
     */
    private boolean impressionsSent;
    private ClientNativeAdListener listener;
    /**
     * True while a request chain is active; waterfallCallback ignores results while it is false,
     * and it is cleared on destroy, at the end of a waterfall and before handing off to an app
     * network.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicBoolean rendering = new AtomicBoolean(false);
    private boolean impressionInProgress = false;
    private boolean clicked;
    private MediaController mediaController;
    private ResponseManager responseManager;
    /**
     * NONE when idle, INITIALIZING after load, REFRESHING after refresh, REFRESH_DELIVERED when a
     * refreshed ad is loaded but not yet shown; updateRefreshedAd and a failed refresh return it
     * to NONE.
     */
    private AtomicReference<State> state = new AtomicReference<State>(State.NONE);
    private RefreshScheduler refreshScheduler;
    private VisibilityTracker visibilityTracker;
    private boolean paused;
    /**
     * Set only when the first load succeeds in INITIALIZING; isAdLoaded also needs a current
     * response and no destroy.
     */
    private boolean loaded;
    /**
     * Read from the REFRESH_AFTER_CLICK configuration value when it is a Boolean; notifyClick
     * starts an AFTER_CLICK refresh when it is true.
     */
    private boolean refreshAfterClick;
    /**
     * Records what started the current refresh; it picks the retry delay in handleFailure and the
     * resume rule, and is reset to AFTER_REFRESH_INTERVAL when a refresh ends either way.
     */
    private RefreshType refreshType = RefreshType.AFTER_REFRESH_INTERVAL;
    /**
     * True from the moment a refreshed ad is promoted until renderView finishes; bindMediaView
     * passes it on to the media controller.
     */
    private boolean renderPending = false;
    private UserAgent userAgent;
    private ParamParser paramParser;
    private ReportTracker reportTracker = new ReportTracker();
    private VideoEventReceiver receiver = new VideoEventReceiver();
    /**
     * Seconds of visible time reported by the visibility tracker through refreshCallback;
     * updateRefreshedAd resets it to 0 for each new ad.
     */
    private int elapsedTime;
    private HashMap<ParamsType, Object> params;
    /**
     * Handles a result only while a load is active and the manager is not paused; otherwise
     * nothing is polled here, and requestAd polls a waiting result before it starts a new request.
     */
    private ResponseManager.WaterfallCallback waterfallCallback = new ResponseManager.WaterfallCallback() {

        @Override
        public void onResultReady(final Context context) {
            if (loading.get() && !responseManager.isPaused()) {
                ResponseManager.WaterfallResult result = responseManager.pollResult();
                handleResponse2(context, result);
            }
        }
    };
    private ImpressionCallback impressionCallback = new ImpressionCallback() {

        @Override
        public void onImpression(View view) {
            AdClientLog.d("AdClientSDK", "recordImpression");
            // Must come before recordImpression, because sendImpression only sends when
            // impressionRecorded is already true.
            setImpressionRecorded(true);
            recordImpression(view);
        }

        @Override
        public int getVisiblePercent() {
            return IMPRESSION_PERCENT_NORMAL;
        }

        @Override
        public int getMinimalVisibleMillis() {
            return IMPRESSION_DELAY_MILLIS;
        }

        @Override
        public boolean waitForMinimalShowTime() {
            // With no current response or no network adapter there is no minimal show time to wait
            // for.
            if (responseManager.getCurrentResponse() == null) {
                return false;
            }

            return responseManager.getCurrentResponse()
                    .getNetworkAdapter() != null && responseManager.getCurrentResponse()
                    .getNetworkAdapter()
                    .waitForShowedMinimalTimeFromSupportNetwork();
        }

        // The tracker treats the impression as done once isImpressionAllowed holds, that is after
        // sendImpression ran and the adapter, if any, reports it sends impressions itself.
        @Override
        public boolean isImpressionDone() {
            return isImpressionAllowed();
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public boolean isDestroyed() {
            return destroyed;
        }
    };
    private RefreshCallback refreshCallback = new RefreshCallback() {

        @Override
        public int getVisiblePercent() {
            return IMPRESSION_PERCENT_NORMAL;
        }

        @Override
        public boolean isRefreshEnabled() {
            // A refresh is timed only after the impression, while no refresh is running and with a
            // nonzero interval; a response interval of 0 therefore turns refreshing off.
            return isImpressionAllowed() && !isRefreshing() && getRefreshInterval() != 0;
        }

        @Override
        public int getRefreshIntervalMillis() {
            // Seconds to milliseconds, e.g. an interval of 45 becomes 45000.
            return getRefreshInterval() * 1000;
        }

        @Override
        public void addVisibleTime(int seconds) {
            // Adds to the running total that getVisibleTime reports back to the tracker.
            elapsedTime += seconds;
        }

        @Override
        public int getVisibleTime() {
            return elapsedTime;
        }

        @Override
        public void onRefresh() {
            // refresh itself ignores the call while a request is loading, a refresh is running or
            // no view is registered.
            refresh(RefreshType.AFTER_REFRESH_INTERVAL);
        }

        @Override
        public boolean isRefreshing() {
            return AdClientNativeAd.this.isRefreshing();
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public boolean isDestroyed() {
            return destroyed;
        }

    };
    /**
     * Each event first runs VideoCallback's own handling via super, then reports to the current
     * response's network adapter when there is one and to the client's media callback when one is
     * set; the start, playing, completed and fullscreen flags it exposes are read here and in
     * isVideoInProgress and isVideoFullscreen.
     */
    private VideoCallback videoCallback = new VideoCallback() {

        @Override
        public void onAdClicked() {
            performClick();
        }

        @Override
        public void onVideoStart() {
            super.onVideoStart();
            if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse().getNetworkAdapter() != null) {
                // A fresh start is reported to the adapter as beginning at position 0.
                responseManager.getCurrentResponse().getNetworkAdapter().onMediaStarted(true, 0);
            }
            if (mediaCallback != null) mediaCallback.onVideoStart();
        }

        @Override
        public void onVideoPlay() {
            super.onVideoPlay();
            if (mediaCallback != null) {
                // The client gets onVideoStart also when play begins with no prior start or
                // resume, so it always sees a start before the first play.
                if (!isStarted() && !isResumed()) mediaCallback.onVideoStart();
                mediaCallback.onVideoPlay();
            }
        }

        @Override
        public void onVideoResumed(int cuePoint) {
            super.onVideoResumed(cuePoint);
            if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse().getNetworkAdapter() != null) {
                // isResumed and the cue point let the adapter tell a resume from a first start.
                responseManager.getCurrentResponse().getNetworkAdapter().onMediaStarted(isResumed(), cuePoint);
            }
        }

        @Override
        public void onVideoPause() {
            super.onVideoPause();
            if (mediaCallback != null) mediaCallback.onVideoPause();
        }

        @Override
        public void onVideoPaused(int cuePoint) {
            super.onVideoPaused(cuePoint);
            if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse().getNetworkAdapter() != null) {
                responseManager.getCurrentResponse().getNetworkAdapter().onMediaStopped(isResumed(), cuePoint);
            }
        }

        @Override
        public void onVideoCompleted() {
            super.onVideoCompleted();
            if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse().getNetworkAdapter() != null) {
                // Completion is reported to the adapter as cue point 100.
                responseManager.getCurrentResponse().getNetworkAdapter().onMediaStopped(isResumed(), 100);
            }
            if (mediaCallback != null) mediaCallback.onVideoCompleted();
            // A refreshed ad waiting in REFRESH_DELIVERED replaces the finished video, unless the
            // video is fullscreen; then onExitFullscreen applies it once playback has completed.
            if (isImpressionAllowed() && isRefreshDelivered() && !isFullscreen()) {
                updateRefreshedAd();
            }
        }

        @Override
        public void onEnterFullscreen() {
            super.onEnterFullscreen();
            // The receiver is needed only when playback runs in a separate fullscreen activity,
            // which reports clicks and playback back through broadcasts tagged with this object's
            // id.
            if (mediaController != null && mediaController.getContext() != null && mediaController.isFullscreenActivity()) {
                receiver.register(mediaController.getContext());
            }
            if (mediaCallback != null) mediaCallback.onEnterFullscreen();
        }

        @Override
        public void onExitFullscreen() {
            super.onExitFullscreen();
            if (mediaController != null && mediaController.getContext() != null && mediaController.isFullscreenActivity()) {
                receiver.unregister(mediaController.getContext());
            }
            if (mediaCallback != null) {
                mediaCallback.onExitFullscreen();
            }

            // The replacement held back on completion is applied here, after the fullscreen view
            // is gone.
            if (isImpressionAllowed() && isRefreshDelivered() && isCompleted()) {
                updateRefreshedAd();
            }
        }

        @Override
        public void onVideoClosed() {
            super.onVideoClosed();
            // Same rule as on completion: closing the video releases a waiting refreshed ad unless
            // still fullscreen.
            if (isImpressionAllowed() && isRefreshDelivered() && !isFullscreen()) {
                updateRefreshedAd();
            }
        }
    };
    private ClientMediaControllerCallback mediaCallback;

    public AdClientNativeAd(Context context) {
        userAgent = new UserAgent(context);
        id = System.currentTimeMillis();
        // Passes waterfallCallback in so waterfall results come back to handleResponse2 while
        // loading.
        responseManager = new ResponseManager(waterfallCallback);
        mainHandler = new Handler(Looper.getMainLooper());
        locationWatcher = LocationWatcher.getInstance(context);
        impressionTracker = new ImpressionTracker(context);
        // destroy nulls the scheduler; getRefreshScheduler builds a new one when a later failed
        // refresh needs it.
        refreshScheduler = new RefreshScheduler(context, this);
        visibilityTracker = new VisibilityTracker(context);
    }

    public long getId() {
        return id;
    }

    private static boolean isHttpUrl(String url) {
        return startsWithIgnoreCase(url, "http://") || startsWithIgnoreCase(url, "https://");
    }

    private static boolean startsWithIgnoreCase(String string, String prefix) {
        // Case-insensitive comparison of the first prefix.length characters; a string shorter than
        // the prefix gives false.
        return string.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Clears the view first so an old image is not shown while loading; the view's current width
     * and height go to the loader as the size limits, and the listener gets VIEW_IS_NULL at once
     * for a null view or NETWORK on a load error.
     */
    public static void displayImage(final ImageView imageView, final String url, final ClientNativeAdImageListener listener) {
        if (imageView != null) {
            imageView.setImageDrawable(null);

            ImageLoader imageLoader = VolleyNetworkUtils.getImageLoader(imageView.getContext());

            imageLoader.get(url, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean fromCache) {
                    // A response without a bitmap is skipped, so neither listener method runs for
                    // it.
                    if (response.getBitmap() != null) {
                        imageView.setImageBitmap(response.getBitmap());
                        if (listener != null)
                            listener.onShowImageSuccess(imageView, url);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    imageView.setImageDrawable(null);
                    if (listener != null)
                        listener.onShowImageFailed(imageView, url, new ImageDisplayError(ImageDisplayError.ErrorType.NETWORK));
                }
            }, imageView.getWidth(), imageView.getHeight());

        } else {
            if (listener != null)
                listener.onShowImageFailed(null, url, new ImageDisplayError(ImageDisplayError.ErrorType.VIEW_IS_NULL));
        }
    }

    /**
     * Appends the stack trace on a new line only when a throwable is given, so null leaves the
     * message as it is.
     */
    private static String appendStackTrace(String errorMessage, Throwable throwable) {
        String message = errorMessage;
        if (throwable != null) {
            message += "\n" + Log.getStackTraceString(throwable);
        }
        return message;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the creation-time id, matching hashCode below.
        return o instanceof AdClientNativeAd &&
                Long.valueOf(id)
                        .equals(((AdClientNativeAd) o).id);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id)
                .hashCode();
    }

    /**
     * When ParamParser cannot initialize, params are kept but paramParser stays null, and
     * requestAd later builds a default parser instead.
     */
    public void setConfiguration(final Context context, final HashMap<ParamsType, Object> params) {
        this.params = params;

        if (ParamParser.canInitialize(context)) {
            this.paramParser = new ParamParser(context, Util.ADS_API_NATIVE, 0).withParams(params);
            applyConfiguration();
        } else {
            AdClientLog.e("AdClientSDK", "Error in configuration.", null);
        }
    }

    String getAdServerUrl() {
        return (String) getParamParser().getParams()
                .get(ParamsType.AD_SERVER_URL);
    }

    /**
     * Returns false only when the parser has no parameter map; requestAd then gives up silently. A
     * missing or non-Boolean REFRESH_AFTER_CLICK leaves refreshAfterClick unchanged.
     */
    private boolean applyConfiguration() {
        Map<ParamsType, Object> configParams = paramParser.getParams();
        if (configParams != null) {
            if (configParams.containsKey(ParamsType.REFRESH_AFTER_CLICK) &&
                    configParams.get(ParamsType.REFRESH_AFTER_CLICK) instanceof Boolean) {
                refreshAfterClick = (Boolean) configParams.get(ParamsType.REFRESH_AFTER_CLICK);
            }
        } else {
            AdClientLog.e("AdClientSDK", "No configuration found", null);
            return false;
        }

        return true;
    }

    /**
     * Returns seconds: a positive response value is clamped (10 gives 30, 60 stays 60, 120 gives
     * 90), a response value of 0 disables refresh, and a negative value or no current response
     * falls back to REFRESH_INTERVAL from configuration.
     */
    public int getRefreshInterval() {
        int refreshInterval = 0;
        try {
            if (responseManager.getCurrentResponse() != null) {
                int responseInterval = responseManager.getCurrentResponse()
                        .getRefreshInterval();
                // A positive interval from the response is clamped to 30..90 seconds
                if (responseInterval > 0) {
                    if (responseInterval < 30) {
                        return 30;
                    } else if (responseInterval > 90) {
                        return 90;
                    } else {
                        return responseInterval;
                    }
                } else if (responseInterval == 0) {
                    return 0;
                }
            }

            // A missing key makes the cast yield null and unboxing it throws, as does a
            // non-Integer value; the catch then turns either into 0.
            refreshInterval = (Integer.class.cast(paramParser.getParams()
                    .get(ParamsType.REFRESH_INTERVAL)));

        } catch (Exception e) {
            AdClientLog.e("AdClientSDK", "Error while obtaining refresh interval," + "switching to default.", e);
            refreshInterval = 0;
        }
        return refreshInterval;
    }

    public ParamParser getParamParser() {
        return paramParser;
    }

    /**
     * Writes go to the loading response, which is being filled before it is promoted; with no
     * loading response the call is a no-op.
     */
    void setRawResponse(String rawResponse) {
        if (responseManager.getLoadingResponse() != null) {
            responseManager.getLoadingResponse()
                    .setRawResponse(rawResponse);
        }
    }

    public String getClickUrl() {
        // Unlike the other public getters, this one reads the loading response, not the current
        // one.
        return responseManager.getLoadingResponse() != null ? responseManager.getLoadingResponse()
                .getClickUrl() : null;
    }

    public void setPrivacyPolicyUrl(String privacyUrl) {
        if (responseManager.getLoadingResponse() != null) {
            responseManager.getLoadingResponse()
                    .setPrivacyPolicyUrl(privacyUrl);
        }
    }

    public String getPrivacyPolicyUrl() {
        // Falls back to PRIVACY_POLICY_URL when there is no current response or its URL is null or
        // empty.
        return responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse()
                .getPrivacyPolicyUrl() != null &&
                !TextUtils.isEmpty(responseManager.getCurrentResponse()
                        .getPrivacyPolicyUrl()) ? responseManager.getCurrentResponse()
                .getPrivacyPolicyUrl() : PRIVACY_POLICY_URL;
    }

    void setTextAsset(AssetType key, String value) {
        if (responseManager.getLoadingResponse() != null && key != null && value != null) {
            // Rating and sponsored text are stored as given; other text has underscores turned to
            // spaces and is trimmed, e.g. "_Install_Now_" becomes "Install Now".
            String textAsset = key.equals(AssetType.RATING) || key.equals(AssetType.SPONSORED_TEXT) ? value : value.replaceAll("_", " ")
                    .trim();
            responseManager.getLoadingResponse()
                    .getTextAssets()
                    .put(key, textAsset);
        }
    }

    /**
     * Icon and privacy icon replace any earlier value, main images are appended so several can be
     * held, and other asset types are ignored.
     */
    void setImageAsset(AssetType assetType, ImageAsset image) {
        if (responseManager.getLoadingResponse() != null && assetType != null) {
            if (AssetType.ICON_IMAGE.equals(assetType)) {
                responseManager.getLoadingResponse()
                        .setIconAsset(image);
            } else if (AssetType.PRIVACY_ICON_IMAGE.equals(assetType)) {
                responseManager.getLoadingResponse()
                        .setPrivacyIconAsset(image);
            } else if (AssetType.MAIN_IMAGE.equals(assetType)) {
                responseManager.getLoadingResponse()
                        .getImageAssets()
                        .add(image);
            }
        }
    }

    /**
     * Answers only ICON_IMAGE and PRIVACY_ICON_IMAGE; main images come from getImageAssets, and
     * any other type gives null.
     */
    public ImageAsset getIconAsset(AssetType assetType) {
        if (responseManager.getCurrentResponse() == null) {
            return null;
        }
        if (AssetType.ICON_IMAGE.equals(assetType)) {
            return responseManager.getCurrentResponse()
                    .getIconAsset();
        } else if (AssetType.PRIVACY_ICON_IMAGE.equals(assetType)) {
            return responseManager.getCurrentResponse()
                    .getPrivacyIconAsset();
        }
        return null;
    }

    public List<ImageAsset> getImageAssets() {
        return responseManager.getCurrentResponse() != null ? responseManager.getCurrentResponse()
                .getImageAssets() : null;
    }

    void addVideoAsset(VideoAsset videoAsset) {
        if (responseManager.getLoadingResponse() != null && videoAsset != null) {
            responseManager.getLoadingResponse()
                    .getVideoAssets()
                    .add(videoAsset);
        }
    }

    public List<VideoAsset> getVideoAssets() {
        if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse()
                .getVideoAssets() != null) {
            return responseManager.getCurrentResponse()
                    .getVideoAssets();
        } else {
            return null;
        }
    }

    public String getTextAsset(AssetType assetType) {
        if (responseManager.getCurrentResponse() != null && assetType != null && responseManager.getCurrentResponse()
                .getTextAssets() != null) {
            return responseManager.getCurrentResponse()
                    .getTextAssets()
                    .get(assetType);
        } else {
            return null;
        }
    }

    public void setClientNativeAdListener(ClientNativeAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return responseManager.getCurrentResponse() != null && loaded && !destroyed;
    }

    AdResponse getAdResponse() {
        return responseManager.getCurrentResponse();
    }

    /**
     * State and loading are set before the request so that results are treated as a first load and
     * waterfallCallback accepts them.
     */
    public void load(Context context) {
        state.set(State.INITIALIZING);
        loading.set(true);
        requestAd(context, true);
    }

    /**
     * Fails with code 6 when destroyed or when the bound layout lacks required views; does nothing
     * while the manager is already loading; handles a waiting result instead of requesting again;
     * and issues a new request only while refreshing or when no ad is loaded yet, so a second load
     * on a loaded ad sends nothing.
     */
    private synchronized void requestAd(Context context, boolean showProgress) {
        if (destroyed) {
            responseManager.cancel();
            handleFailure(context, 6, "Native Ad object already destroyed", null, true);
        } else if (renderer != null && !hasRequiredViews()) {
            responseManager.cancel();
            handleFailure(context, 6, "Please check your native ad layout. Native ad format must contain at least: " +
                    "title, icon, CTA (call to action button) and privacy information icon", null, true);
        } else if (!responseManager.isLoading()) {
            ResponseManager.WaterfallResult result = responseManager.pollResult();
            if (result != null) {
                handleResponse2(context, result);
            } else {
                if (isRefreshing() || !isAdLoaded()) {
                    // A parser built here ignores any params handed to setConfiguration earlier.
                    if (paramParser == null) {
                        AdClientLog.d("AdClientSDK", "Initializing parameters");
                        paramParser = new ParamParser(null, context, Util.ADS_API_NATIVE, 0);
                        if (!applyConfiguration()) {
                            return;
                        }
                    }
                    if (locationWatcher != null) {
                        locationWatcher.start(context, id);
                    }
                    // The builder is rebuilt from base URL and query on every request because
                    // buildRequestUrl appends location and report parts to it.
                    requestUrl = new StringBuilder(Util.getBaseUrl(paramParser.getParams()
                            .get(ParamsType.AD_SERVER_URL), Util.ADS_API_NATIVE, true)).append(paramParser.buildQuery(null, null));
                    responseManager.load(context, buildRequestUrl(context), showProgress);
                }
            }
        }
    }

    /**
     * Every successful result is counted in the report tracker first. An "error" response is
     * reported and ends the waterfall, a "native" one becomes the loaded response, and an
     * "appNetwork" one is handed to its adapter; any other type is dropped with no callback.
     */
    private synchronized void handleResponse2(final Context context, ResponseManager.WaterfallResult result) {
        if (result != null) {
            if (result.success && result.response != null) {
                AdClientLog.d("AdClientSDK", "[Smart waterfall] AdClientNativeAd handleResponse() id:" + result.response.getBannerId() +
                        " " + result.response.getNetworkName());
                trackReport(result.response);

                if ("error".equals(result.response.getType())) {
                    EventReporter.reportError(context, getAdServerUrl(), result.response.getTrackingData());
                    handleFailure(context, 6, result.response.getErrorMessage(), null, true);
                } else if ("native".equals(result.response.getType())) {
                    responseManager.setResponse(result.response);
                    responseManager.setLoaded(true);
                    handleLoadingResult(context, "Ad loaded successful", true);
                } else if ("appNetwork".equals(result.response.getType())) {
                    // With loading false, waterfallCallback ignores results while the adapter
                    // works; the requestAd below then handles a result already waiting, if any, or
                    // does nothing while the manager is still loading.
                    loading.set(false);
                    responseManager.setResponse(result.response);
                    responseManager.loadAppNetwork(context, this, result.response);
                    requestAd(context, false);
                }
            } else {
                AdClientLog.d("AdClientSDK", "[Smart waterfall] AdClientNativeAd handleResponse() error:" + result.message);
                handleFailure(context, 6, result.message, result.throwable, result.endOfWaterfall);
            }
        }
    }

    // All required views plus an icon or a main image view must be present
    private boolean hasRequiredViews() {
        if (renderer != null) {
            if (getRegisteredView() != null) {
                View rootView = getRegisteredView();
                boolean isInclude = false;
                for (AdClientNativeAdBinder.ViewType viewType : requiredViewTypes) {
                    if (renderer.getViewByType(rootView, viewType) == null) {
                        isInclude = false;
                        break;
                    }
                    isInclude = true;
                }
                if (isInclude) {
                    View viewForMedia = renderer.getViewByType(rootView, AdClientNativeAdBinder.ViewType.ICON_IMAGE_VIEW);
                    if (viewForMedia == null) {
                        viewForMedia = renderer.getViewByType(rootView, AdClientNativeAdBinder.ViewType.MAIN_IMAGE_VIEW);
                        return viewForMedia != null;
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                boolean isInclude = false;
                for (AdClientNativeAdBinder.ViewType viewType : requiredViewTypes) {
                    if (!renderer.isViewBound(viewType)) {
                        isInclude = false;
                        break;
                    }
                    isInclude = true;
                }

                if (isInclude) {
                    if (renderer.isViewBound(AdClientNativeAdBinder.ViewType.ICON_IMAGE_VIEW)) {
                        return true;
                    }
                    return renderer.isViewBound(AdClientNativeAdBinder.ViewType.MAIN_IMAGE_VIEW);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isViewBound(AdClientNativeAdBinder.ViewType viewType) {
        return renderer != null && renderer.isViewBound(viewType);
    }

    /**
     * Only one request at a time: a call while loading, while a refresh is running or delivered,
     * or with no registered view is dropped.
     */
    synchronized void refresh(RefreshType type) {
        if (!responseManager.isLoading() && !isRefreshing() && getRegisteredView() != null) {
            state.set(State.REFRESHING);
            AdClientLog.d("AdClientSDK", "Start tryToRefresh native ad");
            this.refreshType = type;
            // The report tracker is cleared so the new request reports only banners seen in this
            // refresh.
            reportTracker.clear();
            loading.set(true);
            requestAd(getRegisteredView().getContext(), true);
        }
    }

    synchronized boolean isRefreshing() {
        // REFRESH_DELIVERED still counts as refreshing, so no new refresh starts while a loaded
        // replacement waits to be shown.
        return state.get() == State.REFRESHING || state.get() == State.REFRESH_DELIVERED;
    }

    private synchronized boolean isRefreshDelivered() {
        return state.get() == State.REFRESH_DELIVERED;
    }

    public boolean isLoadingInProgress() {
        return responseManager.isLoading();
    }

    public void clear(View containerView) {
        if (containerView != null && renderer != null) {
            impressionTracker.removeView(containerView);
        }
    }

    /**
     * The location watcher restarts on every call, the rest only when paused. The tracker chosen
     * matches prepareView: the impression tracker while the impression is pending, else the
     * visibility tracker if refresh is on.
     */
    public void resume(final Context context) {
        if (locationWatcher != null) {
            locationWatcher.start(context, id);
        }

        if (paused) {
            paused = false;
            responseManager.resume();
            View view = getRegisteredView();
            if (view != null) {
                if (!isImpressionAllowed()) {
                    impressionTracker.addView(view, impressionCallback);
                } else if (refreshCallback.isRefreshEnabled()) {
                    visibilityTracker.addView(view, refreshCallback);
                }
            }
            if (mediaController != null) {
                mediaController.resume();
            }

            // A waiting refreshed ad is applied now: after a click only if the user clicked and no
            // fullscreen video plays, after an interval only when no video is fullscreen or in
            // progress.
            if (state.get() == State.REFRESH_DELIVERED && isImpressionAllowed()) {
                if (refreshType == RefreshType.AFTER_CLICK && clicked && !isVideoFullscreen()) {
                    updateRefreshedAd();
                } else if (refreshType == RefreshType.AFTER_REFRESH_INTERVAL && !isVideoFullscreen() && !isVideoInProgress()) {
                    updateRefreshedAd();
                }
            }
        }
    }

    /**
     * Detaches the view from both trackers so neither impression nor refresh time counts while
     * paused; resume reattaches it.
     */
    public void pause() {
        if (locationWatcher != null) {
            locationWatcher.stop(id);
        }
        paused = true;
        View view = getRegisteredView();
        if (view != null) {
            impressionTracker.removeView(view);
            visibilityTracker.removeView(view);
        }
        if (mediaController != null) {
            mediaController.pause();
        }
        responseManager.pause();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * destroyed is set first so runnables already posted skip the listener; nulling mainHandler
     * makes postRunnableInUIThread drop any later posts.
     */
    public void destroy() {
        destroyed = true;
        loading.set(false);
        if (mainHandler != null) {
            mainHandler.removeMessages(0);
            mainHandler = null;
        }
        listener = null;
        if (refreshScheduler != null) {
            refreshScheduler.cancel();
            refreshScheduler = null;
        }
        impressionTracker.destroy();
        visibilityTracker.destroy();

        if (locationWatcher != null) {
            locationWatcher.stop(id);
            locationWatcher = null;
        }

        // The receiver is unregistered only when a media controller exists, since only that
        // controller's context registered it.
        if (receiver != null && mediaController != null) {
            if (mediaController.getContext() != null) {
                receiver.unregister(mediaController.getContext());
            }
            receiver = null;
        }
        videoCallback.reset();
        if (mediaController != null) {
            mediaController.setVideoCallback(null);
            mediaController.release();
        }

        responseManager.cancel();
        if (renderer != null) {
            renderer.unregisterView(this);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public AdClientBaseRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(AdClientBaseRenderer renderer) {
        this.renderer = renderer;
    }

    public View getView(Activity activity) {
        return getView(activity, null);
    }

    /**
     * Returns the registered view if there is one, otherwise asks the renderer to build a new one.
     */
    public View getView(Activity activity, ViewGroup parent) {
        if (renderer == null) {
            AdClientLog.d("AdClientSDK", "No renderer available. Please set up binder to native ad object");
            return null;
        }

        View view = getRegisteredView();
        return view == null ? renderer.createAdView(activity, parent) : view;
    }

    /**
     * True only after sendImpression ran and the adapter, if any, reports it sends impressions
     * itself.
     */
    private boolean isImpressionAllowed() {
        return areImpressionsSentBySupportNetwork() && isImpressionsSent();
    }

    private boolean areImpressionsSentBySupportNetwork() {
        if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse()
                .getNetworkAdapter() != null) {

            return responseManager.getCurrentResponse()
                    .getNetworkAdapter()
                    .isImpressionsSentBySupportNetwork();
        }
        // Without a current response or adapter this check passes, leaving impressionsSent as the
        // only condition.
        return true;
    }

    private boolean isImpressionsSent() {
        return impressionsSent;
    }

    private boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    void setImpressionRecorded(boolean impressionRecorded) {
        this.impressionRecorded = impressionRecorded;
    }

    /**
     * Renderer errors are logged, not thrown, and renderPending is cleared even when rendering
     * threw; the finally block always leaves rendering false.
     */
    public void renderView(@NonNull View view) {
        try {
            if (!rendering.get()) {
                if (renderer != null) {
                    if (responseManager.getCurrentResponse() != null) {
                        try {
                            renderer.renderAdView(view, this);
                        } catch (Throwable t) {
                            AdClientLog.e("AdClientSDK", "Failed view rendering: " + (t != null ? t.getMessage() : "Unknown error"), t);
                        }
                        renderPending = false;
                    } else {
                        AdClientLog.e("AdClientSDK", "AdClientNativeAd empty or already destroyed.", null);
                    }
                } else {
                    AdClientLog.e("AdClientSDK", "AdClientNativeAd renderer not provided or already destroyed. Please check your " + "implementation", null);
                }
            }
        } finally {
            rendering.set(false);
        }
    }

    private View getRegisteredView() {
        if (renderer != null) {
            return renderer.getRegisteredView(this);
        } else {
            return null;
        }
    }

    /**
     * Moves tracking from the registered view to displayedView, using the impression tracker until
     * the impression is allowed and then the visibility tracker for refresh.
     */
    public void prepareView(View displayedView) {
        View internalView = getRegisteredView();
        if (internalView != null) {
            impressionTracker.removeView(internalView);
            visibilityTracker.removeView(internalView);
        }

        if (!isImpressionAllowed()) {
            impressionTracker.addView(displayedView, impressionCallback);
        } else if (refreshCallback.isRefreshEnabled()) {
            visibilityTracker.addView(displayedView, refreshCallback);
        }
    }

    private void performClick() {
        if (getRegisteredView() != null) {
            renderer.performClick(getRegisteredView());
        }
    }

    /**
     * The media controller is created once and reused for later ads; each bind passes the current
     * video URL, the call-to-action text and whether a refreshed render is pending.
     */
    void bindMediaView(AdClientMediaView adClientMediaView) {
        if (mediaController == null) {
            mediaController = new MediaController(adClientMediaView.getContext(), id);
        }
        mediaController.setVideoCallback(videoCallback);
        mediaController.bind(renderPending, adClientMediaView, getVideoUrl(), getTextAsset(AssetType.CALL_TO_ACTION_TEXT));
    }

    MediaController getMediaController() {
        return mediaController;
    }

    // Only the first video asset is considered
    private String getVideoUrl() {
        // getVideoAssets reads the current response each time, so the list is looked up again at
        // each step.
        if (getVideoAssets() != null && getVideoAssets().size() > 0) {
            Iterator<VideoAsset> iterator = getVideoAssets().iterator();
            if (iterator.hasNext()) {
                VideoAsset videoAsset = iterator.next();
                if (videoAsset != null && !TextUtils.isEmpty(videoAsset.getUrl())) {
                    return videoAsset.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * impressionInProgress keeps a reentrant call from starting a second send; it is reset after
     * every branch. An app-network response whose adapter reports it sends impressions goes
     * through sendImpression, otherwise through the adapter's own method; a plain response always
     * uses sendImpression.
     */
    private void recordImpression(@NonNull final View view) {
        synchronized (lock) {
            if (!impressionInProgress) {
                impressionInProgress = true;
                if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse()
                        .getAppNetwork() != null && responseManager.getCurrentResponse()
                        .getNetworkAdapter() != null) {
                    if (responseManager.getCurrentResponse()
                            .getNetworkAdapter()
                            .isImpressionsSentBySupportNetwork()) {
                        sendImpression(view.getContext());
                        impressionInProgress = false;
                    } else {
                        if (responseManager.getCurrentResponse() != null && responseManager.getCurrentResponse()
                                .getNetworkAdapter() != null) {
                            responseManager.getCurrentResponse()
                                    .getNetworkAdapter()
                                    .sendImpressionsFromSupportNetwork(view);
                        }
                        impressionInProgress = false;
                    }
                } else {
                    sendImpression(view.getContext());
                    impressionInProgress = false;
                }
            }
        }
    }

    /**
     * Returns false for a null or empty URL. Store app links are opened through the market scheme;
     * if that fails or the link is another http or https URL, a browser is tried, and true means
     * some activity took it.
     */
    boolean openClickUrl(Context context, String clickUrl) {
        String landingPage = Util.emptyToNull(clickUrl);
        if (landingPage == null) {
            return false;
        } else {
            boolean urlHandled = false;
            boolean browserOpened = false;
            try {
                // The decoded form is used for the checks and the browser, while the store rewrite
                // works on the raw clickUrl; a decode failure keeps the raw URL.
                landingPage = URLDecoder.decode(clickUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                AdClientLog.d("AdClientSDK", e.getMessage(), e);
                landingPage = clickUrl;
            }
            if (landingPage.startsWith("https://play.google.com/store/apps/") || landingPage.startsWith("http://play.google.com/store/apps/")) {

                browserOpened = openUri(context, clickUrl.replaceFirst("https?://play.google.com/store/apps/", "market://"));

                if (browserOpened) {
                    urlHandled = true;
                }
            }

            if (!urlHandled && isHttpUrl(landingPage)) {

                browserOpened = Util.openBrowsableIfPossible(context, landingPage);

                if (browserOpened) {
                    urlHandled = true;
                }
            }
            return urlHandled;
        }
    }

    /**
     * Starts the activity only when one can handle the VIEW intent, and turns any exception into
     * false.
     */
    private boolean openUri(Context context, String uri) {
        try {
            Intent appPageIntent = new Intent(Intent.ACTION_VIEW);
            appPageIntent.setData(Uri.parse(uri));
            if (Util.isActivityAvailableForIntent(context, appPageIntent)) {
                context.startActivity(appPageIntent);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            AdClientLog.e("AdClientSDK", e.getMessage(), e);
            return false;
        }
    }

    public static void executeOnUiThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Appends location parameters only when the targeting policy allows and a watcher exists, then
     * the report string and the rptd flag; it extends requestUrl in place, so it must follow the
     * rebuild in requestAd.
     */
    private String buildRequestUrl(Context context) {
        String locationParams = TargetingPolicy.isLocationAllowed(context) && locationWatcher != null ? locationWatcher.getLocationParams() : "";
        String url = getRequestUrlBuilder().append(locationParams)
                .append(getReportTracker().getReport(getParamString()))
                .append(buildRptdParam())
                .toString();
        return url;
    }

    /**
     * Yields "&rptd=1" when the report for this parameter key is non-empty and an empty string
     * otherwise.
     */
    private String buildRptdParam() {
        StringBuilder rptdStringBuilder = new StringBuilder();
        String rptd = getReportTracker().getReport(getParamString());
        AdClientLog.d("AdClientSDK", rptd + "isEmpty = " + rptd.isEmpty());
        if (!rptd.isEmpty()) {
            rptdStringBuilder.append("&rptd=1");
        }
        AdClientLog.d("AdClientSDK", "rptd = " + rptdStringBuilder.toString());
        return rptdStringBuilder.toString();
    }

    private String getParamString() {
        return getParamParser().getKey();
    }

    private StringBuilder getRequestUrlBuilder() {
        return requestUrl;
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public LocationWatcher getLocationWatcher() {
        return locationWatcher;
    }

    ReportTracker getReportTracker() {
        return reportTracker;
    }

    /**
     * Counts each received banner id under the parser key; the tracker is cleared on a new refresh
     * and at the end of a waterfall.
     */
    private void trackReport(AdResponse response) {
        if (response != null) {
            reportTracker.track(getParamString(), Long.valueOf(response.getBannerId()));
        }
    }

    public int getPlacementId() {
        return responseManager.getCurrentResponse() != null ? responseManager.getCurrentResponse()
                .getPlacementId() : 0;
    }

    public boolean isUseAppNetworkSupport() {
        if (responseManager.getCurrentResponse() != null) {
            return responseManager.getCurrentResponse()
                    .getAppNetwork() != null;
        }
        return false;
    }

    /**
     * Recreates the scheduler when destroy has nulled it.
     */
    private RefreshScheduler getRefreshScheduler(Context context) {
        if (refreshScheduler == null) {
            refreshScheduler = new RefreshScheduler(context, this);
        }
        return refreshScheduler;
    }

    /**
     * After destroy the handler is null and the runnable is dropped.
     */
    public void postRunnableInUIThread(Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }

    private boolean isMainThread() {
        // Looper.isCurrentThread exists from API 23; older versions compare threads directly. Here
        // it runs inside runnables posted to the main looper.
        if (Build.VERSION.SDK_INT >= 23) {
            return Looper.getMainLooper()
                    .isCurrentThread();
        } else {
            return Thread.currentThread() == Looper.getMainLooper()
                    .getThread();
        }
    }

    /**
     * Sends only once per ad: it needs a recorded impression and sets impressionsSent under the
     * lock before reporting, so a second call does nothing until updateRefreshedAd resets both
     * flags.
     */
    void sendImpression(Context context) {
        synchronized (lock) {
            if (isImpressionRecorded() && !impressionsSent) {
                impressionsSent = true;
                if (responseManager.getCurrentResponse() != null) {
                    AdClientLog.d("AdClientSDK", " --> Impressions sending for Native Ad [banner_id=" + responseManager.getCurrentResponse()
                            .getBannerId() + ", id=" + id + "]");

                    EventReporter.reportImpression(context, getAdServerUrl(), responseManager.getCurrentResponse()
                            .getTrackingData());
                    addEventLog("adReceived", responseManager.getCurrentResponse());
                }
                // With a nonzero interval the view moves on to refresh timing once the impression
                // is sent.
                if (getRefreshInterval() != 0 && getRegisteredView() != null) {
                    AdClientLog.d("AdClientSDK", "Start tryToRefresh handling by view");
                    visibilityTracker.addView(getRegisteredView(), refreshCallback);
                }

                postRunnableInUIThread(new Runnable() {

                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onImpressionAd(AdClientNativeAd.this, isMainThread());
                        }
                        logMessages.clear();
                    }
                });
            }
        }
    }

    /**
     * Reports the click and posts onClickedAd; clicked lets resume apply an AFTER_CLICK refresh
     * later.
     */
    void notifyClick(Context context) {
        if (responseManager.getCurrentResponse() != null) {
            EventReporter.reportClick(context, getAdServerUrl(), responseManager.getCurrentResponse()
                    .getTrackingData());
        }
        addEventLog("adClicked", responseManager.getCurrentResponse());
        postRunnableInUIThread(new Runnable() {

            public void run() {
                if (!destroyed && listener != null) {
                    listener.onClickedAd(AdClientNativeAd.this, isMainThread());
                }
                logMessages.clear();
            }
        });

        clicked = true;
        // Starts a refresh per click only when configured and none is running or delivered.
        if (refreshAfterClick && !isRefreshing()) {
            refresh(RefreshType.AFTER_CLICK);
        }
    }

    /**
     * Code 6 is used for every failure raised in this class. Before the end of the waterfall, the
     * failed response is discarded through handleLoadingResult and the next entry is requested; at
     * the end the outcome depends on state, and all loading data is reset.
     */
    void handleFailure(Context context, final int errorCode, String error, Throwable throwable, boolean endOfwaterfall) {
        final String message = appendStackTrace(error, throwable);
        AdClientLog.d("AdClientSDK", message);
        addErrorLog(message, responseManager.getLoadingResponse());
        AdClientLog.d("AdClientSDK", "[Smart waterfall] AdClientNativeAd adFailedToReceiveCallback() " + "id:" + (responseManager.getLoadingResponse() != null ? responseManager.getLoadingResponse()
                .getBannerId() : "????") + " endOfWaterfall:" + endOfwaterfall + " network:" + (responseManager.getLoadingResponse() != null ? responseManager.getLoadingResponse()
                .getNetworkName() : "???") + " message:" + message);
        if (!destroyed) {
            if (endOfwaterfall) {
                if (locationWatcher != null) {
                    locationWatcher.stop(id);
                }
                // On a first load the listener hears onFailedToReceiveAd; the state itself stays
                // INITIALIZING.
                if (state.get() == State.INITIALIZING) {
                    postRunnableInUIThread(new Runnable() {

                        public void run() {
                            if (!destroyed && listener != null) {
                                listener.onFailedToReceiveAd(AdClientNativeAd.this, message, isMainThread());
                            }
                            logMessages.clear();
                        }
                    });
                } else if (state.get() == State.REFRESHING) {
                    if (getRegisteredView() != null) {
                        // A failed interval refresh retries after the interval, e.g. 45 seconds
                        // gives 45000 ms, and none when it is 0; a failed click refresh retries
                        // after a fixed 30 seconds.
                        switch (refreshType) {
                            case AFTER_REFRESH_INTERVAL: {
                                if (getRefreshInterval() != 0) {
                                    getRefreshScheduler(getRegisteredView().getContext()).schedule(getRefreshInterval() * 1000);
                                }
                            }
                            break;
                            case AFTER_CLICK: {
                                getRefreshScheduler(getRegisteredView().getContext()).schedule(30 * 1000);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                    refreshType = RefreshType.AFTER_REFRESH_INTERVAL;
                    state.set(State.NONE);
                }
                loading.set(false);
                reportTracker.clear();
                responseManager.finishLoading();
                responseManager.resetWaterfall();
                responseManager.clearResults();
            } else {
                // On a first load this intermediate failure also reaches the listener as
                // onLoadingAd with loaded false before the next entry is tried.
                handleLoadingResult(context, message, false);
                loading.set(true);
                requestAd(context, false);
            }
        }
    }

    /**
     * A null message becomes "Ad loaded: true" or "Ad loaded: false"; the listener text is built
     * from the loading response before anything changes it.
     */
    void handleLoadingResult(Context context, String message, final boolean loaded) {
        addEventLog("onAdLoaded " + loaded, responseManager.getLoadingResponse());
        if (message == null) {
            message = "Ad loaded: " + loaded;
        }
        AdClientLog.d("AdClientSDK", "[Smart waterfall] AdClientNativeAd adLoadingCallback() id:" + (responseManager.getLoadingResponse() != null ? responseManager.getLoadingResponse()
                .getBannerId() : "????") + " loaded:" + loaded + " network:" + (responseManager.getLoadingResponse() != null ? responseManager.getLoadingResponse()
                .getNetworkName() : "???") + " message:" + message);
        final String finalMessage = loaded ? buildEventMessage(message, responseManager.getLoadingResponse()) : buildErrorMessage(message, responseManager.getLoadingResponse());
        if (!destroyed) {
            if (loaded) {
                responseManager.setLoaded(true);
                if (state.get() == State.INITIALIZING) {
                    this.loaded = true;
                    // On a first load, updateRefreshedAd promotes the loading response to current
                    // and sets state to NONE; no render is posted since the state is not a
                    // refresh.
                    updateRefreshedAd();
                    postRunnableInUIThread(new Runnable() {

                        public void run() {
                            if (!destroyed && listener != null) {
                                listener.onLoadingAd(AdClientNativeAd.this, loaded, finalMessage, isMainThread());
                            }
                            logMessages.clear();
                        }
                    });
                } else if (state.get() == State.REFRESHING) {
                    state.set(State.REFRESH_DELIVERED);
                    // The replacement waits in REFRESH_DELIVERED while the impression is pending,
                    // the ad is paused, or video is playing or fullscreen; resume and the video
                    // callbacks apply it later.
                    if (isImpressionAllowed() && !isPaused() && !isVideoInProgress() && !isVideoFullscreen()) {
                        updateRefreshedAd();
                    }
                }
                responseManager.finishLoading();
                responseManager.resetWaterfall();
                responseManager.clearResults();
            } else {
                // Drops the failed loading response so the current ad stays in place.
                responseManager.discardLoadingResponse();
                if (state.get() == State.INITIALIZING) {
                    postRunnableInUIThread(new Runnable() {

                        public void run() {
                            if (!destroyed && listener != null) {
                                listener.onLoadingAd(AdClientNativeAd.this, loaded, finalMessage, isMainThread());
                            }
                            logMessages.clear();
                        }
                    });
                }
            }
        }
    }

    private boolean isVideoFullscreen() {
        return videoCallback.isFullscreen();
    }

    private boolean isVideoInProgress() {
        // Preparing, or started and playing, counts as in progress; a paused or finished video
        // does not.
        return videoCallback.isPreparing() || (videoCallback.isStarted() && videoCallback.isPlaying());
    }

    /**
     * Does nothing unless a loaded response is waiting. Otherwise it promotes it, resets click,
     * impression and visible-time state so the new ad is counted from zero, and on a refresh posts
     * a render and prepareView so tracking restarts on the new content.
     */
    private synchronized void updateRefreshedAd() {
        if (responseManager.getLoadingResponse() != null && responseManager.hasLoadedResponse()) {
            clicked = false;
            renderPending = true;
            videoCallback.reset();
            responseManager.applyLoadingResponse();
            impressionRecorded = false;
            impressionsSent = false;
            elapsedTime = 0;
            if (isRefreshing() && getRegisteredView() != null) {
                AdClientLog.d("AdClientSDK", "Updated refreshed native ad view");
                // Drops the old ad's refresh tracking; prepareView in the posted runnable attaches
                // the right tracker again.
                visibilityTracker.clear();
                // Captured now because refreshType is reset below before the runnable runs.
                final RefreshType type = refreshType;
                final View view = getRegisteredView();
                postRunnableInUIThread(new Runnable() {

                    public void run() {
                        renderView(view);
                        prepareView(view);
                        if (!destroyed && listener != null) {
                            listener.onRefreshedAd(AdClientNativeAd.this, type, buildEventMessage("Ad refreshed", responseManager.getCurrentResponse()), isMainThread());
                        }
                        logMessages.clear();
                    }
                });
            }
            refreshType = RefreshType.AFTER_REFRESH_INTERVAL;
            state.set(State.NONE);
        }
    }

    public Queue<String> getLogMessages() {
        return logMessages;
    }

    private void addErrorLog(String errorMessage, AdResponse response) {
        // With 100 entries queued, adding one more removes the oldest, so at most 100 remain.
        logMessages.add(buildErrorMessage(errorMessage, response));
        if (logMessages.size() > 100) {
            logMessages.poll();
        }
    }

    private void addEventLog(String eventMessage, AdResponse response) {
        logMessages.add(buildEventMessage(eventMessage, response));
        if (logMessages.size() > 100) {
            logMessages.poll();
        }
    }

    /**
     * An app-network response with banner id 5 and message "timeout" gives "[ERROR FROM
     * <network>]: [id=5]: timeout"; with no response only "[ERROR]: " is prepended.
     */
    private String buildErrorMessage(String errorMessage, AdResponse response) {
        StringBuilder builder = new StringBuilder();
        if (response != null) {
            if (response.getAppNetwork() != null) {
                builder.append("[ERROR FROM ");
                builder.append(response.getAppNetwork()
                        .name());
                builder.append("]: ");
            } else {
                builder.append("[ERROR]: ");
            }
            builder.append("[id=")
                    .append(response.getBannerId())
                    .append("]: ");
        } else {
            builder.append("[ERROR]: ");
        }

        builder.append(errorMessage);

        return builder.toString();
    }

    /**
     * Same layout as buildErrorMessage with EVENT in place of ERROR.
     */
    private String buildEventMessage(String message, AdResponse response) {
        StringBuilder builder = new StringBuilder();
        if (response != null) {
            if (response.getAppNetwork() != null) {
                builder.append("[EVENT FROM ");
                builder.append(response.getAppNetwork()
                        .name());
                builder.append("]: ");
            } else {
                builder.append("[EVENT]: ");
            }
            builder.append("[id=")
                    .append(response.getBannerId())
                    .append("]: ");
        } else {
            builder.append("[EVENT]: ");
        }

        builder.append(message);
        return builder.toString();
    }

    public void setClientMediaControllerCallback(ClientMediaControllerCallback callback) {
        this.mediaCallback = callback;
    }

    VideoCallback getVideoCallback() {
        return videoCallback;
    }

    enum State {
        NONE, INITIALIZING, REFRESHING, REFRESH_DELIVERED,
    }

    /**
     * Lets a fullscreen video activity report clicks and playback by broadcast; an intent is
     * handled only when its ARG_OBJECT_ID extra equals this ad's id, and one without the extra
     * reads as 0.
     */
    private class VideoEventReceiver extends BroadcastReceiver {

        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (Long.valueOf(intent.getLongExtra("ARG_OBJECT_ID", 0))
                            .equals(id)) {
                    if ("com.nordenor.android.sdk.ACTION_PERFORM_CLICK".equals(intent.getAction())) {
                        performClick();
                    } else if ("com.nordenor.android.sdk.ACTION_ON_VIDEO_START".equals(intent.getAction())) {
                        // A start broadcast is ignored while playing; the first one also fires
                        // onVideoStart, then the position is passed on as a resume.
                        if (videoCallback != null && !videoCallback.isPlaying()) {
                            if (!videoCallback.isStarted()) {
                                videoCallback.onVideoStart();
                            }
                            videoCallback.onVideoResumed(intent.getIntExtra("ARG_POSITION", 0));
                        }
                    } else if ("com.nordenor.android.sdk.ACTION_ON_VIDEO_PAUSE".equals(intent.getAction())) {
                        // Pause and end broadcasts are ignored after completion, so completion is
                        // reported only once.
                        if (videoCallback != null && !videoCallback.isCompleted()) {
                            videoCallback.onVideoPaused(intent.getIntExtra("ARG_POSITION", 0));
                        }
                    } else if ("com.nordenor.android.sdk.ACTION_ON_VIDEO_END".equals(intent.getAction())) {
                        if (videoCallback != null && !videoCallback.isCompleted()) {
                            videoCallback.onVideoCompleted();
                        }
                    }
                }
            }
        }

        /**
         * The flag keeps a second register call from adding a duplicate registration; from API 33
         * the receiver is registered as not exported, so only this app can send to it.
         */
        public synchronized void register(Context context) {
            if (!registered) {
                registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.nordenor.android.sdk.ACTION_PERFORM_CLICK");
                filter.addAction("com.nordenor.android.sdk.ACTION_ON_VIDEO_START");
                filter.addAction("com.nordenor.android.sdk.ACTION_ON_VIDEO_PAUSE");
                filter.addAction("com.nordenor.android.sdk.ACTION_ON_VIDEO_END");
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, filter);
                }
            }
        }

        /**
         * An IllegalArgumentException, raised when the receiver is not registered with that
         * context, is logged and swallowed.
         */
        public synchronized void unregister(Context context) {
            if (registered) {
                registered = false;
                try {
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    AdClientLog.d("AdClientSDK", e.getMessage(), e);
                }
            }
        }
    }
}
