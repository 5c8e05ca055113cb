package com.taldevex.zil_sesleri;

import static com.taldevex.zil_sesleri.Ortam.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sunucu.Web_Sunucusu;

@RunWith(RobolectricTestRunner.class)
public class GirisTest {

    @Test
    public void guncel_surumde_giris_ekrani_tiklamaya_cevap_verir() throws Exception {
        Giris giris = giris();
        giris.registerButton.performClick();
        assertEquals(Kayit.class, sonraki_sayfa(giris));
    }

    @Test
    public void baska_surumde_guncelleme_diyalogu_magazayi_acar() throws Exception {
        surum_adresi(sunucu("surum", "2.0").adres("surum"));
        Giris giris = Robolectric.buildActivity(Giris.class).setup().get();
        bekle(() -> son_uyari() != null && son_uyari().startsWith("Güncelleme Var"));
        dugme(DialogInterface.BUTTON_POSITIVE);
        Intent magaza = shadowOf(giris).getNextStartedActivity();
        assertEquals("market://details?id=com.taldevex.zil_sesleri", magaza.getDataString());
        assertTrue(giris.isFinishing());
        assertNull(giris.loginButton);
    }

    @Test
    public void sunucu_yoksa_hata_diyalogu_ve_tekrar_dene_yeniden_sorar() throws Exception {
        Web_Sunucusu kapali = sunucu();
        surum_adresi(kapali.adres("surum"));
        kapali.durdur();
        Robolectric.buildActivity(Giris.class).setup();
        bekle(() -> "Hata: Güncelleme Kontrolü Sırasında Hata Oluştu".equals(son_uyari()));
        android.support.v7.app.AlertDialog ilk = son_diyalog();
        dugme(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        bekle(() -> son_diyalog() != null && son_diyalog() != ilk && son_uyari() != null);
        assertEquals("Hata: Güncelleme Kontrolü Sırasında Hata Oluştu", son_uyari());
    }

    @Test
    public void menu_tusu_gelistirici_bilgisini_gosterir() throws Exception {
        Giris giris = giris();
        giris.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        TextView bilgi = (TextView) ((android.view.ViewGroup) son_diyalog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertTrue(son_diyalog().isShowing());
        assertEquals("Zil Sesleri\nGeliştirici: Taldevex", bilgi.getText().toString());
    }
}
