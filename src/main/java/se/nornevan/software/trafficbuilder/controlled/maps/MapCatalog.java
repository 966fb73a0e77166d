/*
 * The maps that come with the game: every level of the bundled level packs, in pack order. The
 * menu picks its background map from them. Not to be confused with controlled.download.MapCatalog,
 * which downloads map thumbnails.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;

public class MapCatalog {

    private static MapCatalog instance;

    private final List<MapEntry> maps = new ArrayList<>();

    private MapCatalog() {
        for (Entity page : MapRepository.getInstance().getPages()) {
            Collections.addAll(maps, page.getLevels());
        }
    }

    public static MapCatalog getInstance() {
        if (instance == null) {
            instance = new MapCatalog();
        }
        return instance;
    }

    /** The bundled levels, each pack's in order. */
    public List<MapEntry> getMaps() {
        return maps;
    }
}
