/*
 * Holds the settings of the current map: view origin and scale, time window, map bounds, lane code
 * lists, traffic probabilities, counts and which traffic layer icons are visible. The most
 * recently constructed instance is exposed through getInstance. save writes every persisted field
 * to a DataWriter under short keys. keepAsLoaded reads them back with fallbacks, then forces game
 * mode, traffic mode and season to fixed values and refills empty code lists. The nine
 * TrafficLayer constants are static, so every instance shares their visibility, which is saved and
 * loaded along with the other fields.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.SceneElement;
import se.nornevan.software.trafficbuilder.game.traffic.sets.TrafficSets;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.game.world.Environment;
import se.nornevan.software.trafficbuilder.model.time.TimeUtils;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Settings2 implements SceneElement
{
   /**
    * Set by every constructor call, so it refers to the latest Settings2; getInstance returns null
    * before the first one is built.
    */
   private static Settings2 instance;

   /**
    * Fallbacks keepAsLoaded uses when "st" or "pt" is missing; the constructor leaves startTime
    * and duration at zero.
    */
   private static final long defaultStartTime     = TimeUtils.toTime(8, 0);
   private static final long defaultDuration     = TimeUtils.toTime(2, 30);

   // zoom and pan
   private float originalWidth;
   private float originX;
   private float originY;
   private float scale;
   private long startTime;
   private long duration;
   private int timeLimit;

   /**
    * Becomes true when either bound is set through its setter. keepAsLoaded resets it, leaving it
    * true only if the loaded data held "tlx".
    */
   private boolean dirty;
   private boolean rightHandTraffic;
   /**
    * Not saved; keepAsLoaded clears it to null.
    */
   private VehicleClass.VehicleKind pending;
   private ControllerType gameMode;
   private Environment.Season season = Environment.Season.SUMMER;
   private Environment.TrafficMode trafficMode = Environment.TrafficMode.DYNAMIC;
   /**
    * Not saved; like the season it is forced back to its fixed value after loading.
    */
   private Environment.Weather weather = Environment.Weather.CLEAR;

   private float replaySpeed = 1.0f;

   // title description
   private String title = "";
   private String note = "";

   private Vector2 topLeft = new Vector2();
   private Vector2 bottomRight = new Vector2();

   /**
    * These lists are final and the getters return them directly, so callers edit them in place.
    * ensureDefaults gives each one a single default entry whenever it is empty at construction or
    * after loading.
    */
   private final List<Integer> bottomCodes    = new ArrayList<>();
   private final List<Integer> topCodes       = new ArrayList<>();
   private final List<Integer> topNonCodes    = new ArrayList<>();
   private final List<Integer> topActiveCodes = new ArrayList<>();

   private float vehicleProbability = 0.2f;
   private float emergencyProbability = 0.05f;
   private int carCount;
   private int pedestrianCount;
   private int fixtureCount;
   private int zoomLevel;

   private TrafficSets.TrafficSet trafficSet;

   /**
    * Paint variants of the emergency vehicles, as chosen in the vehicle panel; SimulationBuilder
    * applies them to the vehicle textures when the map is built.
    */
   private int ambulanceStyle;
   private int policeStyle;
   private int fireEngineStyle = 1;

   /**
    * The level's path as the level editor marks it: it starts at pathStart and ends at pathEnd,
    * the point dragged away from the start.
    */
   private final Vector2 pathStart = new Vector2();
   private final Vector2 pathEnd = new Vector2();

   /**
    * The map's traffic rules: whether vehicles that meet collide, whether traffic runs in the
    * advanced mode (vehicles waiting at a stop drive on by themselves) and whether the driving
    * rules hold (a towed vehicle backs away from the tow truck). Saved with the map.
    */
   private final Rules rules = new Rules();

   /**
    * Static and shared by all instances. The id passed in picks the "re" key that stores this
    * layer's visibility, and each subclass only supplies its texture from the Assets singleton.
    */
   public static final TrafficLayer ICON_1 = new TrafficLayer(1)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon1;
      }
   };

   public static final TrafficLayer ICON_2 = new TrafficLayer(2)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon2;
      }
   };

   public static final TrafficLayer ICON_3 = new TrafficLayer(3)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon3;
      }
   };

   public static final TrafficLayer ICON_4 = new TrafficLayer(4)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon4;
      }
   };

   public static final TrafficLayer ICON_5 = new TrafficLayer(5)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon5;
      }
   };

   public static final TrafficLayer ICON_6 = new TrafficLayer(6)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon6;
      }
   };

   public static final TrafficLayer ICON_7 = new TrafficLayer(7)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon7;
      }
   };

   public static final TrafficLayer ICON_8 = new TrafficLayer(8)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon8;
      }
   };

   public static final TrafficLayer ICON_9 = new TrafficLayer(9)
   {
      @Override
      public TextureRegion getTexture()
      {
         return Assets.getInstance().trafficLayerIcon9;
      }
   };

   public static final TrafficLayer[] ICON_TYPES = new TrafficLayer[]
      {
         ICON_1,
         ICON_2,
         ICON_3,
         ICON_4,
         ICON_5,
         ICON_6,
         ICON_7,
         ICON_8,
         ICON_9,
      };

   /**
    * Ids run from 1 to 8 in array order. Only the first colour is built from explicit RGBA
    * components; the rest use ColorEffect constants.
    */
   public static final LaneColor[] COLORS = new LaneColor[]
   {
      new LaneColor(ColorEffect.fromBytes(37, 127, 183, 255), 1),
      new LaneColor(ColorEffect.LANE_COLOR_2, 2),
      new LaneColor(ColorEffect.LANE_COLOR_3, 3),
      new LaneColor(ColorEffect.LANE_COLOR_4, 4),
      new LaneColor(ColorEffect.LANE_COLOR_5, 5),
      new LaneColor(ColorEffect.LANE_COLOR_6, 6),
      new LaneColor(ColorEffect.LANE_COLOR_7, 7),
      new LaneColor(ColorEffect.LANE_COLOR_8, 8),
   };

   public Settings2()
   {
      // fixtureCount starts at 1, matching the "fc" fallback in keepAsLoaded.
      carCount = 0;
      pedestrianCount = 0;
      fixtureCount = 1;
      zoomLevel = 0;

      // Picks the traffic set with id 1 from TrafficSets.ALL, the same id keepAsLoaded falls back
      // to when "m" is missing.
      trafficSet = LaneColor.findById(TrafficSets.ALL, 1);

      // Once this runs, any earlier instance is no longer the one getInstance returns.
      instance = this;

      ensureDefaults();

      // Resets the shared static icons, so building a new Settings2 also makes every layer visible
      // for any older instance.
      for (int i = 0; i < ICON_TYPES.length; i++)
      {
         ICON_TYPES[i].setVisible(true);
      }
   }

   /**
    * Adds a default only to an empty list: after loading "bcc" as 0, bottomCodes becomes [1],
    * while a loaded [3, 4] is left alone.
    */
   private void ensureDefaults()
   {
      if (bottomCodes.isEmpty()) bottomCodes.add(1);
      if (topCodes.isEmpty())    topCodes.add(1);
      if (topNonCodes.isEmpty()) topNonCodes.add(6);
      if (topActiveCodes.isEmpty()) topActiveCodes.add(7);
   }

   public float getOriginX()
   {
      return originX;
   }

   public float getOriginY()
   {
      return originY;
   }

   public float getScale()
   {
      return scale;
   }

   public float getOriginalWidth()
   {
      return originalWidth;
   }

   public void setOrigin(float x, float y, float originalWidth)
   {
      this.originX = x;
      this.originY = y;
      this.originalWidth = originalWidth;
   }

   /**
    * Sets the view the map opens with: the scene point at the screen centre and the visible scene
    * extent; the original width is kept.
    */
   public void setCamera(float centerX, float centerY, float scale)
   {
      this.originX = centerX;
      this.originY = centerY;
      this.scale = scale;
   }

   public ControllerType getGameMode()
   {
      return gameMode;
   }

   public void setGameMode(int gameMode)
   {
      setGameMode(ControllerType.fromValue(gameMode));
   }

   public void setGameMode(ControllerType gameMode)
   {
      this.gameMode = gameMode;
   }

   public long getStartTime()
   {
      return startTime;
   }

   public void setStartTime(long startTime)
   {
      this.startTime = startTime;
   }

   /**
    * The end time is derived rather than stored: start S with duration D gives S + D.
    */
   public long getEndTime()
   {
      return startTime + duration;
   }

   public long getDuration()
   {
      return duration;
   }

   public void setDuration(long duration)
   {
      this.duration = duration;
   }

   public int getTimeLimit()
   {
      return timeLimit;
   }

   public void setTimeLimit(int timeLimit)
   {
      this.timeLimit = timeLimit;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public String getNote()
   {
      return note;
   }

   public void setNote(String note)
   {
      this.note = note;
   }

   public Vector2 getTopLeft()
   {
      return topLeft;
   }

   public void setTopLeft(Vector2 t)
   {
      // The value is passed to topLeft.a instead of replacing the field, so an object obtained
      // earlier from getTopLeft stays the one held here.
      topLeft.set(t);
      this.dirty = true;
   }

   public Vector2 getBottomRight()
   {
      return bottomRight;
   }

   public void setBottomRight(Vector2 bottomRight)
   {
      this.bottomRight.set(bottomRight);
      this.dirty = true;
   }

   public boolean isDirty()
   {
      return dirty;
   }

   public List<Integer> getBottomCodes()
   {
      return bottomCodes;
   }

   public List<Integer> getTopCodes()
   {
      return topCodes;
   }

   public List<Integer> getTopNonCodes()
   {
      return topNonCodes;
   }

   public List<Integer> getTopActiveCodes()
   {
      return topActiveCodes;
   }

   public boolean isRightHandTraffic()
   {
      return rightHandTraffic;
   }

   public void setRightHandTraffic(boolean rightHandTraffic)
   {
      this.rightHandTraffic = rightHandTraffic;
      // Also pushed to the Assets singleton; keepAsLoaded goes through this setter so that Assets
      // is updated after a load too.
      Assets.getInstance().setRightHandTraffic(this.rightHandTraffic);
   }

   public float getVehicleProbability()
   {
      return vehicleProbability;
   }

   public void setVehicleProbability(float vehicleProbability)
   {
      this.vehicleProbability = vehicleProbability;
   }

   public float getEmergencyProbability()
   {
      return emergencyProbability;
   }

   public void setEmergencyProbability(float emergencyProbability)
   {
      this.emergencyProbability = emergencyProbability;
   }

   /**
    * Sets only mode, title and note, and save writes none of the three.
    */
   public void setDetails(ControllerType gameMode, String title, String note)
   {
      this.gameMode = gameMode;
      this.note = note;
      this.title = title;
   }

   public Environment.Season getSeason()
   {
      return season;
   }

   public Environment.TrafficMode getTrafficMode()
   {
      return trafficMode;
   }

   public void setTrafficMode(Environment.TrafficMode mode)
   {
      this.trafficMode = mode;
   }

   public TrafficSets.TrafficSet getTrafficSet()
   {
      return trafficSet;
   }

   public void setTrafficSet(TrafficSets.TrafficSet trafficSet)
   {
      this.trafficSet = trafficSet;
   }

   public int getCarCount()
   {
      return carCount;
   }

   public void setCarCount(int carCount)
   {
      this.carCount = carCount;
   }

   public int getPedestrianCount()
   {
      return pedestrianCount;
   }

   public void setPedestrianCount(int pedestrianCount)
   {
      this.pedestrianCount = pedestrianCount;
   }

   public int getFixtureCount()
   {
      return fixtureCount;
   }

   public void setFixtureCount(int fixtureCount)
   {
      this.fixtureCount = fixtureCount;
   }

   public float getReplaySpeed()
   {
      return replaySpeed;
   }

   public void setReplaySpeed(float replaySpeed)
   {
      this.replaySpeed = replaySpeed;
   }

   /**
    * Each key here pairs with the one keepAsLoaded reads: for example "s" holds scale and "t" the
    * time limit. Game mode, title, note, season, traffic mode and pending are not written.
    */
   @Override
   public void save(DataWriter d)
   {
      d.put("ow", originalWidth);
      d.put("x", originX);
      d.put("y", originY);
      d.put("s", scale);
      // trafficSet must be non-null here because its id is read without a check.
      d.put("m", trafficSet.getId());
      d.put("pt", duration);
      d.put("st", startTime);
      d.put("t", timeLimit);
      d.put("tlx", topLeft.x);
      d.put("tly", topLeft.y);
      d.put("brx", bottomRight.x);
      d.put("bry", bottomRight.y);

      // Each list is stored as a count key plus one key per index; see saveCodes.
      saveCodes(d, bottomCodes,       "bcc", "bc");
      saveCodes(d, topCodes,          "tcc", "tc");
      saveCodes(d, topNonCodes,       "tncc", "tnc");
      saveCodes(d, topActiveCodes,    "tacc", "tac");

      d.putWithDefault("rht", rightHandTraffic, true);
      d.put("tvp", vehicleProbability);
      d.putWithDefault("evp", emergencyProbability, 0.05f);

      // Each icon writes its own key, "re" plus its id, such as "re3" for ICON_3.
      for (int i = 0; i < ICON_TYPES.length; i++)
         ICON_TYPES[i].save(d);

      d.put("ac", carCount);
      d.put("pc", pedestrianCount);
      d.put("fc", fixtureCount);
      d.put("rp", replaySpeed);
      d.put("zl", zoomLevel);
      d.put("as", ambulanceStyle);
      d.put("ps", policeStyle);
      d.put("fs", fireEngineStyle);
      d.put("psx", pathStart.x);
      d.put("psy", pathStart.y);
      d.put("pex", pathEnd.x);
      d.put("pey", pathEnd.y);
      rules.save(d);
   }

   /**
    * Writes the count under ccKey, then each element under cKey plus its index: [1, 6] with "bcc"
    * and "bc" gives bcc=2, bc0=1, bc1=6.
    */
   private void saveCodes(DataWriter d, List<Integer> codes, String ccKey, String cKey)
   {
      d.put(ccKey, codes.size());
      for (int i = 0; i < codes.size(); i++)
         d.put(cKey + i, codes.get(i));
   }

   /**
    * Reads back every field that save writes, each with a fallback for a missing key, such as -1
    * for originalWidth and 1 for scale. reader is used only by the icon loads.
    */
   @Override
   public void load(DataReader<Integer> reader, DataWriter d)
   {
      originalWidth = d.getFloat("ow", -1.0f);
      originX = d.getFloat("x", 0f);
      originY = d.getFloat("y", 0f);
      scale = d.getFloat("s", 1.0f);

      trafficSet = LaneColor.findById(TrafficSets.ALL, d.getInt("m", 1));

      duration = d.getLong("pt", defaultDuration);
      startTime = d.getLong("st", defaultStartTime);
      timeLimit = d.getInt("t", 30);
      // Always SIMULATOR after loading, whatever mode was set before. Like traffic mode and season
      // below, it is not read from d.
      gameMode = ControllerType.SIMULATOR;
      topLeft.set(d.getFloat("tlx", -300f), d.getFloat("tly", -300f));
      bottomRight.set(d.getFloat("brx", 300f), d.getFloat("bry", 300f));
      // Bounds fall back to -300 and 300 on both axes. dirty reports whether bounds were stored,
      // judged only by whether "tlx" is present.
      dirty = d.containsKey("tlx");

      loadCodes(d, bottomCodes,       "bcc", "bc");
      loadCodes(d, topCodes,          "tcc", "tc");
      loadCodes(d, topNonCodes,       "tncc", "tnc");
      loadCodes(d, topActiveCodes,    "tacc", "tac");

      // Goes through the setter so Assets is updated too; right-hand traffic is the fallback.
      setRightHandTraffic(d.getBoolean("rht", true));

      vehicleProbability = d.getFloat("tvp", 0.2f);
      emergencyProbability = d.getFloat("evp", 0.05f);

      trafficMode = Environment.TrafficMode.DYNAMIC;
      season = Environment.Season.SUMMER;
      weather = Environment.Weather.CLEAR;
      // Must follow the loadCodes calls, which clear the lists and may leave them empty.
      ensureDefaults();

      for (int i = 0; i < ICON_TYPES.length; i++)
         ICON_TYPES[i].load(reader, d);

      carCount = d.getInt("ac", 0);
      pedestrianCount = d.getInt("pc", 0);
      fixtureCount = d.getInt("fc", 1);
      replaySpeed = d.getFloat("rp", 1.0f);
      zoomLevel = d.getInt("zl", 0);
      ambulanceStyle = d.getInt("as", 0);
      policeStyle = d.getInt("ps", 0);
      fireEngineStyle = d.getInt("fs", 1);
      pathStart.set(d.getFloat("psx", 0f), d.getFloat("psy", 0f));
      pathEnd.set(d.getFloat("pex", pathStart.x), d.getFloat("pey", pathStart.y));
      rules.load(d);

      // Game.forceZoomLevel overrides whatever zoom level was stored.
      if (Game.forceZoomLevel)
      {
         zoomLevel = 2;
      }

      pending = null;
   }

   private void loadCodes(DataWriter d, List<Integer> codes, String ccKey, String cKey)
   {
      // Cleared first so that loading replaces the list rather than appending to it.
      codes.clear();

      int size = d.getInt(ccKey, 0);
      for (int i = 0; i < size; i++)
      {
         // A missing entry reads as -1 and is dropped, so a stored -1 never comes back: "tcc"=3
         // with "tc1" absent gives a two-element list.
         int val = d.getInt(cKey + i, -1);
         if (val != -1)
            codes.add(val);
      }
   }

   /**
    * No-op: settings are not a numbered element, and getElementId always reports -1.
    */
   @Override
   public void setId(int f)
   {
   }

   @Override
   public void resolveReferences(DataReader<Integer> reader)
   {
   }

   public int getZoomLevel()
   {
      return zoomLevel;
   }

   @Override
   public int getId()
   {
      return -1;
   }

   public VehicleClass.VehicleKind getPending()
   {
      return pending;
   }

   public void setPending(VehicleClass.VehicleKind pending)
   {
      this.pending = pending;
   }

   public int getAmbulanceStyle()
   {
      return ambulanceStyle;
   }

   public void setAmbulanceStyle(int ambulanceStyle)
   {
      this.ambulanceStyle = ambulanceStyle;
   }

   public int getPoliceStyle()
   {
      return policeStyle;
   }

   public void setPoliceStyle(int policeStyle)
   {
      this.policeStyle = policeStyle;
   }

   /** 0 draws the fire engine without its livery; 1 is the default paint. */
   public int getFireEngineStyle()
   {
      return fireEngineStyle;
   }

   public void setFireEngineStyle(int fireEngineStyle)
   {
      this.fireEngineStyle = fireEngineStyle;
   }

   public float getStartX()
   {
      return pathStart.x;
   }

   public float getStartY()
   {
      return pathStart.y;
   }

   public void setEndX(float x)
   {
      pathEnd.x = x;
   }

   public void setEndY(float y)
   {
      pathEnd.y = y;
   }

   public Environment.Weather getWeather()
   {
      return weather;
   }

   /** The map's traffic rules. */
   public Rules getRules()
   {
      return rules;
   }

   public static Settings2 getInstance()
   {
      return instance;
   }

   /**
    * One toggleable traffic layer. Its id builds the "re"+id save key, and visibility defaults to
    * true both on construction and when that key is missing on load.
    */
   public abstract static class TrafficLayer implements Identifiable
   {
      private boolean visible = true;
      private final int id;

      public TrafficLayer(int id)
      {
         this.id = id;
      }

      @Override
      public int getId()
      {
         return id;
      }

      public boolean isVisible()
      {
         return visible;
      }

      public void setVisible(boolean visible)
      {
         this.visible = visible;
      }

      public abstract TextureRegion getTexture();

      public void save(DataWriter d)
      {
         d.put("re" + id, visible);
      }

      public void load(DataReader<Integer> reader, DataWriter d)
      {
         visible = d.getBoolean("re" + id, true);
      }
   }

   /**
    * The traffic rules of a map, saved under "col", "adv" and "dr"; a map saved without them
    * gets collisions and advanced traffic on and the driving rules off.
    */
   public static class Rules
   {
      private boolean collisionsEnabled = true;
      private boolean advanced = true;
      private boolean enabled;

      public boolean isCollisionsEnabled()
      {
         return collisionsEnabled;
      }

      public void setCollisionsEnabled(boolean collisionsEnabled)
      {
         this.collisionsEnabled = collisionsEnabled;
      }

      /** In advanced traffic a vehicle held at a stop drives on by itself once it is done. */
      public boolean isAdvanced()
      {
         return advanced;
      }

      public void setAdvanced(boolean advanced)
      {
         this.advanced = advanced;
      }

      /** Whether the driving rules hold. */
      public boolean isEnabled()
      {
         return enabled;
      }

      public void setEnabled(boolean enabled)
      {
         this.enabled = enabled;
      }

      public void save(DataWriter d)
      {
         d.put("col", collisionsEnabled);
         d.put("adv", advanced);
         d.put("dr", enabled);
      }

      public void load(DataWriter d)
      {
         collisionsEnabled = d.getBoolean("col", true);
         advanced = d.getBoolean("adv", true);
         enabled = d.getBoolean("dr", false);
      }
   }
}
