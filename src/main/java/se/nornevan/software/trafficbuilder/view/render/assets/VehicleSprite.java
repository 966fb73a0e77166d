/*
 * A vehicle's picture and measures as a TileInfo, made from one region seen from above with the
 * front to the right. The region is the body (getLeftTile, drawn in the object pass) and also the
 * shadow (getBottomLeftTile, drawn in the shadow colour in the shadow pass); the other layers,
 * lamps and glows are left out (null), so no lamp, indicator or glow is drawn for it. getDirection
 * and getCount are the region's width and height, getColumnCount the origin (the pivot, measured
 * from the rear edge) and getRowCount the length given. The body keeps the colour of its region:
 * no tint flag is set, and the tint setters write white. Exhaust comes from the pieces set with
 * setPieces, one picked at random for each vehicle; a sprite without pieces has no exhaust.
 */
package se.nornevan.software.trafficbuilder.view.render.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.engine.world.road.lane.piece.Variant;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class VehicleSprite implements TileInfo {

    private final TextureRegion region;
    private final TextureRegionDrawable body;
    private final int origin;
    private final int length;

    /** Null until setPieces; then getPiece picks from them. */
    private Variant[] pieces;
    private TextureRegionDrawable[] neighbours;
    private TextureRegionDrawable cornerTile;

    /**
     * A car drawn from a 40 by 20 region with origin 10 and length 25 is 40 long (getDirection)
     * and 20 wide (getCount), turns about the point 10 from its rear edge, and is placed 40 - 10 -
     * 25 = 5 behind its front point. A link of a chain (a trailer, a bus part) takes a short
     * length, a chain's end piece origin and length 0.
     */
    public VehicleSprite(TextureRegion region, int origin, int length) {
        this.region = region;
        this.body = new TextureRegionDrawable(region);
        this.origin = origin;
        this.length = length;
    }

    @Override
    public int getRowCount() {
        return length;
    }

    @Override
    public int getColumnCount() {
        return origin;
    }

    /** No shift of the layers from the origin: 0. */
    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public int getDirection() {
        return region.getRegionWidth();
    }

    @Override
    public int getCount() {
        return region.getRegionHeight();
    }

    /**
     * Ground level: the shadow is moved only by the light's offset, and the exhaust sits 1 to the
     * right of the origin.
     */
    @Override
    public int getLevel() {
        return 1;
    }

    /** No extra shift of the rear layers: 0. */
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public TextureRegionDrawable getLeftTile() {
        return body;
    }

    @Override
    public TextureRegionDrawable getRightNeighbour() {
        return null;
    }

    @Override
    public TextureRegionDrawable getTopNeighbour() {
        return null;
    }

    @Override
    public TextureRegionDrawable getBottomNeighbour() {
        return null;
    }

    @Override
    public TextureRegionDrawable getLeftNeighbour() {
        return null;
    }

    @Override
    public TextureRegionDrawable[] getNeighbours() {
        return neighbours;
    }

    @Override
    public TextureRegionDrawable getCenterTile() {
        return null;
    }

    @Override
    public TextureRegionDrawable getBorderTile() {
        return null;
    }

    /**
     * True when pieces were set, which is when a vehicle gets an exhaust made from getPiece.
     */
    @Override
    public boolean isEmpty() {
        return pieces != null && pieces.length > 0;
    }

    @Override
    public void setPieces(Variant[] pieces) {
        this.pieces = pieces;
    }

    /**
     * One of the pieces, floor(count * Units.random()): with three pieces and a draw of 0.7, the
     * third. Null when none were set.
     */
    @Override
    public Variant getPiece() {
        if (!isEmpty()) {
            return null;
        }
        return pieces[(int) (pieces.length * Units.random())];
    }

    @Override
    public TextureRegionDrawable getCenterOverlay() {
        return null;
    }

    @Override
    public void setTint(Color color) {
        color.set(Color.WHITE);
    }

    @Override
    public void setBorderTint(Color color) {
        color.set(Color.WHITE);
    }

    @Override
    public void setOverlayTint(Color color) {
        color.set(Color.WHITE);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isOneWay() {
        return false;
    }

    @Override
    public boolean isStation() {
        return false;
    }

    /** The body keeps the colour of its region. */
    @Override
    public boolean hasOwnColor() {
        return true;
    }

    @Override
    public TextureRegionDrawable getTopLeftTile() {
        return null;
    }

    @Override
    public TextureRegionDrawable getTopTile() {
        return null;
    }

    @Override
    public TextureRegionDrawable getRightTile() {
        return null;
    }

    @Override
    public TextureRegionDrawable getBottomTile() {
        return null;
    }

    @Override
    public TextureRegionDrawable getBottomLeftTile() {
        return body;
    }

    /**
     * A vehicle has no edges to show; the flags change nothing.
     */
    @Override
    public void setEdges(boolean up, boolean left, boolean right) {
    }

    /** Not blocked: the vehicle keeps no separate drawing position. */
    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public TextureRegion getOverlayTexture() {
        return null;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isHovered() {
        return false;
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Each vehicle shows and hides its own layers; the shared sprite has nothing to hide.
     */
    @Override
    public void setVisible(boolean visible) {
    }

    /** No sideways shift of the wheel layers: 0. */
    @Override
    public int getVariant() {
        return 0;
    }

    @Override
    public TextureRegionDrawable getCornerTile() {
        return cornerTile;
    }

    @Override
    public void setCornerTile(TextureRegionDrawable cornerTile) {
        this.cornerTile = cornerTile;
    }

    @Override
    public void setNeighbours(TextureRegionDrawable[] neighbours) {
        this.neighbours = neighbours;
    }
}
