/*
 * Checks that Units.encode hides the separators of a map line and that decode gives the text back,
 * and that findById picks an item by its id or answers null.
 */
package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class UnitsTest {

    @Test
    public void encodedTextKeepsTheMapLineIntactAndDecodesBack() {
        // Holds a semicolon, a colon, a percent sign and CR LF, so every separator checked below
        // is present.
        String name = "Main St; 5%: north\r\nend";
        String encoded = Units.encode(name);
        assertFalse(encoded.contains(";") || encoded.contains(":") || encoded.contains("\n") || encoded.contains("\r"));
        assertEquals(name, Units.decode(encoded));
        // Text with a percent sign that encode did not write decodes to itself.
        assertEquals("100% sure", Units.decode("100% sure"));
    }

    @Test
    public void findByIdAnswersTheItemWithThatIdOrNull() {
        Identifiable a = () -> 3;
        Identifiable b = () -> 7;
        Identifiable[] items = {a, b};
        assertEquals(b, Units.findById(items, 7));
        // No item has id 5, so the answer is null.
        assertNull(Units.findById(items, 5));
    }
}
