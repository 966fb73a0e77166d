/*
 * Reads one line of a map file, "key:value;key:value;...", into a record. Each part is split at
 * its first ':', so a value may itself hold ':'; a part without ':' is skipped. Values stay
 * Strings: the element that reads them converts them (see IdGenerator for the writing side).
 */
package se.nornevan.software.trafficbuilder;

import se.storage.data.io.DataWriter;

public class MapParser {

    public static void parse(String line, DataWriter data) {
        for (String part : line.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                data.put(part.substring(0, colon), part.substring(colon + 1));
            }
        }
    }
}
