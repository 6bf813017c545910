/*
 * Dispatches a click to one of several launcher actions picked by the action index: toggling the
 * on-screen cursor, showing the phone-to-TV URL QR dialog, toggling a channel pick, opening a
 * folder, rotating an image, saving taskbar settings, and showing the weather location picker and
 * its manual coordinates dialog. Each case reads its inputs from the untyped host and data slots
 * and casts them to the types it expects, so whoever builds the listener must fill the slots in
 * the order that case reads them. One-element arrays passed in those slots act as mutable cells
 * shared with the creator, so a click can update a flag, a bitmap or a path that the creator reads
 * later. The weather picker leads into the coordinates dialog by creating a new listener with
 * action 7, which lands in the default branch.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivio.launcher.ChannelPickerActivity;
import com.velrivio.launcher.R;
import com.velrivio.launcher.SettingsActivity;

import java.io.File;
import java.io.Serializable;
import java.net.ServerSocket;
import java.util.Locale;

// Click listener whose behaviour is selected by the action index.
public final class TaskbarSaveAction implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Values 0 to 6 have their own case, and every other value runs
     * the default branch, including the 7 set by the four-argument constructor.
     */
    public final int action;
    /**
     * Usually the Activity that dialogs and toasts attach to, but case 4 casts it to a Runnable
     * and calls it after rotating.
     */
    public final Object host;
    /**
     * Case-specific inputs. Their types are fixed only by the cast in the case that reads them, so
     * a slot holding the wrong type fails with ClassCastException at click time.
     */
    public final Object data;
    public final Object data2;
    public final Object data3;

    /**
     * Builds a listener with an Activity host. The slot names fit case 0, where data is the cursor
     * flag cell, data2 the CursorView and data3 the WebView, but other cases reuse the same slots
     * for other types.
     */
    public TaskbarSaveAction(Activity activity, Object state, Object cursor, Object webView, int action) {
        this.action = action;
        this.host = activity;
        this.data = state;
        this.data2 = cursor;
        this.data3 = webView;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            // Toggles the on-screen mouse cursor over the web view.
            case 0: {
                Activity activity = (Activity) this.host;
                boolean[] state = (boolean[]) this.data;
                // The flag lives in a one-element array, so the listener's creator sees the new
                // state too. It is flipped before show so that the cursor gets the new value.
                state[0] = !state[0];
                CursorView cursor = (CursorView) this.data2;
                WebView webView = (WebView) this.data3;
                cursor.show(webView.getWidth(), webView.getHeight(), state[0]);
                cursor.startPulse(true);
                if (state[0]) {
                    // Focus moves to the web view only when the cursor is switched on, so key
                    // events go to it while the cursor is active.
                    webView.requestFocus();
                }
                // The toast text follows the flag after the flip, so it reports the state the
                // cursor is now in.
                AppUtils.showToast(activity, state[0] ? "Đã bật con trỏ chuột" : "Đã tắt con trỏ chuột");
                return;
            }

            // Shows a QR code pointing to a local server where a phone can send a URL.
            case 1: {
                Activity activity = (Activity) this.host;
                // urlCallback is handed to the server, wrapped with the dialog in a
                // DismissingCallback. serverHolder starts empty and gets the server once it is
                // built, and the dismiss handler receives that same holder.
                MultiCallback urlCallback = new MultiCallback(this, 0);
                MultiCallback serverHolder = new MultiCallback(0);
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setGravity(Gravity.CENTER_HORIZONTAL);
                root.setBackgroundResource(R.drawable.dialog_glass_bg);
                int pad = AppUtils.dpToPx(activity, 24);
                root.setPadding(pad, AppUtils.dpToPx(activity, 18), pad, AppUtils.dpToPx(activity, 18));

                TextView title = new TextView(activity);
                ViewUtils.setTextStyle(title, "Nhập URL bằng điện thoại", Color.WHITE, 20);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                root.addView(title);

                TextView hint = new TextView(activity);
                hint.setText("Quét mã QR bằng điện thoại cùng Wi-Fi để gõ địa chỉ web hoặc từ khóa gửi thẳng lên TV.");
                hint.setTextColor(0xB3FFFFFF);
                hint.setTextSize(13);
                hint.setGravity(Gravity.CENTER);
                hint.setPadding(0, AppUtils.dpToPx(activity, 6), 0, AppUtils.dpToPx(activity, 12));
                root.addView(hint);

                ImageView qrImage = new ImageView(activity);
                qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                qrImage.setBackgroundColor(Color.WHITE);
                int qrPad = AppUtils.dpToPx(activity, 6);
                qrImage.setPadding(qrPad, qrPad, qrPad, qrPad);
                // The view is a 196 dp square and the bitmap is encoded at the same 196 dp.
                // FIT_CENTER shrinks it into the space left inside the 6 dp padding, about 184 dp.
                int qrSize = AppUtils.dpToPx(activity, 196);
                LinearLayout.LayoutParams qrLp = new LinearLayout.LayoutParams(qrSize, qrSize);
                qrImage.setLayoutParams(qrLp);
                root.addView(qrImage);

                TextView urlLabel = new TextView(activity);
                urlLabel.setTextColor(0xFFF2C25B);
                urlLabel.setTextSize(14);
                urlLabel.setPadding(0, AppUtils.dpToPx(activity, 10), 0, 0);
                root.addView(urlLabel);

                TextView statusLabel = new TextView(activity);
                statusLabel.setText("Đang chờ URL từ điện thoại...");
                statusLabel.setTextColor(0xCCFFFFFF);
                statusLabel.setTextSize(13);
                statusLabel.setPadding(0, AppUtils.dpToPx(activity, 6), 0, 0);
                root.addView(statusLabel);

                Button closeButton = AppUtils.createChipButton(activity, "Đóng");
                LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(-2, -2);
                closeLp.topMargin = AppUtils.dpToPx(activity, 14);
                closeButton.setLayoutParams(closeLp);
                root.addView(closeButton);

                // The dialog exists and has its content before the server is created, so the
                // server's callback can hold the dialog.
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(root);
                WindowHelper.wrapDialogCallback(dialog);
                HttpServer httpServer = new HttpServer(new DismissingCallback(activity, dialog, urlCallback));
                serverHolder.target = httpServer;

                // Prefer a private LAN address (192.168.x / 10.x), else the first other IPv4 address.
                String mobileUrl = null;
                String ip = AppUtils.findLanAddress();
                if (ip != null) {
                    try {
                        httpServer.serverSocket = new ServerSocket(0);
                        httpServer.running = true;
                        mobileUrl = "http://" + ip + ":" + httpServer.serverSocket.getLocalPort() + "/";
                        // The server is handed to an ActionTask on a separate thread named
                        // QrUrlServer, keeping that work off the UI thread that is building the
                        // dialog.
                        new Thread(new ActionTask(httpServer, 1), "QrUrlServer").start();
                    } catch (Exception e) {
                        // If the bind or the thread start throws, mobileUrl is cleared, so the
                        // dialog shows the no-network layout below.
                        mobileUrl = null;
                    }
                }

                // With no URL, from having no usable IPv4 address or a failed bind, the QR image
                // and URL label are hidden and the status line turns into a red error message.
                if (mobileUrl != null) {
                    urlLabel.setText(mobileUrl);
                    Bitmap bmp = QrCodeEncoder.encodeToBitmap(mobileUrl, AppUtils.dpToPx(activity, 196));
                    // A null bitmap from the encoder leaves the white square empty, while the URL
                    // text still shows.
                    if (bmp != null) qrImage.setImageBitmap(bmp);
                } else {
                    qrImage.setVisibility(View.GONE);
                    urlLabel.setVisibility(View.GONE);
                    statusLabel.setText("TV chưa kết nối Wi-Fi hoặc mạng LAN");
                    statusLabel.setTextColor(0xFFEF5350);
                }

                closeButton.setOnClickListener(new DismissDialogClickListener(dialog, 2));
                // Every way of dismissing the dialog, the close button or otherwise, reaches this
                // handler with the server holder.
                dialog.setOnDismissListener(new DismissHandler(serverHolder, 1));
                dialog.show();
                // Focus is requested in a posted runnable, which runs after show() returns, so the
                // close button can take focus for remote navigation.
                closeButton.post(new DialogFocusRunnable(dialog, closeButton, 0));
                return;
            }

            // Toggles a channel's selection in the channel picker.
            case 2: {
                ChannelPickerActivity activity = (ChannelPickerActivity) this.host;
                Channel channel = (Channel) this.data;
                // Membership of the channel id in selectedIds decides whether this click selects
                // or deselects.
                boolean selected = activity.selectedIds.contains(channel.id);
                if (selected) {
                    activity.selectedIds.remove(channel.id);
                    selected = false;
                } else {
                    activity.selectedIds.add(channel.id);
                    selected = true;
                }
                Button button = (Button) this.data2;
                button.setText(ChannelPickerActivity.formatChannelLabel(channel, selected));
                // The current focus state is passed in, so restyling after the toggle keeps the
                // focused look while the button still has focus.
                ChannelPickerActivity.styleButton(button, selected, button.isFocused());
                // A manual toggle in the group whose title equals the stored auto top-10 value
                // clears that setting to the empty string.
                if (((MediaGroup) this.data3).title.equals(activity.settings.getChannelsAutoTop10Pkg())) {
                    activity.settings.setChannelsAutoTop10Pkg("");
                }
                // The channel list is saved on every toggle, after the auto top-10 setting may
                // have been cleared.
                activity.saveChannels(false);
                return;
            }

            // Opens a folder, creating it first if needed.
            case 3: {
                Activity activity = (Activity) this.host;
                File path = (File) this.data;
                // The result of mkdirs is not checked directly. The exists test below catches a
                // failure, so a folder that could not be created ends in the error toast.
                if (path != null && !path.exists()) path.mkdirs();
                if (path != null && path.exists()) {
                    ((File[]) this.data2)[0] = path;
                    // The opened folder is written into the shared cell before the listener from
                    // the other cell runs, so that listener reads the new path.
                    Runnable listener = ((Runnable[]) this.data3)[0];
                    if (listener != null) listener.run();
                    return;
                }
                // Reached when the path is null or still missing after mkdirs.
                AppUtils.showToast(activity, "Không mở được thư mục");
                return;
            }

            // Rotates the shown image by 90 degrees.
            case 4: {
                Bitmap[] bitmaps = (Bitmap[]) this.data;
                // With no bitmap the angle is left alone, but the host runnable below still runs.
                if (bitmaps[0] != null) {
                    int[] rotationState = (int[]) this.data2;
                    // The angle cycles through 0, 90, 180, 270. For example, 270 + 90 = 360, which
                    // % 360 turns back into 0.
                    rotationState[0] = (rotationState[0] + 90) % 360;
                    Bitmap rotated = AppUtils.rotateBitmap(90, bitmaps[0]);
                    // The old bitmap is recycled only when a distinct new one came back, so a
                    // bitmap returned unchanged is never recycled while still shown.
                    if (rotated != null && rotated != bitmaps[0]) {
                        ((ImageView) this.data3).setImageBitmap(rotated);
                        // Recycling comes after setImageBitmap, so the view already holds the new
                        // bitmap when the old one's pixels are freed.
                        bitmaps[0].recycle();
                        bitmaps[0] = rotated;
                    }
                }
                ((Runnable) this.host).run();
                return;
            }

            // Saves the taskbar settings; state holds visible, glass background, then one flag per icon.
            case 5: {
                SettingsActivity activity = (SettingsActivity) this.host;
                Dialog dialog = (Dialog) this.data3;
                String[] iconIds = (String[]) this.data2;
                boolean[] state = (boolean[]) this.data;
                ViewUtils.putBoolean(activity.settings.prefs, "taskbar_visible", state[0]);
                ViewUtils.putBoolean(activity.settings.prefs, "taskbar_glass_bg", state[1]);
                // Icon i reads state[i + 2]. With 3 icon ids, state[2], state[3] and state[4] are
                // used, so state must hold at least 5 entries or the loop throws
                // ArrayIndexOutOfBoundsException.
                for (int index = 0; index < iconIds.length; index++) {
                    activity.settings.setTaskbarIcon(iconIds[index], state[index + 2]);
                }
                // Dismissal, the page rebuild and the toast all happen only after every value has
                // been written.
                dialog.dismiss();
                activity.rebuildPage();
                AppUtils.showToast(activity, "Đã lưu cài đặt Taskbar");
                return;
            }

            // Shows the weather location picker.
            case 6: {
                Activity activity = (Activity) this.host;
                LauncherPrefs prefs = (LauncherPrefs) this.data;
                // renderer wraps this listener in an ActionTask. The same instance goes to the
                // list builder, the search listener and the coordinates dialog.
                ActionTask renderer = new ActionTask(this, 23);
                // Skips building the dialog when the activity is finishing, since a dialog cannot
                // be attached to an activity that is going away.
                if (activity.isFinishing()) return;

                Dialog dialog = new Dialog(activity);
                WindowHelper.wrapDialogCallback(dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackground(UiHelper.createMenuBackground(activity));
                int pad = AppUtils.dpToPx(activity, 22);
                root.setPadding(pad, AppUtils.dpToPx(activity, 18), pad, AppUtils.dpToPx(activity, 18));
                // Sets a floor on the dialog width so the search row and the list don't shrink to
                // their content.
                root.setMinimumWidth(AppUtils.dpToPx(activity, 520));

                TextView title = new TextView(activity);
                title.setText("Chọn vị trí thời tiết");
                title.setTextColor(Color.WHITE);
                title.setTextSize(20);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 12));
                root.addView(title);

                LinearLayout searchRow = new LinearLayout(activity);
                searchRow.setOrientation(LinearLayout.HORIZONTAL);
                searchRow.setGravity(Gravity.CENTER_VERTICAL);
                searchRow.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 10));

                EditText searchBox = new EditText(activity);
                searchBox.setHint("Nhập tên tỉnh/thành phố (vd: Quy Nhon, Ha Noi)...");
                searchBox.setHintTextColor(0x88FFFFFF);
                searchBox.setTextColor(Color.WHITE);
                searchBox.setTextSize(15);
                searchBox.setSingleLine(true);
                GradientDrawable boxBg = new GradientDrawable();
                boxBg.setCornerRadius(AppUtils.dpToPx(activity, 10));
                boxBg.setColor(0x26FFFFFF);
                boxBg.setStroke(AppUtils.dpToPx(activity, 1), 0x55FFFFFF);
                searchBox.setBackground(boxBg);
                searchBox.setPadding(AppUtils.dpToPx(activity, 12), AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 12), AppUtils.dpToPx(activity, 8));
                // Width 0 with weight 1 lets the search box take all the row width that the search
                // button leaves.
                LinearLayout.LayoutParams editLp = new LinearLayout.LayoutParams(0, -2, 1);
                editLp.setMarginEnd(AppUtils.dpToPx(activity, 8));
                searchBox.setLayoutParams(editLp);

                View searchButton = AppUtils.createButton2(activity, "Tìm");
                searchButton.setLayoutParams(new LinearLayout.LayoutParams(-2, AppUtils.dpToPx(activity, 38)));
                searchRow.addView(searchBox);
                searchRow.addView(searchButton);
                root.addView(searchRow);

                ScrollView scroll = new ScrollView(activity);
                scroll.setVerticalScrollBarEnabled(false);
                scroll.setFocusable(false);
                // The list is capped at 240 dp tall and scrolls beyond that. The ScrollView itself
                // isn't focusable, so D-pad focus goes to views inside it.
                LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(-1, AppUtils.dpToPx(activity, 240));
                scroll.setLayoutParams(scrollLp);
                LinearLayout listLayout = new LinearLayout(activity);
                listLayout.setOrientation(LinearLayout.VERTICAL);
                scroll.addView(listLayout);
                root.addView(scroll);

                // Preset cities and their latitude/longitude pairs, index-aligned.
                String[] cityNames = {
                    "Hà Nội", "TP. Hồ Chí Minh", "Đà Nẵng", "Quy Nhơn, Gia Lai", "Nha Trang, Khánh Hòa",
                    "Hải Phòng", "Cần Thơ", "Huế", "Đà Lạt, Lâm Đồng", "Vinh, Nghệ An",
                    "Vũng Tàu", "Hạ Long, Quảng Ninh", "Buôn Ma Thuột", "Phú Quốc, An Giang", "Cà Mau"
                };
                // Row i holds the latitude and then the longitude for cityNames[i]. Both arrays
                // must keep the same order and length, 15 entries each.
                double[][] cityCoords = {
                    {21.0285, 105.8542}, {10.8231, 106.6297}, {16.0544, 108.2022}, {13.7820, 109.2197}, {12.2388, 109.1967},
                    {20.8449, 106.6881}, {10.0452, 105.7469}, {16.4637, 107.5909}, {11.9404, 108.4583}, {18.6796, 105.6813},
                    {10.3460, 107.0843}, {20.9599, 107.0425}, {12.6667, 108.0500}, {10.2899, 103.9840}, {9.1769, 105.1524}
                };
                // The builder is run once here, and the same builder and list layout are also
                // given to the search button's listener.
                LibraryBuilder listBuilder = new LibraryBuilder(listLayout, activity, dialog, prefs, renderer, cityNames, cityCoords);
                listBuilder.run();
                searchButton.setOnClickListener(new LocationClickListener(searchBox, listBuilder, listLayout, activity, dialog, prefs, renderer));

                LinearLayout actions = new LinearLayout(activity);
                actions.setOrientation(LinearLayout.HORIZONTAL);
                actions.setGravity(Gravity.END);
                actions.setPadding(0, AppUtils.dpToPx(activity, 12), 0, 0);

                View autoButton = AppUtils.createButton2(activity, "Nhập tọa độ");
                LinearLayout.LayoutParams autoLp = new LinearLayout.LayoutParams(-2, AppUtils.dpToPx(activity, 38));
                autoLp.setMarginEnd(AppUtils.dpToPx(activity, 10));
                autoButton.setLayoutParams(autoLp);
                // This four-argument constructor sets action 7, so the click runs the default
                // branch, which closes this picker and opens manual coordinate entry.
                autoButton.setOnClickListener(new TaskbarSaveAction(dialog, activity, prefs, renderer));

                View closeButton = AppUtils.createButton2(activity, "Đóng");
                closeButton.setLayoutParams(new LinearLayout.LayoutParams(-2, AppUtils.dpToPx(activity, 38)));
                closeButton.setOnClickListener(new DismissDialogClickListener(dialog, 11));

                actions.addView(autoButton);
                actions.addView(closeButton);
                root.addView(actions);

                dialog.setContentView(root);
                dialog.show();
                return;
            }

            // Closes the picker and shows the manual coordinates dialog.
            default: {
                ((Dialog) this.data).dismiss();
                Activity activity = (Activity) this.host;
                LauncherPrefs prefs = (LauncherPrefs) this.data2;
                // The renderer comes in from the constructor as an ActionTask, but here it is used
                // only as a Runnable and passed on to the save listener.
                Runnable renderer = (Runnable) this.data3;
                if (activity.isFinishing()) return;

                Dialog dialog = new Dialog(activity);
                WindowHelper.wrapDialogCallback(dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackground(UiHelper.createMenuBackground(activity));
                int pad = AppUtils.dpToPx(activity, 22);
                root.setPadding(pad, AppUtils.dpToPx(activity, 18), pad, AppUtils.dpToPx(activity, 18));
                root.setMinimumWidth(AppUtils.dpToPx(activity, 460));

                TextView title = new TextView(activity);
                title.setText("Nhập tọa độ thủ công");
                title.setTextColor(Color.WHITE);
                title.setTextSize(20);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 12));
                root.addView(title);

                EditText cityInput = AppUtils.createStyledEditText(activity, "Tên địa điểm (tùy chọn)", prefs.getCity());
                // Current values are prefilled with four decimals using Locale.US, so the
                // separator is always a dot whatever the device locale. For example, 10.82314
                // shows as 10.8231.
                EditText latInput = AppUtils.createStyledEditText(activity, "Vĩ độ (Latitude, vd: 10.8231)", String.format(Locale.US, "%.4f", prefs.getLat()));
                EditText lonInput = AppUtils.createStyledEditText(activity, "Kinh độ (Longitude, vd: 106.6297)", String.format(Locale.US, "%.4f", prefs.getLon()));
                // Signed decimal input also accepts negative values, such as southern latitudes or
                // western longitudes.
                latInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                lonInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                root.addView(AppUtils.createLabel(activity, "Tên địa điểm"));
                root.addView(cityInput);
                root.addView(AppUtils.createLabel(activity, "Vĩ độ (Latitude)"));
                root.addView(latInput);
                root.addView(AppUtils.createLabel(activity, "Kinh độ (Longitude)"));
                root.addView(lonInput);

                LinearLayout actions = new LinearLayout(activity);
                actions.setOrientation(LinearLayout.HORIZONTAL);
                actions.setGravity(Gravity.END);
                actions.setPadding(0, AppUtils.dpToPx(activity, 14), 0, 0);

                View saveButton = AppUtils.createButton2(activity, "Lưu tọa độ");
                LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(-2, AppUtils.dpToPx(activity, 38));
                saveLp.setMarginEnd(AppUtils.dpToPx(activity, 10));
                saveButton.setLayoutParams(saveLp);
                // The save listener gets the three fields, prefs, this dialog and the renderer.
                // Reading and checking the typed values is left to it.
                saveButton.setOnClickListener(new LocationClickListener(latInput, lonInput, activity, cityInput, prefs, dialog, renderer));

                View cancelButton = AppUtils.createButton2(activity, "Hủy");
                cancelButton.setLayoutParams(new LinearLayout.LayoutParams(-2, AppUtils.dpToPx(activity, 38)));
                cancelButton.setOnClickListener(new DismissDialogClickListener(dialog, 12));

                actions.addView(saveButton);
                actions.addView(cancelButton);
                root.addView(actions);

                dialog.setContentView(root);
                dialog.show();
                return;
            }
        }
    }

    /**
     * Fills data, data2, data3 and host in parameter order. The cases cast the slots as they need
     * regardless of the parameter names; case 5, for instance, reads data as boolean[] and data2
     * as String[].
     */
    public TaskbarSaveAction(Serializable iconIds, Object toggles, Object dialog, Object activity, int action) {
        this.action = action;
        this.data = iconIds;
        this.data2 = toggles;
        this.data3 = dialog;
        this.host = activity;
    }

    /**
     * Always builds an action-7 listener for the default branch: data is the picker dialog to
     * close, data2 the prefs and data3 the renderer.
     */
    public TaskbarSaveAction(Dialog dialog, Activity activity, LauncherPrefs prefs, ActionTask renderer) {
        this.action = 7;
        this.data = dialog;
        this.host = activity;
        this.data2 = prefs;
        this.data3 = renderer;
    }
}
