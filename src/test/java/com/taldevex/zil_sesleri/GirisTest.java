/*
 * Robolectric tests of the Giris screen. They cover the update check with a current, newer or
 * unreachable version server, the menu key's info dialog, email login with its checks and routing,
 * the no-network toast, and Facebook and Google sign-in. Sign-in replies are delivered by taking
 * the intent the button started and passing it back through receiveResult, with a chosen result
 * code and extras built by hesap_cevabi. Accounts come from hesap and yeni_mail in Ortam, and
 * bekle is used wherever the screen answers asynchronously.
 */
package com.taldevex.zil_sesleri;

import static com.taldevex.zil_sesleri.Ortam.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import sunucu.Web_Sunucusu;

@RunWith(RobolectricTestRunner.class)
public class GirisTest {

    @Test
    public void guncel_surumde_giris_ekrani_tiklamaya_cevap_verir() throws Exception {
        Giris giris = giris();
        giris.registerButton.performClick();
        assertEquals(Kayit.class, acilan_sayfa(giris));
    }

    @Test
    public void baska_surumde_guncelleme_diyalogu_magazayi_acar() throws Exception {
        // The server publishes 2.0, unlike the installed version, so the check offers an update.
        surum_adresi(sunucu("surum", "2.0").adres("surum"));
        Giris giris = Robolectric.buildActivity(Giris.class).setup().get();
        bekle(() -> son_uyari() != null && son_uyari().startsWith("Güncelleme Var"));
        dugme(DialogInterface.BUTTON_POSITIVE);
        Intent magaza = shadowOf(giris).getNextStartedActivity();
        assertEquals("market://details?id=com.taldevex.zil_sesleri", magaza.getDataString());
        // Accepting the update finishes Giris; loginButton stays null because the login views are
        // not wired on this path.
        assertTrue(giris.isFinishing());
        assertNull(giris.loginButton);
    }

    @Test
    public void sunucu_yoksa_hata_diyalogu_ve_tekrar_dene_yeniden_sorar() throws Exception {
        // The server is started only to get an address and then stopped, so the check's request
        // fails.
        Web_Sunucusu kapali = sunucu();
        surum_adresi(kapali.adres("surum"));
        kapali.durdur();
        Robolectric.buildActivity(Giris.class).setup();
        bekle(() -> "Hata: Güncelleme Kontrolü Sırasında Hata Oluştu".equals(son_uyari()));
        android.support.v7.app.AlertDialog ilk = son_diyalog();
        // Counting the dialogs shown so far lets the first one shown after the retry be picked out
        // below.
        int gosterilen = ShadowDialog.getShownDialogs().size();
        dugme(DialogInterface.BUTTON_POSITIVE);
        bekle(() -> son_diyalog() != ilk && son_uyari() != null);
        assertEquals("Hata: Güncelleme Kontrolü Sırasında Hata Oluştu", son_uyari());
        // The retry shows a ProgressDialog before the same error appears again.
        assertTrue(ShadowDialog.getShownDialogs().get(gosterilen) instanceof android.app.ProgressDialog);
    }

    @Test
    public void menu_tusu_gelistirici_bilgisini_gosterir() throws Exception {
        Giris giris = giris();
        giris.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The info text is the first child of the AppCompat dialog's custom panel.
        TextView bilgi = (TextView) ((android.view.ViewGroup) son_diyalog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertTrue(son_diyalog().isShowing());
        assertEquals("Zil Sesleri\nGeliştirici: Taldevex", bilgi.getText().toString());
    }

    @Test
    public void mail_ile_giris_bos_alan_hatali_sifre_ve_dogrulamaya_gore_yonlendirme() throws Exception {
        String dogrulanmamis = yeni_mail(), dogrulanmis = yeni_mail();
        // One unverified and one verified account, to check both routes after a correct password.
        hesap(dogrulanmamis, false);
        hesap(dogrulanmis, true);
        Giris giris = giris();
        giris.loginButton.performClick();
        // Empty fields are rejected at once, with no wait.
        assertEquals("Uyarı: Boş Alan Bırakma", son_uyari());
        giris.emailField.setText(dogrulanmamis);
        giris.passwordField.setText("yanlis1");
        giris.loginButton.performClick();
        bekle(() -> "Giriş Hatası: Şifre Hatalı".equals(son_uyari()));
        giris.passwordField.setText("sifre123");
        giris.loginButton.performClick();
        assertEquals(Mail_Dogrula.class, acilan_sayfa(giris));
        giris.emailField.setText(dogrulanmis);
        giris.loginButton.performClick();
        assertEquals(Anasayfa.class, acilan_sayfa(giris));
    }

    @Test
    public void internet_yoksa_giris_dugmesi_uyarir() throws Exception {
        Giris giris = giris();
        // With no active network, the login button gives only a toast and shows no alert.
        shadowOf((ConnectivityManager) giris.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        giris.loginButton.performClick();
        assertEquals("İnternet Bağlantısında Sorun Var", ShadowToast.getTextOfLatestToast());
        assertNull(son_uyari());
    }

    private static Intent hesap_cevabi(String mail) {
        // The token is built from the mail, so each new mail gets its own reply.
        return new Intent().putExtra("token", "belirtec-" + mail).putExtra("email", mail).putExtra("name", "Google Kullanıcısı");
    }

    @Test
    public void facebook_ile_giris_iptal_hata_ve_basari() throws Exception {
        Giris giris = giris();
        String mail = yeni_mail();
        // Three rounds: cancelled with no data, cancelled with an error extra, then success; only
        // the first two end in alerts.
        int[] sonuclar = {Activity.RESULT_CANCELED, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        Intent[] cevaplar = {null, new Intent().putExtra("error", "yetki"), hesap_cevabi(mail)};
        String[] uyarilar = {"Hata: İşlem İptal Edildi", "Hata: Yetkilendirme Hatası"};
        for (int i = 0; i < cevaplar.length; i++) {
            giris.facebookButton.performClick();
            shadowOf(giris).receiveResult(shadowOf(giris).getNextStartedActivityForResult().intent, sonuclar[i], cevaplar[i]);
            if (i < uyarilar.length) {
                String uyari = uyarilar[i];
                bekle(() -> uyari.equals(son_uyari()));
            }
        }
        // A new Facebook account lands on Mail_Dogrula, signed in with the reply's mail and not
        // yet verified.
        assertEquals(Mail_Dogrula.class, acilan_sayfa(giris));
        assertEquals(mail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
    }

    @Test
    public void facebook_sifreli_hesapta_uyari_ve_facebook_oturumu_kapanir() throws Exception {
        Giris giris = giris();
        String sifreli = yeni_mail();
        hesap(sifreli, true);
        giris.facebookButton.performClick();
        shadowOf(giris).receiveResult(shadowOf(giris).getNextStartedActivityForResult().intent, Activity.RESULT_OK, hesap_cevabi(sifreli));
        // The Facebook token exists after the reply and is cleared once the already-registered
        // alert shows.
        assertNotNull(AccessToken.getCurrentAccessToken());
        bekle(() -> "Giriş Hatası: Bu Mail Adresi Sistemde Daha Önceden Kayıtlı\nDiğer Giriş Yöntemlerini Dene".equals(son_uyari()));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void google_ile_giris_anasayfada_ad_ve_fotograf_ya_da_hata() throws Exception {
        Giris giris = giris();
        giris.googleButton.performClick();
        shadowOf(giris).receiveResult(shadowOf(giris).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled Google reply is reported at once.
        assertEquals("Hata: Google Giriş Hatası", son_uyari());
        byte[] foto = Files.readAllBytes(Paths.get("src/main/res/drawable/indirildi.png"));
        String mail = yeni_mail();
        // The photo extra points at a local server that serves the app's indirildi.png.
        Intent cevap = hesap_cevabi(mail).putExtra("photo", sunucu("foto.png", foto).adres("foto.png"));
        giris.googleButton.performClick();
        shadowOf(giris).receiveResult(shadowOf(giris).getNextStartedActivityForResult().intent, Activity.RESULT_OK, cevap);
        assertEquals(Anasayfa.class, acilan_sayfa(giris));
        // Storage write permission is granted before Anasayfa opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Anasayfa anasayfa = ekran(Anasayfa.class);
        assertEquals("Google Kullanıcısı", anasayfa.ad.getText().toString());
        // Waits until the profile image shows the downloaded picture as a bitmap 24 pixels wide.
        bekle(() -> anasayfa.profil_resmi.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) anasayfa.profil_resmi.getDrawable()).getBitmap().getWidth() == 24);
    }
}
