/*
 * Describes one tile: its grid position and size, neighbouring tiles, pieces, tints and state
 * flags. TileInfoWrapper implements it by forwarding to another TileInfo, and TileBoardStage and
 * TileType each hold one.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import se.nornevan.software.trafficbuilder.engine.world.road.lane.piece.Variant;

public interface TileInfo {
    int getRowCount();

    int getColumnCount();

    int getX();

    int getY();

    int getDirection();

    int getCount();

    int getLevel();


    int getType();


    TextureRegionDrawable getLeftTile();

    TextureRegionDrawable getRightNeighbour();

    TextureRegionDrawable getTopNeighbour();

    TextureRegionDrawable getBottomNeighbour();

    TextureRegionDrawable getLeftNeighbour();

    TextureRegionDrawable[] getNeighbours();

    TextureRegionDrawable getCenterTile();

    TextureRegionDrawable getBorderTile();

    boolean isEmpty();

    void setPieces(Variant[] pieces_);

    Variant getPiece();

    TextureRegionDrawable getCenterOverlay();

    void setTint(com.badlogic.gdx.graphics.Color color_);

    void setBorderTint(com.badlogic.gdx.graphics.Color color_);

    void setOverlayTint(com.badlogic.gdx.graphics.Color color_);

    boolean isConnected();

    boolean isOneWay();

    boolean isStation();

    /** Whether the tile keeps its own colours instead of taking a tint. */
    boolean hasOwnColor();


    /**
     * These five edge-tile getters are the ones TileBoardStage reads in place of its own.
     */
    TextureRegionDrawable getTopLeftTile();
    TextureRegionDrawable getTopTile();
    TextureRegionDrawable getRightTile();
    TextureRegionDrawable getBottomTile();
    TextureRegionDrawable getBottomLeftTile();
    /**
     * Implementations receive the flags in the order up, left, right.
     */
    void setEdges(boolean up, boolean left, boolean right);

    boolean isBlocked();
    TextureRegion getOverlayTexture();

    boolean isHighlighted();

    boolean isSelected();

    boolean isHovered();

    boolean isFlipped();

    boolean isLocked();

    void setVisible(boolean visible_);

    int getVariant();

    TextureRegionDrawable getCornerTile();

    void setCornerTile(TextureRegionDrawable l_);

    void setNeighbours(TextureRegionDrawable[] neighbours_);
}
