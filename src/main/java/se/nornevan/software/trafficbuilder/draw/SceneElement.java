/*
 * Anything the map file stores as one line: roads, nodes, overlay items and the map settings. An
 * element has an id that other lines refer to, writes its fields into a DataWriter, reads them
 * back in a first pass (where the reader holds only the elements of earlier lines) and turns the
 * ids it read into objects in a second pass, when every element of the file is known.
 */
package se.nornevan.software.trafficbuilder.draw;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public interface SceneElement {

    /** The id other elements use to refer to this one, unique within a map. */
    int getId();

    void setId(int id);

    /** Writes this element's fields; the map file adds the line type and the id itself. */
    void save(DataWriter data);

    /**
     * First pass of loading: reads the fields written by save. References to other elements are
     * kept as ids until resolveReferences.
     */
    void load(DataReader<Integer> reader, DataWriter data);

    /** Second pass of loading: looks up the ids kept by load, now that every element is known. */
    void resolveReferences(DataReader<Integer> reader);
}
