/*
 * Opens AppUtils.showArticleReader at a fixed position in items when clicked, sharing the given
 * TtsPlayer. The clicked view is ignored and the position is set at construction, so each item
 * needs its own listener.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ItemClickListener implements View.OnClickListener {
    public final Activity activity;
    public final List items;
    public final int position;
    public final TtsPlayer state;

    public ItemClickListener(Activity activity, ArrayList items, int position, TtsPlayer state) {
        this.activity = activity;
        this.items = items;
        this.position = position;
        this.state = state;
    }

    @Override public void onClick(View ignored) {
        AppUtils.showArticleReader(activity, items, position, state);
    }
}
