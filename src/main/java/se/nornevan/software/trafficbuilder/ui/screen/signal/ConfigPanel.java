/*
 * Base for panels that edit one placed overlay item. The constructor builds a header row with a
 * select button and, when actions are on, delete and edit icons, all of which pass the current
 * item to a ConfigPanelListener. It then adds a name label, calls initContent so subclasses can
 * add their rows below it, and lays the panel out. setItem stores the item in the protected field
 * that subclasses read, and shows its type name on one line.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Base panel for editing a placed overlay item
 */
public abstract class ConfigPanel<T extends OverlayBase> extends BaseScreen {

    public interface ConfigPanelListener {
        void onSelect(OverlayBase selection);
        void onEdit(OverlayBase selection);
        void onDelete(OverlayBase selection);
    }

    /**
     * May be null; each button handler checks it before calling.
     */
    private ConfigPanelListener listener;

    /**
     * Null until setItem; the header buttons pass it on even while it is still null.
     */
    protected T item;

    private final MessageLabel nameLabel;

    public ConfigPanel() {
        // Defaults to layoutEnabled false with the delete and edit icons shown.
        this(false, true);
    }

    public ConfigPanel(boolean layoutEnabled, boolean useActions) {
        super(layoutEnabled);

        setWidth(200f);

        Actor selectButton = addTextButtonItem();
        selectButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                if (listener != null) {
                    listener.onSelect(item);
                }
            }
        });

        // These stay null when useActions is false, and then only the select button goes into the
        // header row.
        Actor deleteButton = null;
        Actor editButton = null;

        if (useActions) {
            deleteButton = addIconItem(Assets.getInstance().removeIcon);
            deleteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                    if (listener != null) {
                        listener.onDelete(item);
                    }
                }
            });

            editButton = addIconItem(Assets.getInstance().editIcon);
            editButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
                    if (listener != null) {
                        listener.onEdit(item);
                    }
                }
            });
        }

        if (useActions){
            Actor spacer = new com.badlogic.gdx.scenes.scene2d.ui.Image();
            spacer.setSize(10f, 0f);
            // Header row order is delete, edit, select, then the spacer.
            addTextItem("", deleteButton, editButton, selectButton, spacer);
        }else {
            addTextItem("", selectButton);
        }

        this.nameLabel = addTextItem("NA");
        // subclasses add their rows below the name label; runs before subclass field initializers
        initContent();
        refreshLayout();
    }

    protected abstract void initContent();

    @Override
    public void resize(final float delta, final float w, final float h) {
        super.resize(delta, w, h);
        alignRight(delta, w, h);
    }

    public void setItem(final T newSign) {
        this.item = newSign;
        // Newlines in the type name are replaced with spaces so the name shows on a single line.
        nameLabel.setText(item.getType().getName().replace("\n", " "));
    }

    public void setListener(final ConfigPanelListener newListener) {
        this.listener = newListener;
    }
}
