/*
 * Drives DrawContext with a proxy Batch that records the last four-float setColor, and checks that
 * the batch receives colour times tint and that popState brings back both the tint and the colour
 * that pushState saved.
 */
package se.nornevan.software.trafficbuilder.world;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class DrawContextTest {

    /** The colour the batch was last given. */
    private final Color drawn = new Color();

    private final Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
            (proxy, method, args) -> {
                // Only the four-float overload is recorded; other setColor calls pass unseen.
                if (method.getName().equals("setColor") && args.length == 4) {
                    drawn.set((Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]);
                }
                // Boolean methods must get false, since null cannot be unboxed to a primitive
                // result.
                return method.getReturnType() == boolean.class ? false : null;
            });

    @Test
    public void popStateRestoresTheTintAndColourThatPushStateSaved() {
        DrawContext context = new DrawContext();
        context.setSpriteBatch(batch);
        context.beginRoads();
        context.setTint(new Color(0.5f, 0.5f, 0.5f, 1f));
        context.setColor(Color.RED);
        // A 0.5 grey tint times red (1, 0, 0, 1) gives (0.5, 0, 0, 1).
        assertEquals(new Color(0.5f, 0f, 0f, 1f), drawn);

        context.pushState();
        context.setTint(Color.WHITE);
        context.setColor(0f, 0f, 1f, 1f);
        context.setAlpha(0.5f);
        assertEquals(new Color(0f, 0f, 1f, 0.5f), drawn);

        context.popState();
        assertEquals(new Color(0.5f, 0f, 0f, 1f), drawn);
        assertEquals(Color.RED, context.getColor());
    }
}
