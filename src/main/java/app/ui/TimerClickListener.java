/*
 * Start/pause button of the countdown timer in the world clock dialog. Starting sets the deadline
 * from the chosen length and posts the ticking ActionRunnable2 (code 16) on TonePlayer's handler,
 * which rings when the time is up; pausing keeps the time left as the new length. refresh[0] then
 * redraws the time left and the button label.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

public final class TimerClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Runnable[] refresh;

    public TimerClickListener(Activity activity, Runnable[] refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void onClick(View view) {
        if (TonePlayer.timerActive) {
            TonePlayer.durationMillis = TonePlayer.remainingMillis();
            TonePlayer.timerActive = false;
            TonePlayer.cancelStop();
        } else if (TonePlayer.durationMillis <= 0) {
            AppUtils.showToast(activity, "Hãy chọn số phút cần hẹn giờ");
        } else {
            // A chime still ringing from the last countdown stops when a new one starts.
            TonePlayer.stopTone();
            TonePlayer.cancelStop();
            TonePlayer.deadlineMillis = System.currentTimeMillis() + TonePlayer.durationMillis;
            TonePlayer.timerActive = true;
            TonePlayer.stopTask = new ActionRunnable2(activity.getApplicationContext(), (Object) activity, 16);
            TonePlayer.mainHandler.post(TonePlayer.stopTask);
        }
        refresh[0].run();
    }
}
