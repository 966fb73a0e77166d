/*
 * Drives the game's REST client and account classes against a local test server, covering
 * registration and login, a map's upload and fetch, and a call with no server listening. Each
 * request goes through call(), which gives Retrofit a callback that completes a CompletableFuture,
 * then draws libGDX frames on the test thread until the callback, posted to the render thread, has
 * run. The server is started once for the class, and ApiService.REST_LOCATION must already point
 * at its port when ApiService is first loaded. Accounts.getInstance() carries the current user
 * from one call to the next, so each test that sends api().getAuthentication() registers a guest
 * first.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Capacity;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ProgressTypedFile;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.host.GdxHost;
import se.nornevan.software.trafficbuilder.host.Start;
import se.nornevan.software.trafficbuilder.server.GameServer;

/**
 * ApiService and the account classes against the stand-in server. Under Robolectric (Retrofit
 * takes the class path for Android's), with the empty libGDX host: ApiService posts its callbacks
 * to the render thread, whose frames the test thread draws while it waits.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * Shared by all tests; the no-server test stops it and puts a new one in its place.
     */
    private static GameServer server;
    private static int port;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        server = Start.server();
        port = server.getPort();
        // REST_LOCATION is fixed when ApiService is loaded, so this fails if anything loaded
        // ApiService before this server's port was known.
        assertEquals("ApiService must not be loaded before", "http://127.0.0.1:" + port, ApiService.REST_LOCATION);
    }

    @Before
    public void startHost() {
        // Runs before each test so that Gdx.graphics is the AndroidGraphics whose onDrawFrame
        // call() drives.
        GdxHost.start();
    }

    @Test
    public void aNewPlayerRegistersAndLogsInAgainWithTheStoredAccount() throws Exception {
        User registered = registerGuest("device-a");
        assertTrue(registered.getObjectId() > 0);

        // A login with the same device id and the current authentication finds the user that
        // registration made.
        User again = call(cb -> api().getUserHandler().loginUser(api().getAuthentication(), loginData("device-a"), cb));
        assertEquals(registered.getObjectId(), again.getObjectId());
        Accounts.getInstance().login(again);
        assertEquals(registered.getObjectId(), Accounts.getInstance().getUserId());

        // A name and a password, then a login with the hash a named account keeps.
        User rename = new User();
        rename.setObjectId(registered.getObjectId());
        rename.setName("Alva");
        ApiServiceTest.<Response>call(cb -> api().getUserHandler().updateUser(api().getAuthentication(), rename, cb));
        AccountInfo password = new AccountInfo();
        password.setPassword("secret1");
        password.setEnable(true);
        ApiServiceTest.<Response>call(cb -> api().getUserHandler().assignPassword(api().getAuthentication(), password, cb));
        Account named = new Account();
        // The hash comes from the name and password alone, so a login from another device id still
        // finds the same user.
        named.computeHash("Alva", "secret1");
        User byName = call(cb -> api().getUserHandler().loginUser(named.getHash(), loginData("device-b"), cb));
        assertEquals(registered.getObjectId(), byName.getObjectId());
        assertEquals("Alva", byName.getName());

        named.computeHash("Alva", "wrong");
        // The wrong password is refused with HTTP 401; failure() turns a success into an
        // AssertionError.
        RetrofitError refused = this.<User>failure(cb -> api().getUserHandler().loginUser(named.getHash(), loginData("device-b"), cb));
        assertEquals(RetrofitError.Kind.HTTP, refused.getKind());
        assertEquals(401, refused.getResponse().getStatus());
    }

    @Test
    public void anUploadedMapComesBackAsSent() throws Exception {
        registerGuest("device-c");
        String auth = api().getAuthentication();
        // An empty UploadMapData is enough to get an id, which the file and thumbnail uploads then
        // use.
        long id = call(cb -> api().getMapHandler().addMap(auth, new UploadMapData(), cb));

        File data = folder.newFile("map.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(Files.newOutputStream(data.toPath()))) {
            out.write("segment 1 0 0 4 0\nsegment 2 4 0 4 4\n".getBytes(StandardCharsets.UTF_8));
        }
        File thumb = folder.newFile("thumb.png");
        // The thumbnail is only compared byte for byte with what the server returns, so its
        // content is not checked as an image.
        Files.write(thumb.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2});
        // A one-element array, so the lambda can write the last progress value it is given.
        double[] progress = new double[1];
        ApiServiceTest.<Response>call(cb -> api().getMapHandler().uploadFile(auth, id, "map.gz",
                new ProgressTypedFile("application/octet-stream", data, p -> progress[0] = p), cb));
        ApiServiceTest.<Response>call(cb -> api().getMapHandler().uploadThumb(auth, id,
                new ProgressTypedFile("application/octet-stream", thumb, null), cb));
        // The last reported progress is exactly 100 once the whole file has been sent; the
        // thumbnail upload reports to no listener.
        assertEquals(100.0, progress[0], 0.0);

        Response fetched = call(cb -> api().getMapHandler().getMap(id, cb));
        byte[] body = readAll(fetched.getBody().in());
        // The server returns the uploaded gzip bytes unchanged; decompressing them below gives the
        // original text back.
        assertArrayEquals(Files.readAllBytes(data.toPath()), body);
        assertEquals("segment 1 0 0 4 0\nsegment 2 4 0 4 4\n",
                new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body))), StandardCharsets.UTF_8));
        // The thumbnail is read through a plain URL under the public path, with no authentication.
        try (InputStream in = new URL(ApiService.REST_LOCATION + "/map/public/" + id + "/thumb").openStream()) {
            assertArrayEquals(Files.readAllBytes(thumb.toPath()), readAll(in));
        }

        List<BrowseMapData> mine = call(cb -> api().getMapHandler().getUserMaps(Accounts.getInstance().getUserId(), 12, 0, cb));
        assertEquals(1, mine.size());
        assertEquals(id, mine.get(0).getObjectId());
        // One upload makes one map, at version 1.
        assertEquals(1, mine.get(0).getMapVersion());
    }

    @Test
    public void aCallWithNoServerListeningFailsAsANetworkError() throws Exception {
        Start.stopServer();
        try {
            RetrofitError error = this.<Capacity>failure(cb -> api().getCapacityHandler().getCapacity(cb));
            // Nothing listens on the port, so Retrofit reports a NETWORK error and no HTTP
            // response.
            assertEquals(RetrofitError.Kind.NETWORK, error.getKind());
            // With the server down, the blocked-device query returns null instead of throwing.
            assertNull(api().getDataServer().getIsBlockedDevice("device-d"));
        } finally {
            // Run whatever the outcome, so the tests that follow have a server again.
            server = Start.server();
        }
    }

    private static ApiService api() {
        return ApiService.getInstance();
    }

    /** Registers this device and keeps the user as the guest account, which becomes current. */
    private static User registerGuest(String deviceId) throws Exception {
        User user = new User();
        user.setRegisteredDevice(deviceId);
        user.setGameVersion(Game.VERSION_CODE);
        User registered = call(cb -> api().getUserHandler().registerUser(user, cb));
        Accounts.getInstance().storeNewUser(registered);
        return registered;
    }

    private static LoginData loginData(String deviceId) {
        LoginData login = new LoginData();
        login.setRegisteredDevice(deviceId);
        login.setGameVersion(Game.VERSION_CODE);
        return login;
    }

    /**
     * An asynchronous call written as a lambda that takes the callback, so call() can supply its
     * own.
     */
    private interface Request<T> {
        void send(Callback<T> callback);
    }

    /**
     * Sends a request and draws frames until its callback has run on the render thread; a failure
     * is thrown as the RetrofitError.
     */
    private static <T> T call(Request<T> request) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        request.send(new Callback<T>() {
            @Override
            public void success(T value, Response response) {
                result.complete(value);
            }

            @Override
            public void failure(RetrofitError error) {
                result.completeExceptionally(error);
            }
        });
        // Every GL10 method returns null, so onDrawFrame runs the render loop, and with it the
        // posted callbacks, without a real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
        // Frames are drawn every 5 ms for up to 10 seconds; after that, a result that has not come
        // makes get() throw a TimeoutException.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!result.isDone() && System.nanoTime() < end) {
            ((AndroidGraphics) Gdx.graphics).onDrawFrame(gl);
            Thread.sleep(5);
        }
        try {
            return result.get(0, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // A RetrofitError from failure() arrives wrapped; it is unwrapped so that callers and
            // failure() see it directly.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Returns the error a request fails with; any exception other than a RetrofitError is passed
     * on unchanged.
     */
    private <T> RetrofitError failure(Request<T> request) throws Exception {
        try {
            call(request);
        } catch (RetrofitError error) {
            return error;
        }
        throw new AssertionError("the call succeeded");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferTo copies to the end of the stream but leaves it open; the caller decides
        // whether to close it.
        in.transferTo(out);
        return out.toByteArray();
    }
}
