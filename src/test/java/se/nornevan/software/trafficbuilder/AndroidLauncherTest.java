/*
 * Starts the program twice through Start to check two things. The first start registers a player
 * and a later start keeps the same user id. Back on the main menu first asks for confirmation,
 * then finishes the launcher activity.
 */
package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.host.Start;

/** The program started from AndroidLauncher, as Start does it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    static final String MAIN_MENU = "MainMenu: Play | Simulator | Build | Settings | About | Report a bug | Rate";

    @Test
    public void startRegistersAPlayerShowsTheMainMenuAndLogsInOnTheNextStart() throws Exception {
        Start.server();
        Start start = Start.launch();
        assertTrue(start.screen(), start.waitFor(MAIN_MENU));
        assertNotNull(ApiService.getInstance().getServerData());
        long registered = Accounts.getInstance().getUserId();
        // A positive id shows that registration completed during the first start.
        assertTrue(registered > 0);
        start.launcher.finish();

        Start next = Start.launch();
        assertTrue(next.screen(), next.waitFor(MAIN_MENU));
        // The same id after relaunching means the second start reused the account rather than
        // registering a new one.
        assertEquals(registered, Accounts.getInstance().getUserId());
    }

    @Test
    public void backOnTheMainMenuAsksToConfirmAndConfirmingEndsTheProgram() throws Exception {
        Start.server();
        Start start = Start.launch();
        assertTrue(start.waitFor(MAIN_MENU));
        start.step("back");
        // After the first back, the confirmation message is shown with the main menu still under
        // it.
        assertTrue(start.screen(), start.screen().contains("Message: Exit the game?"));
        assertTrue(start.screen().contains(MAIN_MENU));
        // A second back confirms the exit, and the launcher activity is then finishing.
        start.step("back");
        assertTrue(start.launcher.isFinishing());
    }
}
