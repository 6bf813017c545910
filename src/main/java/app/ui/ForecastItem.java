/*
 * Holds one forecast entry: its label, summary text, temperature, wind speed and a numeric code.
 */
package app.ui;

public final class ForecastItem {
    public String label;
    public String summary;
    public double temperature;
    public double windSpeed;
    public int code;
}
