/*
 * Renders each Miembro as a li_envases_miembros row with its name in gray and its socio code.
 * getView inflates a new row on every call. Everything runs inside one try, so on any failure the
 * row is returned only partly filled, or the original convertView is returned if inflation failed.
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
import com.zaldatec.unicages.domain.Miembro;

import java.util.List;

public class EnvasesMiembrosAdapter extends ArrayAdapter<Miembro> {

    private final Context context;
    private Fuentes fuentes;
    private List<Miembro> listSocios;

    public EnvasesMiembrosAdapter(Context context, List<Miembro> listSocios ) {
        super(context, R.layout.li_envases_miembros, listSocios);
        this.context = context;
        this.listSocios = listSocios;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is always replaced and never recycled.
            convertView = inflater.inflate(R.layout.li_envases_miembros, parent, false);

            Miembro s = listSocios.get(position);

            TextView nombre = convertView.findViewById(R.id.txt_envases_caja_nombre);
            nombre.setText(s.getSocioNombre());
            nombre.setTypeface(Fuentes.getNeueM());
            // ContextCompat resolves the color resource against the context's theme in a way that
            // works across API levels.
            nombre.setTextColor(ContextCompat.getColor(context, R.color.menuGris));

            TextView socio_codigo = convertView.findViewById(R.id.txt_envases_socio_codigos);
            socio_codigo.setText(s.getCodigoSocio());
            socio_codigo.setTypeface(Fuentes.getNeueL());

        } catch (Exception e) {
        }

        return convertView;
    }

}
