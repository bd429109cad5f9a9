package com.zaldatec.unicages;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zaldatec.unicages.controllers.Login.LoginActivity;
import com.zaldatec.unicages.controllers.Menu.MenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SesionTest extends AppTest {

    @Test
    public void logIn() {
        LoginActivity login = abrir(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edt_user)).setText("demo");
        ((EditText) login.findViewById(R.id.edt_pass)).setText("demo123");
        pulsar(login, R.id.btn_entrar);
        esperarPantalla(MenuActivity.class);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .getString("token", "").isEmpty());
    }
}
