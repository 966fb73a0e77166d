/*
 * Checks that Strings reads its table from the app's assets and answers an unknown key with the
 * key itself.
 */
package se.nornevan.software.trafficbuilder.controlled;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {

    @Test
    public void getReadsTheTableFromTheAssetsAndAnswersAnUnknownKeyWithTheKey() {
        // Gdx.files reads the Robolectric app's assets, so Strings can find its table without the
        // full host started.
        Gdx.files = new DefaultAndroidFiles(RuntimeEnvironment.getApplication().getAssets(),
                RuntimeEnvironment.getApplication(), false);
        assertEquals("Settings", Strings.get("mm_settings"));
        assertEquals("no_such_key", Strings.get("no_such_key"));
    }
}
