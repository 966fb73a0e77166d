/*
 * Runs under Robolectric with a started libGDX host: one test loads the Assets singleton and
 * checks the first car region's direction and count, and the other makes the first car's image
 * missing and expects loading to throw.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;

import se.nornevan.software.trafficbuilder.controlled.audio.SoundManager;
import se.nornevan.software.trafficbuilder.host.GdxHost;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void loadsTheArtAndTheSoundsAndARegionHasItsPlaceholdersSize() {
        GdxHost.start();
        Assets assets = Assets.getInstance();
        assertEquals(40, assets.car1.getDirection());
        assertEquals(20, assets.car1.getCount());
        // Frees the loaded art and the sound manager's sounds once the checks pass.
        assets.dispose();
        SoundManager.getInstance().dispose();
    }

    @Test
    public void aMissingImageFailsLoudly() {
        GdxHost.start();
        // The real Files, kept so the proxy can forward every call it does not redirect.
        final Files files = Gdx.files;
        // The same assets, but the first car's image is gone.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
                (proxy, method, args) -> method.getName().equals("internal") && "images/car1.png".equals(args[0])
                        ? files.internal("images/no-such-image.png") : method.invoke(files, args));
        // Loading the redirected image throws GdxRuntimeException, which getInstance lets through.
        assertThrows(GdxRuntimeException.class, Assets::getInstance);
    }
}
