/*
 * Closes the dialog it was given on every click; modes 0 to 12 and the default all run the same
 * dismiss.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;
    /**
     * Any int is accepted; values outside 0..12 fall to the default branch, which also dismisses.
     */
    public final int mode;

    public DismissDialogClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
            // Every branch is identical, so mode has no effect on behaviour; changing one case
            // would affect only listeners built with that number, such as the downloader dialog's
            // close button, which uses mode 1.
            switch (mode) {
                case 0:
                    dialog.dismiss();
                    break;
                case 1:
                    dialog.dismiss();
                    break;
                case 2:
                    dialog.dismiss();
                    break;
                case 3:
                    dialog.dismiss();
                    break;
                case 4:
                    dialog.dismiss();
                    break;
                case 5:
                    dialog.dismiss();
                    break;
                case 6:
                    dialog.dismiss();
                    break;
                case 7:
                    dialog.dismiss();
                    break;
                case 8:
                    dialog.dismiss();
                    break;
                case 9:
                    dialog.dismiss();
                    break;
                case 10:
                    dialog.dismiss();
                    break;
                case 11:
                    dialog.dismiss();
                    break;
                case 12:
                    dialog.dismiss();
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        }
    }
