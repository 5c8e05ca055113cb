/*
 * Robolectric tests of the Hesabim screen, which lists the signed-in user's entries under
 * Kullanici/<uid>/satin_alinanlar. Before the screen opens, eklenmis writes those entries straight
 * to the Firebase database, named from the shared sayac counter and pointing at a given download
 * address. The tests cover the empty message and the list, listening, stopping and deleting,
 * making a downloaded file the default ringtone, and a failed download. MediaStore inserts are
 * checked through Robolectric's content resolver records.
 */
package com.taldevex.zil_sesleri;

import static com.taldevex.zil_sesleri.Ortam.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HesabimTest {

    private static String eklenmis(FirebaseUser kullanici, String indirme_adresi) {
        // Names such as "Eklenen 1001" follow the counter; the first entry made is expected at
        // list position 0.
        String ad = "Eklenen " + (1000 + ++sayac);
        FirebaseDatabase.getInstance().getReference().child("Kullanici/" + kullanici.getUid() + "/satin_alinanlar/" + ad).setValue(new Zil_Sesi(ad, "1 MB", indirme_adresi, "2 TL"));
        return ad;
    }

    @Test
    public void eklenen_yoksa_bos_mesaj_varsa_liste() throws Exception {
        FirebaseUser kullanici = oturum();
        // Opened before any entry exists, to see the empty message.
        Hesabim bos = ekran(Hesabim.class);
        assertEquals(View.VISIBLE, bos.emptyMessage.getVisibility());
        assertEquals(0, bos.soundList.getAdapter().getCount());
        String ad = eklenmis(kullanici, "http://127.0.0.1:1/zil.mp3");
        // A new screen is opened so the added entry is loaded.
        Hesabim dolu = ekran(Hesabim.class);
        assertEquals(View.GONE, dolu.emptyMessage.getVisibility());
        assertEquals(ad, ((Zil_Sesi) dolu.soundList.getAdapter().getItem(0)).ad);
    }

    @Test
    public void dinle_durdur_ve_sil_listeyi_yeniler() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(kaynak -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        FirebaseUser kullanici = oturum();
        String silinecek = eklenmis(kullanici, "http://127.0.0.1:1/a.mp3"), kalan = eklenmis(kullanici, "http://127.0.0.1:1/b.mp3");
        Hesabim hesabim = ekran(Hesabim.class);
        hesabim.soundList.performItemClick(null, 0, 0);
        assertEquals(silinecek, hesabim.soundNameText.getText().toString());
        hesabim.listenButton.performClick();
        bekle(() -> hesabim.listenButton.getText().toString().equals("Durdur"));
        hesabim.listenButton.performClick();
        // The second tap stops playback at once, with no wait.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(hesabim.mediaPlayer).getState());
        hesabim.deleteButton.performClick();
        // Deleting updates sounds asynchronously; afterwards the remaining entry heads the list
        // and the deleted node reads null.
        bekle(() -> hesabim.sounds.size() == 1);
        assertEquals(kalan, ((Zil_Sesi) hesabim.soundList.getAdapter().getItem(0)).ad);
        assertNull(oku("Kullanici/" + kullanici.getUid() + "/satin_alinanlar/" + silinecek));
    }

    @Test
    public void zil_sesi_yap_indirir_ve_varsayilan_zil_sesi_yapar() throws Exception {
        // The device's MediaStore, as the host plays it: it takes the app's delete and insert and records them.
        ShadowContentResolver.registerProviderInternal("media", null);
        FirebaseUser kullanici = oturum();
        byte[] ses = "ID3 zil sesi verisi".getBytes("UTF-8");
        // The entry's address serves exactly these bytes, so the saved file can be compared byte
        // for byte.
        String ad = eklenmis(kullanici, sunucu("zil.mp3", ses).adres("zil.mp3"));
        Hesabim hesabim = ekran(Hesabim.class);
        hesabim.soundList.performItemClick(null, 0, 0);
        hesabim.makeRingtoneButton.performClick();
        bekle(() -> "Zil Sesi Ayarlandı".equals(ShadowToast.getTextOfLatestToast()));
        // The download is saved under external storage as Zil_Sesleri/<name>.mp3.
        File dosya = new File(Environment.getExternalStorageDirectory(), "Zil_Sesleri/" + ad + ".mp3");
        assertArrayEquals(ses, Files.readAllBytes(dosya.toPath()));
        List<ShadowContentResolver.InsertStatement> kayitlar = shadowOf(hesabim.getContentResolver()).getInsertStatements();
        // The last insert is the one for the new file.
        ShadowContentResolver.InsertStatement kayit = kayitlar.get(kayitlar.size() - 1);
        assertEquals(dosya.getAbsolutePath(), kayit.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        // The ringtone setting must equal the inserted row's URI with id 1 appended.
        assertEquals(Settings.System.getString(hesabim.getContentResolver(), Settings.System.RINGTONE), kayit.getUri() + "/" + 1);
    }

    @Test
    public void indirilemeyen_zil_sesi_ayarlanmaz() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", null);
        // The server has nothing at olmayan.mp3, so the download fails.
        eklenmis(oturum(), sunucu().adres("olmayan.mp3"));
        Hesabim hesabim = ekran(Hesabim.class);
        hesabim.soundList.performItemClick(null, 0, 0);
        hesabim.makeRingtoneButton.performClick();
        bekle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("İndirme Başarısız", ShadowToast.getTextOfLatestToast());
        // A failed download leaves MediaStore untouched.
        assertTrue(shadowOf(hesabim.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void geri_anasayfayi_acar() throws Exception {
        oturum();
        Hesabim hesabim = ekran(Hesabim.class);
        // Back leaves Hesabim for Anasayfa.
        hesabim.onBackPressed();
        assertEquals(Anasayfa.class, acilan_sayfa(hesabim));
    }
}
