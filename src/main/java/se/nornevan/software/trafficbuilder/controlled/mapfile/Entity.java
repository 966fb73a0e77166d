/*
 * Holds a named group of levels with a description, a MapFormat and a bundled flag. At
 * construction it links each level to the one after it through setNext. getDisplayName passes the
 * stored name through Strings.get.
 */
package se.nornevan.software.trafficbuilder.controlled.mapfile;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.game.MapFormat;

/**
 * Named entity
 *
 */
public class Entity {
	private final boolean bundled;
	private final MapFormat parser;
	private final String name;
	private final String description;
	private final LevelEntry[] levels;
	
    /**
     * @param bundled 
     * @param parser
     * @param description 
     * @param levels
     */
    public Entity(boolean bundled, MapFormat parser, String name, String description, LevelEntry[] levels) {
	    this.bundled = bundled;
	    this.parser = parser;
	    this.name = name;
		this.description = description;
	    this.levels = levels;
	    
	    if(levels != null) {
	    	// Stops one short of the end, so the last level gets no setNext call. A null slot is
	    	// skipped, but the level before it still gets null as its next: with [A, null, C], A
	    	// gets null and C gets nothing.
	    	for(int i=0; i < levels.length-1; i++) {
	    		if(levels[i] != null) {
	    			levels[i].setNext(levels[i+1]);
	    		}
	    	}
	    }
    }
    
    /**
     * @return the levels
     */
    public LevelEntry[] getLevels() {
        return levels;
    }
    
	/**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @return the translated name
     */
    public String getDisplayName() {
        return Strings.get(name);
    }
    
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

	public boolean isBundled() {
		return bundled;
	}

	/**
	 * @return the path of the entity's card image: one 128-pixel cell per level, four to a row
	 */
	public String getKey() {
		return "images/pack_" + name + ".png";
	}

	/**
	 * @return true for an entity without levels of its own, which stands for the community maps
	 */
	public boolean isFolder() {
		return levels == null;
	}

	/**
	 * @return true when the entity's maps are not shipped with the game but fetched from the server
	 */
	public boolean isRemote() {
		return !bundled;
	}
	

	
} /* ENDCLASS */
