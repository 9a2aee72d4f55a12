package stubserver;

/** The stand-in server's paths of the app's circle area. */
final class CircleRoutes {
    private final AppServer server;

    private CircleRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        CircleRoutes r = new CircleRoutes(server);
    }
}
