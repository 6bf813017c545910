/*
 * Click handler for the home screen's own panels, chosen by mode: 1 the weather box opens the
 * weather dialog, 3 the kids lock bar asks for the PIN and then offers the unlock choices
 * (HomeCallbacks), 4 the breaking-news bar and 6 the news line open the news list, and 5 the
 * bottom all-apps bar hides itself and opens all apps.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.HomeActivity;

public final class HomeActionClickListener implements View.OnClickListener {
    public final int mode;
    public final HomeActivity activity;

    public HomeActionClickListener(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.activity;
        switch (mode) {
            case 1:
                AppUtils.showWeatherDialog(activity);
                break;
            case 3:
                AppUtils.showPinDialog(activity, "Nh\u1eadp m\u00e3 PIN", "M\u1edf kh\u00f3a tr\u1ebb em",
                        activity.prefs.getKidsPin(), new HomeCallbacks(activity, 0), null);
                break;
            case 5:
                activity.hideAllAppsBar(false);
                AppUtils.showAllApps(activity);
                break;
            case 4:
            case 6:
            default:
                activity.showNewsList();
                break;
        }
    }
}
