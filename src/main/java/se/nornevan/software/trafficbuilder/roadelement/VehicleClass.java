/*
 * Defines the kinds of vehicle the traffic simulation can spawn and the pools that recycle their
 * vehicles. Each VehicleKind constant either builds a concrete vehicle in create, choosing a
 * sprite and one of nine shared SpawnLane constants, or overrides spawn to hand the request to
 * other kinds by random draw. A request can therefore pass through several kinds before a vehicle
 * exists: NORMAL_TRAFFIC to the map's traffic mix to CAR, for example. Concrete kinds keep their
 * own pool, reuse a free vehicle in round-robin order and start it on the given Track. The outer
 * class holds a GameContext, copies the spawn config's lane value into every lane before each
 * spawn and on update, and empties all pools on reset, after which its spawn and update can no
 * longer run.
 */
package se.nornevan.software.trafficbuilder.roadelement;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.vehicle.bike.PedestrianCrossing;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShapeSmall;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShapeWide;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShapeTiny;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShapeRandom;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShapeFixed;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShapeBackward;
import se.nornevan.software.trafficbuilder.pedestrian.shapes.PedestrianShapeNarrow;
import se.nornevan.software.trafficbuilder.simulation.signal.timing.LocalTiming;
import se.nornevan.software.trafficbuilder.simulation.signal.timing.ConfigurableTiming;
import se.nornevan.software.trafficbuilder.simulation.signal.timing.ArterialTiming;
import se.nornevan.software.trafficbuilder.engine.roadelement.lane.profile.PedestrianProfile;
import se.nornevan.software.trafficbuilder.simulation.signal.timing.CollectorTiming;
import se.nornevan.software.trafficbuilder.simulation.signal.timing.FixedTiming;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PhysicsVehicle;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.lane.ComboTrack;
import se.nornevan.software.trafficbuilder.engine.roadelement.train.FreightTrain;
import se.nornevan.software.trafficbuilder.engine.roadelement.vehicles.AlternateTram;
import se.nornevan.software.trafficbuilder.lane.Ambulance;
import se.nornevan.software.trafficbuilder.engine.roadelement.vehicles.AsphaltTruck;
import se.nornevan.software.trafficbuilder.lane.Van;
import se.nornevan.software.trafficbuilder.lane.Car;
import se.nornevan.software.trafficbuilder.lane.Sedan;
import se.nornevan.software.trafficbuilder.lane.SignalingVehicle;
import se.nornevan.software.trafficbuilder.lane.Coupe;
import se.nornevan.software.trafficbuilder.lane.SingleStop;
import se.nornevan.software.trafficbuilder.lane.CarParts;
import se.nornevan.software.trafficbuilder.lane.Car3;
import se.nornevan.software.trafficbuilder.lane.Tanker;
import se.nornevan.software.trafficbuilder.lane.Taxi;
import se.nornevan.software.trafficbuilder.lane.TowTruck;
import se.nornevan.software.trafficbuilder.lane.PlatformStop;
import se.nornevan.software.trafficbuilder.lane.Bus;
import se.nornevan.software.trafficbuilder.lane.SparkChain;
import se.nornevan.software.trafficbuilder.lane.Truck;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.view.render.assets.VehicleSprite;

/**
 * The lanes are static and the pools live in enum constants, so every instance of this class
 * shares both; only gameContext belongs to an instance.
 */
public class VehicleClass {

    
    /**
     * Each random-shape lane gets a range converted with Units.toInternal: -5 to 5 here, 0 to 10
     * for RIGHT_LANE and -10 to 0 for LEFT_LANE. Their ConfigurableTiming arguments are 8, 10 and
     * 7.
     */
    private static final SpawnLane CENTER_LANE = new SpawnLane(new PedestrianShapeRandom((float) Units.toInternal(-5.0), (float) Units.toInternal(5.0)), new ConfigurableTiming(8), true);
    private static final SpawnLane RIGHT_LANE  = new SpawnLane(new PedestrianShapeRandom((float) Units.toInternal(0.0), (float) Units.toInternal(10.0)), new ConfigurableTiming(10), true);
    private static final SpawnLane LEFT_LANE   = new SpawnLane(new PedestrianShapeRandom((float) Units.toInternal(-10.0), (float) Units.toInternal(0.0)), new ConfigurableTiming(7), true);
    /**
     * The only lane built with false as its third argument, and the only one given a
     * PedestrianProfile instead of a timing object.
     */
    private static final SpawnLane PEDESTRIAN_LANE = new SpawnLane(new PedestrianShapeTiny(), new PedestrianProfile(), false);
    private static final SpawnLane TRAILER_LANE = new SpawnLane(new PedestrianShapeBackward(), new CollectorTiming(), true);
    private static final SpawnLane EMERGENCY_LANE = new SpawnLane(new PedestrianShapeWide(), new ArterialTiming(), true);
    private static final SpawnLane BIKE_LANE = new SpawnLane(new PedestrianShapeSmall(), new LocalTiming(), true);
    /**
     * Used only by TRAM_TRAIL_SWEAPER, while TRAIN_LANE below serves both train kinds.
     */
    private static final SpawnLane SWEEPER_LANE = new SpawnLane(new PedestrianShapeFixed(), new ConfigurableTiming(7), true);
    private static final SpawnLane TRAIN_LANE = new SpawnLane(new PedestrianShapeNarrow(), new FixedTiming(), true);

    /**
     * spawn and update walk this array to set lane state, so a lane constant left out of it keeps
     * whatever state it was built with.
     */
    private static final SpawnLane[] LANES = {
        CENTER_LANE,
        RIGHT_LANE,
        LEFT_LANE,
        PEDESTRIAN_LANE,
        TRAILER_LANE,
        EMERGENCY_LANE,
        BIKE_LANE,
        SWEEPER_LANE,
        TRAIN_LANE,
    };

    /**
     * Set by the constructor and cleared by reset. spawn and update dereference it, so after reset
     * they throw NullPointerException.
     */
    private GameContext gameContext;



    /**
     * Every constant must implement getTexture and create. spawn, isCompatibleWith, isService and
     * isMotorized have defaults further down that constants override as needed. Enum constants
     * exist once per class loader, so each kind's pool is shared by all callers.
     */
    public enum VehicleKind {

        /**
         * Its own spawn never uses the pool. It forwards to whichever kind the map settings hold
         * as pending, usually one of the traffic-mix kinds near the end of the list.
         */
        NORMAL_TRAFFIC(1, 9, "car", false, 100,  10) {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().carIcon;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                // With no pending kind set on the map, DEFAULT_TRAFFIC decides the mix.
                if (gameContext.getMapSettings().getPending() == null) {
                    return DEFAULT_TRAFFIC.spawn(track, gameContext);
                }
                return gameContext.getMapSettings().getPending().spawn(track, gameContext);
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // Reached only through createVehicle, since spawn is overridden. Every car it
                // builds uses CENTER_LANE, unlike CAR.create, which picks a lane per sprite.
                return new Car(this, randomCarSprite(), gameContext.getLighting(), CENTER_LANE);
            }

        },

        /**
         * Shares id -1 with most kinds, so fromId(-1) returns this constant, the first declared
         * with that id. A minSize of 40 means its first 40 obtainVehicle calls each build a new
         * car.
         */
        CAR              (-1, 40, "car", false, 100, 10)    {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().carIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // For a draw in [0, 1) this gives 1 to 28 with equal chance. Sprites 3, 5, 19 and
                // 20 go to LEFT_LANE and 15, 16, 22 and 25 to RIGHT_LANE; the other twenty use
                // CENTER_LANE. A draw outside that range falls to default, and the null result is
                // still added to the pool.
                switch (1 + (int) (Units.random() * 28)) {
                    case 1: return new Car(this, Assets.getInstance().car1, gameContext.getLighting(), CENTER_LANE);
                    case 2: return new Car(this, Assets.getInstance().car2, gameContext.getLighting(), CENTER_LANE);
                    case 3: return new Car(this, Assets.getInstance().car3, gameContext.getLighting(), LEFT_LANE);
                    case 4: return new Car(this, Assets.getInstance().car4, gameContext.getLighting(), CENTER_LANE);
                    case 5: return new Car(this, Assets.getInstance().car5, gameContext.getLighting(), LEFT_LANE);
                    case 6: return new Car(this, Assets.getInstance().car6, gameContext.getLighting(), CENTER_LANE);
                    case 7: return new Car(this, Assets.getInstance().car7, gameContext.getLighting(), CENTER_LANE);
                    case 8: return new Car(this, Assets.getInstance().car8, gameContext.getLighting(), CENTER_LANE);
                    case 9: return new Car(this, Assets.getInstance().car9, gameContext.getLighting(), CENTER_LANE);
                    case 10: return new Car(this, Assets.getInstance().car10, gameContext.getLighting(), CENTER_LANE);
                    case 11: return new Car(this, Assets.getInstance().car11, gameContext.getLighting(), CENTER_LANE);
                    case 12: return new Car(this, Assets.getInstance().car12, gameContext.getLighting(), CENTER_LANE);
                    case 13: return new Car(this, Assets.getInstance().car13, gameContext.getLighting(), CENTER_LANE);
                    case 14: return new Car(this, Assets.getInstance().car14, gameContext.getLighting(), CENTER_LANE);
                    case 15: return new Car(this, Assets.getInstance().car15, gameContext.getLighting(), RIGHT_LANE);
                    case 16: return new Car(this, Assets.getInstance().car16, gameContext.getLighting(), RIGHT_LANE);
                    case 17: return new Car(this, Assets.getInstance().car17, gameContext.getLighting(), CENTER_LANE);
                    case 18: return new Car(this, Assets.getInstance().car18, gameContext.getLighting(), CENTER_LANE);
                    case 19: return new Car(this, Assets.getInstance().car19, gameContext.getLighting(), LEFT_LANE);
                    case 20: return new Car(this, Assets.getInstance().car20, gameContext.getLighting(), LEFT_LANE);
                    case 21: return new Car(this, Assets.getInstance().car21, gameContext.getLighting(), CENTER_LANE);
                    case 22: return new Car(this, Assets.getInstance().car22, gameContext.getLighting(), RIGHT_LANE);
                    case 23: return new Car(this, Assets.getInstance().car23, gameContext.getLighting(), CENTER_LANE);
                    case 24: return new Car(this, Assets.getInstance().car24, gameContext.getLighting(), CENTER_LANE);
                    case 25: return new Car(this, Assets.getInstance().car25, gameContext.getLighting(), RIGHT_LANE);
                    case 26: return new Car(this, Assets.getInstance().car26, gameContext.getLighting(), CENTER_LANE);
                    case 27: return new Car(this, Assets.getInstance().car27, gameContext.getLighting(), CENTER_LANE);
                    case 28: return new Car(this, Assets.getInstance().car28, gameContext.getLighting(), CENTER_LANE);
                    default: return null;
                }
            }

        },

        /**
         * Track-following, with a pool floor of 3 and a default spawn rate of 1.
         */
        TRAM    (2, 3, "tram", true, 100, 1) {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().tramIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // One of two equally likely results, each class given CENTER_LANE.
                switch ( 1 + (int) (Units.random() * 2)) {
                    case 1: return new Bus(this, gameContext.getLighting(), CENTER_LANE);
                    case 2: return new AlternateTram(this, gameContext.getLighting(), CENTER_LANE);
                    default: return null;
                }
            }

        },

        /**
         * Only a router: spawn picks a sub-kind, and create returns null so that nothing is built
         * under TRUCK itself.
         */
        TRUCK     (3, 5, "truck", false, 100, 3)    {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().truckIcon;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                // With a uniform draw, about 15% of trucks come out as TRUCK_TRACTOR and 85% as
                // TRUCK_TRAILER. Each then goes through its own pool.
                if (Units.random() > 0.85f) {
                    return TRUCK_TRACTOR.spawn(track, gameContext);
                }
                return TRUCK_TRAILER.spawn(track, gameContext);
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }
        },

        TRUCK_TRAILER(-1, 5, "trucktrailer", true, 90, 1)    {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // Cases 1 and 2 build the same CarParts with the truck cab, so that result has 2
                // in 5 odds. The two PlatformStop sprites and the Tanker each get 1 in 5.
                switch ( 1 + (int) (Units.random() * 5)) {
                    case 1: return new CarParts(this, Assets.getInstance().truckCab, gameContext.getLighting(), TRAILER_LANE);
                    case 2: return new CarParts(this, Assets.getInstance().truckCab, gameContext.getLighting(), TRAILER_LANE);
                    case 3: return new PlatformStop(this, Assets.getInstance().trailerTruck1, gameContext.getLighting(), TRAILER_LANE);
                    case 4: return new PlatformStop(this, Assets.getInstance().trailerTruck2, gameContext.getLighting(), TRAILER_LANE);
                    case 5: return new Tanker(this, gameContext.getLighting(), TRAILER_LANE);
                    default: return null;
                }
            }
        },

        TRUCK_TRACTOR(-1, 5, "trucktractor", true, 90, 1)    {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new Truck(this, Assets.getInstance().truckCab, gameContext.getLighting(), CENTER_LANE);
            }
        },

        /**
         * Not motorized and not compatible with another pedestrian. Its sort order of 50 matches
         * BIKE and sits below the 90 and 100 of the other kinds.
         */
        PEDESTRAIN  (4, 3, "pedestrian", false, 50, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().pedestrianIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // When pedestrians are disabled this returns null. obtainVehicle still adds that
                // null to the pool, and its search skips null entries.
                if (Game.pedestriansEnabled) {
                    // The four walking frames, then the standing one (PhysicsVehicle stands at frame 4).
                    TextureRegion[] walk = Assets.getInstance().pedestrianFrames;
                    return new PhysicsVehicle(this, new TextureRegion[]{walk[0], walk[1], walk[2], walk[3], Assets.getInstance().pedestrian}, gameContext.getLighting(), PEDESTRIAN_LANE);
                }
                return null;
            }

            @Override
            public boolean isCompatibleWith(VehicleKind other) {
                // Any kind can share space with a pedestrian except another pedestrian. The
                // default for other kinds returns true.
                return other != PEDESTRAIN;
            }

            @Override
            public boolean isMotorized() {
                return false;
            }
        },

        BUS  (5, 6, "bus", false, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().busIcon;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                // A map set to SUBURBAN_TRAFFIC always gets the short bus. The identity check
                // works because enum constants are singletons.
                if (gameContext.getMapSettings().getPending() == SUBURBAN_TRAFFIC) {
                    return BUS_SHORT.spawn(track, gameContext);
                }
                // Otherwise a draw above 0.5 picks BUS_SHORT, so a uniform draw splits buses about
                // evenly between the two kinds.
                if (Units.random() > 0.5f) {
                    return BUS_SHORT.spawn(track, gameContext);
                }
                return BUS_BENDY.spawn(track, gameContext);
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }
        },

        BUS_SHORT(-1, 2, "bus", false, 100, 8)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().busIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // BUS_SHORT and BUS_BENDY each keep a pool floor of 2 and a default spawn rate of
                // 8.
                return new Car3(this, gameContext.getLighting(), CENTER_LANE);
            }

        },

        BUS_BENDY  (-1, 2, "bus", false, 100, 8)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().busIcon;
            }
            @Override
            Vehicle create(GameContext gameContext) {
                return new Van(this, gameContext.getLighting(), CENTER_LANE);
            }

        },

        /**
         * Both train kinds follow a track and use TRAIN_LANE.
         */
        COMMUTER_TRAIN  (8, 3, "train", true, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().commuterTrainIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new ComboTrack(this, gameContext.getLighting(), TRAIN_LANE);
            }

        },

        FREIGHT_TRAIN  (9, 3, "freighttrain", true, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().freightTrainIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new FreightTrain(this, gameContext.getLighting(), TRAIN_LANE);
            }

        },

        BIKE  (10, 3, "bicycle", false, 50, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().bicycleIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // Builds on BIKE_LANE, the only lane with LocalTiming. isMotorized is overridden
                // below to return false.
                return new PedestrianCrossing(this, gameContext.getLighting(), BIKE_LANE);
            }

            @Override
            public boolean isMotorized() {
                return false;
            }

        },

        /**
         * Only a router. Its pool stays unused by spawn, and isService reports true so callers can
         * tell it apart.
         */
        SERVICE_VEHICLES  (-1, 4, "service", false, 100, 8)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                // Two stages: a coin flip picks the taxi branch or the emergency branch, then that
                // branch's map probability must pass. Example: with emergencyProbability 0.2 and
                // uniform draws, about 0.5 × 0.2 = 10% of calls yield an emergency vehicle.
                if (Units.random() < 0.5f) {
                    if (Units.random() < gameContext.getMapSettings().getVehicleProbability()) {
                        return TAXI.spawn(track, gameContext);
                    }
                } else {
                    if (Units.random() < gameContext.getMapSettings().getEmergencyProbability()) {
                        return EMERGENCY_VEHICLE.spawn(track, gameContext);
                    }
                }
                // Reached when the chosen branch's probability test fails, so callers must expect
                // null from this kind even on a normal map.
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }

            @Override
            public boolean isService() {
                return true;
            }
        },

        POLICE  (-1, 9, "police", false, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // The vehicle is pooled under POLICE but constructed with SERVICE_VEHICLES as its
                // kind, so whatever it reports as its kind is the service router, not POLICE.
                return new Taxi(SERVICE_VEHICLES, gameContext.getLighting(), EMERGENCY_LANE);
            }
        },

        AMBULANCE  (-1, 9, "ambulance", false, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // Builds on EMERGENCY_LANE, shared with POLICE and FIRE_ENGINE.
                return new SingleStop(this, gameContext.getLighting(), EMERGENCY_LANE);
            }
        },

        FIRE_ENGINE  (-1, 9, "fireengine", false, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new Coupe(this, Assets.getInstance().fireEngine, gameContext.getLighting(), EMERGENCY_LANE);
            }
        },

        /**
         * Only a router, with a pool floor of 0 and create returning null. It spreads requests
         * over police, ambulance and fire engine.
         */
        EMERGENCY_VEHICLE  (-1, 0, "emergency", false, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                Vehicle veh;
                // For a draw in [0, 1) each of the three kinds has a 1 in 3 chance. Each spawns
                // through its own pool.
                switch (1 + (int) (Units.random() * 3)) {
                    case 1: veh = POLICE.spawn(track, gameContext); break;
                    case 2: veh = AMBULANCE.spawn(track, gameContext); break;
                    case 3: veh = FIRE_ENGINE.spawn(track, gameContext); break;
                    default:
                        veh = null;
                }
                // Only vehicles reached through this router get flashing switched off; calling
                // POLICE.spawn directly skips the reset.
                if (veh != null && (veh instanceof SignalingVehicle)) {
                    ((SignalingVehicle) veh).setFlashing(false);
                }
                return veh;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }
        },

        TAXI  (-1, 5, "taxi", false, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // Three taxi sprites with equal odds. Like POLICE, each is constructed with
                // SERVICE_VEHICLES as its kind while being pooled under TAXI.
                switch ( 1 + (int) (Units.random() * 3)) {
                    case 1: return new Coupe(SERVICE_VEHICLES, Assets.getInstance().taxi1, gameContext.getLighting(), CENTER_LANE);
                    case 2: return new Coupe(SERVICE_VEHICLES, Assets.getInstance().taxi2, gameContext.getLighting(), CENTER_LANE);
                    case 3: return new Coupe(SERVICE_VEHICLES, Assets.getInstance().taxi3, gameContext.getLighting(), CENTER_LANE);
                    default: return null;
                }
            }
        },

        REPAIR_VEHICLE  (-1, 3, "repairvehicle", false, 100, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                switch ( 1 + (int) (Units.random() * 2)) {
                    // Passing REPAIR_VEHICLE by name is the same as passing this inside the
                    // constant's own body.
                    case 1: return new Truck(REPAIR_VEHICLE, Assets.getInstance().repairVehicle1, gameContext.getLighting(), CENTER_LANE);
                    case 2: return new Truck(REPAIR_VEHICLE, Assets.getInstance().repairVehicle2, gameContext.getLighting(), CENTER_LANE);
                    default: return null;
                }
            }
        },

        TOW_TRUCK  (-1, 2, "towtruck", false, 90, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new TowTruck(TOW_TRUCK, Assets.getInstance().towTruck, gameContext.getLighting(), CENTER_LANE);
            }
        },

        ASPHALT_TRUCK  (-1, 2, "asphalttruck", false, 90, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new AsphaltTruck(ASPHALT_TRUCK, Assets.getInstance().asphaltTruck, gameContext.getLighting(), CENTER_LANE);
            }
        },

        /**
         * Builds on SWEEPER_LANE, the only lane with PedestrianShapeFixed.
         */
        TRAM_TRAIL_SWEAPER  (-1, 2, "sweapertruck", true, 90, 1)        {

            @Override
            public TextureRegion getTexture() {
                return Assets.getInstance().genericIcon;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new SparkChain(TRAM_TRAIL_SWEAPER, Assets.getInstance().sweeperTruck, gameContext.getLighting(), SWEEPER_LANE);
            }
        },

        /**
         * getTexture returns null for this and each later kind, so code that draws kind icons gets
         * nothing for them.
         */
        CAR_TRAILER  (-1, 6, "cartrailer", true, 90, 1)        {

            @Override
            public TextureRegion getTexture() {
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // Math.random is in [0, 1), so this picks 1 to 3 evenly. It reuses car sprites 3,
                // 19 and 20 on TRAILER_LANE.
                switch ( 1 + (int) (Math.random() * 3)) {
                    case 1: return new Sedan(this, Assets.getInstance().car3, gameContext.getLighting(), TRAILER_LANE);
                    case 2: return new Sedan(this, Assets.getInstance().car19, gameContext.getLighting(), TRAILER_LANE);
                    case 3: return new Sedan(this, Assets.getInstance().car20, gameContext.getLighting(), TRAILER_LANE);
                    default: return null;
                }
            }
        },

        LIGHT_BOX_TRUCK  (-1, 6, "lightboxtruck", true, 90, 1)        {

            @Override
            public TextureRegion getTexture() {
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                // Three box-truck sprites with equal odds, all on TRAILER_LANE.
                switch ( 1 + (int) (Math.random() * 3)) {
                    case 1: return new Car(this, Assets.getInstance().lightBoxTruck1, gameContext.getLighting(), TRAILER_LANE);
                    case 2: return new Car(this, Assets.getInstance().lightBoxTruck2, gameContext.getLighting(), TRAILER_LANE);
                    case 3: return new Car(this, Assets.getInstance().lightBoxTruck3, gameContext.getLighting(), TRAILER_LANE);
                    default: return null;
                }
            }
        },

        LARGE_MINIBUS  (-1, 3, "largeminibus", true, 90, 1)        {

            @Override
            public TextureRegion getTexture() {
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return new Car(this, Assets.getInstance().largeMinibus, gameContext.getLighting(), TRAILER_LANE);
            }
        },

        /**
         * This and the three mixes after it only route: id -1, pool floor 0, create returns null.
         * They exist to be set as the map's pending kind that NORMAL_TRAFFIC forwards to.
         */
        SUBURBAN_TRAFFIC (-1, 0, "suburbantraffic", true, 90, 1) {

            @Override
            public TextureRegion getTexture() {
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                // A suburban map spawns only ordinary cars. Its buses are handled separately in
                // BUS.spawn.
                return CAR.spawn(track, gameContext);
            }
        },

        INDUSTRIAL_TRAFFIC (-1, 0, "industrialtraffic", true, 90, 1) {

            @Override
            public TextureRegion getTexture() {
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                // A draw above 0.80 sends about 20% of requests to the two larger kinds, 10% each
                // with uniform draws. The rest become ordinary cars.
                if (Units.random() > 0.80f) {
                    switch (1 + (int) (Units.random() * 2)) {
                        case 1: return CAR_TRAILER.spawn(track, gameContext);
                        case 2: return LIGHT_BOX_TRUCK.spawn(track, gameContext);
                        default: return null;
                    }
                }
                return CAR.spawn(track, gameContext);
            }
        },

        DOWNTOWN_TRAFFIC (-1, 0, "downtowntraffic", true, 90, 1) {

            @Override
            public TextureRegion getTexture() {
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                if (Units.random() > 0.80f) {
                    // Within the 20% branch, cases 1 and 2 both pick LIGHT_BOX_TRUCK, so box
                    // trucks make up about 13.3% of all spawns and minibuses about 6.7%.
                    switch (1 + (int) (Units.random() * 3)) {
                        case 1: case 2: return LIGHT_BOX_TRUCK.spawn(track, gameContext);
                        case 3: return LARGE_MINIBUS.spawn(track, gameContext);
                        default: return null;
                    }
                }
                return CAR.spawn(track, gameContext);
            }
        },

        DEFAULT_TRAFFIC (-1, 0, "defaulttraffic", true, 90, 1) { // Used when no spawn model is set

            @Override
            public TextureRegion getTexture() {
                return null;
            }

            @Override
            Vehicle create(GameContext gameContext) {
                return null;
            }

            @Override
            Vehicle spawn(Track track, GameContext gameContext) {
                // Only about 5% of requests reach the larger kinds, split three ways at roughly
                // 1.7% each. The other 95% spawn through CAR.
                if (Units.random() > 0.95f) {
                    switch (1 + (int) (Units.random() * 3)) {
                        case 1: return CAR_TRAILER.spawn(track, gameContext);
                        case 2: return LIGHT_BOX_TRUCK.spawn(track, gameContext);
                        case 3: return LARGE_MINIBUS.spawn(track, gameContext);
                        default: return null;
                    }
                }
                return CAR.spawn(track, gameContext);
            }
        },

        ;

        /**
         * values() returns a fresh array on every call, so fromId and clearPools loop over this
         * cached copy.
         */
        public static final VehicleKind[] mTypes = VehicleKind.values();
        /**
         * Vehicles ever created for this kind, including null results from create. poolP is the
         * index of the last slot handed out, and each search starts just after it.
         */
        private List<Vehicle>   pool  = new ArrayList<>();
        private int             poolP = 0;
        /**
         * Lookup id for fromId; -1 marks kinds that are not top-level spawn choices.
         */
        private int             mId;
        /**
         * Pool floor: obtainVehicle keeps building new vehicles until the pool holds this many
         * entries.
         */
        private int             minSize;
        private final String    mNameKey;
        private boolean         mFollowsTrack;
        private final int       mSortOrder;
        private final float     mDefaultSpawnRate;

        /**
         * Argument order: lookup id, pool floor, string key for the label, track-following flag,
         * sort order, default spawn rate.
         */
        VehicleKind(int id, int minSize, String nameKey, boolean followsTrack, int sortOrder, float defaultSpawnRate) {
            this.mId      = id;
            this.minSize  = minSize;
            this.mNameKey = nameKey;
            this.mFollowsTrack = followsTrack;
            this.mSortOrder = sortOrder;
            this.mDefaultSpawnRate = defaultSpawnRate;
        }

        abstract public TextureRegion getTexture();

        public float getSpawnRate() {
            return mDefaultSpawnRate;
        }

        public int getSortOrder() {
            return mSortOrder;
        }

        public boolean followsTrack() {
            return mFollowsTrack;
        }

        /**
         * The name key goes through Strings.get, so the label is whatever text that lookup returns
         * for the key.
         */
        public String getLabel() {
            return Strings.get( mNameKey );
        }

        /**
         * Package-level hook that obtainVehicle calls to build a new entry; it only delegates to
         * the constant's create.
         */
        Vehicle createVehicle(GameContext gameContext) {
            return create(gameContext);
        }

        abstract Vehicle create(GameContext gameContext);

        // Reuses a free pooled vehicle; creates a new one if none is free or the pool is below its minimum size
        Vehicle obtainVehicle(GameContext gameContext) {
            Vehicle vehicle = null;
            // Starting at x = 1 makes the last slot tried poolP itself. Example: with 4 entries
            // and poolP = 2, it checks indexes 3, 0, 1, 2. On an empty pool the loop never runs,
            // so the modulo never divides by zero.
            for (int x = 1; x < pool.size() + 1; x++) {
                int i = (poolP + x) % pool.size();

                // isAvailable decides whether a pooled vehicle can be handed out again. Null
                // entries from failed creates are stepped over.
                if (pool.get(i) != null && pool.get(i).isAvailable()) {
                    vehicle = pool.get(i);
                    poolP = i;
                    break;
                }
            }
            // Below the floor, a free vehicle that was just found is dropped in favour of a new
            // one, though poolP has already moved to it. Example: for CAR, calls 1 to 40 each
            // create a car, and call 41 can reuse one.
            if (vehicle == null || pool.size() < minSize) {
                vehicle = createVehicle(gameContext);
                // The new entry is appended even when create returned null, so the pool size, and
                // the floor check, count null slots too.
                pool.add(vehicle);
            }
            return vehicle;
        }

        /**
         * Default used by every kind except PEDESTRAIN.
         */
        public boolean isCompatibleWith(VehicleKind other) {
            return true;
        }

        /**
         * Default spawn for kinds that build vehicles: take one from the pool, then start it on
         * the track. The routing kinds override this and never touch their own pool.
         */
        Vehicle spawn(Track track, GameContext gameContext) {
            Vehicle med = obtainVehicle(gameContext);
            if (med != null) {
                // A null from obtainVehicle is returned as is without calling start, so every
                // caller up the routing chain must handle null.
                med.start(track);
            }
            return med;
        }

        /**
         * Only forgets the vehicles and resets the cursor. Vehicles already handed out stay with
         * whoever holds them, but this kind will never reuse them.
         */
        public void clearPool() {
            pool.clear();
            poolP = 0;
        }

        public int getId() {
            return mId;
        }

        public boolean isService() {
            return false;
        }

        public boolean isMotorized() {
            return true;
        }
    };

    /**
     * All instance methods except clearPools read gameContext, so a null argument fails only on
     * the first spawn or update.
     */
    public VehicleClass(GameContext gameContext) {
        this.gameContext = gameContext;
    }

    /**
     * The lanes are refreshed before routing so that the vehicle built by create receives lanes
     * already set from the current config.
     */
    public Vehicle spawn(VehicleKind vehicleKind, Track track)
    {
        for (int i = 0; i < LANES.length; i++) {
            // All nine lanes receive the same value from the spawn config.
            LANES[i].setState(gameContext.getSpawnConfig().getLaneValue());
        }

        // May return null: routing kinds, disabled pedestrians and failed probability tests all
        // yield null.
        return vehicleKind.spawn(track, gameContext);
    }

    /**
     * Once a simulation step: the spawn lanes follow the map's spawn settings between spawns too.
     */
    public void update(float delta)
    {
        // The same refresh spawn performs, so lanes set up before any vehicle has spawned already
        // match the config.
        for (int i = 0; i < LANES.length; i++) {
            LANES[i].setState(gameContext.getSpawnConfig().getLaneValue());
        }
    }

    /**
     * Returns the first constant in declaration order with a matching id, or null when none
     * matches. Example: fromId(3) returns TRUCK; fromId(-1) returns CAR, the first constant
     * declared with -1.
     */
    public static VehicleKind fromId(int id)
    {
        for (int i = 0; i < VehicleKind.mTypes.length; i++) {
            if (VehicleKind.mTypes[i].mId == id) {
                return VehicleKind.mTypes[i];
            }
        }
        return null;
    }

    /**
     * The eight kinds with non-negative ids, in this listed order rather than declaration order. A
     * new array is built each call, so callers may change it freely.
     */
    public static VehicleKind[] getSpawnKinds() {
        return new VehicleKind[] {
                VehicleKind.NORMAL_TRAFFIC,
                VehicleKind.TRUCK,
                VehicleKind.BUS,
                VehicleKind.TRAM,
                VehicleKind.PEDESTRAIN,
                VehicleKind.BIKE,
                VehicleKind.COMMUTER_TRAIN,
                VehicleKind.FREIGHT_TRAIN
        };
    }

    /**
     * Vehicles are pooled, so they need to be released
     */
    public void clearPools()
    {
        // Pools belong to the enum constants rather than to this instance, so this empties them
        // for every holder of VehicleClass.
        for (int i = 0; i < VehicleKind.mTypes.length; i++) {
            VehicleKind.mTypes[i].clearPool();
        }
    }

    public void reset()
    {
        clearPools();
        // Any later spawn or update on this instance throws NullPointerException, so a fresh
        // instance is needed after reset.
        gameContext = null;
    }

    /**
     * Same draw and range as CAR.create, but returns only the sprite; a draw outside [0, 1) gives
     * null. NORMAL_TRAFFIC.create passes the result straight to Car.
     */
    public static VehicleSprite randomCarSprite()
    {
        switch (1 + (int) (Units.random() * 28)) {
            case 1: return Assets.getInstance().car1;
            case 2: return Assets.getInstance().car2;
            case 3: return Assets.getInstance().car3;
            case 4: return Assets.getInstance().car4;
            case 5: return Assets.getInstance().car5;
            case 6: return Assets.getInstance().car6;
            case 7: return Assets.getInstance().car7;
            case 8: return Assets.getInstance().car8;
            case 9: return Assets.getInstance().car9;
            case 10: return Assets.getInstance().car10;
            case 11: return Assets.getInstance().car11;
            case 12: return Assets.getInstance().car12;
            case 13: return Assets.getInstance().car13;
            case 14: return Assets.getInstance().car14;
            case 15: return Assets.getInstance().car15;
            case 16: return Assets.getInstance().car16;
            case 17: return Assets.getInstance().car17;
            case 18: return Assets.getInstance().car18;
            case 19: return Assets.getInstance().car19;
            case 20: return Assets.getInstance().car20;
            case 21: return Assets.getInstance().car21;
            case 22: return Assets.getInstance().car22;
            case 23: return Assets.getInstance().car23;
            case 24: return Assets.getInstance().car24;
            case 25: return Assets.getInstance().car25;
            case 26: return Assets.getInstance().car26;
            case 27: return Assets.getInstance().car27;
            case 28: return Assets.getInstance().car28;
            default: return null;
        }
    }

    /**
     * Picks one of three special sprites with equal odds for a draw in [0, 1), otherwise null.
     */
    public static VehicleSprite randomSpecialSprite()
    {
        switch (1 + (int) (Units.random() * 3)) {
            case 1: return Assets.getInstance().specialCar1;
            case 2: return Assets.getInstance().specialCar2;
            case 3: return Assets.getInstance().specialCar3;
            default: return null;
        }
    }
}
