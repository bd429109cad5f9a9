/*
 * Shows an update-required screen whose message and version text come from the launching intent's
 * extras. Confirming the dialog opens the url_update extra with an ACTION_VIEW intent. Back
 * presses are ignored, so this screen stays until the user leaves the app.
 */
package com.zaldatec.unicages.controllers.Actualizacion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldatec.unicages.R;

public class ActualizacionActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizacion);

        init();
    }

    private void init(){
        TextView mensaje= findViewById(R.id.txt_actualizacion_memsaje);
        // Reads the extras by key; a missing extra gives null, which a TextView shows as empty.
        mensaje.setText(getIntent().getStringExtra("mensaje_update"));

        TextView version= findViewById(R.id.txt_actualizacion_version);
        version.setText(getIntent().getStringExtra("version_update"));


        findViewById(R.id.b_actualizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ventanaActualizar();
            }
        });
    }

    /**
     * The cancel button only dismisses the dialog, leaving the user on this screen.
     */
    private void ventanaActualizar(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Hay una version nueva disponible")
                .setMessage("¿Deseas actualizar la aplicación ahora?")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        descargarAPP();
                    }
                })
                .show();
    }

    /**
     * The empty body swallows back presses, so the update screen cannot be dismissed this way.
     */
    @Override
    public void onBackPressed() {}

    private void descargarAPP(){
        try{

        // The URL is handed to whichever app handles ACTION_VIEW. A missing extra or no matching
        // handler throws, and the catch only prints the exception.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getIntent().getStringExtra("url_update")));
        startActivity(i);
        }catch(Exception ex){ex.printStackTrace();}
    }
}
