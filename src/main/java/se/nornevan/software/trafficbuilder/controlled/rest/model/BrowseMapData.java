/*
 * One shared map as the online listings return it: id, name, description, creation time, game
 * mode group, scores, author, votes, favourites and versions. BrowseMapEntry wraps it for the map
 * lists; the counters are writable so that local votes and favourites can be taken back out.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class BrowseMapData {

    private long objectId;
    private String name;
    private String desc;
    private long created;
    private int gameModeGroup;
    private int highScore;
    private int targetScore;
    private long author;
    private String authorName;
    private int votesUp;
    private int votesDown;
    private int favorites;
    private int mapVersion;
    private int gameVersion;

    public long getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public long getCreated() {
        return created;
    }

    /** The ControllerType value the map was made for. */
    public int getGameModeGroup() {
        return gameModeGroup;
    }

    public int getHighScore() {
        return highScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    public int getTargetScore() {
        return targetScore;
    }

    /** The author's user id. */
    public long getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getVotesUp() {
        return votesUp;
    }

    public void setVotesUp(int votesUp) {
        this.votesUp = votesUp;
    }

    public int getVotesDown() {
        return votesDown;
    }

    public void setVotesDown(int votesDown) {
        this.votesDown = votesDown;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getMapVersion() {
        return mapVersion;
    }

    public int getGameVersion() {
        return gameVersion;
    }
}
