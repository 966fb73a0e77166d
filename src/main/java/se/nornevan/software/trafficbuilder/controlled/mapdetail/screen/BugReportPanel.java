/*
 * Lets the user pick a map in a send-map dialog and file a bug report about it. onExit looks up
 * the dialog once, refills it with the repository's current maps and attaches bugMenuListener
 * before adding it to the screen. onEnter removes it and detaches the listener. Choosing a map
 * opens a text prompt, and non-blank text is sent with describe's dump of that map appended. The
 * back action asks the state to exit.
 */
package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import com.badlogic.gdx.Input;

import java.io.InputStream;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;
import se.nornevan.software.trafficbuilder.screen.SendMapDialog;

public class BugReportPanel extends GameState {
    /**
     * Found on the first onExit and reused after that. onEnter uses it without a null check, so it
     * expects onExit to have run first.
     */
    private SendMapDialog bugMenu;
    private final GameView game3;


    public BugReportPanel(final GameView game3, final GameContext context) {
        super(context);
        this.game3 = game3;
    }


    private final SendMapDialog.SendListener bugMenuListener = new SendMapDialog.SendListener() {
        @Override
        public void onSend(MapFile mapFile) {
            AccountManager.getInstance().getView().showTextInput(new Input.TextInputListener() {
                @Override
                public void canceled() {

                }

                @Override
                public void input(final String s) {
                    // Like the main menu's report, blank text is not sent; the chosen map goes
                    // with the text.
                    if (s.trim().length() > 0) {
                        AccountManager.getInstance().getView().sendBugReport(s + describe(mapFile));
                    }
                }
            }, Strings.get("mm_reportBug"), "", Strings.get("mm_reportBugHint"), -1);
        }

        @Override
        public void onBack() {
            requestExit();
        }
    };


    /** The map for the report: its name, file and lines, or nothing when none is chosen. */
    private static String describe(MapFile map) {
        if (map == null) {
            return "";
        }
        // For title A, file a.map and lines x and y, the result is two newlines, the header and
        // then one line each: "\n\nMap: A (a.map)\nx\ny".
        StringBuilder text = new StringBuilder("\n\nMap: " + map.getTitle() + " (" + map.getFileName() + ")");
        try (InputStream in = map.getFile().read()) {
            for (String line : IdGenerator.readLines(in)) {
                text.append('\n').append(line);
            }
        } catch (Exception e) {
            text.append("\n").append(e);
        }
        return text.toString();
    }


    @Override
    public void onExit(final Object arg) {
        if (bugMenu == null) {
            bugMenu = game3.getTileMap().getScreenManager().findActor(SendMapDialog.class);
        }

        // The list is refilled on every entry, so maps added since the last visit appear in it.
        bugMenu.setMaps(MapRepository.getInstance().getMaps());
        bugMenu.setListener(bugMenuListener);

        game3.getTileMap().getScreenManager().addWidget(bugMenu);
    }


    @Override
    public void onEnter() {
        game3.getTileMap().getScreenManager().removeActor(bugMenu);
        bugMenu.setListener(null);
    }
}
