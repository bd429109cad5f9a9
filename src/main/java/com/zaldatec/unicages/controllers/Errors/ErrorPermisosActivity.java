package com.zaldatec.unicages.controllers.Errors;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldatec.unicages.R;

/**
 * Tells the user they have no permission for what they asked.
 */
public class ErrorPermisosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        ((TextView) findViewById(R.id.txt_error)).setText(getString(R.string.sin_permisos));
    }
}
