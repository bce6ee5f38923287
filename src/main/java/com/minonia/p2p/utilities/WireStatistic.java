package com.minonia.p2p.utilities;

/**
 * Measures transfer speed. Each operation is timed from beginOperation to commitOperation with
 * the bytes it moved. The speed is the bytes over the time of the operations measured; once more
 * than the window has been measured, older operations count half, so the speed follows recent
 * ones. Until anything is measured, the initial speed given stands.
 */
public class WireStatistic {
    private final long windowMillis;
    private final long initialBytesPerSecond;
    private long begin;
    private long bytes;
    private long millis;

    public WireStatistic() {
        this(1000L, 0L);
    }

    public WireStatistic(long windowMillis, long initialBytesPerSecond) {
        this.windowMillis = windowMillis;
        this.initialBytesPerSecond = initialBytesPerSecond;
    }

    public final synchronized void beginOperation() {
        begin = System.nanoTime();
    }

    public final synchronized void commitOperation(long transferred) {
        if (millis > windowMillis) {
            bytes /= 2;
            millis /= 2;
        }
        bytes += transferred;
        millis += Math.max(1L, (System.nanoTime() - begin) / 1000000L);
    }

    public final synchronized long getBytesPerSecond() {
        return millis == 0 ? initialBytesPerSecond : bytes * 1000L / millis;
    }

    /** How long the given bytes take at the current speed; 0 while the speed is unknown. */
    public final long calculateMilliseconds(long transferBytes) {
        long speed = getBytesPerSecond();
        return speed <= 0 ? 0L : transferBytes * 1000L / speed;
    }
}
