/*
 * Shows the page stored in pageIndex[0] of a PDF viewer dialog. Each run saves that page as the
 * document's reading position, updates the page label, and enables or disables the previous and
 * next buttons. It then starts a worker thread running BackgroundTask3 with kind 0 to render the
 * page; the result comes back through the activity's UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public final class PageNavigator implements Runnable {
    public final int[] pageIndex;
    public final LauncherPrefs settings;
    public final AppItem document;
    public final TextView pageLabel;
    public final int pageCount;
    public final Button prevButton;
    public final Button nextButton;
    public final Activity activity;
    public final Dialog dialog;
    public final ImageView pageImage;
    public final ScrollView scrollView;

    public PageNavigator(int[] pageIndex, LauncherPrefs settings, AppItem document, TextView pageLabel, int pageCount,
            Button prevButton, Button nextButton, Activity activity, Dialog dialog, ImageView pageImage,
            ScrollView scrollView) {
        this.pageIndex = pageIndex;
        this.settings = settings;
        this.document = document;
        this.pageLabel = pageLabel;
        this.pageCount = pageCount;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.activity = activity;
        this.dialog = dialog;
        this.pageImage = pageImage;
        this.scrollView = scrollView;
    }

    @Override public void run() {
        // pageIndex[0] is read fresh on every run, so callers change the page by updating it
        // before running this.
        int current = pageIndex[0];
        settings.setEbookPosition(document.file.getAbsolutePath(), current);
        // For example, current 0 of 5 pages shows "Trang 1 / 5" with previous disabled and next
        // enabled; at current 4, humanPage is 5 and next is disabled.
        int humanPage = current + 1;
        pageLabel.setText("Trang " + humanPage + " / " + pageCount);
        prevButton.setEnabled(current > 0);
        nextButton.setEnabled(humanPage < pageCount);
        // Each run starts its own thread, and the page number is captured now, so later changes to
        // pageIndex[0] do not affect this render.
        new Thread(new BackgroundTask3(this, current, 0)).start();
    }
}
