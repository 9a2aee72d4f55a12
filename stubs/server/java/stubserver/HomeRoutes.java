package stubserver;

/** The stand-in server's paths of the app's home area. */
final class HomeRoutes {
    private final AppServer server;

    private HomeRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        HomeRoutes r = new HomeRoutes(server);
    }
}
