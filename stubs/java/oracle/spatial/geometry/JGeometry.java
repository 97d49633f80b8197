package oracle.spatial.geometry;

import java.util.Arrays;

/**
 * Replacement for the spatial geometry class: a list of points, each of getDimensions()
 * ordinates, with an SRID. It holds a line, a polygon ring, or the two corners of a rectangle.
 */
public class JGeometry {
    private final double[] ordinates;
    private final int dimensions;
    private final int srid;

    public JGeometry(double[] ordinates, int dimensions, int srid) {
        this.ordinates = ordinates;
        this.dimensions = dimensions;
        this.srid = srid;
    }

    public static JGeometry createLinearPolygon(double[] ordinates, int dimensions, int srid) {
        return new JGeometry(ordinates, dimensions, srid);
    }

    /**
     * A new array: the lowest ordinate of each dimension, then the highest of each.
     */
    public double[] getMBR() {
        double[] mbr = new double[2 * this.dimensions];
        for (int i = 0; i < this.ordinates.length; i++) {
            int d = i % this.dimensions;
            if (i < this.dimensions) {
                mbr[d] = this.ordinates[i];
                mbr[this.dimensions + d] = this.ordinates[i];
            }
            mbr[d] = Math.min(mbr[d], this.ordinates[i]);
            mbr[this.dimensions + d] = Math.max(mbr[this.dimensions + d], this.ordinates[i]);
        }
        return mbr;
    }

    public int getDimensions() {
        return this.dimensions;
    }

    public double[] getOrdinatesArray() {
        return this.ordinates;
    }

    public int getSRID() {
        return this.srid;
    }

    public double[] getFirstPoint() {
        return Arrays.copyOfRange(this.ordinates, 0, this.dimensions);
    }

    public double[] getLastPoint() {
        return Arrays.copyOfRange(this.ordinates, this.ordinates.length - this.dimensions, this.ordinates.length);
    }
}
