package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.dockCell;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stubs.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The small jobs around the home screen's tools: the help dialog of the browser and the e-book list's focus look. */
@RunWith(RobolectricTestRunner.class)
public class StylesHelpersTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    /** Opens the browser from its dock cell; returns its dialog (its help dialog follows). */
    static Dialog openBrowser(HomeActivity home) {
        dockCell(home, "Trình duyệt").performClick();
        Dialog browser = latestDialog();
        idle();
        return browser;
    }

    @Test
    public void closingTheBrowserHelpDialogChecksTheDonation() {
        HomeActivity home = startHome();
        Dialog browser = openBrowser(home);
        AlertDialog help = (AlertDialog) latestDialog();
        assertEquals("💡 Hướng dẫn điều khiển", Shadows.shadowOf(help).getTitle().toString());
        int checks = donationChecks();

        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // (It also hands focus back to the page; Robolectric's WebView has no engine to take it.)
        assertFalse(help.isShowing());
        runUntil("the donation prompt", () -> latestDialog() != help && latestDialog().isShowing(), 10000);
        View donate = latestDialog().getWindow().getDecorView();
        findText(donate, "Ủng hộ tác giả");
        ImageView paymentQr = findAll(donate, ImageView.class).get(0);
        runUntil("the prompt's QR image", () -> paymentQr.getDrawable() != null, 10000);
        assertEquals(checks + 1, donationChecks());
        assertTrue(browser.isShowing());
    }

    static int donationChecks() {
        int n = 0;
        for (String request : StandIns.web().requests()) if (request.contains("://donate-check.example/")) n++;
        return n;
    }

    @Test
    public void focusedEbookRowIsHighlighted() throws Exception {
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        documents.mkdirs();
        for (String name : new String[] {"Truyện Kiều.txt", "Dế Mèn.epub"}) {
            try (FileOutputStream out = new FileOutputStream(new File(documents, name))) {
                out.write("Trăm năm trong cõi người ta".getBytes(StandardCharsets.UTF_8));
            }
        }
        HomeActivity home = startHome();
        dockCell(home, "Máy đọc sách").performClick();
        Dialog reader = latestDialog();
        idle();
        TextView kieu = findText(reader.getWindow().getDecorView(), "Truyện Kiều");
        TextView deMen = findText(reader.getWindow().getDecorView(), "Dế Mèn");
        LinearLayout kieuRow = (LinearLayout) ((ViewGroup) kieu.getParent()).getParent();
        LinearLayout deMenRow = (LinearLayout) ((ViewGroup) deMen.getParent()).getParent();
        TextView kieuBadge = (TextView) kieuRow.getChildAt(0);
        TextView kieuAction = (TextView) kieuRow.getChildAt(2);
        assertEquals(0xFF1B1D1E, kieu.getCurrentTextColor());

        assertTrue(kieuRow.requestFocus());
        assertEquals(0xFFFFFFFF, kieu.getCurrentTextColor());
        assertEquals(0xFFF2C25B, kieuBadge.getCurrentTextColor());
        assertEquals(0xFFF2C25B, kieuAction.getCurrentTextColor());
        assertEquals("Đọc ›", kieuAction.getText().toString());
        assertEquals(0xFF1B1D1E, ((GradientDrawable) kieuRow.getBackground()).getColor().getDefaultColor());

        assertTrue(deMenRow.requestFocus());
        assertEquals(0xFFFFFFFF, deMen.getCurrentTextColor());
        assertEquals(0xFF1B1D1E, kieu.getCurrentTextColor());
        assertEquals(0xFF8B5A2B, kieuBadge.getCurrentTextColor());
        assertEquals(0x0A000000, ((GradientDrawable) kieuRow.getBackground()).getColor().getDefaultColor());
    }
}
