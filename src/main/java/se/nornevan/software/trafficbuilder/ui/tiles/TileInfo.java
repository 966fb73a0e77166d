/*
 * Describes one tile: its grid position and size, neighbouring tiles, pieces, tints and state
 * flags. TileInfoWrapper implements it by forwarding to another TileInfo, and TileBoardStage and
 * TileType each hold one.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.graphics.g2d.m;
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


    l getLeftTile();

    l getRightNeighbour();

    l getTopNeighbour();

    l getBottomNeighbour();

    l getLeftNeighbour();

    l[] getNeighbours();

    l getCenterTile();

    l getBorderTile();

    boolean isEmpty();

    void setPieces(Variant[] pieces_);

    Variant getPiece();

    l getCenterOverlay();

    void setTint(com.badlogic.gdx.graphics.b color_);

    void setBorderTint(com.badlogic.gdx.graphics.b color_);

    void setOverlayTint(com.badlogic.gdx.graphics.b color_);

    boolean isConnected();

    boolean isOneWay();

    boolean isStation();


    /**
     * These five edge-tile getters are the ones TileBoardStage reads in place of its own.
     */
    l getTopLeftTile();
    l getTopTile();
    l getRightTile();
    l getBottomTile();
    l getBottomLeftTile();
    /**
     * Implementations receive the flags in the order up, left, right.
     */
    void setEdges(boolean up, boolean left, boolean right);

    boolean isBlocked();
    m getOverlayTexture();

    boolean isHighlighted();

    boolean isSelected();

    boolean isHovered();

    boolean isFlipped();

    boolean isLocked();

    void setVisible(boolean visible_);

    int getVariant();

    l getCornerTile();

    void setCornerTile(l l_);

    void setNeighbours(l[] neighbours_);
}
