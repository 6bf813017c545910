/*
 * Invisible voice-search trampoline that opens the voice panel, which later closes it, in onCreate and
 * onNewIntent. The permission and activity-result callbacks pass the voice flow to
 * VoiceCommandHelper. Request 9401 is the permission round-trip: if granted, it starts voice
 * search with a FinishVoiceSearchTask bound to this activity; if denied, it shows a microphone
 * toast and closes. Request 9402 is forwarded to VoiceCommandHelper.onVoiceResult before closing.
 * onDestroy always dismisses the helper's voice UI so that UI does not outlive the activity.
 */
package com.velrivio.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.ui.AppUtils;
import app.ui.FinishVoiceSearchTask;
import app.ui.LauncherPrefs;
import app.ui.VoiceCommandHelper;

public class VoiceSearchActivity extends Activity {

    // Swallow search and voice keys; on release, post the pending voice action.
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_ASSIST:
            case KeyEvent.KEYCODE_VOICE_ASSIST:
                // Only the key release posts the pending action, so one press posts it once;
                // returning true for both down and up keeps these keys away from the rest of the
                // system.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Runnable pending = VoiceCommandHelper.pendingTask;
                    if (pending != null) {
                        VoiceCommandHelper.mainHandler.post(pending);
                    }
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        LauncherPrefs.getInstance(this);
        VoiceCommandHelper.startVoiceSearch(this, new FinishVoiceSearchTask(this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so any later getIntent call sees it rather than the one that
        // created the activity.
        setIntent(intent);
        LauncherPrefs.getInstance(this);
        if (VoiceCommandHelper.voiceDialog == null) VoiceCommandHelper.startVoiceSearch(this, new FinishVoiceSearchTask(this));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9401) {
            // An empty or null result array, which happens when the request is cancelled, takes
            // the deny path.
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                VoiceCommandHelper.startVoiceSearch(this, new FinishVoiceSearchTask(this));
            } else {
                // Deny path — tell the user the mic is off, then close.
                AppUtils.showToast(this, "Cần cấp quyền Micro để tìm kiếm giọng nói");
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored and leave the activity open.
        if (requestCode != 9402) return;
        VoiceCommandHelper.onVoiceResult(this, requestCode, resultCode, data);
        // Finishes only if the helper has not already done so, which avoids a second finish and
        // transition override.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onDestroy() {
        VoiceCommandHelper.dismissVoiceUi();
        super.onDestroy();
    }
}
