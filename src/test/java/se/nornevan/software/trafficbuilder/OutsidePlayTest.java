/*
 * Drives the app end to end through Start: each test launches a process, taps controls by their
 * label, answers prompts, steps frames and reads the screen as labels joined by " | ". The local
 * GameServer is stopped with Start.stopServer to reach the offline paths, and each such block
 * brings it back with Start.server in a finally, so later steps and tests find it running. Mails
 * and pages the app opens are read as intents from Robolectric's shadow of the launcher, and
 * toasts through ShadowToast. The helpers at the end poll frames for a condition, read a check box
 * and look for the mark icon in the name field.
 */
package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.gson.JsonObject;

import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.engine.weather.WeatherSettings;
import se.nornevan.software.trafficbuilder.host.Start;
import se.nornevan.software.trafficbuilder.server.GameServer;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/** What a player meets outside play, started from AndroidLauncher as Start does it. */
@RunWith(RobolectricTestRunner.class)
public class OutsidePlayTest {

    /**
     * Shared with AndroidLauncherTest so both wait for the same main menu text.
     */
    private static final String MAIN_MENU = AndroidLauncherTest.MAIN_MENU;

    /**
     * Covers a first start with no server, then a reinstall registering a second player, then an
     * offline restart where a taken name is rejected and a fresh one kept.
     */
    @Test
    public void aStartWithoutTheServerWelcomesThePlayerAndKeepsTheNameTheyChoose() throws Exception {
        // Starting and at once stopping the server makes the launch below find it unreachable,
        // whatever an earlier test left running.
        Start.server();
        Start.stopServer();
        Start start;
        try {
            // A device that never registered.
            start = Start.launchProcess();
            assertTrue(start.screen(), start.waitFor("Could not reach the server"));
            start.tap("OK");
            assertTrue(start.screen(), start.waitFor("Welcome!"));
            // Empty brackets: the name field has no name in it yet.
            assertTrue(start.screen(), start.screen().contains("Username: | []"));
            start.tap("English");
            // The index picks the second control labelled English, so the two taps open the choice
            // and choose it.
            start.tap("English", 2);
            assertTrue(start.waitFor("Welcome!"));
            start.tap("Start");
            assertTrue(start.screen(), start.waitFor(MAIN_MENU));
        } finally {
            // Restored even when an assertion above fails, so the restart below reaches the
            // server.
            Start.server();
        }

        // Another player's name, then this device registered as a new player.
        start.restart();
        assertTrue(start.waitFor(MAIN_MENU));
        // The key the restarted app signed in with, kept as a name some other player now holds.
        String taken = Accounts.getInstance().getCurrentAccount().getKey();
        start.step("reinstall");
        assertTrue(start.waitFor(MAIN_MENU));
        String own = Accounts.getInstance().getCurrentAccount().getKey();
        // The reinstalled device registered as a new player, so its key differs.
        assertNotEquals(taken, own);

        Start.stopServer();
        try {
            start.restart();
            assertTrue(start.screen(), start.waitFor("Could not reach the server"));
            start.tap("OK");
        } finally {
            Start.server();
        }
        // Offline, the welcome shows the device's own key in the name field.
        assertTrue(start.screen(), start.waitFor("[" + own + "]"));
        start.tap("TextFieldWidget");
        start.answer(taken);
        // Polled frame by frame, since the red no-mark may appear some frames after the answer.
        assertTrue(waitUntil(start, () -> marked(start, Assets.getInstance().noIcon, Color.RED)));
        // The rejected name does not replace the current account's key.
        assertEquals(own, Accounts.getInstance().getCurrentAccount().getKey());

        // The user id suffix makes this name differ from the taken one.
        String name = "Anna" + Accounts.getInstance().getUserId();
        start.tap("TextFieldWidget");
        start.answer(name);
        assertTrue(waitUntil(start, () -> marked(start, Assets.getInstance().okIcon, Color.GREEN)));
        // Choosing the language shows the welcome again and reads the stored accounts.
        start.tap("English");
        start.tap("English", 2);
        assertTrue(start.screen(), start.waitFor("[" + name + "]"));
        // The chosen name is now the current account's key.
        assertEquals(name, Accounts.getInstance().getCurrentAccount().getKey());
        start.tap("Start");
        assertTrue(start.screen(), start.waitFor(MAIN_MENU));
    }

    /**
     * Stops the server while the Build menu is open, then checks that the error dialog leads back
     * to the map menu and that Shared maps works again once the server is back.
     */
    @Test
    public void theServerGoingDownWhileBrowsingLeadsThroughTheDiagnosisBackToAWorkingScreen() throws Exception {
        Start start = mainMenu();
        start.tap("Build");
        assertTrue(start.waitFor("Shared maps"));
        Start.stopServer();
        try {
            start.tap("Shared maps");
            assertTrue(start.screen(), start.waitFor("No connection to the server."));
            start.tap("OK");
            // Sixty frames let the dialog close before the screen text is read.
            start.frames(60);
            assertFalse(start.screen(), start.screen().contains("No connection"));
            // The map menu tabs are still shown, so dismissing the error leaves the player on a
            // working screen.
            assertTrue(start.screen(), start.screen().contains("MapMenu2: My maps | Levels | Shared maps"));
        } finally {
            Start.server();
        }
        start.tap("Shared maps");
        start.frames(60);
        assertFalse(start.screen(), start.screen().contains("No connection"));
    }

    /**
     * Runs the account list through adding, switching, renaming and deleting, on one device and
     * then on a reinstalled one.
     */
    @Test
    public void accountsAreListedAddedSwitchedRenamedGivenAPasswordAndDeleted() throws Exception {
        Start start = mainMenu();
        String other = Accounts.getInstance().getCurrentAccount().getKey();
        start.tap("Settings");
        start.tap("Accounts");
        // The current account comes first, then the accounts kept on this device.
        assertTrue(start.screen(), start.waitFor("Current account: | " + other + " | (this device) | " + other + " | Add account"));
        // The second control with this label is the list entry, not the current-account line.
        start.tap(other, 2);
        assertTrue(start.screen(), start.waitFor("[" + other + "]"));
        start.tap("Set password");
        start.answer("abc");
        // Three characters are rejected; "abcd" below has four.
        assertTrue(start.screen(), start.waitFor("The password needs at least 4 characters."));
        start.tap("OK");
        start.frames(30);
        start.tap("Set password");
        start.answer("abcd");
        // The password is given twice, as the two answers the prompt asks for.
        start.answer("abcd");
        start.step("back");

        // The same player's account added on a new device.
        start.step("reinstall");
        assertTrue(start.waitFor(MAIN_MENU));
        String device = Accounts.getInstance().getCurrentAccount().getKey();
        start.tap("Settings");
        start.tap("Accounts");
        start.tap("Add account");
        start.answer(other);
        // One character off the password set above, so adding the account fails.
        start.answer("abce");
        assertTrue(start.screen(), start.waitFor("The name or password is wrong."));
        start.tap("OK");
        start.frames(30);
        start.tap("Add account");
        start.answer(other);
        start.answer("abcd");
        // Both the device account and the added one are now listed.
        assertTrue(start.screen(), start.waitFor("Current account: | " + device + " | (this device) | " + device + " | " + other + " | Add"));

        start.tap(other);
        assertTrue(start.screen(), start.waitFor("[" + other + "]"));
        // Switching makes the added account current while the device account stays in the list.
        start.tap("Use account");
        start.step("back");
        assertTrue(start.screen(), start.waitFor("Current account: | " + other + " | (this device) | " + device + " | " + other + " | Add"));
        // Index 1 is the only list entry with the device key, switching back to it.
        start.tap(device, 1);
        assertTrue(start.screen(), start.waitFor("[" + device + "]"));
        start.tap("Use account");
        start.step("back");
        assertTrue(start.screen(), start.waitFor("Current account: | " + device + " | (this device) | " + device + " | " + other + " | Add"));

        // Appending a character gives a new name for the same account.
        String renamed = other + "b";
        start.tap(other);
        assertTrue(start.waitFor("[" + other + "]"));
        start.tap("TextFieldWidget");
        start.answer(renamed);
        // The green ok-mark shows the new name was accepted.
        assertTrue(waitUntil(start, () -> marked(start, Assets.getInstance().okIcon, Color.GREEN)));
        start.step("back");
        // The list shows the account under its new name.
        assertTrue(start.screen(), start.waitFor("(this device) | " + device + " | " + renamed + " | Add"));

        start.tap(renamed);
        assertTrue(start.waitFor("[" + renamed + "]"));
        start.tap("Delete");
        assertTrue(start.screen(), start.waitFor("Remove it for good?"));
        start.tap("Yes");
        assertTrue(start.screen(), start.waitFor("(this device) | " + device + " | Add"));
        // With the added account deleted, getFirstAccount answers null though the device account
        // is still listed.
        assertNull(Accounts.getInstance().getFirstAccount());
    }

    /**
     * Flips every check box, the units and two steppers, then restarts and expects each change
     * kept.
     */
    @Test
    public void eachSettingChangesWhatItShowsAndIsKeptAfterARestart() throws Exception {
        Start start = mainMenu();
        start.tap("Settings");
        // The auto-save interval starts at 5 min.
        assertTrue(start.waitFor("5 min | autosave"));
        String[] checks = {"Sound", "Music", "Supported only", "Tutorials", "Light zones", "All red", "Left-handed"};
        boolean[] before = new boolean[checks.length];
        for (int i = 0; i < checks.length; i++) {
            String check = checks[i];
            // Each state before the tap is kept so that after the restart every box must show the
            // opposite.
            boolean was = checked(start, check);
            before[i] = was;
            start.tap(check);
            // Left-handed play shows the settings again in the new layout.
            assertTrue(check, waitUntil(start, () -> start.screen().contains(check + " |") && checked(start, check) != was));
        }
        start.tap("Units");
        start.tap("mph");
        // The units button's own text turns to the chosen unit.
        assertEquals("mph", ((IconButton) start.control("Units", 1)).getText());
        // The auto-save interval stops at off.
        for (int i = 0; i < 6; i++) {
            // Index 1 is the auto-save minus; six taps end at Off and further taps keep it there.
            start.tap("-", 1);
        }
        assertTrue(start.screen(), start.screen().contains("| - | Off | autosave | + |"));
        // The second plus belongs to the UI size stepper, which then shows 110%.
        start.tap("+", 2);
        assertTrue(start.screen(), start.screen().contains("| - | 110% | UI size | + |"));
        start.step("back");
        assertTrue(start.waitFor(MAIN_MENU));

        start.restart();
        assertTrue(start.waitFor(MAIN_MENU));
        start.tap("Settings");
        // Both stepper values survive the restart.
        assertTrue(start.screen(), start.waitFor("| - | Off | autosave | + | - | 110% | UI size | + |"));
        for (int i = 0; i < checks.length; i++) {
            assertEquals(checks[i], !before[i], checked(start, checks[i]));
        }
        assertEquals("mph", ((IconButton) start.control("Units", 1)).getText());
        // The sound box also reaches SoundSettings, not just the screen.
        assertEquals(!before[0], SoundSettings.getInstance().isSoundEnabled());
    }

    /**
     * Enters two codes that exist and one that doesn't, checks what each changes, then checks that
     * all three reach the server with the user and device ids.
     */
    @Test
    public void theCommandPromptAppliesTheCodesThatExistAndSendsEveryEntryToTheServer() throws Exception {
        GameServer server = Start.server();
        // Codes the server already holds, so only the three typed here are counted.
        List<JsonObject> codes = server.getCodes();
        Start start = mainMenu();
        start.tap("Settings");
        // The upward drag brings the Command control into reach before command() taps it.
        start.drag(640, 650, 640, 150);
        // The flag is restored in the finally so other tests keep their setting.
        boolean events = Game.eventsEnabled;
        try {
            command(start, "Handelser");
            assertEquals("Cheat applied!", ShadowToast.getTextOfLatestToast());
            assertEquals(!events, Game.eventsEnabled);
            command(start, "Solkatt");
            assertEquals(WeatherSettings.WeatherType.CLEAR, WeatherSettings.forcedWeather);
            // Clearing the toasts makes a null latest toast prove the unknown code showed none.
            ShadowToast.reset();
            command(start, "Nonsense");
            assertNull(ShadowToast.getLatestToast());
            // The unknown code leaves both earlier changes in place.
            assertEquals(!events, Game.eventsEnabled);
            assertEquals(WeatherSettings.WeatherType.CLEAR, WeatherSettings.forcedWeather);
        } finally {
            Game.eventsEnabled = events;
            // Static state set by the codes is put back for later tests.
            WeatherSettings.forcedWeather = null;
        }
        // Three entries beyond the old count; with 5 codes already held, the wait is for at least
        // 8.
        int sent = codes.size() + 3;
        assertTrue(waitUntil(start, () -> server.getCodes().size() >= sent));
        // The three newest entries, in the order they were typed.
        List<JsonObject> received = server.getCodes().subList(codes.size(), sent);
        String[] typed = {"Handelser", "Solkatt", "Nonsense"};
        for (int i = 0; i < typed.length; i++) {
            assertEquals(typed[i], received.get(i).get("code").getAsString());
            assertEquals(String.valueOf(Accounts.getInstance().getUserId()), received.get(i).get("clientid").getAsString());
            // Each entry carries the current user id and the launcher's hashed device id.
            assertEquals(start.launcher.getHashedAndroidId(), received.get(i).get("deviceid").getAsString());
        }
    }

    /**
     * Checks that a bug report goes out as a mail with the player's text last, and that the
     * developer map report adds the map's name, file name and saved lines.
     */
    @Test
    public void aBugReportFromTheMainMenuAndTheDeveloperMapReportGoOutByMail() throws Exception {
        Start start = mainMenu();
        start.tap("Report a bug");
        // A blank report starts no activity.
        start.answer(" ");
        assertNull(shadowOf(start.launcher).getNextStartedActivity());
        start.tap("Report a bug");
        start.answer("It froze on the bridge");
        Intent mail = shadowOf(start.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:bugs%40support.example", mail.getDataString());
        // The typed text ends the mail body.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("It froze on the bridge"));

        MapFile map = IdGenerator.createMapFile();
        map.setName("Crossing");
        // A saved map with one line, so the developer map report has a map to send.
        IdGenerator.saveLines(new String[] {"type:4;id:0;ow:-1.0"}, map);
        start.tap("Settings");
        start.drag(640, 650, 640, 150);
        command(start, "DevMap");
        assertTrue(start.screen(), start.waitFor("Send to developer"));
        start.tap("Select");
        start.answer("The lights stay red");
        mail = shadowOf(start.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The map report is the text, a blank line, the map name with its file name, then the
        // map's lines.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .endsWith("The lights stay red\n\nMap: Crossing (" + map.getFileName() + ")\ntype:4;id:0;ow:-1.0"));
    }

    /**
     * Checks the pages opened from About and Rate, then restarts against a server reporting a
     * newer game version.
     */
    @Test
    public void aboutsLinksAndRateOpenTheirPagesAndANewerServerVersionShowsTheUpdateNotice() throws Exception {
        Start start = mainMenu();
        // The store page is built from the launcher's package name.
        String store = "https://play.google.com/store/apps/details?id=" + start.launcher.getPackageName();
        start.tap("About");
        assertTrue(start.waitFor("Website"));
        start.tap("Website");
        assertEquals("https://example.com", opened(start));
        start.tap("Made with libGDX");
        assertEquals("https://libgdx.com", opened(start));
        start.step("back");
        assertTrue(start.waitFor(MAIN_MENU));
        start.tap("Rate");
        assertEquals(store, opened(start));

        // Makes the test server report game version 2 on the restart below.
        System.setProperty("trafficbuilder.server.gameVersion", "2");
        try {
            start.restart();
            assertTrue(start.screen(), start.waitFor("A new version of the game is available."));
            // Declining the update opens nothing and goes on to the main menu.
            start.tap("No");
            assertNull(shadowOf(start.launcher).getNextStartedActivity());
            assertTrue(start.screen(), start.waitFor(MAIN_MENU));
            start.tap("Report a bug");
            // With a newer version known, a bug report asks to update first, and Yes opens the
            // store page.
            assertTrue(start.screen(), start.waitFor("Please update before reporting a bug."));
            start.tap("Yes");
            assertEquals(store, opened(start));
        } finally {
            // Cleared even on failure, so later starts see the usual version.
            System.clearProperty("trafficbuilder.server.gameVersion");
            // Later starts without the server would take the newer version from these.
            AppSettings.getInstance().setServerData(null);
            ApiService.getInstance().setServerInfo(null);
        }
    }

    /** The program started as in a new process, with the server, at the main menu. */
    private static Start mainMenu() throws IOException {
        // Makes sure the server runs, whatever an earlier test stopped.
        Start.server();
        Start start = Start.launchProcess();
        assertTrue(start.screen(), start.waitFor(MAIN_MENU));
        return start;
    }

    private static void command(Start start, String code) {
        // The prompt's answer is the code itself.
        start.tap("Command");
        start.answer(code);
    }

    private static boolean checked(Start start, String name) {
        // The first control with the label, read as a ToolItem's checked state.
        return ((ToolItem) start.control(name, 1)).isChecked();
    }

    /** The address of the page the last touch opened. */
    private static String opened(Start start) {
        // Robolectric hands each started activity out once, so every call reads the next one.
        Intent view = shadowOf(start.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /** Whether the name field shows the mark with this icon in place of the name. */
    private static boolean marked(Start start, TextureRegion icon, Color tint) {
        // Only the first name field is searched, among its direct children.
        for (Actor child : ((Group) start.control("TextFieldWidget", 1)).getChildren()) {
            // The region is compared by identity, so the image must use the very icon from Assets,
            // visible and tinted exactly so.
            if (child.isVisible() && child instanceof Image && ((Image) child).getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Image) child).getDrawable()).getRegion() == icon && child.getColor().equals(tint)) {
                return true;
            }
        }
        return false;
    }

    private static boolean waitUntil(Start start, BooleanSupplier condition) {
        // At most 300 single frames, stopping as soon as the condition holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            start.frames(1);
        }
        // Checked once more, so a condition that never held answers false.
        return condition.getAsBoolean();
    }
}
