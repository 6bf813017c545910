/*
 * Adapter serving two screens chosen by mode. Mode 0 builds app tiles from
 * AllAppsActivity.visibleItems. Any other mode builds file and folder thumbnails from
 * MediaImagePickerActivity.entries. Views are recycled: app tiles keep an ItemHolder in their tag,
 * and media items are reused when they are a MediaItemView. Media thumbnails are cached in the
 * picker's pickerOrder map.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.MediaImagePickerActivity;
import com.velrivio.launcher.R;

import java.io.File;
import java.io.InputStream;

public final class PickerAdapter extends BaseAdapter {
    /**
     * mode decides the cast applied to activity in every method, so it must match the activity
     * passed to the constructor.
     */
    public int mode;
    public final Activity activity;

    public PickerAdapter(Activity activity, int mode) { this.mode = mode; this.activity = activity; }

    public PickerAdapter(MediaImagePickerActivity activity) { this(activity, 1); }

    public PickerAdapter(AllAppsActivity activity) { this(activity, 0); }

    @Override
    public final int getCount() {
        switch (mode) {
            case 0: return ((AllAppsActivity) activity).visibleItems.size();
            default: return ((MediaImagePickerActivity) activity).entries.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (mode) {
            case 0: return ((AllAppsActivity) activity).visibleItems.get(position);
            default: return ((MediaImagePickerActivity) activity).entries.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (mode) {
            // Ids are positions, so they are not stable when the lists change.
            case 0: return position;
            default: return position;
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                final AllAppsActivity activity = (AllAppsActivity) this.activity;
                final AppEntry entry = (AppEntry) activity.visibleItems.get(position);
                ItemHolder holder;
                // A tile and its listeners are built only when there is no view to recycle.
                // Recycled tiles get their holder back from the tag.
                if (convertView == null) {
                    LinearLayout tile = new LinearLayout(activity);
                    tile.setOrientation(LinearLayout.VERTICAL);
                    tile.setGravity(Gravity.CENTER_HORIZONTAL);
                    tile.setBackgroundResource(R.drawable.picker_tile);
                    tile.setPadding(AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 8));
                    tile.setFocusable(true);
                    tile.setClickable(true);
                    tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 118)));

                    ProgressRingView icon = new ProgressRingView(activity);
                    // After each property change on the icon view, rebuildCache and invalidate are
                    // called, and the rest of the binding repeats that pattern.
                    icon.fullBleed = true;
                    icon.rebuildCache();
                    icon.invalidate();
                    icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    icon.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 58), AppUtils.dpToPx(activity, 58)));
                    tile.addView(icon);

                    TextView label = new TextView(activity);
                    label.setTextColor(0xFFFFFFFF);
                    label.setTextSize(11);
                    label.setGravity(Gravity.CENTER);
                    label.setMaxLines(2);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    label.setPadding(0, AppUtils.dpToPx(activity, 5), 0, 0);
                    tile.addView(label);

                    holder = new ItemHolder(icon, label);
                    // The listeners hold the holder rather than a position. Because pendingItem is
                    // reset on every bind, a recycled tile acts on its current entry.
                    tile.setOnClickListener(new CancelClickListener(this, holder, 0));
                    tile.setOnLongClickListener(new FileActionListener(this, holder, 0));
                    tile.setOnKeyListener(new ViewKeyListener(this, holder, 0));
                    tile.setTag(holder);
                    convertView = tile;
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                holder.pendingItem = entry;
                holder.label.setText(entry.label);
                // A user-chosen icon is stored as a file path per target.
                String iconPath = entry.packageName == null ? null : activity.appStore.prefs.getString("app_icon_".concat(entry.packageName), null);
                BitmapDrawable customIcon = null;
                // A missing file, or a decode that fails or throws, leaves customIcon null and
                // falls back to the default icon.
                if (iconPath != null && new File(iconPath).exists()) {
                    try { Bitmap decoded = BitmapFactory.decodeFile(iconPath); if (decoded != null) customIcon = new BitmapDrawable(activity.getResources(), decoded); } catch (Exception ignored) {}
                }
                if (customIcon != null) {
                    holder.source.preferBitmap = true;
                    holder.source.rebuildCache();
                    holder.source.invalidate();
                    holder.source.drawable = customIcon;
                    holder.source.rebuildCache();
                    holder.source.invalidate();
                } else {
                    // Link targets fill the icon area, except the built-in browser target.
                    holder.source.preferBitmap = AppUtils.isVietvLink(entry.packageName) && !"vietv://browser".equals(entry.packageName);
                    holder.source.rebuildCache();
                    holder.source.invalidate();
                    holder.source.drawable = AppUtils.loadEntryIcon(activity, entry);
                    holder.source.rebuildCache();
                    holder.source.invalidate();
                }
                convertView.setContentDescription(entry.label);
                return convertView;
            }
            default: {
                // Only a MediaItemView can be reused. Any other convertView is replaced.
                MediaItemView item = convertView instanceof MediaItemView ? (MediaItemView) convertView : new MediaItemView((MediaImagePickerActivity) activity);
                MediaImagePickerActivity picker = (MediaImagePickerActivity) activity;
                File file = (File) picker.entries.get(position);
                item.file = file;
                boolean directory = file.isDirectory();
                if (directory) {
                    item.thumbnail.setImageResource(R.drawable.ic_folder);
                    item.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    item.thumbnail.setPadding(AppUtils.dpToPx(picker, 26), AppUtils.dpToPx(picker, 26), AppUtils.dpToPx(picker, 26), AppUtils.dpToPx(picker, 26));
                } else {
                    // The cache key includes lastModified, so a changed file gets a new thumbnail
                    // instead of the cached one.
                    String key = file.getAbsolutePath() + "#" + file.lastModified();
                    Bitmap bitmap = (Bitmap) picker.pickerOrder.get(key);
                    if (bitmap == null) {
                        // Videos use a platform mini thumbnail. Images are decoded with
                        // orientation applied, using a size argument of 360.
                        if (picker.videoMode) bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
                        else bitmap = AppUtils.decodeBitmapWithOrientation(null, file.getAbsolutePath(), 360, false);
                        if (bitmap == null) {
                            // As a fallback, the file's content URI is decoded at a sample size of
                            // 4, which is a quarter of the width and height.
                            Uri uri = (Uri) picker.uriByFile.get(file);
                            if (uri != null) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    InputStream stream = picker.getContentResolver().openInputStream(uri);
                                    if (stream != null) { bitmap = BitmapFactory.decodeStream(stream, null, options); stream.close(); }
                                } catch (Exception ignored) {}
                            }
                        }
                        // Only successful decodes are cached. A null bitmap clears the image and
                        // is tried again on the next bind.
                        if (bitmap != null) picker.pickerOrder.put(key, bitmap);
                    }
                    item.thumbnail.setImageBitmap(bitmap);
                    item.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item.thumbnail.setPadding(0, 0, 0, 0);
                }
                String label = file.getName();
                // The first entry is labelled as the "up" entry only when it is a directory equal
                // to the parent of currentDir.
                if (position == 0 && file.getParentFile() != null && directory && file.equals(picker.currentDir.getParentFile())) label = ".. (lên trên)";
                item.label.setText(label);
                // Directory labels use alpha 0xCC and file labels 0x99.
                item.label.setTextColor(directory ? 0xCCFFFFFF : 0x99FFFFFF);
                item.setBackgroundResource(R.drawable.picker_tile);
                // The accessibility description keeps the real file name even when the label is
                // replaced.
                item.setContentDescription(file.getName());
                return item;
            }
        }
    }
}
