/*
 * Handles the group buttons of the channel picker, chosen by action: 3 opens the group's channel
 * dialog from the picker's group list, and the dialog's three group-level buttons use 0, which
 * picks the group's first ten channels, 1, which selects all of them, and any other value, which
 * clears all of them. Each of these three walks the group's items alongside the buttons list, so
 * button j must belong to item j. It updates the activity's selectedIds and each button's label
 * and style, then saves through saveChannels(false). The auto-top-10 setting ties the group
 * title to action 0; the other actions clear it when it names this group and restyle bigBtn as
 * off.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.ChannelPickerActivity;

import java.util.ArrayList;
import java.util.List;

public final class ChannelClickListener implements View.OnClickListener {
    public final int action;
    public final ChannelPickerActivity activity;
    public final MediaGroup group;
    public final List buttons;
    public final Button bigBtn;

    public ChannelClickListener(ChannelPickerActivity activity, MediaGroup pkg, ArrayList rowBtns, Button bigBtn, int action) {
        this.action = action;
        this.activity = activity;
        this.group = pkg;
        this.buttons = rowBtns;
        this.bigBtn = bigBtn;
    }

    @Override
    public final void onClick(View v) {
        List list = this.buttons;
        Button button = this.bigBtn;
        ChannelPickerActivity channelPickerActivity = this.activity;
        MediaGroup mediaGroup = this.group;
        switch (this.action) {
            case 0:
                // The selection is capped at ten; e.g. a group of 25 selects indices 0–9 and
                // deselects 10–24, while a group of 4 selects all four, and the toast reports that
                // count.
                int topN = Math.min(10, mediaGroup.items.size());
                for (int j = 0; j < mediaGroup.items.size(); j++) {
                    Channel channel = (Channel) mediaGroup.items.get(j);
                    boolean inTop = j < topN;
                    if (inTop) {
                        channelPickerActivity.selectedIds.add(channel.id);
                    } else {
                        channelPickerActivity.selectedIds.remove(channel.id);
                    }
                    Button b = (Button) list.get(j);
                    b.setText(ChannelPickerActivity.formatChannelLabel(channel, inTop));
                    ChannelPickerActivity.styleButton(b, inTop, b.isFocused());
                }
                // Records this group as the auto-top-10 group, stores today's date key under
                // "channels_top10_day", and marks bigBtn as on.
                channelPickerActivity.settings.setChannelsAutoTop10Pkg(mediaGroup.title);
                LauncherPrefs launcherPrefs = channelPickerActivity.settings;
                int dateKeyFromCalendar = LauncherPrefs.dateKeyFromCalendar();
                launcherPrefs.prefs.edit().putInt("channels_top10_day", dateKeyFromCalendar).apply();
                ChannelPickerActivity.styleButton(button, true, button.isFocused());
                channelPickerActivity.saveChannels(false);
                AppUtils.showToast(channelPickerActivity, "Đã chọn " + topN + " kênh đầu (tự cập nhật mỗi ngày)");
                break;
            case 3:
                channelPickerActivity.showGroupDialog(mediaGroup);
                break;
            case 1:
                for (int i = 0; i < mediaGroup.items.size(); i++) {
                    Channel channel = (Channel) mediaGroup.items.get(i);
                    channelPickerActivity.selectedIds.add(channel.id);
                    Button b = (Button) list.get(i);
                    b.setText(ChannelPickerActivity.formatChannelLabel(channel, true));
                    ChannelPickerActivity.styleButton(b, true, b.isFocused());
                }
                String str2 = channelPickerActivity.settings.getChannelsAutoTop10Pkg();
                String str3 = mediaGroup.title;
                // Comparing from the group title means a null setting cannot throw here; the
                // setting is cleared and bigBtn turned off only when the setting names this group.
                if (str3.equals(str2)) {
                    channelPickerActivity.settings.setChannelsAutoTop10Pkg("");
                    ChannelPickerActivity.styleButton(button, false, button.isFocused());
                }
                channelPickerActivity.saveChannels(false);
                break;
            default:
                // Any action other than 0 or 1 deselects every channel in the group.
                for (int k = 0; k < mediaGroup.items.size(); k++) {
                    Channel channel = (Channel) mediaGroup.items.get(k);
                    channelPickerActivity.selectedIds.remove(channel.id);
                    Button b = (Button) list.get(k);
                    b.setText(ChannelPickerActivity.formatChannelLabel(channel, false));
                    ChannelPickerActivity.styleButton(b, false, b.isFocused());
                }
                String str4 = channelPickerActivity.settings.getChannelsAutoTop10Pkg();
                String str5 = mediaGroup.title;
                if (str5.equals(str4)) {
                    channelPickerActivity.settings.setChannelsAutoTop10Pkg("");
                    ChannelPickerActivity.styleButton(button, false, button.isFocused());
                }
                channelPickerActivity.saveChannels(false);
                break;
        }
    }
}
