/*
 * Turns server replies delivered through OperationProtocol into navigation. A String reply is
 * parsed as JSON and routed by its "status" field. "EXCEPTION" replies are further routed by their
 * numeric "code". Depending on the values, it clears the session and returns to login, or opens
 * the two-factor, update, permission or generic error screen. The foreground activity comes from
 * AppDelegate, and most branches finish it after starting the new screen.
 */
package com.zaldatec.unicages.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.application.NavigatorController;
import com.zaldatec.unicages.controllers.Actualizacion.ActualizacionActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorPermisosActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorTwoFactorActivity;
import com.zaldatec.unicages.controllers.Login.LoginActivity;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseManager implements OperationProtocol {

    /**
     * Shared singleton; AppDelegate hands it to ActualizarOperation as the handler for the version
     * request's reply.
     */
    public static final ResponseManager instance = new ResponseManager();

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        // Non-String replies are ignored. Malformed JSON or a missing key throws JSONException,
        // which is only printed, so no screen changes.
        try {
            if (response instanceof String) {
                comprobarStatus(new JSONObject((String) response));
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) { exception.printStackTrace(); }

    private void comprobarStatus(JSONObject response) throws JSONException {
        // getString throws when "status" is absent. A status other than the three cases matches
        // nothing and does nothing.
        switch (response.getString("status")) {
            case "OK":
                //TODO Procesar mensaje
                break;
            case "EXCEPTION":
                procesarException(response);
                break;
            case "ERROR":
                // getInt throws when "code" is absent, before the log or any screen opens.
                Log.i("ERROR", "Sin permisos - " + response.getInt("code"));
                // Only 90202 leads to the permission screen; any other code, for example 500,
                // opens ErrorActivity with the text "Error #".
                if (response.getInt("code") == 90202) {
                    sinPermisos();
                } else {
                    procesarError("Error #");
                }
                break;
        }
    }

    private void procesarException(JSONObject response) throws JSONException {
        Log.i("CODIGO RESPUESTA:", response.getInt("code") + "");
        // Unlisted codes, for example 904, fall to the default branch and open the generic error
        // screen.
        switch (response.getInt("code")) {
            case 901:
                // Limpia la sesión y las preferencias y vuelve al login
                SessionManager.instance.clear();
                // The session is cleared in every case, but preferences are wiped and login opened
                // only when the current screen is not already the login screen.
                if (AppDelegate.getActivity().getClass() != LoginActivity.class) {
                    // Removes every entry of "MisPreferencias"; apply() writes the change
                    // asynchronously.
                    SharedPreferences prefs = AppDelegate.getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.apply();
                    NavigatorController.instance.navigateAccess(AppDelegate.getContext());
                }
                break;
            case 902:
                // The current activity is captured before the new screen starts so that it can be
                // finished afterwards. FLAG_ACTIVITY_NEW_TASK is required because the start goes
                // through the application context.
                Activity oldActivy = AppDelegate.getActivity();
                AppDelegate.getContext().startActivity(new Intent(AppDelegate.getContext(),
                        ErrorTwoFactorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                oldActivy.finish();
                break;
            case 903:
                // All three extras are read from results.version, and a missing key throws before
                // startActivity. Unlike the other branches, this one leaves the current activity
                // open.
                AppDelegate.getContext().startActivity(new Intent(AppDelegate.getContext(),
                        ActualizacionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("mensaje_update", response.getJSONObject("results").getJSONObject("version").getString("annotation"))
                        .putExtra("version_update", "Version " + response.getJSONObject("results").getJSONObject("version").getString("revision"))
                        .putExtra("url_update", response.getJSONObject("results").getJSONObject("version").getString("resource")));
                break;
            default://Otro
                procesarError("Error #");
                break;
        }
    }

    /**
     * The message becomes the "error" extra of ErrorActivity; the callers shown pass "Error #".
     */
    private void procesarError(String m) {
        Activity oldActivy = AppDelegate.getActivity();
        AppDelegate.getContext().startActivity(new Intent(AppDelegate.getContext(), ErrorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("error", m));
        oldActivy.finish();
    }

    private void sinPermisos() {
        Activity oldActivy = AppDelegate.getActivity();
        AppDelegate.getContext().startActivity(new Intent(AppDelegate.getContext(), ErrorPermisosActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        oldActivy.finish();
    }
}
