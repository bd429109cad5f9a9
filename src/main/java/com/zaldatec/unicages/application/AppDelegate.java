/*
 * Reads the stored session when the app starts and, through activity lifecycle callbacks, keeps
 * static references to the application context and the most recently started activity for other
 * classes such as ResponseManager. Each activity start sends a one-time version request. It then
 * redirects to MenuActivity when a screen needing a session finds Sesion incomplete, and to
 * NoInternetActivity when there is no connection. Pause and resume maintain the flag returned by
 * isActiva.
 */
package com.zaldatec.unicages.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.controllers.Actualizacion.ActualizacionActivity;
import com.zaldatec.unicages.controllers.Actualizacion.NoInternetActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorAccesoDenegadoActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorPermisosActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorTwoFactorActivity;
import com.zaldatec.unicages.controllers.Login.LoginActivity;
import com.zaldatec.unicages.controllers.Menu.MenuActivity;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.ActualizarOperation;
import com.zaldatec.unicages.session.SessionManager;

/*
 * Clase principal de la App gestiona lo siguiente:
 *
 * 1.- Obtiene la información de la sesión del usuario.
 * 2.- Guarda el contexto y la actividad en cada lanzamiento de Activity.
 *
 */
public class AppDelegate extends Application implements Application.ActivityLifecycleCallbacks, OperationProtocol {

    /**
     * Set on every activity start and still null before the first one; ResponseManager finishes
     * this activity when it opens an error screen.
     */
    private static Activity activity;
    /**
     * Set in onCreate, so it is available before any activity exists.
     */
    private static Context context;
    /**
     * Counts starts minus stops, except that a start redirected to NoInternetActivity is not
     * counted.
     */
    private int nAct = 0;
    private boolean primeraentrada = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Without this registration, none of the lifecycle methods below would be called.
        registerActivityLifecycleCallbacks(this);

        try {
            // A read failure is only printed, and startup continues with whatever Sesion holds.
            SessionManager.instance.read();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public static Activity getActivity() { return activity; }

    public static Context getContext() { return context; }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    //Guarda la actividad actual y comprueba la sesión y la conexión a internet
    @Override
    public void onActivityStarted(Activity activity) {
        AppDelegate.activity = activity;
        // The version check runs once, on the first activity start.
        if (!primeraentrada) {
            primeraentrada = true;
            // Because primeraentrada is an instance field, later starts, including the redirect
            // screens, skip the request.
            peticionActualizar();
        }
        // Cleared when an activity pauses and set again when one resumes, so isActiva reports
        // whether a screen of the app is in front.
        foreground = true;

        // The exempt screens are reachable without a session; checking them too would redirect the
        // menu or login screens to the menu again.
        if (activity.getClass() != MenuActivity.class && activity.getClass() != LoginActivity.class
                && activity.getClass() != NoInternetActivity.class && activity.getClass() != ActualizacionActivity.class
                && activity.getClass() != ErrorActivity.class && activity.getClass() != ErrorPermisosActivity.class
                && activity.getClass() != ErrorTwoFactorActivity.class && activity.getClass() != ErrorAccesoDenegadoActivity.class) {
            // A null field is checked before the empty checks, because calling isEmpty on null
            // would throw.
            if (Sesion.usuarioID == null || Sesion.cajaSerie == null || Sesion.token == null || Sesion.user == null
                    || Sesion.password == null || Sesion.nombre == null || Sesion.empresa == null
                    || Sesion.pedidosserie == null || Sesion.mapa_sesion == null || Sesion.arraymenu == null) {
                startActivity(new Intent(getContext(), MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (Sesion.usuarioID.isEmpty() || Sesion.cajaSerie.isEmpty() || Sesion.token.isEmpty() || Sesion.user.isEmpty()
                    || Sesion.password.isEmpty() || Sesion.nombre.isEmpty() || Sesion.empresa.isEmpty()
                    || Sesion.pedidosserie.isEmpty() || Sesion.mapa_sesion.isEmpty() || Sesion.arraymenu.isEmpty()) {
                // Catches fields that are present but empty; both branches send the user to the
                // menu with CLEAR_TOP.
                startActivity(new Intent(getContext(), MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        // This runs after the session check, so a single start can launch both MenuActivity and
        // NoInternetActivity.
        if (!CommonsUtils.compruebaInternet(getApplicationContext()) && (activity.getClass() != LoginActivity.class && activity.getClass() != NoInternetActivity.class)) {
            startActivity(new Intent(getContext(), NoInternetActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            nAct++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) { foreground = true; }

    @Override
    public void onActivityPaused(Activity activity) { foreground = false; }

    /**
     * Decremented on every stop, including those of activities whose start was not counted.
     */
    @Override
    public void onActivityStopped(Activity activity) { nAct--; }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    private void peticionActualizar() {
        ActualizarOperation mAOp = new ActualizarOperation();
        // ResponseManager.instance is passed to the operation, so the server's reply is
        // interpreted there rather than in the callbacks below.
        mAOp.execute(new QueryOperation(), this, ResponseManager.instance);
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        // ActualizarOperation answers false when this version is current. A 903 comes as the
        // server's String, and ResponseManager (common) opens the update screen from it.
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {}

    /**
     * Static so that isActiva can be called without the Application instance.
     */
    private static boolean foreground = false;

    public static boolean isActiva() { return foreground; }
}
