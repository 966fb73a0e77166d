/*
 * The fonts the game writes with: libGDX's own default font (loaded from the gdx jar), one copy per
 * scale asked for, so that the label styles in Assets can use several sizes. dispose frees them and
 * lets the next getInstance load them again.
 */
package se.nornevan.software.trafficbuilder.core.world;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.ObjectMap;

public class FontManager {
    private static FontManager instance;

    private final ObjectMap<Float, BitmapFont> fonts = new ObjectMap<>();

    private FontManager() {
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * The default font drawn at the given scale; the same scale gives the same font.
     */
    public BitmapFont getFont(float scale) {
        BitmapFont font = fonts.get(scale);
        if (font == null) {
            font = new BitmapFont();
            font.getData().setScale(scale);
            fonts.put(scale, font);
        }
        return font;
    }

    public void dispose() {
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();
        instance = null;
    }
}
