/*
 * Base activity that the screens extend to share helpers. It keeps one alert dialog and one
 * progress dialog in fields, so showing a new one first closes the old one, and its navigation
 * helper finishes the current screen. It also maps Firebase auth error codes to messages, signs
 * out of Firebase and Facebook, checks connectivity and compares the installed app version with
 * text fetched over HTTP. For ringtones, zil_sesi_indir downloads a file on a background thread
 * and then calls zil_sesi_ayarla, which registers the file with MediaStore and makes it the
 * default ringtone.
 */
package com.taldevex.zil_sesleri;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Ortak_Metodlar extends AppCompatActivity {
    /**
     * Only the latest alert is kept here, and alert_diyalog_goster cancels it before making a new
     * one, so alerts shown through that method do not stack.
     */
    AlertDialog alertDialog;
    ProgressDialog progressDialog;
    /**
     * Set to "ok" only when guncelleme_kontrolu finds the fetched version equal to the installed
     * one; otherwise it keeps its previous value.
     */
    public String  guncelleme_sonucu="";


    public void alert_diyalog_goster(int drawable, String baslik, String mesaj) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }

        // Cancelable, so Back closes it; it has no buttons.
        alertDialog = new AlertDialog.Builder(this)
                .setIcon(drawable)
                .setTitle(baslik)
                .setMessage(mesaj)
                .setCancelable(true)
                .create();
        alertDialog.show();
    }

    /**
     * Starts the target activity, then finishes the calling one, so the screen being left is
     * removed from the back stack.
     */
    public void diger_sayfaya_gec(Context context, Class<?> intentClass) {
        Intent intent = new Intent(context, intentClass);
        startActivity(intent);
        finish();
    }


    public void facebook_cikis_yap() {
        LoginManager.getInstance().logOut();
    }


    public void firebase_cikis_yap() {
        FirebaseAuth.getInstance().signOut();
    }


    /**
     * The exception must be a FirebaseAuthException, since it is cast to read the error code. Each
     * known code gets a fixed message, and any other code shows the localized message together
     * with the code.
     */
    public void firebase_yetkilendirme_hatası(Exception exception) {
        switch (((FirebaseAuthException) exception).getErrorCode()) {
            case "ERROR_INVALID_EMAIL":
                alert_diyalog_goster(R.drawable.hata, "Giriş Hatası", "Geçersiz Mail Adresi");
                break;
            case "ERROR_USER_NOT_FOUND":
                alert_diyalog_goster(R.drawable.hata, "Giriş Hatası", "Bu Kullanıcı Kayıtlı Değil");
                break;
            case "ERROR_WRONG_PASSWORD":
                alert_diyalog_goster(R.drawable.hata, "Giriş Hatası", "Şifre Hatalı");
                break;
            case "ERROR_EMAIL_ALREADY_IN_USE":
                alert_diyalog_goster(R.drawable.hata, "Kayıt Hatası", "Bu Kullanıcı Zaten Kayıtlı");
                break;
            case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                alert_diyalog_goster(R.drawable.hata, "Giriş Hatası", "Bu Mail Adresi Sistemde Daha Önceden Kayıtlı\nDiğer Giriş Yöntemlerini Dene");
                break;
            default:
                alert_diyalog_goster(R.drawable.hata, "Hata", "Bilinmeyen Bir Hata Meydana Geldi\nHata Detayı : " + exception.getLocalizedMessage() + "\nHata Kodu : " + ((FirebaseAuthException) exception).getErrorCode());
                break;
        }
    }


    public void gelistirici_bilgisi_goster(Context context)
    {
        // Uses its own local dialog rather than the shared field, so alert_diyalog_goster does not
        // close it.
        AlertDialog alertDialog =new AlertDialog.Builder(context)
                .setView(R.layout.gelistirici_bilgisi)
                .setCancelable(true)
                .create();
        alertDialog.show();
    }


    /**
     * Fetches the text at the given address asynchronously and compares it with the installed
     * versionName. Equal text marks the app as current. Any other text opens a dialog that cannot
     * be dismissed without choosing to quit or to open the store page. A failed request offers a
     * retry.
     */
    public void guncelleme_kontrolu(final String versiyon_kontrol_adresi, final Context context) {
        progress_diyalog_goster("Güncellemeler Kontrol Ediliyor..");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(versiyon_kontrol_adresi, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                progress_diyalog_gizle();
                String version = "";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                    Log.e("mevcut v",version);
                    Log.e("url v",response);


                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }

                // This is an exact string comparison, so "1.2" against a response of "1.2\n"
                // counts as an update.
                if (response.equals(version)) {
                    Log.i("Güncelleme Kontrolü", "Uygulama Güncel!");
                    guncelleme_sonucu="ok";
                }
                else
                {
                    new AlertDialog.Builder(Ortak_Metodlar.this)
                            .setTitle("Güncelleme Var")
                            .setMessage("2 Dakika Sürmez Valla :)")
                            .setCancelable(false)
                            .setNegativeButton("Çık :(", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Güncelle :)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this package's store page through an ACTION_VIEW intent, then
                            // finishes this activity.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                progress_diyalog_gizle();
                // This dialog is built on the passed context, while the success-path dialog is
                // built on this activity.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("Hata")
                        .setMessage("Güncelleme Kontrolü Sırasında Hata Oluştu")
                        .setCancelable(false)
                        .setNegativeButton("Çık", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Tekrar Dene", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry restarts the whole check with the same arguments,
                                // including the progress dialog.
                                guncelleme_kontrolu(versiyon_kontrol_adresi, context);
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });


    }



    /**
     * Returns true only when an active network exists and is both available and connected; with no
     * active network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean internet_kontrol() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isAvailable() &&
                activeNetwork.isConnected();
    }


    /**
     * Lower-cases the text first, then maps Turkish letters to ASCII and spaces to underscores;
     * for example, "Şarkı Adı" becomes "sarki_adi".
     */
    public String karakter_temizle(String string) {
        return string.toLowerCase().replace("Ç", "c").replace("Ğ", "g").replace("İ","i").replace("Ö", "o").replace("Ş", "s").replace("Ü", "u").replace("ç", "c").replace("ğ", "g").replace("ı", "i").replace("ö", "o").replace("ş", "s").replace("ü", "u").replace(" ","_");
    }

    /**
     * Does nothing for null or for a player that is not playing, and it does not release the
     * player.
     */
    public void medya_oynatici_durdur(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }


    /** Hides the loading dialog and tells the user when a sound fails to load for playing. */
    public final MediaPlayer.OnErrorListener dinleme_hatasi = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            progress_diyalog_gizle();
            toast_mesaj_goster("Zil Sesi Yüklenemedi");
            // Returning true marks the error as handled, so MediaPlayer does not go on to call its
            // completion listener.
            return true;
        }
    };

    /**
     * Loads the user's photo into the view only when a photo URL exists; otherwise the view keeps
     * its current image.
     */
    public void profil_resmi_ayarla(FirebaseUser user,CircleImageView circleImageView)
    {
        if (user.getPhotoUrl()!=null)
        {
            Picasso.with(this)
                    .load(user.getPhotoUrl())
                    .into(circleImageView);
        }
    }


    /**
     * Does nothing when no dialog exists or when it is already hidden.
     */
    public void progress_diyalog_gizle() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Closes any earlier progress dialog first, so only one is held at a time. It is not
     * cancelable, so it stays until code hides it.
     */
    public void progress_diyalog_goster(String message) {
        progress_diyalog_gizle();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void toast_mesaj_goster(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Expects the file at Zil_Sesleri/<name>.mp3 on external storage; for example, the name "yaz"
     * gives Zil_Sesleri/yaz.mp3. It registers that file as an audio entry marked as ringtone only.
     */
    public void zil_sesi_ayarla(String name) {
        File k = new File(Environment.getExternalStorageDirectory(), "/Zil_Sesleri/" + name + ".mp3");

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, "Deniz Kaya");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Remove any earlier entry for this file, then register it again
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = getApplicationContext().getContentResolver().insert(uri, values);

        try {
            // Any exception here is only logged, and the success toast is then skipped.
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
            toast_mesaj_goster("Zil Sesi Ayarlandı");

        } catch (Exception e) {
            e.printStackTrace();
        }



    }




    /**
     * Takes a URL in the first argument and the file name without extension in the second. It
     * downloads the file to Zil_Sesleri/<name>.mp3, then sets it as the ringtone, or shows an
     * error if the download failed.
     */
    public class zil_sesi_indir extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download, so the dialog is visible while
            // doInBackground works.
            progress_diyalog_goster("İndiriliyor..");
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // mkdir creates only this one folder level.
                File zil_folder = new File(Environment.getExternalStorageDirectory(), "/Zil_Sesleri");
                if (!zil_folder.exists()) {
                    zil_folder.mkdir();
                }

                int count;

                // Too few arguments throw inside the try block and return null, like any other
                // failure.
                URL url = new URL(aurl[0]);
                URLConnection conection = url.openConnection();
                // On a download error null is returned, so onPostExecute sets no ringtone.
                conection.connect();

                // Reads through url.openStream(), which opens its own connection apart from the
                // one connected above; 8192 is the buffer size.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Replaces any earlier file with the same name.
                OutputStream output = new FileOutputStream(Environment
                        .getExternalStorageDirectory().toString()
                        + "/Zil_Sesleri/"
                        + aurl[1]
                        + ".mp3");


                // Copies in 1 KB chunks until read returns -1.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // Flush and close run only on success, so the file is complete before
                // onPostExecute registers it.
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Hata", e.toString());
                return null;
            }
            // Returning the name is what signals success to onPostExecute.
            return (aurl[1]);
        }

        @Override
        protected void onPostExecute(String sound_name) {
            super.onPostExecute(sound_name);
            progress_diyalog_gizle();
            if (sound_name != null)
                zil_sesi_ayarla(sound_name);
            else
                toast_mesaj_goster("İndirme Başarısız");
        }
    }


}
