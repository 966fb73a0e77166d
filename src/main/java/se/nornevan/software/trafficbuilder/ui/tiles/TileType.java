/*
 * A selectable tile kind that pairs a TileInfo with a label, cost and enabled flag, identified by
 * its row; find looks one up by that id in an array.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class TileType implements Identifiable {
    private final int row;
    private final String label;
    private final TileInfo tileInfo;
    private final int cost;
    private final boolean enabled;


    public TileType(int row_, String label_, TileInfo tileInfo_, int cost_, boolean enabled_) {
        row = row_;
        label = label_;
        tileInfo = tileInfo_;
        cost = cost_;
        enabled = enabled_;
    }


    public TileInfo getTileInfo() {
        return tileInfo;
    }

    public int getCost() {
        return cost;
    }

    @Override
    public int getId() {
        return row;
    }


    public String getLabel() {
        return label;
    }


    /**
     * Returns the label, so showing the entry as text shows its label.
     */
    @Override
    public String toString() {
        return getLabel();
    }


    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Linear scan that returns the first entry with a matching id, so with duplicate ids the
     * earlier one wins; an unknown id falls back to types[0], and an empty array throws
     * ArrayIndexOutOfBoundsException. For example, id 55 is read as 54 and returns the entry whose
     * row is 54.
     */
    public static TileType find(TileType[] types, int id) {
        // Ids 55 and 62 resolve to the entries of 54 and 61
        if(id == 55) {
            id = 54;
        }
        else if(id == 62) {
            id = 61;
        }

        for (int i = 0; i < types.length; i++) {
            if (types[i].getId() == id) {
                return types[i];
            }
        }

        return types[0];
    }
}
