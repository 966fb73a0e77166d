/*
 * Holds the AppHost of the running platform. The launcher registers its host once the game view
 * exists; the game reaches it through AccountManager.getView().
 */
package se.nornevan.software.trafficbuilder.controlled.platform;

public class AppHostRegistry {

    private static final AppHostRegistry instance = new AppHostRegistry();

    private AppHost host;

    private AppHostRegistry() {
    }

    public static AppHostRegistry getInstance() {
        return instance;
    }

    public void register(AppHost host) {
        this.host = host;
    }

    /** The registered host, or null before the launcher has registered one. */
    public AppHost getHost() {
        return host;
    }
}
