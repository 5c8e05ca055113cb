/*
 * Drives the launch path and prints the resulting screen's text: the decor view first, then the
 * latest dialog if it is still showing. yazilar walks the views depth-first and skips any view
 * that is not visible, together with its children. It prints each EditText's hint in brackets and
 * the non-empty text of each other TextView.
 */
package com.taldevex.zil_sesleri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start (mvn -q test -Dtest=Baslat): plays the host's part, serving the manifest's versionName
 * at the update check's address, launches the activity that the manifest marks MAIN/LAUNCHER and
 * prints what it shows once the check has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {

    @Test
    public void baslat() throws Exception {
        Application uygulama = RuntimeEnvironment.getApplication();
        String surum = uygulama.getPackageManager().getPackageInfo(uygulama.getPackageName(), 0).versionName;
        // Serving the installed versionName means the update check sees the version the manifest
        // declares.
        Ortam.surum_adresi(Ortam.sunucu("surum", surum).adres("surum"));
        Intent baslangic = uygulama.getPackageManager().getLaunchIntentForPackage(uygulama.getPackageName());
        // Cast to Ortak_Metodlar to reach progressDialog; once that dialog closes, the check has
        // answered.
        final Ortak_Metodlar ekran = (Ortak_Metodlar) Robolectric.buildActivity(Class.forName(baslangic.getComponent().getClassName()).asSubclass(Activity.class), baslangic).setup().get();
        Ortam.bekle(() -> !ekran.progressDialog.isShowing());
        // Giris polls the check's result every 100 ms before it wires the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        StringBuilder cikti = new StringBuilder("Ekran: " + ekran.getClass().getSimpleName() + "\n");
        yazilar(ekran.getWindow().getDecorView(), cikti);
        Dialog diyalog = ShadowDialog.getLatestDialog();
        if (diyalog != null && diyalog.isShowing()) {
            cikti.append("Diyalog:\n");
            yazilar(diyalog.getWindow().getDecorView(), cikti);
        }
        System.out.print(cikti);
    }

    private static void yazilar(View view, StringBuilder cikti) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // EditText is tested first because it is itself a TextView; buttons print through the
        // TextView branch.
        if (view instanceof EditText)
            cikti.append("  [").append(((EditText) view).getHint()).append("]\n");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            cikti.append("  ").append(((TextView) view).getText()).append("\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                yazilar(((ViewGroup) view).getChildAt(i), cikti);
    }
}
