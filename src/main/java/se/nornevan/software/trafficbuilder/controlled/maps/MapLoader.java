/*
 * One source of community maps in the online map browser (newest, top rated this week, search,
 * favourites, ...). A subclass asks the server for the current page in load; request passes the
 * answer on as map entries, converted by convert, which a source may adapt to its list.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;

public abstract class MapLoader {

    private final String nameKey;

    /** @param nameKey the Strings key of the source's name, shown on its tab */
    public MapLoader(String nameKey) {
        this.nameKey = nameKey;
    }

    /** The source's name in the player's language. */
    public String getName() {
        return Strings.get(nameKey);
    }

    /** Asks the server for the current page of this source. */
    public abstract void load(Callback<List<BrowseMapData>> callback);

    /** Turns the server's records into map entries, one each, in the same order. */
    protected List<BrowseMapEntry> convert(List<BrowseMapData> response) {
        List<BrowseMapEntry> entries = new ArrayList<>(response.size());
        for (BrowseMapData data : response) {
            entries.add(new BrowseMapEntry(data));
        }
        return entries;
    }

    /** Loads the current page and hands it to the callback as map entries; an empty answer gives an empty list. */
    public void request(final Callback<List<BrowseMapEntry>> callback) {
        load(new Callback<List<BrowseMapData>>() {
            @Override
            public void success(List<BrowseMapData> data, Response response) {
                callback.success(convert(data == null ? new ArrayList<BrowseMapData>() : data), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }
}
