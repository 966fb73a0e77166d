/*
 * Shows the details of one map and runs what the user can do with it as a state machine, where the
 * int state decides which widget the screen manager shows: the map panel, the comment menu, the
 * confirm dialog, the no-maps dialog, the replace list or the loading row. onEnter shows the
 * loading row and asks the server for score info, and applyScoreInfo then binds the map panel and
 * starts comment paging. Listener callbacks move the state forward into confirmations and REST
 * chains such as delete, download and replace. isDone steps the state back one level, so back
 * input and dialog cancels share one path. Network replies reach the render thread through
 * Gdx.app.postRunnable where the UI needs updating.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Input.TextInputListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.ButtonRow;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.QuestionDialog;
import se.nornevan.software.trafficbuilder.mapdialogs.ReplaceSelectDialog;
import se.nornevan.software.trafficbuilder.panels.CommentMenu;
import se.nornevan.software.trafficbuilder.panels.MapPanel;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.download.MapCatalog;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ProgressTypedFile;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;

/** Screen that shows details of a map and handles some user
 * actions.
 */
public class MapDetailScreen extends NetworkErrorScreen {
    
    /**
     * Widgets come from the screen manager in onEnter. The dialogs, comment menu and loading row
     * are looked up once and reused across entries. The map panel is looked up on every entry
     * because its class depends on the selected map's game mode.
     */
    private MapPanel mapInfoView;
    private CommentMenu commentActionView;
    private ConfirmDialog confirmDialog;
    private QuestionDialog noMapsDialog;
    private ReplaceSelectDialog mapListView;
    private ButtonRow loadingView;
    
    /**
     * Scroll offset of the map panel, saved when a comment is opened and restored by isDone on the
     * way back from COMMENT_ACTION.
     */
    private float savedScroll;
    /**
     * The map being shown. Delete, replace, vote, favourite, download and comment writing all cast
     * it to BrowseMapEntry.
     */
    private MapEntry selectedMap;
    /**
     * Comment chosen in onCommentSelected, read later by the delete and report actions of the
     * comment menu.
     */
    private Comment selectedComment;
    /**
     * Local map picked in the replace list. Once CONFIRMING_REPLACE is accepted, its metadata,
     * file and thumbnail are uploaded over the online map.
     */
    private MapFile replacementMap;
    
    /**
     * State values only need to be distinct, because they are only compared in the switches of
     * isDone and the confirm listener.
     */
    private static final int BROWSING = 1;
    private static final int COMMENT_ACTION = 2;
    private static final int CONFIRMING_DELETE = 7;
    private static final int DELETING = 8;
    private static final int MENU_REPLACE = 9;
    private static final int CONFIRMING_REPLACE = 10;
    private static final int REPLACING = 11;
    private static final int NO_MAPS = 12;
    private static final int ENTERING = 15;
    private static final int LOADING = 14;
    private static final int CONFIRMING_REPORT = 16;
    
    /**
     * ENTERING, LOADING, DELETING and REPLACING make isDone return false, so back input is
     * swallowed until the pending request's callback moves the state on.
     */
    private int state = BROWSING;
    /**
     * Reused buffer of local maps, refilled by each onUpdate and handed to the replace list.
     */
    private final List<MapFile> localMaps = new ArrayList<>();
    
    public MapDetailScreen(GameScreen game, GameContext game2) {
        super(game, game2);
    }
    
    @Override
    public void onEnter(Object info) {
        // ENTERING holds back input until applyScoreInfo switches to BROWSING, whether that
        // happens from a server reply or directly below.
        state = ENTERING;
        // When info is not a MapEntry, selectedMap keeps the map from the previous entry.
        if (info instanceof MapEntry) selectedMap = (MapEntry)info;
        
        // The panel class is chosen by the game mode, so selectedMap must already be set here; the
        // first entry therefore needs a MapEntry as info.
        mapInfoView = game2.getScreenManager().findActor(selectedMap.getGameMode().getInfoViewClass());
        mapInfoView.setListener(mapInfoListener);
        mapInfoView.setListener(mapInfoListener);
        
        // The dialogs are fetched only once, but their listeners are set again on every entry
        // because onExit clears them.
        if (confirmDialog == null) confirmDialog = game2.getScreenManager().findActor(ConfirmDialog.class);
        confirmDialog.setListener(confirmListener);
        
        if (noMapsDialog == null) noMapsDialog = game2.getScreenManager().findActor(QuestionDialog.class);
        noMapsDialog.setListener(noMapsListener);
        
        if (mapListView == null) mapListView = game2.getScreenManager().findActor(ReplaceSelectDialog.class);
        mapListView.setListener(mapListListener);
        
        if (commentActionView == null) commentActionView = game2.getScreenManager().findActor(CommentMenu.class);
        commentActionView.setListener(commentActionListener);
        
        if (loadingView == null) loadingView = game2.getScreenManager().findActor(ButtonRow.class);
        // The loading row stays on screen until applyScoreInfo swaps in the map panel.
        game2.getScreenManager().addWidget(loadingView);
        
        // Score info is requested only when online and the map has a server id: any browse entry,
        // or a level entry in traffic-controller mode. Every other case passes an empty
        // MapScoreInfo at once, which leaves the stored scores untouched and still binds the
        // panel.
        if (ApiService.getInstance().isInternetAvailable()) {
            if (selectedMap instanceof BrowseMapEntry) {
                ApiService.getInstance().getMapHandler().getMapScoreInfo(ApiService.getInstance().getAuthentication(), selectedMap.getGameMode().getValue(), ((BrowseMapEntry)selectedMap).getId(), scoreCallback);
            } else if (selectedMap instanceof LevelEntry && ((LevelEntry) selectedMap).getGameMode() == ControllerType.TRAFFIC_CONTROLLER) {
                ApiService.getInstance().getMapHandler().getMapScoreInfo(ApiService.getInstance().getAuthentication(), selectedMap.getGameMode().getValue(), ((LevelEntry) selectedMap).getId(), scoreCallback);
            } else {
                applyScoreInfo(new MapScoreInfo());
            }
        } else {
            applyScoreInfo(new MapScoreInfo());
        }
    }
    
    @Override
    public void onExit() {
        // clean up references
        mapInfoView.setListener((MapPanel.MapPanelListener) null);
        // Only the map panel is removed here, since onEnter looks it up again by game mode.
        game2.getScreenManager().removeActor(mapInfoView);
        commentActionView.setListener(null);
        noMapsDialog.setListener(null);
        confirmDialog.setListener(null);
        mapListView.setListener(null);
        // A cursor of -1 also sets endReached, so update stops asking for comments once the screen
        // is left.
        commentLoader.setCursor(-1);
    }

    @Override
    public boolean isDone() {
        // Steps back one level and returns false so the screen stays. Only BROWSING and unknown
        // states defer to the superclass. For example, CONFIRMING_REPORT goes to COMMENT_ACTION,
        // and a second call goes on to BROWSING.
        switch (state) {
            case CONFIRMING_DELETE:
                state = BROWSING;
                game2.getScreenManager().addWidget(mapInfoView);
                game2.getScreenManager().removeActor(confirmDialog);
                return false;
            case COMMENT_ACTION:
                state = BROWSING;
                game2.getScreenManager().addWidget(mapInfoView);
                // The panel was off the stage while the comment menu showed, so the offset saved
                // in onCommentSelected is put back.
                mapInfoView.scrollTo(savedScroll);
                game2.getScreenManager().removeActor(commentActionView);
                return false;
            case MENU_REPLACE:
                state = BROWSING;
                game2.getScreenManager().addWidget(mapInfoView);
                game2.getScreenManager().removeActor(mapListView);
                return false;
            case CONFIRMING_REPORT:
                state = COMMENT_ACTION;
                game2.getScreenManager().removeActor(confirmDialog);
                game2.getScreenManager().addWidget(commentActionView);
                return false;
            case BROWSING:
                return super.isDone();
            // A delete request is in flight; its callback leaves this state, through resetStack on
            // failure.
            case DELETING:
                return false;
            // Cancelling the replace confirmation returns to the map list, not to the panel.
            // replacementMap keeps the old pick until the next selection.
            case CONFIRMING_REPLACE:
                state = MENU_REPLACE;
                game2.getScreenManager().addWidget(mapListView);
                game2.getScreenManager().removeActor(confirmDialog);
                return false;
            case REPLACING:
                return false;
            case NO_MAPS:
                state = BROWSING;
                game2.getScreenManager().addWidget(mapInfoView);
                game2.getScreenManager().removeActor(noMapsDialog);
                return false;
            case LOADING:
                return false;
            case ENTERING:
                return false;
            default:
                return super.isDone();
        }
    }
    
    @Override
    public void update(float delta) {
        super.update(delta);
        // Runs every frame. loadMore returns at once unless no request is pending, the end is not
        // reached and the panel measures ask for more.
        commentLoader.loadMore();
    }
    
    /**
     * Returns to the map panel after a failed delete or replace. In any other state it does
     * nothing, so a late failure cannot pull the user out of a different dialog.
     */
    private void resetStack() {

        if (state == REPLACING || state == DELETING) {
            state = BROWSING;
            game2.getScreenManager().removeActor(loadingView);
            game2.getScreenManager().addWidget(mapInfoView);
        }
    }
    
    // ==================================================================
    /** Callbacks and listeners
     */
    // ==================================================================
    private final Callback<MapScoreInfo> scoreCallback = new Callback<MapScoreInfo>() {
        // Only a successful reply counts as server contact. A failure falls back to empty score
        // info, so the screen still leaves ENTERING.
        @Override
        public void success(MapScoreInfo mapScoreInfo, Response response) {
            Game.onServerContact();
            applyScore(mapScoreInfo);
        }

        @Override
        public void failure(RetrofitError error) {
            applyScore(new MapScoreInfo());
        }
        
        // The callback may run off the render thread, so the widget update is posted to the libGDX
        // render thread.
        private void applyScore(final MapScoreInfo score) {

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    applyScoreInfo(score);
                }
            });
        }
    };

    /**
     * Copies the personal score and the first entry of the top list into selectedMap. For browse
     * entries it also copies the vote sign and favourite flag; a vote of 0 is skipped, while for
     * example -1 calls castVote(false). It then binds the panel and points the comment loader at
     * the map id.
     */
    public void applyScoreInfo(MapScoreInfo info) {

        if (info.getMine() != null) selectedMap.setScore(info.getMine().getScore());
        if (info.getTop() != null && !info.getTop().isEmpty()) selectedMap.setTopScore(info.getTop().get(0).getScore());
        if (selectedMap instanceof BrowseMapEntry) {
            final BrowseMapEntry onlineMap = (BrowseMapEntry)selectedMap;
            if (info.getVote() != 0) onlineMap.castVote(info.getVote() > 0);
            if (info.isFav()) onlineMap.markFavorite();
        }
        mapInfoView.setScoreInfo(info);
        mapInfoView.bindMap(selectedMap, Accounts.getInstance().getUser());
        if (selectedMap instanceof BrowseMapEntry) {
            // setCursor also resets lastCommentId and endReached, so paging starts again from the
            // first page of this map.
            commentLoader.setCursor(((BrowseMapEntry)selectedMap).getId());
        } else if (selectedMap instanceof LevelEntry) {
            commentLoader.setCursor(((LevelEntry)selectedMap).getId());
        }
        state = BROWSING;
        game2.getScreenManager().addWidget(mapInfoView);
        game2.getScreenManager().removeActor(loadingView);
    }
    
    private final MapPanel.MapPanelListener mapInfoListener = new MapPanel.MapPanelListener() {

        @Override
        public void onDelete() {
            // The panel is hidden while the confirm dialog asks. A yes is handled by
            // confirmListener in the CONFIRMING_DELETE case.
            state = CONFIRMING_DELETE;
            game2.getScreenManager().removeActor(mapInfoView);
            confirmDialog.showQuestion("Remove");
            game2.getScreenManager().addWidget(confirmDialog);
        }

        // Offers to replace the online map with a local one. Only non-auto maps of the same game
        // mode qualify, and if none do, the no-maps dialog shows instead of the list.
        @Override
        public void onUpdate() {

            localMaps.clear();
            List<MapFile> allMaps = MapRepository.getInstance().getMaps();
            for (int i = 0; i < allMaps.size(); i++) {
                final MapFile map = allMaps.get(i);
                if (map.getGameMode() == selectedMap.getGameMode() && !map.isAuto()) localMaps.add(map);
            }
            if (localMaps.isEmpty()) {
                state = NO_MAPS;
                game2.getScreenManager().removeActor(mapInfoView);
                noMapsDialog.showQuestion("NoMaps");
                game2.getScreenManager().addWidget(noMapsDialog);
            } else {
                state = MENU_REPLACE;
                game2.getScreenManager().removeActor(mapInfoView);
                mapListView.setMaps(localMaps);
                game2.getScreenManager().addWidget(mapListView);
            }
        }
        
        @Override
        public void onDownload() {
            
            // LOADING blocks back input until the download finishes or fails.
            state = LOADING;
            game2.getScreenManager().removeActor(mapInfoView);
            game2.getScreenManager().addWidget(loadingView);

            // selectedMap must be an BrowseMapEntry here, or the cast throws ClassCastException. The
            // same holds for vote, favourite, comment writing, delete and replace.
            final BrowseMapEntry online = (BrowseMapEntry)selectedMap;
            // A fresh local map file is made up front and given the online title, description and
            // the current time. Its lines are written only when the map request succeeds.
            final MapFile file = IdGenerator.createMapFile();
            file.setDescription(online.getDescription());
            file.setCreated(System.currentTimeMillis());
            file.setName(online.getTitle());
            ApiService.getInstance().getMapHandler().getMap(online.getId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {

                    InputStream in = null;
                    // A read or save error goes the way of a failed request: back to the map info,
                    // without fetching the thumbnail or finishing the download.
                    try {
                        in = response2.getBody().in();
                        // The downloaded lines are saved into the new file before the thumbnail is
                        // fetched.
                        IdGenerator.saveLines(IdGenerator.readLines(in), file);
                    } catch (Exception e) {
                        failure(RetrofitError.unexpectedError(response.getUrl(), e));
                        return;
                    } finally {
                        if (in != null) try { in.close(); } catch (Exception ignore) {}
                    }

                    // Both outcomes of the thumbnail fetch finish the download. On error the map
                    // is kept without a thumbnail PNG.
                    MapCatalog loader = new MapCatalog();
                    loader.start(online.getThumbnailName(), new MapCatalog.ThumbnailListener() {
                        @Override
                        public void onLoaded(String key, Texture texture, Pixmap mapTexture) {
                            // Writes the pixmap as a PNG under the new file's thumbnail name in
                            // local storage. It then disposes the pixmap, which holds native
                            // memory.
                            PixmapIO.writePNG(Gdx.files.local(file.getThumbnailName()), mapTexture);
                            mapTexture.dispose();
                            finishDownload();
                        }
                        @Override
                        public void onError(String key) {
                            finishDownload();
                        }
                    });
                    loader.run();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The new file object is not saved on this path. The screen just returns from
                    // the loading row to the map panel on the render thread.
                    System.out.println("Loading error : " + error.getLocalizedMessage());
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            state = BROWSING;
                            game2.getScreenManager().addWidget(mapInfoView);
                            game2.getScreenManager().removeActor(loadingView);
                        }
                    });
                }
                
            });
        }
    
        // Runs on the render thread: it restores BROWSING, signals downloadedonlinemap and leaves
        // the screen through switchTo(null).
        private void finishDownload() {

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    state = BROWSING;
                    game2.getScreenManager().addWidget(mapInfoView);
                    game2.getScreenManager().removeActor(loadingView);
                    sendSignal("downloadedonlinemap");
                    switchTo(null);
                }
            });
        }
    
        @Override
        public void onPlay(GameMode controllerSelection) {
            // Passes the selected map and the chosen controller mode on as a two-element array
            // under loadmap. This screen's state does not change.
            forwardMessage("loadmap", new Object[]{selectedMap, controllerSelection});
        }

        @Override
        public void onPreviousToggled(boolean vote) {
            final BrowseMapEntry online = (BrowseMapEntry)selectedMap;
            // The vote arrows are hidden while the request runs, so they cannot be tapped again,
            // and are shown on either outcome.
            mapInfoView.setScoreBarArrowsVisible(false);
            ApiService.getInstance().getMapHandler().voteOnMap(
                    ApiService.getInstance().getAuthentication(),
                    online.getId(),
                    vote,
                    new Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    // The stored vote and the panel counts change only after the server accepts
                    // the vote.
                    online.setVote(vote);
                    mapInfoView.setScores(vote, online.getUpVotes(), online.getDownVotes());
                    mapInfoView.setScoreBarArrowsVisible(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleError(error, "vote");
                    mapInfoView.setScoreBarArrowsVisible(true);
                }
            });
        }

        @Override
        public void onNextToggled(final boolean favorite) {
            final BrowseMapEntry online = (BrowseMapEntry)selectedMap;
            // Same pattern as voting: the toggle is hidden during the request and the favourite
            // flag is stored only on success.
            mapInfoView.setScoreBarToggleVisible(false);
            ApiService.getInstance().getMapHandler().favoriteMap(
                    ApiService.getInstance().getAuthentication(), online.getId(), favorite,
                    new Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    online.setFavorite(favorite);
                    mapInfoView.setRank(favorite, online.getFavoriteCount());
                    mapInfoView.setScoreBarToggleVisible(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleError(error, "vote");
                    mapInfoView.setScoreBarToggleVisible(true);
                }
            });
        }

        // Receives text from the input dialog opened by onTitleEdit. Null or blank text is
        // ignored, and the sending flag drops new input while a comment is still being posted.
        private final TextInputListener textListener = new TextInputListener() {
            @Override
            public void input(String newText) {
                float scrollPos = mapInfoView.getScrollOffset();
                mapInfoView.scrollTo(scrollPos);
                final BrowseMapEntry online = (BrowseMapEntry)selectedMap;
                if (!sending && newText != null && newText.trim().length() > 0) {
                    sending = true;
                    final CommentData data = new CommentData();
                    data.setContent(newText);
                    // Flags the comment as right-to-left when the current language is.
                    data.setRtl(Strings.isRightToLeft());
                    ApiService.getInstance().getCommentHandler().addComment(ApiService.getInstance().getAuthentication(), online.getId(), data, new Callback<Comment>() {
                        @Override
                        public void success(Comment comment, Response response) {
                            handleComment(comment, response);
                        }
                        
                        // The new comment is added on the render thread with the scroll offset
                        // kept. sending is cleared there, only after the panel has been updated.
                        public void handleComment(final Comment comment, Response response) {
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    float scrollPos = mapInfoView.getScrollOffset();
                                    mapInfoView.setTitle((String) null);
                                    mapInfoView.addComment(comment);
                                    mapInfoView.scrollTo(scrollPos);
                                    sending = false;
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the flag is cleared at once so the user can send again;
                            // the typed text is not kept.
                            sending = false;
                        }
                    });
                }
            }
            
            private boolean sending = false;

            @Override
            public void canceled() {}
        };

    
        @Override
        public void onTitleEdit() {
            // Opens text input with the write-comment prompt, prefilled with the panel title. The
            // result arrives in textListener.
            AccountManager.getInstance().getView().showTextInput(textListener, Strings.get("mm_write_comment"), mapInfoView.getTitle(), "", 512);
        }
    
        @Override
        public void onCommentSelected(final Comment comment) {
        
            // Admins may open the menu on any comment, but delete is enabled only for the user's
            // own comments.
            final boolean own = comment.getUser() == Accounts.getInstance().getUserId();
            if (Game.adminMode || own) {
                state = COMMENT_ACTION;
                savedScroll = mapInfoView.getScrollOffset();
                game2.getScreenManager().removeActor(mapInfoView);
                game2.getScreenManager().addWidget(commentActionView);
                commentActionView.setDeleteEnabled(own);
                selectedComment = comment;
            }
        }
    };
    
    private final CommentMenu.MenuListener commentActionListener = new CommentMenu.MenuListener() {
        @Override
        public void onDelete() {
            // The delete reply is not used; the comment leaves the panel at once, whatever the
            // server answers.
            ApiService.getInstance().getCommentHandler().deleteComment(ApiService.getInstance().getAuthentication(), selectedComment.getObjectId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    handleResponse(response, response2);
                }
                public void handleResponse(Response response, Response response2) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            mapInfoView.removeComment(selectedComment);
            // isDone moves from COMMENT_ACTION back to BROWSING and restores the saved scroll.
            isDone();
        }
    
        @Override
        public void onReport() {
            confirmDialog.showQuestion("Confirm");
            confirmDialog.setListener(confirmListener);
            game2.getScreenManager().removeActor(commentActionView);
            game2.getScreenManager().addWidget(confirmDialog);
            // CONFIRMING_REPORT makes a no or back return to the comment menu rather than the map
            // panel.
            state = CONFIRMING_REPORT;
        }
    };
    
    private final ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onYes() {
            // What yes means depends on the state the dialog was shown in. Delete and replace
            // switch to the loading row and start their REST calls, while report sends its request
            // without waiting.
            switch (state) {
                case CONFIRMING_DELETE:
                    state = DELETING;
                    game2.getScreenManager().removeActor(confirmDialog);
                    game2.getScreenManager().addWidget(loadingView);
                    deleteMap2((BrowseMapEntry)selectedMap);
                    break;
                
                case CONFIRMING_REPLACE:
                    state = REPLACING;
                    game2.getScreenManager().removeActor(confirmDialog);
                    game2.getScreenManager().addWidget(loadingView);
                    updateMapMeta((BrowseMapEntry)selectedMap, replacementMap);
                    break;
        
                case CONFIRMING_REPORT:
                    ApiService.getInstance().getCommentHandler().reportComment(
                            ApiService.getInstance().getAuthentication(), selectedComment.getObjectId(), true,
                            new Callback<Response>() {

                                @Override
                                public void success(Response response, Response response2) {
                                    System.out.println(">>>>>>>> JAPP");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    MapDetailScreen.this.handleError(error, "report comment");
                                }
                            });
                    // Two steps back, from CONFIRMING_REPORT to COMMENT_ACTION and then to
                    // BROWSING, so the user lands on the map panel.
                    isDone();
                    isDone();
                    break;

                default:
            }
        }
    
        @Override
        public void onNo() {
            // A no steps back one level, to whatever the dialog was opened from.
            isDone();
        }
    };
    
    private final QuestionDialog.QuestionListener noMapsListener = new QuestionDialog.QuestionListener() {
        @Override
        public void onConfirm() {
            // From NO_MAPS this returns to the map panel.
            isDone();
        }
    };
    
    private final ReplaceSelectDialog.ReplaceSelectListener mapListListener = new ReplaceSelectDialog.ReplaceSelectListener() {
        @Override
        public void onSelect(MapFile map) {
            // A null or blank title shows as the no-name string. For example, an untitled online
            // map replaced by a local map titled Loop gives the no-name string as the from-name
            // and Loop as the to-name, in that order in the message.
            final String fromName = selectedMap.getTitle() == null || selectedMap.getTitle().trim().length() == 0 ? Strings.get("mm_noname") : selectedMap.getTitle();
            final String toName = map.getTitle() == null || map.getTitle().trim().length() == 0 ? Strings.get("mm_noname") : map.getTitle();
            replacementMap = map;
            state = CONFIRMING_REPLACE;
            game2.getScreenManager().removeActor(mapListView);
            confirmDialog.showMessage(Strings.get("qReplaceT"), String.format(Strings.get("qReplace"), fromName, toName));
            game2.getScreenManager().addWidget(confirmDialog);
        }
    
        @Override
        public void onBack() {
            isDone();
        }
    };

    /**
     * Pages comments for whichever map the cursor points at. Up to 14 comments are fetched after
     * lastCommentId while the panel measures ask for more, and a short page ends paging.
     */
    private final CommentLoader commentLoader = new CommentLoader();

    private final class CommentLoader {

        /**
         * Id of the map whose comments are paged, or -1 for none.
         */
        private long cursor = -1;
        private boolean endReached;
        /**
         * Map id of the request in flight. A reply whose id no longer matches cursor is dropped,
         * so a late page for an earlier map never reaches the panel.
         */
        private long requestedCursor;
        /**
         * -1 asks for the first page. After a full page it holds the object id of that page's last
         * comment.
         */
        private long lastCommentId;
        /**
         * Keeps at most one comment request in flight.
         */
        private boolean loading = false;

        public void setCursor(long cursor) {
            this.cursor = cursor;
            // -1 ends paging at once; any real id reopens it.
            this.endReached = cursor == -1;
            lastCommentId = -1;
        }

        public void loadMore() {
            if (!loading && !endReached && cursor != -1) {
                // The check runs every frame, so pages keep coming until the overflow height is no
                // longer below the scroll height or a short page ends paging.
                if (mapInfoView.getOverflowHeight() < mapInfoView.getScrollHeight()) {
                    loading = true;
                    requestedCursor = cursor;
                    ApiService.getInstance().getCommentHandler().getComments(cursor, lastCommentId, 14, commentsCallback);
                }
            }
        }

        private final Callback<List<Comment>> commentsCallback = new Callback<List<Comment>>() {
            @Override
            public void success(final List<Comment> comments, Response response) {
                Game.onServerContact();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (requestedCursor == cursor) {
                            float scrollPos = mapInfoView.getScrollOffset();
                            mapInfoView.setComments(comments);
                            mapInfoView.scrollTo(scrollPos);
                            // A page of 14 keeps paging and records the 14th comment's id. A page
                            // of 9 or 0 ends paging and hides the comment scroll control.
                            endReached = comments.isEmpty() || comments.size() < 14;
                            if (endReached) {
                                mapInfoView.setCommentScrollVisible(false);
                                mapInfoView.scrollTo(scrollPos);
                            } else {
                                lastCommentId = comments.get(comments.size() - 1).getObjectId();
                            }
                        }
                        // loading is cleared even when the reply was dropped, so the current map
                        // can request its own page.
                        loading = false;
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println(">>>> Comment loader failure " + error.getLocalizedMessage());
                // Nothing else changes on failure, so a later loadMore retries with the same
                // cursor and lastCommentId.
                loading = false;
            }
        };
    }


    // ==================================================================
    /** REST
     */
    // ==================================================================
    // delete online map
    private void deleteMap2(final BrowseMapEntry map) {
        // On success, after the loading row is removed, the user's map count drops by one,
        // mapdeleted is signalled and the screen leaves through switchTo(null).
        ApiService.getInstance().getMapHandler().deleteMap(ApiService.getInstance().getAuthentication(), map.getId(), new Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    handleDelete(response, response2);
                }
                public void handleDelete(Response response, Response response2) {
                    Gdx.app.postRunnable(new Runnable() {
                        
                        @Override
                        public void run() {
                            game2.getScreenManager().removeActor(loadingView);
                            Accounts.getInstance().getUser().setMaps(Accounts.getInstance().getUser().getMaps() - 1);
                            sendSignal("mapdeleted");
                            switchTo(null);
                        }
                    });
                }
                
                @Override
                public void failure(RetrofitError error) {
                    // resetStack runs first so that DELETING is left and the map panel is back
                    // before the error is shown.
                    resetStack();
                    MapDetailScreen.this.handleError(error, "delete");
                }
            });
        
    }
    
    private void updateMapMeta(final BrowseMapEntry map, final MapFile replacement) {
        // First step of the replace chain: metadata, then the map file, then the thumbnail. Each
        // step starts only from the previous step's success, and any failure returns to the panel
        // through resetStack, with the earlier steps already done on the server.
        final UploadMapData mapData = new UploadMapData();
        mapData.constructUploadMapData(replacement);

        ApiService.getInstance().getMapHandler().updateMap(ApiService.getInstance().getAuthentication(), map.getId(), mapData, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                handleUpdate(response, response2);
            }
            
            public void handleUpdate(Response response, Response response2) {
                Game.onServerContact();
                uploadMapFile(replacement, map.getId());
            }

            @Override
            public void failure(RetrofitError error) {
                resetStack();
                MapDetailScreen.this.handleError(error, "update meta");
            }
        });
    }
    
    private void uploadMapFile(final MapEntry map, final long mapId) {
        // The file is uploaded as octet-stream under its own name, to the online map's id rather
        // than any local id.
        ApiService.getInstance().getMapHandler().uploadFile(
                ApiService.getInstance().getAuthentication(), mapId,
                map.getFile().name(),
                new ProgressTypedFile("application/octet-stream", map.getFile().file(), null),
                new Callback<Response>() {

                    @Override
                    public void success(Response response, Response response2) {
                        handleUpload(response, response2);
                    }
                    
                    public void handleUpload(Response response, Response response2) {
                        Game.onServerContact();
                        uploadThumbnail(map, mapId);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        resetStack();
                        MapDetailScreen.this.handleError(error, "upload file");
                    }
                });
        
    }
    
    private void uploadThumbnail(final MapEntry map, final long mapId) {
        // Last step of the replace chain. Only its success ends REPLACING, by leaving the screen.
        ApiService.getInstance().getMapHandler().uploadThumb(
                ApiService.getInstance().getAuthentication(), mapId,
                new ProgressTypedFile("application/octet-stream", map.getThumbnailFile().file(), null),
                new Callback<Response>() {

                    @Override
                    public void success(Response response, Response response2) {
                        handleThumb(response, response2);
                    }
                    
                    public void handleThumb(Response response, Response response2) {
                        Game.onServerContact();
                        Gdx.app.postRunnable(new Runnable() {
                            
                            @Override
                            public void run() {
                                game2.getScreenManager().removeActor(loadingView);
                                // Signals mapupdated and then leaves the screen, so the state
                                // stays REPLACING until the switch.
                                sendSignal("mapupdated");
                                switchTo(null);
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        resetStack();
                        MapDetailScreen.this.handleError(error, "upload thumb");
                    }
                });
    }



}
