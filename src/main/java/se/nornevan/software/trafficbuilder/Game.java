/*
 * The game's global state. The static fields are the debug switches, feature flags, limits and
 * score tuning that the simulation and the screens read (TestOptionsView flips some of them at run
 * time). getInstance gives the player's settings: left-handed play, UI scale, units, signal
 * styles, auto-save, tutorials and their progress. They are read from libGDX preferences when the
 * instance is made and written back by save.
 */
package se.nornevan.software.trafficbuilder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.controlled.FrameStats;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.session.AppSession;

/**
 * The static fields are plain mutable globals without synchronisation, read and written from
 * anywhere. getInstance builds the settings on first use, so whichever call comes first decides
 * whether the stored preferences are read; if libGDX has not started, the field defaults stay.
 * Every saved setting uses the same key string in the constructor and in saveSettings, so a new
 * setting has to be added in both places. Tutorial progress goes through the tutorials array, one
 * boolean per session under its getName().
 */
public class Game {

    /**
     * getVersionCode and getVersionName both derive from this, and AppSettings.getVersion reports
     * it to the server.
     */
    public static final int VERSION_CODE = 1;

    // Debug drawing and logging, all off in play.
    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean debugLog = false;
    public static boolean debugDraw = false;
    public static boolean DEBUG_BOUNDS = false;
    public static boolean DEBUG_BLOCKED_CONNECTORS = false;
    public static boolean DEBUG_BLOCKED_ACTIVE_CONNECTORS = false;
    public static boolean DEBUG_CONNECTORS = false;
    public static boolean DEBUG_CONNECTOR_LINKS = false;
    public static boolean DEBUG_CRASHES = false;
    public static boolean DEBUG_DEMAND = false;
    public static boolean DEBUG_ELEVATED_ROADS = false;
    public static boolean DEBUG_ELEVATED_ROAD_PATHS = false;
    public static boolean DEBUG_LANE_LINKS = false;
    public static boolean DEBUG_MARKED_ROADS = false;
    public static boolean DEBUG_NODES = false;
    public static boolean DEBUG_NODE_ANGLES = false;
    public static boolean DEBUG_NODE_INDEX = false;
    public static boolean DEBUG_ONE_WAY = false;
    public static boolean DEBUG_OVERLAY_BOUNDS = false;
    public static boolean DEBUG_ROAD_BOUNDS = false;
    public static boolean DEBUG_ROAD_DENSITY = false;
    public static boolean DEBUG_ROAD_EDGES = false;
    public static boolean DEBUG_ROAD_GROUPS = false;
    public static boolean DEBUG_ROAD_IDS = false;
    public static boolean DEBUG_ROAD_INDEX = false;
    public static boolean DEBUG_ROAD_LINKS = false;
    public static boolean DEBUG_ROAD_LOAD = false;
    public static boolean DEBUG_SELECTED_ROADS = false;
    public static boolean DEBUG_SIGNAL_AREAS = false;
    public static boolean DEBUG_VEHICLES = false;
    public static boolean DEBUG_VEHICLE_AXES = false;

    // Features and simulation rules.
    public static boolean ANIMATIONS_ENABLED = true;
    public static boolean animationsEnabled = true;
    public static boolean animatedPanelsEnabled = true;
    public static boolean showCaptions = true;
    public static boolean iconLabelEnabled = true;
    public static boolean largeButtons = false;
    public static boolean compactButtons = false;
    public static boolean settingsPanel = true;
    public static boolean reportEnabled = true;
    public static boolean adminMode = false;
    public static boolean layersEnabled = true;
    public static boolean mergeEnabled = true;
    public static boolean laneChangeEnabled = true;
    public static boolean gridlockEnabled = true;
    public static boolean restlessPullEnabled = true;
    public static boolean lookaheadBlocking = true;
    public static boolean alignFrontToRear = true;
    public static boolean speedBasedYield = true;
    public static boolean waitTimeYield = true;
    public static boolean pedestriansEnabled = true;
    public static boolean eventsEnabled = true;
    public static boolean FULL_DETAIL = false;
    public static boolean DIAGONAL_GRID = false;
    public static boolean forceZoomLevel = false;
    /** Lets ramps join any layers. */
    public static boolean unrestricted = false;

    // Network behaviour for testing: skip the server, or delay its answers.
    public static boolean offlineMode = false;
    public static boolean skipStart = false;
    public static boolean simulateSlowNetwork = false;
    /**
     * Milliseconds onServerContact sleeps while simulateSlowNetwork is on; 2000 holds each network
     * step for two seconds.
     */
    public static long simulatedDelayMillis = 2000;

    // Limits.
    public static final int MIN_LEVEL = 0;
    public static final int MAX_LEVEL = 2;
    public static final int MIN_LANES = 1;
    public static final int MAX_LANES = 4;
    public static final int MIN_ZOOM_LEVEL = 1;
    public static final int MAX_ZOOM_LEVEL = 4;
    public static final float MIN_PLACE_ZOOM = 0.5f;
    public static final float WAYPOINT_DURATION = 2f;

    // Scoring.
    public static int goalPoints = 10;
    public static int crashPenalty = -50;
    public static float arrivalRewardRatio = 0.05f;
    public static float despawnRatio = -0.05f;

    /**
     * A preferences file of its own, apart from AppSettings's "trafficbuilder.app", so player
     * settings and start-up data are flushed independently.
     */
    private static final String PREFERENCES = "trafficbuilder";
    /**
     * Returned by getMinUiScale; setUiScale does not check values against it.
     */
    private static final float MIN_UI_SCALE = 0.5f;

    public static Game instance;

    /**
     * Each private setting down to showingLabels is stored under a preferences key of its own
     * name, read in the constructor and written by saveSettings.
     */
    private boolean leftHanded;
    private float uiScale = 1f;
    private boolean metric = true;
    private int primarySignalStyle;
    private int secondarySignalStyle;
    private boolean onlySupported;
    private boolean lightZone;
    private boolean allRed;
    private int autoSaveInterval = 5;
    private boolean tutorialsEnabled = true;
    private boolean consVisible = true;
    private boolean showingLabels = true;
    /**
     * Neither loaded nor saved, so it is false again on every run.
     */
    public boolean showHidden;
    /**
     * One shared vector: getCursor hands out this object, so holders see later setCursor changes
     * and must copy it to keep a value.
     */
    private final Vector2 cursor = new Vector2();
    private final FrameStats stats = new FrameStats();
    /** The game option that makes a crash block every road node; off. */
    private boolean blockNodesOnCrash = false;

    // Tutorial progress, one session each.
    public final AppSession mapControlsLevel = new AppSession("mapControlsLevel");
    public final AppSession lightControlsLevel = new AppSession("lightControlsLevel");
    public final AppSession crashLevel = new AppSession("crashLevel");
    public final AppSession vehicleDispatchLevel = new AppSession("vehicleDispatchLevel");
    public final AppSession simulatorTimeLevel = new AppSession("simulatorTimeLevel");
    public final AppSession reachGoalTrafficLevel = new AppSession("reachGoalTrafficLevel");
    public final AppSession reachGoalTimeLevel = new AppSession("reachGoalTimeLevel");
    public final AppSession highScoreTrafficLevel = new AppSession("highScoreTrafficLevel");
    public final AppSession highScoreTimeLevel = new AppSession("highScoreTimeLevel");
    public final AppSession stopVehicleTutorial = new AppSession("stopVehicleTutorial");
    public final AppSession gameModeTutorial = new AppSession("gameModeTutorial");
    public final AppSession trafficFlowTutorial = new AppSession("trafficFlowTutorial");
    public final AppSession trafficInfoTutorial = new AppSession("trafficInfoTutorial");
    public final AppSession trafficLightButtonTutorial = new AppSession("trafficLightButtonTutorial");
    public final AppSession trafficLightControlTutorial = new AppSession("trafficLightControlTutorial");
    public final AppSession trafficLightHighlightTutorial = new AppSession("trafficLightHighlightTutorial");
    public final AppSession unlimitedModeTutorial = new AppSession("unlimitedModeTutorial");

    /**
     * The only list the constructor, saveSettings and resetTutorials loop over; a session declared
     * above but left out here keeps no progress between runs.
     */
    private final AppSession[] tutorials = {mapControlsLevel, lightControlsLevel, crashLevel,
            vehicleDispatchLevel, simulatorTimeLevel, reachGoalTrafficLevel, reachGoalTimeLevel,
            highScoreTrafficLevel, highScoreTimeLevel, stopVehicleTutorial, gameModeTutorial,
            trafficFlowTutorial, trafficInfoTutorial, trafficLightButtonTutorial,
            trafficLightControlTutorial, trafficLightHighlightTutorial, unlimitedModeTutorial};

    private Game() {
        Preferences prefs = preferences();
        // Without libGDX running, every setting keeps its initialiser's value and no tutorial
        // counts as finished.
        if (prefs == null) {
            return;
        }
        // Each read passes the current field as its default, so a key that was never saved keeps
        // the initialiser's value (uiScale 1, metric true, autoSaveInterval 5).
        leftHanded = prefs.getBoolean("leftHanded", leftHanded);
        uiScale = prefs.getFloat("uiScale", uiScale);
        metric = prefs.getBoolean("metric", metric);
        primarySignalStyle = prefs.getInteger("primarySignalStyle", primarySignalStyle);
        secondarySignalStyle = prefs.getInteger("secondarySignalStyle", secondarySignalStyle);
        onlySupported = prefs.getBoolean("onlySupported", onlySupported);
        lightZone = prefs.getBoolean("lightZone", lightZone);
        allRed = prefs.getBoolean("allRed", allRed);
        autoSaveInterval = prefs.getInteger("autoSaveInterval", autoSaveInterval);
        tutorialsEnabled = prefs.getBoolean("tutorialsEnabled", tutorialsEnabled);
        consVisible = prefs.getBoolean("consVisible", consVisible);
        showingLabels = prefs.getBoolean("showingLabels", showingLabels);
        for (AppSession tutorial : tutorials) {
            // A tutorial with no stored entry reads as false and is therefore shown.
            tutorial.setFinished(prefs.getBoolean(tutorial.getName(), false));
        }
    }

    /**
     * AdController.create calls this before building any screen, so the settings, the UI scale
     * among them, are loaded before the screens read them.
     */
    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public String getVersionName() {
        // With VERSION_CODE 1 this is the string "1".
        return String.valueOf(VERSION_CODE);
    }

    /** The game's name as the app label gives it, shown in the menu banner. */
    public String getTitle() {
        return "Traffic Builder";
    }

    /**
     * The Strings key of the game's store page link, which the table gives in the player's
     * language as a pattern for the app's package name.
     */
    public String getLinkKey() {
        return "mm_store_link";
    }

    /**
     * Called where an answer from the server has just arrived or a network step is about to run.
     * With simulateSlowNetwork on it holds the calling (network) thread for simulatedDelayMillis,
     * so slow connections can be tried out; otherwise it returns at once.
     */
    public static void onServerContact() {
        if (!simulateSlowNetwork) {
            return;
        }
        try {
            Thread.sleep(simulatedDelayMillis);
        } catch (InterruptedException e) {
            // sleep clears the thread's interrupt flag; setting it again lets the thread's owner
            // still see the interruption, and the delay ends early.
            Thread.currentThread().interrupt();
        }
    }

    private static Preferences preferences() {
        return Gdx.app == null ? null : Gdx.app.getPreferences(PREFERENCES);
    }

    /**
     * Writes every setting and the tutorials' progress. Does nothing before libGDX has started.
     */
    public void saveSettings() {
        Preferences prefs = preferences();
        if (prefs == null) {
            return;
        }
        prefs.putBoolean("leftHanded", leftHanded);
        prefs.putFloat("uiScale", uiScale);
        prefs.putBoolean("metric", metric);
        prefs.putInteger("primarySignalStyle", primarySignalStyle);
        prefs.putInteger("secondarySignalStyle", secondarySignalStyle);
        prefs.putBoolean("onlySupported", onlySupported);
        prefs.putBoolean("lightZone", lightZone);
        prefs.putBoolean("allRed", allRed);
        prefs.putInteger("autoSaveInterval", autoSaveInterval);
        prefs.putBoolean("tutorialsEnabled", tutorialsEnabled);
        prefs.putBoolean("consVisible", consVisible);
        prefs.putBoolean("showingLabels", showingLabels);
        for (AppSession tutorial : tutorials) {
            prefs.putBoolean(tutorial.getName(), tutorial.isFinished());
        }
        // The puts are held in memory until flush writes them to storage.
        prefs.flush();
    }

    public boolean isLeftHanded() {
        return leftHanded;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    public float getUiScale() {
        return uiScale;
    }

    public void setUiScale(float uiScale) {
        this.uiScale = uiScale;
    }

    public float getMinUiScale() {
        return MIN_UI_SCALE;
    }

    /**
     * The largest scale at which a 480 x 320 layout still fits the screen, and at least 1.
     */
    public float getMaxUiScale() {
        // Before libGDX has a window (no graphics, or a width of 0) the maximum is 1.
        if (Gdx.graphics == null || Gdx.graphics.getWidth() == 0) {
            return 1f;
        }
        // The smaller of the two ratios keeps both sides on screen. For 1920 x 1080, 1920/480 = 4
        // and 1080/320 = 3.375, giving 3.375. For 400 x 300 the ratios are 0.83 and 0.94, and the
        // floor of 1 wins.
        return Math.max(1f, Math.min(Gdx.graphics.getWidth() / 480f, Gdx.graphics.getHeight() / 320f));
    }

    public boolean isMetric() {
        return metric;
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    public int getPrimarySignalStyle() {
        return primarySignalStyle;
    }

    public void setPrimarySignalStyle(int style) {
        this.primarySignalStyle = style;
    }

    public int getSecondarySignalStyle() {
        return secondarySignalStyle;
    }

    public void setSecondarySignalStyle(int style) {
        this.secondarySignalStyle = style;
    }

    public boolean isOnlySupported() {
        return onlySupported;
    }

    public void setOnlySupported(boolean onlySupported) {
        this.onlySupported = onlySupported;
    }

    public boolean isLightZone() {
        return lightZone;
    }

    public void setLightZone(boolean lightZone) {
        this.lightZone = lightZone;
    }

    public boolean isAllRed() {
        return allRed;
    }

    public void setAllRed(boolean allRed) {
        this.allRed = allRed;
    }

    /**
     * Minutes between automatic saves; 0 turns auto-save off.
     */
    public int getAutoSaveInterval() {
        return autoSaveInterval;
    }

    public void setAutoSaveInterval(int minutes) {
        this.autoSaveInterval = minutes;
    }

    public boolean isAutoSave() {
        // Both 0 and negative intervals count as off.
        return autoSaveInterval > 0;
    }

    /**
     * Hints and tutorials share one flag, saved under the key "tutorialsEnabled".
     */
    public boolean isHintsEnabled() {
        return tutorialsEnabled;
    }

    public void setHintsEnabled(boolean enabled) {
        this.tutorialsEnabled = enabled;
    }

    /**
     * Marks every tutorial as not yet seen, so each shows again.
     */
    public void resetTutorials() {
        // Only clears the flags in memory; the reset lasts past a restart only after saveSettings
        // runs.
        for (AppSession tutorial : tutorials) {
            tutorial.setFinished(false);
        }
    }

    public boolean isConsVisible() {
        return consVisible;
    }

    public void setConsVisible(boolean consVisible) {
        this.consVisible = consVisible;
    }

    /**
     * The last point the pointer entered the map at, in the map view's coordinates.
     */
    public Vector2 getCursor() {
        return cursor;
    }

    public void setCursor(float x, float y) {
        cursor.set(x, y);
    }

    public FrameStats getStats() {
        return stats;
    }

    public boolean isBlockNodesOnCrash() {
        return blockNodesOnCrash;
    }

    public boolean isRightToLeft() {
        // Follows the language currently loaded in Strings, so it can change when the language
        // does.
        return Strings.isRightToLeft();
    }

    public float getScreenWidthCm() {
        // Pixels divided by pixels per centimetre; 1080 px wide at 160 px per cm gives 6.75 cm.
        return Gdx.graphics.getWidth() / Gdx.graphics.getPpcX();
    }

    public float getScreenHeightCm() {
        return Gdx.graphics.getHeight() / Gdx.graphics.getPpcY();
    }

    public boolean isShowingLabels() {
        return showingLabels;
    }
}
