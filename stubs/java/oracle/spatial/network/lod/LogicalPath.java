package oracle.spatial.network.lod;

/**
 * Replacement for the network library's path: its nodes in order, the links between them, and
 * the sum of their costs.
 */
public class LogicalPath {
    private final long[] nodeIds;
    private final long[] linkIds;
    private final double cost;

    public LogicalPath(long[] nodeIds, long[] linkIds, double cost) {
        this.nodeIds = nodeIds;
        this.linkIds = linkIds;
        this.cost = cost;
    }

    public long getStartNodeId() {
        return this.nodeIds[0];
    }

    public long getEndNodeId() {
        return this.nodeIds[this.nodeIds.length - 1];
    }

    public long[] getNodeIds() {
        return this.nodeIds;
    }

    public long[] getLinkIds() {
        return this.linkIds;
    }

    public double getCost() {
        return this.cost;
    }
}
