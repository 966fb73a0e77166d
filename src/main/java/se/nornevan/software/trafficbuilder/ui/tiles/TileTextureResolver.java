/*
 * Picks a texture for a tile from three flags; TileTextureSet maps them into an array and
 * DelegatingTileTextureResolver forwards to another resolver.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface TileTextureResolver {
    TextureRegion resolve(boolean left, boolean center, boolean right);
}
