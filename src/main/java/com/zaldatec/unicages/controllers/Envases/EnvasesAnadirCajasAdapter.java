/*
 * Renders the list used when adding containers: CajaSection entries become header rows and every
 * other Caja becomes a row with quantity, name, code with optional alias, and photo. It works like
 * EnvasesAlbaranAdapter and also applies the Fuentes typefaces to the name and code text. Each
 * call inflates a fresh view for the item at that position.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.CajaSection;
import com.zaldatec.unicages.domain.Fuentes;

import java.util.List;

public class EnvasesAnadirCajasAdapter extends ArrayAdapter<Caja> {
    private final Context context;
    /**
     * This is the list handed to ArrayAdapter, so indices here line up with the adapter's count.
     */
    private List<Caja> listCajas;
    Fuentes fuentes;
    public EnvasesAnadirCajasAdapter(Context context, List<Caja> listCajas) {
        super(context, R.layout.li_envases_cajas, listCajas);
        this.context = context;
        this.listCajas = listCajas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // CajaSection is checked before Caja because a section is itself a Caja and would
            // otherwise be drawn as a container row.
            if (listCajas.get(position) instanceof CajaSection) {
                Log.e("1", "1");
                LayoutInflater inflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.li_envases_section, parent, false);

                CajaSection c = (CajaSection) listCajas.get(position);

                ((TextView) convertView.findViewById(R.id.li_envases_section_titulo)).setText(c.getTitulo());
            } else if (listCajas.get(position) instanceof Caja) {
                Log.e("2", "2");
                LayoutInflater inflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.li_envases_cajas, parent, false);

                Caja c = listCajas.get(position);
                Log.e("3",c.getEnvaseurlFoto());

                // When the quantity is null the field is hidden instead of left blank.
                if (c.getEnvases_cantidad() != null)
                    ((TextView) convertView.findViewById(R.id.txt_envases_caja_cantidad)).setText(c.getEnvases_cantidad());
                else
                    convertView.findViewById(R.id.txt_envases_caja_cantidad).setVisibility(View.GONE);

                TextView nombre = convertView.findViewById(R.id.txt_envases_caja_nombre);
                TextView codigo = convertView.findViewById(R.id.txt_envases_caja_codigos);
                nombre.setText(c.getEnvaseNombre());
                // The name uses the NeueM typeface and the code line uses NeueL, both taken from
                // the Fuentes static getters.
                nombre.setTypeface(Fuentes.getNeueM());
                // Code "100" with alias "A" gives "100 - A". A null or empty alias leaves just
                // "100".
                if (c.getEnvases_alias() != null && !c.getEnvases_alias().isEmpty()) {
                    codigo.setText(c.getEnvaseCodigo() + " - " + c.getEnvases_alias());
                } else {
                    codigo.setText(c.getEnvaseCodigo());
                }
                codigo.setTypeface(Fuentes.getNeueL());
                try {
                    // The photo is loaded only for a non-empty URL; otherwise the layout's default
                    // image stays. A failed load shows the picture drawable.
                    if (!c.getEnvaseurlFoto().isEmpty()){
                        Picasso.with(getContext())
                                .load(c.getEnvaseurlFoto())
                                .error(R.drawable.picture)
                                .placeholder(R.drawable.progress_animation)
                                .fit()
                                .centerInside()
                                .into(((ImageView) convertView.findViewById(R.id.ivecEnvaseurlFoto)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }catch (Exception ex){}
        return convertView;
    }

}
