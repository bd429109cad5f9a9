package com.zaldatec.unicages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.commons.manager.OpenNotificationManager;
import com.zaldatec.unicages.controllers.Menu.MenuActivity;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationController;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.LoginOperation;
import com.zaldatec.unicages.session.UserPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each starts as the app does, against the stand-in API server, with the
 * app's static session state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void nuevaApp() throws Exception {
        for (Field f : Sesion.class.getFields()) {
            if (f.getType() == String.class) f.set(null, null);
        }
        Sesion.mapa_sesion.clear();
        Sesion.arraymenu = new ArrayList<>();
        Sesion.nuevoArraymenu.clear();
        Sesion.ListaCentros.clear();
        Sesion.campanas.clear();
        Sesion.posicionMenu = 0;
        EnvasesDB.clear();
        EnvasesDB.edicion = false;
        EnvasesDB.primerosPasos = false;
        UserPreference.envasesSocios.clear();
        OpenNotificationManager.bnotificacion = false;
        FirebaseApp.clearInstancesForTest();
        Host.arrancar();
    }

    protected static void esperar(BooleanSupplier condicion) {
        Host.esperar(condicion);
    }

    /** Logs in through LoginOperation and opens the menu, which loads the session from the server. */
    protected static MenuActivity iniciarSesion(String usuario, String clave) {
        Sesion.user = usuario;
        Sesion.password = clave;
        assertEquals(Boolean.TRUE, respuesta(new LoginOperation()));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        esperar(() -> Sesion.usuarioID != null && Sesion.campanas.size() > 0);
        return menu;
    }

    /** Runs the operation as the app does, with ResponseManager as its common handler, and returns its answer. */
    protected static Object respuesta(OperationController operacion) {
        Object[] respuesta = new Object[1];
        operacion.execute(new QueryOperation(), new OperationProtocol() {
            @Override
            public void operationResponseSuccess(QueryOperation query, Object response, int opcion) {
                respuesta[0] = response;
            }

            @Override
            public void operationResponseError(QueryOperation query, Exception exception) {
                respuesta[0] = exception;
            }
        }, ResponseManager.instance);
        esperar(() -> respuesta[0] != null);
        return respuesta[0];
    }

    /** Waits until the app starts the given screen and returns its intent; other starts are passed over. */
    protected static Intent esperarPantalla(Class<? extends Activity> pantalla) {
        Intent[] abierta = new Intent[1];
        esperar(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(pantalla.getName())) {
                    abierta[0] = i;
                    return true;
                }
            }
            return false;
        });
        return abierta[0];
    }

    protected static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** Lays the screens out and tells whether the view is shown whole inside its window. */
    protected static boolean enPantalla(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        Rect visible = new Rect();
        return v.isShown() && v.getGlobalVisibleRect(visible) && visible.width() == v.getWidth() && visible.height() == v.getHeight();
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void pulsar(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
