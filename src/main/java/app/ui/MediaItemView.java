/*
 * Builds one cell for MediaImagePickerActivity as a LinearLayout holding a thumbnail followed by a
 * single-line caption. The cell height is fixed at 158 dp, converted through AppUtils.dpToPx. The
 * file field is not set in the constructor.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.MediaImagePickerActivity;

import java.io.File;

public final class MediaItemView
extends LinearLayout {
    public final ImageView thumbnail;
    public final TextView label;
    public final MediaImagePickerActivity activity;
    public File file;

    public MediaItemView(MediaImagePickerActivity mediaImagePickerActivity) {
        super(mediaImagePickerActivity);
        this.activity = mediaImagePickerActivity;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new AbsListView.LayoutParams(-1, AppUtils.dpToPx(mediaImagePickerActivity, 158.0f)));
        this.setFocusable(false);
        this.setClickable(false);
        // View.setOnClickListener makes a view clickable, so calling it after setClickable(false)
        // leaves the cell clickable.
        this.setOnClickListener(new CancelClickListener(this, mediaImagePickerActivity, 9));
        this.setPadding(AppUtils.dpToPx(mediaImagePickerActivity, 5.0f), AppUtils.dpToPx(mediaImagePickerActivity, 5.0f), AppUtils.dpToPx(mediaImagePickerActivity, 5.0f), AppUtils.dpToPx(mediaImagePickerActivity, 4.0f));
        this.thumbnail = new ImageView(mediaImagePickerActivity);
        // A height of 0 with weight 1 gives the thumbnail the space left over. In a 158 dp cell,
        // with 9 dp of vertical padding and the 24 dp caption, that is about 125 dp.
        this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dpToPx(mediaImagePickerActivity, 15.0f));
        gradientDrawable.setColor(0);
        this.thumbnail.setBackground(gradientDrawable);
        // With clipToOutline, the transparent rounded background crops the image to 15 dp corners.
        this.thumbnail.setClipToOutline(true);
        this.addView(this.thumbnail);
        this.label = new TextView(mediaImagePickerActivity);
        this.label.setLayoutParams(new LinearLayout.LayoutParams(-1, AppUtils.dpToPx(mediaImagePickerActivity, 24.0f)));
        this.label.setSingleLine(true);
        // Middle ellipsis keeps both the start and the end of a long caption visible.
        this.label.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.label.setGravity(Gravity.CENTER);
        this.label.setTextSize(13.0f);
        this.addView(this.label);
    }
}
