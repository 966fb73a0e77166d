/*
 * Base map view: a group that owns the map renderer and keeps its zoom and pan in step with the
 * map bounds and the group size. fitWorld sets a starting zoom, centres the map origin, then calls
 * notifyViewChanged and clampView. Those two act only while autoFit is on and the map settings are
 * dirty. Each clampView ends in sortAndRefresh, which turns the renderer's pan and zoom into a
 * visible world rectangle for overlays and vehicles, then refreshes the route layer.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.Comparator;

import se.nornevan.software.trafficbuilder.game.ui.editor.RouteLayer;
import se.nornevan.software.trafficbuilder.game.ui.editor.RouteNode;
import se.nornevan.software.trafficbuilder.game.view.Projection;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.game.widget.MapControl;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;

public abstract class MapViewport extends BaseGroup implements MapControl {
    protected final MapRenderer worldView;

    // Models
    protected final GameContext gameState;

    /**
     * Found lazily by refreshRoutes and kept once found.
     */
    private RouteLayer routeLayer;

    /**
     * Off by default; while off, clampView and notifyViewChanged leave zoom and position alone.
     */
    private boolean autoFit = false;

    public MapViewport( GameContext gameState ) {
        setClip( false );

        this.gameState = gameState;

        worldView = new MapRenderer( gameState );
        addActor( worldView );
    }

    @Override public void layoutChildren() {
        super.layoutChildren();

        // Differences are read before setViewSize; moving by half keeps the centre fixed, e.g. a
        // renderer 800 wide in a group now 1000 wide gives dx = -200 and a move of +100.
        final float dx = worldView.getWidth() - getWidth();
        final float dy = worldView.getHeight() - getHeight();

        worldView.setViewSize( getWidth(), getHeight() );
        worldView.moveBy( -dx / 2, -dy / 2 );
    }

    public void fitWorld( boolean useMaxForFit ) {
        getWorldView().setPosition( 0, 0 );

        // A negative scale selects the stored zoom level; otherwise the shorter side (or the
        // longer with useMaxForFit) is divided by scale: 1200 by 800 with scale 400 gives 2.
        if (gameState.getMapSettings().getScale() < 0) {
            getWorldView().setZoom(gameState.getMapSettings().getZoomLevel());
        } else {
            final float min = (useMaxForFit) ? Math.max(getWidth(), getHeight()) : Math.min(getWidth(), getHeight());
            getWorldView().setZoom(min / gameState.getMapSettings().getScale());
        }

        // With the renderer reset to 0, 0 above, the position set below moves this projected
        // origin to mid-view, e.g. x = 300 on a 1000-wide view puts the renderer at 200.
        final float x = getProjection().toScreenX(
                gameState.getMapSettings().getOriginX(), gameState.getMapSettings().getOriginY());

        final float y = getProjection().toScreenY(
                gameState.getMapSettings().getOriginX(), gameState.getMapSettings().getOriginY());

        // Keep center
        getWorldView().setPosition(-x + getWidth() / 2, -y + getHeight() / 2);

        // Zoom may be raised and the position clamped only after centring, so with autoFit on the
        // map bounds override the centred origin.
        notifyViewChanged();
        clampView();
    }

    public void clampView() {
        if (gameState.getMapSettings().isDirty()) {
            if (autoFit) {
                notifyViewChanged();

                final Vector2 min = gameState.getMapSettings().getTopLeft();
                final Vector2 max = gameState.getMapSettings().getBottomRight();

                final float x = getProjection().toScreenX( min.x, min.y );
                final float y = getProjection().toScreenY( min.x, min.y );
                final float maxX = getProjection().toScreenX( max.x, max.y );
                final float maxY = getProjection().toScreenY( max.x, max.y );
                final float dx = maxX - x;
                final float dy = maxY - y;

                // If the left edge is inside the view or the right edge falls short, a narrower
                // map is centred and a wider one is pulled flush to the side with the gap. Width
                // 1000, x = 100, maxX = 700: dx = 600, the renderer moves by -100 + 200, and the
                // map spans 200 to 800.
                if (x > 0) {
                    if (dx < getWidth()) {
                        getWorldView().setX( (getWorldView().getX() - x) + (getWidth() - dx) / 2 );
                    } else {
                        getWorldView().setX( getWorldView().getX() - x );
                    }
                } else if (maxX < getWidth()) {
                    if (dx < getWidth()) {
                        getWorldView().setX( (getWorldView().getX() - x) + (getWidth() - dx) / 2 );
                    } else {
                        getWorldView().setX( getWorldView().getX() - (maxX - getWidth()) );
                    }
                }

                // Vertically the same rules apply with y, maxY and the group height.
                if (y > 0) {
                    if (dy < getHeight()) {
                        getWorldView().setY( (getWorldView().getY() - y) + (getHeight() - dy) / 2 );
                    } else {
                        getWorldView().setY( getWorldView().getY() - y );
                    }
                } else if (maxY < getHeight()) {
                    if (dy < getHeight()) {
                        getWorldView().setY( (getWorldView().getY() - y) + (getHeight() - dy) / 2 );
                    } else {
                        getWorldView().setY( getWorldView().getY() - (maxY - getHeight()) );
                    }
                }
            }
        }

        sortAndRefresh();
    }

    public void notifyViewChanged() {
        if (gameState.getMapSettings().isDirty()) {
            if (autoFit) {
                final Vector2 min = gameState.getMapSettings().getTopLeft();
                final Vector2 max = gameState.getMapSettings().getBottomRight();

                final float x = min.x;
                final float y = min.y;
                final float maxX = max.x;
                final float maxY = max.y;
                final float dx = maxX - x;
                final float dy = maxY - y;
                // Zoom at which the whole map bounds just fit: a 2000 by 1000 map in a 1000 by 800
                // view gives max(2, 1.25) = 2, so zoom 0.5.
                final float zoom = 1.0f / Math.max( dx / getWidth(), dy / getHeight() );

                // Only raises the zoom, so the view cannot zoom out past that fit.
                if (getWorldView().getZoom() < zoom) {
                    getWorldView().setZoom( zoom );
                }
            }
        }
    }

    public void sortAndRefresh() {
        {
            // Renderer offset and size divided by zoom give the visible world rectangle: x = -400
            // at zoom 2 gives x1 = 200.
            final float x1 = -getWorldView().getX() / getWorldView().getZoom();
            final float y1 = -getWorldView().getY() / getWorldView().getZoom();
            final float width = getWorldView().getWidth() / getWorldView().getZoom();
            final float height = getWorldView().getHeight() / getWorldView().getZoom();

            for (int i = 0; i < gameState.getOverlays().size(); i++) {
                OverlayBase item = gameState.getOverlays().get( i );
                item.updateOnScreen( x1, y1, width, height );
            }


            for (int i = 0; i < gameState.getVehicles().size(); i++) {
                Vehicle item = gameState.getVehicles().get( i );
                item.setBounds( x1, y1, width, height );
            }

            // Runs after overlays and vehicles have the new visible rectangle.
            gameState.updateEntities();
        }

        // Notify changed state
        worldView.updateBounds();

        // Refresh routes
        refreshRoutes();
    }

    public void refreshRoutes() {
        // sort
        gameState.getRouteNodes().sort( Comparator.comparingInt( RouteNode::getOrder ) );

        if (routeLayer == null) {
            // Stays null, and is looked up again on the next call, while no RouteLayer is found.
            routeLayer = getWorldView2().findActor( RouteLayer.class );
        }

        if (routeLayer != null) {
            routeLayer.updateView( getWorldView(), getProjection() );
        }
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public MapRenderer getWorldView() {
        return worldView;
    }

    public Projection getProjection() {
        return worldView.getProjection();
    }

    /**
     * The screen host laid over the map: the first ScreenStage child (GameScreen's screen
     * manager), or null while none is added. DebugScreen answers its own layer screen.
     */
    public ScreenStage getWorldView2() {
        for (int i = 0; i < getChildren().size; i++) {
            if (getChildren().get( i ) instanceof ScreenStage) {
                return (ScreenStage) getChildren().get( i );
            }
        }
        return null;
    }

    /** True while the view is held for a map that is still being made ready behind it. */
    private boolean locked;

    /** The map view that a screen built on this viewport shows: the screen itself. */
    public MapViewport getViewport() {
        return this;
    }

    /** Lets touches reach the map, or keeps them to the panels laid over it. */
    public void setTouchEnabled(boolean enabled) {
        setTouchable(enabled ? com.badlogic.gdx.scenes.scene2d.Touchable.enabled
                : com.badlogic.gdx.scenes.scene2d.Touchable.childrenOnly);
    }

    /**
     * Holds the view while a map is made ready behind it; the state that holds it lets it go. A
     * held view draws no map, since the map may be half loaded by another thread.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        worldView.setVisible(!locked);
    }

    public boolean isLocked() {
        return locked;
    }
}
