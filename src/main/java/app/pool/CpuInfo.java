package app.pool;

/**
 * CPU information.
 */
public abstract class CpuInfo {

    /**
     * The number of available processors (CPUs).
     */
    public final static int processorCount;
    static {
        processorCount = Runtime.getRuntime().availableProcessors();
    }
}
