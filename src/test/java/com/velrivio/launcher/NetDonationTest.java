package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.NetVoiceTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import app.stubs.StandIns;
import app.ui.LauncherPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The donation check stays locked: the stand-in always answers "not donated". */
@RunWith(RobolectricTestRunner.class)
public class NetDonationTest {

    @Before
    public void setUp() {
        NetVoiceTest.freshProcess();
    }

    private static long count(String part) {
        return StandIns.web().requests().stream().filter(r -> r.contains(part)).count();
    }

    private static boolean donateDialogShowing() {
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing()
                && findAll(dialog.getWindow().getDecorView(), android.widget.TextView.class).stream()
                        .anyMatch(t -> t.getText().toString().contains("Nội dung chuyển khoản"));
    }

    /** Opening Settings asks the donation check; its "not donated" answer shows the donate dialog, which the user closes. */
    static void closeDonationPrompt() {
        runUntil("the donate dialog", NetDonationTest::donateDialogShowing, 20000);
        tap(latestDialog().getWindow().getDecorView(), "Đóng");
    }

    @Test
    public void donationUnlock_checkAndPaymentQrStayLocked() {
        SettingsActivity settings = LauncherTestSupport.start(SettingsActivity.class, null);
        runUntil("the donate dialog", NetDonationTest::donateDialogShowing, 20000);
        View donate = latestDialog().getWindow().getDecorView();
        String code = findText(donate, "Nội dung chuyển khoản: ").getText().toString().substring("Nội dung chuyển khoản: ".length());
        long checks = count("donate-check.example/check?code=" + code);
        assertTrue(checks > 0);
        ImageView qr = findAll(donate, ImageView.class).get(0);
        runUntil("the payment QR", () -> qr.getDrawable() != null, 20000);
        assertTrue(StandIns.web().requests().stream().anyMatch(r -> r.contains("qr.sepay.vn/img?") && r.contains("des=" + code)));

        // "Kiểm tra" asks again; the answer is still "not donated", so nothing unlocks.
        tap(donate, "Kiểm tra");
        runUntil("the second check", () -> count("donate-check.example/check?code=" + code) > checks, 20000);
        LauncherTestSupport.idle();
        assertTrue(latestDialog().isShowing());
        assertFalse(LauncherPrefs.getInstance(settings).isDonateVerified());
        tap(donate, "Đóng");
        findText(settings.getWindow().getDecorView(), "Ủng hộ tác giả");
    }
}
