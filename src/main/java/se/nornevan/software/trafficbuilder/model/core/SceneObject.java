/*
 * Base of the road graph's nodes: an editable, movable map point (a Marker) that the map file
 * stores through the node's own hooks saveTo, readFrom and resolveLinks, to which the SceneElement
 * calls forward. When the editor moves it, updateBounds calls onUpdate, so a node refreshes what
 * depends on where it is. update is the per-frame step (nothing by default) and isOnLayer the
 * layer test (every layer by default).
 */
package se.nornevan.software.trafficbuilder.model.core;

import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.draw.SceneElement;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public abstract class SceneObject extends Marker implements SceneElement {

    private static final long serialVersionUID = 3358462813590167719L;

    /** Told whenever the object was moved or its links changed. */
    public abstract void onUpdate();

    /** Writes the fields that readFrom reads back. */
    public abstract void saveTo(DataWriter data);

    /** First load pass: reads what saveTo wrote, keeping references as ids. */
    public abstract void readFrom(DataReader<Integer> reader, DataWriter data);

    /** Second load pass: turns the ids kept by readFrom into objects. */
    public abstract void resolveLinks(DataReader<Integer> reader);

    @Override
    public void updateBounds() {
        onUpdate();
    }

    @Override
    public boolean isMoveable() {
        return true;
    }

    @Override
    public void save(DataWriter data) {
        saveTo(data);
    }

    @Override
    public void load(DataReader<Integer> reader, DataWriter data) {
        readFrom(reader, data);
    }

    @Override
    public void resolveReferences(DataReader<Integer> reader) {
        resolveLinks(reader);
    }

    /** Per-frame step of the simulation; dt in seconds. */
    public void update(float dt) {
    }

    /** Whether the object is drawn and hit on the given layer. */
    public boolean isOnLayer(int layer) {
        return true;
    }
}
