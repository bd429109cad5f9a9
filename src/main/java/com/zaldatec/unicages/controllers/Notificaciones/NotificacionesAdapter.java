/*
 * Binds each notification to a row and supplies the sticky section headers for the list. A row
 * shows the summary in upper case (the summary view is hidden when the summary is empty), the
 * "update" timestamp as relative text, the resource id in upper case and the message. A header
 * shows the item's cabecera text. getHeaderId turns the four known cabecera labels into ids 0 to
 * 3, and neighbouring rows with the same id share one header. The SectionIndexer methods work on
 * listSemanas and listIndice.
 */
package com.zaldatec.unicages.controllers.Notificaciones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.DateUtils;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Notificacion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NotificacionesAdapter extends ArrayAdapter<Notificacion> implements StickyListHeadersAdapter, SectionIndexer {

    private final Context context;
    private List<Notificacion> listadoNotificaciones;
    private List<Integer> listSemanas;
    private List<Integer> listIndice;
    private int contador = 0;
    Fuentes fuentes;

    public NotificacionesAdapter(Context context, List<Notificacion> listadoNotificaciones) {
        super(context, R.layout.li_notificaciones, listadoNotificaciones);
        this.context = context;
        fuentes = new Fuentes(context);
        this.listadoNotificaciones = listadoNotificaciones;
    }

    /**
     * A new row is inflated on every call, and convertView is not reused.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // If any step throws, for example an update string not in the parse pattern or a null
        // idResource, the rest of the row keeps its inflated defaults and the row is still
        // returned.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_notificaciones, parent, false);


            String summary = listadoNotificaciones.get(position).getSummary();

            // A null or empty summary sets the view to GONE, so the row takes no space for it.
            if (summary != null && !summary.isEmpty()) {
                summary = summary.toUpperCase();
                TextView txtSummary = convertView.findViewById(R.id.summary);
                txtSummary.setText(summary);
                txtSummary.setTypeface(Fuentes.getNeueB());
            } else {
                TextView txtSummary = convertView.findViewById(R.id.summary);
                txtSummary.setVisibility(View.GONE);
            }


            // Parsed in the device's default time zone, then turned into milliseconds for
            // DateUtils.getTimeAgo.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = simpleDateFormat.parse(listadoNotificaciones.get(position).getUpdate());
            long milliseconds = d.getTime(); // Convertir a milesegundos
            String fechaHora = DateUtils.getTimeAgo(milliseconds, getContext());

            TextView txtUpdate = convertView.findViewById(R.id.update);
            txtUpdate.setText(fechaHora);
            txtUpdate.setTypeface(Fuentes.getNeueL());

            String resource = listadoNotificaciones.get(position).getIdResource();
            resource = resource.toUpperCase();
            TextView txtResource = convertView.findViewById(R.id.resource);
            txtResource.setText(resource);
            txtResource.setTypeface(Fuentes.getNeueL());

            //Mostrando el mensaje en el ListView
            String mensaje = listadoNotificaciones.get(position).getMessage();
            TextView txtMensaje = convertView.findViewById(R.id.message);
            txtMensaje.setText(mensaje);
            txtMensaje.setTypeface(Fuentes.getNeueM());


            convertView.setTag(getItem(position));

        } catch (Exception e) {

        }


        return convertView;
    }

    @Override
    public Object[] getSections() {
        return listSemanas.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // listIndice holds the first position of each section. If it is empty the answer is 0. An
        // out-of-range index is clamped, so with starts [0, 5, 9] section 7 gives 9 and section -1
        // gives 0.
        if (listIndice.size() == 0) return 0;

        if (sectionIndex >= listIndice.size()) {
            sectionIndex = listIndice.size() - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return listIndice.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the last section that starts at or before position. With starts [0, 5, 9],
        // position 6 stops at i = 2 and returns 1. Position 12 passes the loop and returns 2. A
        // position before the first start returns -1.
        for (int i = 0; i < listIndice.size(); i++) {
            if (position < listIndice.get(i)) {
                return i - 1;
            }
        }
        return listIndice.size() - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.li_notificaciones_cab, parent, false);

        String cabecera = listadoNotificaciones.get(position).getCabecera();
        TextView txtCabecera = convertView.findViewById(R.id.txtCabecera);
        txtCabecera.setText(cabecera);
        txtCabecera.setTypeface(Fuentes.getNeueL());

        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        long valor = 0;

        // A null cabecera throws here. Unknown labels fall to the default and get id 0, the same
        // as "Recientes", so they share its header.
        switch (listadoNotificaciones.get(i).getCabecera()) {
            case "Recientes":
                valor = 0;
                break;
            case "Ayer":
                valor = 1;
                break;
            case "Esta semana":
                valor = 2;
                break;
            case "Anteriores":
                valor = 3;
                break;
            default:
                break;
        }

        return valor;
    }

}
