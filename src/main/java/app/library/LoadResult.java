/*
 * Mutable holder of three public int counters that all start at zero; the int constructor ignores
 * its argument.
 */
package app.library;

public final class LoadResult {
    public int loaded = 0;
    public int missing = 0;
    public int failed = 0;

    public LoadResult() {
    }

    public LoadResult(int i) {}
}
