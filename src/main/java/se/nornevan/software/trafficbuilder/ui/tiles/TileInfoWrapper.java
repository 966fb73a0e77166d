/*
 * Passes every TileInfo call straight to a delegate that can be swapped at any time, so code
 * holding the wrapper sees another tile's data after setDelegate without being handed a new
 * object. Nothing is stored here besides the delegate: getters read the current delegate, and
 * setters such as setPieces, setTint or setEdges change only the current delegate, so state
 * written before a swap stays with the old one. A null delegate is checked neither in the
 * constructor nor in setDelegate, so any call made while it is null throws a NullPointerException.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import se.nornevan.software.trafficbuilder.engine.world.road.lane.piece.Variant;

public class TileInfoWrapper implements TileInfo {
    private TileInfo delegate;

    /**
     * The delegate may be null here but must be set before any TileInfo method is called.
     */
    public TileInfoWrapper(TileInfo delegate) {
        this.delegate = delegate;
    }


    /**
     * Takes effect on the next call; values already returned by earlier calls are not refreshed.
     */
    public void setDelegate(TileInfo delegate) {
        this.delegate = delegate;
    }

    @Override public int getRowCount() {
        return delegate.getRowCount();
    }

    @Override public int getColumnCount() {
        return delegate.getColumnCount();
    }

    @Override public int getX() {
        return delegate.getX();
    }

    @Override public int getY() {
        return delegate.getY();
    }

    @Override
    public int getDirection() {
        return delegate.getDirection();
    }

    @Override public int getCount() {
        return delegate.getCount();
    }

    @Override public int getLevel() {
        return delegate.getLevel();
    }

    @Override public int getType() {
        return delegate.getType();
    }


    @Override public TextureRegionDrawable getLeftTile() {
        return delegate.getLeftTile();
    }

    @Override public TextureRegionDrawable getRightNeighbour() {
        return delegate.getRightNeighbour();
    }

    @Override public TextureRegionDrawable getTopNeighbour() {
        return delegate.getTopNeighbour();
    }

    @Override public TextureRegionDrawable getBottomNeighbour() {
        return delegate.getBottomNeighbour();
    }

    @Override public TextureRegionDrawable getLeftNeighbour() {
        return delegate.getLeftNeighbour();
    }

    @Override public TextureRegionDrawable[] getNeighbours() {
        return delegate.getNeighbours();
    }

    @Override public TextureRegionDrawable getCenterTile() {
        return delegate.getCenterTile();
    }

    @Override public TextureRegionDrawable getBorderTile() {
        return delegate.getBorderTile();
    }

    @Override public boolean isEmpty() {
        return delegate.isEmpty();
    }

    /**
     * Goes to the current delegate only; after a later setDelegate the new delegate does not have
     * these pieces.
     */
    @Override public void setPieces(Variant[] pieces_) {
        delegate.setPieces(pieces_);
    }

    @Override public Variant getPiece() {
        return delegate.getPiece();
    }

    @Override
    public TextureRegionDrawable getCenterOverlay() {
        return delegate.getCenterOverlay();
    }

    /**
     * The three tint setters each pass the same color object to the matching setter on the
     * delegate.
     */
    @Override
    public void setTint(com.badlogic.gdx.graphics.Color color_) {
        delegate.setTint(color_);
    }

    @Override
    public void setBorderTint(com.badlogic.gdx.graphics.Color color_) {
        delegate.setBorderTint(color_);
    }

    @Override
    public void setOverlayTint(com.badlogic.gdx.graphics.Color color_) {
        delegate.setOverlayTint(color_);
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public boolean isOneWay() {
        return delegate.isOneWay();
    }

    @Override
    public boolean hasOwnColor() {
        return delegate.hasOwnColor();
    }

    @Override
    public boolean isStation() {
        return delegate.isStation();
    }

    @Override
    public TextureRegionDrawable getTopLeftTile() {
        return delegate.getTopLeftTile();
    }

    @Override
    public TextureRegionDrawable getTopTile() {
        return delegate.getTopTile();
    }

    @Override
    public TextureRegionDrawable getRightTile() {
        return delegate.getRightTile();
    }

    @Override
    public TextureRegionDrawable getBottomTile() {
        return delegate.getBottomTile();
    }

    @Override
    public TextureRegionDrawable getBottomLeftTile() {
        return delegate.getBottomLeftTile();
    }

    /**
     * The order top, left, right matches the interface's up, left, right.
     */
    @Override
    public void setEdges(boolean top, boolean left, boolean right) {
        delegate.setEdges(top, left, right);
    }

    @Override
    public boolean isBlocked() {
        return delegate.isBlocked();
    }

    @Override
    public TextureRegion getOverlayTexture() {
        return delegate.getOverlayTexture();
    }

    @Override
    public boolean isHighlighted() {
        return delegate.isHighlighted();
    }

    @Override
    public boolean isSelected() {
        return delegate.isSelected();
    }

    @Override
    public boolean isHovered() {
        return delegate.isHovered();
    }

    @Override
    public boolean isFlipped() {
        return delegate.isFlipped();
    }

    @Override
    public boolean isLocked() {
        return delegate.isLocked();
    }

    @Override
    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    @Override
    public int getVariant() {
        return delegate.getVariant();
    }

    @Override
    public TextureRegionDrawable getCornerTile() {
        return delegate.getCornerTile();
    }

    /**
     * Like the other setters, this changes only the current delegate.
     */
    @Override
    public void setCornerTile(TextureRegionDrawable l_) {
        delegate.setCornerTile(l_);
    }


    @Override
    public void setNeighbours(TextureRegionDrawable[] neighbours) {
        delegate.setNeighbours(neighbours);
    }
}
