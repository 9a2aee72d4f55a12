package stubserver;

/** The stand-in server's paths of the app's study area. */
final class StudyRoutes {
    private final AppServer server;

    private StudyRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        StudyRoutes r = new StudyRoutes(server);
    }
}
