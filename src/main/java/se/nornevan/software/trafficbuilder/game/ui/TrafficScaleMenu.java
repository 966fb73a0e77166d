/*
 * Shows a single traffic-scale slider that runs from 0 to 4 in steps of 0.1 and passes every value
 * change to an optional ScaleListener. setScale moves the slider from outside, and the panel
 * centres itself on whatever reference point layout receives.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.widget.PaddedActor;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.widget.value.SliderRange;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;

public class TrafficScaleMenu extends BaseScreen {

    private final Slider scaleSlider;

    private ScaleListener listener;

    public TrafficScaleMenu() {
        // Subtracting 10 from getWidth() matches the Padded wrapper below, which adds 5 on each of
        // its sides: 5 + 5 = 10.
        scaleSlider = new Slider((int)getWidth()-10, new SliderRange(0.0f, 4.0f, 0.1f));
        scaleSlider.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                // Changes that happen before setListener is called are dropped, not queued.
                if (listener != null) {
                    listener.onChanged(value);
                }
            }
        });

        addTextItem(Strings.get("gm_trafficscale"), new Actor[0]);
        addFlowRow(new Actor[]{new PaddedActor(scaleSlider, 5, 5, 5, 5)});

        refreshLayout();
    }

    @Override
    public void resize(float refX, float refY, float alignWidth) {
        centerOn(refX, refY, alignWidth);
    }

    public void setScale(float scale) {
        scaleSlider.setValue(scale);
    }

    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }

    /**
     * An abstract class with an empty default body rather than an interface, so a subclass
     * overrides only what it needs.
     */
    public static abstract class ScaleListener {

        public void onChanged(float scale) {

        }
    }
}
