/*
 * Loads one map, local or remote, and starts play only once both the map and an interstitial ad
 * have finished. onExit is the entry point: it resets the flags, requests the ad and decodes the
 * parameter. It then starts either a background AsyncTask for local entries or a Retrofit download
 * for a BrowseMapEntry. The ad listener, the task and the callbacks run apart from the update loop
 * and report only through volatile flags. update polls those flags each frame and either signals
 * "play" or clears mapData and exits.
 */
package se.nornevan.software.trafficbuilder.controlled.screens.flow.load;

import java.io.InputStream;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.screen.ButtonRow;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.platform.AdCallback;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;

/**
 * State that loads a given map for play or edit.
 * The map is started only after ads have loaded.
 */
public class MapLoadScreen extends GameState {

    /**
     * Null marks the state as done; update clears it on a failed load so isDone reports true.
     */
    private MapEntry mapData;
    /**
     * Stays null when a bare MapEntry was passed, and is then handed to setMode as null.
     */
    private GameMode mapType;
    private volatile boolean canPlay = true; // set once the map has been loaded
    /**
     * Set by adsListener; update ignores every other flag until it is true.
     */
    private volatile boolean adsReady;
    /**
     * Set only by the remote download's failure callback, unlike loadError, which holds a
     * throwable raised while reading or parsing.
     */
    private volatile boolean loadFailed;
    private volatile Throwable loadError;

    private final MapViewport screenManager;

    private final AsyncExecutor executor;

    /**
     * Create new instance
     */
    public MapLoadScreen(MapViewport screenManager, GameContext context, AsyncExecutor executor) {
        super(context);
        this.screenManager = screenManager;
        this.executor = executor;
    }

    /**
     * Runs on the executor for local entries, so loadEntry and setMode run off the update thread
     * and any throwable reaches update through loadError instead of propagating.
     */
    private final AsyncTask<Void> loadTask = new AsyncTask<Void>() {
        @Override
        public Void call() {
            try {
                IdGenerator.loadEntry(game, mapData);
                game.setMode(mapType);
                canPlay = true;

            } catch (Throwable e) {
                loadError = e;
            }
            return null;
        }
    };

    private final AdCallback adsListener = new AdCallback() {
        @Override
        public void complete() {
            adsReady = true;
        }
    };

    /**
     * New state starts
     */
    @Override
    public void onExit(Object object) {
        // Cleared before the ad and the load start, so flags left from a previous map cannot
        // trigger play or exit for this one.
        this.canPlay = false;
        this.adsReady = false;
        this.loadError = null;
        this.loadFailed = false;

        // Start ads loading in background when a map is selected
        AccountManager.getInstance().getView().showInterstitial(ApiService.getInstance().getAdsData(), this.adsListener);

        // Retrieve map data to load
        if (object == null) {
            // A null parameter leaves nothing to load, so the state asks to exit right away.
            this.requestExit();
            return;
        }
        if (object instanceof MapEntry) {
            this.mapData = (MapEntry) object;
            this.mapType = null;
        } else {
            // Any other non-null parameter must be an Object[] of {MapEntry, GameMode};
            // another type fails the cast.
            Object[] map = (Object[]) object;
            this.mapData = (MapEntry) map[0];
            this.mapType = (GameMode) map[1];
        }
        if (this.mapData != null) {
            // The ButtonRow actor added while loading is removed again in onEnter.
            this.screenManager.getWorldView2().addActorOfType(ButtonRow.class);

            if (this.mapData instanceof BrowseMapEntry) {
                // Get map data remotely, then load it
                BrowseMapEntry remoteMap = (BrowseMapEntry) this.mapData;
                ApiService.getInstance().getMapHandler().getMap(remoteMap.getId(), new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        // Debug delay: busy-waits for Game.simulatedDelayMillis on the callback's
                        // thread before the body is read.
                        if (Game.simulateSlowNetwork) {
                            long stopTime = System.currentTimeMillis() + Game.simulatedDelayMillis;
                            while (System.currentTimeMillis() < stopTime) {
                                // Waste some time
                            }
                        }
                        InputStream inputStream = null;
                        try {
                            inputStream = response.getBody().in();
                            String[] mapData = IdGenerator.readLines(inputStream);
                            // The outer mapData field is named explicitly because the local String
                            // array shadows it.
                            IdGenerator.loadMap(MapLoadScreen.this.game, MapLoadScreen.this.mapData, mapData);

                            MapLoadScreen.this.game.setMode(mapType);
                            canPlay = true;
                        } catch (Throwable e) {
                            System.out.println("Loading error : " + e.getMessage());
                            loadError = e;
                        } finally {
                            // The stream is closed whether parsing succeeded or threw; a failing
                            // close is ignored so it cannot replace a recorded loadError.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("Loading error : " + error.getLocalizedMessage());
                        if (error != null) {
                            AccountManager.getInstance().getView().logError(error.getLocalizedMessage());
                        }
                        // Only this flag is set, so update exits without resetting the game or
                        // reporting an error.
                        loadFailed = true;
                    }
                });
            } else {
                // Load local map data in a background thread
                this.executor.submit(this.loadTask);
            }
        }
    }

    @Override
    public void onEnter() {
        this.screenManager.getWorldView2().removeActorOfType(ButtonRow.class);
    }

    @Override
    public boolean isDone() {
        // True before any map is chosen and after update clears mapData on failure.
        return this.mapData == null;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The order of checks matters: a remote failure wins over a load exception, which wins
        // over play. Example: ad done and loadError set gives game reset, mapData null, error
        // reported, then exit; if loadFailed is also set, only the first branch runs.
        if (adsReady) {
            if (this.loadFailed) {
                this.mapData = null;
                this.requestExit();
            } else if (this.loadError != null) {
                // Resetting discards whatever part of the map was loaded before the exception.
                this.game.reset();
                this.mapData = null;
                AccountManager.getInstance().reportError(loadError);
                this.requestExit();
            } else if (this.canPlay) {
                this.sendSignal("play");
            }
        }
    }
}
