package oracle.spatial.network.lod;

/**
 * Replacement for the network library's point on a network: a node, or the point at a fraction
 * of a link from its start node.
 */
public class PointOnNet {
    /** null for a point on a link */
    final Long nodeId;
    final long linkId;
    final double percentage;

    public PointOnNet(long nodeId) {
        this.nodeId = nodeId;
        this.linkId = 0;
        this.percentage = 0;
    }

    public PointOnNet(long linkId, double percentage) {
        this.nodeId = null;
        this.linkId = linkId;
        this.percentage = percentage;
    }
}
