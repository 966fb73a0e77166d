/*
 * Adapts a BrowseMapData record from the online listing to MapEntry, adding local vote, favorite
 * and star state that the record does not hold. The displayed counts add one for the local vote or
 * favorite. castVote and markFavorite lower the record's count as they set that state, so the
 * total shown stays the same. Files are never local: getFile and getThumbnailFile return null, and
 * the thumbnail is named by a REST path.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import com.badlogic.gdx.files.FileHandle;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.game.ControllerType;

public class BrowseMapEntry implements MapEntry
{
   private int voteState;
   private boolean favorited;
   private int stars;
   private final BrowseMapData data;
   private final ControllerType gameMode;

   public BrowseMapEntry(BrowseMapData data)
   {
      voteState = 0;
      favorited = false;
      this.stars = 0;

      this.data     = data;
      // The mode is read once from the record's game mode group; later changes to the record do
      // not update it.
      this.gameMode = ControllerType.fromValue(this.data.getGameModeGroup());
   }

   public String getTitle()
   {
      return data.getName();
   }

   public FileHandle getFile()
   {
      return null;
   }

   public FileHandle getThumbnailFile()
   {
      return null;
   }

   public String getThumbnailName()
   {
      // Builds ApiService.REST_LOCATION + "/map/public/" + id + "/thumb", so id 42 ends in
      // "/map/public/42/thumb".
      return ApiService.REST_LOCATION + "/map/public/" + getId() + "/thumb";
   }

   public long getCreated()
   {
      return data.getCreated();
   }

   public ControllerType getGameMode()
   {
      return gameMode;
   }

   public MapEntry getNext()
   {
      return null;
   }

   public long getId()
   {
      return data.getObjectId();
   }

   public int getScore()
   {
      return data.getHighScore();
   }

   public void setScore(int score)
   {
      data.setHighScore(score);
   }

   public int getStars()
   {
      return stars;
   }

   public void setStars(int i)
   {
      stars = i;
   }

   public int getTargetScore()
   {
      return data.getTargetScore();
   }

   public long getAuthorId()
   {
      return data.getAuthor();
   }

   public String getAuthorName()
   {
      return data.getAuthorName();
   }

   public int getUpVotes()
   {
      // voteState is 1 for an up vote, -1 for a down vote and 0 for none; only the matching count
      // gets the extra one.
      return data.getVotesUp() + (voteState == 1 ? 1 : 0);
   }

   public int getDownVotes()
   {
      return data.getVotesDown() + (voteState == -1 ? 1 : 0);
   }

   public int getFavoriteCount()
   {
      return data.getFavorites() + (favorited ? 1 : 0);
   }

   public void setVote(boolean vote)
   {
      // Sets the state without a guard and without touching the record, so with 10 up votes,
      // setVote(true) makes getUpVotes return 11.
      voteState = vote ? 1 : -1;
   }

   public void castVote(boolean vote)
   {
      // Only the first vote counts; once voteState is non-zero, further calls do nothing.
      if (voteState != 0)
         return ;

      if (vote == true)
      {
         voteState = 1;
         // Lowers the stored count to offset the +1 in getUpVotes: 10 up votes become 9 stored and
         // 10 shown.
         data.setVotesUp(data.getVotesUp() - 1);
      }
      else
      {
         voteState = -1;
         data.setVotesDown(data.getVotesDown() - 1);
      }
   }

   public void markFavorite()
   {
      if (!favorited)
      {
         favorited = true;
         // The same offset as in castVote, so a count of 5 still shows as 5 after marking.
         data.setFavorites(data.getFavorites() - 1);
      }
   }

   public void setFavorite(boolean b)
   {
      favorited = b;
   }

   public int getVoteState()
   {
      return voteState;
   }

   public boolean isFavorite()
   {
      return favorited;
   }

   public String getDescription()
   {
      return data.getDesc();
   }

   public int getMapVersion()
   {
      return data.getMapVersion();
   }

   public int getGameVersion()
   {
      return data.getGameVersion();
   }

   /** An online map's score is its best score on the server. */
   @Override
   public void setTopScore(int score)
   {
      setScore(score);
   }
}
