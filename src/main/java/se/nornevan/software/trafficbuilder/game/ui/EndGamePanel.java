/*
 * Shows the end-of-game result: three animated bars for score, time and distance, the current and
 * target scores, and a row of buttons chosen by the outcome. showResult takes the absolute values
 * of the three score parts, scales each bar against the largest of them, and marks a bar as "done"
 * when the target was reached and, for time and distance, that part is zero. It then picks the
 * buttons, works out a value from 0 to 3, stores it on LevelEntry levels and saves the repository,
 * and sets the title. Each ScoreBar fills over two seconds in its own a(delta), and when it is
 * done it flashes its BadgeIcon.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.f.a.a.b;
import com.badlogic.gdx.f.a.a.c;
import com.badlogic.gdx.f.a.b.d;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.graphics.g2d.m;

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
    private static final com.badlogic.gdx.graphics.b goodColor = ColorEffect.rgba(124, 255, 124, 255);
    private static final com.badlogic.gdx.graphics.b badColor = ColorEffect.rgba(242, 82, 82, 255);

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
        exitButton = createLabel(Assets.get().exitIcon, Strings.get("im_exit"), true, false);
        exitButton.a(new d() {
            @Override
            public void b(f event, float x, float y) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        playAgainButton = createLabel(Assets.get().playAgainIcon, Strings.get("im_playagain"), true, false);
        playAgainButton.a(new d() {
            @Override
            public void b(f event, float x, float y) {
                if (listener != null) {
                    listener.onPlayAgain();
                }
            }
        });

        // The build button is not placed in any row here; only showResult can put it into
        // buttonRow.
        buildButton = createLabel(Assets.get().buildIcon, Strings.get("im_build"), true, false);
        buildButton.a(new d() {
            @Override
            public void b(f event, float x, float y) {
                if (listener != null) {
                    listener.onBuild();
                }
            }
        });

        nextMapButton = createLabel(Assets.get().nextMapIcon, Strings.get("im_nextmap"), true, false);
        nextMapButton.a(new d() {
            @Override
            public void b(f event, float x, float y) {
                if (listener != null) {
                    listener.onNextMap();
                }
            }
        });

        scoreBar = new ScoreBar(k() - 10, Assets.get().scoreRegion, goodColor);
        timeBar = new ScoreBar(k() - 10, Assets.get().timeRegion, badColor);
        distanceBar = new ScoreBar(k() - 10, Assets.get().distanceRegion, badColor);
        scoreLabels = new ScoreLabels(k());

        // The returned label is kept so that showResult can change its text between the game-over
        // and success keys.
        titleLabel = addTextItem(Strings.get("gm_gameover"), new b_2[0]);
        addDefaultSpacer();
        addFlowRow(new b_2[]{scoreBar});
        addDefaultSpacer();
        addFlowRow(new b_2[]{timeBar});
        addDefaultSpacer();
        addFlowRow(new b_2[]{distanceBar});
        addDefaultSpacer();
        addRowSpacer();
        addDefaultSpacer();
        addFlowRow(new b_2[]{scoreLabels});
        addDefaultSpacer();
        addRowSpacer();

        // This three-button row is only the starting content, because every call to showResult
        // replaces it.
        buttonRow = addFlowRow(new b_2[]{exitButton, playAgainButton, nextMapButton});
        addDefaultSpacer();
        refreshLayout();
    }

    @Override
    public void layout(float refX, float refY, float alignWidth) {
        centerOn(refX, refY, alignWidth);
    }

    public void showResult(GameContext context) {
        // getY feeds the distance bar and getZ feeds the time bar. For example, X=120, Y=-30 and
        // Z=-60 give 120, 30 and 60, so max is 120 and the bars fill to 1.0, 0.25 and 0.5.
        int absScore = Math.abs(context.getScores().getX());
        int absDistanceScore = Math.abs(context.getScores().getY());
        int absTimeScore = Math.abs(context.getScores().getZ());
        // The largest absolute value is the shared denominator, so the three bars compare on one
        // scale; if all three are zero, max is 0 and setProgress leaves every bar empty.
        int max = Math.max(Math.max(absScore, absDistanceScore), absTimeScore);
        int currentScore = context.getScores().getCurrent();
        int targetScore = context.getRules().getTargetScore();

        boolean scoreReached = currentScore >= targetScore;
        // Time or distance counts as done only when the target was reached and that part is
        // exactly zero.
        boolean noTime = scoreReached && absTimeScore == 0;
        boolean noDistance = scoreReached && absDistanceScore == 0;

        scoreBar.setProgress(absScore, max, scoreReached);
        timeBar.setProgress(absTimeScore, max, noTime);
        distanceBar.setProgress(absDistanceScore, max, noDistance);
        scoreLabels.setValues(context.getScores().getCurrent(), context.getRules().getTargetScore());

        System.out.println("CurrentScore: " + context.getScores().getCurrent());

        // The next-map button is offered only when the target was reached, the level has a next
        // level, and the game did not come from the editor.
        if (scoreReached && context.getLevel().getNext() != null && !context.isFromEditor()) {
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
        if (context.getLevel() instanceof LevelEntry) {
            ((LevelEntry)context.getLevel()).updateBestSeconds(score, true);
            MapRepository.get().save();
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

        private final c targetValueLabel;
        private final c currentValueLabel;

        public ScoreLabels(float width) {
            f(false);
            d(width);

            c target = new c(Strings.get("gm_targetscore"), Assets.get().labelStyle);
            target.a(30.0f, 10.0f);
            b(target);

            c current = new c(Strings.get("gm_currentscore"), Assets.get().labelStyle);
            // The second caption keeps the first caption's i() and is offset from its j() by its
            // l() plus 20.
            current.a(target.i(), target.j()+target.l()+20);
            b(current);

            targetValueLabel = new c("NA", Assets.get().valueStyle);
            targetValueLabel.a(16);
            targetValueLabel.d(k());
            // For example, with k()=200 and a value-label k() of 40, the first argument is
            // 200-30-40 = 130. The second argument adds half the difference of the two l() values
            // to the caption's j(), which centres the value against its caption.
            targetValueLabel.a(k()-30-targetValueLabel.k(), target.j()+ (target.l()-targetValueLabel.l())/2);
            b(targetValueLabel);

            currentValueLabel = new c("NA", Assets.get().valueStyle);
            currentValueLabel.a(16);
            currentValueLabel.d(k());
            // The current value reuses the target value's i(), so the two values line up in one
            // column.
            currentValueLabel.a(targetValueLabel.i(), current.j()+(current.l()-currentValueLabel.l())/2);
            b(currentValueLabel);

            // e receives the current value label's j()+l() plus 10, derived from the last label
            // placed.
            e(currentValueLabel.j()+currentValueLabel.l()+10);
        }

        public void setValues(int current, int target) {
            targetValueLabel.a(String.valueOf(target));
            currentValueLabel.a(String.valueOf(current));
        }
    }

    /**
     * Holds one badge and a bar whose fill grows to its share of maxWidth over two seconds after
     * each setProgress call.
     */
    private class ScoreBar extends BaseGroup {

        private final BadgeIcon badge;
        private final b barBackground;
        private final b barFill;

        private final float maxWidth;

        /**
         * Starting at 2 keeps the animation idle until setProgress resets it to 0.
         */
        private float timer = 2;
        private float fillAmount;
        private boolean done;

        public ScoreBar(float maxWidth, m region, com.badlogic.gdx.graphics.b color) {
            f(false);
            d(maxWidth);

            badge = new BadgeIcon();
            b(badge);

            barBackground  = new b(region);
            b(barBackground);

            barFill = new b(Assets.get().barFillRegion);
            barFill.a(color);
            b(barFill);

            badge.a(8.0f, 0.0f);
            barBackground.a(badge.i()+badge.k()+8, 0.0f);
            e(barBackground.l());

            barFill.e(l()-20);
            barFill.b(barBackground.i()+barBackground.k()+10);
            barFill.c((l()-barFill.l())/2);

            // Computed once from the layout set above, so a later change to k() does not change
            // the fill limit.
            this.maxWidth = k()-16-barFill.i();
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
            barFill.d(0.0f);
        }

        @Override
        public void a(float delta) {
            super.a(delta);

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
                            SoundSettings.get().play(SoundSettings.successSound);
                        }
                    }
                }
                // The fill grows linearly: with maxWidth 200 and fillAmount 0.25, one second in
                // gives 200*0.25*0.5 = 25, and two seconds gives 50.
                float progress = timer / 2;
                barFill.d(maxWidth * fillAmount * progress);
            }
        }
    }

    /**
     * Three overlaid images. reset restores the constructor's b_ flags (base true, star and glow
     * false), and playFlash reverses them before a 0.3-second animation.
     */
    private class BadgeIcon extends BaseGroup {

        private final b badgeBase;
        private final b badgeStar;
        private final b badgeGlow;

        /**
         * Starting at 0.3 keeps the animation idle until playFlash sets it to 0.
         */
        private float flashTimer = 0.3f;

        public BadgeIcon() {
            f(false);

            badgeBase = new b(Assets.get().badgeRegion);
            badgeBase.b_(true);
            b(badgeBase);

            badgeStar = new b(Assets.get().starRegion);
            badgeStar.b_(false);
            // The star and the glow both get d with half of their own k() and l().
            badgeStar.d(badgeStar.k()/2, badgeStar.l()/2);
            b(badgeStar);

            badgeGlow = new b(Assets.get().badgeRegion);
            badgeGlow.b_(false);
            badgeGlow.d(badgeGlow.k()/2, badgeGlow.l()/2);
            b(badgeGlow);

            c(badgeBase.k(), badgeBase.l());
        }

        public void playFlash() {
            flashTimer = 0;
            // 0.5 matches startScale in a(delta), so the first frame of the animation has no jump.
            badgeStar.f(0.5f);
            badgeBase.b_(false);
            badgeStar.b_(true);
            badgeGlow.f(1.0f);
            badgeGlow.b_(true);
        }

        public void reset() {
            badgeBase.b_(true);
            badgeStar.b_(false);
            badgeGlow.b_(false);
        }

        @Override
        public void a(float delta) {
            super.a(delta);

            // the glow expands and fades while the star pops up and settles back
            if (badgeStar.h() && flashTimer < 0.3f) {
                flashTimer += delta;
                if (flashTimer > 0.3f) {
                    flashTimer = 0.3f;
                }
                // p goes from 0 to 1 over 0.3 seconds. The glow's f goes from 0 to 5 while its
                // fourth colour argument falls from 0.3 to 0.
                float p = flashTimer / 0.3f;
                badgeGlow.f(5 * p);
                badgeGlow.b(1.0f, 1.0f, 1.0f, 0.3f - p * 0.3f);
                final float startScale = 0.5f;
                // The star's f rises 0.5 + 3p, reaching 2.0 at p=0.5, then falls by 2(p-0.5),
                // ending at 1.0 when p=1.
                if (p < 0.5f) {
                    badgeStar.f(startScale + p * 2 * 1.5f);
                }
                else {
                    p -= 0.5f;
                    badgeStar.f(2 - p * 2 * 1.0f);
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
