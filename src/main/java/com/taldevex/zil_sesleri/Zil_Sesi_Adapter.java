/*
 * Binds a list of Zil_Sesi items to rows that show each ringtone's name and price text.
 */
package com.taldevex.zil_sesleri;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class Zil_Sesi_Adapter extends ArrayAdapter<Zil_Sesi> {


    public Zil_Sesi_Adapter(Context context, int resource, List<Zil_Sesi> objectsList) {
        super(context, resource, objectsList);
    }


    /**
     * Reuses convertView when one is given and inflates liste_satir only otherwise; the resource
     * id passed to the constructor is not used here. Each call looks up both text views again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.liste_satir, null);

        Zil_Sesi zil_sesi=getItem(position);

        TextView ad_tv=(TextView) convertView.findViewById(R.id.zil_sesi_adi_tv);
        TextView ucretliligi_tv=(TextView) convertView.findViewById(R.id.ucret_durumu_tv);


        ad_tv.setText(zil_sesi.ad);
        ucretliligi_tv.setText(zil_sesi.ucret);

        return convertView;
    }
}
