/*
 * Shows the end-of-game result: three animated bars for score, time and distance, the current and
 * target scores, and a row of buttons chosen by the outcome. showResult takes the absolute values
 * of the three score parts, scales each bar against the largest of them, and marks a bar as "done"
 * when the target was reached and, for time and distance, that part is zero. It then picks the
 * buttons, works out a value from 0 to 3, stores it on LevelEntry levels and saves the repository,
 * and sets the title. Each ScoreBar fills over two seconds in its own act(delta), and when it is
 * done it flashes its BadgeIcon.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;

public class EndGamePanel extends BaseScreen {
    /**
     * goodColor is used only by the score bar; the time and distance bars both use badColor.
     */
    private static final com.badlogic.gdx.graphics.Color goodColor = ColorEffect.fromBytes(124, 255, 124, 255);
    private static final com.badlogic.gdx.graphics.Color badColor = ColorEffect.fromBytes(242, 82, 82, 255);

    private final IconButton exitButton;
    private final IconButton playAgainButton;
    private final IconButton buildButton;
    private final IconButton nextMapButton;
    private final ScoreBar scoreBar;
    private final ScoreBar timeBar;
    private final ScoreBar distanceBar;
    private final ScoreLabels scoreLabels;
    private final MessageLabel titleLabel;
    /**
     * This handle is kept so that showResult can swap which buttons the row holds.
     */
    private final ButtonGroup buttonRow;

    private EndGameListener listener;

    public EndGamePanel() {
        exitButton = createLabel(Assets.getInstance().exitIcon, Strings.get("im_exit"), true, false);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        playAgainButton = createLabel(Assets.getInstance().playAgainIcon, Strings.get("im_playagain"), true, false);
        playAgainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onPlayAgain();
                }
            }
        });

        // The build button is not placed in any row here; only showResult can put it into
        // buttonRow.
        buildButton = createLabel(Assets.getInstance().buildIcon, Strings.get("im_build"), true, false);
        buildButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onBuild();
                }
            }
        });

        nextMapButton = createLabel(Assets.getInstance().nextMapIcon, Strings.get("im_nextmap"), true, false);
        nextMapButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onNextMap();
                }
            }
        });

        scoreBar = new ScoreBar(getWidth() - 10, Assets.getInstance().scoreRegion, goodColor);
        timeBar = new ScoreBar(getWidth() - 10, Assets.getInstance().timeRegion, badColor);
        distanceBar = new ScoreBar(getWidth() - 10, Assets.getInstance().distanceRegion, badColor);
        scoreLabels = new ScoreLabels(getWidth());

        // The returned label is kept so that showResult can change its text between the game-over
        // and success keys.
        titleLabel = addTextItem(Strings.get("gm_gameover"), new Actor[0]);
        addDefaultSpacer();
        addFlowRow(new Actor[]{scoreBar});
        addDefaultSpacer();
        addFlowRow(new Actor[]{timeBar});
        addDefaultSpacer();
        addFlowRow(new Actor[]{distanceBar});
        addDefaultSpacer();
        addDefaultSpacer();
        addDefaultSpacer();
        addFlowRow(new Actor[]{scoreLabels});
        addDefaultSpacer();
        addDefaultSpacer();

        // This three-button row is only the starting content, because every call to showResult
        // replaces it.
        buttonRow = addFlowRow(new Actor[]{exitButton, playAgainButton, nextMapButton});
        addDefaultSpacer();
        refreshLayout();
    }

    @Override
    public void resize(float refX, float refY, float alignWidth) {
        centerOn(refX, refY, alignWidth);
    }

    public void showResult(GameContext context) {
        // getY feeds the distance bar and getZ feeds the time bar. For example, X=120, Y=-30 and
        // Z=-60 give 120, 30 and 60, so max is 120 and the bars fill to 1.0, 0.25 and 0.5.
        int absScore = Math.abs(context.getScore().getX());
        int absDistanceScore = Math.abs(context.getScore().getY());
        int absTimeScore = Math.abs(context.getScore().getZ());
        // The largest absolute value is the shared denominator, so the three bars compare on one
        // scale; if all three are zero, max is 0 and setProgress leaves every bar empty.
        int max = Math.max(Math.max(absScore, absDistanceScore), absTimeScore);
        int currentScore = context.getScore().getTotal();
        int targetScore = context.getMapEntry().getTargetScore();

        boolean scoreReached = currentScore >= targetScore;
        // Time or distance counts as done only when the target was reached and that part is
        // exactly zero.
        boolean noTime = scoreReached && absTimeScore == 0;
        boolean noDistance = scoreReached && absDistanceScore == 0;

        scoreBar.setProgress(absScore, max, scoreReached);
        timeBar.setProgress(absTimeScore, max, noTime);
        distanceBar.setProgress(absDistanceScore, max, noDistance);
        scoreLabels.setValues(context.getScore().getTotal(), context.getMapEntry().getTargetScore());

        System.out.println("CurrentScore: " + context.getScore().getTotal());

        // The next-map button is offered only when the target was reached, the level has a next
        // level, and the game did not come from the editor.
        if (scoreReached && context.getMapEntry().getNext() != null && !context.isFromEditor()) {
            buttonRow.replaceItems(context.isFromEditor() ? buildButton : exitButton, playAgainButton, nextMapButton);
        }
        else {
            buttonRow.replaceItems(context.isFromEditor() ? buildButton : exitButton, playAgainButton);
        }

        // one for reaching the target, plus one for each of the other two bars left at zero
        int score = 0;
        // For example, reaching the target with zero time but distance 40 gives 2, reaching it
        // with both at zero gives 3, and missing the target gives 0 whatever the bars show.
        if (scoreReached) {
            score = 1;
            if (noTime) {
                score = 2;
            }
            if (noDistance) {
                score += 1;
            }
        }
        // Only LevelEntry levels record the value and trigger a repository save; any other kind of
        // level is left unsaved.
        if (context.getMapEntry() instanceof LevelEntry) {
            ((LevelEntry)context.getMapEntry()).updateBestSeconds(score, true);
            MapRepository.getInstance().saveLevels();
        }

        titleLabel.setText(Strings.get(scoreReached ? "gm_success" : "gm_gameover"));
    }

    public void setListener(EndGameListener listener) {
        this.listener = listener;
    }

    /**
     * Two caption labels, each paired with a value label whose text setValues fills in; all
     * positions are fixed in the constructor.
     */
    private class ScoreLabels extends BaseGroup {

        private final Label targetValueLabel;
        private final Label currentValueLabel;

        public ScoreLabels(float width) {
            setClip(false);
            setWidth(width);

            Label target = new Label(Strings.get("gm_targetscore"), Assets.getInstance().labelStyle);
            target.setPosition(30.0f, 10.0f);
            addActor(target);

            Label current = new Label(Strings.get("gm_currentscore"), Assets.getInstance().labelStyle);
            // The second caption keeps the first caption's getX() and is offset from its getY() by
            // its getHeight() plus 20.
            current.setPosition(target.getX(), target.getY()+target.getHeight()+20);
            addActor(current);

            targetValueLabel = new Label("NA", Assets.getInstance().valueStyle);
            targetValueLabel.setAlignment(16);
            targetValueLabel.setWidth(getWidth());
            // For example, with getWidth()=200 and a value-label getWidth() of 40, the first
            // argument is 200-30-40 = 130. The second argument adds half the difference of the two
            // getHeight() values to the caption's getY(), which centres the value against its
            // caption.
            targetValueLabel.setPosition(getWidth()-30-targetValueLabel.getWidth(), target.getY()+ (target.getHeight()-targetValueLabel.getHeight())/2);
            addActor(targetValueLabel);

            currentValueLabel = new Label("NA", Assets.getInstance().valueStyle);
            currentValueLabel.setAlignment(16);
            currentValueLabel.setWidth(getWidth());
            // The current value reuses the target value's getX(), so the two values line up in one
            // column.
            currentValueLabel.setPosition(targetValueLabel.getX(), current.getY()+(current.getHeight()-currentValueLabel.getHeight())/2);
            addActor(currentValueLabel);

            // setHeight receives the current value label's getY()+getHeight() plus 10, derived
            // from the last label placed.
            setHeight(currentValueLabel.getY()+currentValueLabel.getHeight()+10);
        }

        public void setValues(int current, int target) {
            targetValueLabel.setText(String.valueOf(target));
            currentValueLabel.setText(String.valueOf(current));
        }
    }

    /**
     * Holds one badge and a bar whose fill grows to its share of maxWidth over two seconds after
     * each setProgress call.
     */
    private class ScoreBar extends BaseGroup {

        private final BadgeIcon badge;
        private final Image barBackground;
        private final Image barFill;

        private final float maxWidth;

        /**
         * Starting at 2 keeps the animation idle until setProgress resets it to 0.
         */
        private float timer = 2;
        private float fillAmount;
        private boolean done;

        public ScoreBar(float maxWidth, TextureRegion region, com.badlogic.gdx.graphics.Color color) {
            setClip(false);
            setWidth(maxWidth);

            badge = new BadgeIcon();
            addActor(badge);

            barBackground  = new Image(region);
            addActor(barBackground);

            barFill = new Image(Assets.getInstance().barFillRegion);
            barFill.setColor(color);
            addActor(barFill);

            badge.setPosition(8.0f, 0.0f);
            barBackground.setPosition(badge.getX()+badge.getWidth()+8, 0.0f);
            setHeight(barBackground.getHeight());

            barFill.setHeight(getHeight()-20);
            barFill.setX(barBackground.getX()+barBackground.getWidth()+10);
            barFill.setY((getHeight()-barFill.getHeight())/2);

            // Computed once from the layout set above, so a later change to getWidth() does not
            // change the fill limit.
            this.maxWidth = getWidth()-16-barFill.getX();
        }

        public void setProgress(int score, int maxScore, boolean done) {
            this.done = done;
            badge.reset();
            // A zero maximum would give 0/0 (NaN) in float division, so it is treated as an empty
            // bar.
            if (maxScore == 0) {
                fillAmount = 0;
            }
            else {
                // The result is clamped to 0..1; for example 30/120 gives 0.25.
                fillAmount = (float)score / maxScore;
                if (fillAmount > 1) {
                    fillAmount = 1;
                }
                else if (fillAmount < 0) {
                    fillAmount = 0;
                }
            }
            timer = 0;

            // The fill restarts from zero so that every result is animated from an empty bar.
            barFill.setWidth(0.0f);
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // grow the bar over two seconds, then flash the badge if the goal was met
            if (timer < 2) {
                timer += delta;
                if (timer > 2) {
                    timer = 2;
                    if (done) {
                        badge.playFlash();
                        // Only the score bar plays the sound, so a result with all three bars done
                        // still plays it once.
                        if (this == scoreBar) {
                            SoundSettings.getInstance().play(SoundSettings.successSound);
                        }
                    }
                }
                // The fill grows linearly: with maxWidth 200 and fillAmount 0.25, one second in
                // gives 200*0.25*0.5 = 25, and two seconds gives 50.
                float progress = timer / 2;
                barFill.setWidth(maxWidth * fillAmount * progress);
            }
        }
    }

    /**
     * Three overlaid images. reset restores the constructor's setVisible flags (base true, star
     * and glow false), and playFlash reverses them before a 0.3-second animation.
     */
    private class BadgeIcon extends BaseGroup {

        private final Image badgeBase;
        private final Image badgeStar;
        private final Image badgeGlow;

        /**
         * Starting at 0.3 keeps the animation idle until playFlash sets it to 0.
         */
        private float flashTimer = 0.3f;

        public BadgeIcon() {
            setClip(false);

            badgeBase = new Image(Assets.getInstance().badgeRegion);
            badgeBase.setVisible(true);
            addActor(badgeBase);

            badgeStar = new Image(Assets.getInstance().starRegion);
            badgeStar.setVisible(false);
            // The star and the glow both get setOrigin with half of their own getWidth() and
            // getHeight().
            badgeStar.setOrigin(badgeStar.getWidth()/2, badgeStar.getHeight()/2);
            addActor(badgeStar);

            badgeGlow = new Image(Assets.getInstance().badgeRegion);
            badgeGlow.setVisible(false);
            badgeGlow.setOrigin(badgeGlow.getWidth()/2, badgeGlow.getHeight()/2);
            addActor(badgeGlow);

            setSize(badgeBase.getWidth(), badgeBase.getHeight());
        }

        public void playFlash() {
            flashTimer = 0;
            // 0.5 matches startScale in act(delta), so the first frame of the animation has no
            // jump.
            badgeStar.setScale(0.5f);
            badgeBase.setVisible(false);
            badgeStar.setVisible(true);
            badgeGlow.setScale(1.0f);
            badgeGlow.setVisible(true);
        }

        public void reset() {
            badgeBase.setVisible(true);
            badgeStar.setVisible(false);
            badgeGlow.setVisible(false);
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // the glow expands and fades while the star pops up and settles back
            if (badgeStar.isVisible() && flashTimer < 0.3f) {
                flashTimer += delta;
                if (flashTimer > 0.3f) {
                    flashTimer = 0.3f;
                }
                // p goes from 0 to 1 over 0.3 seconds. The glow's setScale goes from 0 to 5 while
                // its fourth colour argument falls from 0.3 to 0.
                float p = flashTimer / 0.3f;
                badgeGlow.setScale(5 * p);
                badgeGlow.setColor(1.0f, 1.0f, 1.0f, 0.3f - p * 0.3f);
                final float startScale = 0.5f;
                // The star's setScale rises 0.5 + 3p, reaching 2.0 at p=0.5, then falls by
                // 2(p-0.5), ending at 1.0 when p=1.
                if (p < 0.5f) {
                    badgeStar.setScale(startScale + p * 2 * 1.5f);
                }
                else {
                    p -= 0.5f;
                    badgeStar.setScale(2 - p * 2 * 1.0f);
                }
            }
        }
    }

    /**
     * Empty default bodies mean a subclass overrides only the buttons it cares about.
     */
    public static abstract class EndGameListener {

        public void onExit() {}

        public void onPlayAgain() {}

        public void onNextMap() {}

        public void onBuild() {}
    }
}
