/*
 * Lets the user drag a slider to set the play time of a bound TimeModel. Each slider change is
 * rounded to an int, written to the model, and then reported to a RenderContext and a
 * SpeedController, in that order. bind supplies all three collaborators and sets the slider from
 * the model's start and play times. Before bind is called, the slider still moves but nothing is
 * updated.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.controlled.SpeedController;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.widget.PaddedActor;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.widget.value.TimeValueType;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.model.time.TimeModel;

public class TimeMenu extends BaseScreen {

    private final Slider timeSlider;

    private RenderContext timeListener;
    private TimeModel model;
    private SpeedController refresher;

    public TimeMenu() {
        // The width is getWidth() minus 10, which leaves room for the 5-unit padding on each side
        // added below.
        timeSlider = new Slider((int)getWidth()-10, new TimeValueType());
        timeSlider.setListener(new Slider.SliderListener() {
            @Override
            public void onValueChanged(float value) {
                if (model != null) {
                    // Math.round on a float returns the nearest int, so a value of 12.6 is stored
                    // as 13 and 12.4 as 12.
                    model.setPlayTime(Math.round(value));
                }
                // Each collaborator is null-checked on its own, so any subset of them may be
                // missing.
                if (timeListener != null) {
                    timeListener.onTimeChanged();
                }
                if (refresher != null) {
                    refresher.refresh();
                }
            }
        });

        addTextItem(Strings.get("gm_time"), new Actor[0]);
        addFlowRow(new Actor[]{new PaddedActor(timeSlider, 5, 5, 5, 5)});

        refreshLayout();
    }

    @Override
    public void resize(float refX, float refY, float alignWidth) {
        centerOn(refX, refY, alignWidth);
    }

    /**
     * A null model throws here, because computeSliderValue reads from it right after the fields
     * are assigned.
     */
    public void bind(TimeModel model, RenderContext listener, SpeedController refresher) {
        this.model = model;
        this.timeListener = listener;
        this.refresher = refresher;
        // The fields are assigned first, so if setValue fires the slider listener, that listener
        // already writes to this model.
        timeSlider.setValue(TimeModel.computeSliderValue(this.model.getStartTime(), this.model.getPlayTime()));
    }
}
