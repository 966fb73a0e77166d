/*
 * Builds the game's variant tables for roadside clutter, road zones, shrub tints, rotating
 * decorations, signs, parked vehicles and train-stop icons, each entry pairing a numeric id with
 * textures read from the Assets singleton and fixed sizes, scales or colours. One shared instance
 * is created on the first getInstance call: the iconTypes initializer fills that table, then the
 * constructor fills the other six arrays and finally calls clearPool on every VehicleKind
 * constant. The arrays are public and final, so other code can read them directly from the
 * instance. dispose drops the shared reference so the next getInstance rebuilds everything from
 * Assets. Ids are not always array positions, because zones, decorations and signs list ids out of
 * order.
 */
package se.nornevan.software.trafficbuilder;

import com.badlogic.gdx.graphics.Color;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.roadside.RotatingSprite;
import se.nornevan.software.trafficbuilder.core.world.objects.Palette;
import se.nornevan.software.trafficbuilder.roadside.props.Sign;
import se.nornevan.software.trafficbuilder.roadside.ParkingLot;
import se.nornevan.software.trafficbuilder.roadside.RoadSegment;
import se.nornevan.software.trafficbuilder.roadside.TrainStop;
import se.nornevan.software.trafficbuilder.roadside.props.Clutter;
import se.nornevan.software.trafficbuilder.roadside.props.Shrub;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class GameData {
    /**
     * Shared instance, null until the first getInstance call and again after dispose.
     */
    private static GameData instance;

    /**
     * Clutter types whose ids run from 1 to 12 in ascending order, so id n sits at index n - 1.
     */
    public final Clutter.ClutterType[] obstacles;
    /**
     * Zone variants with ids 1 to 9, but id 6 is placed fourth, so from index 3 on the position no
     * longer follows the id: index 3 holds id 6 and index 4 holds id 4.
     */
    public final RoadSegment.Variant[] zones;
    /**
     * Shrub variants with ids 1 to 9 in ascending order, each with a texture and a colour.
     */
    public final Shrub.Variant[] tints;
    /**
     * Rotating-sprite styles, each passing the same texture in both texture slots plus a float, a
     * colour and two ints. Id 1 passes Palette.SHADOW, ids 2 to 4 pass black at 0.30 alpha with
     * sizes 60, 60 and 100, and ids 7 and 8 pass a 0.5 float with black at 0.40 alpha and size
     * 100.
     */
    public final RotatingSprite.VariantStyle[] decorations;
    /**
     * Sign types with ids 0 to 4 and 6 to 9. No entry has id 5, and id 0 sits at index 4.
     */
    public final Sign.Type[] signs;
    /**
     * Parked-vehicle variants with ids 1 to 4, each with a texture, a shadow texture and five
     * ints.
     */
    public final ParkingLot.Variant[] vehicles;
    /** The icons a train stop can float above it, by the kind of vehicle that calls there; id 0 is the default. */
    public final TrainStop.IconType[] iconTypes = {
            new TrainStop.IconType(0, Assets.getInstance().busIcon),
            new TrainStop.IconType(1, Assets.getInstance().tramIcon),
            new TrainStop.IconType(2, Assets.getInstance().commuterTrainIcon),
            new TrainStop.IconType(3, Assets.getInstance().freightTrainIcon),
    };

    /**
     * Field initializers, including the one for iconTypes, run before this body, so the icon table
     * is filled before the others. All textures come from Assets.getInstance() fields read at
     * construction time, so a rebuild after dispose picks up whatever those fields hold at that
     * point.
     */
    private GameData() {

        // Each entry pairs a LightType with its texture and a float. The float is 1.5 for ten of
        // the twelve entries, 1.3 for id 8 and 1 for id 9.
        obstacles = new Clutter.ClutterType[]{
                new Clutter.ClutterType(1, LightType.TRAFFIC_CONE, Assets.getInstance().trafficConeTexture, 1.5f),
                new Clutter.ClutterType(2, LightType.WHEELIE_BIN, Assets.getInstance().wheelieBinTexture, 1.5f),
                new Clutter.ClutterType(3, LightType.DUMPSTER, Assets.getInstance().dumpsterTexture, 1.5f),
                new Clutter.ClutterType(4, LightType.PHONE_BOOTH, Assets.getInstance().phoneBoothTexture, 1.5f),
                new Clutter.ClutterType(5, LightType.PHONE_BOOTH_ENGLISH, Assets.getInstance().phoneBoothEnglishTexture, 1.5f),
                new Clutter.ClutterType(6,LightType.WIRE_SPOOL, Assets.getInstance().wireSpoolTexture, 1.5f),
                new Clutter.ClutterType(7,LightType.PORTA_POTTY, Assets.getInstance().portaPottyTexture, 1.5f),
                new Clutter.ClutterType(8,LightType.ROOF_FAN, Assets.getInstance().roofFanTexture, 1.3f),
                new Clutter.ClutterType(9,LightType.PARK_BENCH, Assets.getInstance().parkBenchTexture, 1f),
                new Clutter.ClutterType(10,LightType.SIDE_WALK_AD, Assets.getInstance().sideWalkAdTexture, 1.5f),
                new Clutter.ClutterType(11,LightType.BARREL, Assets.getInstance().barrelTexture, 1.5f),
                new Clutter.ClutterType(12,LightType.BUS_STOP_SIGN, Assets.getInstance().busStopSignTexture, 1.5f),
        };

        // Each zone gets three textures (base, top, edge) and two ints. The first int is 6 for ids
        // 1, 4 and 5 and 4 for the rest. The second ranges from 0 for id 9 up to 3.
        zones = new RoadSegment.Variant[]{
                new RoadSegment.Variant(1, Assets.getInstance().zone1Base, Assets.getInstance().zone1Top, Assets.getInstance().zone1Edge, 6, 2),
                new RoadSegment.Variant(2, Assets.getInstance().zone2Base, Assets.getInstance().zone2Top, Assets.getInstance().zone2Edge, 4, 3),
                new RoadSegment.Variant(3, Assets.getInstance().zone3Base, Assets.getInstance().zone3Top, Assets.getInstance().zone3Edge, 4, 3),
                new RoadSegment.Variant(6, Assets.getInstance().zone6Base, Assets.getInstance().zone6Top, Assets.getInstance().zone6Edge, 4, 3),
                new RoadSegment.Variant(4, Assets.getInstance().zone4Base, Assets.getInstance().zone4Top, Assets.getInstance().zone4Edge, 6, 3),
                new RoadSegment.Variant(5, Assets.getInstance().zone5Base, Assets.getInstance().zone5Top, Assets.getInstance().zone5Edge, 6, 1),
                new RoadSegment.Variant(7, Assets.getInstance().zone7Base, Assets.getInstance().zone7Top, Assets.getInstance().zone7Edge, 4, 3),
                new RoadSegment.Variant(8, Assets.getInstance().zone8Base, Assets.getInstance().zone8Top, Assets.getInstance().zone8Edge, 4, 1),
                new RoadSegment.Variant(9, Assets.getInstance().zone9Base, Assets.getInstance().zone9Top, Assets.getInstance().zone9Edge, 4, 0)
        };

        // Entries 1 to 4 share the wallTint texture and differ only in their opaque RGBA colour
        // (alpha 255). Entries 5 to 9 each have their own texture and pass Color.WHITE.
        tints = new Shrub.Variant[]{
                new Shrub.Variant(1, Assets.getInstance().wallTint, ColorEffect.fromBytes(105, 105, 105, 255)),
                new Shrub.Variant(2, Assets.getInstance().wallTint, ColorEffect.fromBytes(148, 93, 58, 255)),
                new Shrub.Variant(3, Assets.getInstance().wallTint, ColorEffect.fromBytes(213, 171, 45, 255)),
                new Shrub.Variant(4, Assets.getInstance().wallTint, ColorEffect.fromBytes(179, 77, 63, 255)),
                new Shrub.Variant(5, Assets.getInstance().tint5, Color.WHITE),
                new Shrub.Variant(6, Assets.getInstance().tint6, Color.WHITE),
                new Shrub.Variant(7, Assets.getInstance().tint7, Color.WHITE),
                new Shrub.Variant(8, Assets.getInstance().tint8, Color.WHITE),
                new Shrub.Variant(9, Assets.getInstance().tint9, Color.WHITE),
        };

        // Most textures appear twice: once with Color.WHITE and once with NO_TINT. The pairs are
        // manhole 5/9, grate 6/16, cone 10/11, box 12/13, bin 14/15 and puddle 17/18. Pothole 19
        // has only the Color.WHITE form. Numbers are not ascending; 7 and 8 come before 5.
        decorations = new RotatingSprite.VariantStyle[]{

                new RotatingSprite.VariantStyle(1
                        , Assets.getInstance().bigRoundTexture
                        , 1f
                        , Palette.SHADOW
                        , Assets.getInstance().bigRoundTexture, 120, 120
                        , null) {
                    // Id 1 is the only entry built as an anonymous subclass. Its adjustTint result
                    // comes from ColorEffect.blend with Palette.SHADOW, a weight of 0.1 and the
                    // tint passed in, in place of the inherited behaviour.
                    @Override
                    public Color adjustTint(Color support_col_tint) {

                        // blend the shadow colour into the given tint
                        return ColorEffect.blend(Palette.SHADOW, .1f, support_col_tint);
                    }

                },
                new RotatingSprite.VariantStyle(2
                        , Assets.getInstance().smallRoundTexture
                        , 1f
                        , new Color(0f, 0f, 0f, .30f)
                        , Assets.getInstance().smallRoundTexture, 60, 60
                        , null),
                new RotatingSprite.VariantStyle(3
                        , Assets.getInstance().mediumRoundTexture
                        , 1f
                        , new Color(0f, 0f, 0f, .30f)
                        , Assets.getInstance().mediumRoundTexture, 60, 60
                        , null),
                new RotatingSprite.VariantStyle(4
                        , Assets.getInstance().largeRoundTexture
                        , 1f
                        , new Color(0f, 0f, 0f, .30f)
                        , Assets.getInstance().largeRoundTexture, 100, 100
                        , null),
                new RotatingSprite.VariantStyle(7
                        , Assets.getInstance().squareTexture
                        , .5f
                        , new Color(0f, 0f, 0f, .40f)
                        , Assets.getInstance().squareTexture
                        , 100, 100
                        , null),
                new RotatingSprite.VariantStyle(8
                        , Assets.getInstance().squareAltTexture
                        , .5f
                        , new Color(0f, 0f, 0f, .40f)
                        , Assets.getInstance().squareAltTexture
                        , 100, 100
                        , null),
                new RotatingSprite.VariantStyle(5
                        , Assets.getInstance().manholeTexture
                        , 1f
                        , Color.WHITE
                        , Assets.getInstance().manholeTexture
                        , 20, 20
                        , null),
                new RotatingSprite.VariantStyle(9
                        , Assets.getInstance().manholeTexture
                        , 1f
                        , RotatingSprite.VariantStyle.NO_TINT
                        , Assets.getInstance().manholeTexture
                        , 20, 20
                        , null),
                new RotatingSprite.VariantStyle(6
                        , Assets.getInstance().grateTexture
                        , 1f
                        , Color.WHITE
                        , Assets.getInstance().grateTexture
                        , 25, 25
                        , null),
                new RotatingSprite.VariantStyle(16
                        , Assets.getInstance().grateTexture
                        , 1f
                        , RotatingSprite.VariantStyle.NO_TINT
                        , Assets.getInstance().grateTexture
                        , 25, 25
                        , null),
                new RotatingSprite.VariantStyle(10
                        , Assets.getInstance().coneTexture
                        , .7f
                        , Color.WHITE
                        , Assets.getInstance().coneTexture
                        , 20, 36
                        , null),
                new RotatingSprite.VariantStyle(11
                        , Assets.getInstance().coneTexture
                        , .7f
                        , RotatingSprite.VariantStyle.NO_TINT
                        , Assets.getInstance().coneTexture
                        , 20, 36
                        , null),
                new RotatingSprite.VariantStyle(12
                        , Assets.getInstance().boxTexture
                        , .6f
                        , Color.WHITE
                        , Assets.getInstance().boxTexture
                        , 38, 52
                        , null),
                new RotatingSprite.VariantStyle(13
                        , Assets.getInstance().boxTexture
                        , .6f
                        , RotatingSprite.VariantStyle.NO_TINT
                        , Assets.getInstance().boxTexture
                        , 38, 52
                        , null),
                new RotatingSprite.VariantStyle(14
                        , Assets.getInstance().binTexture
                        , .6f
                        , Color.WHITE
                        , Assets.getInstance().binTexture
                        , 24, 40
                        , null),
                new RotatingSprite.VariantStyle(15
                        , Assets.getInstance().binTexture
                        , .6f
                        , RotatingSprite.VariantStyle.NO_TINT
                        , Assets.getInstance().binTexture
                        , 24, 40
                        , null),
                new RotatingSprite.VariantStyle(17
                        , Assets.getInstance().puddleTexture
                        , .8f
                        , Color.WHITE
                        , Assets.getInstance().puddleTexture
                        , 16, 28
                        , null),
                new RotatingSprite.VariantStyle(18
                        , Assets.getInstance().puddleTexture
                        , .8f
                        , RotatingSprite.VariantStyle.NO_TINT
                        , Assets.getInstance().puddleTexture
                        , 16, 28
                        , null),
                new RotatingSprite.VariantStyle(19
                        , Assets.getInstance().potholeTexture
                        , 1f
                        , Color.WHITE
                        , Assets.getInstance().potholeTexture
                        , 26, 26
                        , null),
        };


        // Each sign pairs an id with the texture whose name carries the same number, for example
        // id 0 with signTexture0 at index 4.
        signs = new Sign.Type[]{
                new Sign.Type(1, Assets.getInstance().signTexture1),
                new Sign.Type(2, Assets.getInstance().signTexture2),
                new Sign.Type(3, Assets.getInstance().signTexture3),
                new Sign.Type(4, Assets.getInstance().signTexture4),
                new Sign.Type(0, Assets.getInstance().signTexture0),
                new Sign.Type(6, Assets.getInstance().signTexture6),
                new Sign.Type(7, Assets.getInstance().signTexture7),
                new Sign.Type(8, Assets.getInstance().signTexture8),
                new Sign.Type(9, Assets.getInstance().signTexture9),
        };


        // The five ints after the two textures are 2, 2, 5 for ids 1 and 2, 9, 2, 4 for id 3, and
        // 14, 2, 4 for id 4. Every entry ends with 28, 66.
        vehicles = new ParkingLot.Variant[]{
                new ParkingLot.Variant(1, Assets.getInstance().vehicle1Texture, Assets.getInstance().vehicle1Shadow, 2, 2, 5, 28, 66),
                new ParkingLot.Variant(2, Assets.getInstance().vehicle2Texture, Assets.getInstance().vehicle2Shadow, 2, 2, 5, 28, 66),
                new ParkingLot.Variant(3, Assets.getInstance().vehicle3Texture, Assets.getInstance().vehicle3Shadow, 9, 2, 4, 28, 66),
                new ParkingLot.Variant(4, Assets.getInstance().vehicle4Texture, Assets.getInstance().vehicle4Shadow, 14, 2, 4, 28, 66)
        };

        // This runs last so every table above is already assigned when clearPool() is called.
        // instance is set only after this constructor returns. A GameData.getInstance() call made
        // from clearPool() would therefore see null and start building a second GameData.
        VehicleKind[] values = VehicleKind.values();
        // values() returns a fresh array in declaration order, so clearPool runs once per
        // constant, in that order, each time a GameData is constructed.
        for (VehicleKind value : values) {
            value.clearPool();
        }

    }

    /**
     * Built lazily. After dispose() the next call rebuilds every table from Assets and runs
     * clearPool() on every VehicleKind again.
     */
    public static GameData getInstance() {
        // instance is assigned only after the constructor returns normally. If construction
        // throws, it stays null and the next call tries to build again.
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /**
     * Only the static reference is cleared, so code still holding the old instance keeps its
     * arrays. The textures those arrays point to belong to Assets, which AppServices.dispose
     * disposes before it reaches this call.
     */
    public void dispose() {
        instance = null;
    }
}
