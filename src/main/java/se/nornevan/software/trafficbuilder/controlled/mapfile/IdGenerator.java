/*
 * Turns a GameContext's settings, nodes, segments and lights into text with one
 * "type:N;id:N;key:value..." line per element, gzips it as UTF-8 and stores it. It also reads such
 * data back into a cleared context. Loading runs in two passes: every line first creates and reads
 * its element and registers it by id in a DataReader, then resolve lets each element look up
 * others by id. The static nextId counter is shared by both directions: reset sets it to 1,
 * loading raises it past the highest id read, and nextId hands out fresh ids afterwards.
 */
package se.nornevan.software.trafficbuilder.controlled.mapfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.MapParser;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.draw.SceneElement;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;

/**
 * Saves and loads map files and generates unique IDs for road / light elements
 */
public class IdGenerator {
	/**
	 * Static, so one counter serves every context; reset puts it back to 1 before each load.
	 */
	private static int nextId = 1;
		
	/**
	 * Orders segments by their network's getOrder value, ascending; applyLines uses it to sort
	 * segments after loading.
	 */
	private static Comparator<RoadElement> roadComparator = new Comparator<RoadElement>() {
		@Override
		public int compare(RoadElement lhs, RoadElement rhs) {
			return lhs.getNetwork().getOrder() - rhs.getNetwork().getOrder();
		}
	};
	
	/**
	 * Creates a new map file entry to save or to fill with browsable map data
	 * @return
	 */
	public static MapFile createMapFile() {
		MapFile result = new MapFile();
		
		long time = System.currentTimeMillis();
		
		// The same millisecond value fills both the creation time and the file name, e.g.
		// 1700000000000 gives "1700000000000.trzmap".
		result.setCreated(time);
		result.setName("");
		result.setDescription("");
		result.setFileName(time + ".trzmap");
		
		return result;
	}

	/**
	 * Saves the current game state with the view of given screen
	 * @param debugScreen The screen that renders the game map
	 * @param context
	 * @param map 
	 * @param autoSave 
	 */
	public static void saveWithCamera(DebugScreen debugScreen, GameContext context, MapFile map, boolean autoSave) {
		// From here on the entry returned by copyForAuto is used instead of the one passed in, and
		// save is also told autoSave is true.
		if(autoSave) {
			map = map.copyForAuto();
		}
		
		// Screen center
		float centerX = debugScreen.getWidth() / 2.0f;
		float centerY = debugScreen.getHeight() / 2.0f;
		
		// The scene coordinates of center
		float sceneCenterX = debugScreen.getProjection().screenToWorldX(centerX, centerY);
		// The screen center converted to scene coordinates becomes the stored camera center.
		float sceneCenterY = debugScreen.getProjection().screenToWorldY(centerX, centerY);
		
		// The visible scene extent
		float scale = Math.min(
				debugScreen.getProjection().screenToWorldX(debugScreen.getWidth(), 0) - debugScreen.getProjection().screenToWorldX(0, 0),
				debugScreen.getProjection().screenToWorldY(0, debugScreen.getHeight()) - debugScreen.getProjection().screenToWorldY(0, 0));

		// Scale is the smaller of the visible scene width and height, measured as the scene
		// distance between opposite screen edges. A view spanning 800 by 600 scene units stores
		// 600.
		context.getMapSettings().setCamera(sceneCenterX, sceneCenterY, scale);
		
		// The check uses the context's map entry, while the thumbnail is written to the file of
		// map, which may be the autosave copy.
		if(context.getMapEntry().getThumbnailFile() != null) {
			debugScreen.getWorldView().setScreenshotName(map.getThumbnailFile().path());
		}
		
		// Settings must be updated first, because save copies the camera center and scale from the
		// settings into the entry.
		save(context, map, autoSave);
	}
	
	/**
	 * Saves the current game state to given tag
	 * @param context
	 * @param entry
	 * @param autoSave 
	 */
	public static void save(GameContext context, MapFile entry, boolean autoSave) {
		try {
			// Copies only when the entry does not already report isAutoSave.
			if(autoSave && !entry.isAuto()) {
				entry = entry.copyForAuto();
			}
			
			FileHandle mapFile = entry.getMapFile();

			// Stamps the entry with the map settings' game mode, target score, title and description,
			// the game version and the save time before the content is written and the entry is stored.
			entry.assign(context.getMapSettings().getGameMode(), context.getMapSettings().getTimeLimit(), Game.getVersionCode(), System.currentTimeMillis(), context.getMapSettings().getTitle(), context.getMapSettings().getNote());
			
			writeContent(context, mapFile);
			
			MapRepository.getInstance().store(entry);
			
		} catch (Exception e) {
			// Any failure, including a write error, is only printed. The caller gets no signal,
			// and the entry is stored only if writing succeeded.
			e.printStackTrace();
		}
	}

	/**
	 * Writes all components to given map file 
	 * @param context
	 * @param mapFile
	 * @throws IOException
	 */
	private static void writeContent(GameContext context, FileHandle mapFile) throws IOException {
		// One DataWriter and one line buffer are reused for every element; appendElement clears
		// both before each use. Settings go first as type 4, then nodes as type 0, segments as 2
		// and lights as 3, the same codes applyLines switches on.
		DataWriter serializer = new DataWriter();
		StringBuilder currentLine = new StringBuilder();
		StringBuilder lines = new StringBuilder();
		
		appendElement(4, lines, context.getMapSettings(), serializer, currentLine);
		
		appendList(0, lines, context.getNodes(), serializer, currentLine);
		appendList(2, lines, context.getRoadElements(), serializer, currentLine);
		appendList(3, lines, context.getOverlays(), serializer, currentLine);
		
		writeFile(mapFile, lines.toString());
	}

	/**
	 * Saves constructed text lines to a gzipped file
	 * @param lines
	 * @param entry
	 * @throws IOException 
	 */
	public static void saveLines(String[] lines, MapFile entry) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		for(int i=0; i < lines.length; i++) {
			// Lines are joined with "\n" here, while writeContent uses "\r\n". readLines accepts
			// both because BufferedReader.readLine ends a line at either.
			sb.append(lines[i] + "\n");
		}
		
		writeFile(entry.getMapFile(), sb.toString());
		
		MapRepository.getInstance().store(entry);
	}
	
	/**
	 * Writes data to a file
	 * @param mapFile
	 * @param content
	 * @throws IOException
	 */
	private static void writeFile(FileHandle mapFile, String content) throws IOException {
		// Content is written to a "tmpmap" handle first, and f.moveTo is then called with the
		// target handle.
		FileHandle f = Gdx.files.local("tmpmap");
		// The streams close in reverse order, also when writing fails: closing the writer first
		// flushes the encoder and finishes the gzip stream; the later closes act on streams it has
		// already closed.
		try (OutputStream out = f.write(false);
				GZIPOutputStream gzip = new GZIPOutputStream(out);
				Writer stream = new OutputStreamWriter(gzip, "UTF-8")) {
			stream.write(content);
		}
		
		f.moveTo(mapFile);
	}

	
	/**
	 * Appends LTET for list of elements
	 * @param type 
	 * @param lines
	 * @param list
	 * @param serializer
	 * @param currentLine
	 */
	private static void appendList(int type, StringBuilder lines, List<? extends SceneElement> list, DataWriter serializer, StringBuilder currentLine) {
		for(int i=0; i < list.size(); i++) {
			appendElement(type, lines, list.get(i), serializer, currentLine);
		}
	}

	/**
	 * Writes LTET line of given element
	 * @param type 
	 * @param lines
	 * @param se
	 * @param serializer
	 * @param currentLine
	 */
	private static void appendElement(int type, StringBuilder lines, SceneElement se, DataWriter serializer, StringBuilder currentLine) {
		// A failing element is reported in a message and left out, and the remaining elements are
		// still written.
		try {
			serializer.clear();
			currentLine.setLength(0);
			
			se.save(serializer);
			
			// A node with id 7 whose write stores x=10 and on=true gives "type:0;id:7;x:10;on:1",
			// with keys in the order keySet returns them.
			String id = serialize(type, se.getId(), serializer, currentLine);

			lines.append(id + "\r\n");
		} catch(Exception e) {
			e.printStackTrace();
			
			AccountManager.getInstance().getView().showMessage("Save error " + e.getClass().getSimpleName());
		}
	}

	/**
	 * Serialize LTET information
	 * @param type 
	 * @param id
	 * @param serializer
	 * @param sb
	 * @return
	 */
	private static String serialize(int type, int id, DataWriter serializer, StringBuilder sb) {
		sb.append("type:" + type);
		sb.append(";id:" + id);
		
		for(String key : serializer.keySet()) {
			Object value = serializer.get(key);
			
			if(value instanceof Boolean) {
				// Booleans become "1" or "0"; every other value is appended through its string
				// form, as is.
				value = ((Boolean) value) ? "1" : "0";
			}
			
			sb.append(";" + key + ":" + value);
		}
		
		return sb.toString();
	}


	/**
	 * Resets for new list
	 * @param context to reset
	 */
	private static void reset(GameContext context) {
		// Clearing the entry, ids and context before any line is applied keeps ids and elements
		// from the previous map from carrying over.
		context.setMapEntry((MapEntry) null);

		nextId = 1;
		
		context.clear();
	}
	
	/**
	 * Loads a map file into the current context
	 * @param entry
	 * @return True if a file was loaded successfully
	 * @throws Throwable 
	 */
	public static boolean loadEntry(GameContext context, MapEntry entry) throws Throwable {
		String[] lines;
		
		reset(context);
		
		context.setMapEntry(entry);

		FileHandle inp = entry.getFile();
		
		// When exists() is false, the settings read from an empty DataWriter and no lines are
		// applied. The empty map still gets its camera and vehicle kind from the entry in
		// applyLines.
		if(inp.exists()) {
			// When extension() returns "trzmap" or "auto", the data is read as gzip through
			// readLines. Otherwise the text from readString() is split on "\r\n" as plain text.
			if(inp.extension().equals("trzmap") || inp.extension().equals("auto")) {
				try (InputStream inputStream = inp.read()) {
					lines = readLines(inputStream);
				}
			} else {
				lines = entry.getFile().readString().split(Pattern.quote("\r\n"));
			}

			return applyLines(context, lines);
		} else {
			context.getMapSettings().load(null, new DataWriter());
			// A new map, with no view of its own yet, is seen whole: its default area across.
			context.getMapSettings().setCamera(0, 0, context.getMapSettings().getBottomRight().x - context.getMapSettings().getTopLeft().x);
			
			return applyLines(context, new String[0]);
		}
	}
	
	/**
	 * Reads an array of lines from an input stream
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static String[] readLines(InputStream inputStream) throws Exception {
		String[] lines;
		
		GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
		Reader gzipReader = new InputStreamReader(gzipInputStream, "UTF-8");        
		BufferedReader reader = new BufferedReader(gzipReader); 
		StringBuilder sb = new StringBuilder();
		
		while(true) {
			String str = reader.readLine();
			
			if(str == null) break;
			
			// Every line is re-ended with "\r\n" and then split on it. split drops trailing empty
			// strings, so the final terminator adds no extra empty line.
			sb.append(str + "\r\n");
		}

		lines = sb.toString().split(Pattern.quote("\r\n"));
		
		reader.close();
		gzipReader.close();
		gzipInputStream.close();
		return lines;
	}

	/**
	 * Applies the given map (in LTET format) to the current screen
	 * @param context
	 * @param mapEntry
	 * @param ltet 
	 * @return
	 * @throws Throwable 
	 */
	public static boolean loadMap(GameContext context, MapEntry mapEntry, String[] ltet) throws Throwable {
		// Same reset and apply as loadEntry, but the lines are already in memory.
		reset(context);
		
		context.setMapEntry(mapEntry);

		return applyLines(context, ltet);
	}

	/**
	 * Applies lines from an LTET to the scene context
	 * @param context
	 * @param lines
	 * @return
	 * @throws Throwable 
	 */
	private static boolean applyLines(GameContext context, String[] lines) throws Throwable {
		DataReader<Integer> initializer = new DataReader<>();
		DataWriter parser = new DataWriter();
		List<Integer> ids = new ArrayList<Integer>();
		LightType[] lightTypes = LightType.values();
		RoadElementType[] types = RoadElementType.getPlaceableTypes(); 
		
		// Create map objects 
		for(int i=0; i < lines.length; i++) {
			// Pass one parses each line into the cleared DataWriter, and its type code picks what
			// to build. Unknown types, and lights whose type cannot be read, produce no element,
			// so their lines are skipped.
			parser.clear();
			MapParser.parse(lines[i], parser);

			int type = parser.getInt("type");
			SceneElement component = null;
			RoadElementType rst;
			LightType lt;
			
			switch(type) {
				case 0:
					rst = RoadElementType.readFrom(parser, types);
					
					// A node or segment whose road type cannot be read falls back to TRAFFIC_LANE
					// rather than being dropped.
					if(rst == null) {
						rst = RoadElementType.TRAFFIC_LANE;
					}
					component = rst.createNode();
					
					context.getNodes().add((RoadNode) component);
					
					break;
				case 2:
					rst = RoadElementType.readFrom(parser, types);
					
					if(rst == null) {
						rst = RoadElementType.TRAFFIC_LANE;
					}

					component = (ColorModel) rst.createSegment();
					
					context.getRoadElements().add((ColorModel) component);
					
					break;
				case 3:
					lt = LightType.readFrom(parser, lightTypes);
					
					if(lt == null) break;
					
					OverlayBase light = lt.createElement();
					context.addOverlay(light);

					component = light;
					break;
				case 4:
					// The settings object already exists, so a type 4 line reads into it instead
					// of creating anything.
					component = context.getMapSettings();
					
					break;
				default: break;
			}
			
			// Parse node
			if(component == null) continue;
			
			// Uses the id stored in the line, or -1 when the line has none.
			component.setId(parser.getInt("id", -1));
			
			// During read, initializer holds only elements from earlier lines. Links to any
			// element can be completed in the resolve pass below.
			component.load(initializer, parser);
			initializer.put(component.getId(), component);
			ids.add(component.getId());
			
			// Keeps nextId above every loaded id so later ids from nextId() do not collide. Ids 3,
			// 12 and 5 leave nextId at 13.
			if(component.getId() >= nextId) {
				nextId = component.getId() + 1;
			}
		}
		
		// Run reference pass
		for(int i=0; i < ids.size(); i++) {
			// Pass two: with every element registered, resolve can look up any id whatever its
			// line order.
			SceneElement component = initializer.resolve(ids.get(i), SceneElement.class);
			
			if(component != null) {
				component.resolveReferences(initializer);
			}
		}
		
		// Find vehicle class
		if(Units.contains(MapRepository.getInstance().getDowntown().getLevels(), context.getMapEntry())) {
			context.getMapSettings().setPending(VehicleClass.VehicleKind.DOWNTOWN_TRAFFIC);
		} else if(Units.contains(MapRepository.getInstance().getIndustrial().getLevels(), context.getMapEntry())) {
			context.getMapSettings().setPending(VehicleClass.VehicleKind.INDUSTRIAL_TRAFFIC);
		} else if(Units.contains(MapRepository.getInstance().getSuburban().getLevels(), context.getMapEntry())) {
			context.getMapSettings().setPending(VehicleClass.VehicleKind.SUBURBAN_TRAFFIC);
		}
		
		// The game mode, title and description come from the entry, which keeps them.
		context.getMapSettings().setDetails(context.getMapEntry().getGameMode(), context.getMapEntry().getTitle(), context.getMapEntry().getDescription());

		// Segments end up in ascending network order regardless of their order in the file. The
		// method always returns true; failures surface only as thrown exceptions.
		Collections.sort(context.getRoadElements(), roadComparator);
		
		return true;
	}
	
	/**
	 * @return Returns next available ID
	 */
	public static int nextId() {
		// Returns the current value, then increments. Right after loading ids up to 12 it returns
		// 13, and the next call returns 14.
		return nextId++;
	}

	public static void release(MapEntry entry) {
		// Calls delete() on each of the entry's data and thumbnail files that is non-null and for
		// which exists() holds. Only a MapFile is then removed from MapRepository.
		if(entry.getFile() != null && entry.getFile().exists()) {
			entry.getFile().delete();
		}
		
		if(entry.getThumbnailFile() != null && entry.getThumbnailFile().exists()) {
			entry.getThumbnailFile().delete();
		}
		
		if(entry instanceof MapFile) {
			MapRepository.getInstance().remove((MapFile) entry);
		}
	}

} /* ENDCLASS */
