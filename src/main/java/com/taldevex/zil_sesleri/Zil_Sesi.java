/*
 * Plain record of one ringtone's name, size, download address and price as strings, and the no-arg
 * constructor starts all four empty.
 */
package com.taldevex.zil_sesleri;

public class Zil_Sesi {
    public String ad,boyut,indirme_adresi,ucret;

    public Zil_Sesi(){
        ad="";
        boyut="";
        indirme_adresi="";
        ucret="";
    }

    public Zil_Sesi(String ad, String boyut, String indirme_adresi, String ucret) {
        this.ad = ad;
        this.boyut = boyut;
        this.indirme_adresi = indirme_adresi;
        this.ucret = ucret;
    }
}
