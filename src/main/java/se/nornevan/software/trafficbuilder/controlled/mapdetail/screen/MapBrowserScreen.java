package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.Gdx;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.controlled.maps.MapLoader;
import se.nornevan.software.trafficbuilder.core.browse.MapTab;
import se.nornevan.software.trafficbuilder.controlled.download.ThumbnailCache;
import se.nornevan.software.trafficbuilder.controlled.download.MapCatalog.ThumbnailListener;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.mapdialogs.MapList;
import se.nornevan.software.trafficbuilder.mapdialogs.ItemWidget;
import se.nornevan.software.trafficbuilder.gui.panels.browser.MapBrowserPanel;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;

/**
 * Map browser screen. Shows pages of maps to load and visit.
 */
public class MapBrowserScreen extends NetworkErrorScreen {

    /**
     * 0 means the browser is shown; 1 means the newer-map dialog is open. isDone reads this to
     * decide what a back action closes.
     */
    private int state;

    /** View used for showing browse content */
    private MapBrowserPanel browseView;

    /** Panel instance to use */
    private ConfirmDialog newMapPanel;

    /** Category to look at data from */
    private ControllerType category;

    /** Current search query */
    private String searchQuery;

    /** Source of maps */
    private MapLoader mapSource;

    /** Current page of maps */
    private int page;

    /** New maps tab */
    private final MapTab newestTab = new MapTab("mm_newest");

    /** Top rated maps tab */
    private final MapTab topRatedTab = new MapTab("mm_top_ranked");

    /** Search tab */
    private final MapTab searchTab = new MapTab("mm_search");

    /** List of favorite maps */
    private final MapTab favoritesTab = new MapTab("mm_favorites");

    /** Current map items */
    private final List<BrowseMapEntry> maps = new ArrayList<BrowseMapEntry>();

    /** Thumbnail images */
    private final List<com.badlogic.gdx.graphics.Texture> thumbnails = new ArrayList<com.badlogic.gdx.graphics.Texture>();

    /** Image cache */
    private final ThumbnailCache imageCache;

    /** Selected map entry */
    private BrowseMapEntry selectedMap;

    /** Map view of the presently selected map. This needs to unselect when we return to this screen. */
    private ItemWidget selectedMapView;

    /** If something is loading currently */
    private boolean loading;

    /** Reset this panel on next show */
    private boolean needsReload;

    //region ....... Handlers ......................................................................

    /**
     * Callback for getting maps from the server and adapting the grid panel to show them.
     */
    private final Callback<List<BrowseMapEntry>> mapCallback = new Callback<List<BrowseMapEntry>>() {

        @Override
        public void success(List<BrowseMapEntry> items, Response response) {
            // Every request sends 12 as the page size, and applyMaps relies on this to decide
            // whether a next page is offered.
            applyMaps(items, response);
        }

        @Override
        public void failure(RetrofitError error) {
            // The loading flag is cleared here too. Otherwise loadPage would ignore every later
            // request after a failure.
            browseView.grid().hideEmptyMessage();
            loading = false;
            handleError(error, "map loader");
        }

        public void applyMaps(final List<BrowseMapEntry> items, final Response response) {
            Game.onServerContact();
            // The list, grid and paging are changed only inside postRunnable, on the render
            // thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    maps.clear();
                    maps.addAll(items);
                    browseView.grid().setMaps(maps);
                    // Build new stack
                    resetStack();
                    // Paging
                    boolean starts = page > 0;
                    // Next is offered only when a full page of 12 came back. Example: page 0 with
                    // 12 items enables next but not previous. Page 2 with 7 items enables previous
                    // only. A last page of exactly 12 still offers next, which then loads an empty
                    // page.
                    boolean ends = maps.size() == 12;
                    browseView.setPaging(starts, ends);
                    // Finished
                    loading = false;
                }
            });

        }
    };

    /**
     * React to selected maps.
     */
    private final MapList.MapListListener mapSelectListener = new MapList.MapListListener() {
        @Override
        public void onCellSelected(ItemWidget view, MapEntry map) {
            // We are moving to the map screen
            selectedMap = (BrowseMapEntry)map;
            // Kept so activate can unselect this view when the detail screen closes.
            selectedMapView = view;
            showRegistered(MapDetailScreen.class, selectedMap, false);
            // Try to discard any system dialogs, such as keyboard
            AccountManager.getInstance().getView().hideKeyboard();
        }

        @Override
        public void onMapSelected(MapEntry map) {
            // Something newer is available
            state = 1;
            browseView.hideLoading();
            newMapPanel.setListener(dialogListener);
            newMapPanel.showQuestion("NewerMap");

            game2.getScreenManager().addWidget(newMapPanel);
        }
    };

    //endregion

    //region ....... Browse listener ...............................................................


    /**
     * Button dialog panel listener
     */
    private final ConfirmDialog.ConfirmListener dialogListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onYes() {
            AccountManager.getInstance().getView().openStorePage();
            // Close the dialog
            isDone();
        }

        @Override
        public void onNo() {
            // Close the dialog
            isDone();
        }
    };

    /**
     * Listen to events from the view
     */
    private final MapBrowserPanel.Listener viewListener = new MapBrowserPanel.Listener() {

        @Override
        public void onCategory(ControllerType cat) {
            // Ignored while a page is loading or when the category is unchanged. A change restarts
            // at page 0.
            if (loading || category == cat) {
                return;
            }
            category = cat;
            // Reset view
            loadPage(0);
        }

        @Override
        public void onSource(MapLoader source) {
            if (loading || mapSource == source) {
                return;
            }
            mapSource = source;
            // Reset view
            loadPage(0);
        }

        @Override
        public void onSearch(String query) {
            // searchQuery starts as "" in the constructor, so it is never null here. Repeating the
            // same query does not reload.
            if (loading || searchQuery.equals(query)) {
                return;
            }
            // Hide
            AccountManager.getInstance().getView().hideKeyboard();
            searchQuery = query;
            loadPage(0);
        }

        @Override
        public void onTab(MapTab tab) {
            // Tab switches are ignored while loading. Each tab starts at the first loader of its
            // own array. Only top rated shows categories, and only search shows the query field.
            // An unknown tab keeps the current source.
            if (loading) {
                return;
            }
            if (tab == topRatedTab) {
                // Top rated browsing
                mapSource = topRatedLoaders[0];
                browseView.filters().setCategoriesVisible(true);
                browseView.filters().setSearchVisible(false);
            } else if (tab == newestTab) {
                // Newest maps
                mapSource = newestLoaders[0];
                browseView.filters().setCategoriesVisible(false);
                browseView.filters().setSearchVisible(false);
            } else if (tab == searchTab) {
                // Search maps
                mapSource = searchLoaders[0];
                browseView.filters().setCategoriesVisible(false);
                browseView.filters().setSearchVisible(true);
            } else if (tab == favoritesTab) {
                // Turn into favorites mode
                mapSource = favoritesLoaders[0];
                browseView.filters().setCategoriesVisible(false);
                browseView.filters().setSearchVisible(false);
            }
            browseView.filters().setSource(mapSource);
            // Zoom to this size
            browseView.resize(browseView.getViewWidth(), browseView.getViewHeight(), 1);
            loadPage(0);
        }

        // loadPage ignores this while a page is loading. The paging buttons set in applyMaps keep
        // the page from going below 0.
        @Override
        public void onPrevPage() {
            // Load previous page
            loadPage(page - 1);
        }

        @Override
        public void onNextPage() {
            // Load next page
            loadPage(page + 1);
        }
    };

    @Override
    public void onExit(Object data) {
        state = 0;
        // A category passed in when returning triggers a reload only if it differs from the
        // current one.
        if(data instanceof ControllerType) {
            // Select given category after returning to this screen.
            ControllerType type = (ControllerType)data;
            if(type != category) {
                needsReload = true;
            }
            category = type;
        }

        // Runs once, because the panel is kept. The first source is the newest loader, matching
        // the first tab.
        if (browseView == null) {
            // Create panel
            browseView = game2.getScreenManager().findActor(MapBrowserPanel.class);
            mapSource = newestLoaders[0];
            // Add filters
            browseView.filters().setLoaders(topRatedLoaders);
            browseView.filters().setTabs(new MapTab[]{newestTab, topRatedTab, searchTab, favoritesTab});
            browseView.filters().setCategoriesVisible(false);
            browseView.filters().setSearchVisible(false);
        }
        // Listen to selected maps here
        browseView.grid().setListener(mapSelectListener);
        browseView.setListener(viewListener);
        // Create dialog
        if(newMapPanel == null) {
            newMapPanel = game2.getScreenManager().findActor(ConfirmDialog.class);
        }

        game2.getScreenManager().addWidget(browseView);

        // With a sub screen active, the browser's loading view stays hidden; activate shows it
        // again when the sub screen closes.
        if (getCurrentState() == null) {
            // No sub screen is active so show the browser
            browseView.showLoading();
        }
        // needsReload starts true in the constructor, so the first show loads page 0. Later shows
        // only re-request thumbnails for the maps already held.
        if(needsReload) {
            loadPage(0);
            needsReload = false;
        } else {
            // Otherwise just refresh the stack
            resetStack();
        }
    }

    /**
     * Listeners are removed so that events from the hidden panels no longer reach this screen.
     * Thumbnails are cleared along with the dialog and the browser.
     */
    @Override
    public void onEnter() {
        // Hide keyboard when leaving this screen
        AccountManager.getInstance().getView().hideKeyboard();

        // Unhook ourselves from the panel
        browseView.grid().setListener(null);
        browseView.setListener(null);
        browseView.hideLoading();
        newMapPanel.setListener(null);
        game2.getScreenManager().removeActor(newMapPanel);
        game2.getScreenManager().removeActor(browseView);

        clearThumbnails();
    }

    //endregion

    public MapBrowserScreen(GameScreen _screen, GameContext context) {
        super(_screen, context);

        browseView = null;
        loading = false;
        // Field initializers, including thumbListener and the loader arrays declared further down,
        // run before this constructor body. So thumbListener is already set when it is passed to
        // ThumbnailCache.
        needsReload = true;
        // Find category
        category = ControllerType.TRAFFIC_CONTROLLER;
        searchQuery = "";
        imageCache = new ThumbnailCache(4, thumbListener);

        registerState(new MapDetailScreen(_screen, context));
    }

    //region ........ Private Stuff .................................

    /** Load a given page */
    private void loadPage(final int pageIndex) {
        // Only one request at a time: any call made while loading is dropped, including paging and
        // reload messages.
        if (loading) {
            return;
        }
        loading = true;
        // Reset
        browseView.setPaging(false, false);

        browseView.setCategory(category);
        // Load map
        browseView.grid().showEmptyMessage();
        // Free previous
        clearThumbnails();

        // Set before the request because each loader reads page, category and searchQuery when it
        // builds its call.
        this.page = pageIndex;
        // Perform loading
        mapSource.request(mapCallback);
    }

    /** Create a new stack of items in the map grid */
    private void resetStack() {
        // Clears first, so thumbnails from the previous page are not mixed into the grid. Each map
        // then gets one thumbnail request.
        clearThumbnails();
        // Request the textures
        for (int i = 0; i < maps.size(); i++) {
            BrowseMapEntry m = maps.get(i);
            // Request thumbnail
            imageCache.request(m.getThumbnailName());
        }
    }

    /** Clear all thumbnails */
    private void clearThumbnails() {
        // Each entry that thumbListener added gets dispose() called once here, then the list is
        // emptied. This runs before every new page and when the screen is left.
        imageCache.clear();
        // Clear thumbnails
        for (int i = 0; i < thumbnails.size(); i++) {
            com.badlogic.gdx.graphics.Texture thumb = thumbnails.get(i);
            thumb.dispose();
        }
        thumbnails.clear();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The image cache is polled from update, so thumbnail requests only move forward while
        // this screen is updated.
        imageCache.processNext();
    }

    @Override
    protected void sendMessage(String id, Object data) {
        // Both messages reload the current page. The call is dropped if a load is already running.
        if (id.equals("mapdeleted")) {
            // Remove this map by reloading
            loadPage(page);
        }
        else if(id.equals("mapupdated")) {
            // Refresh this map by reloading
            loadPage(page);
        }
        else {
            super.sendMessage(id, data);
        }
    }

    @Override
    protected GameState activate(GameState next, Object data, boolean replace) {
        // A non-null next means a sub screen is opening, so the browser's loading view is hidden.
        // Null means returning: the last selected map view is unselected and the loading view
        // shown again.
        if (next != null) {
            browseView.hideLoading();
        } else {
            if(selectedMapView != null) {
                selectedMapView.unselect();
                selectedMapView.updateLabels();
            }
            browseView.showLoading();
        }
        return super.activate(next, data, replace);
    }

    /**
     * Close an active sub screen if there is one, otherwise report that this screen is done.
     */
    private boolean navigateBack() {
        // While a sub screen is open, this screen never reports done. The sub screen is closed
        // only once it reports done itself.
        GameState state = getCurrentState();
        if (state != null) {
            if (super.isDone()) {
                activate((GameState) null, null, false);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isDone() {
        // The default case also covers state 0 and navigates back. State 1 closes the newer-map
        // dialog and returns to state 0.
        switch (state) {
            default: {
                return navigateBack();
            }
            case 1 : {
                // Close the newer map dialog
                state = 0;
                browseView.showLoading();
                game2.getScreenManager().removeActor(newMapPanel);
                return false;
            }
        }
    }

    /** Listener for thumbnail images. */
    private final ThumbnailListener thumbListener = new ThumbnailListener() {
        @Override
        public void onLoaded(String key, com.badlogic.gdx.graphics.Texture thumbTexture, com.badlogic.gdx.graphics.Pixmap pixels) {
            // Add to list of thumbnails
            thumbnails.add(thumbTexture);
            browseView.grid().setCellTextureByName(key, thumbTexture);
        }

        @Override
        public void onError(String key) {
        }
    };

    //endregion

    //region ......... Map Loader implementations ...................

    /**
     * Map sources for the top rated tab.
     */
    private final MapLoader[] topRatedLoaders = new MapLoader[]
            {
                    new MapLoader("mm_top_week") {
                        @Override
                        public void load(Callback<List<BrowseMapData>> callback) {
                            ApiService.getInstance().getMapHandler().getTopRatedWeek(Game.getInstance().getVersionCode(), category.getValue(), 12, page, callback);
                        }
                    },
                    new MapLoader("mm_top_month") {
                        @Override
                        public void load(Callback<List<BrowseMapData>> callback) {
                            ApiService.getInstance().getMapHandler().getTopRatedMonth(Game.getInstance().getVersionCode(), category.getValue(), 12, page, callback);
                        }
                    },
                    new MapLoader("mm_top_all") {
                        @Override
                        public void load(Callback<List<BrowseMapData>> callback) {
                            ApiService.getInstance().getMapHandler().getTopRatedAllTime(Game.getInstance().getVersionCode(), category.getValue(), 12, page, callback);
                        }
                    },
            };

    private final MapLoader[] newestLoaders = new MapLoader[]
            {
                    new MapLoader("mm_newest") {
                        @Override
                        public void load(Callback<List<BrowseMapData>> callback) {
                            ApiService.getInstance().getMapHandler().getNewMaps(Game.getInstance().getVersionCode(), category.getValue(), 12, page, callback);
                        }
                    },
            };

    private final MapLoader[] searchLoaders = new MapLoader[]
            {
                    new MapLoader("mm_search") {
                        @Override
                        public void load(Callback<List<BrowseMapData>> callback) {
                            ApiService.getInstance().getMapHandler().getSearch(searchQuery, Game.getInstance().getVersionCode(), category.getValue(), 12, page, callback);
                        }
                    },
            };

    private final MapLoader[] favoritesLoaders = new MapLoader[]
            {
                    new MapLoader("mm_favorites") {
                        @Override
                        protected List<BrowseMapEntry> convert(List<BrowseMapData> response) {
                            // Every entry's favorites count is lowered by one before conversion.
                            for(int i = 0; i < response.size(); i++) {
                                BrowseMapData entry = response.get(i);
                                entry.setFavorites(entry.getFavorites() - 1);
                            }
                            List<BrowseMapEntry> iters =  super.convert(response);
                            // Everything in this list comes from the user's favorites, so every
                            // item is marked as a favorite.
                            for(int i = 0; i < iters.size(); i++) {
                                BrowseMapEntry item = iters.get(i);
                                item.setFavorite(true);
                            }
                            return iters;
                        }

                        @Override
                        public void load(Callback<List<BrowseMapData>> callback) {
                            // Load user favorites
                            ApiService.getInstance().getMapHandler().getFavorites(ApiService.getInstance().getAuthentication(), Game.getInstance().getVersionCode(), category.getValue(), 12, page, callback);
                        }
                    },
            };

    //endregion

}
