/*
 * Tests LinkGroup through Pole, a small Node that keeps its wires in a LinkGroup and counts each
 * disconnect() call as a change notice. Connecting two poles gives both of them one shared
 * Connection, connecting the same pair again removes it from both, and a pole cannot be wired to
 * itself. Saving and loading run in two passes: load reads a pole's wires with a DataReader that
 * maps saved ids to the new poles, and resolveReferences then links those wires on both ends.
 */
package se.nornevan.software.trafficbuilder.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class LinkGroupTest {

    /** A pole as WiredPole holds it: its wires live in a LinkGroup; disconnect() is the change notice. */
    private static class Pole implements Node {
        /**
         * Built with its owner, so each Connection can name this pole as one of its ends.
         */
        final LinkGroup links = new LinkGroup(this);
        int id;
        int notices;

        Pole(int id) {
            this.id = id;
        }

        public void connect(Node other) { links.connect(other); }
        public int getConnectionCount() { return links.getConnections().size(); }
        public List<Connection> getConnections() { return links.getConnections(); }
        public void disconnect() { notices++; }
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public void save(DataWriter data) { links.save(data); }
        public void load(DataReader<Integer> reader, DataWriter data) { links.load(reader, data); }
        public void resolveReferences(DataReader<Integer> reader) { links.resolveReferences(reader); }
    }

    @Test
    public void aWireIsSharedByBothPolesAndConnectingAgainRemovesIt() {
        Pole a = new Pole(1);
        Pole b = new Pole(2);

        a.connect(b);
        assertEquals(1, a.getConnectionCount());
        assertSame(a.getConnections().get(0), b.getConnections().get(0));
        assertSame(b, a.getConnections().get(0).otherEnd(a));
        // A new wire sends a change notice to both poles.
        assertTrue(a.notices > 0 && b.notices > 0);

        a.connect(b);
        assertEquals(0, a.getConnectionCount());
        assertEquals(0, b.getConnectionCount());

        a.connect(a);
        assertEquals("a pole never wires to itself", 0, a.getConnectionCount());
    }

    @Test
    public void savedWiresComeBackOnBothPolesAfterTheSecondLoadingPass() {
        Pole a = new Pole(1);
        Pole b = new Pole(2);
        Pole c = new Pole(3);
        a.connect(b);
        // This wire starts at c, so it is not part of a's save; a's single saved wire is the one
        // to b.
        c.connect(a);
        DataWriter line = new DataWriter();
        a.save(line);

        Pole a2 = new Pole(1);
        Pole b2 = new Pole(2);
        DataReader<Integer> reader = new DataReader<>();
        // Only the saved ids are mapped; c has none because its wire was never written.
        reader.put(1, a2);
        reader.put(2, b2);
        a2.load(reader, line);
        // After load alone the wire is not yet linked; resolveReferences puts the same Connection
        // on a2 and on b2.
        a2.resolveReferences(reader);

        assertEquals("only the wire that starts at a is a's to save", 1, a2.getConnectionCount());
        assertSame(b2, a2.getConnections().get(0).otherEnd(a2));
        assertSame(a2.getConnections().get(0), b2.getConnections().get(0));
    }
}
