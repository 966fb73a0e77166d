/*
 * Holds seven textures at indices 1 to 7 of an eight-slot array and returns the one whose index is
 * built from the three resolve flags.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TileTextureSet implements TileTextureResolver {
    private final TextureRegion[] textures;


    public TileTextureSet(TextureRegion left, TextureRegion leftCenter, TextureRegion center, TextureRegion rightCenter, TextureRegion right, TextureRegion stationLeft, TextureRegion stationRight) {
        textures = new TextureRegion[8];
        textures[0] = null;
        textures[1] = left;
        textures[2] = leftCenter;
        textures[3] = center;
        textures[4] = rightCenter;
        textures[5] = right;
        textures[6] = stationLeft;
        textures[7] = stationRight;
    }

    /**
     * left weighs 4, center 2 and right 1: left plus center gives 6 and stationLeft, center plus
     * right gives 3 and center, and all false gives 0, which returns null.
     */
    @Override
    public TextureRegion resolve(boolean left, boolean center, boolean right) {
        // Each flag sets one bit of the texture index
        int index =
                (left ? 1 << 2 : 0) +
                (center ? 1 << 1 : 0) +
                (right ? 1 : 0);

        return textures[index];
    }
}
