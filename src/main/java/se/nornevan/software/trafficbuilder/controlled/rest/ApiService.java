/*
 * The game's link to its server: one RestAdapter (Retrofit 1.9) on REST_LOCATION and the six
 * Retrofit interfaces made from it, plus what the start-up sequence learnt (server data, ad
 * config, capacity, whether the internet is reachable). Requests run on a pool of background
 * threads; their callbacks are posted to the libGDX render thread, where the screens live.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Capacity;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ClientCode;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DeviceBlock;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DiagnosticMsg;
import se.nornevan.software.trafficbuilder.controlled.rest.model.HighscoreUploadData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.ui.AdConfig;

/**
 * A lazily created singleton that holds the request threads, one Retrofit-built object per handler
 * interface, and four pieces of session state that callers fill in through the setters.
 */
public class ApiService {

    /**
     * Base URL of the server. The system property "trafficbuilder.server" overrides the default,
     * the local stand-in server.
     */
    public static final String REST_LOCATION = System.getProperty("trafficbuilder.server", "http://127.0.0.1:8080");

    /** Server settings, the server-down reason, client codes and device blocks. */
    public interface DataServer {
        @GET("/serverdata")
        void getServerData(Callback<ServerData> callback);

        @GET("/serverdown")
        void getServerDownReason(Callback<DiagnosticMsg> callback);

        /**
         * The server's answer is converted into a String for the callback.
         */
        @POST("/code")
        void sendCode(@Body ClientCode code, Callback<String> callback);

        /** Blocking form; through getDataServer() it answers null when the request fails. */
        @GET("/device/{id}/block")
        DeviceBlock getIsBlockedDevice(@Path("id") String deviceId);

        @GET("/device/{id}/block")
        void getIsBlockedDevice(@Path("id") String deviceId, Callback<DeviceBlock> callback);
    }

    public interface CapacityHandler {
        /**
         * A single request; nothing here keeps its answer, so a caller that wants it later stores
         * it with setServerCapacity.
         */
        @GET("/capacity")
        void getCapacity(Callback<Capacity> callback);
    }

    /** Registration, login, renaming and passwords. auth is an account's hash. */
    public interface UserHandler {
        /**
         * The server answers with the User it registered, which the callback receives.
         */
        @POST("/user")
        void registerUser(@Body User user, Callback<User> callback);

        /**
         * The account hash goes in the Authorization header, and the login details go in the JSON
         * body.
         */
        @POST("/user/login")
        void loginUser(@Header("Authorization") String auth, @Body LoginData login, Callback<User> callback);

        /**
         * Callback<Response> hands over the raw HTTP response without converting the body; the
         * same holds for every Response callback below.
         */
        @PUT("/user")
        void updateUser(@Header("Authorization") String auth, @Body User user, Callback<Response> callback);

        @PUT("/user/password")
        void assignPassword(@Header("Authorization") String auth, @Body AccountInfo info, Callback<Response> callback);
    }

    public interface HighscoreHandler {
        /**
         * The path id is the map the score belongs to; the answer is that map's updated score
         * info.
         */
        @POST("/map/{id}/score")
        void registerScore(@Header("Authorization") String auth, @Path("id") long mapId,
                           @Body HighscoreUploadData data, Callback<MapScoreInfo> callback);
    }

    /**
     * Shared maps: listings (version, controller category, page size, page), the map data
     * (gzipped map text, read raw), votes, favourites, and the upload of metadata, data file and
     * thumbnail. The thumbnail is fetched at REST_LOCATION + "/map/public/{id}/thumb".
     */
    public interface MapHandler {
        /**
         * kind is an int path segment, so the URL reads /map/<kind>/<id>/scoreinfo.
         */
        @GET("/map/{kind}/{id}/scoreinfo")
        void getMapScoreInfo(@Header("Authorization") String auth, @Path("kind") int kind, @Path("id") long mapId,
                             Callback<MapScoreInfo> callback);

        /**
         * The four listings and getSearch share the same query parameters, so one paging and
         * filter scheme serves every browse tab.
         */
        @GET("/map/top/week")
        void getTopRatedWeek(@Query("v") int version, @Query("c") int category, @Query("n") int count,
                             @Query("p") int page, Callback<List<BrowseMapData>> callback);

        @GET("/map/top/month")
        void getTopRatedMonth(@Query("v") int version, @Query("c") int category, @Query("n") int count,
                              @Query("p") int page, Callback<List<BrowseMapData>> callback);

        @GET("/map/top/all")
        void getTopRatedAllTime(@Query("v") int version, @Query("c") int category, @Query("n") int count,
                                @Query("p") int page, Callback<List<BrowseMapData>> callback);

        @GET("/map/new")
        void getNewMaps(@Query("v") int version, @Query("c") int category, @Query("n") int count,
                        @Query("p") int page, Callback<List<BrowseMapData>> callback);

        @GET("/map/search")
        void getSearch(@Query("q") String query, @Query("v") int version, @Query("c") int category,
                       @Query("n") int count, @Query("p") int page, Callback<List<BrowseMapData>> callback);

        @GET("/map/favorites")
        void getFavorites(@Header("Authorization") String auth, @Query("v") int version, @Query("c") int category,
                          @Query("n") int count, @Query("p") int page, Callback<List<BrowseMapData>> callback);

        /**
         * Unlike the other listings, this one sends no version, category or auth, only the count
         * and page.
         */
        @GET("/user/{uid}/maps")
        void getUserMaps(@Path("uid") long userId, @Query("n") int count, @Query("p") int page,
                         Callback<List<BrowseMapData>> callback);

        /**
         * The body is read raw because the map data is gzipped text, not JSON for the converter.
         */
        @GET("/map/public/{id}")
        void getMap(@Path("id") long mapId, Callback<Response> callback);

        /**
         * The direction of the vote rides in the up query parameter rather than in a body.
         */
        @PUT("/map/{id}/vote")
        void voteOnMap(@Header("Authorization") String auth, @Path("id") long mapId, @Query("up") boolean vote,
                       Callback<Response> callback);

        @PUT("/map/{id}/favorite")
        void favoriteMap(@Header("Authorization") String auth, @Path("id") long mapId, @Query("on") boolean favorite,
                         Callback<Response> callback);

        /** Answers the new map's id. */
        @POST("/map")
        void addMap(@Header("Authorization") String auth, @Body UploadMapData data, Callback<Long> callback);

        @PUT("/map/{id}")
        void updateMap(@Header("Authorization") String auth, @Path("id") long mapId, @Body UploadMapData data,
                       Callback<Response> callback);

        @Multipart
        @POST("/map/{id}/file")
        void uploadFile(@Header("Authorization") String auth, @Path("id") long mapId, @Query("fid") String fileId,
                        @Part("file") TypedFile file, Callback<Response> callback);

        @Multipart
        @POST("/map/{id}/thumb")
        void uploadThumb(@Header("Authorization") String auth, @Path("id") long mapId,
                         @Part("thumb") TypedFile file, Callback<Response> callback);

        /**
         * Deletes the whole shared map; the Authorization header is what ties the request to an
         * account.
         */
        @DELETE("/map/{id}")
        void deleteMap(@Header("Authorization") String auth, @Path("id") long mapId, Callback<Response> callback);
    }

    /** Comments on a shared map, listed after a comment id (-1 for the first page). */
    public interface CommentHandler {
        /**
         * Paging here goes by the last comment id seen, not by page number, so a new page starts
         * after the newest comment already shown.
         */
        @GET("/map/{id}/comments")
        void getComments(@Path("id") long mapId, @Query("after") long lastCommentId, @Query("n") int count,
                         Callback<List<Comment>> callback);

        @POST("/map/{id}/comments")
        void addComment(@Header("Authorization") String auth, @Path("id") long mapId, @Body CommentData data,
                        Callback<Comment> callback);

        @DELETE("/comment/{id}")
        void deleteComment(@Header("Authorization") String auth, @Path("id") long commentId, Callback<Response> callback);

        /**
         * flag sets or clears the report in the same request.
         */
        @PUT("/comment/{id}/report")
        void reportComment(@Header("Authorization") String auth, @Path("id") long commentId, @Query("flag") boolean flag,
                           Callback<Response> callback);
    }

    /**
     * Set by getInstance and cleared by dispose, so at most one service is current at a time.
     */
    private static ApiService instance;

    /**
     * Shared by the adapter for every request and shut down by dispose.
     */
    private final ExecutorService requestThreads;
    /**
     * Holds the null-on-failure proxy; the other five handlers are the plain objects Retrofit
     * created.
     */
    private final DataServer dataServer;
    private final CapacityHandler capacityHandler;
    private final UserHandler userHandler;
    private final HighscoreHandler highscoreHandler;
    private final MapHandler mapHandler;
    private final CommentHandler commentHandler;

    /**
     * Session state: false or null until a caller sets it.
     */
    private boolean internetAvailable;
    private ServerData serverData;
    private AdConfig adsData;
    private Capacity serverCapacity;

    private ApiService() {
        // A cached pool makes threads on demand and reuses idle ones; each is named "rest" and is
        // a daemon, so open requests do not keep the JVM alive at exit.
        requestThreads = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "rest");
            thread.setDaemon(true);
            return thread;
        });
        // setExecutors takes the executor for HTTP work first and the executor for callbacks
        // second, so requests run on requestThreads and every callback goes through
        // onRenderThread.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(REST_LOCATION)
                .setClient(new UrlConnectionClient())
                .setExecutors(requestThreads, ApiService::onRenderThread)
                .build();
        // Only DataServer is wrapped because getIsBlockedDevice is the one blocking method across
        // the six interfaces; all the others are void with callbacks.
        dataServer = nullOnFailure(DataServer.class, adapter.create(DataServer.class));
        capacityHandler = adapter.create(CapacityHandler.class);
        userHandler = adapter.create(UserHandler.class);
        highscoreHandler = adapter.create(HighscoreHandler.class);
        mapHandler = adapter.create(MapHandler.class);
        commentHandler = adapter.create(CommentHandler.class);
    }

    /**
     * The first call builds the service; later calls return that same object until dispose clears
     * it.
     */
    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /** Stops the request threads; the next getInstance() builds a fresh service. */
    public void dispose() {
        // shutdownNow interrupts running requests and drops queued ones, so no new request can be
        // served by this service.
        requestThreads.shutdownNow();
        // The identity check keeps a service that has already been replaced from clearing the
        // newer singleton when it is disposed late.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Callbacks touch screen state, so they are queued onto the libGDX render thread.
     */
    private static void onRenderThread(Runnable callback) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(callback);
        } else {
            callback.run();
        }
    }

    /**
     * Wraps a Retrofit interface so that its blocking methods answer null instead of throwing
     * when the request fails (the start-up check of a blocked device expects that).
     */
    private static <T> T nullOnFailure(Class<T> type, T target) {
        // The proxy implements only the given interface and forwards every call to the Retrofit
        // object by reflection.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            try {
                // Method.invoke wraps whatever the target throws in InvocationTargetException,
                // which is why the cause is inspected below.
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // For example, a failed blocking getIsBlockedDevice throws RetrofitError, and
                // since DeviceBlock is not void the proxy answers null; a failure from a void
                // method is not swallowed.
                if (e.getCause() instanceof RetrofitError && method.getReturnType() != void.class) {
                    return null;
                }
                // Rethrowing the cause rather than the wrapper lets callers see the original
                // exception.
                throw e.getCause();
            }
        }));
    }

    /**
     * This is the proxy, so its blocking call answers null on failure instead of throwing.
     */
    public DataServer getDataServer() {
        return dataServer;
    }

    public CapacityHandler getCapacityHandler() {
        return capacityHandler;
    }

    public UserHandler getUserHandler() {
        return userHandler;
    }

    public HighscoreHandler getHighscoreHandler() {
        return highscoreHandler;
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    public CommentHandler getCommentHandler() {
        return commentHandler;
    }

    /** The hash of the account in use, sent as the Authorization header; null with no account. */
    public String getAuthentication() {
        // Read on every call, so switching accounts changes the header sent on the next request.
        Account account = Accounts.getInstance().getCurrentAccount();
        return account == null ? null : account.getHash();
    }

    /** True once a registration or login has succeeded, false after a failed start-up. */
    public boolean isInternetAvailable() {
        // Plain field set by callers through setInternetAvailable; this class itself never checks
        // the network.
        return internetAvailable;
    }

    public void setInternetAvailable(boolean internetAvailable) {
        this.internetAvailable = internetAvailable;
    }

    /** The server data of this session, null until the start-up sequence has it. */
    public ServerData getServerData() {
        return serverData;
    }

    /**
     * Stores the server data for the session; getServerData reads it back.
     */
    public void setServerInfo(ServerData serverData) {
        this.serverData = serverData;
    }

    public AdConfig getAdsData() {
        return adsData;
    }

    public void setAdsData(AdConfig adsData) {
        this.adsData = adsData;
    }

    public Capacity getServerCapacity() {
        return serverCapacity;
    }

    /**
     * Keeps the capacity from CapacityHandler.getCapacity so later checks need not ask the server
     * again.
     */
    public void setServerCapacity(Capacity serverCapacity) {
        this.serverCapacity = serverCapacity;
    }
}
