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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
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
import se.nornevan.software.trafficbuilder.server.GameServer;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

/**
 * The start example: starts AndroidLauncher under Robolectric and does the device's part. It gives
 * the stand-in GL and the surface, draws the frames, touches a named control, answers text-input
 * dialogs and presses back, as a script of steps (system property "steps", separated by ';'):
 * {@code frames 60}, {@code tap Play}, {@code type Anna}, {@code back}. After each step it prints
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

    /** Touches the visible control whose text, name or class is the given name. */
    public void tap(String name) {
        Actor control = find(stage().getRoot(), name);
        if (control == null) {
            throw new IllegalArgumentException("no visible control " + name + "\n" + screen());
        }
        Vector2 at = control.localToStageCoordinates(new Vector2(control.getWidth() / 2, control.getHeight() / 2));
        stage().stageToScreenCoordinates(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            ((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y, 0));
            frames(2);
        }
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
            if (child instanceof BaseScreen && child.isVisible()) {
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
            } else if (child instanceof Group && child.isVisible() && !(child instanceof BaseScreen)) {
                texts((Group) child, texts);
            }
        }
    }

    private static Actor find(Group group, String name) {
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
                return control.getListeners().isEmpty() ? child : control;
            }
            Actor found = child instanceof Group ? find((Group) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
