package se.nornevan.software.trafficbuilder.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.QueuedWork;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.google.gson.JsonObject;

import se.nornevan.software.trafficbuilder.AndroidLauncher;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.game.widget.popup.Popup;
import se.nornevan.software.trafficbuilder.server.GameServer;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * The start example: starts AndroidLauncher under Robolectric and does the device's part. It gives
 * the stand-in GL and the surface, draws the frames, touches a named control, answers text-input
 * dialogs and presses back, as a script of steps (system property "steps", separated by ';'):
 * {@code frames 60}, {@code tap Play}, {@code tapn 2 Play} (the second control named Play),
 * {@code touch 640 360}, {@code drag 100 100 400 100} (screen pixels from the top left),
 * {@code type Anna}, {@code back}. After each step it prints
 * the visible panels and their texts. The stand-in game server is started beside it on a free port,
 * unless the property trafficbuilder.server names one already running.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static GameServer server;
    private static int port;
    private static boolean down;

    public AndroidLauncher launcher;

    /**
     * Starts the stand-in server on a free port and points the game at it, or again on the same
     * port with what it held after stopServer: ApiService reads its address once.
     */
    public static synchronized GameServer server() throws IOException {
        if (server == null) {
            server = new GameServer(port);
            port = server.getPort();
            System.setProperty("trafficbuilder.server", "http://127.0.0.1:" + port);
        } else if (down) {
            server.start(port);
        }
        down = false;
        return server;
    }

    /** Starts the stand-in server again (up) or stops it (down). */
    private static void server(boolean up) {
        try {
            if (up) {
                server();
            } else {
                stopServer();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stopServer() {
        server.stop();
        down = true;
    }

    @Test
    public void run() throws IOException {
        // A server given on the command line (-Dtrafficbuilder.server=...) is used instead, so
        // several players can share one.
        if (System.getProperty("trafficbuilder.server") == null) {
            server();
        }
        Start start = launch();
        int codes = 0;
        for (String step : System.getProperty("steps", "frames 300").split(";")) {
            System.out.println("> " + step.trim());
            start.step(step.trim());
            System.out.println(start.screen());
            ShadowToast.reset();
            for (List<JsonObject> received = server == null ? List.of() : server.getCodes(); codes < received.size(); codes++) {
                System.out.println("Server got code: " + received.get(codes));
            }
            for (Intent opened; (opened = shadowOf(start.launcher).getNextStartedActivity()) != null; ) {
                System.out.println("Opened: " + opened.getAction() + " " + opened.getDataString()
                        + (opened.hasExtra(Intent.EXTRA_TEXT) ? " text: " + opened.getCharSequenceExtra(Intent.EXTRA_TEXT) : ""));
            }
        }
    }

    public static Start launch() {
        Start start = new Start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7d0c1a9b3f2468");
        start.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(StubGL20.create());
        graphics.onSurfaceChanged((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (proxy, method, args) -> null), 1280, 720);
        return start;
    }

    public void step(String step) {
        String[] words = step.split(" ", 2);
        switch (words[0]) {
            case "frames":
                frames(Integer.parseInt(words[1]));
                break;
            case "tap":
                tap(words[1]);
                break;
            case "tapn":
                String[] n = words[1].split(" ", 2);
                tap(n[1], Integer.parseInt(n[0]));
                break;
            case "touch":
                int[] at = numbers(words[1]);
                drag(at[0], at[1], at[0], at[1]);
                break;
            case "drag":
                int[] line = numbers(words[1]);
                drag(line[0], line[1], line[2], line[3]);
                break;
            case "state":
                Actor control = control(words[1], 1);
                System.out.println(words[1] + ": " + (control instanceof ToolItem && ((ToolItem) control).isChecked() ? "checked" : "not checked")
                        + (control instanceof IconButton ? ", text " + ((IconButton) control).getText() : ""));
                break;
            case "type":
                answer(words.length > 1 ? words[1] : "");
                break;
            case "server":
                server(words[1].equals("up"));
                break;
            case "restart":
                restart();
                break;
            case "reinstall":
                QueuedWork.waitToFinish();
                File preferences = new File(launcher.getDataDir(), "shared_prefs");
                for (String file : preferences.list()) {
                    launcher.deleteSharedPreferences(file.replaceFirst("\\.xml$", ""));
                }
                restart();
                break;
            case "back":
                // The launcher drops a back press within 250 ms of the last one.
                pause(300);
                launcher.onBackPressed();
                frames(2);
                break;
            default:
                throw new IllegalArgumentException(step);
        }
    }

    /** Ends the program and starts it again in a new process. */
    public void restart() {
        launcher.finish();
        launcher = launchProcess().launcher;
    }

    /**
     * Starts the program as in a new process: the settings, sound switches, accounts and the
     * player's map list are read again from what is stored, as the singletons holding them start
     * empty.
     */
    public static Start launchProcess() {
        try {
            for (Class<?> type : new Class<?>[] {Game.class, SoundSettings.class, Accounts.class, MapRepository.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return launch();
    }

    /** Runs steps separated by ';', drawing three frames after each. */
    public void steps(String steps) {
        for (String step : steps.split(";")) {
            step(step);
            frames(3);
        }
    }

    /** Draws frames, running the activity's posted work between them; the server answers meanwhile. */
    public void frames(int count) {
        for (int i = 0; i < count && !launcher.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((AndroidGraphics) Gdx.graphics).onDrawFrame(null);
            pause(15);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Draws frames until a visible text holds the words, at most 600. */
    public boolean waitFor(String words) {
        for (int i = 0; i < 600 && !launcher.isFinishing(); i++) {
            if (screen().contains(words)) {
                return true;
            }
            frames(1);
        }
        return screen().contains(words);
    }

    private static int[] numbers(String words) {
        String[] parts = words.trim().split(" +");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    /** Touches the visible control whose text, name or class is the given name. */
    public void tap(String name) {
        tap(name, 1);
    }

    /** Touches the n-th (from 1, in drawing order) visible control with the given name. */
    public void tap(String name, int n) {
        touch(control(name, n));
    }

    /** The n-th (from 1, in drawing order) visible control with the given name. */
    public Actor control(String name, int n) {
        List<Actor> found = new ArrayList<>();
        find(stage().getRoot(), name, found);
        if (found.size() < n) {
            throw new IllegalArgumentException("no visible control " + name + " #" + n + "\n" + screen());
        }
        return found.get(n - 1);
    }

    /** Touches the middle of the control. */
    public void touch(Actor control) {
        Vector2 at = control.localToStageCoordinates(new Vector2(control.getWidth() / 2, control.getHeight() / 2));
        stage().stageToScreenCoordinates(at);
        if (at.x < 0 || at.y < 0 || at.x >= Gdx.graphics.getWidth() || at.y >= Gdx.graphics.getHeight()) {
            throw new IllegalArgumentException(control.getClass().getSimpleName() + " " + control.getName() + " is off the screen at " + at + " (drag to scroll)");
        }
        drag((int) at.x, (int) at.y, (int) at.x, (int) at.y);
    }

    /** Touches the screen at one point (pixels from the top left) and lifts the finger at another, moving in ten steps. */
    public void drag(int fromX, int fromY, int toX, int toY) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10 && (fromX != toX || fromY != toY); i++) {
            touch(down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10f, fromY + (toY - fromY) * i / 10f);
        }
        touch(down, MotionEvent.ACTION_UP, toX, toY);
    }

    private void touch(long down, int action, float x, float y) {
        ((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        frames(2);
    }

    /** Types the text into the open input dialog and confirms it. */
    public void answer(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalArgumentException("no open input dialog");
        }
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(2);
    }

    public Stage stage() {
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The visible panels, one line each, with the texts they show. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        print(stage().getRoot(), out);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Input: ").append(shadowOf(dialog).getTitle()).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("Message: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.append(launcher.isFinishing() ? "(the program has ended)\n" : "").toString();
    }

    private static void print(Group group, StringBuilder out) {
        for (Actor child : group.getChildren().toArray(Actor.class)) {
            if ((child instanceof BaseScreen || child instanceof Popup) && child.isVisible()) {
                List<String> texts = new ArrayList<>();
                texts((Group) child, texts);
                out.append(child.getClass().getSimpleName()).append(": ").append(String.join(" | ", texts)).append('\n');
            }
            if (child instanceof Group && child.isVisible()) {
                print((Group) child, out);
            }
        }
    }

    /** The texts of the visible labels in a panel, not in a panel inside it. */
    private static void texts(Group group, List<String> texts) {
        for (Actor child : group.getChildren().toArray(Actor.class)) {
            if (child instanceof Label && child.isVisible()) {
                texts.add(((Label) child).getText().toString());
            } else if (child instanceof TextField && child.isVisible()) {
                texts.add("[" + ((TextField) child).getText() + "]");
            } else if (child instanceof Group && child.isVisible() && !(child instanceof BaseScreen || child instanceof Popup)) {
                if (shownText(child) != null) {
                    texts.add(shownText(child));
                }
                texts((Group) child, texts);
            }
        }
    }

    /** The n-th (from 1, in drawing order) visible actor of the type in the group, or null. */
    public static <T extends Actor> T find(Group group, Class<T> type, int n) {
        return type.cast(find(group, type, new int[] {n}));
    }

    private static Actor find(Group group, Class<?> type, int[] left) {
        for (Actor child : group.getChildren().toArray(Actor.class)) {
            if (child.isVisible() && type.isInstance(child) && --left[0] == 0) {
                return child;
            }
            Actor found = child instanceof Group && child.isVisible() ? find((Group) child, type, left) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text a button draws on its face (a speed, a count), or null; "NA" is the text of none. */
    private static String shownText(Actor child) {
        return child instanceof IconButton && child.isVisible() && !"NA".equals(((IconButton) child).getText())
                ? ((IconButton) child).getText() : null;
    }

    private static void find(Group group, String name, List<Actor> found) {
        for (Actor child : group.getChildren().toArray(Actor.class)) {
            if (!child.isVisible()) {
                continue;
            }
            if (name.equals(child.getName()) || name.equals(child.getClass().getSimpleName())
                    || child instanceof Label && name.equals(((Label) child).getText().toString())
                    || name.equals(shownText(child))) {
                // The control is the label's nearest ancestor that listens for touches.
                Actor control = child;
                while (control.getListeners().isEmpty() && control.getParent() != null && control.getParent() != group.getStage().getRoot()) {
                    control = control.getParent();
                }
                found.add(control.getListeners().isEmpty() ? child : control);
            } else if (child instanceof Group) {
                find((Group) child, name, found);
            }
        }
    }
}
