/*
 * Shows the signed-in user's ringtone catalogue loaded from Firebase Realtime Database. The user
 * can preview each tone by streaming it, and can add a tone to their account directly when it is
 * free, after a Google Play in-app purchase, or after watching a rewarded video. onCreate sets up
 * ads and billing, binds the views, then loads the catalogue. Tapping a row stores its index in
 * tiklandi_secili and opens a detail dialog whose buttons route through onClick. The details,
 * purchase and add paths all read that index and the list zil, so they always act on the row
 * tapped last.
 */
package com.taldevex.zil_sesleri;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldevex.zil_sesleri.util.IabHelper;
import com.taldevex.zil_sesleri.util.IabResult;
import com.taldevex.zil_sesleri.util.Inventory;
import com.taldevex.zil_sesleri.util.Purchase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Anasayfa extends Ortak_Metodlar implements View.OnClickListener, RewardedVideoAdListener {
    TextView ad_detay_tv,boyut_detay_tv,ucret_detay;
    BootstrapButton cikis_yap_btn,hesabim_btn,detay_ekle_btn,ucretsiz_ekle_btn,detay_dinle_btn;
    ListView zil_listesi;
    CircleImageView profil_resmi;
    TextView ad;
    /**
     * Catalogue built by the database listener, in the order of the snapshot's children; positions
     * match the list rows, so tiklandi_secili indexes into it.
     */
    ArrayList<Zil_Sesi> zil;
    FirebaseUser kullanici;
    Zil_Sesi zilsesi;
    DatabaseReference db;
    IabHelper mHelper;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * One player is shared by every preview; zil_sesi_dinle releases the old one before making a
     * new one, and onDestroy releases the last.
     */
    MediaPlayer mediaPlayer;
    private InterstitialAd gecis_reklami;
    private RewardedVideoAd odullu_reklam;
    /**
     * Index of the last tapped row, read by the detail dialog, the add path, the purchase SKU and
     * the rewarded-ad reward.
     */
    int tiklandi_secili=0;
    public String test_cihazi = AdRequest.DEVICE_ID_EMULATOR;
    /**
     * Kept so that zil_sesi_listesi_ayarla can detach this listener after the first load.
     */
    ValueEventListener zil_sesleri_dinleyicisi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ad setup runs first, so the interstitial and rewarded requests start before the views
        // are bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anasayfa);
        reklam_islemleri();
        // mHelper must exist before onActivityResult runs, because that method calls it without a
        // null check.
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d("XD", "Problem setting up In-app Billing: " + result);
                }
                Log.e("XDXD","Sıkıntı yok hacı :D");
            }
        });

        // Views must be bound before genel_ayarlama, which sets listeners on them and fills the
        // name and picture.
        degisken_ayarla();
        genel_ayarlama();
    }
    public void degisken_ayarla(){
        cikis_yap_btn=(BootstrapButton) findViewById(R.id.cikis_yap_btn);
        hesabim_btn=(BootstrapButton) findViewById(R.id.hesabim_btn);
        zilsesi=new Zil_Sesi();
        zil_listesi=(ListView) findViewById(R.id.zil_sesi_listesi);
        profil_resmi=(CircleImageView) findViewById(R.id.profil_resmi);
        ad=(TextView) findViewById(R.id.ad_soyad_tv);
    }
    public void genel_ayarlama(){
        // Expects a signed-in user; this single read supplies the display name here and the uid
        // used later in zil_sesi_ekle.
        kullanici=FirebaseAuth.getInstance().getCurrentUser();
        db= FirebaseDatabase.getInstance().getReference();
        cikis_yap_btn.setOnClickListener(this);
        hesabim_btn.setOnClickListener(this);
        zil_sesi_yukle();
        profil_resmi_ayarla(kullanici,profil_resmi);
        ad.setText(kullanici.getDisplayName());

        // The permission check runs last, after the catalogue request has started, so loading does
        // not wait for the dialog.
        izin_test_et();
    }
    public void izin_test_et(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The dialog appears on API 23 and above when either system-settings write access or
            // external storage write permission is missing; older versions skip it.
            if (!Settings.System.canWrite(this) || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder diyalog=new AlertDialog.Builder(this);
                // Not cancelable, so the only way out is Tamam, which starts izin_al.
                diyalog.setTitle("Uygulama İzinleri")
                        .setMessage("Ugyulamanın sağlıklı çalışabilmesi için Android 6 ve sonrası sürümlerde uygulama izinlerinin çalışma anında alınması gerekir. Lütfen gerekli izinleri onaylayın.")
                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                izin_al();
                            }
                        }).setCancelable(false)
                        .create().show();
            }
        }
    }
    public void izin_al(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Write-settings access cannot be asked for with requestPermissions, so the system
            // settings screen for this package is opened instead.
            if (!Settings.System.canWrite(this)){
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // Storage permission uses the runtime request with code 3131.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},3131);
            }
            // Checks again straight away; while either permission is still missing, the
            // explanation dialog is shown again.
            izin_test_et();
        }
    }
    public void zil_sesi_listesi_ayarla(final ArrayList<Zil_Sesi> zil_sesi){
        // The adapter gets the freshly built list, and the click listener indexes into zil by row
        // position.
        Zil_Sesi_Adapter zil_adapter=new Zil_Sesi_Adapter(this, R.layout.liste_satir,zil_sesi);
        zil_listesi.setAdapter(zil_adapter);
        zil_listesi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tiklandi_secili=i;
                zil_sesi_detaylari();
            }
        });
        // Removing the listener after the first delivery means the list is filled once; later
        // database changes do not rebuild it.
        db.child("Zil_Sesi").removeEventListener(zil_sesleri_dinleyicisi);
    }
    public void zil_sesi_yukle(){
        progress_diyalog_goster("Zil Sesleri Yükleniyor..");
        // The returned listener is stored so it can be detached once data arrives.
        zil_sesleri_dinleyicisi=db.child("Zil_Sesi").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child under Zil_Sesi must have the fields ad, boyut, indirme_adresi and
                // ucret; each becomes one Zil_Sesi, in snapshot order.
                progress_diyalog_gizle();
                zil=new ArrayList<Zil_Sesi>();
                for(DataSnapshot da:dataSnapshot.getChildren()){
                    zil.add(new Zil_Sesi(
                            da.child("ad").getValue().toString(),
                            da.child("boyut").getValue().toString(),
                            da.child("indirme_adresi").getValue().toString(),
                            da.child("ucret").getValue().toString()));
                }
                zil_sesi_listesi_ayarla(zil);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the progress dialog is hidden and a toast is shown; zil
                // stays unset, so no rows appear.
                progress_diyalog_gizle();
                toast_mesaj_goster("Zil Sesleri Yüklenemedi");
            }
        });
    }
    public void zil_sesi_detaylari(){
        // A new dialog view is inflated on every tap, and the detail fields are rebound to it, so
        // onClick always reads the dialog that is open now.
        View view=View.inflate(this,R.layout.zil_sesi_detaylari,null);
        ad_detay_tv=view.findViewById(R.id.zil_sesi_detay_ad);
        boyut_detay_tv=view.findViewById(R.id.zil_sesi_detay_boyut);
        ucret_detay=view.findViewById(R.id.zil_sesi_detay_ucret);

        detay_dinle_btn=view.findViewById(R.id.zil_sesi_detay_dinle);
        detay_ekle_btn=view.findViewById(R.id.zil_sesi_detay_ekle);
        ucretsiz_ekle_btn=view.findViewById(R.id.ucretsiz_ekle);
        // For a tone whose price text is Ücretsiz the watch-an-ad button is hidden, since such a
        // tone is added directly.
        if(zil.get(tiklandi_secili).ucret.equals("Ücretsiz")){
            ucretsiz_ekle_btn.setVisibility(View.GONE);
        }
        ad_detay_tv.setText(zil.get(tiklandi_secili).ad);
        boyut_detay_tv.setText(zil.get(tiklandi_secili).boyut);
        ucret_detay.setText(zil.get(tiklandi_secili).ucret);
        detay_dinle_btn.setOnClickListener(this);
        detay_ekle_btn.setOnClickListener(this);
        ucretsiz_ekle_btn.setOnClickListener(this);
        AlertDialog.Builder diyalog=new AlertDialog.Builder(this);
        diyalog.setView(view).setCancelable(true);
        AlertDialog a=diyalog.create();
        // Only cancelling the dialog (back or touching outside) stops playback; the player itself
        // is kept for the next preview.
        a.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                medya_oynatici_durdur();

            }
        });
        a.show();
    }
    public void medya_oynatici_durdur(){
        // Stops without releasing; zil_sesi_dinle releases the player before the next preview.
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
        }
    }
    public void zil_sesi_dinle(int pozisyon){
        // The progress dialog stays up until onPrepared or an error path hides it.
        progress_diyalog_goster("Zil Sesi Yükleniyor..");
        try{
            // Releasing the earlier player first keeps one instance alive at a time.
            if(mediaPlayer!=null) mediaPlayer.release();
            mediaPlayer=new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(zil.get(pozisyon).indirme_adresi);
            // Preparing is asynchronous, so playback starts in onPrepared and the button text
            // becomes Durdur only then; the dinle/durdur toggle in onClick depends on that text.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progress_diyalog_gizle();
                    mediaPlayer.start();
                    detay_dinle_btn.setText("Durdur");
                }
            });
            // Errors during asynchronous preparing go to dinleme_hatasi; only exceptions thrown
            // synchronously, such as from setDataSource, reach the catch below.
            mediaPlayer.setOnErrorListener(dinleme_hatasi);

        }catch(Exception e){
            Log.e("DINLE HATA",e.toString());
            progress_diyalog_gizle();
            toast_mesaj_goster("Zil Sesi Yüklenemedi");
        }
    }

    public void zil_sesi_ekle(){
        progress_diyalog_goster("Ekleniyor..");
        // The tone name is the last path key, so adding the same tone twice overwrites one entry.
        // For example, uid abc and name Melodi give Kullanici/abc/satin_alinanlar/Melodi.
        String yol="Kullanici/"+kullanici.getUid()+"/satin_alinanlar/"+zil.get(tiklandi_secili).ad;

        // Writes the whole Zil_Sesi object. The listener is bound to this activity, so it is not
        // called after the activity stops.
        db.child(yol).setValue(zil.get(tiklandi_secili)).addOnCompleteListener
                (this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progress_diyalog_gizle();
                        if(task.isSuccessful()){
                            alert_diyalog_goster(R.drawable.indirildi,"Başarılı","Zil Sesi Hesabına Eklendi");
                        }
                        else{
                            alert_diyalog_goster(R.drawable.hata,"Hata","Ekleme İşlemi Başarısız :(");
                            Log.e("HATA",task.getException().toString());
                        }
                    }
                });
    }
    public void zil_sesi_satin_al(){
        // Built before the inventory query because daha_once_satin_almis_mi passes this listener
        // into launchPurchaseFlow.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {

                if (iabResult.isFailure()) {
                    toast_mesaj_goster("Satın Alma Başarısız");
                }
                else if (purchase.getSku().equals(
                        karakter_temizle(zil.get(tiklandi_secili).ad))){

            /* ürün başarıyla satın alındı, zil sesi hesaba ekleniyor */
                    toast_mesaj_goster("Zil Sesi Satın Alındı");
                    // A successful purchase leads to the same database write as a free tone.
                    zil_sesi_ekle();
                }
            }
        };
        // Checks ownership first, so a tone already bought is added again without a second charge.
        daha_once_satin_almis_mi();
    }
    public void daha_once_satin_almis_mi(){
        mGotInventoryListener =
                new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                        // The SKU is the selected tone's name passed through karakter_temizle; the
                        // same mapping is used here and in the purchase flow.
                        Purchase premiumPurchase =
                                inventory.getPurchase(karakter_temizle(zil.get(tiklandi_secili).ad));

                        if (premiumPurchase != null){ // ürünü daha öncesinde satın almış
                            toast_mesaj_goster("Daha Önce Satın Almışsın");
                            zil_sesi_ekle();
                        }
                        else{ //ürün daha önceden satın alınmamış
                            try {
                                // Request code 9999 marks the purchase result, which comes back
                                // through onActivityResult to mHelper.
                                mHelper.launchPurchaseFlow(Anasayfa.this,karakter_temizle(zil.get(tiklandi_secili).ad), 9999, mPurchaseFinishedListener);

                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                };
        try {
            // If another billing operation is still running, the exception is only printed and
            // nothing happens for this tap.
            mHelper.queryInventoryAsync(mGotInventoryListener);

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes billing and releases the player when the activity is destroyed.
        if (mHelper != null) try {
            mHelper.dispose();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        // Nulled after dispose, so the helper is not reused.
        mHelper = null;
        if(mediaPlayer!=null) mediaPlayer.release();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cikis_yap_btn:
                // Logs out of both Firebase and the Facebook login before going to Giris.
                FirebaseAuth.getInstance().signOut();
                LoginManager.getInstance().logOut();
                diger_sayfaya_gec(this,Giris.class);
                break;
            case R.id.hesabim_btn:
                // The account screen, preview, ad and add actions are each gated on
                // internet_kontrol; when it fails only a toast is shown.
                if(internet_kontrol()){
                    diger_sayfaya_gec(this,Hesabim.class);
                }
                else{
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                }

                break;

            case R.id.ucretsiz_ekle:
                if(internet_kontrol()){
                    reklam_izle();
                }
                else{
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                }
                break;
            case R.id.zil_sesi_detay_dinle:
                if(internet_kontrol()){
                    // The button label holds the play state: Dinle starts a preview, and any other
                    // text resets it to Dinle and stops playback.
                    if(detay_dinle_btn.getText().toString().equals("Dinle")){
                        zil_sesi_dinle(tiklandi_secili);
                    }
                    else{
                        detay_dinle_btn.setText("Dinle");
                        medya_oynatici_durdur();
                    }

                }
                else{
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                }

                break;
            case R.id.zil_sesi_detay_ekle:
                if(internet_kontrol()){
                    // The free check reads the price text shown in the dialog, which
                    // zil_sesi_detaylari copied from the selected tone.
                    if(ucret_detay.getText().toString().equals("Ücretsiz")){
                        zil_sesi_ekle();
                    }
                    else{
                        zil_sesi_satin_al();
                    }

                }
                else{
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                }
                break;
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is handled here; the event is still passed to the superclass.
        if(keyCode==KeyEvent.KEYCODE_MENU){
            gelistirici_bilgisi_goster(this);
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Back offers two exits: sign out and return to Giris, or just finish this activity while
        // staying signed in.
        dialog.setTitle("Çıkış Yap")
                .setMessage("Emin misin?")
                .setPositiveButton("Oturumu Kapat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        FirebaseAuth.getInstance().signOut();
                        LoginManager.getInstance().logOut();
                        diger_sayfaya_gec(Anasayfa.this,Giris.class);
                    }
                })
                .setNegativeButton("Çık", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setCancelable(true);
        dialog.create().show();
    }
    public void reklam_izle(){
        // Shows the rewarded video only if one has loaded; the reward callback then adds the tone.
        if(odullu_reklam.isLoaded()){
            odullu_reklam.show();
        }
        else{
            toast_mesaj_goster("Şuanda İzlenebilecek Reklam Yok :( Lütfen Daha Sonra Tekrar Dene");
        }
    }
    public void odullu_reklam_yukle(){
        // Called at start and again after each ad ends or fails, so a fresh ad is loading for the
        // next request.
        odullu_reklam = MobileAds.getRewardedVideoAdInstance(this);
        odullu_reklam.setRewardedVideoAdListener(this);
        odullu_reklam.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing without a reward only reloads; the tone is added only in onRewarded.
        odullu_reklam_yukle();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Adds the tone at tiklandi_secili, which is still the row whose dialog opened the ad.
        zil_sesi_ekle();
        odullu_reklam_yukle();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        odullu_reklam_yukle();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A failed load starts a new request straight away.
        odullu_reklam_yukle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper handles results from its purchase flow; any other result goes to the
        // superclass.
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("XDXD", "onActivityResult handled by IABUtil.");
        }
    }

    public void reklam_islemleri(){
        // Ads are initialised before the interstitial and rewarded ads are requested.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        gecis_reklami=new InterstitialAd(this);
        gecis_reklami.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest =new AdRequest.Builder().build();
        gecis_reklami.loadAd(adRequest);
        gecis_reklami.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The interstitial is shown as soon as it loads, at whatever point the user has
                // reached.
                gecis_reklami.show();
            }
        });
        // Starts the first rewarded ad load so reklam_izle can find one ready.
        odullu_reklam_yukle();
    }
}
