/*
 * Runs the login screen: sign-in by email and password, Facebook or Google, each ending in a
 * Firebase Auth sign-in and then navigation to Anasayfa if the account's email is verified or to
 * Mail_Dogrula if not. onCreate starts guncelleme_kontrolu and polls guncelleme_sonucu every 100
 * ms. Once it reads "ok", guncelleme_bitti either routes an already signed-in user straight on or,
 * with no user, binds the fields and click listeners. The buttons therefore do nothing until that
 * check finishes. Results from the Facebook and Google sign-in screens both arrive through
 * onActivityResult.
 */
package com.taldevex.zil_sesleri;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

/**
 * The activity is the click listener for all four buttons, and onClick dispatches on the view id;
 * it also receives Google API connection failures.
 */
public class Giris extends Ortak_Metodlar implements View.OnClickListener , GoogleApiClient.OnConnectionFailedListener{

    StorageReference storageReference;
    DatabaseReference databaseReference;
    FirebaseUser currentUser;
    FirebaseAnalytics analytics;
    EditText emailField , passwordField;
    BootstrapButton loginButton , registerButton , facebookButton ,googleButton;
    LoginManager loginManager;
    CallbackManager callbackManager;
    /**
     * Starts empty and is filled with the two read permissions only when the Facebook button is
     * pressed.
     */
    ArrayList<String> facebookPermissions;
    GoogleApiClient googleApiClient;
    Handler handler;
    /**
     * Self-reposting check created in onCreate; the first run is a direct call and later runs are
     * posted to handler.
     */
    Runnable updateChecker;

    /**
     * Runs only from guncelleme_bitti when no user is signed in, and must come before
     * genel_ayarlama, which attaches listeners to the buttons found here; until then every view
     * and Facebook field is null.
     */
    public void degisken_ayarla() {
        storageReference = FirebaseStorage.getInstance().getReference();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        analytics = FirebaseAnalytics.getInstance(this);
        loginButton = (BootstrapButton) findViewById(R.id.giris_yap_btn);
        registerButton = (BootstrapButton) findViewById(R.id.kayit_ol_btn);
        emailField = (EditText) findViewById(R.id.giris_mail_et);
        passwordField = (EditText) findViewById(R.id.giris_sifre_et);
        facebookButton = (BootstrapButton) findViewById(R.id.facebook_btn);
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        facebookPermissions = new ArrayList<>();
        googleButton = (BootstrapButton) findViewById(R.id.google_btn);
    }

    /**
     * The login screen's result comes back through onActivityResult, which forwards it to
     * callbackManager, which then calls the callback registered here; a success passes the access
     * token to facebook_token_al for the Firebase exchange.
     */
    public void facebook_giris_yap(){
        facebookPermissions.add("email");
        facebookPermissions.add("public_profile");
        loginManager.logInWithReadPermissions(this,facebookPermissions);
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                facebook_token_al(loginResult.getAccessToken());
                // The Firebase sign-in started by facebook_token_al is asynchronous, and its
                // completion listener is what calls progress_diyalog_gizle.
                progress_diyalog_goster("Giriş Yapılıyor..");
            }

            @Override
            public void onCancel() {
                alert_diyalog_goster(R.drawable.hata,"Hata","İşlem İptal Edildi");
            }

            @Override
            public void onError(final FacebookException error) {
                alert_diyalog_goster(R.drawable.hata,"Hata","Yetkilendirme Hatası");
            }
        });
    }

    /**
     * Converts the Facebook access token into a Firebase credential. The listener is bound to this
     * activity, and on success the routing depends on the email-verified flag of the user just
     * signed in.
     */
    public void facebook_token_al(AccessToken token){
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        progress_diyalog_gizle();
                        if(task.isSuccessful()){
                            if(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified())
                                diger_sayfaya_gec(Giris.this,Anasayfa.class);
                            else
                                diger_sayfaya_gec(Giris.this,Mail_Dogrula.class);
                        }else {
                            firebase_yetkilendirme_hatası(task.getException());
                            // Of the three sign-in paths, only the Facebook failure path also
                            // calls facebook_cikis_yap after reporting the error.
                            facebook_cikis_yap();
                        }
                    }
                });
    }

    /**
     * Needs the buttons bound by degisken_ayarla; all four share this activity as listener, so
     * onClick must recognise each id.
     */
    public void genel_ayarlama() {
        TypefaceProvider.registerDefaultIconSets();
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findViewById(R.id.giris_layout).requestFocus();
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
    }

    public void giris_kontrol(){
        if(emailField.getText().toString().length() == 0 || passwordField.getText().toString().length() == 0)
            alert_diyalog_goster(R.drawable.hata,"Uyarı","Boş Alan Bırakma");
        else
            giris_yap();
    }

    /**
     * Passes the raw field text to Firebase. Both outcomes call progress_diyalog_gizle before
     * either navigating or reporting the exception.
     */
    public void giris_yap(){
        progress_diyalog_goster("Giriş Yapılıyor..");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(emailField.getText().toString(),passwordField.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            progress_diyalog_gizle();
                            if(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified())
                                diger_sayfaya_gec(Giris.this,Anasayfa.class);
                            else
                                diger_sayfaya_gec(Giris.this,Mail_Dogrula.class);
                        }else {
                            progress_diyalog_gizle();
                            firebase_yetkilendirme_hatası(task.getException());
                        }
                    }
                });
    }

    /**
     * The ID token exists because google_giris_yap asked for one using the google_request_id_token
     * string; no access token is passed. The progress dialog was opened in onActivityResult and is
     * closed here for both outcomes.
     */
    public void google_giris_yakala(GoogleSignInAccount account){
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(),null);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        progress_diyalog_gizle();
                        if(task.isSuccessful()){
                            if(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified())
                                diger_sayfaya_gec(Giris.this,Anasayfa.class);
                            else
                                diger_sayfaya_gec(Giris.this,Mail_Dogrula.class);
                        }else {
                            firebase_yetkilendirme_hatası(task.getException());
                        }
                    }
                });
    }

    /**
     * Each press builds a new GoogleApiClient and stores it in googleApiClient, which
     * onActivityResult uses on failure. Request code 9001 is the value onActivityResult matches to
     * recognise the Google result.
     */
    public void google_giris_yap(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_request_id_token))
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API , gso)
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * Called once, when polling first sees "ok". Resetting guncelleme_sonucu means the field no
     * longer reads "ok" afterwards. A user who is already signed in skips the login form entirely.
     */
    public void guncelleme_bitti(){
        guncelleme_sonucu = "";
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (FirebaseAuth.getInstance().getCurrentUser().isEmailVerified()) {
                diger_sayfaya_gec(Giris.this, Anasayfa.class);
                progress_diyalog_gizle();
            } else
                diger_sayfaya_gec(Giris.this, Mail_Dogrula.class);
        }else{
            // With no signed-in user the form is set up here rather than in onCreate, so it
            // becomes usable only after the update check ends.
            degisken_ayarla();
            genel_ayarlama();
        }
    }

    /**
     * Receives both the Facebook and the Google results. A successful Google result starts the
     * Firebase exchange; any other result disconnects the client and shows an error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, and callbackManager acts only on
        // its own Facebook results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result.isSuccess()) {
                progress_diyalog_goster("Giriş Yapılıyor..");
                google_giris_yakala(result.getSignInAccount());
            }else {
                googleApiClient.disconnect();
                alert_diyalog_goster(R.drawable.hata,"Hata","Google Giriş Hatası");
            }
        }
    }

    /**
     * The three network actions are each gated on internet_kontrol and show the same toast when it
     * fails; registration opens Kayit without a check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.giris_yap_btn:
                if(internet_kontrol())
                giris_kontrol();
                else
                toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                break;
            case R.id.kayit_ol_btn:
                diger_sayfaya_gec(Giris.this,Kayit.class);
                break;
            case R.id.facebook_btn:
                if(internet_kontrol())
                    facebook_giris_yap();
                else
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                break;
            case R.id.google_btn:
                if(internet_kontrol())
                    google_giris_yap();
                else
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        toast_mesaj_goster("Bağlantı Hatası");
    }

    /**
     * Only the layout and the update polling are started here, while the fields are set later by
     * guncelleme_bitti.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giris);

        // The address comes from the default shared preferences under "guncelleme_adresi", and the
        // literal second argument is used when that key is absent.
        guncelleme_kontrolu(PreferenceManager.getDefaultSharedPreferences(this).getString("guncelleme_adresi", "https://app.example/"), Giris.this);

        handler = new Handler();
        // Poll every 100 ms until the update check reports "ok"
        updateChecker = new Runnable(){
            @Override
            public void run() {
                // Worked case: if guncelleme_sonucu becomes "ok" 350 ms after start, the checks
                // run at about 0, 100, 200, 300 and 400 ms, and guncelleme_bitti runs on the 400
                // ms check.
                if(guncelleme_sonucu.equals("ok")) {
                    handler.removeCallbacks(updateChecker);
                    guncelleme_bitti();
                } else
                    handler.postDelayed(updateChecker, 100);
            }
        };

        // The first check runs synchronously inside onCreate, so if the result is already "ok",
        // guncelleme_bitti runs before onCreate returns.
        updateChecker.run();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the menu key calls gelistirici_bilgisi_goster, and the event is still passed
        // on to the superclass.
        if(keyCode == KeyEvent.KEYCODE_MENU)
            gelistirici_bilgisi_goster(this);
        return super.onKeyUp(keyCode, event);
    }
}
