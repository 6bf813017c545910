package app.ui;

import android.view.View;

import com.velrivio.launcher.QuoteStyleActivity;

public final class StyleOptionClickListener implements View.OnClickListener {
    public final int target;
    public final QuoteStyleActivity activity;
    public final int value;

    public StyleOptionClickListener(QuoteStyleActivity activity, int value, int target) {
        this.target = target;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        int target = this.target;
        int value = this.value;
        QuoteStyleActivity activity = this.activity;
        switch (target) {
            case 0:
                activity.quoteFont = value;
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            case 1:
                activity.quoteColor = value;
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            default:
                activity.quoteAlign = value;
                activity.refreshLabels();
                activity.refreshPreview();
                return;
        }
    }
}
