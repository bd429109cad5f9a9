package com.zaldatec.unicages.controllers.Menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.domain.Menu;

import java.util.ArrayList;

/**
 * Grid adapter whose cells are sized from the parent's width at bind time and coloured from each
 * item's stored colour.
 */
public class AdapterMenu extends ArrayAdapter<Menu> {
    public AdapterMenu(Context context, ArrayList<Menu> arraymenu) {
        // Resource id 0 is never used for inflation because getView inflates li_activitymenu
        // itself.
        super(context, 0, arraymenu);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Check if an existing view is being reused, otherwise inflate the view
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.li_activitymenu, parent, false);
        }

        /**LAYOUTS*/
        ConstraintLayout cl_limenu = v.findViewById(R.id.cl_limenu);

        // Cell height is half the grid width and width is 4dp less: a 1080px grid with dp4 at 10px
        // gives 540 by 530.
        int medida = (parent.getWidth()/2);
        int cuatrodp = (int) AppDelegate.getContext().getResources().getDimension(R.dimen.dp4);
        cl_limenu.getLayoutParams().height = medida;
        cl_limenu.getLayoutParams().width = medida-cuatrodp;

        // Get the data item for this position
        Menu m = getItem(position);

        // The colour comes from MenuActivity.cargarColores, which has to run before the adapter
        // binds.
        v.setBackgroundColor(m.getColor());

        // Lookup view for data population
        TextView tv_pantallanombre = v.findViewById(R.id.tv_pantalla);
        tv_pantallanombre.setText(m.getTitulo());

        // Return the completed view to render on screen
        return v;
    }
}
