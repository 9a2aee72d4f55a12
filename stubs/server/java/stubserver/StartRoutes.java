package stubserver;

/** The stand-in server's paths of the app's start area. */
final class StartRoutes {
    private final AppServer server;

    private StartRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        StartRoutes r = new StartRoutes(server);
    }
}
