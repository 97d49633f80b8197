package oracle.spatial.util;

/**
 * Replacement for the network library's logger: one global level, from 0 (finest) to 9 (fatal).
 * A message goes to stderr when its level is at or above the global level.
 */
public class Logger {
    public static final int INFO = 4;

    private static int globalLevel = INFO;

    public static void setGlobalLevel(int level) {
        globalLevel = level;
    }

    public static void info(String message) {
        if (globalLevel <= INFO) {
            System.err.println("INFO: " + message);
        }
    }
}
