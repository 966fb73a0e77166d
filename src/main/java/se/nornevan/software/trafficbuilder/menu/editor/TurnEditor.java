package se.nornevan.software.trafficbuilder.menu.editor;

import com.badlogic.gdx.f.a.b.d;
import com.badlogic.gdx.f.a.f;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.game.widget.ContentGroup;
import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.screen.ButtonRow;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.LabeledCheckBox;

/**
 * The edit panel menu
 */
public class TurnEditor extends BaseScreen {

    /**
     * Null until setListener is called; the arrow and layer handlers all check it first.
     */
    private TurnEditorListener listener;
    private final com.badlogic.gdx.f.a.a.c degreesLabel;
    private final IconButton decreaseButton;
    private final IconButton increaseButton;

    private final LayerPanel layerPanel;

    private final com.badlogic.gdx.f.a.a.d titleLabel;
    private final Divider separator;

    private final ButtonRow degreesGroup;
    private final ButtonRow layerGroup;
    private final ButtonRow arrowGroup;
    private final ButtonRow separatorGroup;
    private final ButtonRow titleGroup;

    
    /**
     * Constructor
     */
    public TurnEditor() {
        d(140);

        // Shows "0" until setDegrees is called.
        degreesLabel = new com.badlogic.gdx.f.a.a.c("0", Assets.get().labelStyle);
        degreesLabel.c(140, 30);
        degreesLabel.a(1);

        decreaseButton = new IconButton(Assets.get().decreaseIcon, null);
        decreaseButton.d(false);
        decreaseButton.c(65, 50);
        decreaseButton.a(
            new d() {
                @Override
                public void b(final f event, final float x, final float y) {

                    if (listener != null) {
                        listener.onDecrease();
                    }
                }
            }
        );

        increaseButton = new IconButton(Assets.get().increaseIcon, null);
        increaseButton.c(65, 50);
        increaseButton.a(
            new d() {
                @Override
                public void b(final f event, final float x, final float y) {

                    if (listener != null) {
                        listener.onIncrease();
                    }
                }
            }
        );

        layerPanel = new LayerPanel();

        titleLabel = new com.badlogic.gdx.f.a.a.d("NA", Assets.get().signalToggle);
        titleLabel.a(1);
        titleLabel.d(k() - 10);
        titleLabel.a(com.badlogic.gdx.graphics.b.z);
        titleLabel.c(true);

        separator = new Divider(70, 3);

        degreesGroup = addRow(degreesLabel);
        // layerGroup refers to the divider row added before the layer panel. The panel's own row
        // and the trailing divider are not kept. With layers disabled none of these rows exist and
        // layerGroup stays null, which setEnabled checks.
        if (Game.layersEnabled) {
            layerGroup = addDivider();
            addRow(layerPanel);
            addDivider();
        } else {
            layerGroup = null;
        }

        // setEditing swaps between these two rows: the arrows while not editing, the separator
        // while editing.
        arrowGroup = addRow(decreaseButton, increaseButton);
        separatorGroup = addRow(separator);

        titleGroup = addWideRow(titleLabel);
        buildLayout();
    }


    @Override
    public void refreshState() {
        super.refreshState();

        // A null title hides the title row and also leaves editing mode, because setTitle calls
        // setEditing(false).
        setTitle(null);
    }


    /**
     * Passing yes forces the title row to false. Passing no keeps the title row as it was, so only
     * setTitle can bring it back.
     */
    public void setEditing(final boolean yes) {

        separatorGroup.a(yes);
        arrowGroup.a(!yes);
        titleGroup.a(titleGroup.b() && !yes);
    }


    /**
     * Specify a title
     */
    public void setTitle(final String title) {

        // Every title change leaves editing mode first.
        setEditing(false);

        // With a null title the label keeps its old text; only the row is hidden below.
        if (title != null) {
            Units.applyFont(titleLabel.D());
            titleLabel.a(title);
            titleLabel.x();
            titleLabel.e(titleLabel.B()+10);

            // The title row's items are replaced with the label each time a title is set.
            titleGroup.setItems(titleLabel);
        }

        titleGroup.a(title != null);
        // The decrease button is active only while no title is shown.
        decreaseButton.setActive(title == null);
    }


    public void setEnabled(final boolean yes) {

        degreesGroup.a(yes);

        if (layerGroup != null) {
            layerGroup.a(yes);
        }
    }


    public void setDegrees(final int degrees) {

        // For example, 45 shows as "45°".
        degreesLabel.a(degrees + "°");
    }
    

    public interface TurnEditorListener {
        void onIncrease();

        void onDecrease();

        void onStartLeft();

        void onStartRight();

        void onEndLeft();

        void onEndRight();
    }


    public void setListener(final TurnEditorListener l) {
        this.listener = l;
    }


    /**
     * Order is start left, start right, end left, end right. The click handlers also check the
     * active state, so an inactive box never reaches the listener.
     */
    public void setLayerStates(final boolean s0, final boolean s1, final boolean e0, final boolean e1) {
        layerPanel.startLeftButton.setActive(s0);
        layerPanel.startRightButton.setActive(s1);
        layerPanel.endLeftButton.setActive(e0);
        layerPanel.endRightButton.setActive(e1);
    }


    /**
     * Non-static, so its handlers read the enclosing editor's listener when clicked and pick up
     * later setListener calls.
     */
    private class LayerPanel extends ContentGroup {

        private final LabeledCheckBox startLeftButton;
        private final LabeledCheckBox startRightButton;
        private final LabeledCheckBox endLeftButton;
        private final LabeledCheckBox endRightButton;
        private final com.badlogic.gdx.f.a.a.b layerLabel;

        public LayerPanel() {
            super();
            f(false);
            d(TurnEditor.this.k());

            startLeftButton = new LabeledCheckBox(Assets.get().leftLayerIcon, null);
            startLeftButton.c(50, 25);
            startLeftButton.a(2, 5);
            startLeftButton.a(
                new d() {
                    @Override
                    public void b(final f event, final float x, final float y) {

                        // Clicks are ignored while the box is inactive; setLayerStates decides
                        // which callbacks can fire.
                        if (listener != null && startLeftButton.isActive()) {
                            listener.onStartLeft();
                        }
                    }
                }
            );

            startRightButton = new LabeledCheckBox(Assets.get().rightLayerIcon, null);
            startRightButton.c(50, 25);
            startRightButton.a(startLeftButton.i(),
                    startLeftButton.j()+startLeftButton.l()-5);
            startRightButton.a(
                    new d() {
                        @Override
                        public void b(final f event, final float x, final float y) {

                            if (listener != null && startRightButton.isActive()) {
                                listener.onStartRight();
                            }
                        }
                    }
            );

            endLeftButton = new LabeledCheckBox(Assets.get().leftLayerIcon, null);
            endLeftButton.c(50, 25);
            endLeftButton.a(k()-endLeftButton.k() - 2,
                    5);
            endLeftButton.a(
                    new d() {
                        @Override
                        public void b(final f event, final float x, final float y) {

                            if (listener != null && endLeftButton.isActive()) {
                                listener.onEndLeft();
                            }
                        }
                    }
            );

            endRightButton = new LabeledCheckBox(Assets.get().rightLayerIcon, null);
            endRightButton.c(50, 25);
            endRightButton.a(endLeftButton.i(),
                    endLeftButton.j()+endLeftButton.l()-5);
            endRightButton.a(
                    new d() {
                        @Override
                        public void b(final f event, final float x, final float y) {

                            if (listener != null && endRightButton.isActive()) {
                                listener.onEndRight();
                            }
                        }
                    }
            );

            layerLabel = new com.badlogic.gdx.f.a.a.b(Assets.get().layerIcon);
            layerLabel.a((k()-layerLabel.k())/2, 5);
            b(layerLabel);

            b(startLeftButton);
            b(startRightButton);
            b(endLeftButton);
            b(endRightButton);

            e(startRightButton.j()+startRightButton.l()+5);
        }
    }
}
