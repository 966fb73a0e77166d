/*
 * Lets the player tap a vehicle on the map to select it, show a speedometer panel for it and
 * optionally keep the camera centred on it. onExit turns auto-fit on, marks the target tool item
 * active, looks up the SpeedometerPanel actor if it is not yet known and clears the dragging flag.
 * onEnter turns fitting off, deactivates the tool item and closes any open panel. onTapAt fills
 * the shared selection and attaches the panel and its follow-button listener; update closes the
 * panel once the selection is empty, and render recentres the camera each frame while following is
 * on. render and panCamera use dragVehicle without a null check, so onExit must have found the
 * panel first.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.game.ui.SpeedometerPanel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.model.traffic.Selection;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;

public class DragController extends MapTouchController {

    private ToolItem target;
    /**
     * The speedometer panel found in the second world view; it is reused for every selection and
     * is only added to or removed from that view.
     */
    private SpeedometerPanel dragVehicle;
    private final Selection selection = new Selection();
    /**
     * Set by a tap that opens the panel and cleared by update or onExit; update and onEnter only
     * tear the panel down while it is true.
     */
    private boolean dragging;

    /**
     * Flips following on or off when the panel's follow button is clicked; turning it on recentres
     * at once instead of waiting for the next render.
     */
    private final ClickListener dragListener = new ClickListener(){

        @Override
        public void clicked( InputEvent event, float x, float y ) {
            ToolItem button = dragVehicle.getFollowButton();
            button.setActive(!button.isActive());

            if( button.isActive() ) {
                moveCameraTo(selection.get());
            }
        }
    };

    public DragController( MapViewport panel, GameContext game ) {
        super(panel, game);
    }

    @Override
    public void onEnter() {
        editor.fitWorld(false);
        editor.setAutoFit(false);

        if( target != null ) {
            target.setActive(false);
        }

        // The removeListener here pairs with the addListener in onTapAt.
        if( dragging && dragVehicle != null ) {
            editor.getWorldView2().removeActor(dragVehicle);

            editor.getWorldView().select(null);
            dragVehicle.getFollowButton().removeListener(dragListener);
        }

        // With the selection cleared, the next tap on any vehicle counts as a new selection.
        selection.set(null);
    }

    @Override
    public void onExit( Object arg ) {
        editor.fitWorld(true);
        editor.setAutoFit(true);

        // Keeps the last target when no new one is given
        if( arg instanceof ToolItem ) {
            this.target = (ToolItem)arg;
        }
        if( target != null ) {
            target.setActive(true);
        }

        // The lookup runs only while the panel is unknown; later calls keep the same actor.
        if( dragVehicle == null ) {
            dragVehicle = editor.getWorldView2().findActor(SpeedometerPanel.class);
        }
        dragging = false;
    }

    @Override
    public void update(float deltaSeconds) {
        super.update(deltaSeconds);

        // Selection was lost: close the panel and stop following
        if( dragging && !selection.isSet() ) {
            dragging = false;

            editor.getWorldView2().removeActor(dragVehicle);
            editor.getWorldView().select(null);
            dragVehicle.getFollowButton().setActive(false);
        }
    }

    @Override
    public boolean onTapAt( float x, float y ) {
        // The tap is converted from screen to world coordinates before the vehicles in the game
        // are searched; a null result means no vehicle was found.
        Vehicle target = findNearestEnabledRoad(editor.getProjection().screenToWorldX(x, y), editor.getProjection().screenToWorldY(x, y), game.getVehicles(), 50.0F);

        if( target != null ) {
            // Tapping the vehicle that is already selected changes nothing but still consumes the
            // tap.
            if( !selection.isSet() || selection.get() != target ) {
                selection.select(target, true);

                dragVehicle.setSpeedSource(target);
                editor.getWorldView2().addWidget(dragVehicle);
                dragVehicle.getFollowButton().addListener(dragListener);

                editor.getWorldView().select(target);
                dragging = true;
            }

            return true;
        }
        else {
            // Taps that hit no vehicle fall through to the base class tapAt.
            return tapAt(x, y, 1);
        }
    }

    @Override
    public void render(float deltaSeconds) {
        super.render(deltaSeconds);

        // Recentring every frame keeps a moving vehicle in view; either clearing the follow button
        // or losing the selection stops it.
        if( dragVehicle.getFollowButton().isActive() && selection.isSet() ) {
            moveCameraTo(selection.get());
        }
    }

    /**
     * Centres on the midpoint of the front and rear positions when both are set, else on whichever
     * one is set. Example: zoom 2, view width 800, point.x 100 gives an x position of -200 + 400 =
     * 200, which puts that world point at the horizontal centre of the screen.
     */
    private void moveCameraTo( Vehicle target ) {
        if( target != null ) {
            Vector2 point;

            if( target.getFrontPosition() != null && target.getRearPosition() != null ) {
                point = Geometry.midpoint(target.getFrontPosition(), target.getRearPosition());
            }
            else {
                point = target.getFrontPosition() != null ? target.getFrontPosition() : target.getRearPosition();
            }

            editor.getWorldView().setPosition(
                    -point.x * editor.getWorldView().getZoom() + editor.getWidth() / 2.0F,
                    -point.y * editor.getWorldView().getZoom() + editor.getHeight() / 2.0F);

            // Clamping after the move keeps the view within the limits applied by clampView, so a
            // vehicle near the map edge may not end up exactly centred.
            editor.clampView();
        }
    }

    @Override
    protected void panCamera(float screenX, float screenY, float deltaX, float deltaY) {
        // Manual panning turns following off first, otherwise the next render would snap the
        // camera back to the vehicle.
        dragVehicle.getFollowButton().setActive(false);
        super.panCamera(screenX, screenY, deltaX, deltaY);
    }
}
