/*
 * Runtime-permission helpers. Each check returns the platform result, 0
 * (PackageManager.PERMISSION_GRANTED) when granted and -1 when not, and is 0 below API 23, where
 * permissions are granted at install. requestPermissions picks the request code each screen's
 * onRequestPermissionsResult waits for: 9401 for the microphone (voice search), 71 for the media
 * picker, and 43 for the home screen's first-run request.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;

import com.velrivio.launcher.MediaImagePickerActivity;

import java.util.Arrays;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    private static int check(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) return 0;
        return context.checkSelfPermission(permission);
    }

    public static int checkReadExternalStorage(Context context) { return check(context, Manifest.permission.READ_EXTERNAL_STORAGE); }
    public static int checkWriteExternalStorage(Context context) { return check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE); }
    public static int checkReadMediaImages(Context context) { return check(context, "android.permission.READ_MEDIA_IMAGES"); }
    public static int checkReadMediaVideo(Context context) { return check(context, "android.permission.READ_MEDIA_VIDEO"); }
    public static int checkPostNotifications(Context context) { return check(context, "android.permission.POST_NOTIFICATIONS"); }
    public static int checkFineLocation(Context context) { return check(context, Manifest.permission.ACCESS_FINE_LOCATION); }
    public static int checkCoarseLocation(Context context) { return check(context, Manifest.permission.ACCESS_COARSE_LOCATION); }
    public static int checkReadTvListings(Context context) { return check(context, "android.permission.READ_TV_LISTINGS"); }

    /** Microphone permission for voice search. */
    public static int checkPermission(Context context) { return check(context, Manifest.permission.RECORD_AUDIO); }

    /** 0 when either fine or coarse location is granted. */
    public static int checkLocationPermission(Context context) {
        return checkFineLocation(context) == 0 ? 0 : checkCoarseLocation(context);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23 || permissions == null || permissions.length == 0) return;
        int requestCode = activity instanceof MediaImagePickerActivity ? 71
                : Arrays.asList(permissions).contains(Manifest.permission.RECORD_AUDIO) ? 9401 : 43;
        activity.requestPermissions(permissions, requestCode);
    }

    /** Playback settings for read-aloud audio: a little faster than the cloud voice's slow pace, same pitch. */
    public static PlaybackParams adjustParams(PlaybackParams params) {
        return params.setSpeed(1.1f).setPitch(1.0f);
    }
}
