/*
 * Darkens the screen outside the map's bounds with up to four translucent black bars around the
 * projected map rectangle. On each draw, the map's top-left and bottom-right corners are projected
 * through the shared Projection. Only the bars whose side of the map falls inside the group are
 * sized and drawn, straight onto the batch rather than through normal child drawing. Every branch
 * turns touch off on its bar.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.game.view.Projection;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class DimOverlay extends BaseGroup {
    private final GameContext gameState;
    private final Projection projection;

    private final Image leftBar;
    private final Image rightBar;
    private final Image bottomBar;
    private final Image topBar;

    /**
     * Black with the caller's alpha, applied to all four bars and to the batch before drawing.
     */
    private final Color overlayColor;

    public DimOverlay( GameContext gameState, Projection projection, float alpha ) {
        setClip( false );

        this.gameState = gameState;
        this.projection = projection;

        overlayColor = new Color( 0.0f, 0.0f, 0.0f, alpha );

        leftBar = new Image( Assets.getInstance().fillDrawable );
        leftBar.setColor( overlayColor );
        addActor( leftBar );

        rightBar = new Image( Assets.getInstance().fillDrawable );
        rightBar.setColor( overlayColor );
        addActor( rightBar );

        bottomBar = new Image( Assets.getInstance().fillDrawable );
        bottomBar.setColor( overlayColor );
        addActor( bottomBar );

        topBar = new Image( Assets.getInstance().fillDrawable );
        topBar.setColor( overlayColor );
        addActor( topBar );

        // Called once here; the bars' real positions and sizes are set again on every draw.
        layoutChildren();
    }

    @Override
    public void draw( com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha ) {
        // Bars are placed and drawn only while visible, so a hidden overlay keeps their last
        // sizes.
        if (isVisible()) {
            batch.setColor( overlayColor );

            final Vector2 min = gameState.getMapSettings().getTopLeft();
            final Vector2 max = gameState.getMapSettings().getBottomRight();

            // Dim everything outside the map bounds
            {
                // Screen x of the map's left edge; a positive value leaves a strip left of the
                // map, e.g. x = 120 gives a full-height bar 120 wide.
                final float x = projection.toScreenX( min.x, min.y );

                if (x > 0) {
                    leftBar.setPosition( 0.0f, 0.0f );
                    leftBar.setSize( x, getHeight() );
                    leftBar.draw( batch, parentAlpha );
                    leftBar.setTouchable( Touchable.disabled );
                } else {
                    leftBar.setTouchable( Touchable.disabled );
                }

                // When the right edge maxX falls short of the group width, the bar fills the rest:
                // width 800 and maxX 700 give a bar starting at 700, 100 wide.
                final float maxX = projection.toScreenX( max.x, max.y );

                if (maxX < getWidth()) {
                    rightBar.setPosition( maxX, 0.0f );
                    rightBar.setSize( getWidth() - maxX, getHeight() );
                    rightBar.draw( batch, parentAlpha );
                    rightBar.setTouchable( Touchable.disabled );
                } else {
                    rightBar.setTouchable( Touchable.disabled );
                }

                // And bars
                final float y = projection.toScreenY( min.x, min.y );

                // Top and bottom bars span only the map's clamped horizontal extent: x = 120 and
                // maxX = 700 in an 800-wide group run from 120, 580 wide. The full-height side
                // bars already cover the corners, so this keeps translucent bars from overlapping
                // and darkening corners twice.
                final float left = Math.max( 0, x );
                final float width = Math.min( getWidth(), maxX ) - left;

                // A positive projected y for the top-left corner leaves a strip from the group's
                // bottom up to y, which this bar fills.
                if (y > 0) {
                    bottomBar.setPosition( left, 0.0f );
                    bottomBar.setSize( width, y );
                    bottomBar.draw( batch, parentAlpha );
                    bottomBar.setTouchable( Touchable.disabled );
                } else {
                    bottomBar.setTouchable( Touchable.disabled );
                }

                final float maxY = projection.toScreenY( max.x, max.y );

                // The strip from the bottom-right corner's projected y up to the group height is
                // filled the same way.
                if (maxY < getHeight()) {
                    topBar.setPosition( left, maxY );
                    topBar.setSize( width, getHeight() - maxY );

                    topBar.draw( batch, parentAlpha );
                    topBar.setTouchable( Touchable.disabled );
                } else {
                    topBar.setTouchable( Touchable.disabled );
                }
            }
        }
    }
}
