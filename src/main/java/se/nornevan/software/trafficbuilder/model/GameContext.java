/*
 * The world of one map and its running simulation. The map part (settings, nodes, road segments
 * and overlays) is what IdGenerator saves and loads and what the editor tools add to and remove
 * from; the simulation part (network, vehicles, connectors, crossings, particles, popups, score and
 * clock) is filled by SimulationBuilder and the play screens.
 */
package se.nornevan.software.trafficbuilder.model;

import se.nornevan.software.trafficbuilder.game.ui.editor.RouteNode;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.events.EventScheduler;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.core.element.PathRenderer;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.game.world.Environment;
import se.nornevan.software.trafficbuilder.game.road.Crossing;
import se.nornevan.software.trafficbuilder.lane.SmokePool;
import se.nornevan.software.trafficbuilder.menu.editor.ShadowPopup;
import se.nornevan.software.trafficbuilder.model.data.SignalState;
import se.nornevan.software.trafficbuilder.model.time.TimeModel;
import se.nornevan.software.trafficbuilder.particles.Particle;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.Drawable;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.roadelement.Waypoint;
import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;
import se.nornevan.software.trafficbuilder.route.lookahead.LaneCursor;
import se.nornevan.software.trafficbuilder.world.effect.Effect;
import se.nornevan.software.trafficbuilder.model.path.PathBuilder;
import se.nornevan.software.trafficbuilder.controlled.SpeedController;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;

public class GameContext {

    // Map content, saved with the map.
    private final Settings2 settings = new Settings2();
    private final List<RoadNode> nodes = new ArrayList<>();
    private final List<ColorModel> segments = new ArrayList<>();
    private final List<OverlayBase> overlays = new ArrayList<>();
    private MapEntry mapEntry;

    // The compiled network and what moves on it.
    private final Network network = new Network();
    private final List<RoadNode> entryNodes = new ArrayList<>();
    private final List<RoadNode> exitNodes = new ArrayList<>();
    private final List<RoadNode> trafficLightNodes = new ArrayList<>();
    private final List<Connector> connectors = new ArrayList<>();
    private final List<Connector> activeConnectors = new ArrayList<>();
    private final List<Crossing> crossings = new ArrayList<>();
    private final List<Crossing> activeCrossings = new ArrayList<>();
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Vehicle> visibleVehicles = new ArrayList<>();
    private final List<RouteNode> routeNodes = new ArrayList<>();
    private final Map<RoadNode, Deque<Vehicle>> waitingVehicles = new IdentityHashMap<>();
    private final VehicleClass vehicleFactory = new VehicleClass(this);
    private final SpawnConfig spawnConfig = new SpawnConfig();

    // What the screens draw on top of the network.
    private final List<Particle> particles = new ArrayList<>();
    private final List<Effect> effects = new ArrayList<>();
    private final List<Waypoint> waypoints = new ArrayList<>();
    private final List<ShadowPopup> popups = new ArrayList<>();
    private final Map<Object, ShadowPopup> popupMap = new HashMap<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Vector2> editItems = new ArrayList<>();
    private final List<RoadNode> traceNodes = new ArrayList<>();
    private final List<RoadElement> debugRoads = new ArrayList<>();
    private final SmokePool smokePool = new SmokePool();
    private final List<Drawable> drawables = new ArrayList<>();
    private final List<PathRenderer> renderers = new ArrayList<>();
    private final List<PathBuilder> updatables = new ArrayList<>();
    private SpeedController timeControl;
    private EventScheduler events;
    private final Environment environment = new Environment();

    // Selection in the editor and in play.
    private final List<Object> selectedItems = new ArrayList<>();
    private final List<RoadElement> selectedElements = new ArrayList<>();

    // Session state.
    private final RenderContext lighting = new RenderContext();
    private final TimeModel clock = new TimeModel();
    private final Score score = new Score();
    private GameMode mode = GameMode.SIMULATOR;
    private GameMode selection;
    private boolean editing;
    private boolean fromEditor;
    private boolean sortRequested;
    private float trafficScale = 1f;

    // ---- map content ----

    /** The map's own settings; also what the settings panels edit. */
    public Settings2 getMapSettings() {
        return settings;
    }

    /** The nodes of the map as drawn and edited (saved as type 0 lines). */
    public List<RoadNode> getNodes() {
        return nodes;
    }

    /** The road segments of the map (saved as type 2 lines). */
    public List<ColorModel> getRoadElements() {
        return segments;
    }

    /** The segments whose first node lies on the given layer; a new list each call. */
    public List<ColorModel> getRoadsAtLevel(int level) {
        List<ColorModel> result = new ArrayList<>();
        for (int i = 0; i < segments.size(); i++) {
            ColorModel road = segments.get(i);
            if (road.getFirstNode() != null && road.getFirstNode().getLayer() == level) {
                result.add(road);
            }
        }
        return result;
    }

    /** The segments split by layer, from Game.MIN_LEVEL up to Game.MAX_LEVEL; a new array each call. */
    @SuppressWarnings("unchecked")
    public ArrayList<ColorModel>[] getRoadLists() {
        ArrayList<ColorModel>[] lists = new ArrayList[Game.MAX_LEVEL - Game.MIN_LEVEL + 1];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ArrayList<>(getRoadsAtLevel(Game.MIN_LEVEL + i));
        }
        return lists;
    }

    /** The placed objects of the map: lights, signs, props and effects (saved as type 3 lines). */
    public List<OverlayBase> getOverlays() {
        return overlays;
    }

    /** The overlays on one layer, in list order; a new list each call. */
    public List<OverlayBase> getOverlaysAtLevel(int level) {
        List<OverlayBase> result = new ArrayList<>();
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).getLayer() == level) {
                result.add(overlays.get(i));
            }
        }
        return result;
    }

    /** The overlays placed below the lowest road layer, drawn before the roads; a new list each call. */
    public List<OverlayBase> getBackgroundOverlays() {
        List<OverlayBase> result = new ArrayList<>();
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).getLayer() < Game.MIN_LEVEL) {
                result.add(overlays.get(i));
            }
        }
        return result;
    }

    /** The overlays placed above the highest road layer, drawn over the traffic; a new list each call. */
    public List<OverlayBase> getForegroundOverlays() {
        List<OverlayBase> result = new ArrayList<>();
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).getLayer() > Game.MAX_LEVEL) {
                result.add(overlays.get(i));
            }
        }
        return result;
    }

    public void addOverlay(OverlayBase overlay) {
        overlays.add(overlay);
    }

    public void removeOverlay(OverlayBase overlay) {
        overlays.remove(overlay);
    }

    /** The map being played or edited. */
    public MapEntry getMapEntry() {
        return mapEntry;
    }

    public void setMapEntry(MapEntry entry) {
        this.mapEntry = entry;
    }

    /** Own map files can be edited; built-in levels and downloaded maps cannot. */
    public boolean isEditable() {
        return mapEntry instanceof MapFile && !((MapFile) mapEntry).isPublished();
    }

    /**
     * Empties the map and everything built from it before another map is loaded. The settings
     * object is kept: the loader reads the new map's settings into it.
     */
    public void clear() {
        nodes.clear();
        segments.clear();
        overlays.clear();
        clearSelection();
        editItems.clear();
        drawables.clear();
        markers.clear();
        fromEditor = false;
        prepareBuild();
        resetSimulation();
        network.getNodes().clear();
        network.getElements().clear();
        network.clear();
        entryNodes.clear();
        exitNodes.clear();
        trafficLightNodes.clear();
        crossings.clear();
        connectors.clear();
        activeConnectors.clear();
    }

    /** Whether a point lies inside the map bounds shrunk by margin on every side. */
    public boolean isOnMap(float x, float y, float margin) {
        Vector2 min = settings.getTopLeft();
        Vector2 max = settings.getBottomRight();
        return x >= Math.min(min.x, max.x) + margin && x <= Math.max(min.x, max.x) - margin
                && y >= Math.min(min.y, max.y) + margin && y <= Math.max(min.y, max.y) - margin;
    }

    // ---- the compiled network ----

    /** The compiled network: the simulation nodes and segments and the routes over them. */
    public Network getRoadNetwork() {
        return network;
    }

    /** The simulation nodes of the compiled network. */
    public List<RoadNode> getRoadNodes() {
        return network.getNodes();
    }

    /** Simulation nodes where vehicles enter the map. */
    public List<RoadNode> getEntryNodes() {
        return entryNodes;
    }

    /** Simulation nodes where vehicles leave the map; a route's target index points in here. */
    public List<RoadNode> getExitNodes() {
        return exitNodes;
    }

    /** Nodes that carry a signal. */
    public List<RoadNode> getTrafficLightNodes() {
        return trafficLightNodes;
    }

    /** Collects the nodes that carry a signal again, after the editor changed which ones do. */
    public void update() {
        trafficLightNodes.clear();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).isLight()) {
                trafficLightNodes.add(nodes.get(i));
            }
        }
    }

    public List<Connector> getConnectors() {
        return connectors;
    }

    /** The connectors vehicles are on or waiting at this frame. */
    public List<Connector> getActiveConnectors() {
        return activeConnectors;
    }

    public List<Crossing> getCrossings() {
        return crossings;
    }

    /** The crossings with at least one reachable side, chosen by SimulationBuilder. */
    public List<Crossing> getActiveCrossings() {
        return activeCrossings;
    }

    /** The vehicle spawner: makes a vehicle of a kind on a track; the scenarios use it too. */
    /** The driving rules handed to the spawn lanes before each spawn. */
    public SpawnConfig getSpawnConfig() {
        return spawnConfig;
    }

    public VehicleClass getVehicleSpawner() {
        return vehicleFactory;
    }

    /**
     * Stops the events and drops the reachable crossings before SimulationBuilder runs. The
     * connectors stay listed, as a reset keeps the network; building the intersections lists them
     * anew.
     */
    public void prepareBuild() {
        stopEvents();
        activeCrossings.clear();
    }

    /** Called by SimulationBuilder after it tore the network down and rebuilt it. */
    public void onNetworkRebuilt() {
        network.rebuild();
    }

    /** A run has started once its clock has moved; reset makes it unstarted again. */
    public boolean isStarted() {
        return clock.getElapsed() > 0f;
    }

    /**
     * Removes everything that moved or was shown during a run; the map and network stay. The
     * vehicles let go of what they hold on the network first, so none stands in a new run's way.
     */
    public void resetSimulation() {
        stopEvents();
        for (int i = 0; i < vehicles.size(); i++) {
            vehicles.get(i).dispose();
        }
        vehicles.clear();
        visibleVehicles.clear();
        waitingVehicles.clear();
        particles.clear();
        effects.clear();
        waypoints.clear();
        popups.clear();
        popupMap.clear();
        traceNodes.clear();
        debugRoads.clear();
        smokePool.clear();
        vehicleFactory.clearPools();
    }

    /** Starts a run afresh: empties the simulation and sets the clock and score back. */
    public void reset() {
        resetSimulation();
        clock.reset(settings.getStartTime(), settings.getDuration());
        score.reset();
        trafficScale = 1f;
    }

    // ---- vehicles ----

    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    /** The vehicles inside the view this frame, refilled by the play screen. */
    public List<Vehicle> getVisibleVehicles() {
        return visibleVehicles;
    }

    /**
     * Refills the visible vehicles with those inside the view area the play view last handed to
     * every vehicle (Vehicle.setBounds).
     */
    public void updateEntities() {
        visibleVehicles.clear();
        for (int i = 0; i < vehicles.size(); i++) {
            if (vehicles.get(i).isInView()) {
                visibleVehicles.add(vehicles.get(i));
            }
        }
    }

    /** The waypoints of the routes drawn over the map; the play view keeps them in route order. */
    public List<RouteNode> getRouteNodes() {
        return routeNodes;
    }

    /** Puts a vehicle on the map; the draw order is sorted again on the next frame. */
    public void addVehicle(Vehicle vehicle) {
        if (!vehicles.contains(vehicle)) {
            vehicles.add(vehicle);
            sortRequested = true;
        }
    }

    /**
     * Hands a vehicle to a node: it waits there and enters the map, through
     * {@link #nextVehicleFor(RoadNode)}, as soon as the node is free.
     */
    public void attachVehicle(Vehicle vehicle, RoadNode node) {
        waitingVehicles.computeIfAbsent(node, n -> new ArrayDeque<>()).addLast(vehicle);
    }

    /** The next vehicle waiting to enter at this node, taken off its queue, or null. */
    public Vehicle nextVehicleFor(RoadNode node) {
        Deque<Vehicle> queue = waitingVehicles.get(node);
        if (queue == null) {
            return null;
        }
        Vehicle vehicle = queue.pollFirst();
        if (queue.isEmpty()) {
            waitingVehicles.remove(node);
        }
        return vehicle;
    }

    /** Takes a vehicle off the map, and out of any node queue it still waits in. */
    public void removeVehicle(Vehicle vehicle) {
        vehicles.remove(vehicle);
        visibleVehicles.remove(vehicle);
        for (Deque<Vehicle> queue : waitingVehicles.values()) {
            queue.remove(vehicle);
        }
    }

    /** True once after vehicles were added, so the draw order is sorted again. */
    public boolean isSortRequested() {
        boolean requested = sortRequested;
        sortRequested = false;
        return requested;
    }

    /** The looping traffic noise; the play screens set its volume from the cars in view. */
    public se.nornevan.software.trafficbuilder.controlled.sound.SoundEffect getTrafficAmbience() {
        return se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings.TRAFFIC_AMBIENCE;
    }

    /** How much traffic the free-play screen lets in; 1 is the map's own rate. */
    public float getTrafficScale() {
        return trafficScale;
    }

    public void setTrafficScale(float scale) {
        this.trafficScale = scale;
    }

    // ---- what is drawn on top ----

    public List<Particle> getParticles() {
        return particles;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    public SmokePool getSmokePool() {
        return smokePool;
    }

    public List<ShadowPopup> getShadowPopups() {
        return popups;
    }

    public void addPopup(ShadowPopup popup) {
        if (!popups.contains(popup)) {
            popups.add(popup);
        }
    }

    /** The popup shown for a node state, vehicle or waypoint, keyed by that object. */
    public Map<Object, ShadowPopup> getPopupMap() {
        return popupMap;
    }

    /** Editable points and labels of the map objects. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The points the editor lets the user drag: nodes and markers. */
    public List<Vector2> getEditItems() {
        return editItems;
    }

    public void clearEdit() {
        editItems.clear();
    }

    /** The nodes and placed parts drawn with their signal furniture in the renderer's passes. */
    public List<Drawable> getDrawables() {
        return drawables;
    }

    /** The editor helpers updated every frame while the screen that added them is active. */
    public List<PathBuilder> getUpdatables() {
        return updatables;
    }

    /**
     * Steps the random events once a simulation step. The scheduler is made, started and enabled
     * on the first step of a run, once the network is built, so it follows Game.eventsEnabled and
     * the map's event layers as they are then; building or resetting the run stops it.
     */
    public void updateEvents(float delta) {
        if (events == null) {
            events = new EventScheduler(this);
            events.start();
            events.enable();
        }
        events.update(delta);
    }

    private void stopEvents() {
        if (events != null) {
            events.stop();
            events = null;
        }
    }

    /** Refreshes the speed gauge of the time display, or null while the map shows none. */
    public SpeedController getTimeControl() {
        return timeControl;
    }

    /** The path renderers the editor tools show while they are active. */
    public List<PathRenderer> getRenderers() {
        return renderers;
    }

    /** The conditions the map is shown in: time of day, traffic side, weather and season. */
    public Environment getEnvironment() {
        return environment;
    }

    /** Nodes a debug trace passed, drawn by the renderer when tracing. */
    public List<RoadNode> getTraceNodes() {
        return traceNodes;
    }

    /** Segments marked for debug drawing. */
    public List<RoadElement> getDebugRoads() {
        return debugRoads;
    }

    // ---- selection ----

    /** Makes one item the whole selection. */
    public void select(Object item) {
        clearSelection();
        if (item == null) {
            return;
        }
        selectedItems.add(item);
        if (item instanceof RoadElement) {
            selectedElements.add((RoadElement) item);
        }
    }

    public List<Object> getSelectedItems() {
        return selectedItems;
    }

    /** The selected (highlighted) lanes. */
    public List<RoadElement> getSelectedElements() {
        return selectedElements;
    }

    public void clearSelection() {
        selectedItems.clear();
        selectedElements.clear();
    }

    /** Clears the highlighted lanes and leaves the rest of the selection. */
    public void clearHighlights() {
        selectedItems.removeAll(selectedElements);
        selectedElements.clear();
    }

    /** Drops selected items that are no longer on the map. */
    public void refreshSelection() {
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            Object item = selectedItems.get(i);
            boolean present = nodes.contains(item) || segments.contains(item)
                    || overlays.contains(item) || vehicles.contains(item);
            if (!present) {
                selectedItems.remove(i);
                selectedElements.remove(item);
            }
        }
    }

    // ---- session ----

    /** The light of the map: time of day, tint and shadows. What vehicles are built with. */
    public RenderContext getLighting() {
        return lighting;
    }

    /** The context is the session of the map being played. */
    public GameContext getSession() {
        return this;
    }

    /** The simulation clock with the map's start and play time. */
    public TimeModel getSimulationClock() {
        return clock;
    }

    public void setPaused(boolean paused) {
        clock.setPaused(paused);
    }

    public Score getScore() {
        return score;
    }

    public GameMode getGameMode() {
        return mode;
    }

    /** The mode chosen to play the map in; null while the map is opened to build. */
    public GameMode getSelection() {
        return selection;
    }

    /** Plays the map in the mode; null opens it to build, in the editor. */
    public void setMode(GameMode mode) {
        this.selection = mode;
        this.mode = mode == null ? GameMode.SIMULATOR : mode;
        setEditing(mode == null);
    }

    /** While true the map is being built in the editor rather than played. */
    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        if (editing) {
            fromEditor = true;
        }
    }

    /** True when the current play was started from the editor, so "build" leads back to it. */
    public boolean isFromEditor() {
        return fromEditor;
    }

    public void setFromEditor(boolean fromEditor) {
        this.fromEditor = fromEditor;
    }

    /**
     * The compiled road network: the simulation nodes and segments SimulationBuilder hands over,
     * and the lookups that give a vehicle its track from a node. Routes are read from each
     * segment's DensityMap, which holds one distance per exit and vehicle kind.
     */
    public class Network {
        private final List<RoadNode> simNodes = new ArrayList<>();
        private final List<RoadElement> simSegments = new ArrayList<>();
        private final Map<RoadNode, RoadNode> reachedFrom = new IdentityHashMap<>();
        private final Map<RoadNode, RoadElement> reachedBy = new IdentityHashMap<>();
        private boolean cacheBuilt;

        public List<RoadNode> getNodes() {
            return simNodes;
        }

        public List<RoadElement> getElements() {
            return simSegments;
        }

        /**
         * Takes over the compiled nodes and segments and the entry and exit nodes; the path cache
         * is stale until the next rebuild.
         */
        public void compute(List<RoadNode> nodes, List<RoadElement> segments,
                            List<RoadNode> entries, List<RoadNode> exits) {
            if (nodes != simNodes) {
                simNodes.clear();
                simNodes.addAll(nodes);
            }
            if (segments != simSegments) {
                simSegments.clear();
                simSegments.addAll(segments);
            }
            if (entries != entryNodes) {
                entryNodes.clear();
                entryNodes.addAll(entries);
            }
            if (exits != exitNodes) {
                exitNodes.clear();
                exitNodes.addAll(exits);
            }
            clear();
            computeRoutes();
            // The map's road behind a copy routes as its first copy does (the taxi drop-off's walk
            // takes the sidewalk's routes from the map's sidewalk).
            for (int i = simSegments.size() - 1; i >= 0; i--) {
                RoadElement copy = simSegments.get(i);
                if (copy.getMaster() != copy) {
                    copy.getMaster().setRules(copy.getRules());
                }
            }
        }

        /**
         * Gives every segment its routing table: for each exit and each kind the segment is open
         * to, the length still to drive from the segment's start to that exit over segments open
         * to the kind, or -1 where none leads there. Lengths are relaxed until none gets shorter.
         */
        private void computeRoutes() {
            for (int i = 0; i < simSegments.size(); i++) {
                simSegments.get(i).setRules(new DensityMap(exitNodes.size(), simSegments.get(i).getLaneTypes()));
            }
            for (int exit = 0; exit < exitNodes.size(); exit++) {
                for (VehicleKind kind : VehicleKind.values()) {
                    boolean changed = true;
                    while (changed) {
                        changed = false;
                        for (int i = 0; i < simSegments.size(); i++) {
                            RoadElement segment = simSegments.get(i);
                            RoadNode last = segment.getLastNode();
                            if (last == null || !segment.isLaneEnabled(kind)) {
                                continue;
                            }
                            float best = last == exitNodes.get(exit) ? 0f : -1f;
                            for (int j = 0; j < last.getNextCount(); j++) {
                                RoadElement next = last.getNextLink(j).getNode().getSegment();
                                float rest = next == null || next == segment || next.getRules() == null ? -1f : next.getRules().weightFor(exit, kind);
                                if (rest > 0f && next.isLaneEnabled(kind) && (best < 0f || rest < best)) {
                                    best = rest;
                                }
                            }
                            float distance = best < 0f ? -1f : best + Math.max(segment.getLength(), 1f);
                            float known = segment.getRules().weightFor(exit, kind);
                            if (distance > 0f && (known <= 0f || distance < known)) {
                                segment.getRules().setDensity(exit, kind, distance);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds the path cache: a breadth-first walk from every entry node over the segments
         * (and the links between nodes) that records, for each node reached, the segment it was
         * first reached by, so each node keeps a shortest way in from the nearest entry.
         */
        public void rebuild() {
            clear();
            Map<RoadNode, List<RoadElement>> leaving = new IdentityHashMap<>();
            for (int i = 0; i < simSegments.size(); i++) {
                RoadElement segment = simSegments.get(i);
                if (segment.getFirstNode() != null && segment.getLastNode() != null) {
                    leaving.computeIfAbsent(segment.getFirstNode(), n -> new ArrayList<>()).add(segment);
                }
            }
            Deque<RoadNode> open = new ArrayDeque<>();
            for (int i = 0; i < entryNodes.size(); i++) {
                RoadNode entry = entryNodes.get(i);
                if (entry != null && !reachedFrom.containsKey(entry)) {
                    reachedFrom.put(entry, null);
                    open.addLast(entry);
                }
            }
            while (!open.isEmpty()) {
                RoadNode node = open.pollFirst();
                List<RoadNode> starts = new ArrayList<>();
                starts.add(node);
                for (int i = 0; i < node.getNextCount(); i++) {
                    if (node.getNextLink(i).getNode() != null) {
                        starts.add(node.getNextLink(i).getNode());
                    }
                }
                for (RoadNode start : starts) {
                    List<RoadElement> out = leaving.get(start);
                    if (out == null) {
                        continue;
                    }
                    for (RoadElement segment : out) {
                        RoadNode end = segment.getLastNode();
                        if (!reachedFrom.containsKey(end)) {
                            reachedFrom.put(end, node);
                            reachedBy.put(end, segment);
                            open.addLast(end);
                        }
                    }
                }
            }
            cacheBuilt = true;
        }

        /** Empties the path cache. */
        public void clear() {
            reachedFrom.clear();
            reachedBy.clear();
            cacheBuilt = false;
        }

        /**
         * A cursor for a vehicle of this kind starting at the node: the node's segment towards
         * a random exit the segment's rules say the kind can reach, or null when none.
         */
        public LaneCursor findCursor(VehicleKind kind, RoadNode start) {
            if (start == null) {
                return null;
            }
            RoadElement lane = start.getSegment();
            if (lane == null || lane.getRules() == null) {
                return null;
            }
            int exit = pickExit(lane.getRules(), kind);
            return exit < 0 ? null : new LaneCursor(lane, kind, start, exit);
        }

        /**
         * The way a service vehicle takes to reach the node: a new BufferedLookahead holding the
         * segments from the nearest entry node up to the node, without a cursor; the caller adds
         * the lanes beyond and the cursor that continues to an exit. Empty when the node is an
         * entry itself, null when no entry leads to it. Read from the path cache, which is built
         * first if needed.
         */
        public BufferedLookahead getLookahead(RoadNode target) {
            if (!cacheBuilt) {
                rebuild();
            }
            if (target == null || !reachedFrom.containsKey(target)) {
                return null;
            }
            List<RoadElement> way = new ArrayList<>();
            for (RoadNode at = target; reachedBy.containsKey(at); at = reachedFrom.get(at)) {
                way.add(0, reachedBy.get(at));
            }
            BufferedLookahead path = new BufferedLookahead(0);
            for (RoadElement segment : way) {
                path.addLane(segment);
            }
            return path;
        }

        private int pickExit(DensityMap rules, VehicleKind kind) {
            List<Integer> reachable = new ArrayList<>();
            for (int i = 0; i < exitNodes.size(); i++) {
                if (rules.weightFor(i, kind) > 0f) {
                    reachable.add(i);
                }
            }
            return reachable.isEmpty() ? -1 : reachable.get((int) (Units.random() * reachable.size()) % reachable.size());
        }
    }

    /**
     * The run's score: points for arrivals, penalties for crashes and despawns, and plain
     * additions; the total is their sum.
     */
    /** Turns the game's traffic switches into the behaviour of newly spawned vehicles. */
    public static class SpawnConfig {

        /**
         * Vehicles book junctions and brake softly near blocked segments while lookahead blocking
         * is on, may run into blocked segments while gridlocks are allowed, keep pulling up behind
         * their leader while restless pulling is on, and are held when they have to yield while
         * waiting-time yielding is on.
         */
        public SignalState getLaneValue() {
            return new SignalState(Game.lookaheadBlocking, Game.gridlockEnabled, Game.restlessPullEnabled,
                    Game.lookaheadBlocking, Game.waitTimeYield);
        }
    }

    public static class Score {
        private int arrivals;
        private int crashes;
        private int despawns;
        private int other;

        public void addArrival(int points) {
            arrivals += points;
        }

        public void addCrash(int penalty) {
            crashes += penalty;
        }

        public void addDespawn(int penalty) {
            despawns += penalty;
        }

        public void add(int points) {
            other += points;
        }

        public int getTotal() {
            return arrivals + crashes + despawns + other;
        }

        /** Points from arrivals and plain additions. */
        public int getX() {
            return arrivals + other;
        }

        /** Crash penalties. */
        public int getY() {
            return crashes;
        }

        /** Despawn penalties. */
        public int getZ() {
            return despawns;
        }

        public void reset() {
            arrivals = 0;
            crashes = 0;
            despawns = 0;
            other = 0;
        }
    }
}
