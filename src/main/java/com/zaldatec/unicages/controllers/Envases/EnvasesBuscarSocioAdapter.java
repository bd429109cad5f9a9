/*
 * Builds list rows for socios, each showing the full name, socio code and tax id in the app's
 * fonts. It reads the very list object it is given, so the activity's shared list or result list
 * is displayed directly.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Socio;

import java.util.List;

public class EnvasesBuscarSocioAdapter extends ArrayAdapter<Socio> {
    private List<Socio> listSocios;
    private final Context context;
    private Fuentes fuentes;

    public EnvasesBuscarSocioAdapter(Context context, List<Socio> values) {
        super(context, R.layout.li_envases_socio, values);
        this.context = context;
        this.listSocios = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.li_envases_socio, parent, false);

            Socio s=listSocios.get(position);

            TextView nombre = rowView.findViewById(R.id.txt_envases_caja_nombre);
            nombre.setText(s.getSocioNombre()+" "+s.getSocioApellidos());
            nombre.setTypeface(Fuentes.getNeueM());
            nombre.setTextColor(ContextCompat.getColor(context, R.color.menuGris));

            TextView codigos = rowView.findViewById(R.id.txt_envases_socio_codigos);
            codigos.setText(s.getCodigoSocio());
            codigos.setTypeface(Fuentes.getNeueL());

            TextView nif = rowView.findViewById(R.id.txt_envases_socio_nif);
            nif.setText(s.getSocioFiscal());
            nif.setTypeface(Fuentes.getNeueL());
        }catch(Exception e){}
        return rowView;
    }
}
