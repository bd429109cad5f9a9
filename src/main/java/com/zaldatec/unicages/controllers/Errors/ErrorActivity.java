package com.zaldatec.unicages.controllers.Errors;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldatec.unicages.R;

/**
 * Shows the text of the "error" extra (empty when there is none).
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        ((TextView) findViewById(R.id.txt_error)).setText(getIntent().getStringExtra("error"));
    }
}
