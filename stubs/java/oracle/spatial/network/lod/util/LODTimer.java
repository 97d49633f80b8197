package oracle.spatial.network.lod.util;

/**
 * Replacement for the network library's timer. It starts when it is made, and getTotalTime gives
 * the seconds from the last start to the last stop.
 */
public class LODTimer {
    private long start = System.nanoTime();
    private long total;

    public void startTotalTimer() {
        this.start = System.nanoTime();
    }

    public void stopTotalTimer() {
        this.total = System.nanoTime() - this.start;
    }

    public double getTotalTime() {
        return this.total / 1e9;
    }
}
