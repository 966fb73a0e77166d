/*
 * One kind of road tile cut from the sprite sheet: its grid cell, the strips it is drawn from
 * (sides, tops, middles and their variants), the tints of its sides and its state flags.
 * LaneSegment builds one from rows of a sheet image; TileBoardStage takes the five edge tiles
 * from a TileInfo instead, while a tile that does not override them uses its own strips.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.nornevan.software.trafficbuilder.engine.world.road.lane.piece.Variant;

public interface Tile {

    int getColumnCount();

    int getRowCount();

    int getStartX();

    int getStartY();

    int getCellWidth();

    int getCellHeight();

    int getLaneCount();

    int getLastIndex();

    TextureRegionDrawable getSideA();

    TextureRegionDrawable getSideB();

    TextureRegionDrawable getTopA();

    TextureRegionDrawable getTopB();

    TextureRegionDrawable getMiddle();

    TextureRegionDrawable[] getMiddles();

    TextureRegionDrawable getMiddleSide();

    TextureRegionDrawable getRandomMiddle();

    boolean hasVariants();

    void setVariants(Variant[] variants);

    Variant getRandomVariant();

    TextureRegionDrawable getRandomMiddleSide();

    void setMiddles(TextureRegionDrawable[] middles);

    boolean hasTopA();

    boolean hasMiddles();

    boolean hasMiddleSide();

    TextureRegionDrawable getLower();

    TextureRegionDrawable getLowerMid();

    TextureRegionDrawable getTop();

    TextureRegionDrawable getSide2();

    TextureRegionDrawable getBottom();

    void drawSideA(Color color);

    void drawSideB(Color color);

    boolean isSymmetric();

    com.badlogic.gdx.graphics.g2d.TextureRegion getStyleSprite();

    void drawExtra(Color color);

    boolean isMultiVariant();

    boolean hasDrawSideA();

    boolean isSelectable();

    boolean isFocusable();

    boolean isHighlightable();

    void setFlags(boolean selectable, boolean focusable, boolean highlightable);

    int getVariantCount();

    void setActive(boolean active);

    void setCurrent(TextureRegionDrawable cropBottom);

    TextureRegionDrawable getCurrent();

    /** The top edge: the tile's top strip. */
    default TextureRegionDrawable getTopTile() {
        return getTop();
    }

    /** The top-left corner: the left part of the split top strip. */
    default TextureRegionDrawable getTopLeftTile() {
        return getTopA();
    }

    /** The bottom edge: the tile's bottom strip. */
    default TextureRegionDrawable getBottomTile() {
        return getBottom();
    }

    /** The right edge: the tile's second side strip. */
    default TextureRegionDrawable getRightTile() {
        return getSide2();
    }

    /** The bottom-left corner: the lower slice of the bottom strip. */
    default TextureRegionDrawable getBottomLeftTile() {
        return getLower();
    }
}
