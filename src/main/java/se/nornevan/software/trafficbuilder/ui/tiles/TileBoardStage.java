/*
 * A LaneSegment that passes all its constructor arguments unchanged to the superclass and also
 * keeps a TileInfo. It overrides only the five edge-tile getters, top, top-left, bottom, right and
 * bottom-left, to read from that TileInfo, while everything else comes from LaneSegment.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Texture;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;

public class TileBoardStage extends LaneSegment {
    private final TileInfo tileInfo;


    /**
     * tileInfo isn't checked for null, so an edge-tile getter called with a null one throws a
     * NullPointerException. When tileInfo is a TileInfoWrapper, these getters follow its delegate
     * as it changes.
     */
    public TileBoardStage(TileInfo tileInfo, Texture texture_, int x_, int y_, int tileWidth_, int tileHeight_, int rowCount_, int columnCount_, int borderStyle_, int mapType_, int mapIndex_, int customIndex_, ColorEffect highlightColor_, boolean trackStyle_, boolean tintEnabled_, boolean borderTint_, boolean overlayTint_, boolean editable_, boolean connectedMap_, boolean highlighting_, int borderTexture__, boolean nightMap_, int startArrow, boolean returning, boolean defaultsEnabled) {
        super(texture_, x_, y_, tileWidth_, tileHeight_, rowCount_, columnCount_, borderStyle_, mapType_, mapIndex_, customIndex_, highlightColor_, trackStyle_, tintEnabled_, borderTint_, overlayTint_, editable_, connectedMap_, highlighting_, borderTexture__, nightMap_, startArrow, returning, defaultsEnabled);
        this.tileInfo = tileInfo;
    }


    // The edge tiles come from the given tile info
    @Override public TextureRegionDrawable getTopTile() {
        return tileInfo.getTopTile();
    }

    @Override public TextureRegionDrawable getTopLeftTile() {
        return tileInfo.getTopLeftTile();
    }

    @Override public TextureRegionDrawable getBottomTile() {
        return tileInfo.getBottomTile();
    }

    @Override public TextureRegionDrawable getRightTile() {
        return tileInfo.getRightTile();
    }

    @Override public TextureRegionDrawable getBottomLeftTile() {
        return tileInfo.getBottomLeftTile();
    }
}
