package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

/**
 * Replacement for the network library's spatial sub-path: the line of a sub-path.
 */
public class SpatialSubPath extends SpatialPath {

    public SpatialSubPath(JGeometry geometry) {
        super(geometry);
    }
}
