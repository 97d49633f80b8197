package oracle.spatial.network.lod.config;

import java.util.List;

/**
 * Replacement for the network library's settings of one network, as LODConfigs.xml gives them.
 */
public class LODConfig {
    private final boolean readFromBlob;
    private final List<CachingPolicy> cachingPolicies;

    public LODConfig(boolean readFromBlob, List<CachingPolicy> cachingPolicies) {
        this.readFromBlob = readFromBlob;
        this.cachingPolicies = cachingPolicies;
    }

    /**
     * Indexed by link level; a level that the file leaves out holds null.
     */
    public List<CachingPolicy> getCachingPolicies() {
        return this.cachingPolicies;
    }

    public boolean isReadFromBlob() {
        return this.readFromBlob;
    }
}
