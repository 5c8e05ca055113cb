/*
 * Shows the screen that asks a signed-in user to verify their e-mail address. On open it reads the
 * current Firebase user and puts that user's address in the info text. The verify button sends the
 * verification mail and, only on success, signs out of both Facebook and Firebase and returns to
 * Giris. The logout button does the same sign-out and return without sending anything.
 */
package com.taldevex.zil_sesleri;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class Mail_Dogrula extends Ortak_Metodlar implements View.OnClickListener {

    TextView infoTextView;
    BootstrapButton verifyButton, logoutButton;
    FirebaseUser currentUser;

    public void degisken_ayarla() {
        infoTextView = (TextView) findViewById(R.id.bilgi_tv);
        verifyButton = (BootstrapButton) findViewById(R.id.simdi_dogrula_btn);
        logoutButton = (BootstrapButton) findViewById(R.id.dogrulama_cikis_yap_btn);
    }


    /**
     * On failure the user stays on this screen and remains signed in, so they can tap verify
     * again.
     */
    public void dogrulama_postasi_gonder() {
        progress_diyalog_goster("Doğrulama Postası Gönderiliyor..");
        currentUser.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progress_diyalog_gizle();
                if (task.isSuccessful()) {
                    toast_mesaj_goster("Doğrulama Postası Gönderildi\nMailini Kontrol Et");
                    LoginManager.getInstance().logOut();
                    FirebaseAuth.getInstance().signOut();
                    diger_sayfaya_gec(Mail_Dogrula.this, Giris.class);
                }
                else
                    alert_diyalog_goster(R.drawable.hata, "Hata", "Oopss.. Bir Hata Oluştu! Tekrar Dene :(");
            }
        });
    }

    public void genel_ayarlama() {
        verifyButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // A signed-in user must exist when the screen opens, because the e-mail below is read
        // straight from it.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        infoTextView.setText(currentUser.getEmail() + " adresini doğrulamamız gerekli, 2 dk sürmez valla :)");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simdi_dogrula_btn:
                dogrulama_postasi_gonder();
                break;

            case R.id.dogrulama_cikis_yap_btn:
                // Signs out of both providers before leaving, so Giris starts with no session.
                firebase_cikis_yap();
                facebook_cikis_yap();
                diger_sayfaya_gec(Mail_Dogrula.this, Giris.class);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, then views are looked up, then listeners and the user text are
        // set up, since each step uses the one before it.
        setContentView(R.layout.mail_dogrula);
        degisken_ayarla();
        genel_ayarlama();
    }
}
