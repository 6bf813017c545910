package app.ui;

public final class DataRecord {
    public String label;
    public double x;
    public double y;
}
