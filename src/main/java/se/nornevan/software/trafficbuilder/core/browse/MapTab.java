/*
 * One tab of the online map browser (newest, top rated, search, favourites). The browser compares
 * tabs by identity; the tab only carries the Strings key of its caption.
 */
package se.nornevan.software.trafficbuilder.core.browse;

import se.nornevan.software.trafficbuilder.controlled.Strings;

public class MapTab {

    private final String nameKey;

    /** @param nameKey the Strings key of the tab's caption */
    public MapTab(String nameKey) {
        this.nameKey = nameKey;
    }

    /** The tab's caption in the player's language. */
    public String getName() {
        return Strings.get(nameKey);
    }
}
