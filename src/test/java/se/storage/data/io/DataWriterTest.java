/*
 * Round-trips a DataWriter through a map line read back by MapParser, then checks that reads fall
 * back to defaults for missing or unparsable values and that DataReader resolves an id only to a
 * value of the asked class.
 */
package se.storage.data.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.nornevan.software.trafficbuilder.MapParser;

public class DataWriterTest {

    /** Writes the record as IdGenerator writes a map line: booleans as 1/0, the rest as text. */
    private static String line(DataWriter data) {
        // Fixed type and id fields, read back as 2 and 7.
        StringBuilder sb = new StringBuilder("type:2;id:7");
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? "1" : "0";
            }
            // Each entry becomes ;key:value, so s gives ;s:a:b, whose value still contains a colon
            // yet must read back as a:b.
            sb.append(";" + key + ":" + value);
        }
        return sb.toString();
    }

    @Test
    public void aRecordWrittenAsAMapLineReadsBackTheSameValues() {
        DataWriter written = new DataWriter();
        written.put("x", 12.5f);
        written.put("ow", true);
        written.put("c", Integer.valueOf(4));
        written.put("s", "a:b");
        // The value equals its default, so it is not stored and reading h gives the default false.
        written.putWithDefault("h", false, false);

        DataWriter read = new DataWriter();
        MapParser.parse(line(written), read);

        assertEquals(2, read.getInt("type"));
        assertEquals(7, read.getInt("id", -1));
        assertEquals(12.5f, read.getFloat("x", 0f), 0f);
        assertTrue(read.getBoolean("ow", false));
        assertEquals(4, read.getInt("c", 0));
        assertEquals("a:b", read.getString("s", null));
        assertFalse("a value equal to its default is left out", read.containsKey("h"));
        assertFalse(read.getBoolean("h", false));
    }

    @Test
    public void readsFallBackToTheDefaultForMissingOrUnreadableValues() {
        DataWriter data = new DataWriter();
        data.put("n", "x1");
        // "x1" is not an integer, so the default 9 comes back.
        assertEquals(9, data.getInt("n", 9));
        assertEquals(3f, data.getFloat("missing", 3f), 0f);
        assertTrue(data.getBoolean("n", true));
    }

    @Test
    public void theResolverAnswersOnlyForKnownIdsOfTheAskedClass() {
        DataReader<Integer> resolver = new DataReader<>();
        resolver.put(3, "element");
        assertEquals("element", resolver.resolve(3, String.class));
        // Id 3 is known, but its value is a String, not an Integer, so the result is null.
        assertNull(resolver.resolve(3, Integer.class));
        assertNull(resolver.resolve(4, String.class));
    }
}
