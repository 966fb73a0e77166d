/*
 * A test panel of labelled check boxes that read and write static switches on Game directly. It
 * also has a TestOptionsListener for callbacks. Each flag box flips its own checked state in its
 * click handler and copies the result into the matching Game field. Right after that, the box is
 * set from the same field so its first display matches it. The constructor places the boxes in
 * pairs via addFlowRow, ends with a hint line and calls refreshLayout once. resize hands placement
 * to the inherited centerOn.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.LabeledCheckBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class TestOptionsView extends BaseScreen {

    /**
     * This may be null. Every callback that uses it checks for null first, while the flag boxes
     * never touch it, so their Game fields update with or without a listener.
     */
    private TestOptionsListener listener;

    private final LabeledCheckBox laneChangeBox;
    private final LabeledCheckBox animatedPanelsBox;
    private final LabeledCheckBox restlessPullBox;
    private final LabeledCheckBox tramCablesBox;

    private final LabeledCheckBox randomPathBox;
    private final LabeledCheckBox cleverPathBox;
    private final LabeledCheckBox shortestPathBox;
    private final LabeledCheckBox iconLabelBox;

    private final LabeledCheckBox gridlockBox;


    public TestOptionsView() {

        // Every box uses the shared checkbox icon from the Assets singleton and the same 90 by 84
        // size. The line break in the label text splits the caption over two lines.
        this.laneChangeBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Allow lane\r\nchange");
        this.laneChangeBox.setSize(90, 84);
        this.laneChangeBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The state is flipped by hand and then read back. After each click,
                // Game.laneChangeEnabled equals what the box shows, and two clicks restore both to
                // where they started.
                laneChangeBox.setChecked(!laneChangeBox.isChecked());
                Game.laneChangeEnabled = laneChangeBox.isChecked();
            }
        });

        // This runs after the listener is attached and copies the current static value into the
        // box. A click is then needed before the box writes anything back.
        this.laneChangeBox.setChecked(Game.laneChangeEnabled);

        this.animatedPanelsBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Animated UI\r\npanels");
        this.animatedPanelsBox.setSize(90, 84);
        this.animatedPanelsBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                animatedPanelsBox.setChecked(!animatedPanelsBox.isChecked());
                Game.animatedPanelsEnabled = animatedPanelsBox.isChecked();
            }
        });

        this.animatedPanelsBox.setChecked(Game.animatedPanelsEnabled);

        this.restlessPullBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Restless pulling\r\ninto traffic");
        this.restlessPullBox.setSize(90, 84);
        this.restlessPullBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                restlessPullBox.setChecked(!restlessPullBox.isChecked());
                Game.restlessPullEnabled = restlessPullBox.isChecked();
            }
        });

        this.restlessPullBox.setChecked(Game.restlessPullEnabled);

        this.tramCablesBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Straight\ntram cables");

        this.tramCablesBox.setSize(90, 84);
        this.tramCablesBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                tramCablesBox.setChecked(!tramCablesBox.isChecked());
            }
        });

        this.randomPathBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Random\r\npath");
        this.randomPathBox.setSize(90, 84);
        this.randomPathBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // These handlers only notify the listener. Unlike the flag boxes, they leave the
                // checked state unchanged.
                if (listener != null) {
                    listener.onRandomPath();
                }
            }
        });

        this.cleverPathBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "\"Clever\"\r\npath");
        this.cleverPathBox.setSize(90, 84);
        this.cleverPathBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onCleverPath();
                }
            }
        });

        this.shortestPathBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Shortest\r\npath");
        this.shortestPathBox.setSize(90, 84);
        this.shortestPathBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onShortestPath();
                }
            }
        });

        this.iconLabelBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Icons have\nlabel");
        this.iconLabelBox.setSize(90, 84);
        this.iconLabelBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The Game flag is written before onIconLabelToggle fires, so a listener that
                // reads Game.iconLabelEnabled sees the new value.
                iconLabelBox.setChecked(!iconLabelBox.isChecked());
                Game.iconLabelEnabled = iconLabelBox.isChecked();
                if (listener != null) {
                    listener.onIconLabelToggle();
                }
            }
        });

        this.iconLabelBox.setChecked(Game.iconLabelEnabled);

        this.gridlockBox = new LabeledCheckBox(Assets.getInstance().checkboxIcon, "Avoid gridlock");
        this.gridlockBox.setSize(90, 84);
        this.gridlockBox.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                gridlockBox.setChecked(!gridlockBox.isChecked());
                Game.gridlockEnabled = gridlockBox.isChecked();
            }
        });

        // Each flag is read only here, at construction. A change made to the Game field elsewhere
        // later is not shown in the box until a new view is built.
        this.gridlockBox.setChecked(Game.gridlockEnabled);


        addTextItem("Test params");

        addDefaultSpacer();

        // Boxes appear two per row in the order they were added, with a default spacer after each
        // row.
        addFlowRow(this.laneChangeBox, this.animatedPanelsBox);
        addDefaultSpacer();

        addFlowRow(this.restlessPullBox, this.tramCablesBox);
        addDefaultSpacer();

        addFlowRow(this.iconLabelBox, this.gridlockBox);
        addDefaultSpacer();

        // Three more default spacers follow the row spacer, which widens the gap before the hint
        // text.
        addDefaultSpacer();

        addDefaultSpacer();

        addDefaultSpacer();
        // The hint uses hintStyle rather than labelStyle. Nothing in this class writes the values
        // anywhere but the static Game fields.
        addCheckItem("This view is for testing. It is not saved. It is not localized. It is not supported.", Assets.getInstance().hintStyle);

        addDefaultSpacer();

        refreshLayout();
    }

    @Override
    public void resize (float delta, float x, float y) {

        // All three arguments pass straight to the inherited centerOn.
        centerOn(delta, x, y);
    }


    /**
     * All four callbacks have empty defaults, so a subclass overrides only the events it needs.
     */
    public static abstract class TestOptionsListener {

        public void onRandomPath () { }
        public void onCleverPath () { }
        public void onShortestPath () { }
        public void onIconLabelToggle () { }

    }

}
