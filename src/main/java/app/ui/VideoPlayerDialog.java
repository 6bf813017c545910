/*
 * Full-screen dialog that turns remote-control keys into video player actions. Its state lives in
 * one-element arrays (playing, selected, controlsVisible) and runnable slots (onSelect, hideTasks)
 * shared with whoever builds the dialog. Their contents can change after construction, so every
 * key reads the current element. Media keys are handled first, whether or not the on-screen
 * controls are showing. With controls hidden, arrow and center keys seek, toggle or switch items.
 * With controls shown, each key restarts the auto-hide timer and normal focus navigation runs
 * among the seven control buttons.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public final class VideoPlayerDialog extends Dialog {
    public final int[] selected;
    public final boolean[] playing;
    public final VideoView videoView;
    public final Button playButton;
    public final Runnable onAction;
    public final List items;
    public final Runnable[] onSelect;
    public final boolean[] controlsVisible;
    public final Runnable onHide;
    public final Handler handler;
    public final Runnable[] hideTasks;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final Button fifthButton;
    public final Button sixthButton;

    public VideoPlayerDialog(Context context, boolean[] playing, VideoView videoView,
                             Button playButton, AutoHideRunnable onAction, ArrayList items,
                             int[] selected, Runnable[] onSelect, boolean[] controlsVisible,
                             MultiActionRunnable onHide, Handler handler, Runnable[] hideTasks,
                             Button firstButton, Button secondButton, Button thirdButton,
                             Button fourthButton, Button fifthButton, Button sixthButton) {
        // The fullscreen no-title theme makes the dialog cover the whole screen like a player.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.playing = playing;
        this.videoView = videoView;
        this.playButton = playButton;
        this.onAction = onAction;
        this.items = items;
        this.selected = selected;
        this.onSelect = onSelect;
        this.controlsVisible = controlsVisible;
        this.onHide = onHide;
        this.handler = handler;
        this.hideTasks = hideTasks;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.sixthButton = sixthButton;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Key-up events always go to the default dispatch, so each press acts on its down event
        // only; auto-repeat down events act again.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            // Playback keys need playing[0]. While it is false they fall through to the visibility
            // logic further down.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && playing[0]) {
                AppUtils.toggleVideoPlayback(this.videoView, this.playButton);
                // Every handled playback key ends by running onAction, and the key is consumed.
                this.onAction.run();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY && playing[0]) {
                // If start throws, the label stays as it was, but onAction still runs and the key
                // is still consumed.
                try {
                    this.videoView.start();
                    this.playButton.setText("⏸ Tạm dừng");
                } catch (Exception ignored) {
                }
                this.onAction.run();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE && playing[0]) {
                try {
                    this.videoView.pause();
                    this.playButton.setText("▶ Phát");
                } catch (Exception ignored) {
                }
                this.onAction.run();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND && playing[0]) {
                // Seeks move in fixed 10000 ms steps: at 25 s, rewind asks seekVideoBy for 15 s.
                // Any clamping is left to seekVideoBy.
                AppUtils.seekVideoBy(this.videoView, -10000);
                this.onAction.run();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && playing[0]) {
                AppUtils.seekVideoBy(this.videoView, 10000);
                this.onAction.run();
                return true;
            }
            // Previous and next only shift the shared index and run onSelect[0], and only when
            // there is more than one item. No wrapping happens here, so index 0 becomes -1 before
            // onSelect runs.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && this.items.size() > 1) {
                this.selected[0]--;
                this.onSelect[0].run();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT && this.items.size() > 1) {
                this.selected[0]++;
                this.onSelect[0].run();
                return true;
            }
            // With controls hidden, every key-down is consumed. Keys not matched below fall
            // through to onAction and then onHide, and none reach the default dispatch.
            if (!this.controlsVisible[0]) {
                if (playing[0]) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        AppUtils.seekVideoBy(this.videoView, -10000);
                        this.onAction.run();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        AppUtils.seekVideoBy(this.videoView, 10000);
                        this.onAction.run();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        AppUtils.toggleVideoPlayback(this.videoView, this.playButton);
                        this.onAction.run();
                        return true;
                    }
                } else {
                    // When nothing is playing, left and right browse items instead of seeking.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && this.items.size() > 1) {
                        this.selected[0]--;
                        this.onSelect[0].run();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && this.items.size() > 1) {
                        this.selected[0]++;
                        this.onSelect[0].run();
                        return true;
                    }
                }
                this.onAction.run();
                this.onHide.run();
                return true;
            }
            // With controls shown, removing and reposting hideTasks[0] restarts its 4500 ms
            // countdown, so it fires 4.5 s after the latest key press.
            this.handler.removeCallbacks(this.hideTasks[0]);
            this.handler.postDelayed(this.hideTasks[0], 4500L);
            View currentFocus = getCurrentFocus();
            // If focus is missing, hidden or on a view other than the seven control buttons,
            // onHide runs. Arrow keys are then swallowed so focus cannot jump to an unrelated
            // view; other keys go on to the default dispatch.
            if (currentFocus == null || currentFocus.getVisibility() != View.VISIBLE
                    || (currentFocus != this.firstButton && currentFocus != this.secondButton
                    && currentFocus != this.thirdButton && currentFocus != this.playButton
                    && currentFocus != this.fourthButton && currentFocus != this.fifthButton
                    && currentFocus != this.sixthButton)) {
                this.onHide.run();
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }
}
