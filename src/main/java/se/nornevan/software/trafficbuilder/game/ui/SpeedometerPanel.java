/*
 * Shows the current speed of one Vehicle as a whole number in km/h or mph, together with a follow
 * toggle button. act recomputes the label text on every frame from speedSource, choosing the unit
 * from the game's metric setting at that moment. The follow button has no click handler here and
 * is exposed through getFollowButton, so callers attach behaviour and read its checked state.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;

public class SpeedometerPanel extends BaseScreen {

    private final IconButton followButton;
    private final TextLabel speedLabel;
    private Vehicle speedSource;

    public SpeedometerPanel() {
        setWidth(200);

        // No listener is attached in this class. getFollowButton hands the button out for callers
        // to wire up.
        followButton = createLabel(Assets.getInstance().followIcon, Strings.get("im_follow"), true, false);
        speedLabel = new TextLabel("0 NA", Assets.getInstance().labelStyle);
        speedLabel.setWidth(getWidth() - 10);
        speedLabel.setHeight(26);
        speedLabel.setAlignment(4);
        // Fitted against the label's own width, which is the panel's 200 less 10.
        speedLabel.fitToWidth(speedLabel.getWidth());
        addFlowRow(new Actor[]{speedLabel, followButton});
        refreshLayout();
    }

    /**
     * The follow button's setChecked() flag is cleared here as well as by super.resetState().
     */
    @Override
    public void resetState() {
        super.resetState();
        this.followButton.setChecked(false);
    }

    @Override
    public void resize(float width, float height, float scale) {
        // Keeps the panel against the right side of the area passed in.
        alignRight(width, height, scale);
    }

    /**
     * speedSource must be set before the first act(deltaTime). The unit is checked on every frame,
     * so a metric/imperial switch shows on the next update. Speeds are rounded to whole numbers.
     */
    @Override
    public void act(float deltaTime) {
        if (Game.getInstance().isMetric()) {
            // Math.round of the converted float yields an int, so 49.6 shows as 50.
            speedLabel.setText(Math.round(Units.toKmh(speedSource.getSpeed())) + " " + Strings.get("aa_kmh"));
        } else {
            speedLabel.setText(Math.round(Units.toMph(speedSource.getSpeed())) + " " + Strings.get("aa_mph"));
        }
        super.act(deltaTime);
    }

    public IconButton getFollowButton() {
        return followButton;
    }

    /**
     * A replacement vehicle takes effect on the next act call. The setter does not check for null.
     */
    public void setSpeedSource(final Vehicle vehicle) {
        this.speedSource = vehicle;
    }
}
