/*
 * Common contract for entries listed as playable maps, implemented here by built-in levels, browse
 * results and local map files; getFile, getThumbnailFile and getNext may return null depending on
 * the implementation.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import com.badlogic.gdx.files.FileHandle;

import se.nornevan.software.trafficbuilder.game.ControllerType;

public interface MapEntry
{
   String getTitle();

   void setScore(int score);

   String getDescription();

   void setStars(int stars);

   FileHandle getFile();

   long getCreated();

   FileHandle getThumbnailFile();

   String getThumbnailName();

   ControllerType getGameMode();

   MapEntry getNext();

   int getTargetScore();

   int getScore();

   int getStars();

   /**
    * The best score any player has on this map, as the server reports it; entries that keep no
    * such score ignore it.
    */
   default void setTopScore(int score)
   {
   }
}
