/*
 * Runs user sign-up. The screen gathers name, surname, e-mail and password, each with a repeat
 * field where present. A tap on the submit button runs three steps in order: a network check, the
 * field checks in kayit_kontrolu, and then kayit_islemini_tamamla. That last method creates the
 * Firebase account, writes a profile record to the Realtime Database under the new user's uid,
 * sets the display name and then moves to Giris. newUser holds the typed values between validation
 * and the async callbacks, and currentUser is set only once account creation succeeds. Errors
 * appear as alert dialogs from Ortak_Metodlar, and Back also leads to Giris.
 */
package com.taldevex.zil_sesleri;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;

public class Kayit extends Ortak_Metodlar implements View.OnClickListener {


    /**
     * Bound in degisken_ayarla, and every other method here assumes onCreate has already run it.
     */
    EditText nameEditText, surnameEditText, emailEditText, emailRepeatEditText, passwordEditText, passwordRepeatEditText;
    BootstrapButton submitButton;
    Kullanici newUser;
    FirebaseUser currentUser;


    public void degisken_ayarla() {
        // Must run after setContentView in onCreate, since findViewById searches only the inflated
        // layout.
        nameEditText = (EditText) findViewById(R.id.ad_et);
        surnameEditText = (EditText) findViewById(R.id.soyad_et);
        emailEditText = (EditText) findViewById(R.id.mail_et);
        emailRepeatEditText = (EditText) findViewById(R.id.mail_tekrar_et);
        passwordEditText = (EditText) findViewById(R.id.sifre_et);
        passwordRepeatEditText = (EditText) findViewById(R.id.sifre_tekrar_et);
        submitButton = (BootstrapButton) findViewById(R.id.kayit_tamamla_btn);
        newUser = new Kullanici();

    }


    public void genel_ayarlama() {
        // Moves focus to the root layout so that, when that layout can take focus, no input field
        // starts out focused.
        findViewById(R.id.kayit_layout).requestFocus();
        submitButton.setOnClickListener(this);
    }


    /**
     * Called only from kayit_kontrolu after all checks pass. The two Firebase steps are chained,
     * so the profile update starts only inside the account-creation callback, which is where the
     * new user exists.
     */
    public void kayit_islemini_tamamla() {
        newUser.adini_ayarla(nameEditText.getText().toString());
        newUser.soyadini_ayarla(surnameEditText.getText().toString());
        newUser.mailini_ayarla(emailEditText.getText().toString());
        newUser.sifresini_ayarla(passwordEditText.getText().toString());
        progress_diyalog_goster("Kullanıcı Kaydediliyor..");

        // Passing this activity ties the listener to its lifecycle, so the listener is removed if
        // the activity stops before the task finishes.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(newUser.maili_ne(), newUser.sifresi_ne()).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Replaces the first progress dialog, because progress_diyalog_goster hides
                    // any dialog it is already showing.
                    progress_diyalog_goster("Profil Güncelleniyor..");
                    // A successful create signs the new account in, so the current user here is
                    // that account.
                    currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    // The database write is started but not awaited, and its outcome does not
                    // change the flow below.
                    kullanici_bilgilerini_kaydet(currentUser);
                    // The display name joins name and surname with one space; for example "Ali"
                    // and "Veli" give "Ali Veli".
                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(newUser.adi_ne() + " " + newUser.soyadi_ne()).build();

                    currentUser.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                progress_diyalog_gizle();
                                // diger_sayfaya_gec also finishes this screen, so Back cannot
                                // return to the filled form.
                                diger_sayfaya_gec(Kayit.this, Giris.class);
                            } else {
                                progress_diyalog_gizle();
                                alert_diyalog_goster(R.drawable.hata, "Hata", "Profil Güncellenirken Bir Hata Oluştu");

                            }
                        }
                    });
                } else {
                    progress_diyalog_gizle();
                    alert_diyalog_goster(R.drawable.hata, "Hata", "Kayıt Sırasında Hata Oluştu");
                    // This replaces the generic alert above at once, because alert_diyalog_goster
                    // cancels a showing alert; the user ends up seeing the message matched to the
                    // Firebase error code.
                    firebase_yetkilendirme_hatası(task.getException());
                }
            }
        });
    }


    /**
     * The checks run in a fixed order and stop at the first failure: all six fields non-empty,
     * then e-mails equal and well-formed, then passwords equal, then at least 6 characters. Only
     * when every check passes does it call kayit_islemini_tamamla.
     */
    public void kayit_kontrolu() {
        if (nameEditText.getText().toString().length() != 0 && surnameEditText.getText().toString().length() != 0 && emailEditText.getText().toString().length() != 0 && emailRepeatEditText.getText().toString().length() != 0 && passwordEditText.getText().toString().length() != 0 && passwordRepeatEditText.getText().toString().length() != 0) {
            if (emailEditText.getText().toString().equals(emailRepeatEditText.getText().toString()) && Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches() && Patterns.EMAIL_ADDRESS.matcher(emailRepeatEditText.getText().toString()).matches()) {
                if (!passwordEditText.getText().toString().equals(passwordRepeatEditText.getText().toString())) {
                    alert_diyalog_goster(R.drawable.hata, "Uyarı", "Şifreler Uyuşmuyor Tekrar Kontrol Et");
                } else {
                    // For example, "abc12" typed in both fields passes the equality check, but its
                    // length is 5, so the warning shows and no account is created.
                    if (passwordEditText.getText().length() < 6 || passwordRepeatEditText.getText().toString().length() < 6) {
                        alert_diyalog_goster(R.drawable.hata, "Uyarı", "En Az 6 Karakter İçeren Güçlü Bir Şifre Seçmelisin");
                    } else {
                        kayit_islemini_tamamla();
                    }
                }
            } else {
                alert_diyalog_goster(R.drawable.hata, "Uyarı", "Mail Adreslerini Doğru Girdiğinden Emin Misin?");
            }
        } else {
            alert_diyalog_goster(R.drawable.hata, "Uyarı", "İstenilen Bilgilerin Hepsini Doldurmalısın!");
        }
    }




    @Override
    public void onBackPressed() {
        // Back goes to Giris instead of doing the default back action, and this screen is closed.
        diger_sayfaya_gec(Kayit.this,Giris.class);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.kayit_tamamla_btn:
                // The network is checked before any validation, so with no connection only a toast
                // appears.
                if (internet_kontrol())
                    kayit_kontrolu();

                else
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before degisken_ayarla looks up views, and the views must be
        // bound before genel_ayarlama attaches the listener.
        setContentView(R.layout.kayit);
        degisken_ayarla();
        genel_ayarlama();
    }


    /**
     * Stores a Kullanici built from the form fields, with the password field left empty, at the
     * child path made from the fixed prefix and the user's uid; setValue replaces whatever was
     * stored there before.
     */
    public void kullanici_bilgilerini_kaydet(FirebaseUser currentUser){
        FirebaseDatabase.getInstance().getReference().child("xd/"+currentUser.getUid()).setValue(new Kullanici(nameEditText.getText().toString(),surnameEditText.getText().toString(),emailEditText.getText().toString(),""));
    }
}
