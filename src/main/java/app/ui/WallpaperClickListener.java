/*
 * Routes clicks from WallpaperActivity's controls to one action, selected by the code given at
 * construction. Each action reads or writes the activity's wallpaper fields and then asks it to
 * redraw its labels or preview. Codes 0 and 1 step the rotation interval, 2 applies the settings,
 * 3 opens an image picker, and 4 and 5 start the video flows. Code 6 builds a dialog for managing
 * saved pictures, and any other code switches to random wallpapers. Branches change state first
 * and refresh afterwards, so the view always shows the new values.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivio.launcher.MediaImagePickerActivity;
import com.velrivio.launcher.WallpaperActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class WallpaperClickListener implements View.OnClickListener {
    public final int action;
    public final WallpaperActivity activity;

    public WallpaperClickListener(WallpaperActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Steps one option back through stepIndex. refreshStatus must follow so the
                // shown interval matches the stored one.
                this.activity.rotateSeconds = WallpaperActivity.stepIndex(this.activity.rotateSeconds, -1);
                this.activity.refreshStatus();
                break;
            case 1:
                this.activity.rotateSeconds = WallpaperActivity.stepIndex(this.activity.rotateSeconds, 1);
                this.activity.refreshStatus();
                break;
            case 2:
                WallpaperActivity.applySettings(this.activity);
                break;
            case 3:
                Intent intent = new Intent(this.activity, MediaImagePickerActivity.class);
                intent.putExtra("start", this.activity.randomFolder);
                // Request code 51 identifies this picker's result when it returns to the activity.
                // The picker starts from the current random folder, which may still be unset.
                this.activity.startActivityForResult(intent, 51);
                break;
            case 4:
                // Offers two choices: upload a video by QR or pick a stored one. The selection is
                // handled by MultiActionClickListener with code 6.
                new AlertDialog.Builder(this.activity).setTitle("Video làm hình nền").setItems(new String[]{"Gửi video lên TV qua QR", "Chọn video có sẵn trong bộ nhớ"}, new MultiActionClickListener(this, 6)).show();
                break;
            case 5:
                ActionTask actionTask = new ActionTask(this, 22);
                // The upload dialog is shown only while the activity is not finishing, so no
                // dialog is attached to an activity that is going away.
                if (this.activity != null && !this.activity.isFinishing()) {
                    AppUtils.showWifiUploadDialog(this.activity, 0, actionTask, null);
                    break;
                }
                break;
            case 6:
                ArrayList listPictureFiles = WallpaperActivity.listPictureFiles();
                // With no pictures, the branch shows a toast and returns instead of opening an
                // empty dialog.
                if (listPictureFiles.isEmpty()) {
                    AppUtils.showToast(this.activity, "Thư mục Pictures chưa có ảnh nào");
                    return;
                }
                ScrollView scrollView = new ScrollView(this.activity);
                LinearLayout linearLayout = new LinearLayout(this.activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(AppUtils.dpToPx(this.activity, 16.0f), AppUtils.dpToPx(this.activity, 10.0f), AppUtils.dpToPx(this.activity, 16.0f), AppUtils.dpToPx(this.activity, 10.0f));
                scrollView.addView(linearLayout);
                // The dialog is created before the rows exist so each row's delete listener can
                // hold a reference to it. It is shown only after every row is added. The neutral
                // button hands the whole file list to DialogChoiceListener with code 5.
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle("Quản lý ảnh Pictures (" + listPictureFiles.size() + " ảnh)").setView(scrollView).setNeutralButton("Xóa tất cả", new DialogChoiceListener(this.activity, listPictureFiles, 5)).setNegativeButton("Đóng", null).create();
                Iterator it = listPictureFiles.iterator();
                while (it.hasNext()) {
                    File file = (File) it.next();
                    LinearLayout linearLayout2 = new LinearLayout(this.activity);
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout2.setPadding(AppUtils.dpToPx(this.activity, 8.0f), AppUtils.dpToPx(this.activity, 8.0f), AppUtils.dpToPx(this.activity, 8.0f), AppUtils.dpToPx(this.activity, 8.0f));
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(AppUtils.dpToPx(this.activity, 10.0f));
                    gradientDrawable.setColor(419430399);
                    linearLayout2.setBackground(gradientDrawable);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.bottomMargin = AppUtils.dpToPx(this.activity, 8.0f);
                    linearLayout2.setLayoutParams(layoutParams);
                    ImageView imageView = new ImageView(this.activity);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(AppUtils.dpToPx(this.activity, 72.0f), AppUtils.dpToPx(this.activity, 42.0f));
                    layoutParams2.setMarginEnd(AppUtils.dpToPx(this.activity, 10.0f));
                    linearLayout2.addView(imageView, layoutParams2);
                    // Each thumbnail is loaded on its own new thread so decoding does not block
                    // the click handler. A long list therefore starts one thread per file.
                    new Thread(new BackgroundTask2(this.activity, file, imageView, 19)).start();
                    LinearLayout linearLayout3 = new LinearLayout(this.activity);
                    linearLayout3.setOrientation(LinearLayout.VERTICAL);
                    linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView textView = new TextView(this.activity);
                    textView.setText(file.getName());
                    textView.setTextColor(-1);
                    textView.setTextSize(14.0f);
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    linearLayout3.addView(textView);
                    TextView textView2 = new TextView(this.activity);
                    // Size is shown in whole KB with a floor of 1, switching to MB at 1024 KB. For
                    // example, 500 bytes gives 0, which is clamped to 1 KB. A file of 1,572,864
                    // bytes gives 1536 KB, shown as 1.5 MB.
                    long max = Math.max(1L, file.length() / 1024);
                    ViewUtils.setTextStyle(textView2, max >= 1024 ? String.format(Locale.US, "%.1f MB", Float.valueOf(((float) max) / 1024.0f)) : max + " KB", -1711276033, 12.0f);
                    linearLayout3.addView(textView2);
                    linearLayout2.addView(linearLayout3);
                    Button button = new Button(this.activity);
                    button.setText("Xóa");
                    button.setAllCaps(false);
                    button.setTextColor(-30080);
                    button.setTextSize(13.0f);
                    button.setFocusable(true);
                    UiHelper.styleButton(button, false, false, 8.0f);
                    button.setOnFocusChangeListener(new FocusChangeListener(this.activity, 1));
                    // The delete handler receives the file, the list container, its own row and
                    // the dialog, so it can deal with that one entry in place.
                    button.setOnClickListener(new ActionClickListener(this.activity, file, linearLayout, linearLayout2, dialog));
                    linearLayout2.addView(button);
                    linearLayout.addView(linearLayout2);
                }
                dialog.show();
                break;
            default:
                // An unset or empty random folder falls back to the device Pictures directory
                // before an image is picked.
                if (this.activity.randomFolder == null || this.activity.randomFolder.length() == 0) {
                    this.activity.randomFolder = AppUtils.getPicturesDirectory().getAbsolutePath();
                }
                this.activity.randomEnabled = true;
                WallpaperActivity wallpaperActivity = this.activity;
                // The previous pick is passed along with the folder. A null result shows a toast
                // and leaves randomFolderPath null while random mode stays enabled.
                wallpaperActivity.randomFolderPath = AppUtils.pickRandomMediaPath(wallpaperActivity, wallpaperActivity.randomFolder, this.activity.randomFolderPath);
                if (this.activity.randomFolderPath == null) {
                    AppUtils.showToast(this.activity, "Thư mục chưa có ảnh, dùng ảnh mặc định");
                }
                this.activity.refreshStatus();
                this.activity.refreshPreview();
                break;
        }
    }
}
