/*
 * Something kept as one record: save fills the record, load reads it back.
 */
package se.lib.data.io;

import se.storage.data.io.DataWriter;

public interface Storable {

    void save(DataWriter data);

    void load(DataWriter data);
}
