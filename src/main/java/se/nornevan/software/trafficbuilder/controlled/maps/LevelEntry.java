/*
 * Describes one built-in level as a MapEntry. Its identity and file data come through the
 * constructor, while name, level number, next entry, target score and progress are set afterwards.
 * Only the high score and best seconds survive a save/load round trip, under keys "h" and "s".
 * Score and stars live only in memory.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;

import se.storage.data.io.DataWriter;
import se.lib.data.io.Storable;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class LevelEntry implements Storable, Identifiable, MapEntry
{
   private String name;
   private int level;

   /**
    * Set through setNext; getNext returns null until that happens.
    */
   private MapEntry next;

   // the target score
   private int targetScore;

   // player actual score
   private int score;

   // stars
   private int stars;

   // highest score
   private int highScore;

   private int bestSeconds;

   private final int id;
   private final long created;
   private final String fileName;
   private final ControllerType gameMode;
   private final int version;
   private final String description;

   public LevelEntry(int id, long created, String fileName, ControllerType gameMode, int version)
   {
      this(id, created, fileName, gameMode, version, "");
   }

   public LevelEntry(int id, long created, String fileName, ControllerType gameMode, int version, String description)
   {
      this.id = id;
      this.created = created;
      this.fileName = fileName;
      this.gameMode = gameMode;
      this.version = version;
      this.description = description;
   }

   public void setNameAndLevel(String name, int level)
   {
      this.name = name;
      this.level = level;
   }

   public int getLevel()
   {
      return level;
   }

   @Override
   public String getTitle()
   {
      // level is zero-based, so the title counts from one: level 0 gives the text from
      // Strings.get(name) followed by " 1".
      return String.format(Strings.getLocale(), "%s %d", Strings.get(name), level + 1);
   }

   @Override
   public String getDescription()
   {
      return description;
   }

   @Override
   public FileHandle getFile()
   {
      return Gdx.files.internal(fileName);
   }

   @Override
   public long getCreated()
   {
      return created;
   }

   @Override
   public FileHandle getThumbnailFile()
   {
      return Gdx.files.internal(getThumbnailName());
   }

   @Override
   public String getThumbnailName()
   {
      // The thumbnail sits beside the level file, so a fileName of "x" gives "x.png".
      return fileName + ".png";
   }

   @Override
   public ControllerType getGameMode()
   {
      return gameMode;
   }

   public void setNext(MapEntry next)
   {
      this.next = next;
   }

   @Override
   public MapEntry getNext()
   {
      return next;
   }

   @Override
   public int getTargetScore()
   {
      return targetScore;
   }

   public void setTargetScore(int targetScore)
   {
      this.targetScore = targetScore;
   }

   @Override
   public int getScore()
   {
      return score;
   }

   @Override
   public void setScore(int score)
   {
      this.score = score;
      // Keeps highScore as the running maximum of every score set, so lowering the score never
      // lowers it.
      if (score > highScore) highScore = score;
   }

   public int getMaxScore()
   {
      // load can set highScore below the current score, so the larger of the two is returned.
      return Math.max(highScore, score);
   }

   @Override
   public int getStars()
   {
      return stars;
   }

   @Override
   public void setStars(int stars)
   {
      this.stars = stars;
   }

   @Override
   public int getId()
   {
      return id;
   }

   public int getVersion()
   {
      return version;
   }

   public int getBestSeconds()
   {
      return bestSeconds;
   }

   public void updateBestSeconds(int sec, boolean win)
   {
      // On a loss the value is always overwritten. On a win it only changes when sec is larger: 40
      // replaces 30, but 20 does not.
      if (sec > bestSeconds || !win)
         bestSeconds = sec;
   }

   @Override
   public void save(DataWriter d)
   {
      // id is written alongside, but load reads back only "s" and "h"; id always comes from the
      // constructor.
      d.put("h", highScore);
      d.put("s", bestSeconds);
      d.put("id", getId());
   }

   public void load(DataWriter d)
   {
      // The current values serve as defaults, so keys missing from d leave bestSeconds and
      // highScore unchanged.
      this.bestSeconds = d.getInt("s", bestSeconds);
      this.highScore = d.getInt("h", highScore);
   }
}
