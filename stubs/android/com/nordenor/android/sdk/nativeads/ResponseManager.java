/*
 * Stand-in for the AdClient SDK's ResponseManager: runs a native ad's request "waterfall". With no
 * ad server and no network, every load (and every outside-network load) ends in one failed result
 * marked end-of-waterfall, except where the SDK's Configuration asks for its test ads: then a load
 * is answered with one of TestNativeAds'. The callback hears of the result on the main thread, or
 * on resume() if paused.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ResponseManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Queue<WaterfallResult> results = new ConcurrentLinkedQueue<WaterfallResult>();
    private final WaterfallCallback callback;
    private AdResponse currentResponse;
    private AdResponse loadingResponse;
    private Context resultContext;
    private boolean loading;
    private boolean loaded;
    private boolean paused;

    public ResponseManager(WaterfallCallback callback) {
        this.callback = callback;
    }

    public synchronized void load(Context context, String requestUrl, boolean showProgress) {
        loading = true;
        WaterfallResult result = new WaterfallResult(false, null, "No ad available (no ad server reachable)", null, true);
        if (TestNativeAds.shouldShowTestAd()) {
            try {
                result = new WaterfallResult(true, new AdResponse(TestNativeAds.randomTestAdJson()), "Test ad", null, true);
            } catch (JSONException e) {
                result = new WaterfallResult(false, null, "Unreadable test ad", e, true);
            }
        }
        deliver(context, result);
    }

    public synchronized void loadAppNetwork(Context context, AdClientNativeAd nativeAd, AdResponse response) {
        String network = response != null && response.getAppNetwork() != null ? response.getAppNetwork().name() : "network";
        deliver(context, new WaterfallResult(false, response, "No ad from " + network, null, true));
    }

    private void deliver(final Context context, WaterfallResult result) {
        results.add(result);
        resultContext = context;
        if (!paused) {
            notifyResultReady(context);
        }
    }

    private void notifyResultReady(final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResultReady(context);
            }
        });
    }

    public WaterfallResult pollResult() {
        return results.poll();
    }

    public void clearResults() {
        results.clear();
    }

    /** The stand-in's waterfall has a single step, so there is no position to rewind. */
    public void resetWaterfall() {
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void finishLoading() {
        loading = false;
    }

    public synchronized void cancel() {
        loading = false;
        loadingResponse = null;
        results.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        if (!results.isEmpty() && resultContext != null) {
            notifyResultReady(resultContext);
        }
    }

    public AdResponse getCurrentResponse() {
        return currentResponse;
    }

    public AdResponse getLoadingResponse() {
        return loadingResponse;
    }

    public void setResponse(AdResponse response) {
        loadingResponse = response;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean hasLoadedResponse() {
        return loaded;
    }

    /** The loaded response becomes the one shown. */
    public void applyLoadingResponse() {
        currentResponse = loadingResponse;
        loadingResponse = null;
        loaded = false;
    }

    public void discardLoadingResponse() {
        loadingResponse = null;
        loaded = false;
    }

    /** Told on the main thread that a result can be taken with pollResult(). */
    public interface WaterfallCallback {

        void onResultReady(Context context);
    }

    public static class WaterfallResult {

        public final boolean success;
        public final AdResponse response;
        public final String message;
        public final Throwable throwable;
        public final boolean endOfWaterfall;

        public WaterfallResult(boolean success, AdResponse response, String message, Throwable throwable, boolean endOfWaterfall) {
            this.success = success;
            this.response = response;
            this.message = message;
            this.throwable = throwable;
            this.endOfWaterfall = endOfWaterfall;
        }
    }
}
