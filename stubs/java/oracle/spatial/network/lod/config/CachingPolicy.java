package oracle.spatial.network.lod.config;

/**
 * Replacement for the network library's caching policy of one link level, as LODConfigs.xml gives
 * it.
 */
public class CachingPolicy {
    private final int maxNumberOfNodes;
    private final int[] residentPartitions;

    public CachingPolicy(int maxNumberOfNodes, int[] residentPartitions) {
        this.maxNumberOfNodes = maxNumberOfNodes;
        this.residentPartitions = residentPartitions;
    }

    public int getMaxNumberOfNodes() {
        return this.maxNumberOfNodes;
    }

    public int[] getResidentPartitionArray() {
        return this.residentPartitions;
    }
}
