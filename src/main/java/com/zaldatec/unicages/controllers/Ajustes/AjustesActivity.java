/*
 * Shows a settings screen: user and company from Sesion, the app version, a switch for biometric
 * login saved as "touchID" in the "MisPreferencias" preferences, a help dialog that calls support,
 * and a logout row that returns RESULT_FIRST_USER to the caller. Turning the switch on runs
 * autBiometric, which sets the res field synchronously; the listener then reads it. If no
 * biometric is enrolled, enrollment is launched and the switch is reverted. onActivityResult
 * checks the switch again once enrollment succeeds.
 */
package com.zaldatec.unicages.controllers.Ajustes;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;

public class AjustesActivity extends AppCompatActivity implements  View.OnClickListener {

    /**
     * Holds the outcome of the latest autBiometric or onActivityResult call; the switch listener
     * reads it right after calling autBiometric.
     */
    boolean res = false;
    TextView version;
    TextView txUser,txCentro,txtTit,txtTouch,txtUtiliza,txtSoporte,txtAyuda,txtCerrarSesion;
    Switch swTouchID;
    Fuentes fuentes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);

        version = findViewById(R.id.txtVersion);
        txUser = findViewById(R.id.txUser);
        txCentro = findViewById(R.id.txCentro);
        txtTit =findViewById(R.id.txtTit);
        txtTouch = findViewById(R.id.txtTouch);
        txtUtiliza= findViewById(R.id.txtUtiliza);
        txtSoporte= findViewById(R.id.txtSoporte);
        txtAyuda=findViewById(R.id.txtAyuda);
        swTouchID =findViewById(R.id.swTouchID);
        txtCerrarSesion = findViewById(R.id.txtCerrarSesion);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        fuentes = new Fuentes(getApplicationContext());


        mTitle.setText(getString(R.string.ajTitulo));
        mTitle.setTypeface(Fuentes.getNeueM());
        // The version text is a fixed literal formatted into the ajVersion string, not read from
        // the package.
        version.setText(getString(R.string.ajVersion, "1.37"));
        version.setTypeface(Fuentes.getNeueM());
        txtTit.setTypeface(Fuentes.getNeueM());
        txtTouch.setTypeface(Fuentes.getNeueM());
        txtUtiliza.setTypeface(Fuentes.getNeueM());
        txtSoporte.setTypeface(Fuentes.getNeueM());
        txtAyuda.setTypeface(Fuentes.getNeueM());
        txtCerrarSesion.setTypeface(Fuentes.getNeueM());

        txUser.setText(Sesion.user);
        // Displays as "name ( code )", for example "Centro ( 12 )".
        txCentro.setText(Sesion.nombreEmpresa +" ( "+Sesion.empresa+" )");

        SharedPreferences prefs = AppDelegate.getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        boolean touch = prefs.getBoolean("touchID",false);
        // Restoring the saved state happens before the listener is attached below, so it neither
        // triggers autBiometric nor rewrites the preference.
        if(touch){
            swTouchID.setChecked(true);
        } //Cargamos el estado del touchID

        txtAyuda.setOnClickListener(this);
        txtCerrarSesion.setOnClickListener(this);

        swTouchID.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On success the switch stays on and true is stored. Otherwise setChecked(false)
                // re-enters this listener with isChecked false, which stores false and applies
                // once, and then this branch stores false and applies again.
                if (isChecked) {
                    autBiometric();
                    if(res) {
                        editor.putBoolean("touchID", true);
                    } else {
                        swTouchID.setChecked(false);
                        editor.putBoolean("touchID", false);
                    }
                } else {
                    editor.putBoolean("touchID", false);
                }
                // apply writes the preference asynchronously; the value is visible in memory right
                // away.
                editor.apply();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txtAyuda) {
            showCustomDialog();
        } else if (id == R.id.txtCerrarSesion) {
            Intent intent = new Intent();
            // The caller receives RESULT_FIRST_USER with an empty intent and decides how to end
            // the session; this screen only closes.
            setResult(RESULT_FIRST_USER,intent);
            finish();
        }
    }

    public void showCustomDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelBTN   = dialog.findViewById(R.id.btnCancelar);
        Button acceptBTN   = dialog.findViewById(R.id.btnLlamar);

        // A null transformation method turns off the button's default all-caps, so the label's
        // casing is kept.
        cancelBTN.setTransformationMethod(null);
        acceptBTN.setTransformationMethod(null);

        TextView txTitle = dialog.findViewById(R.id.txtTitle);
        cancelBTN.setTypeface(Fuentes.NeueL);
        acceptBTN.setTypeface(Fuentes.NeueL);
        txTitle.setTypeface(Fuentes.NeueM);

        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        acceptBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(getString(R.string.telf_soporte)));
                // Without the CALL_PHONE permission the tap returns silently, the dialog stays
                // open and no permission request is made.
                if (ActivityCompat.checkSelfPermission(AjustesActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) { return; }
                startActivity(callIntent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps canAuthenticate to res: only BIOMETRIC_SUCCESS yields true. With nothing enrolled, it
     * opens the system enrollment screen, allowing weak biometrics or a device credential.
     */
    private void autBiometric() {

        // Reset first, so any result code not listed in the switch leaves res false.
        res = false;

        BiometricManager biometricManager = BiometricManager.from(this);

        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.i("BIOMETRIC", "Todo ok");
                res = true;
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.i("BIOMETRIC", "Aceptar credenciales.");
                res = false;
                Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                // The enrollment result arrives later in onActivityResult, by which time the
                // listener has already turned the switch off.
                startActivityForResult(enrollIntent,1);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.i("BIOMETRIC", "No biometric features available on this device.");
                res = false;
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.i("BIOMETRIC", "Biometric features are currently unavailable.");
                res = false;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("ACTIVITY RESULT:", requestCode + " - " + resultCode);
        // A return from request 1 checks the switch only once a biometric is enrolled, so backing
        // out of enrollment leaves it off. setChecked(true) reruns the listener, which keeps the
        // switch on. res is assigned after that.
        if(requestCode == 1 && BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS){
            swTouchID.setChecked(true);
            res=true;
        } else {
            // Any other request code, or an enrollment that still leaves no usable biometric,
            // keeps res false and leaves the switch as it is.
            res = false;
        }
    }

}
