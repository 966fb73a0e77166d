/*
 * Describes a map saved by the user: display name, file name, creation time, game mode, target
 * score, game version, description and a published flag. The file name is generated lazily from
 * the creation time. As a result, getFile, isAuto, getThumbnailName and the copy methods can
 * assign created and fileName as a side effect. save and load persist all metadata under short
 * keys, passing name and description through Units. The two copy methods build a separate MapFile
 * whose file name marks it as an automatic copy of the same map.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;

import se.storage.data.io.DataWriter;
import se.lib.data.io.Storable;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.game.ControllerType;

public class MapFile implements Storable, MapEntry
{
   /**
    * Numeric value of SIMULATOR, used by load when "g" is missing.
    */
   private static final int DEFAULT_GAME_MODE = ControllerType.SIMULATOR.getValue();

   private String name;        // visible name
   private String fileName;    // actual file name
   private long created;       // time of first creation
   private ControllerType gameMode;
   private int targetScore;
   private int gameVersion;
   private String description;

   private boolean published;

   public MapFile()
   {
      name = "";
      gameMode = ControllerType.SIMULATOR;

      targetScore = 0;
      // Stays -1 until assign or load supplies a version.
      gameVersion = -1;
      description = "";
      published = false;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   @Override
   public String getTitle()
   {
      return name;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public String getDescription()
   {
      return description;
   }

   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }

   @Override
   public FileHandle getFile()
   {
      ensureFileName();
      return Gdx.files.local(fileName);
   }

   public FileHandle getMapFile()
   {
      ensureFileName();
      return Gdx.files.local(fileName);
   }

   public boolean isAuto()
   {
      ensureFileName();
      // True for names ending in "auto", such as "1234.trzmap.auto" from copyForAuto.
      return fileName.endsWith("auto");
   }

   private void ensureFileName()
   {
      // The name is derived from created, which takes the current time if it is still 0: created
      // 1234 gives "1234.trzmap", and created then stays fixed to match.
      if (fileName == null)
      {
         if (created == 0)
            created = System.currentTimeMillis();

         fileName = created + ".trzmap";
      }
   }

   @Override
   public FileHandle getThumbnailFile()
   {
      String thumbnailName = getThumbnailName();
      if (thumbnailName == null) return null;

      return Gdx.files.local(thumbnailName);
   }

   @Override
   public String getThumbnailName()
   {
      if (getFile() == null)
         return null;

      // The suffix goes after the string from getFile().pathWithoutExtension(), giving ".auto.png"
      // for automatic copies and ".png" otherwise.
      if (isAuto())
         return getFile().pathWithoutExtension()  + ".auto.png";

      return getFile().pathWithoutExtension()  + ".png";
   }

   public void setCreated(long created)
   {
      this.created = created;
   }

   @Override
   public long getCreated()
   {
      return created;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == null)
         return false;

      if (!(obj instanceof MapFile))
         return false;

      // Equality depends only on fileName; other metadata may differ.
      MapFile other = (MapFile) obj;
      other.ensureFileName();
      ensureFileName();
      return other.fileName.equals(fileName);
   }

   @Override
   public int hashCode()
   {
      ensureFileName();
      return fileName.hashCode();
   }

   public String getFileName()
   {
      return fileName;
   }

   public ControllerType getGameMode()
   {
      return gameMode;
   }

   public MapEntry getNext()
   {
      return null;
   }

   /**
    * Local files keep no score or stars: the getters always return 0 and the setters ignore their
    * input.
    */
   public int getScore()
   {
      return 0;
   }

   @Override
   public void setScore(int score)
   {
   }

   public int getTargetScore()
   {
      return targetScore;
   }

   public int getGameVersion()
   {
      return gameVersion;
   }

   public int getStars()
   {
      return 0;
   }

   @Override
   public void setStars(int stars)
   {
   }

   public boolean isPublished()
   {
      return published;
   }

   public void markPublished()
   {
      this.published = true;
   }

   /**
    * Replaces all metadata except fileName and published.
    */
   public void assign(ControllerType gameMode, int targetScore, int gameVersion, long created, String name, String desc)
   {
      this.gameMode = gameMode;
      this.targetScore = targetScore;
      this.gameVersion = gameVersion;
      this.name = name;
      this.created = created;
      this.description = desc;
   }


   @Override
   public void save(DataWriter d)
   {
      d.put("n", Units.encode(name));
      d.put("f", fileName);
      d.put("d", created);
      // gameMode must be non-null here; it is stored as its numeric value.
      d.put("g", gameMode.getValue());
      d.put("t", targetScore);
      d.put("v", gameVersion);
      d.put("de", Units.encode(description));
      d.put("wp", published);
   }

   public void load(DataWriter d)
   {
      // The current field is the default, and when "n" is missing that default also goes through
      // Units.decode.
      name = Units.decode(d.getString("n", name));
      // A missing file name or creation time falls back to the current time; each fallback calls
      // System.currentTimeMillis separately.
      fileName = d.getString("f", System.currentTimeMillis() + ".trzmap");
      created = d.getLong("d", System.currentTimeMillis());
      gameMode = ControllerType.fromValue(d.getInt("g", DEFAULT_GAME_MODE));
      targetScore = d.getInt("t", targetScore);
      gameVersion = d.getInt("v", gameVersion);
      description = Units.decode(d.getString("de", description));
      published = d.getBoolean("wp", published);
   }

   public MapFile copyForAuto()
   {
      // Gives the source a file name first, so the copy's name derives from it and the source
      // keeps that name afterwards.
      ensureFileName();

      MapFile n = new MapFile();
      n.name = name;
      // Appends ".auto" to the full name, so "1234.trzmap" becomes "1234.trzmap.auto".
      n.fileName = fileName + ".auto";
      n.created = created;
      n.gameMode = gameMode;
      n.targetScore = targetScore;
      n.gameVersion = gameVersion;
      n.description = description;
      n.published = published;
      return n;
   }

   public MapFile copyAsAuto()
   {
      ensureFileName();

      MapFile n = new MapFile();
      n.name = name;
      // The same copy as copyForAuto, except that the name comes from Units.applySuffix instead of
      // plain concatenation.
      n.fileName = Units.applySuffix(fileName, ".auto");
      n.created = created;
      n.gameMode = gameMode;
      n.targetScore = targetScore;
      n.gameVersion = gameVersion;
      n.description = description;
      n.published = published;
      return n;
   }
}
