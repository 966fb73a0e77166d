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
import se.nornevan.software.trafficbuilder.core.ControllerSelection;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.ButtonRow;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.screen.QuestionDialog;
import se.nornevan.software.trafficbuilder.ui.screen.list.MapListView;
import se.nornevan.software.trafficbuilder.panels.CommentMenu;
import se.nornevan.software.trafficbuilder.ui.screen.panels.MapInfoView;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.maps.MapLoader;
import se.nornevan.software.trafficbuilder.controlled.maps.MapIo;
import se.nornevan.software.trafficbuilder.controlled.maps.MapStore;
import se.nornevan.software.trafficbuilder.controlled.maps.model.ControllerMap;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.world.base.MapItem;
import se.nornevan.software.trafficbuilder.controlled.maps.model.OnlineMap;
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
    
    private MapInfoView mapInfoView;
    private CommentMenu commentActionView;
    private ConfirmDialog confirmDialog;
    private QuestionDialog noMapsDialog;
    private MapListView mapListView;
    private ButtonRow loadingView;
    
    /**
     * Scroll position taken before the comment menu opens; it is restored when going back.
     */
    private float savedScroll;
    private MapItem selectedMap;
    private Comment selectedComment;
    private MapFile replacementMap;
    
    /**
     * State codes for the screen's flow. Only their distinctness matters, since they are only
     * compared and switched on.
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
    
    private int state = BROWSING;
    /**
     * Reused between replace requests: it is cleared each time and then handed to the map list
     * view.
     */
    private final List<MapFile> localMaps = new ArrayList<>();
    
    public MapDetailScreen(GameScreen game, GameContext game2) {
        super(game, game2);
    }
    
    @Override
    public void onEnter(Object info) {
        // ENTERING blocks back until applyScoreInfo switches to BROWSING, which happens on
        // success, on failure and on the offline path.
        state = ENTERING;
        // When info is not a MapItem, selectedMap keeps the map from the previous entry.
        if (info instanceof MapItem) selectedMap = (MapItem)info;
        
        // The info view class depends on the map type, so it is looked up on every entry rather
        // than cached like the dialogs below.
        mapInfoView = game2.getViewManager().getView(selectedMap.getType().getInfoViewClass());
        mapInfoView.setListener(mapInfoListener);
        mapInfoView.setListener(mapInfoListener);
        
        // Dialogs are fetched once and reused across entries. Their listeners are reattached each
        // time because onExit clears them.
        if (confirmDialog == null) confirmDialog = game2.getViewManager().getView(ConfirmDialog.class);
        confirmDialog.setListener(confirmListener);
        
        if (noMapsDialog == null) noMapsDialog = game2.getViewManager().getView(QuestionDialog.class);
        noMapsDialog.setListener(noMapsListener);
        
        if (mapListView == null) mapListView = game2.getViewManager().getView(MapListView.class);
        mapListView.setListener(mapListListener);
        
        if (commentActionView == null) commentActionView = game2.getViewManager().getView(CommentMenu.class);
        commentActionView.setListener(commentActionListener);
        
        if (loadingView == null) loadingView = game2.getViewManager().getView(ButtonRow.class);
        game2.getViewManager().show(loadingView);
        
        // Scores are only requested for online maps and traffic-controller maps. Other maps, and
        // any map while offline, get an empty MapScoreInfo so the view still opens.
        if (ApiService.getInstance().isInternetAvailable()) {
            if (selectedMap instanceof OnlineMap) {
                ApiService.getInstance().getMapHandler().getMapScoreInfo(ApiService.getInstance().getAuthentication(), selectedMap.getType().getId(), ((OnlineMap)selectedMap).getOnlineId(), scoreCallback);
            } else if (selectedMap instanceof ControllerMap && ((ControllerMap) selectedMap).getType() == ControllerType.TRAFFIC_CONTROLLER) {
                ApiService.getInstance().getMapHandler().getMapScoreInfo(ApiService.getInstance().getAuthentication(), selectedMap.getType().getId(), ((ControllerMap) selectedMap).getLevelId(), scoreCallback);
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
        mapInfoView.setListener((MapInfoView.Listener) null);
        game2.getViewManager().hide(mapInfoView);
        commentActionView.setListener(null);
        noMapsDialog.setListener(null);
        confirmDialog.setListener(null);
        mapListView.setListener(null);
        // Stops paging after exit and makes any late comment page be discarded.
        commentLoader.setCursor(-1);
    }

    /**
     * Acts as the back handler: each dialog state returns one step and yields false, so the screen
     * stays open. Only BROWSING, or an unknown state, defers to the superclass. The listeners also
     * call it to close a dialog.
     */
    @Override
    public boolean isDone() {
        switch (state) {
            case CONFIRMING_DELETE:
                state = BROWSING;
                game2.getViewManager().show(mapInfoView);
                game2.getViewManager().hide(confirmDialog);
                return false;
            case COMMENT_ACTION:
                state = BROWSING;
                game2.getViewManager().show(mapInfoView);
                mapInfoView.setScrollY(savedScroll);
                game2.getViewManager().hide(commentActionView);
                return false;
            case MENU_REPLACE:
                state = BROWSING;
                game2.getViewManager().show(mapInfoView);
                game2.getViewManager().hide(mapListView);
                return false;
            case CONFIRMING_REPORT:
                state = COMMENT_ACTION;
                game2.getViewManager().hide(confirmDialog);
                game2.getViewManager().show(commentActionView);
                return false;
            case BROWSING:
                return super.isDone();
            // Busy states (DELETING, REPLACING, LOADING, ENTERING) ignore back, so the screen
            // stays put until the running request's callback changes the state.
            case DELETING:
                return false;
            case CONFIRMING_REPLACE:
                state = MENU_REPLACE;
                game2.getViewManager().show(mapListView);
                game2.getViewManager().hide(confirmDialog);
                return false;
            case REPLACING:
                return false;
            case NO_MAPS:
                state = BROWSING;
                game2.getViewManager().show(mapInfoView);
                game2.getViewManager().hide(noMapsDialog);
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
        // loadMore runs every frame; its own guards keep this to one request at a time.
        super.update(delta);
        commentLoader.loadMore();
    }
    
    /**
     * Returns from the delete or replace busy states to the map info. In any other state nothing
     * changes.
     */
    private void resetStack() {

        if (state == REPLACING || state == DELETING) {
            state = BROWSING;
            game2.getViewManager().hide(loadingView);
            game2.getViewManager().show(mapInfoView);
        }
    }
    
    // ==================================================================
    /** Callbacks and listeners
     */
    // ==================================================================
    private final Callback<MapScoreInfo> scoreCallback = new Callback<MapScoreInfo>() {
        @Override
        public void success(MapScoreInfo mapScoreInfo, Response response) {
            Game.onServerContact();
            applyScore(mapScoreInfo);
        }

        @Override
        public void failure(RetrofitError error) {
            applyScore(new MapScoreInfo());
        }
        
        private void applyScore(final MapScoreInfo score) {

            // Retrofit calls back off the render thread, so view and state changes are posted to
            // run in the libGDX loop.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    applyScoreInfo(score);
                }
            });
        }
    };

    public void applyScoreInfo(MapScoreInfo info) {

        // A missing mine entry, or a null or empty top list, leaves the stored scores unchanged.
        // Only the first top entry is used.
        if (info.getMine() != null) selectedMap.setMyScore(info.getMine().getScore());
        if (info.getTop() != null && !info.getTop().isEmpty()) selectedMap.setTopScore(info.getTop().get(0).getScore());
        if (selectedMap instanceof OnlineMap) {
            final OnlineMap onlineMap = (OnlineMap)selectedMap;
            // A vote of 0 leaves the voted flag as it is; any positive vote counts as up. The
            // favourite flag can only be set here, never cleared.
            if (info.getVote() != 0) onlineMap.setVoted(info.getVote() > 0);
            if (info.isFav()) onlineMap.markFavorite();
        }
        mapInfoView.setScoreInfo(info);
        mapInfoView.setMap(selectedMap, Accounts.getInstance().getUser());
        if (selectedMap instanceof OnlineMap) {
            commentLoader.setCursor(((OnlineMap)selectedMap).getOnlineId());
        } else if (selectedMap instanceof ControllerMap) {
            commentLoader.setCursor(((ControllerMap)selectedMap).getLevelId());
        }
        state = BROWSING;
        game2.getViewManager().show(mapInfoView);
        game2.getViewManager().hide(loadingView);
    }
    
    private final MapInfoView.Listener mapInfoListener = new MapInfoView.Listener() {

        @Override
        public void onDeleteMap() {
            state = CONFIRMING_DELETE;
            game2.getViewManager().hide(mapInfoView);
            confirmDialog.showQuestion("Remove");
            game2.getViewManager().show(confirmDialog);
        }

        @Override
        public void onReplaceMap() {

            // Only the user's own maps in the current game mode can replace an online map;
            // built-in maps are left out.
            localMaps.clear();
            List<MapFile> allMaps = MapStore.getInstance().getMaps();
            for (int i = 0; i < allMaps.size(); i++) {
                final MapFile map = allMaps.get(i);
                if (map.getMode() == Game.getMode() && !map.isBuiltIn()) localMaps.add(map);
            }
            // With no candidate maps, a notice is shown instead of an empty list. Its confirm goes
            // back through isDone from NO_MAPS.
            if (localMaps.isEmpty()) {
                state = NO_MAPS;
                game2.getViewManager().hide(mapInfoView);
                noMapsDialog.showQuestion("NoMaps");
                game2.getViewManager().show(noMapsDialog);
            } else {
                state = MENU_REPLACE;
                game2.getViewManager().hide(mapInfoView);
                mapListView.setMaps(localMaps);
                game2.getViewManager().show(mapListView);
            }
        }
        
        @Override
        public void onDownloadMap() {
            
            state = LOADING;
            game2.getViewManager().hide(mapInfoView);
            game2.getViewManager().show(loadingView);

            // selectedMap must be an OnlineMap here, or the cast throws ClassCastException. The
            // same holds for vote, favourite, comment writing, delete and replace.
            final OnlineMap online = (OnlineMap)selectedMap;
            final MapFile file = MapIo.createMapFile();
            file.setDescription(online.getDescription());
            file.setTimestamp(System.currentTimeMillis());
            file.setName(online.getName());
            ApiService.getInstance().getMapHandler().getMap(online.getOnlineId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {

                    InputStream in = null;
                    // A read or save error is only printed. The thumbnail is still fetched and the
                    // download still finishes.
                    try {
                        in = response2.getBody().in();
                        MapIo.save(MapIo.readStream(in), file);
                    } catch (Exception e) {
                        System.out.println("Loading error : " + e.getMessage());
                    } finally {
                        // The stream is closed on every path, and errors from closing are ignored.
                        if (in != null) try { in.close(); } catch (Exception ignore) {}
                    }

                    MapLoader loader = new MapLoader();
                    loader.load(online.getThumbnailPath(), new MapLoader.Listener() {
                        @Override
                        public void onLoaded(String key, Texture texture, Pixmap mapTexture) {
                            PixmapIO.a(Gdx.files.c(file.getThumbnailPath()), mapTexture);
                            mapTexture.dispose();
                            finishDownload();
                        }
                        @Override
                        public void onFailed(String key) {
                            finishDownload();
                        }
                    });
                    loader.run();
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println("Loading error : " + error.getLocalizedMessage());
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            state = BROWSING;
                            game2.getViewManager().show(mapInfoView);
                            game2.getViewManager().hide(loadingView);
                        }
                    });
                }
                
            });
        }
    
        private void finishDownload() {

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    state = BROWSING;
                    game2.getViewManager().show(mapInfoView);
                    game2.getViewManager().hide(loadingView);
                    sendSignal("downloadedonlinemap");
                    switchTo(null);
                }
            });
        }
    
        @Override
        public void onPlay(ControllerSelection controllerSelection) {
            forwardMessage("loadmap", new Object[]{selectedMap, controllerSelection});
        }

        @Override
        public void onVote(boolean vote) {
            final OnlineMap online = (OnlineMap)selectedMap;
            // The button stays disabled while the request runs, which prevents repeat votes. It is
            // re-enabled on both success and failure.
            mapInfoView.setVoteEnabled(false);
            ApiService.getInstance().getMapHandler().voteOnMap(
                    ApiService.getInstance().getAuthentication(),
                    online.getOnlineId(),
                    vote,
                    new Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    online.applyVote(vote);
                    mapInfoView.setVotes(vote, online.getUpVotes(), online.getDownVotes());
                    mapInfoView.setVoteEnabled(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleError(error, "vote");
                    mapInfoView.setVoteEnabled(true);
                }
            });
        }

        @Override
        public void onFavorite(final boolean favorite) {
            final OnlineMap online = (OnlineMap)selectedMap;
            // Disabled for the length of the request and re-enabled on both outcomes, as with
            // voting.
            mapInfoView.setFavoriteEnabled(false);
            ApiService.getInstance().getMapHandler().favoriteMap(
                    ApiService.getInstance().getAuthentication(), online.getOnlineId(), favorite,
                    new Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    online.applyFavorite(favorite);
                    mapInfoView.setFavorite(favorite, online.getFavoriteCount());
                    mapInfoView.setFavoriteEnabled(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleError(error, "vote");
                    mapInfoView.setFavoriteEnabled(true);
                }
            });
        }

        private final TextInputListener textListener = new TextInputListener() {
            @Override
            public void input(String newText) {
                float scrollPos = mapInfoView.getScrollY();
                mapInfoView.setScrollY(scrollPos);
                final OnlineMap online = (OnlineMap)selectedMap;
                // Null or blank text is ignored. While a comment is being sent, further
                // submissions are dropped until the reply or failure clears the flag.
                if (!sending && newText != null && newText.trim().length() > 0) {
                    sending = true;
                    final CommentData data = new CommentData();
                    data.setContent(newText);
                    data.setRtl(Strings.isRtl());
                    ApiService.getInstance().getCommentHandler().addComment(ApiService.getInstance().getAuthentication(), online.getOnlineId(), data, new Callback<Comment>() {
                        @Override
                        public void success(Comment comment, Response response) {
                            handleComment(comment, response);
                        }
                        
                        public void handleComment(final Comment comment, Response response) {
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    // The draft is cleared only after the server accepts the
                                    // comment, and the scroll position is kept while the list
                                    // grows.
                                    float scrollPos = mapInfoView.getScrollY();
                                    mapInfoView.setCommentDraft((String) null);
                                    mapInfoView.addComment(comment);
                                    mapInfoView.setScrollY(scrollPos);
                                    sending = false;
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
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
        public void onWriteComment() {
            // The stored draft is passed in, so unsent text reappears in the input.
            AccountManager.getInstance().getPlatform().showTextInput(textListener, Strings.get("mm_write_comment"), mapInfoView.getCommentDraft(), "", 512);
        }
    
        @Override
        public void onCommentSelected(final Comment comment) {
        
            final boolean own = comment.getUser() == Accounts.getInstance().getUserId();
            // Admins can open the menu on any comment, but delete is only enabled on the user's
            // own comments.
            if (Game.adminMode || own) {
                state = COMMENT_ACTION;
                savedScroll = mapInfoView.getScrollY();
                game2.getViewManager().hide(mapInfoView);
                game2.getViewManager().show(commentActionView);
                commentActionView.setDeleteEnabled(own);
                selectedComment = comment;
            }
        }
    };
    
    private final CommentMenu.MenuListener commentActionListener = new CommentMenu.MenuListener() {
        @Override
        public void onDelete() {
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
            // The comment leaves the view right away without waiting for the server; the reply is
            // not used.
            mapInfoView.removeComment(selectedComment);
            isDone();
        }
    
        @Override
        public void onReport() {
            confirmDialog.showQuestion("Confirm");
            // One confirm dialog serves delete, replace and report. onYes tells them apart by
            // state, so the state must be set before the user can answer.
            confirmDialog.setListener(confirmListener);
            game2.getViewManager().hide(commentActionView);
            game2.getViewManager().show(confirmDialog);
            state = CONFIRMING_REPORT;
        }
    };
    
    private final ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onYes() {
            // Yes in any other state is ignored.
            switch (state) {
                case CONFIRMING_DELETE:
                    state = DELETING;
                    game2.getViewManager().hide(confirmDialog);
                    game2.getViewManager().show(loadingView);
                    deleteMap2((OnlineMap)selectedMap);
                    break;
                
                case CONFIRMING_REPLACE:
                    state = REPLACING;
                    game2.getViewManager().hide(confirmDialog);
                    game2.getViewManager().show(loadingView);
                    updateMapMeta((OnlineMap)selectedMap, replacementMap);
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
                                    System.out.println(">>>>>>>> NOPE");
                                }
                            });
                    // Two steps back are needed: the first moves CONFIRMING_REPORT to
                    // COMMENT_ACTION and reshows the comment menu, and the second moves
                    // COMMENT_ACTION to BROWSING, reshowing the map info at savedScroll. The
                    // report request runs without waiting, and its result is only printed.
                    isDone();
                    isDone();
                    break;

                default:
            }
        }
    
        @Override
        public void onNo() {
            isDone();
        }
    };
    
    private final QuestionDialog.QuestionListener noMapsListener = new QuestionDialog.QuestionListener() {
        @Override
        public void onConfirm() {
            isDone();
        }
    };
    
    private final MapListView.Listener mapListListener = new MapListView.Listener() {
        @Override
        public void onMapSelected(MapFile map) {
            // A null or blank name is shown as the mm_noname text. For example, replacing "Bridge"
            // with an unnamed map formats qReplace with "Bridge" and that text.
            final String fromName = selectedMap.getName() == null || selectedMap.getName().trim().length() == 0 ? Strings.get("mm_noname") : selectedMap.getName();
            final String toName = map.getName() == null || map.getName().trim().length() == 0 ? Strings.get("mm_noname") : map.getName();
            // Kept for the confirm handler, which passes it to updateMapMeta.
            replacementMap = map;
            state = CONFIRMING_REPLACE;
            game2.getViewManager().hide(mapListView);
            confirmDialog.showMessage(Strings.get("qReplaceT"), String.format(Strings.get("qReplace"), fromName, toName));
            game2.getViewManager().show(confirmDialog);
        }
    
        @Override
        public void onCancel() {
            isDone();
        }
    };

    private final CommentLoader commentLoader = new CommentLoader();

    /**
     * Pages comments for the current map. The cursor is the map's online id or level id, with -1
     * meaning no map. lastCommentId is -1 for the first page and otherwise the id of the last
     * comment received.
     */
    private final class CommentLoader {

        private long cursor = -1;
        private boolean endReached;
        private long requestedCursor;
        private long lastCommentId;
        private boolean loading = false;

        /**
         * A cursor of -1 marks the end at once, so loadMore sends nothing until a real map id is
         * set. Any new cursor restarts from the first page.
         */
        public void setCursor(long cursor) {
            this.cursor = cursor;
            this.endReached = cursor == -1;
            lastCommentId = -1;
        }

        public void loadMore() {
            // At most one request is in flight, and only when the view has scrolled within its
            // load threshold of the end.
            if (!loading && !endReached && cursor != -1) {
                if (mapInfoView.getScrollRemaining() < mapInfoView.getLoadThreshold()) {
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
                        // Pages that arrive after the cursor changed are dropped. This covers a
                        // request started for one map whose reply comes after another map was
                        // entered, and onExit's setCursor(-1), which never equals a requested
                        // cursor because requests only start when the cursor is not -1.
                        if (requestedCursor == cursor) {
                            float scrollPos = mapInfoView.getScrollY();
                            mapInfoView.addComments(comments);
                            mapInfoView.setScrollY(scrollPos);
                            // A page shorter than 14 ends the listing. With 14 comments,
                            // lastCommentId becomes the 14th comment's id and the next request
                            // continues after it. With 9 comments, or none, no further page is
                            // requested.
                            endReached = comments.isEmpty() || comments.size() < 14;
                            if (endReached) {
                                mapInfoView.setMoreCommentsAvailable(false);
                                mapInfoView.setScrollY(scrollPos);
                            } else {
                                lastCommentId = comments.get(comments.size() - 1).getObjectId();
                            }
                        }
                        // Cleared even when the page was dropped, so loading for the current map
                        // can start on the next update.
                        loading = false;
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println(">>>> Comment loader failure " + error.getLocalizedMessage());
                // endReached is left unchanged on failure, so a later update may ask for the same
                // page again while the view is near its end.
                loading = false;
            }
        };
    }


    // ==================================================================
    /** REST
     */
    // ==================================================================
    // delete online map
    private void deleteMap2(final OnlineMap map) {
        ApiService.getInstance().getMapHandler().deleteMap(ApiService.getInstance().getAuthentication(), map.getOnlineId(), new Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    handleDelete(response, response2);
                }
                public void handleDelete(Response response, Response response2) {
                    Gdx.app.postRunnable(new Runnable() {
                        
                        @Override
                        public void run() {
                            game2.getViewManager().hide(loadingView);
                            // On success the user's map count drops by one to match the deletion.
                            Accounts.getInstance().getUser().setMaps(Accounts.getInstance().getUser().getMaps() - 1);
                            sendSignal("mapdeleted");
                            switchTo(null);
                        }
                    });
                }
                
                @Override
                public void failure(RetrofitError error) {
                    resetStack();
                    MapDetailScreen.this.handleError(error, "delete");
                }
            });
        
    }
    
    /**
     * Replacing runs as a chain of metadata, then data file, then thumbnail. Each step starts only
     * after the previous one succeeds. Any failure returns to browsing and reports an error naming
     * the step that failed.
     */
    private void updateMapMeta(final OnlineMap map, final MapFile replacement) {
        final UploadMapData mapData = new UploadMapData();
        mapData.constructUploadMapData(replacement);

        ApiService.getInstance().getMapHandler().updateMap(ApiService.getInstance().getAuthentication(), map.getOnlineId(), mapData, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                handleUpdate(response, response2);
            }
            
            public void handleUpdate(Response response, Response response2) {
                Game.onServerContact();
                uploadMapFile(replacement, map.getOnlineId());
            }

            @Override
            public void failure(RetrofitError error) {
                resetStack();
                MapDetailScreen.this.handleError(error, "update meta");
            }
        });
    }
    
    private void uploadMapFile(final MapItem map, final long mapId) {
        ApiService.getInstance().getMapHandler().uploadFile(
                ApiService.getInstance().getAuthentication(), mapId,
                map.getDataFile().getChecksum(),
                new ProgressTypedFile("application/octet-stream", map.getDataFile().getFile(), null),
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
    
    private void uploadThumbnail(final MapItem map, final long mapId) {
        ApiService.getInstance().getMapHandler().uploadThumb(
                ApiService.getInstance().getAuthentication(), mapId,
                new ProgressTypedFile("application/octet-stream", map.getThumbFile().getFile(), null),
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
                                game2.getViewManager().hide(loadingView);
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
