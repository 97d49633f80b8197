package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

/**
 * Replacement for the network library's spatial path: the line of a path.
 */
public class SpatialPath {
    private final JGeometry geometry;

    public SpatialPath(JGeometry geometry) {
        this.geometry = geometry;
    }

    public JGeometry getGeometry() {
        return this.geometry;
    }
}
