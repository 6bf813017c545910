package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.LauncherPrefs;
import app.ui.ProgressRingView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The dock look editor: live preview, save, the unsaved-changes prompt, and its ranges. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDockStyleTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static DockStyleActivity openEditor() {
        return start(DockStyleActivity.class, new Intent(RuntimeEnvironment.getApplication(), DockStyleActivity.class));
    }

    /** The minus (0) or plus (1) step button of the stepper labelled exactly so. */
    static Button stepper(DockStyleActivity editor, String label, int plus) {
        for (TextView view : findAll(content(editor), TextView.class)) {
            if (label.contentEquals(view.getText()) && view.getParent() instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) view.getParent();
                return (Button) row.getChildAt(plus == 1 ? 3 : 1);
            }
        }
        throw new AssertionError("no stepper " + label);
    }

    static int previewItemHeight(DockStyleActivity editor) {
        return ((ProgressRingView) editor.preview.dockItems.get(0)).getLayoutParams().height;
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) dialogWith("Chưa lưu thay đổi")).getButton(which).performClick();
        LauncherTestSupport.idle();
    }

    @Test
    public void editDockLookWithLivePreviewAndSaveForHome() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("folder", "dock_utils"));
        clickText(settings.rowContainer, "Giao diện thanh dock");
        Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
        DockStyleActivity editor = start(DockStyleActivity.class, opened);

        assertFalse(editor.preview.dockItems.isEmpty());
        int before = previewItemHeight(editor);
        Button bigger = stepper(editor, "Kích thước", 1);
        for (int i = 0; i < 3; i++) bigger.performClick();
        assertEquals(80, editor.size);
        assertTrue(editor.sizeView.getText().toString().contains("80"));
        assertTrue(previewItemHeight(editor) > before);
        assertTrue(editor.preview.footerText.getText().toString().contains("×80 dp"));

        clickText(content(editor), "Lưu");
        assertTrue(editor.isFinishing());
        assertEquals("Đã lưu giao diện thanh dock", ShadowToast.getTextOfLatestToast());
        assertEquals(80, LauncherPrefs.getInstance(editor).getDockSize());

        HomeActivity home = startHome();
        List<ProgressRingView> icons = findAll(home.dockRow, ProgressRingView.class);
        assertFalse(icons.isEmpty());
        assertEquals(AppUtils.dpToPx(home, 80), icons.get(0).getLayoutParams().height);
    }

    @Test
    public void backWithUnsavedChangesAsksToSaveDiscardOrStay() {
        DockStyleActivity editor = openEditor();
        int stored = LauncherPrefs.getInstance(editor).getDockTransparency();

        // A change stepped back to the stored value is no change: BACK leaves at once.
        stepper(editor, "Độ trong suốt", 1).performClick();
        stepper(editor, "Độ trong suốt", 0).performClick();
        press(editor, KeyEvent.KEYCODE_BACK);
        assertTrue(editor.isFinishing());

        // Stay keeps the draft; discard leaves without writing it.
        editor = openEditor();
        stepper(editor, "Độ trong suốt", 1).performClick();
        press(editor, KeyEvent.KEYCODE_BACK);
        dialogWith("Chưa lưu thay đổi");
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(editor.isFinishing());
        press(editor, KeyEvent.KEYCODE_BACK);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals(stored, LauncherPrefs.getInstance(editor).getDockTransparency());

        // Save writes the draft and leaves.
        editor = openEditor();
        stepper(editor, "Độ trong suốt", 1).performClick();
        press(editor, KeyEvent.KEYCODE_BACK);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(stored + 5, LauncherPrefs.getInstance(editor).getDockTransparency());
    }

    @Test
    public void steppersStayWithinTheirRangesAndSavedValuesAreClamped() {
        DockStyleActivity editor = openEditor();
        for (int i = 0; i < 30; i++) stepper(editor, "Kích thước", 1).performClick();
        assertEquals(120, editor.size);
        for (int i = 0; i < 30; i++) stepper(editor, "Kích thước", 0).performClick();
        assertEquals(64, editor.size);
        for (int i = 0; i < 20; i++) stepper(editor, "Độ bo tròn góc", 1).performClick();
        assertEquals(50, editor.corner);
        stepper(editor, "Độ bo tròn góc", 0).performClick();
        assertEquals(46, editor.corner);
        for (int i = 0; i < 20; i++) stepper(editor, "Khoảng cách icon", 1).performClick();
        assertEquals(48, editor.gap);

        // Values that reach saveSettings out of range are stored within it.
        editor.focusScalePct = 140;
        editor.barWidthPct = 10;
        editor.barTransparency = 99;
        editor.offsetDp = -500;
        editor.shape = 7;
        editor.borderStyle = 9;
        DockStyleActivity.saveSettings(editor);
        LauncherPrefs prefs = LauncherPrefs.getInstance(editor);
        assertEquals(64, prefs.getDockSize());
        assertEquals(125, prefs.prefs.getInt("dock_focus_scale_pct", 0));
        assertEquals(40, prefs.prefs.getInt("dock_bar_width_pct", 0));
        assertEquals(95, prefs.prefs.getInt("dock_bar_transparency", 0));
        assertEquals(-200, prefs.prefs.getInt("dock_offset_dp", 0));
        assertEquals(1, prefs.prefs.getInt("dock_shape", -1));
        assertEquals(2, prefs.prefs.getInt("dock_border_style", -1));
    }

    @Test
    public void uiScaleShrinksTheEditorOnAShortScreen() {
        RuntimeEnvironment.setQualifiers("w960dp-h432dp-xhdpi");
        DockStyleActivity editor = openEditor();
        assertEquals(0.8f, AppUtils.uiScale(editor), 0.001f);
        assertEquals(Math.round(AppUtils.dpToPx(editor, 44f) * 0.8f), AppUtils.scaledDp(editor, 44f));
        Button save = null;
        for (Button b : findAll(content(editor), Button.class)) {
            if ("Lưu".contentEquals(b.getText())) save = b;
        }
        assertEquals(AppUtils.scaledDp(editor, 44f), save.getMinHeight());
        assertEquals(15f * 0.8f * editor.getResources().getDisplayMetrics().scaledDensity, save.getTextSize(), 0.01f);
    }
}
