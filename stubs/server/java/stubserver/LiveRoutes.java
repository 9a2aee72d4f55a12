package stubserver;

/** The stand-in server's paths of the app's live area. */
final class LiveRoutes {
    private final AppServer server;

    private LiveRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        LiveRoutes r = new LiveRoutes(server);
    }
}
