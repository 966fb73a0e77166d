/*
 * Builds the end-of-game popup: a current-score row, a slot that holds a placeholder or a
 * high-score table, and a button row whose first button is exit or build. showResult fills in the
 * score and picks the buttons and visibility from the game state. setScores later swaps in or
 * hides the high scores. Both relayout with the size kept from the last resize, and button clicks
 * go to an optional GameOverListener.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.panels.HighscoreList;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.game.widget.popup.Popup;
import se.nornevan.software.trafficbuilder.game.widget.popup.PopupRow;
import se.nornevan.software.trafficbuilder.model.GameContext;
import static se.nornevan.software.trafficbuilder.ui.layout.BaseScreen.createLabel;

public class GameOverDialog extends Popup {
    /**
     * May stay null; each click handler checks it, so clicks before setListener do nothing.
     */
    private GameOverListener listener;
    private final Divider backdrop = new Divider();
    private final ScoreBox scoreRow;

    /**
     * Built once with 10 and a width 20 less than the popup's; it is shown only after setScores
     * puts it in scoreGroup.
     */
    private final HighscoreList scoreTable;

    /**
     * Kept from the last resize so showResult and setScores can relayout without new sizes; they
     * are 0 until resize is called.
     */
    private float lastX;
    private float lastY;
    private float lastZoom;

    private final IconButton exitButton;
    private final IconButton playAgainButton;
    private final IconButton buildButton;

    private final PopupRow statusGroup;
    private final PopupRow scoreGroup;
    private final PopupRow buttonGroup;

    public GameOverDialog() {
        scoreTable = new HighscoreList( 10, getWidth() - 20 );

        exitButton = createLabel( Assets.getInstance().exitIcon, Strings.get( "im_exit" ), true, false );
        exitButton.addListener( new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        playAgainButton = createLabel( Assets.getInstance().playAgainIcon, Strings.get( "im_playagain" ), true, false );
        playAgainButton.addListener( new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onPlayAgain();
                }
            }
        });

        // Built but placed in no group here; showResult puts it in exit's place when the game came
        // from the editor.
        buildButton = createLabel( Assets.getInstance().buildIcon, Strings.get( "im_build" ), true, false );
        buildButton.addListener( new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onBuild();
                }
            }
        });

        scoreRow = new ScoreBox( getWidth() - 10.0f, Strings.get( "gm_currentscore" ) );

        addHeader( Strings.get( "gm_gameover" ), new Actor[0] );

        arrangeActors();

        addGroup( new Actor[]{ scoreRow } );
        statusGroup = createStatusGroup();
        // Starts with the backdrop as a placeholder until setScores puts the score table in.
        scoreGroup = addGroup( backdrop );
        createStatusGroup();
        buttonGroup = addGroup( new Actor[]{ exitButton, playAgainButton } );

        arrangeActors();
        finishLayout();
    }

    @Override public void resize(float x, float y, float zoom) {
        this.lastX = x;
        this.lastY = y;
        this.lastZoom = zoom;

        applyLayout(x, y, zoom);
    }

    public void showResult( GameContext gameState, boolean inTestTrack ) {
        scoreRow.setScore( gameState.getScore().getTotal() );

        // Editor games get build as the first button and others get exit; play again is always
        // second.
        buttonGroup.setChildren( (gameState.isFromEditor()) ? buildButton : exitButton, playAgainButton );
        // Status and scores show only for a test-track run; setScores with null can hide them
        // again.
        statusGroup.setVisible( inTestTrack );
        scoreGroup.setVisible( inTestTrack );

        // Resets the score slot to the placeholder, so call showResult before setScores, or the
        // scores would be replaced here.
        scoreGroup.setChildren( new Actor[]{ backdrop } );
        applyLayout(lastX, lastY, lastZoom);
    }

    public void setListener(GameOverListener listener) {
        this.listener = listener;
    }

    public void setScores( MapScoreInfo mapScoreInfo ) {
        // Null hides both the status and score groups; a non-null result fills the table but
        // leaves visibility as showResult set it.
        if (mapScoreInfo == null) {
            statusGroup.setVisible( false );
            scoreGroup.setVisible( false );
        } else {
            scoreTable.setHighscores( mapScoreInfo.getTop(), mapScoreInfo.getMine() );
            scoreGroup.setChildren( new Actor[]{ scoreTable } );
        }

        applyLayout(lastX, lastY, lastZoom);
    }

    private class ScoreBox extends BaseGroup {
        private final TextLabel titleLabel;
        private final Label scoreLabel;

        public ScoreBox( float width, String text ) {
            setClip( false );
            setWidth( width );

            titleLabel = new TextLabel( text, Assets.getInstance().labelStyle );
            titleLabel.setWidth( getWidth() );
            titleLabel.setWrapWidth( getWidth() );
            addActor( titleLabel );

            // Shows NA until setScore is called.
            scoreLabel = new Label( "NA", Assets.getInstance().valueLabelStyle );
            scoreLabel.setWidth( getWidth() );
            // 16 is Align.right
            scoreLabel.setAlignment( 16 );
            addActor( scoreLabel );

            // Height is fixed at 30 and each label is centred on it vertically: a label 20 tall
            // gets y = 5.
            this.setHeight( 30.0f );
            scoreLabel.setY( (getHeight() - scoreLabel.getHeight()) / 2.0f );
            titleLabel.setY( (getHeight() - titleLabel.getHeight()) / 2.0f );
        }

        public void setScore( int score ) {
            scoreLabel.setText( String.valueOf( score ) );
        }
    }

    /**
     * Abstract with empty defaults, so a subclass overrides only the callbacks it needs.
     */
    public static abstract class GameOverListener {
        public void onExit() {}
        public void onPlayAgain() {}
        public void onBuild() {}
    }
}
