/*
 * The player's maps and the bundled level packs. The own maps (MapFile) are listed in a local
 * file, one line of "key:value;" pairs per map, read when the repository is first asked for and
 * written again whenever a map is stored or removed. The level packs are fixed; only the progress
 * on their levels (high score, best time) is kept, in a second local file.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.game.MapFormat;
import se.storage.data.io.DataWriter;

public class MapRepository {

    private static final String MAPS_FILE = "maps.txt";
    private static final String LEVELS_FILE = "levels.txt";
    private static final int LEVELS_PER_PACK = 4;

    private static MapRepository instance;

    private final List<MapFile> maps = new ArrayList<>();
    private final Entity downtown;
    private final Entity industrial;
    private final Entity suburban;
    private final Entity simulator;
    /** The community maps: no levels of its own, it leads to the online map browser. */
    private final Entity community;
    private final List<Entity> pages = new ArrayList<>();

    private MapRepository() {
        downtown = pack(100, "downtown", ControllerType.TRAFFIC_CONTROLLER);
        industrial = pack(200, "industrial", ControllerType.TRAFFIC_CONTROLLER);
        suburban = pack(300, "suburban", ControllerType.TRAFFIC_CONTROLLER);
        simulator = pack(400, "simulator", ControllerType.SIMULATOR);
        community = new Entity(false, MapFormat.GZIP_TEXT, "community", "community_desc", null);
        Collections.addAll(pages, downtown, industrial, suburban, simulator);
        readMaps();
        readLevels();
    }

    public static MapRepository getInstance() {
        if (instance == null) {
            instance = new MapRepository();
        }
        return instance;
    }

    /**
     * A bundled pack of levels stored as plain map text under levels/, with ids firstId + 1 ...
     * and the target score growing with the level number.
     */
    private static Entity pack(int firstId, String name, ControllerType type) {
        LevelEntry[] levels = new LevelEntry[LEVELS_PER_PACK];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelEntry(firstId + i + 1, 0L, "levels/" + name + (i + 1) + ".txt", type, 1,
                    Strings.get(name + "_desc"));
            levels[i].setNameAndLevel(name, i);
            levels[i].setTargetScore(type == ControllerType.TRAFFIC_CONTROLLER ? 100 * (i + 1) : 0);
        }
        return new Entity(true, MapFormat.PLAIN_TEXT, name, name + "_desc", levels);
    }

    /** The player's own maps, newest last. */
    public List<MapFile> getMaps() {
        return maps;
    }

    /** The bundled level packs, one page each in the map browser's catalogue. */
    public List<Entity> getPages() {
        return pages;
    }

    public Entity getDowntown() {
        return downtown;
    }

    public Entity getIndustrial() {
        return industrial;
    }

    public Entity getSuburban() {
        return suburban;
    }

    /** What the lesson picker offers for simulator play: the simulator pack and the community maps. */
    public List<Entity> getSimulatorEntries() {
        List<Entity> entries = new ArrayList<>();
        entries.add(simulator);
        entries.add(community);
        return entries;
    }

    /** What the lesson picker offers for traffic-controller play: the three city packs and the community maps. */
    public List<Entity> getControllerEntries() {
        List<Entity> entries = new ArrayList<>();
        Collections.addAll(entries, downtown, industrial, suburban, community);
        return entries;
    }

    /**
     * Adds a map to the list, or replaces the entry with the same file, and writes the list.
     * Auto-save copies are listed too, so the player can pick up an unsaved edit.
     */
    public void store(MapFile map) {
        int index = maps.indexOf(map);
        if (index >= 0) {
            maps.set(index, map);
        } else {
            maps.add(map);
        }
        writeMaps();
    }

    public void remove(MapFile map) {
        if (maps.remove(map)) {
            writeMaps();
        }
    }

    /**
     * A new map with the details of an auto-save copy and a file of its own, so that going on
     * editing writes neither the auto-save copy nor the map it was made from. It is listed once it
     * is saved.
     */
    public MapFile getAutoCopy(MapFile auto) {
        long now = System.currentTimeMillis();
        MapFile map = new MapFile();
        map.assign(auto.getGameMode(), auto.getTargetScore(), auto.getGameVersion(), now,
                auto.getTitle(), auto.getDescription());
        map.setFileName(now + ".trzmap");
        return map;
    }

    /** Writes the progress on the bundled levels. */
    public void saveLevels() {
        StringBuilder text = new StringBuilder();
        DataWriter data = new DataWriter();
        for (Entity page : pages) {
            for (LevelEntry level : page.getLevels()) {
                data.clear();
                level.save(data);
                appendLine(text, data);
            }
        }
        write(LEVELS_FILE, text.toString());
    }

    private void readLevels() {
        for (DataWriter data : readLines(LEVELS_FILE)) {
            int id = data.getInt("id", -1);
            for (Entity page : pages) {
                for (LevelEntry level : page.getLevels()) {
                    if (level.getId() == id) {
                        level.load(data);
                    }
                }
            }
        }
    }

    private void writeMaps() {
        StringBuilder text = new StringBuilder();
        DataWriter data = new DataWriter();
        for (MapFile map : maps) {
            data.clear();
            map.save(data);
            appendLine(text, data);
        }
        write(MAPS_FILE, text.toString());
    }

    private void readMaps() {
        maps.clear();
        for (DataWriter data : readLines(MAPS_FILE)) {
            MapFile map = new MapFile();
            map.load(data);
            maps.add(map);
        }
    }

    /** One "key:value;" line; string values were escaped by the entries' own save. */
    private static void appendLine(StringBuilder text, DataWriter data) {
        for (String key : data.keySet()) {
            text.append(key).append(':').append(data.get(key)).append(';');
        }
        text.append('\n');
    }

    private static List<DataWriter> readLines(String name) {
        List<DataWriter> result = new ArrayList<>();
        FileHandle file = Gdx.files == null ? null : Gdx.files.local(name);
        if (file == null || !file.exists()) {
            return result;
        }
        for (String line : file.readString("UTF-8").split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            DataWriter data = new DataWriter();
            for (String pair : line.split(";")) {
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    data.put(pair.substring(0, colon), pair.substring(colon + 1));
                }
            }
            result.add(data);
        }
        return result;
    }

    private static void write(String name, String text) {
        if (Gdx.files != null) {
            Gdx.files.local(name).writeString(text, false, "UTF-8");
        }
    }
}
