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

    /**
     * Only SplashScreen is added at construction. Every other screen is created in
     * populateScreens.
     */
    public ScreenHost() {
        addScreen(new SplashScreen(), false);
    }

    @Override
    public void populateScreens() {
        // Each screen here is constructed once per populateScreens call, so constructor work such
        // as AccountForm's layout happens at this point.
        addScreen(new MainMenu());

        addScreen(new MenuPopup());
        addScreen(new MapsPage());
        addScreen(new SettingsScreen());

        addScreen(new WelcomeView());
        addScreen(new TestOptionsView());
        addScreen(new BrowsePage());
        addScreen(new ListPage());
        addScreen(new SearchPage());

        // ButtonRow, the overlays, NavigationPopup, SplashScreen, NavigationPage and IntroScreen
        // use the two-argument addScreen with false. All other screens use the one-argument form.
        addScreen(new ButtonRow(), false);

        addScreen(new InfoPopup());

        addScreen(new QuestionDialog());
        addScreen(new ConfirmPopup());
        addScreen(new OptionsPopup());
        addScreen(new BannerPanel());
        addScreen(new InfoPanel(this));

        addScreen(new DetailPage());

        addScreen(new OptionsPanel());
        addScreen(new AccountForm());
        addScreen(new StatusPanel());
        addScreen(new SendMapDialog());

        addScreen(new ConfirmDialog());
        addScreen(new se.nornevan.software.trafficbuilder.ui.panels.ConfirmDialog());
        addScreen(new AboutPage());
        addScreen(new AccountsPage());
        addScreen(new MapBrowserPanel());
        addScreen(new MapList());
        addScreen(new MapMenu());
        addScreen(new MapMenu2(this));
        addScreen(new ReplaceSelectDialog());
        addScreen(new CommentMenu());
        addScreen(new LevelGrid());
        addScreen(new Widget());
        addScreen(new HighScoreMapPanel());
        addScreen(new SimulatorMapPanel());

        addScreen(new InfoOverlay(), false);
        addScreen(new HintOverlay(), false);
        // NavigationPopup, NavigationPage and IntroScreen receive this host in their constructors.
        addScreen(new NavigationPopup(this), false);
        addScreen(new SplashScreen(), false);

        addScreen(new NavigationPage(this), false);

        addScreen(new IntroScreen(this), false);
    }
}
