package oracle.spatial.network.lod;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.spatial.network.lod.config.ConfigManager;

/**
 * Replacement for the network library's entry point: it makes the reader and the analyst of a
 * network.
 */
public class LODNetworkManager {

    public static ConfigManager getConfigManager() {
        return ConfigManager.getConfigManager();
    }

    /**
     * The reader keeps every table it has read, so it takes no caching settings from the
     * configuration that configName names.
     */
    public static NetworkIO getCachedNetworkIO(Connection conn, String networkName, String configName)
            throws SQLException {
        return new NetworkIO(conn, networkName);
    }

    public static NetworkAnalyst getNetworkAnalyst(NetworkIO networkIO) {
        return new NetworkAnalyst(networkIO);
    }
}
