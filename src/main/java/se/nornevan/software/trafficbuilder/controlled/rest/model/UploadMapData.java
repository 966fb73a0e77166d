/*
 * Request body of MapHandler.addMap and updateMap: the metadata of a map the player shares (name,
 * description, game mode group, target score, game version, creation time), taken from the local
 * MapFile. The map data and thumbnail follow as separate uploads.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;

public class UploadMapData {

    private String name;
    private String desc;
    private int gameModeGroup;
    private int targetScore;
    private int gameVersion;
    private long created;

    /** Fills this record from the map's stored metadata. */
    public void constructUploadMapData(MapFile map) {
        name = map.getTitle();
        desc = map.getDescription();
        gameModeGroup = map.getGameMode().getValue();
        targetScore = map.getTargetScore();
        gameVersion = map.getGameVersion();
        created = map.getCreated();
    }
}
