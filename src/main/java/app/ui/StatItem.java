/*
 * Holds one statistics entry: a label, a count, a numeric value and an order number.
 */
package app.ui;

public final class StatItem {
    public String label;
    public int count;
    public double value;
    public int order;
}
