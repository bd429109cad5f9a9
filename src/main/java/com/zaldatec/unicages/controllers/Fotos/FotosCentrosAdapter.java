/*
 * Binds each Centros item to the li_centros row layout and shows only its getNomCentro() text in
 * txt_centro. The list given to the constructor is both the adapter's data and the list getView
 * reads by position.
 */
package com.zaldatec.unicages.controllers.Fotos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.Centros;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Adaptador para mostrar el nombre de los centros
 *
 */

public class FotosCentrosAdapter  extends ArrayAdapter<Centros> {
    private Context context;
    private List<Centros> listCentros;

    public FotosCentrosAdapter(Context context,ArrayList<Centros> arraycentros) {
        super(context, R.layout.li_centros, arraycentros);
        this.context = context;
        listCentros = arraycentros;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh li_centros row is inflated against parent for its layout params but not attached
        // (false), because the list view attaches the returned row itself.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.li_centros, parent, false);
        TextView nombre = item.findViewById(R.id.txt_centro);

        nombre.setText(listCentros.get(position).getNomCentro());
        return(item);
    }

}
