/*
 * Drives the app's session screens under Robolectric against a live API server: automatic and
 * biometric login from stored credentials, wrong and right passwords, device confirmation by code,
 * the version check, server error answers and the offline guards. Tests set up state by writing
 * straight into the "MisPreferencias" store the app reads, and they read the record of started
 * activities after first draining it, so only the screens opened by the step under test are seen.
 * The version test changes a value the server keeps in memory, so it puts that value back in a
 * finally block.
 */
package com.zaldatec.unicages;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.controllers.Actualizacion.ActualizacionActivity;
import com.zaldatec.unicages.controllers.Actualizacion.NoInternetActivity;
import com.zaldatec.unicages.controllers.Envases.EnvasesMainActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorPermisosActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorTwoFactorActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosPresenciaSociosMaquinasActivity;
import com.zaldatec.unicages.controllers.Login.LoginActivity;
import com.zaldatec.unicages.controllers.Menu.MenuActivity;
import com.zaldatec.unicages.controllers.Notificaciones.NotificacionesActivity;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.ActualizarOperation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SesionTest extends AppTest {

    @Test
    public void inicio() {
        LoginActivity login = abrir(LoginActivity.class, new Intent());
        assertEquals("Versión 1.37", texto(login, R.id.tvmensajever));

        // With user, password and a non-empty token stored, the login screen never builds its form
        // (so edt_user is not found) and goes on to the menu by itself.
        preferencias().edit().putString("usuario", "demo").putString("pass", "demo123").putString("token", "t").commit();
        login = abrir(LoginActivity.class, new Intent());
        assertNull(login.findViewById(R.id.edt_user));
        esperarPantalla(MenuActivity.class);

        // The touchID flag makes the login screen raise a biometric prompt instead; the test waits
        // until the shadow has registered it before passing it.
        preferencias().edit().putBoolean("touchID", true).commit();
        abrir(LoginActivity.class, new Intent());
        esperar(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        esperarPantalla(MenuActivity.class);
    }

    @Test
    public void logIn() {
        LoginActivity login = abrir(LoginActivity.class, new Intent());
        pulsar(login, R.id.btn_entrar);
        esperar(() -> "Introduce usuario y contraseña".equals(snackbar(login)));
        entrar(login, "demo", "otra");
        esperar(() -> "Usuario o contraseña incorrecta".equals(snackbar(login)));
        entrar(login, "demo", "demo123");
        esperarPantalla(MenuActivity.class);
        // The default "" makes a missing token fail the check just as an empty one would.
        assertFalse(preferencias().getString("token", "").isEmpty());
    }

    @Test
    public void segundoFactor() {
        // A fresh random ANDROID_ID cannot be in the user's confirmed devices, so access answers
        // code 902 and the app asks for the code; once the server accepts a code it adds the
        // device to that list, so a reused id would skip this screen.
        String dispositivo = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, dispositivo);
        entrar(abrir(LoginActivity.class, new Intent()), "nuevo", "nuevo123");
        // esperarPantalla gives back the Intent the app started, and the screen is built from it
        // so it gets the same extras, here the device id it must show.
        ErrorTwoFactorActivity factor = abrir(ErrorTwoFactorActivity.class, esperarPantalla(ErrorTwoFactorActivity.class));
        assertEquals(dispositivo, texto(factor, R.id.txt_towFactor_identificador));
        EditText codigo = factor.findViewById(R.id.txt_towFactor_codigo);
        codigo.setText("000000");
        pulsar(factor, R.id.btn_towFactor_entrar);
        esperar(() -> "Código introducido incorrecto".equals(ShadowToast.getTextOfLatestToast()));
        codigo.setText("654321");
        pulsar(factor, R.id.btn_towFactor_entrar);
        esperarPantalla(MenuActivity.class);
    }

    @Test
    public void actualizacion() throws IOException {
        // The server compares revisions part by part: the app's 1.37 against 1.38 differs at the
        // second part, 37 < 38, so it answers EXCEPTION 903 with the new version and the app opens
        // the update screen.
        publicarVersion("1.38");
        ActualizacionActivity actualizacion;
        try {
            abrir(LoginActivity.class, new Intent());
            actualizacion = abrir(ActualizacionActivity.class, esperarPantalla(ActualizacionActivity.class));
        } finally {
            // Restored even if waiting fails, because the server keeps the published revision for
            // every later request and test.
            publicarVersion("1.37");
        }
        // Drains the remaining started activities and fails if a second update screen was started.
        sinActualizacion();
        assertEquals("Hay una nueva version de la aplicacion.", texto(actualizacion, R.id.txt_actualizacion_memsaje));
        assertEquals("Version 1.38", texto(actualizacion, R.id.txt_actualizacion_version));
        pulsar(actualizacion, R.id.b_actualizar);
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pregunta.isShowing());
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click is only queued on the main looper; idling it runs the handler before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent descarga = shadowOf(actualizacion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, descarga.getAction());
        assertEquals("https://api.backend.example/descargas/unicages.apk", descarga.getDataString());

        // With the server back at 1.37 every part matches, the check answers OK and the operation
        // reports FALSE, meaning no update.
        assertEquals(Boolean.FALSE, respuesta(new ActualizarOperation()));
        sinActualizacion();
    }

    @Test
    public void erroresServidor() {
        iniciarSesion("limitado", "limitado123");
        abrir(EnvasesMainActivity.class, new Intent());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sin_permisos),
                texto(abrir(ErrorPermisosActivity.class, esperarPantalla(ErrorPermisosActivity.class)), R.id.txt_error));

        FotosPresenciaSociosMaquinasActivity maquinas = abrir(FotosPresenciaSociosMaquinasActivity.class, new Intent().putExtra("tipo", "maquinas"));
        EditText codigo = maquinas.findViewById(R.id.edt_codigo);
        codigo.setText("1");
        codigo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Error #", texto(abrir(ErrorActivity.class, esperarPantalla(ErrorActivity.class)), R.id.txt_error));

        // An unknown token is not in the server's sessions, so any call gets code 901; the app
        // then goes to login and wipes every stored preference, not just the token.
        preferencias().edit().putString("token", "caducado").commit();
        abrir(MenuActivity.class, new Intent());
        esperarPantalla(LoginActivity.class);
        assertTrue(preferencias().getAll().isEmpty());
    }

    @Test
    public void guardas() {
        abrir(NotificacionesActivity.class, new Intent());
        esperarPantalla(MenuActivity.class);

        // The current network is kept so it can be put back at the end; null means no active
        // network, which makes the error screen hand over to the no-internet screen.
        ConnectivityManager conexiones = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = conexiones.getActiveNetworkInfo();
        shadowOf(conexiones).setActiveNetworkInfo(null);
        abrir(ErrorActivity.class, new Intent());
        NoInternetActivity sinRed = abrir(NoInternetActivity.class, esperarPantalla(NoInternetActivity.class));
        pulsar(sinRed, R.id.b_actualizarnointernet);
        sinRed.onBackPressed();
        assertFalse(sinRed.isFinishing());
        // One toast from the refresh tap and one from Back, both refused while offline, so the
        // screen stays open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Revise su conexión a internet", ShadowToast.getTextOfLatestToast());

        shadowOf(conexiones).setActiveNetworkInfo(red);
        // With the network back, Back is allowed and the screen finishes.
        sinRed.onBackPressed();
        assertTrue(sinRed.isFinishing());
    }

    @Test
    public void respuestasDelServidor() {
        abrir(ErrorActivity.class, new Intent());
        // None of these answers may start a screen: OK, FAIL, an empty object, a non-text value
        // and the version exception 903.
        for (Object respuesta : new Object[]{"{\"status\":\"OK\"}", "{\"status\":\"FAIL\"}", "{}", Boolean.TRUE,
                "{\"status\":\"EXCEPTION\",\"code\":903}"}) {
            assertNull(String.valueOf(respuesta), pantallaTras(respuesta));
        }
        Intent error = pantallaTras("{\"status\":\"EXCEPTION\",\"code\":904}");
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Error #", error.getStringExtra("error"));

        // With the login screen in front, a 901 answer neither starts a screen nor clears the
        // stored token.
        abrir(LoginActivity.class, new Intent());
        preferencias().edit().putString("token", "t").commit();
        assertNull(pantallaTras("{\"status\":\"EXCEPTION\",\"code\":901}"));
        assertEquals("t", preferencias().getString("token", ""));
    }

    private static SharedPreferences preferencias() {
        // Same file and mode the app uses, so values written here are what the screens read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    /** Types user and password (the password field keeps the focus, as after typing) and taps "Entrar". */
    private static void entrar(LoginActivity login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.edt_user)).setText(usuario);
        EditText pass = login.findViewById(R.id.edt_pass);
        pass.setText(clave);
        shadowOf(login).setCurrentFocus(pass);
        pulsar(login, R.id.btn_entrar);
    }

    private static String snackbar(Activity a) {
        // The id comes from the Material library; when no snackbar is shown the view is missing
        // and this gives null, so polling waits instead of throwing.
        TextView texto = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return texto == null ? null : texto.getText().toString();
    }

    /** Hands the answer to ResponseManager as an operation does and returns the screen it started, if any. */
    private static Intent pantallaTras(Object respuesta) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Earlier started screens are thrown away so the Intent returned can only come from this
        // answer.
        while (app.getNextStartedActivity() != null) {
        }
        // The operation, the answer and 0 are handed straight to the shared ResponseManager, with
        // no network call.
        ResponseManager.instance.operationResponseSuccess(new QueryOperation(), respuesta, 0);
        return app.getNextStartedActivity();
    }

    /** Checks that no more update screens were started. */
    private static void sinActualizacion() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(new ComponentName(RuntimeEnvironment.getApplication(), ActualizacionActivity.class), i.getComponent());
        }
    }

    /** Publishes the app version the stand-in server offers (POST /stub/version). */
    private static void publicarVersion(String revision) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.backend.example/stub/version").openConnection();
        c.setDoOutput(true);
        // Sends an urlencoded body such as "revision=1.38"; the server stores each field it finds
        // into its version object.
        c.getOutputStream().write(("revision=" + revision).getBytes());
        // Fails at once if the server refused the change, instead of later as a missing update
        // screen.
        assertEquals(200, c.getResponseCode());
    }
}
