package se.nornevan.software.trafficbuilder.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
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
import android.content.DialogInterface;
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

import se.nornevan.software.trafficbuilder.AndroidLauncher;
import se.nornevan.software.trafficbuilder.game.widget.popup.Popup;
import se.nornevan.software.trafficbuilder.server.GameServer;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

/**
 * The start example: starts AndroidLauncher under Robolectric and does the device's part. It gives
 * the stand-in GL and the surface, draws the frames, touches a named control, answers text-input
 * dialogs and presses back, as a script of steps (system property "steps", separated by ';'):
 * {@code frames 60}, {@code tap Play}, {@code tapn 2 Play} (the second control named Play),
 * {@code touch 640 360}, {@code drag 100 100 400 100} (screen pixels from the top left),
 * {@code type Anna}, {@code back}. After each step it prints
 * the visible panels and their texts. The stand-in game server is started beside it on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static GameServer server;
    private static int port;

    public AndroidLauncher launcher;

    /**
     * Starts the stand-in server on a free port and points the game at it, or again on the same
     * port after stopServer: ApiService reads its address once.
     */
    public static synchronized GameServer server() throws IOException {
        if (server == null) {
            server = new GameServer(port);
            port = server.getPort();
            System.setProperty("trafficbuilder.server", "http://127.0.0.1:" + port);
        }
        return server;
    }

    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    @Test
    public void run() throws IOException {
        server();
        Start start = launch();
        for (String step : System.getProperty("steps", "frames 300").split(";")) {
            start.step(step.trim());
            System.out.println("> " + step.trim() + "\n" + start.screen());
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
            case "type":
                answer(words[1]);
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
        List<Actor> found = new ArrayList<>();
        find(stage().getRoot(), name, found);
        if (found.size() < n) {
            throw new IllegalArgumentException("no visible control " + name + " #" + n + "\n" + screen());
        }
        Actor control = found.get(n - 1);
        Vector2 at = control.localToStageCoordinates(new Vector2(control.getWidth() / 2, control.getHeight() / 2));
        stage().stageToScreenCoordinates(at);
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
        for (Actor child : group.getChildren()) {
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
        for (Actor child : group.getChildren()) {
            if (child instanceof Label && child.isVisible()) {
                texts.add(((Label) child).getText().toString());
            } else if (child instanceof Group && child.isVisible() && !(child instanceof BaseScreen || child instanceof Popup)) {
                texts((Group) child, texts);
            }
        }
    }

    private static void find(Group group, String name, List<Actor> found) {
        for (Actor child : group.getChildren()) {
            if (!child.isVisible()) {
                continue;
            }
            if (name.equals(child.getName()) || name.equals(child.getClass().getSimpleName())
                    || child instanceof Label && name.equals(((Label) child).getText().toString())) {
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
