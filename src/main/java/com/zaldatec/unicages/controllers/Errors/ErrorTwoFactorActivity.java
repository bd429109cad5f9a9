/*
 * Shows a screen for a device that needs a second login factor. It displays the device's Android
 * ID, lets the user type a passcode and submit it, and offers a link that places a phone call.
 * onCreate loads two fonts into fields before init() applies them to the views. Submitting wraps
 * the passcode in a QueryOperation and hands it to LoginOperation with this activity as the
 * callback. operationResponseSuccess then opens the menu when the result is true.
 */
package com.zaldatec.unicages.controllers.Errors;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.application.NavigatorController;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.LoginOperation;

public class ErrorTwoFactorActivity extends AppCompatActivity implements OperationProtocol{

    EditText codigo;
    TextView identificador;
    Button btn_towFactor_entrar;

    TextView txt_towFactor_llamar;
    TextView textView17, textView19;
    Typeface NeueL, NeueM;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_two_factor);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);

        TextView mTitle = myToolbar.findViewById(R.id.toolbar_title);
        // The fonts must be loaded before init() runs, because init() assigns these fields to the
        // views; calling it earlier would pass null typefaces.
        NeueL = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue-Light.ttf");
        NeueM = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue-Medium.ttf");
        mTitle.setText(getString(R.string.tituDispo));
        mTitle.setTypeface(NeueM);

        init();
    }

    private void init(){

        codigo = findViewById(R.id.txt_towFactor_codigo);
        btn_towFactor_entrar = findViewById(R.id.btn_towFactor_entrar);

        identificador = findViewById(R.id.txt_towFactor_identificador);
        textView17 = findViewById(R.id.textView17);
        textView19 = findViewById(R.id.textView19);
        txt_towFactor_llamar = findViewById(R.id.txt_towFactor_llamar);

        // The device identifier is shown so the user can read it out, and it is taken through the
        // application context's content resolver.
        String android_id = Settings.Secure.getString(AppDelegate.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        identificador.setText(android_id);

        textView17.setTypeface(NeueM);
        textView19.setTypeface(NeueL);
        identificador.setTypeface(NeueL);
        txt_towFactor_llamar.setTypeface(NeueM);
        btn_towFactor_entrar.setTypeface(NeueM);

        findViewById(R.id.txt_towFactor_llamar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away and needs CALL_PHONE granted at runtime. Without
                // the permission it is only requested, so the user has to tap again once it is
                // granted.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:900000000"));
                    startActivity(intent);

                } else {
                    // The permission request goes through the activity held by AppDelegate, not
                    // through this instance.
                    ActivityCompat.requestPermissions(AppDelegate.getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            0);
                }
            }
        });

        btn_towFactor_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peticion();
            }
        });
    }

    private void peticion(){
        QueryOperation query = new QueryOperation();
        // The field's Editable is passed as the passcode value, not a String copy of it.
        query.params("passcode",codigo.getText());
        // This activity is the OperationProtocol that receives the result, and
        // ResponseManager.instance is passed as a further argument.
        new LoginOperation().execute( query,this,ResponseManager.instance);
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int opcion) {
        // A Boolean true opens the menu. Any response that is not a Boolean shows the
        // incorrect-code toast.
        if(response instanceof  Boolean){
            if((boolean)response){
                NavigatorController.instance.navigateMenu(ErrorTwoFactorActivity.this);
                // finish() removes this screen from the back stack, so pressing back in the menu
                // does not return here.
                finish();
            }
        }else{
            Toast.makeText(getApplicationContext(), "Código introducido incorrecto", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {

    }
}
