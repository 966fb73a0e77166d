/*
 * Shows a widget for a chosen controller type and loads that type's preview texture in the
 * background. onExit takes the type from its argument, or keeps the previous one, wires the widget
 * and queues the image. update then polls a private AssetManager each frame until the texture
 * arrives, and hands it to the widget. onEnter detaches and removes the widget and clears the
 * manager, which discards any image that has loaded or is still loading.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.assets.AssetManager;

import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;
import se.nornevan.software.trafficbuilder.controlled.screens.flow.NetworkErrorScreen;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.ui.picker.Widget;

/**
 * Shows a preview image for the selected controller type.
 */
public class PreviewPanel extends NetworkErrorScreen {
    private Widget widget;
    private ControllerType selected;

    /**
     * Only the two controller types added in the constructor have a path. The lookups in onExit
     * and update use whatever selected holds.
     */
    private final Map<ControllerType, String> previewImages = new HashMap<ControllerType, String>();
    /**
     * True from onExit until the preview is set or onEnter; update polls the asset manager only
     * while it is set.
     */
    private boolean loaded = false;

    /**
     * A folder opens the map browser with the current controller type; any other entity opens the
     * map preview for that entity.
     */
    private final Widget.WidgetListener widgetListener = new Widget.WidgetListener() {
        @Override
        public void onSelect(Entity entity) {
            if (entity.isFolder()) {
                switchHost(MapBrowserScreen.class, selected, true);
            } else {
                switchHost(MapPreviewScreen.class, entity, true);
            }
        }
    };

    private final AssetManager assets;


    public PreviewPanel(final GameScreen host, final GameContext context) {
        super(host, context);
        previewImages.put(ControllerType.SIMULATOR, "images/preview0b.png");
        previewImages.put(ControllerType.TRAFFIC_CONTROLLER, "images/preview0.png");

        // The panel owns this manager, so clearing it in onEnter unloads only the preview
        // textures.
        this.assets = new AssetManager();
    }


    @Override
    public void onExit(final Object arg) {
        // Any other argument leaves the previous selection in place.
        if (arg instanceof ControllerType) {
            selected = (ControllerType) arg;
        }

        if (widget == null) {
            widget = game2.getScreenManager().findActor(Widget.class);
        }

        widget.setType(selected);
        widget.setListener(widgetListener);

        game2.getScreenManager().addWidget(widget);

        assets.load(previewImages.get(selected), com.badlogic.gdx.graphics.Texture.class);
        loaded = true;
    }

    @Override
    public void onEnter() {
        widget.setListener(null);
        game2.getScreenManager().removeActor(widget);

        assets.clear();
        loaded = false;
    }

    @Override
    public void update(final float delta) {
        super.update(delta);

        if (loaded) {
            // Each call advances the queued loading by a step, so isLoaded may need several frames
            // before it becomes true.
            assets.update();
            final String path = previewImages.get(selected);
            // The widget keeps its old image until the path is reported loaded; loaded is then
            // cleared, so the image is set only once.
            if (assets.isLoaded(path)) {
                widget.addIconItem(assets.get(path, com.badlogic.gdx.graphics.Texture.class));
                loaded = false;
            }
        }
    }
}
