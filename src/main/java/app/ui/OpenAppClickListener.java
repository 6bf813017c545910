/*
 * Opens one e-book from the library list. While a book is already loading (busy[0]) clicks are
 * ignored; otherwise the row shows a loading line and the file is read on a new thread by
 * DeferredTask type 1, which hands the text to the reader on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class OpenAppClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;
    public final LinearLayout container;
    public final AppItem book;
    public final TtsPlayer player;
    public final LauncherPrefs prefs;
    public final Runnable[] panelRef;
    public final boolean[] busy;

    public OpenAppClickListener(Activity activity, Dialog dialog, LinearLayout container, AppItem book, TtsPlayer player,
            LauncherPrefs prefs, Runnable[] panelRef, boolean[] busy) {
        this.activity = activity;
        this.dialog = dialog;
        this.container = container;
        this.book = book;
        this.player = player;
        this.prefs = prefs;
        this.panelRef = panelRef;
        this.busy = busy;
    }

    @Override
    public final void onClick(View view) {
        if (busy[0]) {
            return;
        }
        busy[0] = true;
        TextView loading = new TextView(activity);
        loading.setText("Đang mở sách: " + book.title + "…");
        loading.setTextSize(15);
        loading.setTextColor(0xFF5B5F63);
        container.addView(loading);
        new Thread(new DeferredTask(activity, dialog, container, book, player, prefs, panelRef, busy)).start();
    }
}
