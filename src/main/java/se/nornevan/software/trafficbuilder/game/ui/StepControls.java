/*
 * Small popup with a decrease button, a count badge and an increase button in one row, reporting
 * clicks to a StepListener. It keeps no count of its own: the owner calls setCount with the value
 * to show and whether each direction is allowed. Clicks go out only from enabled buttons while a
 * listener is set.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.game.widget.popup.Popup;

public class StepControls extends Popup {
    private final IconButton increaseButton;
    private final IconButton decreaseButton;

    private final CountBadge countBadge;

    private StepListener listener;

    public StepControls() {
        setClip( false );

        // 80 wide while each button is 50 wide; placing the row is left to addGroup and
        // finishLayout.
        setWidth(80.0f);

        decreaseButton = new IconButton(Assets.getInstance().decreaseIcon, null);
        decreaseButton.setSize(50.0f, 25.0f);
        decreaseButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Checking isEnabled here lets setCount's flags decide which clicks reach the
                // listener.
                if (listener != null && decreaseButton.isEnabled()) {
                    listener.onDecrease();
                }
            }
        });

        increaseButton = new IconButton(Assets.getInstance().increaseIcon, null);
        increaseButton.setSize(50.0f, 25.0f);
        increaseButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null && increaseButton.isEnabled()) {
                    listener.onIncrease();
                }
            }
        });

        countBadge = new CountBadge();

        addGroup( new Actor[]{ decreaseButton, countBadge, increaseButton } );

        finishLayout();
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is clamped here; the caller works out both flags, e.g. count 0 with a floor of 0
     * passes false for canDecrease.
     */
    public void setCount( int count, boolean canDecrease, boolean canIncrease ) {
        countBadge.countLabel.setText( String.valueOf( count ) );

        increaseButton.setEnabled( canIncrease );
        decreaseButton.setEnabled( canDecrease );
    }

    public interface StepListener {
        void onIncrease();
        void onDecrease();
    }

    private class CountBadge extends BaseGroup {
        private final Image background;
        private final Label countLabel;

        public CountBadge() {
            setClip( false );

            background = new Image( Assets.getInstance().counterBackground );
            addActor( background );
            // The image is drawn 15 left of the badge origin, while the badge takes the
            // background's full size, so the row reserves that width for the shifted image.
            background.setPosition( -15.0f, 0.0f );

            setSize( background.getWidth(), background.getHeight() );

            countLabel = new Label( "0", Assets.getInstance().labelStyle );
            // 1 is Align.center
            countLabel.setAlignment( 1 );
            // The label box matches the background's size and starts 15 right of the origin, 30
            // right of the background, with its text centred in it.
            countLabel.setPosition( 15.0f, 3.0f );
            countLabel.setSize( background.getWidth(), background.getHeight() );
            addActor( countLabel );
        }
    }
}
