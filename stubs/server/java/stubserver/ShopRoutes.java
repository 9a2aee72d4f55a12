package stubserver;

/** The stand-in server's paths of the app's shop area. */
final class ShopRoutes {
    private final AppServer server;

    private ShopRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        ShopRoutes r = new ShopRoutes(server);
    }
}
