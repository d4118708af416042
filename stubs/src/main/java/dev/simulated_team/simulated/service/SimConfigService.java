// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.service;

/** Simulated's settings: on the server, the longest rope a connector may string (in blocks). */
public final class SimConfigService {
    public static final SimConfigService INSTANCE = new SimConfigService();
    private final Server server = new Server();

    private SimConfigService() {
    }

    public Server server() {
        return server;
    }

    public static final class Server {
        public final Blocks blocks = new Blocks();
    }

    public static final class Blocks {
        public final Value<Double> maxRopeRange = new Value<>(48.0);
    }

    /** One setting's value, which may be changed while the game runs. */
    public static final class Value<T> {
        private T value;

        Value(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
