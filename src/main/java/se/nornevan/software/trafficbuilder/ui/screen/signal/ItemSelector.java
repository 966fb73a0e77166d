/*
 * Editor panel for one placed element: shows the element's type name and offers delete, move up
 * and move down (the element's place in the drawing order). Each button hands the target to the
 * Listener; with no listener or no target a click does nothing.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ItemSelector extends BaseScreen {

    public interface Listener {
        void onRemove(OverlayBase element);

        void onMoveUp(OverlayBase element);

        void onMoveDown(OverlayBase element);
    }

    private static final int REMOVE = 0, UP = 1, DOWN = 2;

    private final MessageLabel nameLabel;
    private Listener listener;
    private OverlayBase target;

    public ItemSelector() {
        setWidth(200f);
        nameLabel = addTextItem("NA");
        addFlowRow(
                button(Assets.getInstance().removeIcon, Strings.get("mm_delete"), REMOVE),
                button(Assets.getInstance().arrowUpIcon, null, UP),
                button(Assets.getInstance().arrowDownIcon, null, DOWN));
        refreshLayout();
    }

    private IconButton button(com.badlogic.gdx.graphics.g2d.TextureRegion icon, String caption, final int action) {
        IconButton button = createLabel(icon, caption, false, false);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener == null || target == null) return;
                switch (action) {
                    case REMOVE:
                        listener.onRemove(target);
                        break;
                    case UP:
                        listener.onMoveUp(target);
                        break;
                    default:
                        listener.onMoveDown(target);
                        break;
                }
            }
        });
        return button;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Edit this element; its type name is shown on one line. */
    public void setTarget(OverlayBase target) {
        this.target = target;
        nameLabel.setText(target == null ? "" : target.getType().getName().replace("\n", " "));
    }

    @Override
    public void resize(float width, float height, float scale) {
        super.resize(width, height, scale);
        alignRightFraction(width, height, scale);
    }
}
