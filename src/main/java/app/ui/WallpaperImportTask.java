/*
 * Background copy of a picked wallpaper image or video into the launcher's own storage, so the
 * home screen can still read it after the picker's grant ends. The copy keeps a video extension
 * when enabled is set, because the home screen and the preview tell a video by its file name.
 * Earlier copies are removed once the new one is written. The result, the new path or null on
 * failure, goes back to the screen on its UI thread through ActionRunnable mode 12.
 */
package app.ui;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.velrivio.launcher.WallpaperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class WallpaperImportTask implements Runnable {
    public final WallpaperActivity target;
    /** True for a video wallpaper. */
    public final boolean enabled;
    public final Uri uri;

    public WallpaperImportTask(WallpaperActivity target, boolean video, Uri uri) {
        this.target = target;
        this.enabled = video;
        this.uri = uri;
    }

    @Override
    public final void run() {
        String path = null;
        File dir = target.getFilesDir();
        String type = null;
        try {
            type = target.getContentResolver().getType(uri);
        } catch (Exception e) {
            // A provider that cannot name the item (gone, or no longer readable) fails the copy below.
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (ext == null) {
            String last = uri.getLastPathSegment();
            int dot = last != null ? last.lastIndexOf('.') : -1;
            ext = dot > 0 ? last.substring(dot + 1) : (enabled ? "mp4" : "jpg");
        }
        File out = new File(dir, "wallpaper_" + System.currentTimeMillis() + "." + ext.toLowerCase());
        try (InputStream in = target.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new java.io.IOException("no stream");
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            path = out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
        }
        if (path != null) {
            File[] old = dir.listFiles();
            if (old != null) {
                for (File f : old) {
                    if (f.getName().startsWith("wallpaper_") && !f.equals(out)) f.delete();
                }
            }
        }
        target.runOnUiThread(new ActionRunnable(this, path, 12));
    }
}
