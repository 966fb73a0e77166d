/*
 * Runs one simulation tick for a map screen: each update advances road node states, vehicle
 * motion, overlays, particles and the simulation clock, and builds ambient sound levels from how
 * near moving vehicles sit to the middle of the view. A quarter-second pass turns long waits at
 * nodes and stuck vehicles into pooled fading markers, kept in the game's popup map, that sound a
 * horn as their fade crosses fixed steps. Collisions found by checkCollisions go through
 * handleCollision and registerVehicle, which crash each vehicle once, attach a pooled waypoint and
 * may block every node. updateEffects later fades the crash marker and removes the vehicle once
 * that waypoint finishes. updateEffects, updatePopups and checkCollisions are not run by update
 * itself.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.sound.AmbientSoundMixer;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundEffect;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.menu.editor.PopupLayouter;
import se.nornevan.software.trafficbuilder.menu.editor.ShadowPopup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.world.effect.Effect;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.particles.Particle;
import se.nornevan.software.trafficbuilder.pool.PoolRegistry;
import se.nornevan.software.trafficbuilder.world.schedule.TaskScheduler;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.Waypoint;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PhysicsVehicle;
import se.nornevan.software.trafficbuilder.model.road.train.Train;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.lane.Car2;
import se.nornevan.software.trafficbuilder.world.traffic.vehicles.ProximityVehicle;
import se.nornevan.software.trafficbuilder.lane.StoppableVehicle;
import se.nornevan.software.trafficbuilder.lane.Truck;

public abstract class AbstractSimulationScreen extends MapTouchController {

    /**
     * Translucent red tint (alpha 0.2) shared by every wait marker this screen creates.
     */
    private static final Color MARKER_COLOR = new Color(1.0f, 0.0f, 0.0f, 0.2f);
    /**
     * May be null; every layoutPopup call checks for null first, so markers are still created
     * without it and just skip layout.
     */
    protected PopupLayouter mapRenderer;
    private float frameTimer = 0;
    /**
     * Seconds since the last wait-marker pass; reset to zero, not reduced by 0.25, so leftover
     * time is dropped.
     */
    private float slowTimer = 0;
    /**
     * Seconds since the last sort and refresh, reset the same way.
     */
    private float secondTimer = 0;
    /**
     * One reused Bounds, overwritten for each vehicle in updateVisibleVehicles so the visibility
     * scan allocates nothing.
     */
    private final BoundingBox visibleArea = new BoundingBox();
    /**
     * When false, update computes no vehicle sound volumes, plays no ambience and leaves the mixer
     * levels unapplied.
     */
    protected boolean statsEnabled = true;

    public AbstractSimulationScreen(MapViewport screen, GameContext game) {
        super(screen, game);
    }

    @Override
    public void update(float deltaInSeconds) {
        super.update(deltaInSeconds);

        // Levels are reset here and applied only near the end of the tick, so each tick's ambient
        // mix is rebuilt from scratch.
        AmbientSoundMixer.getInstance().setProjection(this.editor.getProjection());
        AmbientSoundMixer.getInstance().resetLevels();

        frameTimer += deltaInSeconds;
        if (frameTimer >= 0.33f) {
            frameTimer = 0;
            for (int i = 0; i < game.getConnectors().size(); i++) {
                game.getConnectors().get(i).resetCache();
            }
            for (int i = 0; i < game.getVehicles().size(); i++) {
                Vehicle vehicle = game.getVehicles().get(i);
                if (!vehicle.isFinished()) {
                    vehicle.move();
                }
            }
        }

        // All node states are updated in one pass and committed in a second, so no commit happens
        // until every node's update has run.
        for (int i = 0; i < game.getRoadNodes().size(); i++) {
            RoadNode node = game.getRoadNodes().get(i);
            node.getState().update(deltaInSeconds);
        }
        for (int i = 0; i < game.getRoadNodes().size(); i++) {
            RoadNode node = game.getRoadNodes().get(i);
            node.getState().commit();
        }

        // Wall-clock start for the vehicle update time sent to the statistics below.
        long timeInMs = System.currentTimeMillis();

        // carsDB and trainsDB are sums over all vehicles, while workDistance keeps only the
        // loudest working machine.
        float carsDB = 0;
        float trainsDB = 0;
        float workDistance = 0;

        for (int i = 0; i < game.getVehicles().size(); i++) {
            Vehicle vehicle = game.getVehicles().get(i);

            // Crashed vehicles neither move nor add sound, but their animation still advances
            // below.
            if (!vehicle.isFinished()) {

                vehicle.syncPosition();
                vehicle.planAhead(deltaInSeconds);
                vehicle.updatePhysics(deltaInSeconds);

                if (statsEnabled) {
                    if (vehicle instanceof ProximityVehicle && ((ProximityVehicle) vehicle).isWorking()) {
                        // A working ProximityVehicle takes the max rather than adding, so ten
                        // machines in view are no louder than the nearest one.
                        float v = getVisibilityAt(vehicle.getX(), vehicle.getY());
                        if (v > workDistance) {
                            workDistance = v;
                        }
                    } else if (vehicle instanceof Train) {
                        // Volume grows with speed: a train at visibility 0.5 moving at speed 100
                        // gives 0.5 * 0.5 = 0.25, then scaled by the current zoom.
                        float vol = getVisibilityAt(vehicle.getX(), vehicle.getY()) * (vehicle.getSpeed() / 200.0f);
                        if (vol > 0) {
                            trainsDB += vol * editor.getWorldView().getZoom();
                        }
                    } else if (vehicle instanceof StoppableVehicle) {
                        float vol = getVisibilityAt(vehicle.getX(), vehicle.getY()) * (vehicle.getSpeed() / 200.0f);
                        if (vol > 0) {
                            // Cars use the same speed rule with an extra 0.05 factor, so about
                            // twenty cars match one train at equal speed and position.
                            carsDB += vol * 0.05f * editor.getWorldView().getZoom();
                        }
                    }
                }
            }
            // Runs for every vehicle, crashed or not.
            vehicle.step(deltaInSeconds);
        }

        if (statsEnabled) {
            game.getTrafficAmbience().setVolume(carsDB);
            SoundSettings.getInstance().play(SoundSettings.TRAIN_AMBIENCE, trainsDB);
            SoundSettings.getInstance().play(SoundSettings.WORK_AMBIENCE, workDistance);
        }

        // Covers the vehicle loop and the sound calls, in whole milliseconds.
        Game.getInstance().getStats().addUpdateSample(System.currentTimeMillis() - timeInMs);

        for (int i = 0; i < game.getOverlays().size(); i++) {
            OverlayBase overlay = game.getOverlays().get(i);
            overlay.update(deltaInSeconds);
        }

        // update particle effects
        for (int i = 0; i < game.getParticles().size(); ) {
            // The index only advances when nothing is removed, since remove(i) shifts the next
            // particle into slot i; recycle runs before removal.
            Particle particle = game.getParticles().get(i);
            particle.update(deltaInSeconds);
            if (particle.isExpired()) {
                particle.recycle();
                game.getParticles().remove(i);
            } else {
                i++;
            }
        }

        // ~each 1/4 of a second
        slowTimer += deltaInSeconds;
        if (slowTimer >= 0.25f) {
            slowTimer = 0;
            // Always passes 1.0, so the marker thresholds stay fixed however long the interval
            // actually was.
            toWorldDistance(1.0f);
        }

        // refresh once per second, or immediately when requested
        secondTimer += deltaInSeconds;
        // A pending sort request skips the one-second wait and resets the timer too.
        if (secondTimer >= 1.0f || game.isSortRequested()) {
            secondTimer = 0;
            editor.sortAndRefresh();
        }

        game.getSimulationClock().advance(deltaInSeconds);

        Assets.getInstance().update(deltaInSeconds);

        if (statsEnabled) {
            AmbientSoundMixer.getInstance().applyLevels();
        }

        updateVisibleVehicles();
    }

    // get volume scalar in 0..1 range for any point within view (with some outset)
    private float getVisibilityAt(float x, float y) {
        // The world point is shifted by 80 on both axes before projection and the view is widened
        // by 160, so the result is 0 outside that widened box and falls off linearly from its
        // centre.
        float outset = 80.0f;
        x += outset;
        y += outset;

        float worldVisibilityOutset = 160.0f;
        float w = editor.getWidth() + worldVisibilityOutset;
        float h = editor.getHeight() + worldVisibilityOutset;
        float capX = w / 2.0f;
        float capY = h / 2.0f;

        float projX = editor.getProjection().toScreenX(x, y);
        float projY = editor.getProjection().toScreenY(x, y);

        if (projX < 0 || projX > w || projY < 0 || projY > h) {
            return 0.0f;
        }

        // Example: editor width 800 gives w = 960 and capX = 480; projX = 240 gives xFactor 0.5,
        // and with projY at its centre the result is 0.5 * 1 = 0.5.
        float xFactor = Math.abs(projX - capX) / capX;
        float yFactor = Math.abs(projY - capY) / capY;
        return (1.0f - xFactor) * (1.0f - yFactor);
    }

    // show fading markers on nodes and vehicles that have been waiting for a while
    protected void toWorldDistance(float timeDistanceInSeconds) {
        // With the 1.0 passed from update, markers appear at a wait of 18, reach full fade at 18 +
        // 33 = 51, and the hooks fire above 51.
        float rangeInMeter = 33f * timeDistanceInSeconds;
        float offscreenInMeter = 18f * timeDistanceInSeconds;

        for (int i = 0; i < game.getRoadNodes().size(); i++) {
            RoadNode node = game.getRoadNodes().get(i);
            RoadSegmentState state = node.getState();
            ShadowPopup popup = game.getPopupMap().get(state);

            // Called on every pass while the wait stays above the limit, not just once when it is
            // crossed.
            if (state.getWaitTime() > rangeInMeter + offscreenInMeter) {
                onEntityEvent(node, state);
            }

            if (state.getWaitTime() >= offscreenInMeter) {
                // A marker is created only once per node state and found again through the popup
                // map keyed by that state.
                if (popup == null) {
                    // A waiting PhysicsVehicle gets its own marker texture; any other waiting
                    // vehicle, or none, gets the plain one.
                    com.badlogic.gdx.graphics.g2d.TextureRegion texture = state.getWaitingVehicle() instanceof PhysicsVehicle
                            ? Assets.getInstance().physicsWaitMarker
                            : Assets.getInstance().waitMarker;

                    popup = PoolRegistry.getInstance().getSparkPool().acquire();
                    popup.setImage(texture, MARKER_COLOR);
                    popup.setBounds(node.x, node.y, 0.0f, 0.0f);
                    game.addPopup(popup);
                    game.getPopupMap().put(state, popup);

                    if (mapRenderer != null) {
                        mapRenderer.placePopup(popup, editor.getWorldView(), editor.getProjection());
                    }
                }
                float oldFadeOut = popup.getFillRatio();
                // Example: a wait of 34.5 gives (34.5 - 18) / 33 = 0.5; the value is not clamped,
                // so waits past 51 go above 1.
                float newFadeout = (state.getWaitTime() - offscreenInMeter) / rangeInMeter;
                flashMarkerAtThreshold(popup.getX(), popup.getY(), oldFadeOut, newFadeout, resolveMarkerType(state));
                popup.setFillRatio(newFadeout);
            } else {
                // Once the wait drops below 18 the marker leaves both the map and the popup list
                // before going back to its pool.
                if (popup != null) {
                    game.getPopupMap().remove(state);
                    game.getShadowPopups().remove(popup);
                    popup.release();
                }
            }
        }

        // When no crash waypoints exist, stuck vehicles out of view are released further down.
        boolean startAudibleOnly = game.getWaypoints().isEmpty();
        for (int i = 0; i < game.getVehicles().size(); i++) {
            Vehicle vehicle = game.getVehicles().get(i);
            ShadowPopup popup = game.getPopupMap().get(vehicle);
            boolean visible = editor.getWorldView().isItemVisible(vehicle, 30);

            // Stuck vehicles get markers only while within 30 of the visible area; leaving the
            // view releases the marker through the outer else.
            if (vehicle.isStuck() && visible) {
                if (vehicle.getWaitTime() > rangeInMeter + offscreenInMeter) {
                    onVehicleHidden(vehicle);
                }
                if (vehicle.getWaitTime() >= offscreenInMeter) {
                    if (popup == null) {
                        popup = PoolRegistry.getInstance().getSparkPool().acquire();
                        popup.setImage(Assets.getInstance().waitMarker, MARKER_COLOR);
                        popup.setBounds(vehicle.getFrontPosition().x, vehicle.getFrontPosition().y, 0.0f, 0.0f);
                        game.addPopup(popup);
                        game.getPopupMap().put(vehicle, popup);
                    }
                    float oldFadeOut = popup.getFillRatio();
                    float newFadeout = (vehicle.getWaitTime() - offscreenInMeter) / rangeInMeter;
                    flashMarkerAtThreshold(popup.getX(), popup.getY(), oldFadeOut, newFadeout, markerTypeOf(vehicle));
                    // Unlike node markers, vehicle markers follow the vehicle and are laid out
                    // again on every pass.
                    popup.setBounds(vehicle.getX(), vehicle.getY(), 0.0f, 0.0f);
                    popup.setFillRatio(newFadeout);
                    if (mapRenderer != null) {
                        mapRenderer.placePopup(popup, editor.getWorldView(), editor.getProjection());
                    }
                } else {
                    if (popup != null) {
                        game.getPopupMap().remove(vehicle);
                        game.getShadowPopups().remove(popup);
                        popup.release();
                    }
                }
            } else {
                if (popup != null) {
                    game.getPopupMap().remove(vehicle);
                    game.getShadowPopups().remove(popup);
                    popup.release();
                }
            }

            // Runs after marker handling, so an unstuck vehicle's marker (already released above
            // as not visible) never lingers.
            if (vehicle.isStuck() && startAudibleOnly && !visible) {
                vehicle.reset();
            }
        }
    }

    private SoundEffect resolveMarkerType(RoadSegmentState state) {
        return markerTypeOf(state.getWaitingVehicle());
    }

    /**
     * Anything not a Train, Truck or Car2, including null from a state with no waiting vehicle,
     * yields null and plays nothing.
     */
    private SoundEffect markerTypeOf(Vehicle vehicle) {
        if (vehicle instanceof Train) {
            return SoundSettings.TRAIN_HORN;
        } else if (vehicle instanceof Truck) {
            return SoundSettings.TRUCK_HORN;
        } else if (vehicle instanceof Car2) {
            return SoundSettings.CAR_HORN;
        } else {
            return null;
        }
    }

    private void flashMarkerAtThreshold(float px, float py, float oldFice, float newFace, SoundEffect markerType) {
        // Fade steps at which a horn sounds; the parameter names are kept as they stand.
        float visibile = 0.4f;
        float semiVisibile = 0.6f;
        float invisibile = 0.8f;

        if (markerType != null) {
            // A step fires when old <= step < new, i.e. only on a rise past it: old 0.35 and new
            // 0.45 cross 0.4 and play once, while a falling fade never plays.
            if ((visibile >= oldFice && visibile < newFace)
                    || (semiVisibile >= oldFice && semiVisibile < newFace)
                    || (invisibile >= oldFice && invisibile < newFace)) {

                // Horn volume uses the marker's position, so off-view markers sound at zero.
                SoundSettings.getInstance().play(markerType, getVisibilityAt(px, py));
            }
        }
    }

    protected void updateEffects(float deltaInSeconds) {
        // Walks crash waypoints with a manual index so finished ones can be removed in place.
        for (int i = 0; i < game.getWaypoints().size(); ) {
            Waypoint waypoint = game.getWaypoints().get(i);
            waypoint.advance(deltaInSeconds);

            ShadowPopup popup = game.getPopupMap().get(waypoint);

            // A finished waypoint releases its crash marker, releases and drops its vehicle, then
            // itself; the index stays put because remove(i) shifts the list.
            if (waypoint.isAvailable()) {
                if (popup != null) {
                    game.getPopupMap().remove(waypoint);
                    game.getShadowPopups().remove(popup);
                    popup.release();
                }
                waypoint.getSignal().removeFromRoute();
                game.getVehicles().remove(waypoint.getSignal());
                game.getWaypoints().remove(i);
            } else {
                if (popup != null) {
                    // The crash marker fades out as the waypoint progresses, from 1 at progress 0
                    // to 0 at progress 1, and tracks the vehicle's position.
                    popup.setFillRatio(1.0f - waypoint.getProgress());
                    popup.setBounds(waypoint.getSignal().getX(), waypoint.getSignal().getY(), 0.0f, 0.0f);
                    if (mapRenderer != null) {
                        mapRenderer.placePopup(popup, editor.getWorldView(), editor.getProjection());
                    }
                }

                i++;
            }
        }
    }

    protected void updatePopups(float deltaInSeconds) {
        // Advances text effects and drops finished ones; the index only moves past effects that
        // stay.
        for (int i = 0; i < game.getEffects().size(); ) {
            Effect effect = game.getEffects().get(i);
            effect.update(deltaInSeconds);

            if (effect.isFinished()) {
                game.getEffects().remove(i);
            } else {
                i++;
            }
        }
    }

    @Override
    public void render(float deltaInSeconds) {
        super.render(deltaInSeconds);

        // Arrival is checked after the parent's vehicle update, and onVehicleDestroyed runs before
        // the vehicle leaves the list.
        for (int i = 0; i < game.getVehicles().size(); ) {
            Vehicle vehicle = game.getVehicles().get(i);
            vehicle.tick(deltaInSeconds);

            if (vehicle.isAtEndOfRoute()) {
                onVehicleDestroyed(vehicle);
                game.getVehicles().remove(i);
            } else {
                i++;
            }
        }

        // The scheduler advances once per call, after arrivals are removed.
        TaskScheduler.getInstance().update(deltaInSeconds);
    }

    // collect the vehicles inside the current view, with a margin
    protected void updateVisibleVehicles() {
        // View rectangle in world units with a 100 margin on each side: offsetX -500 at zoom 2
        // gives x = 250 - 100 = 150, and width 800 gives 400 + 200 = 600.
        float x = -editor.getWorldView().getX() / editor.getWorldView().getZoom() - 100.0f;
        float y = -editor.getWorldView().getY() / editor.getWorldView().getZoom() - 100.0f;
        float w = editor.getWorldView().getWidth() / editor.getWorldView().getZoom() + 200.0f;
        float h = editor.getWorldView().getHeight() / editor.getWorldView().getZoom() + 200.0f;
        // The list is rebuilt from empty each tick, so vehicles that left the view drop out at
        // once.
        game.getVisibleVehicles().clear();
        for (int i = 0; i < game.getVehicles().size(); i++) {
            Vehicle vehicle = game.getVehicles().get(i);
            visibleArea.setCorners(vehicle.getFrontPosition(), vehicle.getRearPosition());
            if (visibleArea.intersects(x, y, w, h)) {
                game.getVisibleVehicles().add(vehicle);
            }
        }
    }

    @Override
    public void onZoom(float x, float y, float w, float h) {
    }

    protected void checkCollisions(float deltaInSeconds) {
        if (game.getMapSettings().getRules().isCollisionsEnabled()) {

            // check node vehicles
            for (int i = 0; i < game.getActiveConnectors().size(); i++) {
                Connector connector = game.getActiveConnectors().get(i);

                // Pairs the vehicles on a junction connector's two crossing lanes; either array may
                // be null or hold null slots.
                Vehicle[] fromVehicles = connector.getNorthSouthVehicles();
                Vehicle[] toVehicles = connector.getEastWestVehicles();

                if (fromVehicles != null && toVehicles != null) {
                    for (int a = 0; a < fromVehicles.length; a++) {
                        for (int b = 0; b < toVehicles.length; b++) {
                            Vehicle vA = fromVehicles[a];
                            Vehicle vB = toVehicles[b];
                            // Both must be present, collidable, uncrashed and distinct before
                            // their hitboxes are tested.
                            if (vA != null && vA.isCollidable() && !vA.isFinished() && vB != null && vB.isCollidable() && !vB.isFinished() && vA != vB && vA.getTransform(false).intersects(vB.getTransform(false))) {
                                handleCollision(vA, vB);
                            }
                        }
                    }
                }
            }

            // check pairs of collidable vehicles
            for (int a = 0; a < game.getVehicles().size(); a++) {
                Vehicle vA = game.getVehicles().get(a);
                if (vA.isCollidable()) {

                    // check near vehicles
                    for (int b = a + 1; b < game.getVehicles().size(); b++) {
                        Vehicle vB = game.getVehicles().get(b);

                        // This pass only tests pairs where exactly one vehicle is already crashed,
                        // on overlapping layers and within 2 in elevation.
                        if (vB.isCollidable() && vB.getLayer().overlaps(vA.getLayer()) && vA.isFinished() ^ vB.isFinished()) {
                            if (Math.abs(vA.getElevation() - vB.getElevation()) < 2) {
                                if (vA.getTransform(false).intersects(vB.getTransform(false))) {
                                    handleCollision(vA, vB);
                                }
                            }
                        }
                    }

                    // check proximity vehicles
                    if (vA.getCurrentSegment().allowsSideCollisions()) {
                        for (int b = 0; b < vA.getNearbyVehicles().size(); b++) {
                            Vehicle vB = vA.getNearbyVehicles().get(b);

                            if (vB.isCollidable() && vB.getLayer().overlaps(vA.getLayer()) && !vA.isFinished() && !vB.isFinished()) {
                                if (Math.abs(vA.getElevation() - vB.getElevation()) < 2) {
                                    if (vA.getTransform(false).intersects(vB.getTransform(false))) {
                                        handleCollision(vA, vB);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected void handleCollision(Vehicle vA, Vehicle vB) {
        // Example: combined speeds that convert to more than 40 km/h play the heavy crash; 40 or
        // less plays the light one, both scaled by vA's visibility.
        double kmh = Units.toKmh(vA.getSpeed() + vB.getSpeed());
        if (kmh > 40) {
            SoundSettings.getInstance().play(SoundSettings.CRASH_HEAVY, getVisibilityAt(vA.getX(), vA.getY()));
        } else {
            SoundSettings.getInstance().play(SoundSettings.CRASH_LIGHT, getVisibilityAt(vA.getX(), vA.getY()));
        }

        // Both vehicles are registered before collideWith runs, so each is marked crashed before
        // either collision response.
        registerVehicle(vA);
        registerVehicle(vB);

        vA.collideWith(vB);
        vB.collideWith(vA);
    }

    protected void registerVehicle(Vehicle vehicle) {
        // The crashed check makes this run at most once per vehicle, even when several collisions
        // hit it in one pass.
        if (!vehicle.isFinished()) {
            vehicle.createBody(game);

            // The pooled waypoint drives the vehicle's removal in updateEffects once it finishes.
            Waypoint waypoint = PoolRegistry.getInstance().getPathPool().acquire();
            waypoint.setSignal(vehicle);
            game.getWaypoints().add(waypoint);

            // Only surface vehicles get a visible crash marker; others still get a waypoint.
            if (vehicle.getLayer().isSurface()) {
                ShadowPopup popup = PoolRegistry.getInstance().getSparkPool().acquire();
                popup.setImage(Assets.getInstance().crashMarker);
                popup.setFillRatio(1.0f);
                popup.setBounds(vehicle.getX(), vehicle.getY(), 0.0f, 0.0f);
                // Keyed by the waypoint, not the vehicle, so updateEffects can find and fade this
                // marker.
                game.getPopupMap().put(waypoint, popup);
                game.addPopup(popup);

                if (mapRenderer != null) {
                    mapRenderer.placePopup(popup, editor.getWorldView(), editor.getProjection());
                }
            }

            // When this game option is on, any crash blocks every road node that is not already
            // blocked.
            if (Game.getInstance().isBlockNodesOnCrash()) {
                for (int i = 0; i < game.getRoadNodes().size(); i++) {
                    RoadSegmentState state = game.getRoadNodes().get(i).getState();
                    if (!state.isBlocked()) {
                        state.block();
                    }
                }
            }
        }
    }

    protected void showVehicleMessage(Vehicle vehicle, String message, Color color, boolean urgent) {
        showTextPopup(vehicle.getFrontPosition().x, vehicle.getFrontPosition().y, message, color, urgent);
    }

    protected void showTextPopup(float x, float y, String message, Color color, boolean urgent) {
        // The text effect comes from a pool and is advanced and dropped by updatePopups once
        // finished.
        Effect effect = PoolRegistry.getInstance().getTrackPool().acquire();
        effect.setText(message);
        effect.setPosition(x, y);
        effect.setColor(color);

        // Urgent messages use a separate sound; volume follows the message's position in view.
        SoundSettings.getInstance().play(urgent ? SoundSettings.MESSAGE_URGENT : SoundSettings.MESSAGE_NORMAL, getVisibilityAt(x, y));

        game.getEffects().add(effect);
    }

    /**
     * Called from toWorldDistance each pass while a node's wait is above the upper limit; empty
     * here.
     */
    protected void onEntityEvent(RoadNode node, RoadSegmentState state) {
    }

    /**
     * Called each pass while a visible stuck vehicle's stuck time is above the upper limit; empty
     * here.
     */
    protected void onVehicleHidden(Vehicle vehicle) {
    }

    @Override
    public boolean onTapAt(float x, float y) {
        // Always false, for every touch position.
        return false;
    }

    /**
     * Called just before an arrived vehicle is removed from the vehicle list; empty here.
     */
    protected void onVehicleDestroyed(Vehicle vehicle) {
    }

    public void onStart() {
    }
}
