/*
 * Holds summary figures for a set of values: average, minimum, maximum and count.
 */
package app.ui;

public final class RangeStats {
    public double average;
    public double minValue;
    public double maxValue;
    public int count;
}
