/*
 * Renders weather results into a host dialog. Kind 0 fills the forecast strip in host.container,
 * and any other kind fills the weekly strip in host.second. Both methods first return when the
 * dialog is no longer showing or the activity is finishing, which makes late calls no-ops. Each
 * call clears its container and fills it again, either with an error TextView kept on the host or
 * with one row of equal-width columns built from the list items.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class ForecastRenderer {
    /**
     * Chooses between the kind 0 strip and the weekly strip, for both showError and showList.
     */
    public final int kind;
    public final LibraryBuilder host;

    public ForecastRenderer(LibraryBuilder host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public void showError(final String msg) {
        switch (kind) {
            case 0:
                if (!host.dialog.isShowing() || host.activity.isFinishing()) return;
                final ViewGroup container = host.container;
                // The same host TextView is reused for every error: its text is replaced, then it
                // is added back to the emptied container.
                container.removeAllViews();
                ((TextView) host.first).setText("Không tải được dự báo: " + msg);
                container.addView((TextView) host.first);
                break;
            default:
                if (!host.dialog.isShowing() || host.activity.isFinishing()) return;
                final LinearLayout container2 = (LinearLayout) host.second;
                // Weekly errors use their own TextView, host.third, placed inside host.second.
                container2.removeAllViews();
                ((TextView) host.third).setText("Không tải được dự báo tuần: " + msg);
                container2.addView((TextView) host.third);
                break;
        }
    }

    public void showList(final List forecast) {
        switch (kind) {
            case 0: {
                if (!host.dialog.isShowing() || host.activity.isFinishing()) return;
                final Activity activity = host.activity;
                final ViewGroup container = host.container;
                container.removeAllViews();
                // All columns go into one horizontal row, which is added to the container only
                // once it is filled.
                final LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // At most eight items are shown. A shorter list gives fewer columns, and an empty
                // list leaves an empty row.
                final int size = Math.min(8, forecast.size());
                for (int i = 0; i < size; ++i) {
                    final LinearLayout col = new LinearLayout(activity);
                    col.setOrientation(LinearLayout.VERTICAL);
                    col.setGravity(Gravity.CENTER);
                    col.setPadding(AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 8));

                    // Zero width with weight 1 splits the row evenly. Every column except the last
                    // gets a 6 dp end gap, so no trailing space is left.
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    if (i < size - 1) lp.setMarginEnd(AppUtils.dpToPx(activity, 6));
                    col.setLayoutParams(lp);

                    final GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(AppUtils.dpToPx(activity, 12));
                    // A translucent white fill and stroke frame each column, with the radius and
                    // stroke width converted from dp.
                    bg.setColor(0x1EFFFFFF);
                    bg.setStroke(AppUtils.dpToPx(activity, 1), 0x33FFFFFF);
                    col.setBackground(bg);

                    // Items must be StatItem here; any other type fails the cast.
                    final StatItem s = (StatItem) forecast.get(i);
                    // count picks the night icon when it is 18 or more, or below 6. So 17 gives
                    // the day icon, while 18 and 5 give the night icon.
                    final boolean night = s.count >= 18 || s.count < 6;

                    final TextView title = new TextView(activity);
                    title.setText(s.label);
                    title.setTextColor(0xB3FFFFFF);
                    title.setTextSize(12F);
                    title.setGravity(Gravity.CENTER);
                    col.addView(title);

                    final TextView weather = new TextView(activity);
                    // s.order selects both this icon and the description below it.
                    weather.setText(AppUtils.weatherIcon(s.order, night));
                    weather.setTextColor(0xFFF2C25B);
                    weather.setTextSize(19F);
                    weather.setGravity(Gravity.CENTER);
                    weather.setPadding(0, AppUtils.dpToPx(activity, 2), 0, AppUtils.dpToPx(activity, 2));
                    col.addView(weather);

                    final TextView temp = new TextView(activity);
                    // Math.round rounds halves upward, so 27.5 shows 28° and -2.5 shows -2°.
                    temp.setText(Math.round(s.value) + "°");
                    temp.setTextColor(Color.WHITE);
                    temp.setTextSize(16F);
                    temp.setTypeface(Typeface.DEFAULT_BOLD);
                    temp.setGravity(Gravity.CENTER);
                    col.addView(temp);

                    final TextView desc = new TextView(activity);
                    desc.setText(AppUtils.getWeatherDescription(s.order));
                    desc.setTextColor(0x99FFFFFF);
                    desc.setTextSize(11F);
                    // Descriptions are kept to one line, so long text cannot wrap into extra
                    // lines.
                    desc.setSingleLine(true);
                    desc.setGravity(Gravity.CENTER);
                    col.addView(desc);

                    row.addView(col);
                }
                container.addView(row);
                break;
            }
            default: {
                if (!host.dialog.isShowing() || host.activity.isFinishing()) return;
                final Activity activity2 = host.activity;
                final LinearLayout container2 = (LinearLayout) host.second;
                container2.removeAllViews();
                final LinearLayout row = new LinearLayout(activity2);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Shows up to seven ForecastItem columns, laid out like the kind 0 strip.
                final int size = Math.min(7, forecast.size());
                for (int i = 0; i < size; ++i) {
                    final LinearLayout col = new LinearLayout(activity2);
                    col.setOrientation(LinearLayout.VERTICAL);
                    col.setGravity(Gravity.CENTER);
                    col.setPadding(AppUtils.dpToPx(activity2, 6), AppUtils.dpToPx(activity2, 8), AppUtils.dpToPx(activity2, 6), AppUtils.dpToPx(activity2, 8));

                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    if (i < size - 1) lp.setMarginEnd(AppUtils.dpToPx(activity2, 6));
                    col.setLayoutParams(lp);

                    final GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(AppUtils.dpToPx(activity2, 12));
                    // Column 0 gets a brighter fill and border than the others.
                    bg.setColor(i == 0 ? 0x2BFFFFFF : 0x1EFFFFFF);
                    bg.setStroke(AppUtils.dpToPx(activity2, 1), i == 0 ? 0x55FFFFFF : 0x33FFFFFF);
                    col.setBackground(bg);

                    final ForecastItem f = (ForecastItem) forecast.get(i);

                    final TextView day = new TextView(activity2);
                    ViewUtils.setTextStyle(day, f.label, Color.WHITE, 13F);
                    day.setTypeface(Typeface.DEFAULT_BOLD);
                    day.setGravity(Gravity.CENTER);
                    col.addView(day);

                    final TextView date = new TextView(activity2);
                    // f.summary fills the second line, under the bold label.
                    date.setText(f.summary);
                    date.setTextColor(0x99FFFFFF);
                    date.setTextSize(11F);
                    date.setGravity(Gravity.CENTER);
                    col.addView(date);

                    final TextView weather = new TextView(activity2);
                    // Weekly icons always use the day variant.
                    weather.setText(AppUtils.weatherIcon(f.code, false));
                    weather.setTextColor(0xFFF2C25B);
                    weather.setTextSize(19F);
                    weather.setGravity(Gravity.CENTER);
                    weather.setPadding(0, AppUtils.dpToPx(activity2, 2), 0, AppUtils.dpToPx(activity2, 2));
                    col.addView(weather);

                    final TextView temp = new TextView(activity2);
                    // temperature and minTemperature are each rounded and joined with degree marks, so
                    // 31.6 and 24.2 give "32° / 24°".
                    temp.setText(Math.round(f.temperature) + "° / " + Math.round(f.minTemperature) + "°");
                    temp.setTextColor(Color.WHITE);
                    temp.setTextSize(14F);
                    temp.setTypeface(Typeface.DEFAULT_BOLD);
                    temp.setGravity(Gravity.CENTER);
                    col.addView(temp);

                    final TextView desc = new TextView(activity2);
                    desc.setText(AppUtils.getWeatherDescription(f.code));
                    desc.setTextColor(0x99FFFFFF);
                    desc.setTextSize(11F);
                    desc.setSingleLine(true);
                    desc.setGravity(Gravity.CENTER);
                    col.addView(desc);

                    row.addView(col);
                }
                container2.addView(row);
                break;
            }
        }
    }
}
