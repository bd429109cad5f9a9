/*
 * Screen that lists the centres held in Sesion.ListaCentros and returns the picked row to the
 * screen that opened it for a result. Nothing is returned on back, so the caller then gets no
 * POS_RESULT.
 */
package com.zaldatec.unicages.controllers.Fotos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;

/**
 * Lists Sesion.ListaCentros. A tap returns RESULT_OK with the row's position, as text, in the
 * "POS_RESULT" extra.
 */
public class FotosCentros extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos_centros);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Blanks the default action bar title so only the toolbar's own TextView shows a title.
        setTitle("");
        mTitle.setText(getString(R.string.tituCentros));
        mTitle.setTypeface(Fuentes.getNeueM());

        ListView lista = findViewById(R.id.lista_centros);
        // The adapter reads the shared list itself, so a row's position is also its index in
        // Sesion.ListaCentros.
        lista.setAdapter(new FotosCentrosAdapter(this, Sesion.ListaCentros));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index goes back as text, e.g. the third row gives "2", so the caller must
                // parse it to an int.
                setResult(RESULT_OK, new Intent().putExtra("POS_RESULT", String.valueOf(position)));
                finish();
            }
        });
    }
}
