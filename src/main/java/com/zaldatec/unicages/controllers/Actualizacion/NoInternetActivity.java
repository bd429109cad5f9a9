/*
 * Blocks the user while offline: both the retry button and the back button leave the screen only
 * once compruebaInternet reports an active network; otherwise a short toast is shown.
 */
package com.zaldatec.unicages.controllers.Actualizacion;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.CommonsUtils;

public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);

        init();
    }

    private void init(){


        View botonActualizar=findViewById(R.id.b_actualizarnointernet);
        botonActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed, so both exits apply the same connectivity
                // check.
                onBackPressed();
            }
        });
    }



    @Override
    public void onBackPressed() {
        // This is the synchronous active-network check, so it reflects the state at the moment of
        // the tap.
        if(CommonsUtils.compruebaInternet(getApplicationContext())){
            super.onBackPressed();
        }else{
            Toast.makeText(getApplicationContext(),"Revise su conexión a internet",Toast.LENGTH_SHORT).show();}

    }

}
