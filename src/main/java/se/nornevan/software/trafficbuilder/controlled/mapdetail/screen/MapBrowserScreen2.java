/*
 * Runs the map browser. It pages through three sources of maps: local saved maps, a built-in
 * catalog and the user's shared maps fetched over REST. Each mode fills pageMaps and then
 * refreshPageView queues thumbnails, which update hands to the list cells frame by frame.
 * Selecting a local map opens a map menu with build, delete, share, rename and description
 * actions. The int state records which dialog is open, and each isDone call steps one dialog back
 * toward the browse view. Sharing is a chain of three REST callbacks: metadata, then map file,
 * then thumbnail. The busy flag blocks paging and mode changes while a shared page request is
 * outstanding.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.download.MapCatalog;
import se.nornevan.software.trafficbuilder.controlled.download.ThumbnailCache;
import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ProgressTypedFile;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.screen.ButtonRow;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.QuestionDialog;
import se.nornevan.software.trafficbuilder.mapdialogs.ItemWidget;
import se.nornevan.software.trafficbuilder.mapdialogs.MapList;
import se.nornevan.software.trafficbuilder.mapdialogs.MapMenu;
import se.nornevan.software.trafficbuilder.mapdialogs.MapMenu2;

/**
 * The <i>MapBrowserScreen2</i> class browses, manages and shares maps.
 */
public class MapBrowserScreen2 extends NetworkErrorScreen {

    // State constants
    private static final int STATE_MAIN = 0;
    /**
     * Dialog states that isDone steps back through. STATE_DELETE_YES marks a pending share
     * confirmation, not a delete, and STATE_UPLOAD lasts while the upload chain runs.
     */
    private static final int STATE_BUILD = 1;
    private static final int STATE_DELETE = 2;
    private static final int STATE_DELETE_YES = 3;
    private static final int STATE_UPLOAD = 4;
    private static final int STATE_MESSAGE = 5;
    private static final int STATE_MESSAGE_OK = 13;

    private static final int MODE_UNDEFINED = 0;
    private static final int MODE_LOCAL = 1;
    private static final int MODE_CATALOG = 2;
    private static final int MODE_SHARED = 3;

    /**
     * Map chosen in the list. The menu, delete, share and rename actions all act on it, and
     * deletion sets it to null.
     */
    private MapEntry currentMap;
    private ItemWidget mapItem;

    private QuestionDialog alertDialog;
    private MapMenu2 browseView;
    private MapMenu mapMenu;
    private ConfirmDialog confirmDialog;
    private ButtonRow waitDialog;
    /**
     * Current dialog state, one of the STATE_ constants; onExit and a finished upload reset it to
     * STATE_MAIN.
     */
    private int state;
    /**
     * Entries shown on the current page, rebuilt by whichever load method matches the mode.
     */
    private final List<MapEntry> pageMaps = new ArrayList<>();
    /**
     * Local mode: maps whose thumbnails are queued, consumed from the end. Catalog mode: a single
     * null sentinel that keeps update polling until the page image is available.
     */
    private final List<MapEntry> pendingMaps = new ArrayList<>();
    /**
     * Zero-based page index, remembered across visits so onExit reloads the same page.
     */
    private int page;
    /**
     * Selected source; stays MODE_UNDEFINED only until the first onExit picks local maps.
     */
    private int mode = MODE_UNDEFINED;
    private final AssetManager localTextureLoader;
    private final AssetManager remoteTextureLoader;
    /**
     * Thumbnails for shared maps come through this cache, which reports back through
     * thumbListener.
     */
    private final ThumbnailCache thumbnailCache;

    /**
     * Key of the catalog page being shown, used both to look up the page entity and as the asset
     * name in remoteTextureLoader.
     */
    private String pageKey;
    /**
     * Textures delivered by thumbnailCache, kept so releaseTextures can call c on each before the
     * list is cleared.
     */
    private final List<Texture> textures = new ArrayList<>();
    /**
     * True while a shared-maps request is in flight; loadPage and the browse listener ignore
     * requests until a callback clears it.
     */
    private boolean busy = false;

    /**
     * Constructor
     *
     * @param app The game screen
     * @param context The game context
     */
    public MapBrowserScreen2(final GameScreen app, final GameContext context) {
        super(app, context);

        // Registers the detail screen so that showRegistered can open it when a shared map is
        // tapped.
        registerState(new MapDetailScreen(app, context));

        // Local thumbnails and catalog page images use separate loaders with different resolvers.
        // This lets each mode queue and release its own assets.
        localTextureLoader = new AssetManager(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return Gdx.files.local(fileName);
            }
        });
        // On a load error, drops the entry at the end of pendingMaps, the one update examines
        // next, so the local queue is not left waiting on a failed thumbnail.
        localTextureLoader.setErrorListener(new AssetErrorListener() {
            @Override
            public void error(AssetDescriptor assetDescriptor, Throwable throwable) {
                pendingMaps.remove(pendingMaps.size() - 1);
            }
        });

        remoteTextureLoader = new AssetManager(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return Gdx.files.internal(fileName);
            }
        });

        // Field initializers run before this constructor body, so thumbListener is already
        // assigned when it is handed to the cache.
        thumbnailCache = new ThumbnailCache(4, thumbListener);
    }

    /**
     * Prepares the screen each time it is shown. It looks up the stage views once and attaches
     * every listener, then adds the browse view. It shows the view only when no registered
     * sub-screen is active. It then reloads the remembered page in the current mode, defaulting to
     * local maps on the first visit.
     */
    @Override
    public void onExit(final Object param1) {
        // reset state
        state = STATE_MAIN;

        // connect with the views
        if (browseView == null) {
            browseView = game2.getScreenManager().findActor(MapMenu2.class);
        }

        if (mapMenu == null) {
            mapMenu = game2.getScreenManager().findActor(MapMenu.class);
        }

        if (confirmDialog == null) {
            confirmDialog = game2.getScreenManager().findActor(ConfirmDialog.class);
        }

        if (waitDialog == null) {
            waitDialog = game2.getScreenManager().findActor(ButtonRow.class);
        }

        if (alertDialog == null) {
            alertDialog = game2.getScreenManager().findActor(QuestionDialog.class);
        }

        // hook up dialog listeners
        mapMenu.setListener(menuListener);
        confirmDialog.setListener(confirmListener);
        alertDialog.setListener(alertListener);

        // set up the content of the view
        browseView.getMapList().setListener(itemListener);
        browseView.setListener(browseListener);

        // open the browse view
        game2.getScreenManager().addWidget(browseView);
        browseView.setSharedMapsEnabled(ApiService.getInstance().isInternetAvailable());

        if (getCurrentState() == null) {
            browseView.show();
        }

        browseView.setSharedMapsEnabled(ApiService.getInstance().isInternetAvailable());

        if (mode == MODE_UNDEFINED) {
            mode = MODE_LOCAL;
        }

        loadPage(page);
    }

    /**
     * Undoes onExit: it detaches all listeners, removes the browse view and the map menu from the
     * stage, and releases every texture loaded for the page.
     */
    @Override
    public void onEnter() {

        // disconnect from dialogs
        mapMenu.setListener(null);
        confirmDialog.setListener(null);
        alertDialog.setListener(null);

        // disconnect from the cells
        browseView.getMapList().setListener(null);
        browseView.setListener(null);

        // close views
        browseView.hide();
        game2.getScreenManager().removeActor(browseView);
        game2.getScreenManager().removeActor(mapMenu);

        // release all of the textures in the list
        releaseTextures();
    }

    /**
     * Overriden to add additional progress checking before dismissing the screen
     *
     * @return Whether the screen is to be dismissed or not.
     */
    @Override
    public boolean isDone() {

        // Each case handles one step back and returns false, so the screen is only dismissed from
        // STATE_MAIN with no sub-screen active.
        switch (state) {
            // The upload-limit alert was acknowledged; return to the map menu.
            case STATE_MESSAGE_OK:
                // go back to the map menu
                state = STATE_BUILD;
                game2.getScreenManager().addWidget(mapMenu);
                game2.getScreenManager().removeActor(alertDialog);
                return false;
            // The share confirmation was declined; only onNo reaches this case, because onYes
            // moves the state to STATE_UPLOAD first.
            case STATE_DELETE_YES:
                // go back to the map menu
                state = STATE_BUILD;
                game2.getScreenManager().addWidget(mapMenu);
                game2.getScreenManager().removeActor(confirmDialog);
                return false;
            // While uploading, back requests are ignored; the upload callbacks or cancelUpload
            // change the state.
            case STATE_UPLOAD:
                // do nothing for now
                return false;
            case STATE_DELETE:
                // Cancelled done
                state = STATE_BUILD;

                game2.getScreenManager().addWidget(mapMenu);
                game2.getScreenManager().removeActor(confirmDialog);

                return false;

            // Leaves the map menu and restores the browse view.
            case STATE_BUILD:
                state = STATE_MAIN;

                // Show browse
                game2.getScreenManager().addWidget(browseView);

                browseView.setSharedMapsEnabled(ApiService.getInstance().isInternetAvailable());
                // mapItem is the cell saved by onCellSelected; its labels are refreshed because
                // rename or description edits may have changed the map.
                mapItem.updateLabels();

                // show the browse view
                browseView.show();

                game2.getScreenManager().removeActor(mapMenu);

                return false;

            case STATE_MESSAGE:
                // go back to the map menu
                state = STATE_BUILD;
                game2.getScreenManager().addWidget(mapMenu);
                game2.getScreenManager().removeActor(alertDialog);
                return false;
            // When a registered sub-screen such as MapDetailScreen is active, the screen waits for
            // it to finish and then reactivates with a null origin, which shows the browse view
            // again.
            case STATE_MAIN:
                if (getCurrentState() != null) {
                    if (super.isDone()) {
                        activate(null, null, false);
                    }
                    return false;
                }

                return true;
        }

       // Any state value not listed falls through to dismissal.
       return true;
    }

    /**
     * Update the screen state
     *
     * @param delta The time that has passed since last update.
     */
    @Override
    public void update(final float delta) {

        super.update(delta);

        // Drains queued thumbnails for the current mode; shared mode relies only on
        // thumbnailCache.update below.
        if (!pendingMaps.isEmpty()) {
            if (mode == MODE_LOCAL) {
                localTextureLoader.update();

                // Consumes pendingMaps from the end. It stops at the first thumbnail that c does
                // not accept, and that entry and all earlier ones wait for a later frame.
                while (!pendingMaps.isEmpty()) {
                    final MapEntry map = pendingMaps.get(pendingMaps.size() - 1);
                    final String thumbName = map.getThumbnailFile().path();
                    if (!localTextureLoader.isLoaded(thumbName)) {
                        break;
                    }
                    browseView.getMapList().setCellTexture(map, localTextureLoader.get(thumbName, Texture.class));
                    pendingMaps.remove(pendingMaps.size() - 1);
                }
            } else if (mode == MODE_CATALOG) {
                remoteTextureLoader.update();

                // A catalog page has a single image named by pageKey. Once it is available it
                // becomes an icon item, and clearing the null sentinel stops further polling.
                if (remoteTextureLoader.isLoaded(pageKey)) {
                    browseView.getMapList().addIconItem(remoteTextureLoader.get(pageKey, Texture.class));
                    pendingMaps.clear();
                }
            }
        }

        // Runs every frame so shared thumbnails arrive through thumbListener whatever the pending
        // state.
        thumbnailCache.processNext();
    }

    /**
     * Internal
     *
     * @param messageId The message identifier
     * @param payload A message payload
     */
    @Override
    protected void sendMessage(final String messageId, final Object payload) {
        // A downloaded map shows up in local page 0 and an updated map in shared page 0, while a
        // deletion reloads the page being shown. Unknown ids go to the base screen.
        if (messageId.equals("downloadedonlinemap")) {
            this.mode = MODE_LOCAL;
            loadPage(0);
        } else if (messageId.equals("mapdeleted")) {
            loadPage(page);
        } else if (messageId.equals("mapupdated")) {
            this.mode = MODE_SHARED;
            loadPage(0);
        } else {
            super.sendMessage(messageId, payload);
        }
    }

    /**
     * Activation state event
     *
     * @param origin The previous state
     * @param context A state context
     * @param isResuming Passed on to the base screen
     *
     * @return The activated state
     */
    @Override
    protected GameState activate(final GameState origin, final Object context, boolean isResuming) {
        // A non-null origin means a sub-screen is being opened over the browser; null means
        // control returns to the browser itself.
        if (origin != null) {
            // hide the browse
            browseView.hide();
        } else {
            browseView.show();
        }

        GameState state = super.activate(origin, context, isResuming);

        // Reconnects the dialog listeners on return, so dialogs opened after a sub-screen reach
        // this screen again.
        if (origin == null) {
            // connect to the confirm dialog
            confirmDialog.setListener(confirmListener);
            alertDialog.setListener(alertListener);
        }

        return state;
    }

    /**
     * Release all textures
     */
    private void releaseTextures() {
        // Clears the thumbnail cache and calls d on both loaders before emptying the queue and the
        // texture list. Every page load calls this through refreshPageView, so only the current
        // page's textures are held.
        this.thumbnailCache.clear();
        localTextureLoader.clear();
        remoteTextureLoader.clear();

        // Stale pending entries would make update look up assets that were just released.
        pendingMaps.clear();

        for (int i = 0; i < textures.size(); i++) {
            textures.get(i).dispose();
        }

        textures.clear();
    }

    /**
     * Load maps for a page in the browse view
     */
    private void loadPage(final int page) {
        // While a shared request is running, page and mode loads are dropped, and this.page keeps
        // its old value.
        if (this.busy) {
            return;
        }

        browseView.getMapList().hideEmptyMessage();

        // Stored before dispatch because loadRemotePage and refreshPageView read this.page rather
        // than the argument.
        this.page = page;
        if (mode == MODE_LOCAL) {
            loadLocalPage(page);
        } else if (mode == MODE_CATALOG) {
            loadCatalogPage(page);
        } else if (mode == MODE_SHARED) {
            loadRemotePage(page);
        }
    }

    private void loadCatalogPage(int page) {
        final MapRepository map_repository = MapRepository.getInstance();
        // Catalog pages come from the repository's page list; each entity's levels fill one page,
        // however many there are.
        Entity entity = (Entity) map_repository.getPages().get(page);
        LevelEntry[] levels = entity.getLevels();

        pageMaps.clear();

        for (int i = 0; i < levels.length; i++) {
            pageMaps.add(levels[i]);
        }

        // set data from the summaries
        this.browseView.getMapList().setMaps(pageMaps);

        final boolean previous = page > 0;
        // Next is enabled up to the last repository page. For example, with 3 pages, page 1 allows
        // next and page 2 does not.
        final boolean next = page < map_repository.getPages().size() - 1;
        browseView.setPagingEnabled(previous, next);
        browseView.setActionsEnabled(mode == MODE_LOCAL, mode == MODE_CATALOG, mode == MODE_SHARED);

        refreshPageView();
    }

    /**
     * Load a page of local maps
     */
    private void loadLocalPage(int page) {
        final MapRepository map_repository = MapRepository.getInstance();
        final List maps = map_repository.getMaps();
        this.pageMaps.clear();

        // Takes one capacity-sized slice of the local map list. With capacity 6 and 14 maps, page
        // 2 covers index 12 to min(18, 14) = 14, giving two maps.
        int index = page * this.browseView.getMapList().getCapacity();
        final int end = Math.min((page + 1) * this.browseView.getMapList().getCapacity(), maps.size());

        while (index < end) {
            ((List) this.pageMaps).add(maps.get(index));
            index++;
        }

        // set data from the summaries
        this.browseView.getMapList().setMaps(pageMaps);

        final boolean previous = page > 0;
        // Next is enabled only if maps remain after this page. With capacity 6: 14 maps on page 1
        // gives 12 < 14, so next is on; 12 maps on page 1 gives 12 < 12, so next is off.
        final boolean next = (page + 1) * this.browseView.getMapList().getCapacity() < maps.size();
        browseView.setPagingEnabled(previous, next);
        browseView.setActionsEnabled(mode == MODE_LOCAL, mode == MODE_CATALOG, mode == MODE_SHARED);

        refreshPageView();
    }

    /**
     * Load maps from the REST API
     *
     * @param page The page number starting from 0
     */
    private void loadRemotePage(int page) {
        // busy is cleared in both callbacks, so every outcome of the request unblocks paging.
        this.busy = true;

        browseView.getMapList().showEmptyMessage();
        // Paging stays disabled until the response shows whether a further page may exist.
        browseView.setPagingEnabled(false, false);
        browseView.setActionsEnabled(mode == MODE_LOCAL, mode == MODE_CATALOG, mode == MODE_SHARED);

        // Requests one page of the signed-in user's maps, sized to the list capacity and indexed
        // by this.page.
        ApiService.getInstance().getMapHandler().getUserMaps(Accounts.getInstance().getUserId(), browseView.getMapList().getCapacity(), this.page, new Callback<List<BrowseMapData>>() {

            @Override
            public void success(List<BrowseMapData> maps, Response response) {
                onMapsLoaded(maps, response);
            }

            /**
             * Event delegate for when the maps have been successfully loaded
             *
             * @param maps The maps loaded from the REST API
             * @param response The response from the API to the maps
             */
            public void onMapsLoaded(final List<BrowseMapData> maps, final Response response) {
                // The list update is posted with Gdx.app.postRunnable so it runs on the libGDX
                // rendering thread instead of the network callback's thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // When slow-network simulation is on, the runnable spins until the
                        // configured delay has passed, which holds up that thread for the whole
                        // delay.
                        if (Game.simulateSlowNetwork) {
                            final long waitTime = System.currentTimeMillis() + Game.simulatedDelayMillis;
                            while (System.currentTimeMillis() < waitTime) {
                                ; // do nothing
                            }
                        }

                        pageMaps.clear();
                        for (int i = 0; i < maps.size(); i++) {
                            pageMaps.add(new BrowseMapEntry(maps.get(i)));
                        }

                        // set data from the summaries
                        browseView.getMapList().setMaps(pageMaps);

                        refreshPageView();

                        final boolean previous = MapBrowserScreen2.this.page > 0;
                        // The API gives no total count, so a full page is taken to mean more may
                        // follow. With capacity 6, a reply of 6 maps enables next and a reply of 4
                        // does not.
                        final boolean next = pageMaps.size() == browseView.getMapList().getCapacity();
                        browseView.setPagingEnabled(previous, next);

                        busy = false;
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure is handled directly in the callback without being posted to the
                // rendering thread.
                handleError(error, "shared maps");
                browseView.getMapList().hideEmptyMessage();
                // The network diagnosis follows, and the player comes back to the maps on the device.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    mode = MODE_LOCAL;
                }
                busy = false;
            }
        });
    }

    /**
     * After a page has been reloaded, all of the textures needs to be reloaded
     */
    private void refreshPageView() {
        // Textures of the previous page are released first, then thumbnails for the new page are
        // queued according to the mode.
        releaseTextures();

        if (mode == MODE_LOCAL) {
            for (int i = 0; i < pageMaps.size(); i++) {
                final MapEntry map = pageMaps.get(i);
                if ((map.getThumbnailFile() != null) && (map.getThumbnailFile().exists())) {
                    // Only maps with a ready thumbnail file are queued. Inserting at the front
                    // means update, which works from the end, handles them in page order.
                    pendingMaps.add(0, map);
                    final String thumbName = map.getThumbnailFile().path();
                    localTextureLoader.load(thumbName, Texture.class);
                }
            }
        } else if (mode == MODE_CATALOG) {
            // fake a pending item that will add the catalog page
            pendingMaps.add(null);
            // The page entity's key doubles as the asset name loaded by remoteTextureLoader and
            // later looked up in update.
            pageKey = ((Entity) MapRepository.getInstance().getPages().get(page)).getKey();
            remoteTextureLoader.load(pageKey, Texture.class);
        } else if (mode == MODE_SHARED) {
            // load all required texture image assets
            for (int i = 0; i < this.pageMaps.size(); i++) {
                // Shared thumbnails are requested by name; thumbListener matches each delivered
                // texture back to its cell by that name.
                thumbnailCache.request(this.pageMaps.get(i).getThumbnailName());
            }
        }
    }

    /**
     * Return to the map menu after a failed upload
     */
    private void cancelUpload() {
        // Only acts while an upload is running, so a late failure callback cannot pull the menu
        // back over some other dialog.
        if (this.state == STATE_UPLOAD) {
            this.state = STATE_BUILD;
            game2.getScreenManager().removeActor(this.waitDialog);
            game2.getScreenManager().addWidget(this.mapMenu);
        }
    }

    /**
     * Upload meta data for a map
     *
     * @param entry A map entry or a pseudo map entry
     */
    private void uploadMapMeta(final MapEntry entry) {
        final UploadMapData meta = new UploadMapData();
        // The metadata is built from currentMap cast to MapFile, not from entry; onYes passes
        // currentMap, so both are the same object there.
        meta.constructUploadMapData((MapFile) this.currentMap);

        ApiService.getInstance().getMapHandler().addMap(ApiService.getInstance().getAuthentication(), meta, new Callback<Long>() {

            @Override
            public void success(Long mapId, Response response) {
                onMapAdded(mapId, response);
            }

            public void onMapAdded(final Long mapId, final Response response) {
                Game.onServerContact();
                // Raises the local count of the user's maps, which onShare compares against the
                // server's maximum before allowing another upload.
                Accounts.getInstance().getUser().setMaps(Accounts.getInstance().getUser().getMaps() + 1);
                uploadMapFile(entry, mapId);
            }

            @Override
            public void failure(RetrofitError error) {
                cancelUpload();
                handleError(error, "meta");
            }
        });
    }

    /**
     * Upload the map file
     *
     * @param entry A map entry or a pseudo map entry
     * @param id The map identifier
     */
    private void uploadMapFile(final MapEntry entry, final long id) {
        // Step two of the chain: it sends the map's file to the id returned by the metadata call,
        // and on success moves on to the thumbnail.
        final ProgressTypedFile upload_file = new ProgressTypedFile("application/octet-stream", entry.getFile().file(), uploadProgressListener);

        ApiService.getInstance().getMapHandler().uploadFile(ApiService.getInstance().getAuthentication(), id, entry.getFile().name(), upload_file, new Callback<Response>() {

            @Override
            public void success(Response response, Response response2) {
                onFileUploaded(response, response2);
            }

            public void onFileUploaded(Response response, Response response2) {
                Game.onServerContact();
                uploadMapThumb(entry, id);
            }

            @Override
            public void failure(RetrofitError error) {
                cancelUpload();
                handleError(error, "upload file");
            }
        });
    }

    /**
     * Upload the thumbnail picture
     *
     * @param entry A map entry or a pseudo map entry
     */
    private void uploadMapThumb(final MapEntry entry, final long id) {
        // Last step: uploads the thumbnail file for the same id. The map is then shown in shared
        // mode.
        final ProgressTypedFile thumb_file = new ProgressTypedFile("application/octet-stream", entry.getThumbnailFile().file(), uploadProgressListener);

        ApiService.getInstance().getMapHandler().uploadThumb(ApiService.getInstance().getAuthentication(), id, thumb_file, new Callback<Response>() {

            @Override
            public void success(Response response, Response response2) {
                onThumbUploaded(response, response2);
            }

            public void onThumbUploaded(Response response, Response response2) {
                Game.onServerContact();
                // Returns straight to the browse view and shows page 0 of the shared maps, where
                // the new upload can appear.
                state = STATE_MAIN;
                mode = MODE_SHARED;
                loadPage(0);
                game2.getScreenManager().addWidget(browseView);
                browseView.setSharedMapsEnabled(ApiService.getInstance().isInternetAvailable());
                game2.getScreenManager().removeActor(waitDialog);
                browseView.show();
            }

            @Override
            public void failure(RetrofitError error) {
                cancelUpload();
                handleError(error, "upload thumb");
            }
        });
    }

    //
    // Event delegates
    //

    private final MapList.MapListListener itemListener = new MapList.MapListListener() {

        @Override
        public void onCellSelected(final ItemWidget cell, final MapEntry map) {
            // Only local maps open the map menu. Shared maps open the detail screen, and catalog
            // levels are forwarded to be loaded directly.
            if (mode == MODE_LOCAL) {
                currentMap = map;
                mapItem = cell;

                state = STATE_BUILD;

                // Remove temporarily
                game2.getScreenManager().removeActor(browseView);
                browseView.hide();

                mapMenu.setMapInfo(map);

                // Show menu
                game2.getScreenManager().addWidget(mapMenu);

                // Sharing is offered only for a MapFile that is not yet published and only when
                // the internet is available.
                boolean published = (map instanceof MapFile) && (((MapFile) map).isPublished());
                mapMenu.setShareEnabled(!published && ApiService.getInstance().isInternetAvailable());
            } else {
                if (mode == MODE_SHARED) {
                    // Show details screen
                    showRegistered(MapDetailScreen.class, map, false);
                } else {
                    forwardMessage("loadmap", map);
                }
            }
        }

        @Override
        public void onMapSelected(MapEntry map) {

        }
    };

    private final MapMenu2.MapMenuListener browseListener = new MapMenu2.MapMenuListener() {
        @Override
        public void onUserMaps() {
            // Each source button switches mode and loads its first page. It is ignored when
            // already in that mode or while a shared request is running.
            if ((!busy) && (mode != MODE_LOCAL)) {
                mode = MODE_LOCAL;
                loadPage(0);
            }
        }

        @Override
        public void onDefinedMaps() {
            if ((!busy) && (mode != MODE_CATALOG)) {
                mode = MODE_CATALOG;
                loadPage(0);
            }
        }

        @Override
        public void onSharedMaps() {
            if ((!busy) && (mode != MODE_SHARED)) {
                mode = MODE_SHARED;
                loadPage(0);
            }
        }

        @Override
        public void onPrevPage() {
            if (!busy) {
                loadPage(page - 1);
            }
        }

        @Override
        public void onNextPage() {
            if (!busy) {
                loadPage(page + 1);
            }
        }

        @Override
        public void onNewMap() {
            // create a map and start the building session
            forwardMessage("loadmap", IdGenerator.createMapFile());
        }
    };

    private final MapMenu.MapMenuListener menuListener = new MapMenu.MapMenuListener() {
        /**
         * Menu callback for build
         */
        @Override
        public void onBuild() {
            forwardMessage("loadmap", currentMap);
        }

        /**
         * Menu callback for delete
         */
        @Override
        public void onDelete() {
            // Hides the menu and asks for confirmation; confirmListener.onYes then deletes and
            // onNo returns to the menu through isDone.
            state = STATE_DELETE;

            // Remove temporarily
            game2.getScreenManager().removeActor(mapMenu);
            browseView.hide();

            confirmDialog.showQuestion("Remove");

            // Show dialog
            game2.getScreenManager().addWidget(confirmDialog);
        }

        /**
         * Menu callback for share
         */
        @Override
        public void onShare() {
            // Enforces the server's per-user limit. With a maximum of 10, a user who already has
            // 10 maps gets the alert and the upload stops.
            if (Accounts.getInstance().getUser().getMaps() >= ApiService.getInstance().getServerCapacity().getMaxMaps()) {
                state = STATE_MESSAGE_OK;
                alertDialog.setTexts(Strings.get("qUploadLimitT"), String.format(Strings.get("qUploadLimit"), ApiService.getInstance().getServerCapacity().getMaxMaps()), Strings.get("qUploadLimitY"));
                game2.getScreenManager().removeActor(mapMenu);

                // Show dialog
                game2.getScreenManager().addWidget(alertDialog);
            } else {
                // Assumes the current map is a MapFile; the version it was saved with must equal
                // the game's version after Game.refreshVersion.
                final int gameVersion = ((MapFile) currentMap).getGameVersion();

                Game.onServerContact();

                if (gameVersion != Game.getVersionCode()) {
                    state = STATE_MESSAGE;

                    // display a alert dialog that aborts
                    alertDialog.showQuestion("ShareVersion");

                    game2.getScreenManager().removeActor(mapMenu);

                    // Show dialog
                    game2.getScreenManager().addWidget(alertDialog);
                } else {
                    // Share confirmation reuses confirmDialog; STATE_DELETE_YES tells onYes to
                    // start the upload instead of deleting.
                    state = STATE_DELETE_YES;

                    // Remove temporarily
                    game2.getScreenManager().removeActor(mapMenu);
                    confirmDialog.showQuestion("Share");

                    // Show dialog
                    game2.getScreenManager().addWidget(confirmDialog);
                }
            }
        }

        /**
         * Menu callback for rename
         */
        @Override
        public void onRename() {
            AccountManager.getInstance().getView().showTextInput(nameInputListener, Strings.get("im_mapname"), currentMap.getTitle(), "", 256);
        }

        /**
         * Menu callback for edit description
         */
        @Override
        public void onEditDescription() {
            AccountManager.getInstance().getView().showMultiLineTextInput(descInputListener, Strings.get("im_mapdesc"), currentMap.getDescription(), "", 1024);
        }
    };

    private final com.badlogic.gdx.Input.TextInputListener nameInputListener = new com.badlogic.gdx.Input.TextInputListener() {
        @Override
        public void input(String text) {
            // Renames only MapFile entries, then refreshes the menu and saves through the
            // repository; other entry types ignore the input.
            if (currentMap instanceof MapFile) {
                final MapFile mapFile = (MapFile) currentMap;
                mapFile.setName(text);
                mapMenu.setMapInfo(mapFile);
                MapRepository.getInstance().store(mapFile);
            }
        }

        @Override
        public void canceled() {

        }
    };

    private final com.badlogic.gdx.Input.TextInputListener descInputListener = new com.badlogic.gdx.Input.TextInputListener() {
        @Override
        public void input(String text) {
            // Works like the rename listener but sets the description before saving.
            if (currentMap instanceof MapFile) {
                final MapFile mapFile = (MapFile) currentMap;
                mapFile.setDescription(text);
                mapMenu.setMapInfo(mapFile);
                MapRepository.getInstance().store(mapFile);
            }
        }

        @Override
        public void canceled() {

        }
    };

    private final ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {

        /**
         * Confirm dialog callback for 'yes'
         */
        @Override
        public void onYes() {

            // The shared confirm dialog is used for both delete and share, so the state decides
            // what yes means.
            switch (state) {
                case STATE_DELETE:
                    // Delete map and invalidate
                    IdGenerator.release(currentMap);
                    // Reloads the same page so the deleted map disappears. If it was the only map
                    // on the last page, that page is now empty.
                    loadPage(page); // reload the same page again
                    currentMap = null;
                    // Two steps back: the first call moves STATE_DELETE to STATE_BUILD and re-adds
                    // the menu, and the second returns to STATE_MAIN and shows the browse view.
                    isDone();
                    isDone();
                    break;

                case STATE_DELETE_YES:
                    // Swaps the dialog for the wait view and starts the metadata, file and
                    // thumbnail upload chain.
                    state = STATE_UPLOAD;

                    // Remove temporarily
                    game2.getScreenManager().removeActor(confirmDialog);
                    game2.getScreenManager().addWidget(waitDialog);

                    uploadMapMeta(currentMap);
                    break;
            }
        }

        /**
         * Confirm dialog callback for 'no'
         */
        @Override
        public void onNo() {
            // One step back: from either the delete or the share confirmation this returns to the
            // map menu.
            isDone();
        }
    };

    private final QuestionDialog.QuestionListener alertListener = new QuestionDialog.QuestionListener() {
        @Override
        public void onConfirm() {
            // Acknowledging an alert returns to the map menu through isDone.
            isDone();
        }
    };

    private final ProgressTypedFile.ProgressListener uploadProgressListener = new ProgressTypedFile.ProgressListener() {

        @Override
        public void progress(final double percentage) {
        }
    };

    private final MapCatalog.ThumbnailListener thumbListener = new MapCatalog.ThumbnailListener() {
        @Override
        public void onLoaded(String name, final Texture texture, final Pixmap progression_texture) {
            // Keeps the texture so releaseTextures can dispose of it later, and fills the cell
            // whose map has this thumbnail name.
            textures.add(texture);
            browseView.getMapList().setCellTextureByName(name, texture);
        }

        @Override
        public void onError(String name) {

        }
    };
}
