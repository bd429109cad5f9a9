/*
 * Renders each Albaran of the activity's shared list as a li_ultimos_envases row showing date and
 * time, socio full name, quantity and serie-numero code. getView inflates a fresh row on every
 * call instead of reusing convertView. Each step sits inside its own try/catch, so bad data leaves
 * fields blank rather than crashing the list.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.Albaran;
import com.zaldatec.unicages.domain.Fuentes;

import java.util.List;

public class EnvasesMainAdapter extends ArrayAdapter<Albaran> {


    private final Context context;
    private Fuentes fuentes;
    private List<Albaran> listadoAlbaranes;

    public EnvasesMainAdapter(Context context, List<Albaran> listaAlbaranes ) {
        super(context, R.layout.li_ultimos_envases, listaAlbaranes);
        this.context = context;
        this.listadoAlbaranes = listaAlbaranes;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated for every position. If inflation fails, the incoming convertView
        // is returned unchanged, and it may be null.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_ultimos_envases, parent, false);
        } catch (Exception e) {
            return convertView;
        }

        try {

            Albaran albaran = listadoAlbaranes.get(position);

            TextView fecha = convertView.findViewById(R.id.txt_ultimosEnvases_fecha);

            try{
                // Expects "date time". An hour above 23 is taken to mean the time has no colons,
                // and the digits are re-split 1-2-2. For example, the time part "94512" gives hour
                // 94512 and is shown as "9:45:12". A shorter value throws, the error is logged,
                // and the date stays blank.
                String[] parts = albaran.getAlbaranFechaHora().split(" ");
                String[] hora = parts[1].split(":");
                int hour = Integer.parseInt(hora[0]);

                if(hour>23){
                    String substr = parts[1].replace(":","");
                    fecha.setText(parts[0]+" "+substr.substring(0,1)+":"+substr.substring(1,3)+":"+substr.substring(3,5));
                }else{
                    fecha.setText(""+albaran.getAlbaranFechaHora());
                }

            }catch (Exception e){
                 Log.e("FechaHora:",e.getMessage());
            }

            fecha.setTypeface(Fuentes.getNeueL());

            TextView nombre = convertView.findViewById(R.id.txt_ultimosEnvases_nombre);
            // Java string concatenation prints any null name part as "null".
            nombre.setText(albaran.getSocioNombre()+" "+albaran.getSocioPrimerApellido()+" "+albaran.getSocioSegundoApellido());
            nombre.setTypeface(Fuentes.getNeueM());

            TextView cantidad = convertView.findViewById(R.id.txt_ultimosEnvases_cantidad);
            cantidad.setText(albaran.getAlbaranCantidad());
            cantidad.setTypeface(Fuentes.getNeueM());

            TextView codigo = convertView.findViewById(R.id.txt_ultimosEnvases_codigo);
            codigo.setText(albaran.getAlbaranSerie()+"-"+albaran.getAlbaranNumero());
            codigo.setTypeface(Fuentes.getNeueL());


        } catch (Exception e) {
        }

        return convertView;
    }
}
