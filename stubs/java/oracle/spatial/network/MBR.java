package oracle.spatial.network;

/**
 * Replacement for the network library's bounding box: a low and a high corner.
 */
public class MBR {
    private final Corner low;
    private final Corner high;

    public MBR(double[] low, double[] high) {
        this.low = new Corner(low);
        this.high = new Corner(high);
    }

    public int getNoOfDims() {
        return this.low.getOrd().length;
    }

    public Corner getLow() {
        return this.low;
    }

    public Corner getHigh() {
        return this.high;
    }

    public static class Corner {
        private final double[] ord;

        Corner(double[] ord) {
            this.ord = ord;
        }

        public double[] getOrd() {
            return this.ord;
        }
    }
}
