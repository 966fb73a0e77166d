/*
 * The game's side of the ads: the settings panel's ad-consent button asks here for the consent
 * form, which the registered platform host shows.
 */
package se.nornevan.software.trafficbuilder.controlled.ads;

import se.nornevan.software.trafficbuilder.controlled.platform.AppHost;
import se.nornevan.software.trafficbuilder.controlled.platform.AppHostRegistry;

public class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Opens the ad-consent form; does nothing while no platform host is registered. */
    public void showConsentDialog() {
        AppHost host = AppHostRegistry.getInstance().getHost();
        if (host != null) {
            host.showConsentForm();
        }
    }
}
