/*
 * Restyles home-screen views on focus, with the behaviour fixed by the type given at construction.
 * Type 0 switches the news line's text colour and swaps its highlight background on and off. Type
 * 2 only swaps the background, and type 3 restyles the breaking bar. Type 1 and any unknown type
 * restyle the all-apps bar and scale the view to 1.06 over 120 ms, returning it to 1.0 when focus
 * is lost.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.R;

public final class HomeFocusListener implements android.view.View.OnFocusChangeListener {
    public final int type;
    public final HomeActivity activity;

    public HomeFocusListener(HomeActivity homeActivity, int i) {
        this.type = i;
        this.activity = homeActivity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (type) {
            case 0:
                this.activity.newsLine.setTextColor(hasFocus ? -1 : -855638017);
                this.activity.newsLine.setBackgroundResource(hasFocus ? R.drawable.news_focus_bg : 0);
                break;
            case 1:
            default: {
                String[] quotes = HomeActivity.quotes;
                this.activity.styleAllAppsBar(hasFocus);
                v.animate().scaleX(hasFocus ? 1.06f : 1.0f).scaleY(hasFocus ? 1.06f : 1.0f).setDuration(120L).start();
                break;
            }
            case 2:
                v.setBackgroundResource(hasFocus ? R.drawable.news_focus_bg : 0);
                break;
            case 3: {
                String[] quotes = HomeActivity.quotes;
                this.activity.styleBreakingBar(hasFocus);
                break;
            }
        }
    }
}
