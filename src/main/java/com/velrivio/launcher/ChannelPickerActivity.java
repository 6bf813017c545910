/*
 * Builds the TV channel picker, with a live DockView preview on the left and a scrolling column on
 * the right: show or hide channels on the home screen, put them inside the dock or in a separate
 * row, the height of that row, and one button per channel group from AppUtils.listTvChannels. A
 * group button opens a dialog with a button per channel and three group actions (daily top 10,
 * select all, clear all). Every toggle goes straight to the dock list through saveChannels(false),
 * which replaces the channel entries of the dock the way HomeActivity.applyTopChannels does; the
 * display options are written by saveChannels(true), which also closes the screen. onBackPressed
 * asks before dropping unsaved display options.
 */
package com.velrivio.launcher;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.ui.AppUtils;
import app.ui.Channel;
import app.ui.ChannelClickListener;
import app.ui.ChannelFocusListener;
import app.ui.ChannelFocusListener2;
import app.ui.ChannelPickerClickListener;
import app.ui.ChannelPickerFocusListener;
import app.ui.ChannelPickerRunnable;
import app.ui.DialogSizeListener;
import app.ui.DismissHandler;
import app.ui.HomeFocusListener2;
import app.ui.LauncherPrefs;
import app.ui.MediaGroup;
import app.ui.NameEntry;
import app.ui.TaskbarSaveAction;
import app.ui.UiHelper;
import app.ui.WindowHelper;

/**
 * Màn hình chọn kênh TV cho thanh dock, với bản xem trước trực tiếp bên trái.
 */
public class ChannelPickerActivity extends StyleScreenActivity {

    public LauncherPrefs settings;
    /** Channel.id of every channel that is in the dock. */
    public final HashSet<String> selectedIds = new HashSet<>();
    /** Channel groups (MediaGroup, items = Channel) read once in onCreate. */
    public List groups;

    // Display options, loaded from prefs in onCreate and written by saveChannels(true).
    public int rowOffset;
    public boolean channelsShown, separateRow;

    public Button upButton, downButton, showButton, hideButton, dockButton, rowButton, saveButton;
    public TextView offsetView;
    /** Holds one button per channel group, rebuilt by populateApps. */
    public LinearLayout groupList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.wrapActivityCallback(this);
        settings = LauncherPrefs.getInstance(this);
        rowOffset = settings.getChannelsRowOffset();
        channelsShown = !settings.isChannelsHidden();
        separateRow = settings.isChannelsSeparateRow();

        groups = AppUtils.listTvChannels(this);
        if (groups == null) groups = new ArrayList();
        // A channel counts as chosen when the dock holds an entry with its URI.
        HashSet<String> inDock = new HashSet<>();
        for (NameEntry entry : settings.getDock()) {
            if (HomeActivity.isChannelItem(entry)) inDock.add(entry.label);
        }
        for (Object g : groups) {
            for (Object o : ((MediaGroup) g).items) {
                Channel channel = (Channel) o;
                if (inDock.contains(channel.uri)) selectedIds.add(channel.id);
            }
        }

        LinearLayout right = createColumn();

        LinearLayout showCard = createCard();
        showCard.addView(createLabel("Kênh trên màn hình chính"));
        showButton = createControl("Hiện", 2);
        hideButton = createControl("Ẩn", 3);
        showCard.addView(createRow(showButton, hideButton));
        right.addView(showCard);

        LinearLayout placeCard = createCard();
        placeCard.addView(createLabel("Vị trí kênh"));
        dockButton = createControl("Trong thanh dock", 4);
        rowButton = createControl("Hàng riêng", 5);
        placeCard.addView(createRow(dockButton, rowButton));
        right.addView(placeCard);

        LinearLayout offsetCard = createCard();
        LinearLayout offsetRow = new LinearLayout(this);
        offsetRow.setOrientation(LinearLayout.HORIZONTAL);
        offsetRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView offsetLabel = createLabel("Độ cao hàng kênh");
        offsetLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        offsetRow.addView(offsetLabel);
        downButton = createStepButton("\u2212", new ChannelPickerClickListener(this, 6));
        upButton = createStepButton("+", new ChannelPickerClickListener(this, 0));
        downButton.setOnFocusChangeListener(new ChannelPickerFocusListener(this, 1));
        upButton.setOnFocusChangeListener(new ChannelPickerFocusListener(this, 0));
        offsetView = new TextView(this);
        offsetView.setTextColor(0xFFFFFFFF);
        offsetView.setTextSize(AppUtils.uiScale(this) * 15.0F);
        offsetView.setGravity(Gravity.CENTER);
        offsetView.setMinWidth(AppUtils.scaledDp(this, 72F));
        offsetRow.addView(downButton);
        offsetRow.addView(offsetView);
        offsetRow.addView(upButton);
        offsetCard.addView(offsetRow);
        right.addView(offsetCard);

        LinearLayout groupCard = createCard();
        groupCard.addView(createLabel("Nhóm kênh"));
        groupList = new LinearLayout(this);
        groupList.setOrientation(LinearLayout.VERTICAL);
        groupCard.addView(groupList);
        right.addView(groupCard);

        Button save = new Button(this);
        save.setText("Lưu");
        save.setAllCaps(false);
        save.setTextSize(AppUtils.uiScale(this) * 15.0F);
        save.setTextColor(0xFFFFFFFF);
        save.setMinHeight(AppUtils.scaledDp(this, 44F));
        save.setPadding(AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F), AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F));
        save.setFocusable(true);
        UiHelper.styleButton(save, true, false, 12F);
        save.setOnFocusChangeListener(new ChannelFocusListener(this, save, true, 1));
        save.setOnClickListener(new ChannelPickerClickListener(this, 1));
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(-1, -2);
        saveParams.topMargin = AppUtils.dpToPx(this, 6F);
        saveButton = save;
        right.addView(save, saveParams);

        showScreen("Danh sách kênh",
                "Chọn kênh TV đưa lên màn hình chính và cách hiển thị — thay đổi hiển thị trực tiếp bên trái", right);
        showButton.post(new ChannelPickerRunnable(this, 0));
        populateApps();
        refreshControls();
    }

    // --- Views ---

    /** One of the four display toggles; code is both its click code and its focus index. */
    public final Button createControl(String text, int code) {
        Button button = createButton(text, new ChannelPickerClickListener(this, code));
        button.setOnFocusChangeListener(new ChannelPickerFocusListener(this, code));
        return button;
    }

    // --- Styles ---

    public static void styleButton(Button b, boolean selected, boolean focused) {
        UiHelper.styleButton(b, selected, focused, 10F);
    }

    /** Channel name, with "✓ " in front when it is chosen. */
    public static String formatChannelLabel(Channel channel, boolean selected) {
        return (selected ? "✓ " : "") + channel.name;
    }

    // --- Refresh ---

    /** Rewrites the marks, styles and offset label of the display controls, then the preview. */
    public final void refreshControls() {
        showButton.setText((channelsShown ? "✓ " : "") + "Hiện");
        hideButton.setText((channelsShown ? "" : "✓ ") + "Ẩn");
        dockButton.setText((separateRow ? "" : "✓ ") + "Trong thanh dock");
        rowButton.setText((separateRow ? "✓ " : "") + "Hàng riêng");
        styleButton(showButton, channelsShown, showButton.isFocused());
        styleButton(hideButton, !channelsShown, hideButton.isFocused());
        styleButton(dockButton, !separateRow, dockButton.isFocused());
        styleButton(rowButton, separateRow, rowButton.isFocused());
        styleButton(upButton, false, upButton.isFocused());
        styleButton(downButton, false, downButton.isFocused());
        offsetView.setText((rowOffset > 0 ? "+" : "") + rowOffset + " dp");
        updatePreview();
    }

    /** Rebuilds one button per channel group, showing how many of its channels are chosen. */
    public final void populateApps() {
        // The group button that had focus gets it back after the rebuild.
        int focused = groupList.indexOfChild(groupList.getFocusedChild());
        groupList.removeAllViews();
        String autoGroup = settings.getChannelsAutoTop10Pkg();
        for (Object g : groups) {
            MediaGroup group = (MediaGroup) g;
            if (group.items.isEmpty()) continue;
            int chosen = 0;
            for (Object o : group.items) {
                if (selectedIds.contains(((Channel) o).id)) chosen++;
            }
            boolean auto = group.title.equals(autoGroup);
            Button button = createButton(group.title + " · " + chosen + "/" + group.items.size() + " kênh"
                    + (auto ? " · Top 10 tự động" : ""), null);
            button.setOnClickListener(new ChannelClickListener(this, group, null, null, 3));
            button.setOnFocusChangeListener(new HomeFocusListener2(this, button, group, 1));
            styleButton(button, auto, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = AppUtils.dpToPx(this, 6F);
            groupList.addView(button, params);
        }
        if (groupList.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText("Chưa tìm thấy kênh TV nào. Hãy cài ứng dụng xem truyền hình có danh sách kênh.");
            empty.setTextColor(0x99FFFFFF);
            empty.setTextSize(13);
            empty.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
            groupList.addView(empty);
        } else if (focused >= 0) {
            groupList.getChildAt(Math.min(focused, groupList.getChildCount() - 1)).requestFocus();
        }
    }

    /** Shows the dock's channel entries with the draft display options in the preview. */
    public final void updatePreview() {
        ArrayList channels = new ArrayList();
        for (NameEntry entry : settings.getDock()) {
            if (HomeActivity.isChannelItem(entry)) channels.add(entry);
        }
        preview.rebuildDockItems(channelsShown, separateRow, rowOffset, channels);
        preview.setFooterText(!channelsShown ? "Kênh đang ẩn"
                : channels.size() + " kênh · " + (separateRow ? "Hàng riêng" : "Trong thanh dock"));
    }

    /** Dialog with the channels of one group: top 10, select all, clear all, then one button each. */
    public final void showGroupDialog(MediaGroup group) {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtils.dpToPx(this, 16F);
        list.setPadding(pad, AppUtils.dpToPx(this, 8F), pad, AppUtils.dpToPx(this, 8F));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);

        Button bigBtn = createButton("\u2b50 Top 10 tự động mỗi ngày", null);
        Button allBtn = createButton("Chọn tất cả", null);
        Button noneBtn = createButton("Bỏ chọn tất cả", null);
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bigParams = new LinearLayout.LayoutParams(0, -2, 1.4f);
        bigParams.setMarginEnd(AppUtils.dpToPx(this, 8F));
        header.addView(bigBtn, bigParams);
        LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(0, -2, 1f);
        allParams.setMarginEnd(AppUtils.dpToPx(this, 8F));
        header.addView(allBtn, allParams);
        header.addView(noneBtn, new LinearLayout.LayoutParams(0, -2, 1f));
        list.addView(header);

        ArrayList<Button> rowBtns = new ArrayList<>();
        LinearLayout row = null;
        for (int i = 0; i < group.items.size(); i++) {
            Channel channel = (Channel) group.items.get(i);
            boolean selected = selectedIds.contains(channel.id);
            Button button = createButton(formatChannelLabel(channel, selected), null);
            button.setOnClickListener(new TaskbarSaveAction(this, channel, button, group, 2));
            button.setOnFocusChangeListener(new HomeFocusListener2(this, button, channel, 0));
            styleButton(button, selected, false);
            rowBtns.add(button);
            if (i % 2 == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
                list.addView(row);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1f);
            if (i % 2 == 0) params.setMarginEnd(AppUtils.dpToPx(this, 8F));
            row.addView(button, params);
        }
        if (group.items.size() % 2 == 1) {
            row.addView(new android.view.View(this), new LinearLayout.LayoutParams(0, 0, 1f));
        }

        bigBtn.setOnClickListener(new ChannelClickListener(this, group, rowBtns, bigBtn, 0));
        bigBtn.setOnFocusChangeListener(new HomeFocusListener2(this, bigBtn, group, 1));
        styleButton(bigBtn, group.title.equals(settings.getChannelsAutoTop10Pkg()), false);
        allBtn.setOnClickListener(new ChannelClickListener(this, group, rowBtns, bigBtn, 1));
        allBtn.setOnFocusChangeListener(new ChannelFocusListener2(this, allBtn, 0));
        styleButton(allBtn, false, false);
        noneBtn.setOnClickListener(new ChannelClickListener(this, group, rowBtns, bigBtn, 2));
        noneBtn.setOnFocusChangeListener(new ChannelFocusListener2(this, noneBtn, 1));
        styleButton(noneBtn, false, false);

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(group.title).setView(scroll)
                .setNegativeButton("Đóng", null).create();
        dialog.setOnShowListener(new DialogSizeListener(this, dialog, bigBtn));
        dialog.setOnDismissListener(new DismissHandler(this, 2));
        dialog.show();
    }

    /**
     * Writes the chosen channels into the dock: entries that are not channels stay in order, the
     * chosen channels follow in group order, and dock channels no group lists any more are kept.
     * With finish set it also writes the display options, shows a toast and closes the screen.
     */
    public final void saveChannels(boolean finish) {
        HashSet<String> known = new HashSet<>();
        for (Object g : groups) {
            for (Object o : ((MediaGroup) g).items) known.add(((Channel) o).uri);
        }
        ArrayList<NameEntry> entries = new ArrayList<>();
        for (NameEntry entry : settings.getDock()) {
            if (!HomeActivity.isChannelItem(entry) || !known.contains(entry.label)) entries.add(entry);
        }
        HashSet<String> added = new HashSet<>();
        for (Object g : groups) {
            for (Object o : ((MediaGroup) g).items) {
                Channel channel = (Channel) o;
                if (selectedIds.contains(channel.id) && added.add(channel.uri)) {
                    entries.add(new NameEntry(channel.packageName, "", channel.name, channel.logoUrl, channel.uri));
                }
            }
        }
        settings.saveDock(entries);
        if (!finish) return;
        settings.prefs.edit()
                .putBoolean("channels_hidden", !channelsShown)
                .putBoolean("channels_separate_row", separateRow)
                .putInt("channels_row_offset", Math.max(-12, Math.min(180, rowOffset)))
                .apply();
        AppUtils.showToast(this, "Đã lưu danh sách kênh");
        finish();
    }

    @Override
    public final void onBackPressed() {
        boolean hasChanges = rowOffset != settings.getChannelsRowOffset()
                || channelsShown == settings.isChannelsHidden()
                || separateRow != settings.isChannelsSeparateRow();
        if (hasChanges) {
            AppUtils.showUnsavedChangesDialog(this, new ChannelPickerRunnable(this, 1));
            return;
        }
        super.onBackPressed();
    }
}
