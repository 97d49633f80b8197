package oracle.spatial.network.lod;

/**
 * Replacement for the network library's sub-path: the part of a reference path from a fraction of
 * its first link to a fraction of its last link, with the cost of that part.
 */
public class LogicalSubPath {
    private final LogicalPath referencePath;
    private final double startPercentage;
    private final double endPercentage;
    private final double cost;

    public LogicalSubPath(LogicalPath referencePath, double startPercentage, double endPercentage, double cost) {
        this.referencePath = referencePath;
        this.startPercentage = startPercentage;
        this.endPercentage = endPercentage;
        this.cost = cost;
    }

    public LogicalPath getReferencePath() {
        return this.referencePath;
    }

    public double getStartPercentage() {
        return this.startPercentage;
    }

    public double getEndPercentage() {
        return this.endPercentage;
    }

    public double getCost() {
        return this.cost;
    }
}
