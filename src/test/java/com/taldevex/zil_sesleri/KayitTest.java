/*
 * Robolectric tests for the Kayit sign-up screen. Each submission goes through doldur, and each
 * test then checks one result: the alert text from Ortam.son_uyari, the next started screen from
 * acilan_sayfa, or the Firebase user and database record. The first test submits the same screen
 * several times to show the order of the checks, because only the first failing check's alert
 * appears.
 */
package com.taldevex.zil_sesleri;

import static com.taldevex.zil_sesleri.Ortam.*;
import static org.junit.Assert.*;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KayitTest {

    /**
     * Name and surname are always "Ad" and "Soyad", so only the mail and password pairs vary. The
     * click makes each call one submission, whose result the caller reads afterwards.
     */
    private static void doldur(Kayit kayit, String mail, String mail_tekrar, String sifre, String sifre_tekrar) {
        kayit.nameEditText.setText("Ad");
        kayit.surnameEditText.setText("Soyad");
        kayit.emailEditText.setText(mail);
        kayit.emailRepeatEditText.setText(mail_tekrar);
        kayit.passwordEditText.setText(sifre);
        kayit.passwordRepeatEditText.setText(sifre_tekrar);
        kayit.submitButton.performClick();
    }

    @Test
    public void kontroller_sirayla_ilk_hatayi_gosterir() throws Exception {
        Kayit kayit = ekran(Kayit.class);
        // An empty form shows the fill-everything warning before any other check.
        kayit.submitButton.performClick();
        assertEquals("Uyarı: İstenilen Bilgilerin Hepsini Doldurmalısın!", son_uyari());
        // The passwords differ here too ("sifre123" vs "sifre12"), yet the mail warning shows, so
        // the mail check comes before the password check.
        doldur(kayit, "a@ornek.com", "b@ornek.com", "sifre123", "sifre12");
        assertEquals("Uyarı: Mail Adreslerini Doğru Girdiğinden Emin Misin?", son_uyari());
        // Matching addresses without an @ get the same warning as mismatched ones.
        doldur(kayit, "mail", "mail", "sifre123", "sifre12");
        assertEquals("Uyarı: Mail Adreslerini Doğru Girdiğinden Emin Misin?", son_uyari());
        doldur(kayit, "a@ornek.com", "a@ornek.com", "sifre123", "sifre12");
        assertEquals("Uyarı: Şifreler Uyuşmuyor Tekrar Kontrol Et", son_uyari());
        // Matching five-character passwords reach the length check, which needs at least 6
        // characters.
        doldur(kayit, "a@ornek.com", "a@ornek.com", "sifre", "sifre");
        assertEquals("Uyarı: En Az 6 Karakter İçeren Güçlü Bir Şifre Seçmelisin", son_uyari());
    }

    @Test
    public void kayit_hesap_acar_profili_yazar_ve_girise_doner() throws Exception {
        Kayit kayit = ekran(Kayit.class);
        String mail = yeni_mail();
        doldur(kayit, mail, mail, "sifre123", "sifre123");
        assertEquals(Giris.class, acilan_sayfa(kayit));
        FirebaseUser kullanici = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(mail, kullanici.getEmail());
        assertEquals("Ad Soyad", kullanici.getDisplayName());
        // The profile is read from the node "xd/" plus the user's uid, and it stores the password
        // field as an empty string.
        Map<?, ?> profil = (Map<?, ?>) oku("xd/" + kullanici.getUid());
        assertEquals("Ad", profil.get("ad"));
        assertEquals("Soyad", profil.get("soyad"));
        assertEquals(mail, profil.get("mail"));
        assertEquals("", profil.get("sifre"));
    }

    @Test
    public void kayitli_adres_uyarisi() throws Exception {
        String mail = yeni_mail();
        // The account is created and signed out first, so signing up again with the same address
        // must fail.
        hesap(mail, false);
        Kayit kayit = ekran(Kayit.class);
        doldur(kayit, mail, mail, "sifre123", "sifre123");
        // The already-registered alert comes after an asynchronous call, so bekle runs the looper
        // for up to 20 seconds until it shows.
        bekle(() -> "Kayıt Hatası: Bu Kullanıcı Zaten Kayıtlı".equals(son_uyari()));
    }
}
