/*
 * Applies a city picked from a list. It turns off automatic location, stores the chosen name and
 * coordinates, confirms with a toast, closes the dialog and runs the holder's payload callback.
 */
package app.ui;

import android.view.View;

public final class VoiceChoiceClickListener implements View.OnClickListener {
    public final LibraryBuilder dialogHolder;
    public final String label;
    public final double latitude;
    public final double longitude;

    public VoiceChoiceClickListener(LibraryBuilder libraryBuilder, String str, double d, double d2) {
        this.dialogHolder = libraryBuilder;
        this.label = str;
        this.latitude = d;
        this.longitude = d2;
    }

    @Override
    public final void onClick(View view) {
        this.dialogHolder.prefs.setAutoLoc(false);
        this.dialogHolder.prefs.setCityLocation(this.label, this.latitude, this.longitude);
        AppUtils.showToast(this.dialogHolder.activity, "Đã chọn: " + this.label);
        // The payload runs after the dialog is dismissed, with the new city already saved.
        this.dialogHolder.dialog.dismiss();
        ((Runnable) this.dialogHolder.first).run();
    }
}
