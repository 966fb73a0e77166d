/*
 * Runs an empty libGDX Android activity under Robolectric. After setting up the activity, start
 * installs StubGL20 as the GL20. It then calls onSurfaceChanged with a GL10 proxy whose methods
 * all return null, which gives the surface a size of 480 by 320.
 */
package se.nornevan.software.trafficbuilder.host;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;

/** A libGDX Android application with nothing in it, started under Robolectric with StubGL20. */
public class GdxHost extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty ApplicationAdapter does nothing in each callback.
        initialize(new ApplicationAdapter() { }, new AndroidApplicationConfiguration());
    }

    public static GdxHost start() {
        GdxHost host = Robolectric.buildActivity(GdxHost.class).setup().get();
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(StubGL20.create());
        graphics.onSurfaceChanged((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (proxy, method, args) -> null), 480, 320);
        return host;
    }
}
