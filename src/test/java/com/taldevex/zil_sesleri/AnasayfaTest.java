/*
 * Robolectric tests of the Anasayfa screen. They cover the catalog list and the Hesabim button,
 * playback in the detail dialog, adding free and paid ringtones, the ad button, signing out and
 * the back dialog, and the write-settings prompt. Each test writes its own catalog entries to the
 * Firebase database with katalogda, signs in through oturum and opens the screen with ekran, all
 * from Ortam. Outcomes are checked through toasts, alert messages, the next started activity and
 * the user's Kullanici/<uid>/satin_alinanlar/<name> node, which eklenen reads. Names come from the
 * shared counter sayac, so each call makes a name not used before in the run.
 */
package com.taldevex.zil_sesleri;

import static com.taldevex.zil_sesleri.Ortam.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnasayfaTest {

    /** A new ringtone in the catalog, named "Çalar Şarkı <n>" with n of four digits, so keys sort as made; gives its name. */
    private static String katalogda(String ucret) {
        // The counter is incremented first, so the first call in a run gives "Çalar Şarkı 1001".
        String ad = "Çalar Şarkı " + (1000 + ++sayac);
        // The entry is keyed by its name; the paid test derives the store's product id from that
        // same name.
        FirebaseDatabase.getInstance().getReference().child("Zil_Sesi/" + ad).setValue(new Zil_Sesi(ad, "1 MB", "http://127.0.0.1:1/zil.mp3", ucret));
        return ad;
    }

    /** Taps the ringtone in the list, opening its detail dialog. */
    private static void detay(Anasayfa anasayfa, String ad) {
        // The click's position and id are both the index in anasayfa.zil; a name not in the list
        // clicks nothing.
        for (int i = 0; i < anasayfa.zil.size(); i++)
            if (anasayfa.zil.get(i).ad.equals(ad))
                anasayfa.zil_listesi.performItemClick(null, i, i);
    }

    /**
     * Returns what oku finds at the user's purchases node for the name; the tests treat null as
     * not added.
     */
    private static Object eklenen(FirebaseUser kullanici, String ad) throws Exception {
        return oku("Kullanici/" + kullanici.getUid() + "/satin_alinanlar/" + ad);
    }

    @Test
    public void katalog_ad_ve_hesabim_dugmesi() throws Exception {
        String ucretsiz = katalogda("Ücretsiz"), ucretli = katalogda("2 TL");
        oturum();
        Anasayfa anasayfa = ekran(Anasayfa.class);
        assertEquals("Ad Soyad", anasayfa.ad.getText().toString());
        assertNull(son_uyari());
        // Semicolons around each row let the check below match whole rows. With two new entries
        // the list must contain ";Çalar Şarkı 1001 Ücretsiz;Çalar Şarkı 1002 2 TL;", which holds
        // only when the free entry, made first, sits directly before the paid one.
        StringBuilder liste = new StringBuilder(";");
        for (int i = 0; i < anasayfa.zil_listesi.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each position.
            View satir = anasayfa.zil_listesi.getAdapter().getView(i, null, anasayfa.zil_listesi);
            liste.append(((TextView) satir.findViewById(R.id.zil_sesi_adi_tv)).getText()).append(" ").append(((TextView) satir.findViewById(R.id.ucret_durumu_tv)).getText()).append(";");
        }
        assertTrue(liste.toString(), liste.toString().contains(";" + ucretsiz + " Ücretsiz;" + ucretli + " 2 TL;"));
        anasayfa.hesabim_btn.performClick();
        assertEquals(Hesabim.class, acilan_sayfa(anasayfa));
    }

    @Test
    public void detay_dinle_durdur_ve_kapaninca_susar() throws Exception {
        // Every media source reports a 5000 ms duration and no preparation delay, so playback
        // starts without fetching the entry's address.
        ShadowMediaPlayer.setMediaInfoProvider(kaynak -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        String ad = katalogda("Ücretsiz");
        oturum();
        Anasayfa anasayfa = ekran(Anasayfa.class);
        detay(anasayfa, ad);
        assertEquals(ad + " 1 MB Ücretsiz", anasayfa.ad_detay_tv.getText() + " " + anasayfa.boyut_detay_tv.getText() + " " + anasayfa.ucret_detay.getText());
        // A free entry hides ucretsiz_ekle_btn.
        assertEquals(View.GONE, anasayfa.ucretsiz_ekle_btn.getVisibility());
        anasayfa.detay_dinle_btn.performClick();
        bekle(() -> anasayfa.detay_dinle_btn.getText().toString().equals("Durdur"));
        assertTrue(anasayfa.mediaPlayer.isPlaying());
        // Cancelling the detail dialog must stop the player; the test waits for the stopped state
        // through bekle.
        son_diyalog().cancel();
        bekle(() -> shadowOf(anasayfa.mediaPlayer).getState() == ShadowMediaPlayer.State.STOPPED);
    }

    @Test
    public void ucretsiz_zil_sesi_hesaba_eklenir() throws Exception {
        String ad = katalogda("Ücretsiz");
        FirebaseUser kullanici = oturum();
        Anasayfa anasayfa = ekran(Anasayfa.class);
        detay(anasayfa, ad);
        anasayfa.detay_ekle_btn.performClick();
        bekle(() -> "Başarılı: Zil Sesi Hesabına Eklendi".equals(son_uyari()));
        assertEquals(ad, ((Map<?, ?>) eklenen(kullanici, ad)).get("ad"));
    }

    @Test
    public void ucretli_zil_sesi_odenmezse_basarisiz_alinmissa_ya_da_alininca_eklenir() throws Exception {
        // Three paid entries: one the store will not sell, one bought during the test, and one
        // already owned.
        String odenmeyen = katalogda("2 TL"), alinmis = katalogda("2 TL"), alinan = katalogda("2 TL");
        InAppBillingService magaza = new InAppBillingService(RuntimeEnvironment.getApplication());
        // Product ids come from the name: "Çalar Şarkı " is 12 characters, so "Çalar Şarkı 1003"
        // gives "calar_sarki_1003".
        magaza.markOwned("calar_sarki_" + alinmis.substring(12));
        magaza.allowPurchase("calar_sarki_" + alinan.substring(12));
        Intent baglan = new Intent(InAppBillingService.BIND_ACTION).setPackage("com.android.vending");
        // Binding with this action and package is answered with magaza, so the screen's billing
        // setup talks to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(baglan, new ComponentName("com.android.vending", "InAppBillingService"), magaza);
        FirebaseUser kullanici = oturum();
        Anasayfa anasayfa = ekran(Anasayfa.class);
        String[] adlar = {odenmeyen, alinan, alinmis};
        String[] mesajlar = {"Satın Alma Başarısız", "Zil Sesi Satın Alındı", "Daha Önce Satın Almışsın"};
        for (int i = 0; i < adlar.length; i++) {
            detay(anasayfa, adlar[i]);
            anasayfa.detay_ekle_btn.performClick();
            // Either the purchase screen starts or a toast appears; the owned entry goes straight
            // to its toast.
            bekle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
            // Only the first two reach the purchase screen. Their answer from magaza is handed
            // back through onActivityResult with the request code the screen was started with.
            if (i < 2) {
                Intent cevap = magaza.purchaseScreenAnswer(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                anasayfa.onActivityResult(shadowOf(anasayfa).getLastIntentSenderRequest().requestCode, InAppBillingService.resultCode(cevap), cevap);
            }
            assertEquals(mesajlar[i], ShadowToast.getTextOfLatestToast());
            // Clearing the latest toast stops the next wait from ending on this one.
            ShadowToast.reset();
        }
        assertNull(eklenen(kullanici, odenmeyen));
        assertNotNull(eklenen(kullanici, alinan));
        assertNotNull(eklenen(kullanici, alinmis));
    }

    @Test
    public void reklam_izleyince_eklenir_reklam_yoksa_uyarir() throws Exception {
        String ad = katalogda("2 TL");
        FirebaseUser kullanici = oturum();
        Anasayfa anasayfa = ekran(Anasayfa.class);
        detay(anasayfa, ad);
        anasayfa.ucretsiz_ekle_btn.performClick();
        // The no-ad toast is checked right after the second tap; the add still completes later and
        // is awaited.
        anasayfa.ucretsiz_ekle_btn.performClick();
        assertEquals("Şuanda İzlenebilecek Reklam Yok :( Lütfen Daha Sonra Tekrar Dene", ShadowToast.getTextOfLatestToast());
        bekle(() -> "Başarılı: Zil Sesi Hesabına Eklendi".equals(son_uyari()));
        assertNotNull(eklenen(kullanici, ad));
    }

    @Test
    public void cikis_dugmesi_ve_geri_diyalogu_oturumu_kapatir() throws Exception {
        oturum();
        Anasayfa anasayfa = ekran(Anasayfa.class);
        // The sign-out button clears the Firebase user and opens Giris.
        anasayfa.cikis_yap_btn.performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Giris.class, acilan_sayfa(anasayfa));
        // A fresh sign-in and screen, so the back path starts signed in.
        oturum();
        anasayfa = ekran(Anasayfa.class);
        anasayfa.onBackPressed();
        assertEquals("Çıkış Yap: Emin misin?", son_uyari());
        dugme(DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Giris.class, acilan_sayfa(anasayfa));
    }

    @Test
    public void geri_diyalogunda_cik_kapatir() throws Exception {
        oturum();
        Anasayfa anasayfa = ekran(Anasayfa.class);
        anasayfa.onBackPressed();
        // The negative button closes the screen without signing out.
        dugme(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(anasayfa.isFinishing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void ayar_izni_yoksa_izin_diyalogu_ayar_ekranini_acar() throws Exception {
        oturum();
        // The write-settings app-op is set to errored for this app before the screen is created,
        // so the screen opens with the permission dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.taldevex.zil_sesleri", AppOpsManager.MODE_ERRORED);
        Anasayfa anasayfa = ekran(Anasayfa.class);
        assertTrue(son_uyari().startsWith("Uygulama İzinleri: "));
        dugme(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system's write-settings page for this package.
        Intent ayarlar = shadowOf(anasayfa).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ayarlar.getAction());
        assertEquals("package:com.taldevex.zil_sesleri", ayarlar.getDataString());
    }
}
