package com.taldevex.zil_sesleri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sunucu.Web_Sunucusu;

/** The host's part for the tests: the web server, the main looper, and the screens' dialogs. */
class Ortam {
    /**
     * Counts the addresses made so far and is never reset, so addresses stay unique across all
     * tests in one run.
     */
    static int sayac = 0;

    /** Serves a folder holding the given files (name, content pairs). */
    static Web_Sunucusu sunucu(Object... dosyalar) throws Exception {
        File klasor = Files.createTempDirectory("sunucu").toFile();
        // The arguments are name, content pairs, and an odd count throws at the last name. byte[]
        // content is written as is; anything else is written as the UTF-8 text of toString().
        for (int i = 0; i < dosyalar.length; i += 2)
            Files.write(new File(klasor, (String) dosyalar[i]).toPath(), dosyalar[i + 1] instanceof byte[] ? (byte[]) dosyalar[i + 1] : dosyalar[i + 1].toString().getBytes("UTF-8"));
        return new Web_Sunucusu(klasor);
    }

    static void surum_adresi(String adres) {
        // commit() writes before returning, so a screen launched right after already reads this
        // address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("guncelleme_adresi", adres).commit();
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    static void bekle(BooleanSupplier kosul) throws InterruptedException {
        // A 20-second wall-clock limit. After that the wait fails with an AssertionError rather
        // than hanging.
        long son = System.currentTimeMillis() + 20000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son)
                throw new AssertionError("beklenen olmadı");
            // Each round moves the looper clock 50 ms, so delayed posts run too. The short sleep
            // gives the server and other threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Giris, launched with the served version equal to versionName, once its screen is wired. */
    static Giris giris() throws Exception {
        // Signs out first, so the screen starts without a session left by an earlier test.
        FirebaseAuth.getInstance().signOut();
        // "1.0" is served as the current version, to match versionName.
        surum_adresi(sunucu("surum", "1.0").adres("surum"));
        final Giris giris = Robolectric.buildActivity(Giris.class).setup().get();
        // loginButton is assigned only once the screen is wired, which can be after setup()
        // returns.
        bekle(() -> giris.loginButton != null);
        return giris;
    }

    static String yeni_mail() {
        return "kullanici" + (++sayac) + "@ornek.com";
    }

    static AlertDialog son_diyalog() {
        // Searches newest first and skips dialogs of other classes. It gives null if no such alert
        // was ever shown.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--)
            if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog)
                return (AlertDialog) ShadowDialog.getShownDialogs().get(i);
        return null;
    }

    /** The title and message of the open alert, as "title: message". */
    static String son_uyari() {
        AlertDialog dialog = son_diyalog();
        // Null both when there is no alert and when the last one was closed.
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView baslik = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView mesaj = (TextView) dialog.findViewById(android.R.id.message);
        // A missing title gives ": message", and a hidden message gives "Title: ". For example:
        // "Uyarı: Şifreler Uyuşmuyor Tekrar Kontrol Et".
        return (baslik == null ? "" : baslik.getText()) + ": " + (mesaj == null || mesaj.getVisibility() != View.VISIBLE ? "" : mesaj.getText());
    }

    /** Clicks a button of the open alert; the alert hands the click on through the main looper. */
    static void dugme(int hangisi) {
        // hangisi is one of the DialogInterface.BUTTON_ constants. This throws if no alert was
        // ever shown.
        son_diyalog().getButton(hangisi).performClick();
        // Runs the posted click, so its listener has acted before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen of the app that the activity opens and gives its class. */
    static Class<?> acilan_sayfa(final Activity activity) throws Exception {
        bekle(() -> {
            // Drops started intents with no component, such as the stubs' login and purchase
            // actions, so only a screen of the app counts.
            while (shadowOf(activity).peekNextStartedActivity() != null && shadowOf(activity).peekNextStartedActivity().getComponent() == null)
                shadowOf(activity).getNextStartedActivity();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // Takes the intent off the queue, so the next call sees the one after it.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An email/password account with the password "sifre123", signed out. */
    static void hesap(String mail, boolean dogrulanmis) {
        // The lines after this need the call to have signed the new user in before it returns.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(mail, "sifre123");
        if (dogrulanmis)
            FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        FirebaseAuth.getInstance().signOut();
    }

    /** A signed-in, verified user named "Ad Soyad", on a device that granted the app's permissions. */
    static FirebaseUser oturum() {
        // As in hesap, the new user must be current as soon as this returns.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(yeni_mail(), "sifre123");
        FirebaseUser kullanici = FirebaseAuth.getInstance().getCurrentUser();
        kullanici.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ad Soyad").build());
        kullanici.sendEmailVerification();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return kullanici;
    }

    /** A screen once it has loaded what it shows. */
    static <T extends Ortak_Metodlar> T ekran(Class<T> sinif) throws Exception {
        final T ekran = Robolectric.buildActivity(sinif).setup().get();
        // A screen that never made a progress dialog returns at once.
        bekle(() -> ekran.progressDialog == null || !ekran.progressDialog.isShowing());
        return ekran;
    }

    /** The value at a path of the database, read through a value listener. */
    static Object oku(String yol) throws Exception {
        // Slot 0 holds the value and slot 1 marks that an answer came, so a missing path (value
        // null) still ends the wait.
        final Object[] deger = {null, null};
        DatabaseReference kok = FirebaseDatabase.getInstance().getReference();
        ValueEventListener dinleyici = kok.child(yol).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                deger[0] = dataSnapshot.getValue();
                deger[1] = true;
            }

            // A cancelled read leaves slot 1 unset, so the wait fails after its time limit.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        bekle(() -> deger[1] != null);
        // Removed so that later changes at the path stop writing into the array.
        kok.child(yol).removeEventListener(dinleyici);
        return deger[0];
    }
}
