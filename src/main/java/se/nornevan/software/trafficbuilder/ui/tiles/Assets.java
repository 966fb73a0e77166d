/*
 * The game's art in one singleton: every texture region, background, label style, colour and
 * shader that the screens and the world draw with. Each region is a small placeholder PNG under
 * images/ in the assets (the sheets are cut into regions here), loaded through Gdx.files.internal
 * when the instance is made by the first getInstance(); a missing file throws libGDX's
 * GdxRuntimeException. Text is libGDX's own font from FontManager. The colours are static, so they
 * can be read before libGDX runs.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import se.nornevan.software.trafficbuilder.core.world.FontManager;
import se.nornevan.software.trafficbuilder.view.render.assets.VehicleSprite;

/**
 * Builds every shared art object in field declaration order while the single instance is
 * constructed. Each image(name) call goes through the textures map, so a file is read into a
 * Texture once while every field gets its own TextureRegion over it. sheet and laneArrows cut
 * larger files into cells, and style and fieldStyle wrap fonts from FontManager. The slots,
 * drawables, styles and the two custom shaders are built from members declared above them. dispose
 * ends the cycle: it frees the textures and all four shaders and clears the singleton, so the next
 * getInstance builds a fresh set.
 */
public class Assets {

    // ---- colours
    public static final Color PANEL_COLOR = new Color(0.15f, 0.17f, 0.21f, 0.92f);
    /**
     * Every colour here is a mutable libGDX Color: final fixes only the reference, so a caller
     * that runs set, mul or lerp on one changes it for every screen that reads it; copy it first,
     * as style does, when a changed shade is needed. COLOR_ITEM and normalColor hold the same
     * values but are separate objects, so changing one leaves the other as it was.
     */
    public static final Color COLOR_ITEM = new Color(0.22f, 0.25f, 0.30f, 1f);
    /**
     * Same values as pressedColor, again as its own object; buttonPressedColor and
     * fieldButtonActiveColor likewise share their values with each other, but TOGGLE_PRESSED_COLOR
     * does not.
     */
    public static final Color COLOR_ITEM_PRESSED = new Color(0.35f, 0.45f, 0.60f, 1f);
    /**
     * As a batch or actor tint it multiplies each channel of the art by 0.6, so a white texel
     * comes out as (0.6, 0.6, 0.6) with alpha whole; DISABLED_COLOR below also lowers alpha to
     * 0.6, so disabled art both darkens and lets the background through.
     */
    public static final Color DIM_TINT = new Color(0.6f, 0.6f, 0.6f, 1f);
    public static final Color DISABLED_COLOR = new Color(0.5f, 0.5f, 0.5f, 0.6f);
    /**
     * Blue is kept a little above red and green (0.75 against 0.7), so art tinted with it darkens
     * and shifts slightly towards blue.
     */
    public static final Color LOWER_LAYER_TINT = new Color(0.7f, 0.7f, 0.75f, 1f);
    /**
     * TOGGLE_PRESSED_COLOR is a blue of its own, (0.45, 0.65, 0.95), close to but not the same as
     * buttonPressedColor's (0.45, 0.60, 0.85).
     */
    public static final Color TOGGLE_COLOR = new Color(0.85f, 0.85f, 0.85f, 1f);
    public static final Color TOGGLE_PRESSED_COLOR = new Color(0.45f, 0.65f, 0.95f, 1f);
    public static final Color buttonColor = new Color(0.28f, 0.32f, 0.38f, 1f);
    public static final Color buttonPressedColor = new Color(0.45f, 0.60f, 0.85f, 1f);
    /**
     * PANEL_COLOR, DISABLED_COLOR and this one are the only colours here with alpha under 1, so
     * anything drawn with them lets what lies beneath show through; every other colour is fully
     * opaque.
     */
    public static final Color fieldBackgroundColor = new Color(0.08f, 0.09f, 0.11f, 0.9f);
    public static final Color fieldButtonColor = new Color(0.30f, 0.34f, 0.40f, 1f);
    public static final Color fieldButtonActiveColor = new Color(0.45f, 0.60f, 0.85f, 1f);
    public static final Color fieldColor = new Color(0.10f, 0.11f, 0.13f, 1f);
    public static final Color headerColor = new Color(0.16f, 0.28f, 0.47f, 1f);
    public static final Color highlightBackground = new Color(0.30f, 0.40f, 0.55f, 1f);
    public static final Color highlightColor = new Color(0.30f, 0.60f, 1f, 1f);
    public static final Color normalBackground = new Color(0.20f, 0.22f, 0.26f, 1f);
    public static final Color normalColor = new Color(0.22f, 0.25f, 0.30f, 1f);
    public static final Color pressedColor = new Color(0.35f, 0.45f, 0.60f, 1f);
    public static final Color selectedColor = new Color(0.35f, 0.80f, 0.45f, 1f);
    public static final Color shadeColor = new Color(0.8f, 0.8f, 0.8f, 1f);
    /**
     * Made when the class is initialised, like the colours, so it exists before any instance and
     * needs no graphics context.
     */
    public static final Palette palette = new Palette(0.9f);

    // ---- shaders: a sprite shader darkened for pressed icons, and a greyscale one for sketch mode
    private static final String VERTEX = ""
            + "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_color = a_color;\n"
            + "    v_color.a = v_color.a * (255.0 / 254.0);\n"
            + "    v_texCoords = a_texCoord0;\n"
            + "    gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    /**
     * Shared start of both fragment shaders. OpenGL ES gives fragment shaders no default float
     * precision, so the precision line is needed there; the #ifdef hides it from desktop GLSL
     * compilers, where GL_ES is not defined.
     */
    private static final String FRAGMENT_HEAD = ""
            + "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n";
    /**
     * Multiplies the tinted texel by 0.6 in red, green and blue and by 1 in alpha, so a pressed
     * icon darkens without turning see-through: a white vertex colour over a texel (1, 0.5, 0, 1)
     * gives (0.6, 0.3, 0, 1).
     */
    private static final String PRESSED_FRAGMENT = FRAGMENT_HEAD
            + "void main() {\n"
            + "    gl_FragColor = v_color * texture2D(u_texture, v_texCoords) * vec4(0.6, 0.6, 0.6, 1.0);\n"
            + "}\n";
    /**
     * Turns the tinted texel to grey with the ITU-R BT.601 luma weights and keeps its alpha: a
     * pure red texel (1, 0, 0, 1) becomes (0.299, 0.299, 0.299, 1), while pure green gives 0.587,
     * so greens stay lighter than reds and blues.
     */
    private static final String SKETCH_FRAGMENT = FRAGMENT_HEAD
            + "void main() {\n"
            + "    vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(grey, grey, grey, c.a);\n"
            + "}\n";

    /**
     * Null before the first getInstance and again after dispose; it is only assigned once the
     * constructor has returned, so a constructor that throws leaves it null.
     */
    private static Assets instance;

    /** every texture loaded, by file name: a file named twice loads once, and dispose frees all */
    private final ObjectMap<String, Texture> textures = new ObjectMap<>();
    /**
     * Java runs instance field initialisers in the order they are written, so the textures map
     * above and fonts here must stay ahead of every image, sheet, style and fieldStyle call below;
     * moved under them, those calls would meet a null field and the constructor would throw a
     * NullPointerException.
     */
    private final FontManager fonts = FontManager.getInstance();
    private Object theme;
    private boolean rightHandTraffic = true;
    private float time;

    // ---- tinted fills, lines and pixels: one white square
    public final TextureRegion pixel = image("white");
    /**
     * All twelve white regions share the one Texture that the first image("white") call loads, yet
     * each field is its own TextureRegion, so a caller that flips or resizes one of them leaves
     * the other eleven as they were.
     */
    public final TextureRegion whitePixel = image("white");
    public final TextureRegion solid = image("white");
    public final TextureRegion solidRegion = image("white");
    public final TextureRegion fill = image("white");
    public final TextureRegion fillRegion = image("white");
    public final TextureRegion fillTexture = image("white");
    public final TextureRegion whiteRegion = image("white");
    public final TextureRegion blankRegion = image("white");
    public final TextureRegion line = image("white");
    public final TextureRegion lineRegion = image("white");
    public final TextureRegion lineTexture = image("white");

    // ---- icons: buttons with a word, arrows and plain shapes
    public final TextureRegion okIcon = image("okIcon");
    /**
     * Each icon loads images/<name>.png with the string given here, which matches the field name;
     * the string is the only link between a field and its picture, so renaming a field without
     * changing the string keeps the old picture.
     */
    public final TextureRegion yesIcon = image("yesIcon");
    public final TextureRegion noIcon = image("noIcon");
    public final TextureRegion confirmIcon = image("confirmIcon");
    public final TextureRegion cancelIcon = image("cancelIcon");
    public final TextureRegion backIcon = image("backIcon");
    /**
     * iconBack and backIcon are different names, so the cache loads two textures, one per file;
     * only an identical name is loaded once. The same holds for iconDelete, iconEdit,
     * iconDownload, iconBuild and iconFavorite beside their ...Icon twins.
     */
    public final TextureRegion iconBack = image("iconBack");
    public final TextureRegion playIcon = image("playIcon");
    public final TextureRegion playAgainIcon = image("playAgainIcon");
    public final TextureRegion continueIcon = image("continueIcon");
    public final TextureRegion startIcon = image("startIcon");
    public final TextureRegion stopIcon = image("stopIcon");
    public final TextureRegion exitIcon = image("exitIcon");
    public final TextureRegion restartIcon = image("restartIcon");
    public final TextureRegion resetIcon = image("resetIcon");
    public final TextureRegion saveIcon = image("saveIcon");
    public final TextureRegion deleteIcon = image("deleteIcon");
    public final TextureRegion iconDelete = image("iconDelete");
    public final TextureRegion removeIcon = image("removeIcon");
    public final TextureRegion editIcon = image("editIcon");
    public final TextureRegion iconEdit = image("iconEdit");
    public final TextureRegion nextIcon = image("nextIcon");
    public final TextureRegion prevIcon = image("prevIcon");
    public final TextureRegion nextPageIcon = image("nextPageIcon");
    public final TextureRegion prevPageIcon = image("prevPageIcon");
    public final TextureRegion nextMapIcon = image("nextMapIcon");
    public final TextureRegion menuIcon = image("menuIcon");
    public final TextureRegion menuButtonIcon = image("menuButtonIcon");
    public final TextureRegion downloadIcon = image("downloadIcon");
    public final TextureRegion iconDownload = image("iconDownload");
    public final TextureRegion updateIcon = image("updateIcon");
    public final TextureRegion rateIcon = image("rateIcon");
    public final TextureRegion iconShare = image("iconShare");
    public final TextureRegion filterIcon = image("filterIcon");
    public final TextureRegion followIcon = image("followIcon");
    public final TextureRegion recenterIcon = image("recenterIcon");
    public final TextureRegion reportBugIcon = image("reportBugIcon");
    public final TextureRegion addIcon = image("addIcon");
    public final TextureRegion aboutIcon = image("aboutIcon");
    public final TextureRegion accountsIcon = image("accountsIcon");
    public final TextureRegion useAccountIcon = image("useAccountIcon");
    public final TextureRegion passwordIcon = image("passwordIcon");
    public final TextureRegion adConsentIcon = image("adConsentIcon");
    public final TextureRegion mapsIcon = image("mapsIcon");
    public final TextureRegion buildIcon = image("buildIcon");
    public final TextureRegion iconBuild = image("iconBuild");
    public final TextureRegion settingsIcon = image("settingsIcon");
    public final TextureRegion mapSettingsIcon = image("mapSettingsIcon");
    public final TextureRegion offlineIcon = image("offlineIcon");
    public final TextureRegion musicIcon = image("musicIcon");
    public final TextureRegion soundIcon = image("soundIcon");
    public final TextureRegion commandIcon = image("commandIcon");
    public final TextureRegion logicIcon = image("logicIcon");
    public final TextureRegion randomEventsIcon = image("randomEventsIcon");
    public final TextureRegion favoriteIcon = image("favoriteIcon");
    public final TextureRegion iconFavorite = image("iconFavorite");
    public final TextureRegion favoritePressedIcon = image("favoritePressedIcon");
    public final TextureRegion deltaIcon = image("deltaIcon");
    public final TextureRegion unitIcon = image("unitIcon");
    public final TextureRegion typeIcon = image("typeIcon");
    public final TextureRegion trafficScaleIcon = image("trafficScaleIcon");
    public final TextureRegion gaugeIcon = image("gaugeIcon");
    public final TextureRegion leftTrafficIcon = image("leftTrafficIcon");
    public final TextureRegion rightTrafficIcon = image("rightTrafficIcon");
    public final TextureRegion firstModeIcon = image("firstModeIcon");
    public final TextureRegion secondModeIcon = image("secondModeIcon");
    public final TextureRegion thirdModeIcon = image("thirdModeIcon");
    public final TextureRegion firstToolIcon = image("firstToolIcon");
    public final TextureRegion secondToolIcon = image("secondToolIcon");
    public final TextureRegion thirdToolIcon = image("thirdToolIcon");
    public final TextureRegion mainToolIcon = image("mainToolIcon");
    public final TextureRegion controlProgramIcon = image("controlProgramIcon");
    public final TextureRegion editPhasesIcon = image("editPhasesIcon");
    public final TextureRegion editPhases2Icon = image("editPhases2Icon");
    public final TextureRegion decorationIcon = image("decorationIcon");
    public final TextureRegion restrictIcon = image("restrictIcon");
    public final TextureRegion restrictionsIcon = image("restrictionsIcon");
    public final TextureRegion priorityIcon = image("priorityIcon");
    public final TextureRegion consVisIcon = image("consVisIcon");
    public final TextureRegion visibleIcon = image("visibleIcon");
    public final TextureRegion mirrorIcon = image("mirrorIcon");
    public final TextureRegion markingTextIcon = image("markingTextIcon");
    public final TextureRegion defaultButtonIcon = image("defaultButtonIcon");
    public final TextureRegion fieldButtonIcon = image("fieldButtonIcon");
    public final TextureRegion arrowUpIcon = image("arrowUpIcon");
    public final TextureRegion arrowDownIcon = image("arrowDownIcon");
    public final TextureRegion arrowLeftIcon = image("arrowLeftIcon");
    public final TextureRegion arrowRightIcon = image("arrowRightIcon");
    public final TextureRegion arrowStraightIcon = image("arrowStraightIcon");
    public final TextureRegion arrowSmallStraightIcon = image("arrowSmallStraightIcon");
    public final TextureRegion arrowSmallRightIcon = image("arrowSmallRightIcon");
    public final TextureRegion arrowUpPressedIcon = image("arrowUpPressedIcon");
    public final TextureRegion arrowDownPressedIcon = image("arrowDownPressedIcon");
    public final TextureRegion arrowCurvedLeftIcon = image("arrowCurvedLeftIcon");
    public final TextureRegion arrowCurvedRightIcon = image("arrowCurvedRightIcon");
    public final TextureRegion arrowCurvedDownIcon = image("arrowCurvedDownIcon");
    public final TextureRegion arrowLeftDownIcon = image("arrowLeftDownIcon");
    public final TextureRegion arrowRightDownIcon = image("arrowRightDownIcon");
    public final TextureRegion straightIcon = image("straightIcon");
    public final TextureRegion curvedIcon = image("curvedIcon");
    public final TextureRegion directionIcon = image("directionIcon");
    public final TextureRegion trafficDirectionIcon = image("trafficDirectionIcon");
    public final TextureRegion dropdownIcon = image("dropdownIcon");
    public final TextureRegion increaseIcon = image("increaseIcon");
    public final TextureRegion decreaseIcon = image("decreaseIcon");
    public final TextureRegion laneChangeLeftIcon = image("laneChangeLeftIcon");
    public final TextureRegion laneChangeRightIcon = image("laneChangeRightIcon");
    public final TextureRegion laneChangeLeftOnlyIcon = image("laneChangeLeftOnlyIcon");
    public final TextureRegion laneChangeRightOnlyIcon = image("laneChangeRightOnlyIcon");
    public final TextureRegion arrowLeftRightIcon = image("arrowLeftRightIcon");
    public final TextureRegion arrowLeftRightDownIcon = image("arrowLeftRightDownIcon");
    public final TextureRegion arrowNoneIcon = image("arrowNoneIcon");
    public final TextureRegion laneChangeBothIcon = image("laneChangeBothIcon");
    public final TextureRegion laneChangeNoneIcon = image("laneChangeNoneIcon");
    public final TextureRegion checkIcon = image("checkIcon");
    public final TextureRegion checkboxIcon = image("checkboxIcon");
    public final TextureRegion toggleIcon = image("toggleIcon");
    public final TextureRegion blankIcon = image("blankIcon");
    public final TextureRegion genericIcon = image("genericIcon");
    public final TextureRegion defaultIcon = image("defaultIcon");
    public final TextureRegion defaultElementIcon = image("defaultElementIcon");
    public final TextureRegion listToggleIcon = image("listToggleIcon");
    public final TextureRegion layerIcon = image("layerIcon");
    public final TextureRegion leftLayerIcon = image("leftLayerIcon");
    public final TextureRegion rightLayerIcon = image("rightLayerIcon");
    public final TextureRegion carIcon = image("carIcon");
    public final TextureRegion busIcon = image("busIcon");
    public final TextureRegion truckIcon = image("truckIcon");
    public final TextureRegion tramIcon = image("tramIcon");
    public final TextureRegion bicycleIcon = image("bicycleIcon");
    public final TextureRegion pedestrianIcon = image("pedestrianIcon");
    public final TextureRegion commuterTrainIcon = image("commuterTrainIcon");
    public final TextureRegion freightTrainIcon = image("freightTrainIcon");
    public final TextureRegion trafficLightIcon = image("trafficLightIcon");
    public final TextureRegion lightGroupIcon = image("lightGroupIcon");
    public final TextureRegion railCrossingIcon = image("railCrossingIcon");
    public final TextureRegion trainStopIcon = image("trainStopIcon");
    public final TextureRegion trainTrackIcon = image("trainTrackIcon");
    public final TextureRegion bikePathIcon = image("bikePathIcon");
    public final TextureRegion pedestrianPathIcon = image("pedestrianPathIcon");
    public final TextureRegion trafficLaneIcon = image("trafficLaneIcon");
    public final TextureRegion laneIcon = image("laneIcon");
    public final TextureRegion laneTypeIcon = image("laneTypeIcon");
    public final TextureRegion segmentIcon = image("segmentIcon");
    public final TextureRegion nodeIcon = image("nodeIcon");
    public final TextureRegion connectIcon = image("connectIcon");
    public final TextureRegion mergeIcon = image("mergeIcon");
    public final TextureRegion blockIcon = image("blockIcon");
    public final TextureRegion smokeIcon = image("smokeIcon");
    public final TextureRegion markerIcon = image("markerIcon");
    public final TextureRegion wiresIcon = image("wiresIcon");
    public final TextureRegion wiresConnectedIcon = image("wiresConnectedIcon");
    public final TextureRegion wiresDisconnectedIcon = image("wiresDisconnectedIcon");
    public final TextureRegion wiresNoDecoIcon = image("wiresNoDecoIcon");
    public final TextureRegion noWiresIcon = image("noWiresIcon");
    public final TextureRegion wiresSecondaryIcon = image("wiresSecondaryIcon");
    public final TextureRegion firstColorIcon = image("firstColorIcon");
    public final TextureRegion secondColorIcon = image("secondColorIcon");
    public final TextureRegion thirdColorIcon = image("thirdColorIcon");
    public final TextureRegion fourthColorIcon = image("fourthColorIcon");
    public final TextureRegion lampIcon0 = image("lampIcon0");
    public final TextureRegion lampIcon1 = image("lampIcon1");
    public final TextureRegion lampIcon2 = image("lampIcon2");
    public final TextureRegion markingWhiteLineIcon = image("markingWhiteLineIcon");
    public final TextureRegion markingYellowLineIcon = image("markingYellowLineIcon");
    public final TextureRegion markingFirstWhiteIcon = image("markingFirstWhiteIcon");
    public final TextureRegion markingFirstYellowIcon = image("markingFirstYellowIcon");
    public final TextureRegion markingBreaklineIcon = image("markingBreaklineIcon");
    public final TextureRegion markingDoubleStripesIcon = image("markingDoubleStripesIcon");
    public final TextureRegion markingParkingStripesIcon = image("markingParkingStripesIcon");
    public final TextureRegion toolGroup = image("toolGroup");
    public final TextureRegion wiresSecondaryGroup = image("wiresSecondaryGroup");
    public final TextureRegion settingsPanel = image("settingsPanel");
    public final TextureRegion settingsEnabled = image("settingsEnabled");
    public final TextureRegion settingsToggle = image("settingsToggle");
    public final TextureRegion listener = image("listener");
    public final TextureRegion cursorImage = image("cursorImage");
    public final TextureRegion trafficLayerIcon1 = image("trafficLayerIcon1");
    public final TextureRegion trafficLayerIcon2 = image("trafficLayerIcon2");
    public final TextureRegion trafficLayerIcon3 = image("trafficLayerIcon3");
    public final TextureRegion trafficLayerIcon4 = image("trafficLayerIcon4");
    public final TextureRegion trafficLayerIcon5 = image("trafficLayerIcon5");
    public final TextureRegion trafficLayerIcon6 = image("trafficLayerIcon6");
    public final TextureRegion trafficLayerIcon7 = image("trafficLayerIcon7");
    public final TextureRegion trafficLayerIcon8 = image("trafficLayerIcon8");
    public final TextureRegion trafficLayerIcon9 = image("trafficLayerIcon9");
    public final TextureRegion iconSpeed2 = image("iconSpeed2");
    public final TextureRegion iconSpeed3 = image("iconSpeed3");
    public final TextureRegion iconSpeed4 = image("iconSpeed4");
    public final TextureRegion iconSpeed5 = image("iconSpeed5");
    public final TextureRegion iconSpeed7 = image("iconSpeed7");
    public final TextureRegion iconSpeed8 = image("iconSpeed8");
    public final TextureRegion scoreRegion = image("scoreRegion");
    public final TextureRegion timeRegion = image("timeRegion");
    public final TextureRegion distanceRegion = image("distanceRegion");
    public final TextureRegion firstModeOption0 = image("firstModeOption0");
    public final TextureRegion firstModeOption1 = image("firstModeOption1");
    public final TextureRegion firstModeOption2 = image("firstModeOption2");
    public final TextureRegion firstModeOption3 = image("firstModeOption3");
    public final TextureRegion secondModeOption0 = image("secondModeOption0");
    public final TextureRegion secondModeOption1 = image("secondModeOption1");
    public final TextureRegion secondModeOption2 = image("secondModeOption2");
    public final TextureRegion secondModeOption3 = image("secondModeOption3");
    public final TextureRegion secondModeOption4 = image("secondModeOption4");
    public final TextureRegion thirdModeOption0 = image("thirdModeOption0");
    public final TextureRegion thirdModeOption1 = image("thirdModeOption1");
    public final TextureRegion thirdModeOption2 = image("thirdModeOption2");
    public final TextureRegion thirdModeOption3 = image("thirdModeOption3");

    // ---- vehicles seen from above: origin (the rear axle from the back) and length of each sprite
    public final VehicleSprite car1 = new VehicleSprite(image("car1"), 10, 25);
    /**
     * The two numbers after the region go to VehicleSprite unchanged; every car passes 10 and 25,
     * while larger bodies pass larger pairs, such as 13 and 32 for lightBoxTruck1 and 14 and 35
     * for fireEngine.
     */
    public final VehicleSprite car2 = new VehicleSprite(image("car2"), 10, 25);
    public final VehicleSprite car3 = new VehicleSprite(image("car3"), 10, 25);
    public final VehicleSprite car4 = new VehicleSprite(image("car4"), 10, 25);
    public final VehicleSprite car5 = new VehicleSprite(image("car5"), 10, 25);
    public final VehicleSprite car6 = new VehicleSprite(image("car6"), 10, 25);
    public final VehicleSprite car7 = new VehicleSprite(image("car7"), 10, 25);
    public final VehicleSprite car8 = new VehicleSprite(image("car8"), 10, 25);
    public final VehicleSprite car9 = new VehicleSprite(image("car9"), 10, 25);
    public final VehicleSprite car10 = new VehicleSprite(image("car10"), 10, 25);
    public final VehicleSprite car11 = new VehicleSprite(image("car11"), 10, 25);
    public final VehicleSprite car12 = new VehicleSprite(image("car12"), 10, 25);
    public final VehicleSprite car13 = new VehicleSprite(image("car13"), 10, 25);
    public final VehicleSprite car14 = new VehicleSprite(image("car14"), 10, 25);
    public final VehicleSprite car15 = new VehicleSprite(image("car15"), 10, 25);
    public final VehicleSprite car16 = new VehicleSprite(image("car16"), 10, 25);
    public final VehicleSprite car17 = new VehicleSprite(image("car17"), 10, 25);
    public final VehicleSprite car18 = new VehicleSprite(image("car18"), 10, 25);
    public final VehicleSprite car19 = new VehicleSprite(image("car19"), 10, 25);
    public final VehicleSprite car20 = new VehicleSprite(image("car20"), 10, 25);
    public final VehicleSprite car21 = new VehicleSprite(image("car21"), 10, 25);
    public final VehicleSprite car22 = new VehicleSprite(image("car22"), 10, 25);
    public final VehicleSprite car23 = new VehicleSprite(image("car23"), 10, 25);
    public final VehicleSprite car24 = new VehicleSprite(image("car24"), 10, 25);
    public final VehicleSprite car25 = new VehicleSprite(image("car25"), 10, 25);
    public final VehicleSprite car26 = new VehicleSprite(image("car26"), 10, 25);
    public final VehicleSprite car27 = new VehicleSprite(image("car27"), 10, 25);
    public final VehicleSprite car28 = new VehicleSprite(image("car28"), 10, 25);
    public final VehicleSprite specialCar1 = new VehicleSprite(image("specialCar1"), 10, 25);
    public final VehicleSprite taxi1 = new VehicleSprite(image("taxi1"), 10, 25);
    public final VehicleSprite lightBoxTruck1 = new VehicleSprite(image("lightBoxTruck1"), 13, 32);
    public final VehicleSprite specialCar2 = new VehicleSprite(image("specialCar2"), 10, 25);
    public final VehicleSprite taxi2 = new VehicleSprite(image("taxi2"), 10, 25);
    public final VehicleSprite lightBoxTruck2 = new VehicleSprite(image("lightBoxTruck2"), 13, 32);
    public final VehicleSprite specialCar3 = new VehicleSprite(image("specialCar3"), 10, 25);
    public final VehicleSprite taxi3 = new VehicleSprite(image("taxi3"), 10, 25);
    public final VehicleSprite lightBoxTruck3 = new VehicleSprite(image("lightBoxTruck3"), 13, 32);
    public final VehicleSprite car3Tile = new VehicleSprite(image("car3Tile"), 10, 25);
    public final VehicleSprite carPartsTileA = new VehicleSprite(image("carPartsTileA"), 10, 7);
    public final VehicleSprite carPartsTileB = new VehicleSprite(image("carPartsTileB"), 10, 7);
    public final VehicleSprite taxiTile = new VehicleSprite(image("taxiTile"), 10, 25);
    public final VehicleSprite vanTile = new VehicleSprite(image("vanTile"), 11, 28);
    public final VehicleSprite largeMinibus = new VehicleSprite(image("largeMinibus"), 11, 28);
    public final VehicleSprite vanDoor = new VehicleSprite(image("vanDoor"), 4, 3);
    public final VehicleSprite busTile = new VehicleSprite(image("busTile"), 12, 30);
    public final VehicleSprite busPart1 = new VehicleSprite(image("busPart1"), 8, 5);
    public final VehicleSprite busPart2 = new VehicleSprite(image("busPart2"), 8, 5);
    public final VehicleSprite busPart3 = new VehicleSprite(image("busPart3"), 8, 5);
    public final VehicleSprite busPart4 = new VehicleSprite(image("busPart4"), 8, 5);
    public final VehicleSprite tankerTile = new VehicleSprite(image("tankerTile"), 7, 18);
    public final VehicleSprite tankerBody = new VehicleSprite(image("tankerBody"), 12, 8);
    public final VehicleSprite tankerCap = new VehicleSprite(image("tankerCap"), 0, 0);
    public final VehicleSprite sedanTailA = new VehicleSprite(image("sedanTailA"), 3, 2);
    public final VehicleSprite sedanTailB = new VehicleSprite(image("sedanTailB"), 3, 2);
    public final VehicleSprite truckCab = new VehicleSprite(image("truckCab"), 7, 18);
    public final VehicleSprite trailerTruck1 = new VehicleSprite(image("trailerTruck1"), 16, 40);
    public final VehicleSprite trailerTruck2 = new VehicleSprite(image("trailerTruck2"), 16, 40);
    public final VehicleSprite towTruck = new VehicleSprite(image("towTruck"), 12, 30);
    public final VehicleSprite repairVehicle1 = new VehicleSprite(image("repairVehicle1"), 11, 28);
    public final VehicleSprite repairVehicle2 = new VehicleSprite(image("repairVehicle2"), 11, 28);
    public final VehicleSprite asphaltTruck = new VehicleSprite(image("asphaltTruck"), 13, 32);
    public final VehicleSprite sweeperTruck = new VehicleSprite(image("sweeperTruck"), 11, 28);
    public final VehicleSprite fireEngine = new VehicleSprite(image("fireEngine"), 14, 35);
    /**
     * fireDefault, ambulanceDefault and policeDefault are what the three RegionSlots below start
     * out showing; the variant regions beside them are loaded here too and can be handed to a
     * slot's set to switch it.
     */
    public final TextureRegion fireDefault = image("fireDefault");
    public final TextureRegion fireNone = image("fireNone");
    public final TextureRegion fireVariant2 = image("fireVariant2");
    public final TextureRegion fireVariant3 = image("fireVariant3");
    public final TextureRegion ambulanceDefault = image("ambulanceDefault");
    public final TextureRegion ambulanceVariant1 = image("ambulanceVariant1");
    public final TextureRegion ambulanceVariant2 = image("ambulanceVariant2");
    public final TextureRegion ambulanceVariant3 = image("ambulanceVariant3");
    public final TextureRegion policeDefault = image("policeDefault");
    public final TextureRegion policeVariant1 = image("policeVariant1");
    public final TextureRegion policeVariant2 = image("policeVariant2");
    public final TextureRegion policeVariant3 = image("policeVariant3");
    public final TextureRegion policeVariant4 = image("policeVariant4");
    public final VehicleSprite comboEngineInfo = new VehicleSprite(image("comboEngineInfo"), 14, 35);
    public final VehicleSprite comboWagonInfo = new VehicleSprite(image("comboWagonInfo"), 14, 9);
    public final VehicleSprite sparkWagonInfo = new VehicleSprite(image("sparkWagonInfo"), 14, 9);
    public final VehicleSprite singleStopInfo = new VehicleSprite(image("singleStopInfo"), 14, 35);
    public final VehicleSprite terminalInfo = new VehicleSprite(image("terminalInfo"), 0, 0);
    /**
     * Each vehicleN body has a vehicleNShadow file beside it; both are plain regions, and the
     * pairing lies only in the names, so a caller has to pick the matching shadow itself.
     */
    public final TextureRegion vehicle1Texture = image("vehicle1Texture");
    public final TextureRegion vehicle1Shadow = image("vehicle1Shadow");
    public final TextureRegion vehicle2Texture = image("vehicle2Texture");
    public final TextureRegion vehicle2Shadow = image("vehicle2Shadow");
    public final TextureRegion vehicle3Texture = image("vehicle3Texture");
    public final TextureRegion vehicle3Shadow = image("vehicle3Shadow");
    public final TextureRegion vehicle4Texture = image("vehicle4Texture");
    public final TextureRegion vehicle4Shadow = image("vehicle4Shadow");
    public final TextureRegion pedestrian = image("pedestrian");
    public final TextureRegion pedestrianShadow = image("pedestrianShadow");
    public final TextureRegion bikeRegion = image("bikeRegion");
    public final TextureRegion bodyRegion = image("bodyRegion");
    public final TextureRegion outlineRegion = image("outlineRegion");
    public final TextureRegion layerRegions = image("layerRegions");
    public final TextureRegion crashMarker = image("crashMarker");
    public final TextureRegion waitMarker = image("waitMarker");
    public final TextureRegion physicsWaitMarker = image("physicsWaitMarker");
    public final TextureRegion arrowRegion = image("arrowRegion");
    public final TextureRegion markerRegion = image("markerRegion");
    public final TextureRegion axleTexture = image("axleTexture");
    public final TextureRegion rotorRegion = image("rotorRegion");
    public final TextureRegion lineShadow = image("lineShadow");

    // ---- lamps, glows and poles
    public final TextureRegion plainLamp = image("plainLamp");
    public final TextureRegion colorLamp = image("colorLamp");
    public final TextureRegion signalLamp = image("signalLamp");
    public final TextureRegion phaseLamp = image("phaseLamp");
    public final TextureRegion blinkerLamp = image("blinkerLamp");
    public final TextureRegion lampRegion = image("lampRegion");
    public final TextureRegion signalLight = image("signalLight");
    public final TextureRegion signalRegion = image("signalRegion");
    public final TextureRegion selectionTexture = image("selectionTexture");
    public final TextureRegion signalGlow = image("signalGlow");
    public final TextureRegion lightGlow = image("lightGlow");
    public final TextureRegion lightGlowTexture = image("lightGlowTexture");
    public final TextureRegion glowTexture = image("glowTexture");
    public final TextureRegion haloTexture = image("haloTexture");
    public final TextureRegion smallLightBack = image("smallLightBack");
    public final TextureRegion smallLightFront = image("smallLightFront");
    public final TextureRegion smallLightLeft = image("smallLightLeft");
    public final TextureRegion smallLightRight = image("smallLightRight");
    public final TextureRegion smallLightTop = image("smallLightTop");
    public final TextureRegion mediumLightBack = image("mediumLightBack");
    public final TextureRegion mediumLightFront = image("mediumLightFront");
    public final TextureRegion mediumLightLeft = image("mediumLightLeft");
    public final TextureRegion mediumLightRight = image("mediumLightRight");
    public final TextureRegion mediumLightTop = image("mediumLightTop");
    public final TextureRegion largeLightBack = image("largeLightBack");
    public final TextureRegion largeLightFront = image("largeLightFront");
    public final TextureRegion largeLightLeft = image("largeLightLeft");
    public final TextureRegion largeLightRight = image("largeLightRight");
    public final TextureRegion largeLightTop = image("largeLightTop");
    public final TextureRegion lampHeadTexture = image("lampHeadTexture");
    public final TextureRegion lampHeadTwoSidedTexture = image("lampHeadTwoSidedTexture");
    public final TextureRegion lampShadowTexture = image("lampShadowTexture");
    public final TextureRegion twoSidedBeamTexture = image("twoSidedBeamTexture");
    public final TextureRegion beamTexture = image("beamTexture");
    public final TextureRegion lightTexture = image("lightTexture");
    public final TextureRegion housingTexture = image("housingTexture");
    public final TextureRegion poleTexture = image("poleTexture");
    public final TextureRegion armTexture = image("armTexture");
    public final TextureRegion braceTexture = image("braceTexture");
    public final TextureRegion labelTexture = image("labelTexture");
    public final TextureRegion lightPole = image("lightPole");
    public final TextureRegion lightPoleBase = image("lightPoleBase");
    public final TextureRegion poleRegion = image("poleRegion");
    public final TextureRegion poleCapRegion = image("poleCapRegion");

    // ---- lane markings, crossings, road and path surfaces, lane arrows
    public final TextureRegion laneMarking = image("laneMarking");
    public final TextureRegion laneMarkingDashed = image("laneMarkingDashed");
    public final TextureRegion laneMarkingDotted = image("laneMarkingDotted");
    public final TextureRegion laneMarkingNarrow = image("laneMarkingNarrow");
    public final TextureRegion laneMarkingWide = image("laneMarkingWide");
    public final TextureRegion laneStyle = image("laneStyle");
    public final TextureRegion linkStyle = image("linkStyle");
    public final TextureRegion tramMarking = image("tramMarking");
    public final TextureRegion crossingStripe = image("crossingStripe");
    public final TextureRegion crosswalkA = image("crosswalkA");
    public final TextureRegion crosswalkB = image("crosswalkB");
    public final TextureRegion crosswalkBase = image("crosswalkBase");
    public final TextureRegion crosswalkBlockTexture = image("crosswalkBlockTexture");
    public final TextureRegion crosswalkEvenOverlay = image("crosswalkEvenOverlay");
    public final TextureRegion crosswalkOddOverlay = image("crosswalkOddOverlay");
    public final TextureRegion crosswalkLineTexture = image("crosswalkLineTexture");
    public final TextureRegion crosswalkLowerLayer = image("crosswalkLowerLayer");
    public final TextureRegion crosswalkNoneTexture = image("crosswalkNoneTexture");
    public final TextureRegion crosswalkRaised = image("crosswalkRaised");
    public final TextureRegion crosswalkShadow = image("crosswalkShadow");
    public final TextureRegion crosswalkSignalsTexture = image("crosswalkSignalsTexture");
    public final TextureRegion crosswalkStripesTexture = image("crosswalkStripesTexture");
    public final TextureRegion crosswalkStyle0 = image("crosswalkStyle0");
    public final TextureRegion crosswalkStyle1 = image("crosswalkStyle1");
    public final TextureRegion crosswalkStyle2 = image("crosswalkStyle2");
    public final TextureRegion crosswalkStyle3 = image("crosswalkStyle3");
    public final TextureRegion crosswalkStyle4 = image("crosswalkStyle4");
    public final TextureRegion crossingLink = image("crossingLink");
    public final TextureRegion crossingNodeBase = image("crossingNodeBase");
    public final TextureRegion crossingNodeOverlay = image("crossingNodeOverlay");
    public final TextureRegion crossingNodeRaised = image("crossingNodeRaised");
    public final TextureRegion crossingNodeShadow = image("crossingNodeShadow");
    public final TextureRegion laneOverlay = image("laneOverlay");
    public final TextureRegion laneOverlayAlt = image("laneOverlayAlt");
    public final TextureRegion topDecal = image("topDecal");
    public final TextureRegion bottomDecal = image("bottomDecal");
    public final TextureRegion modeNormal = image("modeNormal");
    public final TextureRegion modeFast = image("modeFast");
    public final TextureRegion modeSlow = image("modeSlow");
    public final TextureRegion modeBus = image("modeBus");
    public final TextureRegion modeTram = image("modeTram");
    public final TextureRegion asphaltFill = image("asphaltFill");
    public final TextureRegion crackedAsphalt = image("crackedAsphalt");
    public final TextureRegion potholeTexture = image("potholeTexture");
    public final TextureRegion manholeTexture = image("manholeTexture");
    public final TextureRegion grateTexture = image("grateTexture");
    public final TextureRegion puddleTexture = image("puddleTexture");
    public final TextureRegion splashTexture = image("splashTexture");
    public final TextureRegion waterDecalLarge = image("waterDecalLarge");
    public final TextureRegion waterDecalSmall = image("waterDecalSmall");
    public final TextureRegion waterLayer1 = image("waterLayer1");
    public final TextureRegion waterLayer2 = image("waterLayer2");
    public final TextureRegion pathSurface = image("pathSurface");
    public final TextureRegion pathSurfaceBelow = image("pathSurfaceBelow");
    public final TextureRegion pathTexture = image("pathTexture");
    public final TextureRegion pathLineRegion = image("pathLineRegion");
    public final TextureRegion pathEndFront = image("pathEndFront");
    public final TextureRegion mergeEndFront = image("mergeEndFront");
    public final TextureRegion mergeJoinFront = image("mergeJoinFront");
    public final TextureRegion mergeJoinRear = image("mergeJoinRear");
    public final TextureRegion raisedPathBase = image("raisedPathBase");
    public final TextureRegion raisedPathTop = image("raisedPathTop");
    public final TextureRegion trackTexture = image("trackTexture");
    public final TextureRegion trackBedTexture = image("trackBedTexture");
    public final TextureRegion trackDetailTexture = image("trackDetailTexture");
    public final TextureRegion trackPlainTexture = image("trackPlainTexture");
    public final TextureRegion wireTexture = image("wireTexture");
    public final TextureRegion connectorTexture = image("connectorTexture");
    public final TextureRegion directionTexture = image("directionTexture");
    public final TextureRegion directionArrowBody = image("directionArrowBody");
    public final TextureRegion directionArrowHead = image("directionArrowHead");
    public final TextureRegion oneWayArrow = image("oneWayArrow");
    public final TextureRegion twoWayArrow = image("twoWayArrow");
    public final TextureRegion linkArrow = image("linkArrow");
    public final TextureRegion linkMarker = image("linkMarker");
    public final TextureRegion arrowLineRegion = image("arrowLineRegion");
    public final TextureRegion arrowTexture = image("arrowTexture");
    public final TextureRegion arrowOneWay = image("arrowOneWay");
    public final TextureRegion arrowTwoWay = image("arrowTwoWay");
    public final TextureRegion arrowMerge = image("arrowMerge");
    public final TextureRegion arrowPlain = image("arrowPlain");
    public final TextureRegion arrowFull = image("arrowFull");
    public final TextureRegion arrowWide = image("arrowWide");
    public final TextureRegion arrowFastOn = image("arrowFastOn");
    public final TextureRegion arrowFastOff = image("arrowFastOff");
    public final TextureRegion arrowFastAlt = image("arrowFastAlt");
    public final TextureRegion arrowSlowOn = image("arrowSlowOn");
    public final TextureRegion arrowSlowOff = image("arrowSlowOff");
    public final TextureRegion arrowSlowAlt = image("arrowSlowAlt");
    public final TextureRegion flagRegion = image("flagRegion");
    public final TextureRegion flagRegionAlt = image("flagRegionAlt");

    // ---- markers, particles and other UI regions
    public final TextureRegion loupeRegion = image("loupeRegion");
    public final TextureRegion spinnerRegion = image("spinnerRegion");
    public final TextureRegion badgeRegion = image("badgeRegion");
    public final TextureRegion starEmpty = image("starEmpty");
    public final TextureRegion starFilled = image("starFilled");
    public final TextureRegion starRegion = image("starRegion");
    public final TextureRegion buttonRegion = image("buttonRegion");
    public final TextureRegion headerBackground = image("headerBackground");
    public final TextureRegion baseTexture = image("baseTexture");
    public final TextureRegion barFillRegion = image("barFillRegion");
    public final TextureRegion debugColor = image("debugColor");
    public final TextureRegion smokeParticle = image("smokeParticle");
    public final TextureRegion particleRegion = image("particleRegion");
    public final TextureRegion sparkRegion = image("sparkRegion");
    public final TextureRegion flame = image("flame");
    public final TextureRegion hashBars1 = image("hashBars1");
    public final TextureRegion hashBars2 = image("hashBars2");
    public final TextureRegion hashBars3 = image("hashBars3");
    public final TextureRegion shadowRegion = image("shadowRegion");
    public final TextureRegion shadowTexture = image("shadowTexture");
    public final TextureRegion defaultShadow = image("defaultShadow");
    public final TextureRegion defaultShadowTexture = image("defaultShadowTexture");

    // ---- roadside objects, trees, buildings, zones, platforms and shelters
    public final TextureRegion binBase = image("binBase");
    /**
     * Each roadside object comes as a base plus Left and Right body and shadow files; nothing here
     * mirrors one side from the other, so both files must exist or the constructor throws.
     */
    public final TextureRegion binBodyLeft = image("binBodyLeft");
    public final TextureRegion binBodyRight = image("binBodyRight");
    public final TextureRegion binShadowLeft = image("binShadowLeft");
    public final TextureRegion binShadowRight = image("binShadowRight");
    public final TextureRegion bollardBase = image("bollardBase");
    public final TextureRegion bollardBodyLeft = image("bollardBodyLeft");
    public final TextureRegion bollardBodyRight = image("bollardBodyRight");
    public final TextureRegion bollardShadowLeft = image("bollardShadowLeft");
    public final TextureRegion bollardShadowRight = image("bollardShadowRight");
    public final TextureRegion coneBase = image("coneBase");
    public final TextureRegion coneBodyLeft = image("coneBodyLeft");
    public final TextureRegion coneBodyRight = image("coneBodyRight");
    public final TextureRegion coneShadowLeft = image("coneShadowLeft");
    public final TextureRegion coneShadowRight = image("coneShadowRight");
    public final TextureRegion crateBase = image("crateBase");
    public final TextureRegion crateBodyLeft = image("crateBodyLeft");
    public final TextureRegion crateBodyRight = image("crateBodyRight");
    public final TextureRegion crateShadowLeft = image("crateShadowLeft");
    public final TextureRegion crateShadowRight = image("crateShadowRight");
    public final TextureRegion poleBase = image("poleBase");
    public final TextureRegion poleBodyLeft = image("poleBodyLeft");
    public final TextureRegion poleBodyRight = image("poleBodyRight");
    public final TextureRegion poleShadowLeft = image("poleShadowLeft");
    public final TextureRegion poleShadowRight = image("poleShadowRight");
    public final TextureRegion poleShadow = image("poleShadow");
    public final TextureRegion signBase = image("signBase");
    public final TextureRegion signBody = image("signBody");
    public final TextureRegion signShadow = image("signShadow");
    public final TextureRegion lanternBase = image("lanternBase");
    public final TextureRegion lanternBody = image("lanternBody");
    public final TextureRegion lanternShadow = image("lanternShadow");
    public final TextureRegion colorSwitchLayer1 = image("colorSwitchLayer1");
    public final TextureRegion colorSwitchLayer2 = image("colorSwitchLayer2");
    public final TextureRegion colorSwitchLayer3 = image("colorSwitchLayer3");
    public final TextureRegion colorSwitchLayer4 = image("colorSwitchLayer4");
    public final TextureRegion colorSwitchLayer5 = image("colorSwitchLayer5");
    public final TextureRegion signTexture0 = image("signTexture0");
    public final TextureRegion signTexture1 = image("signTexture1");
    public final TextureRegion signTexture2 = image("signTexture2");
    public final TextureRegion signTexture3 = image("signTexture3");
    public final TextureRegion signTexture4 = image("signTexture4");
    public final TextureRegion signTexture6 = image("signTexture6");
    public final TextureRegion signTexture7 = image("signTexture7");
    public final TextureRegion signTexture8 = image("signTexture8");
    public final TextureRegion signTexture9 = image("signTexture9");
    public final TextureRegion busStopSignTexture = image("busStopSignTexture");
    public final TextureRegion stopTexture = image("stopTexture");
    public final TextureRegion trafficConeTexture = image("trafficConeTexture");
    public final TextureRegion wheelieBinTexture = image("wheelieBinTexture");
    public final TextureRegion dumpsterTexture = image("dumpsterTexture");
    public final TextureRegion phoneBoothTexture = image("phoneBoothTexture");
    public final TextureRegion phoneBoothEnglishTexture = image("phoneBoothEnglishTexture");
    public final TextureRegion wireSpoolTexture = image("wireSpoolTexture");
    public final TextureRegion portaPottyTexture = image("portaPottyTexture");
    public final TextureRegion roofFanTexture = image("roofFanTexture");
    public final TextureRegion parkBenchTexture = image("parkBenchTexture");
    public final TextureRegion sideWalkAdTexture = image("sideWalkAdTexture");
    public final TextureRegion barrelTexture = image("barrelTexture");
    public final TextureRegion coneTexture = image("coneTexture");
    public final TextureRegion binTexture = image("binTexture");
    public final TextureRegion boxTexture = image("boxTexture");
    public final TextureRegion squareTexture = image("squareTexture");
    public final TextureRegion squareAltTexture = image("squareAltTexture");
    public final TextureRegion smallRoundTexture = image("smallRoundTexture");
    public final TextureRegion mediumRoundTexture = image("mediumRoundTexture");
    public final TextureRegion bigRoundTexture = image("bigRoundTexture");
    public final TextureRegion largeRoundTexture = image("largeRoundTexture");
    public final TextureRegion broadleafTree = image("broadleafTree");
    public final TextureRegion broadleafShadow = image("broadleafShadow");
    public final TextureRegion coniferTree = image("coniferTree");
    public final TextureRegion coniferShadow = image("coniferShadow");
    public final TextureRegion shrub = image("shrub");
    public final TextureRegion shrubShadow = image("shrubShadow");
    public final TextureRegion windmillBody = image("windmillBody");
    public final TextureRegion windmillFan = image("windmillFan");
    public final TextureRegion gatePole = image("gatePole");
    public final TextureRegion gateTexture = image("gateTexture");
    public final TextureRegion gateShadowTexture = image("gateShadowTexture");
    public final TextureRegion houseTexture = image("houseTexture");
    public final TextureRegion houseTextureH = image("houseTextureH");
    public final TextureRegion smallHouseTexture = image("smallHouseTexture");
    public final TextureRegion smallHouseTextureH = image("smallHouseTextureH");
    public final TextureRegion buildingFront = image("buildingFront");
    public final TextureRegion buildingSide = image("buildingSide");
    public final TextureRegion buildingRoof = image("buildingRoof");
    public final TextureRegion roofTexture = image("roofTexture");
    public final TextureRegion wallTexture = image("wallTexture");
    public final TextureRegion wall1Texture = image("wall1Texture");
    public final TextureRegion wall2Texture = image("wall2Texture");
    public final TextureRegion wallTint = image("wallTint");
    public final TextureRegion tint5 = image("tint5");
    public final TextureRegion tint6 = image("tint6");
    public final TextureRegion tint7 = image("tint7");
    public final TextureRegion tint8 = image("tint8");
    public final TextureRegion tint9 = image("tint9");
    /**
     * Nine zones with Base, Top and Edge files each, all loaded up front whether or not a map uses
     * them; every such file adds to the time the first getInstance takes.
     */
    public final TextureRegion zone1Base = image("zone1Base");
    public final TextureRegion zone1Top = image("zone1Top");
    public final TextureRegion zone1Edge = image("zone1Edge");
    public final TextureRegion zone2Base = image("zone2Base");
    public final TextureRegion zone2Top = image("zone2Top");
    public final TextureRegion zone2Edge = image("zone2Edge");
    public final TextureRegion zone3Base = image("zone3Base");
    public final TextureRegion zone3Top = image("zone3Top");
    public final TextureRegion zone3Edge = image("zone3Edge");
    public final TextureRegion zone4Base = image("zone4Base");
    public final TextureRegion zone4Top = image("zone4Top");
    public final TextureRegion zone4Edge = image("zone4Edge");
    public final TextureRegion zone5Base = image("zone5Base");
    public final TextureRegion zone5Top = image("zone5Top");
    public final TextureRegion zone5Edge = image("zone5Edge");
    public final TextureRegion zone6Base = image("zone6Base");
    public final TextureRegion zone6Top = image("zone6Top");
    public final TextureRegion zone6Edge = image("zone6Edge");
    public final TextureRegion zone7Base = image("zone7Base");
    public final TextureRegion zone7Top = image("zone7Top");
    public final TextureRegion zone7Edge = image("zone7Edge");
    public final TextureRegion zone8Base = image("zone8Base");
    public final TextureRegion zone8Top = image("zone8Top");
    public final TextureRegion zone8Edge = image("zone8Edge");
    public final TextureRegion zone9Base = image("zone9Base");
    public final TextureRegion zone9Top = image("zone9Top");
    public final TextureRegion zone9Edge = image("zone9Edge");
    public final TextureRegion platformDeck = image("platformDeck");
    public final TextureRegion platformDeckTop = image("platformDeckTop");
    public final TextureRegion platformLongSide = image("platformLongSide");
    public final TextureRegion platformLongSideTop = image("platformLongSideTop");
    public final TextureRegion platformShortSide = image("platformShortSide");
    public final TextureRegion platformShortSideTop = image("platformShortSideTop");
    public final TextureRegion platformRegion = image("platformRegion");
    public final TextureRegion shelterBack4 = image("shelterBack4");
    public final TextureRegion shelterBack9 = image("shelterBack9");
    public final TextureRegion shelterBack11 = image("shelterBack11");
    public final TextureRegion shelterTop4 = image("shelterTop4");
    public final TextureRegion shelterTop11 = image("shelterTop11");
    public final TextureRegion shelterPlainSide = image("shelterPlainSide");
    public final TextureRegion shelterSide11 = image("shelterSide11");
    public final TextureRegion shelterSide12 = image("shelterSide12");
    public final TextureRegion shelterSide13 = image("shelterSide13");
    public final TextureRegion shelterSide14 = image("shelterSide14");
    public final TextureRegion shelterSide15 = image("shelterSide15");
    public final TextureRegion shelterSide16 = image("shelterSide16");
    public final TextureRegion verticalBody = image("verticalBody");
    public final TextureRegion verticalEnd = image("verticalEnd");
    public final TextureRegion horizontalBody = image("horizontalBody");
    public final TextureRegion horizontalEnd = image("horizontalEnd");
    /**
     * These two are loaded whole through image rather than cut by sheet, so a caller gets the full
     * picture and has to cut its own cells, for example with createRegion.
     */
    public final TextureRegion parkingAtlas = image("parkingAtlas");
    public final TextureRegion shelterSheet = image("shelterSheet");

    // ---- variants chosen per map (SimulationBuilder sets them from the map's settings)
    public final RegionSlot ambulanceTextures = new RegionSlot(ambulanceDefault);
    /**
     * A RegionSlot copies the default region's texture and coordinates when built, so switching it
     * later with set never changes policeDefault itself. The slots must stay below the regions
     * they start from, since Java rejects a forward reference to a field by its simple name in an
     * initialiser.
     */
    public final RegionSlot policeTextures = new RegionSlot(policeDefault);
    public final RegionSlot fireTextures = new RegionSlot(fireDefault);

    // ---- sheets cut into regions
    public final TextureRegion[] smokeTextures = sheet("smokeTextures", 3, 1);
    /**
     * Four cells side by side in one row, so frame 0 is the leftmost cell and frame 3 the
     * rightmost; all of them share the texture loaded from pedestrianFrames.png.
     */
    public final TextureRegion[] pedestrianFrames = sheet("pedestrianFrames", 4, 1);
    public final TextureRegion[] ragdollPedestrians = sheet("ragdollPedestrians", 3, 1);
    public final TextureRegion[] styleSprites = sheet("styleSprites", 3, 1);
    /** speed-limit signs 0, 5, 10 ... 120: index = limit / 5 */
    public final TextureRegion[] speedIcons = sheet("speedIcons", 5, 5);
    /** lane arrows for each left/straight/right combination: A for reversed lanes, B otherwise */
    public final TileTextureSet lanePatternA = laneArrows("lanePatternA");
    /**
     * Both sets are cut by laneArrows from seven equal cells in one row, and the leftmost cell
     * becomes the first constructor argument of TileTextureSet.
     */
    public final TileTextureSet lanePatternB = laneArrows("lanePatternB");

    // ---- backgrounds and drawables
    public final TextureRegionDrawable fillDrawable = new TextureRegionDrawable(image("white"));
    /**
     * A TextureRegionDrawable takes its minimum width and height from its region, so each
     * background reports the pixel size of its file as its smallest size to any layout that asks.
     */
    public final TextureRegionDrawable cardBackground = new TextureRegionDrawable(image("cardBackground"));
    public final TextureRegionDrawable counterBackground = new TextureRegionDrawable(image("counterBackground"));
    public final TextureRegionDrawable dialogBackground = new TextureRegionDrawable(image("dialogBackground"));
    public final TextureRegionDrawable panelBackground = new TextureRegionDrawable(image("panelBackground"));
    public final TextureRegionDrawable iconBackground = new TextureRegionDrawable(image("iconBackground"));
    public final TextureRegionDrawable divider = new TextureRegionDrawable(image("divider"));
    public final TextureRegionDrawable dividerLine = new TextureRegionDrawable(image("dividerLine"));
    public final TextureRegionDrawable indicatorFront = new TextureRegionDrawable(image("indicatorFront"));
    public final TextureRegionDrawable indicatorRear = new TextureRegionDrawable(image("indicatorRear"));
    public final TextureRegionDrawable indicatorLeft = new TextureRegionDrawable(image("indicatorLeft"));
    public final TextureRegionDrawable indicatorRight = new TextureRegionDrawable(image("indicatorRight"));

    // ---- label styles (the "...Font" members are label styles too: callers pass them to labels)
    public final Label.LabelStyle font = style(1f, Color.WHITE);
    /**
     * Each style gets its own copy of the colour, so setting fontColor on one style changes
     * neither Color.WHITE nor any other style, even where two styles were built with identical
     * arguments, as font and labelFont are.
     */
    public final Label.LabelStyle labelFont = style(1f, Color.WHITE);
    public final Label.LabelStyle textFont = style(0.85f, Color.WHITE);
    public final Label.LabelStyle messageFont = style(1f, Color.WHITE);
    public final Label.LabelStyle headerFont = style(1.6f, Color.WHITE);
    public final Label.LabelStyle labelStyle = style(1f, Color.WHITE);
    public final Label.LabelStyle defaultLabelStyle = style(1f, Color.WHITE);
    public final Label.LabelStyle textStyle = style(1f, Color.WHITE);
    public final Label.LabelStyle captionStyle = style(0.85f, Color.WHITE);
    public final Label.LabelStyle symbolStyle = style(1.3f, Color.WHITE);
    public final Label.LabelStyle listStyle = style(1f, Color.WHITE);
    public final Label.LabelStyle labelStyleText = style(0.85f, Color.LIGHT_GRAY);
    public final Label.LabelStyle labelStyleTitle = style(1.3f, Color.WHITE);
    public final Label.LabelStyle headerLabelStyle = style(1.3f, Color.WHITE);
    public final Label.LabelStyle headerStyle = style(1.6f, Color.WHITE);
    public final Label.LabelStyle titleStyle = style(1.6f, Color.WHITE);
    public final Label.LabelStyle hintStyle = style(0.85f, Color.LIGHT_GRAY);
    public final Label.LabelStyle secondaryLabelStyle = style(0.85f, Color.LIGHT_GRAY);
    public final Label.LabelStyle unitStyle = style(0.85f, Color.LIGHT_GRAY);
    /**
     * The literal colour is copied once more inside style; valueStyle and valueLabelStyle share
     * that colour and differ only in font scale, 1.3 against 1.6.
     */
    public final Label.LabelStyle valueStyle = style(1.3f, new Color(1f, 0.9f, 0.4f, 1f));
    public final Label.LabelStyle valueLabelStyle = style(1.6f, new Color(1f, 0.9f, 0.4f, 1f));
    public final Label.LabelStyle deltaLabelStyle = style(1f, new Color(0.5f, 1f, 0.5f, 1f));
    public final Label.LabelStyle smallStyle = style(0.85f, Color.WHITE);
    public final Label.LabelStyle tinyStyle = style(0.7f, Color.WHITE);
    public final Label.LabelStyle debugStyle = style(0.7f, new Color(1f, 0.4f, 1f, 1f));
    public final Label.LabelStyle textMarkingStyle = style(1f, Color.WHITE);
    public final Label.LabelStyle skin = style(0.7f, Color.WHITE);
    public final Label.LabelStyle signalToggle = style(1f, Color.WHITE);
    public final Label.LabelStyle arrowToggle = style(1f, Color.WHITE);
    public final Label.LabelStyle laneChangeGroup = style(1f, Color.WHITE);
    /**
     * Needs fonts and the white texture, both ready by this point because they are set up earlier
     * in declaration order.
     */
    public final TextField.TextFieldStyle textFieldStyle = fieldStyle();

    // ---- shaders
    public final ShaderProgram defaultShader = SpriteBatch.createDefaultShader();
    /**
     * A second default program compiled on its own, apart from defaultShader, so binding or
     * setting uniforms on one never affects the other; dispose frees each of them.
     */
    public final ShaderProgram normalShader = SpriteBatch.createDefaultShader();
    /**
     * Both custom programs are compiled while the instance is built, so a driver that rejects
     * either makes the first getInstance throw instead of failing later at draw time.
     */
    public final ShaderProgram pressedShader = shader(PRESSED_FRAGMENT);
    public final ShaderProgram sketchShader = shader(SKETCH_FRAGMENT);

    /**
     * Private, so getInstance is the only way to build one; the body is empty because all loading
     * happens in the field initialisers, which run as part of this constructor.
     */
    private Assets() {
    }

    /**
     * The first call builds the instance, which loads every texture and compiles the shaders;
     * libGDX only allows this on the thread that owns the OpenGL context, after the application
     * has been created. Later calls return the same object until dispose clears it.
     */
    public static Assets getInstance() {
        if (instance == null) {
            // A missing file or a failed shader makes the constructor throw before this
            // assignment, so instance stays null and the next call starts the whole load again.
            instance = new Assets();
        }
        return instance;
    }

    /**
     * A new region over the same texture area, which the caller may change.
     */
    public static TextureRegion copyRegion(TextureRegion region) {
        // The copy shares the texture but keeps its own coordinates, so calling setRegion, flip or
        // scroll on it leaves the region it came from unchanged.
        return new TextureRegion(region);
    }

    /**
     * A copy flipped left to right.
     */
    public static TextureRegion mirrored(TextureRegion region) {
        TextureRegion copy = new TextureRegion(region);
        // flip toggles, so mirroring an already mirrored region gives back its first orientation:
        // mirrored(mirrored(r)) draws like r. The region passed in is not flipped.
        copy.flip(true, false);
        return copy;
    }

    public static TextureRegion createRegion(Texture texture, int x, int y, int width, int height) {
        // x, y, width and height are texel pixels with y counted from the top of the texture, as
        // libGDX measures regions; the texture is not put in the textures map, so dispose here
        // does not free it and it stays with whoever made it.
        return new TextureRegion(texture, x, y, width, height);
    }

    /**
     * A strip of a tile sheet, flipped as asked, as a drawable.
     */
    public static TextureRegionDrawable createSegment(Texture sheet, int x, int y, int width, int height, boolean flipX, boolean flipY) {
        TextureRegion region = new TextureRegion(sheet, x, y, width, height);
        // Flipping after the cut keeps the cut in the sheet's own pixel coordinates; flipX mirrors
        // left to right, flipY top to bottom, and both together turn the strip by 180 degrees.
        region.flip(flipX, flipY);
        return new TextureRegionDrawable(region);
    }

    /**
     * Keeps the map's theme; the placeholder art is the same for every theme.
     */
    public void applyTheme(Object theme) {
        this.theme = theme;
    }

    /**
     * Keeps the traffic side; the placeholder art is the same for both.
     */
    public void setRightHandTraffic(boolean rightHandTraffic) {
        this.rightHandTraffic = rightHandTraffic;
    }

    /**
     * Advances the art's clock; nothing placeholder is animated by it.
     */
    public void update(float delta) {
        time += delta;
    }

    /**
     * Frees the textures and shaders; the next getInstance() loads everything again. The fonts
     * belong to FontManager.
     */
    public void dispose() {
        // Frees each texture the cache loaded; the regions, drawables and slots of this instance
        // still point at them, so they must not be drawn afterwards and callers have to fetch
        // fresh ones from the next getInstance.
        for (Texture texture : textures.values()) {
            texture.dispose();
        }
        // Emptying the map drops the freed textures, so a later image call on this same object
        // would load the file again instead of handing out a freed texture.
        textures.clear();
        // All four programs are owned here and freed together; defaultShader and normalShader are
        // separate programs, so each needs its own dispose.
        defaultShader.dispose();
        normalShader.dispose();
        pressedShader.dispose();
        sketchShader.dispose();
        // With the singleton cleared, the next getInstance constructs a new Assets with fresh
        // textures and shaders instead of returning this freed one.
        instance = null;
    }

    private TextureRegion image(String name) {
        // Looks the file up by its bare name, so "white", asked for by twelve region fields,
        // fillDrawable and fieldStyle, is read from disk once and shares one Texture.
        Texture texture = textures.get(name);
        if (texture == null) {
            // The name becomes images/<name>.png among the internal assets; Texture reads and
            // uploads the file at once, so a missing file throws here, inside the constructor.
            texture = new Texture(Gdx.files.internal("images/" + name + ".png"));
            textures.put(name, texture);
        }
        // A new region over the whole texture on every call, so two fields naming the same file
        // still get regions that can be changed independently.
        return new TextureRegion(texture);
    }

    /**
     * The cells of a sheet of equal cells, row by row.
     */
    private TextureRegion[] sheet(String name, int columns, int rows) {
        // The sheet is loaded through image, so its texture joins the cache and is freed by
        // dispose like any other; the region covering the whole sheet only serves to cut cells and
        // is then dropped.
        TextureRegion whole = image(name);
        // Cell size is the sheet size divided by the counts with integer division, so any
        // remainder is cut off at the right and bottom: a 100-pixel-wide strip split into 7
        // columns gives 14-pixel cells and its last 2 pixels are never shown. split returns the
        // cells as [row][column].
        TextureRegion[][] cells = whole.split(whole.getRegionWidth() / columns, whole.getRegionHeight() / rows);
        // One slot per cell, so the result always has columns times rows entries, whatever the
        // size of the file.
        TextureRegion[] list = new TextureRegion[columns * rows];
        for (int i = 0; i < list.length; i++) {
            // Reads row by row: index i sits at row i / columns and column i % columns. For
            // speedIcons (5 by 5) a limit of 35 is index 7, which comes from row 1, column 2, the
            // third sign of the second row; index 24, the last, is row 4, column 4.
            list[i] = cells[i / columns][i % columns];
        }
        return list;
    }

    /**
     * Seven arrow cells in the index order of TileTextureSet: right, straight, straight and right,
     * left, left and right, left and straight, all three.
     */
    private TileTextureSet laneArrows(String name) {
        // Always seven equal cells in one row; a strip laid out differently is still cut into
        // seven equal widths, whatever it shows.
        TextureRegion[] a = sheet(name, 7, 1);
        // Cells are passed left to right, so reordering these arguments would move every arrow
        // away from the index TileTextureSet expects for it.
        return new TileTextureSet(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
    }

    private Label.LabelStyle style(float scale, Color colour) {
        // Copies the colour so each style owns its own; libGDX Color constants such as Color.WHITE
        // are shared mutable objects, and a style holding one directly would let a change to its
        // fontColor recolour every user of that constant.
        return new Label.LabelStyle(fonts.getFont(scale), new Color(colour));
    }

    /**
     * White text with a white cursor and a blue selection; the fields draw their own background.
     */
    private TextField.TextFieldStyle fieldStyle() {
        // The same white texture as pixel and fillDrawable, wrapped in a drawable of its own and
        // used as the cursor as it is.
        TextureRegionDrawable white = new TextureRegionDrawable(image("white"));
        // The arguments are font, font colour, cursor, selection and background; tint returns a
        // new drawable, so the selection is a blue, 60 % opaque version of white while the cursor
        // stays plain white, and the null background leaves the field bare.
        return new TextField.TextFieldStyle(fonts.getFont(1f), new Color(Color.WHITE), white,
                white.tint(new Color(0.3f, 0.5f, 0.9f, 0.6f)), null);
    }

    private static ShaderProgram shader(String fragment) {
        // Pairs the shared VERTEX source with the given fragment; VERTEX scales alpha by 255/254
        // as SpriteBatch's own default vertex shader does, because the batch packs vertex colours
        // so that full alpha arrives just under 1, and without it a fully opaque tint would draw
        // faintly see-through.
        ShaderProgram program = new ShaderProgram(VERTEX, fragment);
        // A failed compile becomes an exception carrying the compiler log, so the problem shows at
        // load time instead of as art that silently does not draw.
        if (!program.isCompiled()) {
            throw new GdxRuntimeException("Shader did not compile: " + program.getLog());
        }
        return program;
    }

    /**
     * A region that callers switch to one of several variants with set.
     */
    public static class RegionSlot extends TextureRegion {
        public RegionSlot(TextureRegion region) {
            // Copies the texture and coordinates of the starting region, so the slot begins by
            // showing it but is a separate object from then on.
            super(region);
        }

        public void set(TextureRegion region) {
            // Copies the new region's texture and coordinates into this same object, so every
            // holder of the slot draws the new variant from then on without fetching it again; the
            // region passed in is not changed, and a copy taken from the slot earlier keeps the
            // old picture.
            setRegion(region);
        }
    }

    /**
     * Values of the colour scheme; accentColor is the opacity of the banner's header band.
     */
    public static class Palette {
        /**
         * A plain float from 0 to 1, not a Color; the shared palette sets it to 0.9, so the band
         * is drawn 90 % opaque.
         */
        public final float accentColor;

        /**
         * Package-private, so only code in this package, such as the static palette field above,
         * can make a Palette; code elsewhere can only read the shared one.
         */
        Palette(float accentColor) {
            this.accentColor = accentColor;
        }
    }
}
