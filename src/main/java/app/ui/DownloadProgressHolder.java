/*
 * A plain holder of the receive dialog's views and flags. It is filled once by the constructor and
 * read by the upload completion task on the UI thread. finished is a one-element array so that
 * task can set the flag in place where the dialog code sees it. isVideo and hasMultiple pick the
 * status message, and a non-null host enables offering a received video as wallpaper.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrivio.launcher.WallpaperActivity;

/**
 * UI references of the receive dialog, used by the upload server to report a finished upload.
 */
public final class DownloadProgressHolder {
  public final Dialog dialog;
  public final Activity activity;
  public final ProgressBar progressBar;
  public final TextView statusView;
  public final boolean[] finished;
  public final boolean isVideo;
  public final boolean hasMultiple;
  public final MultiCallback host;

  public DownloadProgressHolder( Dialog dialog,  WallpaperActivity wallpaperActivity,  ProgressBar progressBar,  TextView statusView,  boolean[] finished,  boolean isVideo,  boolean hasMultiple,  MultiCallback host) {
    this.dialog = dialog;
    this.activity = wallpaperActivity;
    this.progressBar = progressBar;
    this.statusView = statusView;
    this.finished = finished;
    this.isVideo = isVideo;
    this.hasMultiple = hasMultiple;
    this.host = host;
  }
}
