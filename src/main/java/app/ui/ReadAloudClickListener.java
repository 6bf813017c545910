/*
 * Toggles reading a list aloud through TtsPlayer, keeping the shared playing flag, button label
 * and status text in step.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ReadAloudClickListener implements View.OnClickListener {
    public final TtsPlayer player;
    public final boolean[] playing;
    public final Button button;
    public final TextView statusText;
    public final List list;
    public final PlaybackCallback callback;

    public ReadAloudClickListener(TtsPlayer player, boolean[] playing, Button button,
            TextView statusText, ArrayList list, ReadingController callback) {
        this.player = player;
        this.playing = playing;
        this.button = button;
        this.statusText = statusText;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (player.active) {
            player.stopPlayback();
            playing[0] = false;
            button.setText("🔊 Đọc");
            statusText.setText("Đã tạm dừng");
        } else {
            playing[0] = true;
            // The resume index is clamped. -1 becomes 0, and an index at or past the end restarts
            // from 0: index 5 with 5 items starts again at 0. The player is shared with the other
            // readers, so its index counts only while its queue still holds this list.
            int start = player.queue.equals(list) ? Math.max(0, player.currentIndex) : 0;
            if (start >= list.size()) start = 0;
            // A copy of the list is passed, so later changes to list do not alter the running
            // playback.
            player.speakList(new ArrayList(list), start, callback);
            button.setText("⏸ Tạm dừng");
            statusText.setText("Đang đọc…");
        }
    }
}
