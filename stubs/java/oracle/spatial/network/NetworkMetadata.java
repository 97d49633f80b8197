package oracle.spatial.network;

/**
 * Replacement for the network library's metadata: one row of user_sdo_network_metadata.
 */
public class NetworkMetadata {
    private final boolean spatial;
    private final GeomMetadata nodeGeomMetadata;
    private final GeomMetadata linkGeomMetadata;
    private final String partitionTableName;
    private final String partitionBlobTableName;

    public NetworkMetadata(boolean spatial, String nodeTableName, String linkTableName,
                           String partitionTableName, String partitionBlobTableName) {
        this.spatial = spatial;
        this.nodeGeomMetadata = new GeomMetadata(nodeTableName);
        this.linkGeomMetadata = new GeomMetadata(linkTableName);
        this.partitionTableName = partitionTableName;
        this.partitionBlobTableName = partitionBlobTableName;
    }

    public boolean isSpatial() {
        return this.spatial;
    }

    public GeomMetadata getNodeGeomMetadata() {
        return this.nodeGeomMetadata;
    }

    public GeomMetadata getLinkGeomMetadata() {
        return this.linkGeomMetadata;
    }

    public String getPartitionTableName() {
        return this.partitionTableName;
    }

    public String getPartitionBlobTableName() {
        return this.partitionBlobTableName;
    }

    public static class GeomMetadata {
        private final String tableName;

        GeomMetadata(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return this.tableName;
        }
    }
}
