package stubserver;

/** The stand-in server's paths of the app's my area. */
final class MyRoutes {
    private final AppServer server;

    private MyRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        MyRoutes r = new MyRoutes(server);
    }
}
