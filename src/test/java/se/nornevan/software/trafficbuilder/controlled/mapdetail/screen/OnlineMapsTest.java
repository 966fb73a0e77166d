package se.nornevan.software.trafficbuilder.controlled.mapdetail.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.nornevan.software.trafficbuilder.host.AnotherPlayer;
import se.nornevan.software.trafficbuilder.host.Start;
import se.nornevan.software.trafficbuilder.mapdialogs.ItemWidget;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Sharing a map, browsing the online maps and an online map's page, against the stand-in server,
 * with maps another player shared there. The configuration gives the class a sandbox of its own,
 * so the player's account and local maps are the ones its tests make (another class may leave the
 * game's account registered with a server it has since started anew, or maps whose files are gone).
 * It instruments the map lists, which read no clock: an instrumented class reads Robolectric's clock,
 * which starts in 1970 (the map page stamps a download with the time).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "se.nornevan.software.trafficbuilder.mapdialogs")
public class OnlineMapsTest {

    private static final int TRAFFIC_CONTROLLER = 1;

    private Start start;

    @Test
    public void shareAMapUpdateItWithAnotherLocalMapDownloadItAndDeleteItOnline() throws Exception {
        // The server takes one map from each player: its capacity, which the game fetches at its start.
        System.setProperty("trafficbuilder.server.maxMaps", "1");
        try {
            shareOneMapOnly();
        } finally {
            System.clearProperty("trafficbuilder.server.maxMaps");
        }
    }

    private void shareOneMapOnly() throws Exception {
        launch();
        start.steps("tap Build;tap New map");
        assertTrue(start.screen(), start.waitFor("Map settings"));
        start.steps("tap Map settings;tap Map name;type Shared one;back;tap Menu;tap Save;tap Save copy;tap Exit");
        assertTrue(start.screen(), start.waitFor("Shared one"));

        // No to the question shares nothing; Yes sends the map, its file and its thumbnail.
        start.steps("tapn 1 Shared one;tap Share;tap No;tap Share;tap Yes");
        assertTrue(start.screen(), start.waitFor("By Player"));
        assertTrue(start.screen(), start.screen().contains("MapList: Shared one | Edited "));

        // Sharing the other past the capacity is refused before anything is sent.
        start.steps("tap My maps;tapn 2 Shared one;tap Share");
        assertTrue(start.screen(), start.screen().contains("QuestionDialog: You can share at most 1 maps. | OK | Limit reached"));
        start.steps("tap OK;back;tap Shared maps");
        assertTrue(start.screen(), start.waitFor("By Player"));
        assertEquals(start.screen(), 1, start.screen().split("Shared one \\| Edited").length - 1);

        // Its page: update it with the other local map, download it, then delete it online.
        start.steps("tap Shared one");
        assertTrue(start.screen(), start.waitFor("Map version: 1"));
        start.steps("tap Update;tap Select;tap Yes");
        assertTrue(start.screen(), start.waitFor("By Player"));
        start.steps("tap Shared one");
        assertTrue(start.screen(), start.waitFor("Map version: 2"));
        start.steps("tap Download");
        assertTrue(start.screen(), start.waitFor("My maps"));
        // The page fades out over the list; the shared maps are shown once they have come.
        start.steps("frames 30;tap Shared maps");
        assertTrue(start.screen(), start.waitFor("Simulator | 0 | 0 | By Player"));
        start.steps("tap Shared one");
        assertTrue(start.screen(), start.waitFor("Map version: 2"));
        start.steps("tap Delete;tap Yes");
        assertTrue(start.screen(), start.waitFor("MapList: \n"));
        start.steps("tap My maps");
        assertEquals(start.screen(), 3, start.screen().split("Shared one \\| Edited").length - 1);
        assertFalse(start.screen(), start.screen().contains("1970"));
    }

    @Test
    public void browseTheNewestTopRatedSearchedAndFavouriteMapsPageByPageWithThumbnails() throws Exception {
        AnotherPlayer other = new AnotherPlayer("browse-device");
        for (int i = 1; i <= 13; i++) {
            other.share("Junction " + i, "Crossing number " + i, TRAFFIC_CONTROLLER);
        }
        launch();
        start.steps("tap Play");
        assertTrue(start.screen(), start.waitFor("LessonCard: Community"));
        start.steps("tap Community");
        assertTrue(start.screen(), start.waitFor("MapList: Junction 13 | Edited "));
        start.frames(30);
        assertNotSame(Assets.getInstance().whiteRegion.getTexture(), thumbnail(1).getTexture());
        start.steps("tap Next");
        assertTrue(start.screen(), start.waitFor("Junction 1 |"));
        assertFalse(start.screen(), start.screen().contains("Junction 2 |"));
        start.steps("tap Back");
        assertTrue(start.screen(), start.waitFor("Junction 2 |"));

        start.steps("tap Top rated;tap This week;tap This month;tap All time");
        assertTrue(start.screen(), start.waitFor("Junction 7 |"));

        // A search for a map no one shared finds none; one for a description finds its map.
        start.steps("tap Search;tap ?;type no such map");
        assertTrue(start.screen(), start.waitFor("MapList: \n"));
        start.steps("tap ?;type number 7");
        assertTrue(start.screen(), start.waitFor("MapList: Junction 7 | Edited "));
        assertFalse(start.screen(), start.screen().contains("Junction 8"));

        // Favourites: none, then the one the player marks on its page.
        start.steps("tap Favorites");
        assertTrue(start.screen(), start.waitFor("MapList: \n"));
        start.steps("tap Newest;frames 20;tap Junction 13;frames 20;tapn 3 ArrowButton;back;tap Favorites");
        assertTrue(start.screen(), start.waitFor("MapList: Junction 13 | Edited "));
    }

    @Test
    public void anOnlineMapsPageVotesFavouritesCommentsReportsDeletesAndPlaysIt() throws Exception {
        AnotherPlayer other = new AnotherPlayer("page-device");
        long map = other.share("Crossroads", "Four ways", TRAFFIC_CONTROLLER);
        other.comment(map, "Nice one");
        other.comment(map, "Too busy");
        launch();
        start.steps("tap Settings;tap Tutorials;back;tap Play");
        assertTrue(start.screen(), start.waitFor("LessonCard: Community"));
        start.steps("tap Community");
        assertTrue(start.screen(), start.waitFor("Crossroads"));
        start.steps("tap Crossroads");
        assertTrue(start.screen(), start.waitFor("Nice one | Player"));
        assertTrue(start.screen(), start.screen().contains("Too busy"));

        // Vote up and favourite: the page's counters.
        start.steps("tapn 2 ArrowButton;tapn 3 ArrowButton;frames 20");
        assertTrue(start.screen(), start.screen().contains("HighScoreMapPanel: 0 | 1 | 1 |"));

        // A blank comment is not sent; a comment is, then reported and deleted.
        start.steps("tap (Write a comment);type    ;frames 20");
        assertFalse(start.screen(), start.screen().contains("Great junction"));
        start.steps("tap (Write a comment);type Great junction");
        assertTrue(start.screen(), start.waitFor("Great junction"));
        start.steps("tap Great junction;tap Report;tap Yes;tap Great junction;tap Delete;frames 20");
        assertFalse(start.screen(), start.screen().contains("Great junction"));

        // Play it (reach the goal): the map is fetched and played.
        start.steps("tapn 1 Play");
        assertTrue(start.screen(), start.waitFor("Traffic light"));
    }

    private void launch() throws Exception {
        Start.server();
        start = Start.launch();
        assertTrue(start.screen(), start.waitFor("Rate"));
    }

    /** The thumbnail shown in the n-th map of the list. */
    private com.badlogic.gdx.graphics.g2d.TextureRegion thumbnail(int n) {
        ItemWidget widget = Start.find(start.stage().getRoot(), ItemWidget.class, n);
        return ((TextureRegionDrawable) ((Image) widget.getChildren().get(1)).getDrawable()).getRegion();
    }
}
