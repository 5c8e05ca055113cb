/*
 * Shows the signed-in user's ringtones stored under Kullanici/<uid>/satin_alinanlar. They are
 * listed with Zil_Sesi_Adapter, and tapping one opens a details dialog to play or stop it, delete
 * it, or run the zil_sesi_indir task. zil_sesi_yukle rebuilds sounds from a database listener that
 * zil_sesi_listesi_ayarla removes after the first delivery, so each load is a one-off read. The
 * list click, the dialog and onClick share sounds and selectedIndex, and one mediaPlayer at a time
 * is reused and released in onDestroy. On Android 6.0 and above it also requests the
 * system-settings write access and storage permission.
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Hesabim extends Ortak_Metodlar implements View.OnClickListener {

    FirebaseUser currentUser;
    DatabaseReference databaseReference;
    CircleImageView profileImage;
    ListView soundList;
    TextView soundNameText , emptyMessage;
    /**
     * Position of the last tapped row, used as an index into sounds by the dialog, the playback,
     * the delete and the download actions.
     */
    int selectedIndex = 0;
    AlertDialog detailsDialog;
    /**
     * Kept so zil_sesi_listesi_ayarla can detach the listener right after its first delivery.
     */
    ValueEventListener soundsListener;
    BootstrapButton listenButton , deleteButton , makeRingtoneButton;
    ArrayList<Zil_Sesi> sounds;
    MediaPlayer mediaPlayer;

    public void degisken_ayarla() {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        profileImage = (CircleImageView) findViewById(R.id.hesabim_profil_resmi);
        soundList = (ListView) findViewById(R.id.hesabim_eklenenler_listesi);
        emptyMessage = (TextView) findViewById(R.id.oge_yok_mesaji);
    }

    /**
     * Order matters: currentUser and the views must already be bound by degisken_ayarla before
     * these calls.
     */
    public void genel_ayarlama() {
        profil_resmi_ayarla(currentUser,profileImage);
        izin_al();
        zil_sesi_yukle();
    }

    /**
     * The two checks are independent, so both may fire: a missing write-settings grant opens the
     * system screen for this package, and missing storage permission triggers a runtime request
     * with code 3131. Below Android 6.0 nothing is requested.
     */
    public void izin_al(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},3131);
        }
    }

    /**
     * Back goes to Anasayfa through diger_sayfaya_gec instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        diger_sayfaya_gec(Hesabim.this,Anasayfa.class);
    }

    /**
     * These ids belong to the details dialog, so the button fields are bound by zil_sesi_detaylari
     * before any of these clicks can happen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.eklenen_dinle:
                if(internet_kontrol()) {
                    // Toggle keyed on the label: "Dinle" starts playback, which sets the label to
                    // "Durdur" when ready; any other label stops the player and restores "Dinle".
                    if (listenButton.getText().toString().equals("Dinle"))
                        zil_sesi_dinle();
                    else {
                        listenButton.setText("Dinle");
                        medya_oynatici_durdur(mediaPlayer);
                    }
                }else
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                break;
            case R.id.eklenen_sil:
                if(internet_kontrol())
                    zil_sesi_sil();
                else
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                break;
            case R.id.zil_sesi_yap:
                // The selected sound's download address and name are passed, in that order, as the
                // task's two parameters.
                if(internet_kontrol())
                    new zil_sesi_indir().execute(sounds.get(selectedIndex).indirme_adresi,sounds.get(selectedIndex).ad);
                else
                    toast_mesaj_goster("İnternet Bağlantısında Sorun Var");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hesabim);

        degisken_ayarla();
        genel_ayarlama();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU)
            gelistirici_bilgisi_goster(this);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Inflates a new layout on every tap and rebinds the button fields, so onClick always acts on
     * the most recently opened dialog. Cancelling the dialog, by the user or by zil_sesi_sil,
     * stops playback.
     */
    public void zil_sesi_detaylari(){
        View detailsLayout = View.inflate(this,R.layout.eklenen_zil_sesi_detaylari,null);
        soundNameText = (TextView) detailsLayout.findViewById(R.id.eklenen_zil_sesi_ad);
        listenButton = (BootstrapButton) detailsLayout.findViewById(R.id.eklenen_dinle);
        deleteButton = (BootstrapButton) detailsLayout.findViewById(R.id.eklenen_sil);
        makeRingtoneButton = (BootstrapButton) detailsLayout.findViewById(R.id.zil_sesi_yap);
        soundNameText.setText(sounds.get(selectedIndex).ad);
        listenButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        makeRingtoneButton.setOnClickListener(this);
        detailsDialog = new AlertDialog.Builder(this).setView(detailsLayout).setCancelable(true).create();
        detailsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                medya_oynatici_durdur(mediaPlayer);
            }
        });
        detailsDialog.show();
    }

    /**
     * Releasing the previous player first keeps only one instance alive. Preparation is
     * asynchronous, so the progress dialog stays up until onPrepared. Errors raised during
     * preparation go to dinleme_hatasi, while exceptions thrown here, for example by
     * setDataSource, are caught below.
     */
    public void zil_sesi_dinle(){
        progress_diyalog_goster("Zil Sesi Yükleniyor..");
        try{
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(sounds.get(selectedIndex).indirme_adresi);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progress_diyalog_gizle();
                    mediaPlayer.start();
                    listenButton.setText("Durdur");
                }
            });
            mediaPlayer.setOnErrorListener(dinleme_hatasi);
        }  catch (Exception e) {
            Log.e("DINLE HATA",e.toString());
            progress_diyalog_gizle();
            toast_mesaj_goster("Zil Sesi Yüklenemedi");
        }
    }

    public void zil_sesi_listesi_ayarla(ArrayList<Zil_Sesi> sounds){
        Zil_Sesi_Adapter soundAdapter = new Zil_Sesi_Adapter(this,R.layout.liste_satir,sounds);
        soundList.setAdapter(soundAdapter);
        soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                zil_sesi_detaylari();
            }
        });
        // Detaching here makes each load a single read: later database changes do not rebuild the
        // list until zil_sesi_yukle attaches a new listener.
        databaseReference.child("Kullanici/"+currentUser.getUid()+"/satin_alinanlar").removeEventListener(soundsListener);
    }

    public void zil_sesi_sil(){
        progress_diyalog_goster("Siliniyor..");
        // The child key used for deletion is the sound's ad, so this relies on each entry being
        // stored under its own name.
        databaseReference.child("Kullanici/"+currentUser.getUid()+"/satin_alinanlar/"+sounds.get(selectedIndex).ad).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progress_diyalog_gizle();
                        if(task.isSuccessful()){
                            // cancel() is used instead of dismiss() so the OnCancelListener runs
                            // and stops any playback before the list reloads.
                            detailsDialog.cancel();
                            zil_sesi_yukle();
                        }else
                            toast_mesaj_goster("Hata");
                    }
                });
    }

    /**
     * Each child must contain ad, boyut, indirme_adresi and ucret, which are read as strings into
     * a Zil_Sesi.
     */
    public void zil_sesi_yukle(){
        emptyMessage.setVisibility(View.VISIBLE);
        progress_diyalog_goster("Zil Sesleri Yükleniyor..");
        String activeSoundsPath = "Kullanici/"+currentUser.getUid()+"/satin_alinanlar";
        soundsListener = databaseReference.child(activeSoundsPath).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progress_diyalog_gizle();
                // A fresh list each time, so selectedIndex refers to the latest delivery after a
                // reload.
                sounds = new ArrayList<>();
                for (DataSnapshot sound : dataSnapshot.getChildren())
                    sounds.add(new Zil_Sesi(sound.child("ad").getValue().toString(),
                            sound.child("boyut").getValue().toString(),
                            sound.child("indirme_adresi").getValue().toString(),
                            sound.child("ucret").getValue().toString()));
                // With zero children the empty message set visible above stays shown, and the
                // adapter still receives the empty list.
                if(sounds.size()>0)
                    emptyMessage.setVisibility(View.GONE);
                zil_sesi_listesi_ayarla(sounds);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("Hata",databaseError.toString());
                progress_diyalog_gizle();
                toast_mesaj_goster("Zil Sesleri Yüklenemedi");
            }
        });
    }
}
