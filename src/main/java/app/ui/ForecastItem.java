/*
 * Holds one day's forecast: its label, summary text, highest and lowest temperature and weather code.
 */
package app.ui;

public final class ForecastItem {
    public String label;
    public String summary;
    public double temperature;
    public double minTemperature;
    public int code;
}
