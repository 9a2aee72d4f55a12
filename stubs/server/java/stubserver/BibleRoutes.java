package stubserver;

/** The stand-in server's paths of the app's bible area. */
final class BibleRoutes {
    private final AppServer server;

    private BibleRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        BibleRoutes r = new BibleRoutes(server);
    }
}
