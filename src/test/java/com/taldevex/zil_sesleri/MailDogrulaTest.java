/*
 * Robolectric tests for Mail_Dogrula, shown to a user who is signed in but not verified. Both of
 * its buttons sign the user out and reopen Giris. After the verification mail is sent, the same
 * credentials lead to Anasayfa.
 */
package com.taldevex.zil_sesleri;

import static com.taldevex.zil_sesleri.Ortam.*;
import static org.junit.Assert.*;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailDogrulaTest {

    /**
     * hesap(mail, false) leaves the account unverified and signed out. Signing back in before the
     * screen is built makes it open with that user.
     */
    private static Mail_Dogrula dogrulanmamis_oturumla(String mail) throws Exception {
        hesap(mail, false);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, "sifre123");
        return ekran(Mail_Dogrula.class);
    }

    @Test
    public void posta_gonderilince_cikis_yapar_ve_sonraki_giris_anasayfaya_gider() throws Exception {
        String mail = yeni_mail();
        Mail_Dogrula ekran = dogrulanmamis_oturumla(mail);
        // The info text starts with the signed-in user's address.
        assertEquals(mail + " adresini doğrulamamız gerekli, 2 dk sürmez valla :)", ekran.infoTextView.getText().toString());
        ekran.verifyButton.performClick();
        assertEquals(Giris.class, acilan_sayfa(ekran));
        assertEquals("Doğrulama Postası Gönderildi\nMailini Kontrol Et", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // giris() signs out again, serves version "1.0" for the update check and waits for the
        // login button. Ortam.hesap treats sendEmailVerification as what verifies an account, so
        // after the click this login should reach Anasayfa instead of this screen.
        Giris giris = giris();
        giris.emailField.setText(mail);
        giris.passwordField.setText("sifre123");
        giris.loginButton.performClick();
        assertEquals(Anasayfa.class, acilan_sayfa(giris));
    }

    @Test
    public void cikis_yap_oturumu_kapatir() throws Exception {
        Mail_Dogrula ekran = dogrulanmamis_oturumla(yeni_mail());
        ekran.logoutButton.performClick();
        assertEquals(Giris.class, acilan_sayfa(ekran));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
