/*
 * Positions and draws every popup that the GameContext returns, on a layer sized to the whole
 * screen. placePopup turns each anchor into a screen point with the ViewportMapper, divided by the
 * UI scale. It clamps a start position 80 units inside the getWidth() and getHeight() limits and
 * pushes it away from any overlapping obstacle of the optional ObstacleLayer. Finally it calls
 * setPlacement with the screen point as the target, so the connector points back at the anchor.
 * Drawing uses the same popup list after the base screen, and debug mode adds the obstacle
 * rectangles. layoutPopup should run before drawing so the geometry follows the current viewport.
 */
package se.nornevan.software.trafficbuilder.menu.editor;

import com.badlogic.gdx.math.Rectangle;

import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import se.nornevan.software.trafficbuilder.ui.editor.layer.ObstacleLayer;
import se.nornevan.software.trafficbuilder.ui.widgets.ViewportMapper;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class PopupLayouter extends BaseScreen {

    /*----------------------------------------------
    Instance variables
    ----------------------------------------------*/

    private ObstacleLayer popupLayer;
    /**
     * The only source of popups; layout and drawing both read its list, so the same popups that
     * are placed are the ones drawn.
     */
    private final GameContext blopSource;

    /*----------------------------------------------
    Constructor
    ----------------------------------------------*/

    public PopupLayouter(final GameContext gameContext) {
        setPanelVisible(false);

        blopSource = gameContext;
    }

    /*----------------------------------------------
    Methods
    ----------------------------------------------*/

    @Override
    public void resize(float width, float height, float padding) {
        super.resize(width, height, padding);

        // Cover the whole area, placed at the origin
        setSize(width, height);
        setPosition(0, 0);
    }

    /**
     * Optional; while it is null, obstacle avoidance and the debug obstacle boxes are both
     * skipped.
     */
    public void setPopupLayer(ObstacleLayer layer) {
        this.popupLayer = layer;
    }

    public void layoutPopup(MapRenderer mapRenderer, ViewportMapper mapper) {
        layoutAll(blopSource.getShadowPopups(), mapRenderer, mapper);
    }

    /**
     * Each popup is placed on its own, so popups are never pushed away from one another, only from
     * obstacles.
     */
    private void layoutAll(List<? extends ShadowPopup> popups, MapRenderer mapRenderer, ViewportMapper mapper) {
        for (int i = 0; i < popups.size(); i++) {
            placePopup(popups.get(i), mapRenderer, mapper);
        }
    }

    public void placePopup(ShadowPopup popup, MapRenderer mapRenderer, ViewportMapper mapper) {
        // Anchor in screen coordinates
        final float sourceX = mapper.toScreenX(popup.getAnchorX(), popup.getAnchorY()) / Game.getInstance().getUiScale();
        final float sourceY = mapper.toScreenY(popup.getAnchorX(), popup.getAnchorY()) / Game.getInstance().getUiScale();
        popup.setVisible(!isInsideScreen(sourceX, sourceY));
        popup.setVisible(true);

        if (popup.isVisible()) {
            // The popup starts 100 units below the anchor's y and is then clamped to
            // 80..getHeight()-80; for example, a sourceY of 150 gives 50, which is raised to 80.
            float newY = sourceY - 100;
            // x follows the anchor's x but stays within 80..getWidth()-80; anchors left of 80 keep
            // this default of 80.
            float newX = 80f;
            if (newY < 80) {
                newY = 80;
            } else if (newY > getHeight() - 80) {
                newY = getHeight() - 80;
            }

            if (!(sourceX < 80)) {
                if (sourceX > getWidth() - 80) {
                    newX = getWidth() - 80;
                } else {
                    newX = sourceX;
                }
            }

            popup.setSize(1, 1);
            popup.setPosition(newX, newY);

            // Avoid obstacles
            if (popupLayer != null) {
                List<Rectangle> obstacles = popupLayer.getObstacles();
                for (int i = 0, s = obstacles.size(); i < s; i++) {
                    Rectangle obstacle = obstacles.get(i);
                    // For every overlapping obstacle, the smaller of the two offsets picks the
                    // axis, and newX or newY is set 50 units past the obstacle's edge on that
                    // axis.
                    if (overlaps(obstacle, popup)) {
                        // Decide axis
                        final float horizontalOffset = !(obstacle.getX() > popup.getX()) &&
                                !(obstacle.getX() + obstacle.getWidth() >= getWidth()) ?
                                (obstacle.getX() + obstacle.getWidth() - popup.getX()) :
                                (popup.getX() + popup.getWidth() - obstacle.getX());

                        final float verticalOffset = !(obstacle.getY() > popup.getY()) ?
                                obstacle.getY() + obstacle.getHeight() - popup.getY() :
                                popup.getY() + popup.getHeight() - obstacle.getY();

                        if (horizontalOffset < verticalOffset) {
                            // Same row
                            if ((obstacle.getX() > popup.getX()) || (obstacle.getX() + obstacle.getWidth() >= getWidth())) {
                                // Move left
                                newX = obstacle.getX() - popup.getWidth() - 50;
                            } else {
                                // Move right
                                newX = obstacle.getX() + obstacle.getWidth() + 50;
                            }
                        } else {
                            // Same column
                            if (obstacle.getY() > popup.getY()) {
                                // Move down
                                newY = obstacle.getY() - popup.getHeight() - 50;
                            } else {
                                // Move up
                                newY = obstacle.getY() + obstacle.getHeight() + 50;
                            }
                        }
                    }

                }
            }

            // The anchor is passed through unchanged, while the screen point becomes the target
            // that the connector runs to.
            popup.setPlacement(newX, newY, popup.getAnchorX(), popup.getAnchorY(), sourceX, sourceY);
        }
    }

    /**
     * Each obstacle is grown by 50 on every side, and touching counts: an obstacle edge at 100
     * against a popup edge at 55 overlaps, because 100 - 50 <= 55.
     */
    private boolean overlaps(Rectangle obs, ShadowPopup popup) {
        return obs.getX() - 50 <= popup.getX() + popup.getWidth() && obs.getX() + obs.getWidth() + 50 >= popup.getX()
                && obs.getY() - 50 <= popup.getY() + popup.getHeight() && obs.getY() + obs.getHeight() + 50 >= popup.getY();
    }

    /**
     * The bounds are strict, so a point lying exactly on 0, getWidth() or getHeight() counts as
     * outside.
     */
    private boolean isInsideScreen(float sourceX, float sourceY) {
        return (sourceX > 0 && sourceY > 0 && sourceX < getWidth() && sourceY < getHeight());
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // The base screen draws first, so the popups appear on top of it.
        super.draw(batch, parentAlpha);

        drawPopups(blopSource.getShadowPopups(), batch, parentAlpha);

        // The obstacle rectangles are drawn as filled boxes only while Game.debugDraw is set and a
        // popup layer exists.
        if (Game.debugDraw) {
            if (popupLayer != null) {
                batch.setColor(1, 0,0, 0.5f);
                List<Rectangle> obs = popupLayer.getObstacles();
                for (int i = 0; i < obs.size(); i++) {
                    final Rectangle o = obs.get(i);

                    batch.draw(Assets.getInstance().solidRegion, o.x, o.y, o.width, o.height);
                }
            }
        }
    }

    private void drawPopups(List<? extends ShadowPopup> popups, com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        for (int i = 0; i < popups.size(); i++) {
            popups.get(i).draw(batch, parentAlpha);
        }
    }

}
