/*
 * Previews a catalog entity's levels in a LevelGrid and loads one texture named by the entity's
 * key through its own AssetManager. update applies the texture to the grid once it is available.
 * onExit sets up the view and starts the load, and onEnter detaches the callback and releases the
 * loader. Picking a level switches to MapDetailScreen with that map.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.ui.picker.LevelGrid;

public class MapPreviewScreen extends NetworkErrorScreen {

    private LevelGrid previewView;
    private Entity selectedMap;
    private boolean loaded = false;

    /**
     * Selecting a level replaces this screen with MapDetailScreen, passing the chosen map.
     */
    private final LevelGrid.SelectCallback previewListener = new LevelGrid.SelectCallback() {
        @Override
        public void onSelect(MapEntry map) {
            switchWith(MapDetailScreen.class, map);
        }
    };

    private final AssetManager textureLoader;

    public MapPreviewScreen(final GameScreen game2, final GameContext context) {
        super(game2, context);
        textureLoader = new AssetManager();
    }

    @Override
    public void onExit(final Object param) {

        if (previewView == null) {
            previewView = game2.getScreenManager().findActor(LevelGrid.class);
        }

        // Only an Entity parameter replaces the selection; any other parameter keeps the previous
        // entity and grid content.
        if (param instanceof Entity) {
            selectedMap = (Entity) param;
            previewView.setCardList(selectedMap);
        }

        previewView.refresh();
        previewView.setSelectCallback(previewListener);
        game2.getScreenManager().addWidget(previewView);

        // The load is only started when an entity is known, and loaded enables the polling in
        // update.
        if (selectedMap != null) {
            textureLoader.load(selectedMap.getKey(), Texture.class);
            loaded = true;
        }
    }

    @Override
    public void onEnter() {
        previewView.setSelectCallback(null);
        game2.getScreenManager().removeActor(previewView);

        // Calls b on the loader, unloads the entity's texture if c accepts its key, and then calls
        // b and d before clearing loaded.
        if (selectedMap != null) {
            textureLoader.finishLoading();

            if (textureLoader.isLoaded(selectedMap.getKey())) {
                textureLoader.unload(selectedMap.getKey());
            }

            textureLoader.finishLoading();
            textureLoader.clear();

            loaded = false;
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Polls every frame while a load is active and hands the texture to the grid under the
        // entity's key.
        if ((loaded) && (selectedMap != null)) {
            textureLoader.update();

            if (textureLoader.isLoaded(selectedMap.getKey())) {
                previewView.applyTexture(selectedMap.getKey(), textureLoader.get(selectedMap.getKey(), Texture.class));
                loaded = false;
            }
        }
    }
}
