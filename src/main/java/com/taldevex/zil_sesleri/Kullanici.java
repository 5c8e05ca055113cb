/*
 * Holds one user's name, surname, e-mail and password as public strings, with a setter and getter
 * for each; the no-arg constructor starts all four as empty strings. Kayit fills one through the
 * setters for sign-up and builds another with the four-argument constructor for the database
 * write.
 */
package com.taldevex.zil_sesleri;

public class Kullanici {


    public String ad, soyad, mail, sifre;

    public  Kullanici(){
        ad="";
        soyad="";
        mail="";
        sifre="";
    }

    public Kullanici(String ad,String soyad,String mail,String sifre){
        this.ad=ad;
        this.soyad=soyad;
        this.mail=mail;
        this.sifre=sifre;
    }
    public void adini_ayarla(String ad) {
        this.ad = ad;
    }

    public String adi_ne() {
        return ad;
    }
    public void mailini_ayarla(String mail) {
        this.mail = mail;
    }

    public String maili_ne() {
        return mail;
    }

    public void sifresini_ayarla(String sifre) {
        this.sifre = sifre;
    }

    public String sifresi_ne() {
        return sifre;
    }

    public void soyadini_ayarla(String soyad) {
        this.soyad = soyad;
    }

    public String soyadi_ne() {
        return soyad;
    }

}
