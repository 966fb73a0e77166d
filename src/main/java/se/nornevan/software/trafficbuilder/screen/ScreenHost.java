/*
 * Registers every screen and panel of the UI with the ScreenManager base, each through addLayer.
 * The constructor registers only a SplashScreen, and populateScreens registers all the others.
 * Most screens use the one-argument addLayer. The ones passed false are the ButtonRow, both
 * overlays, the navigation popup and page, a second SplashScreen and the IntroScreen. Screens that
 * take this host in their constructor (InfoPanel, MapMenu2, NavigationPopup, NavigationPage and
 * IntroScreen) get a reference to this ScreenManager at creation.
 */
package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.ui.screen.overlay.HintOverlay;
import se.nornevan.software.trafficbuilder.ui.screen.overlay.InfoOverlay;
import se.nornevan.software.trafficbuilder.ui.screen.page.BrowsePage;
import se.nornevan.software.trafficbuilder.ui.screen.page.DetailPage;
import se.nornevan.software.trafficbuilder.ui.screen.page.ListPage;
import se.nornevan.software.trafficbuilder.ui.screen.page.MapsPage;
import se.nornevan.software.trafficbuilder.ui.screen.page.NavigationPage;
import se.nornevan.software.trafficbuilder.ui.screen.page.SearchPage;
import se.nornevan.software.trafficbuilder.ui.screen.popup.ConfirmPopup;
import se.nornevan.software.trafficbuilder.ui.screen.popup.InfoPopup;
import se.nornevan.software.trafficbuilder.ui.screen.popup.MenuPopup;
import se.nornevan.software.trafficbuilder.ui.screen.popup.NavigationPopup;
import se.nornevan.software.trafficbuilder.ui.screen.popup.OptionsPopup;
import se.nornevan.software.trafficbuilder.ui.screen.startup.IntroScreen;
import se.nornevan.software.trafficbuilder.ui.screen.startup.SplashScreen;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenManager;
import se.nornevan.software.trafficbuilder.ui.panels.InfoPanel;
import se.nornevan.software.trafficbuilder.game.ui.OptionsPanel;
import se.nornevan.software.trafficbuilder.gui.panels.browser.MapBrowserPanel;
import se.nornevan.software.trafficbuilder.mapdialogs.MapList;
import se.nornevan.software.trafficbuilder.mapdialogs.MapMenu;
import se.nornevan.software.trafficbuilder.mapdialogs.MapMenu2;
import se.nornevan.software.trafficbuilder.mapdialogs.ReplaceSelectDialog;
import se.nornevan.software.trafficbuilder.panels.CommentMenu;
import se.nornevan.software.trafficbuilder.panels.HighScoreMapPanel;
import se.nornevan.software.trafficbuilder.panels.SimulatorMapPanel;
import se.nornevan.software.trafficbuilder.ui.picker.LevelGrid;
import se.nornevan.software.trafficbuilder.ui.picker.Widget;

public class ScreenHost extends ScreenManager {

    public ScreenHost() {
        // Only the splash screen exists right after construction, and it is registered with the
        // false flag.
        addLayer(new SplashScreen(), false);
    }

    @Override
    public void populateScreens() {
        // Registration follows the order of these calls.
        addLayer(new MainMenu());

        addLayer(new MenuPopup());
        addLayer(new MapsPage());
        addLayer(new SettingsScreen());

        addLayer(new WelcomeView());
        addLayer(new TestOptionsView());
        addLayer(new BrowsePage());
        addLayer(new ListPage());
        addLayer(new SearchPage());

        // ButtonRow, the overlays, NavigationPopup, SplashScreen, NavigationPage and IntroScreen
        // use the two-argument addLayer with false. All other screens use the one-argument form.
        addLayer(new ButtonRow(), false);

        addLayer(new InfoPopup());

        addLayer(new QuestionDialog());
        addLayer(new ConfirmPopup());
        addLayer(new OptionsPopup());
        addLayer(new BannerPanel());
        // This panel, like MapMenu2 and the navigation and intro screens below, receives this
        // host, so it is built after the host object exists.
        addLayer(new InfoPanel(this));

        addLayer(new DetailPage());

        addLayer(new OptionsPanel());
        addLayer(new AccountForm());
        addLayer(new StatusPanel());
        addLayer(new SendMapDialog());

        addLayer(new ConfirmDialog());
        // This is a different ConfirmDialog class from the one above. It is fully qualified
        // because the same simple name already refers to the ConfirmDialog in this package.
        addLayer(new se.nornevan.software.trafficbuilder.ui.panels.ConfirmDialog());
        addLayer(new AboutPage());
        addLayer(new AccountsPage());
        addLayer(new MapBrowserPanel());
        addLayer(new MapList());
        addLayer(new MapMenu());
        addLayer(new MapMenu2(this));
        addLayer(new ReplaceSelectDialog());
        addLayer(new CommentMenu());
        addLayer(new LevelGrid());
        addLayer(new Widget());
        addLayer(new HighScoreMapPanel());
        addLayer(new SimulatorMapPanel());

        // The remaining layers all use the two-argument addLayer with false.
        addLayer(new InfoOverlay(), false);
        addLayer(new HintOverlay(), false);
        addLayer(new NavigationPopup(this), false);
        // This is a second SplashScreen instance, separate from the one the constructor
        // registered.
        addLayer(new SplashScreen(), false);

        addLayer(new NavigationPage(this), false);

        addLayer(new IntroScreen(this), false);
    }
}
