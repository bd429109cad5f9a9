/*
 * Logs in by posting the credentials held in Sesion with platform, revision, the device
 * ANDROID_ID, an app id and the bearer value. On status OK the user name, password and the session
 * token are saved to MisPreferencias and listeners receive true. Any other status or an unparsable
 * body reaches them as the raw response string, so they tell success apart by type.
 */
package com.zaldatec.unicages.operations;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationController;
import com.zaldatec.unicages.librerias.operations.QueryOperation;

import org.json.JSONObject;

public class LoginOperation extends OperationController {

    @Override
    protected void prepare(QueryOperation query) {
        query.url("https://api.backend.example/api-service/provider/access");
        // Null values are skipped by params, so an unset Sesion field is left out of the request.
        query.params("username", Sesion.user);
        query.params("password", Sesion.password);
        query.params("platform", "ANDROID");
        query.params("revision", "1.37");
        query.params("unique", Settings.Secure.getString(AppDelegate.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        query.params("appid","YOUR_APP_ID");
        query.params("bearer", Sesion.bearer);
        Log.e("url",query.url());
    }

    @Override
    protected Object response(QueryOperation query, String response) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("OK")) {
                // apply writes to disk asynchronously, but later reads from these preferences see
                // the new values at once.
                SharedPreferences prefs = AppDelegate.getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("usuario", Sesion.user);
                editor.putString("pass", Sesion.password);
                editor.putString("token",jsonObject.getJSONObject("session").getString("token"));
                editor.apply();

                return true;

            } else {
                return response;
            }
        } catch (Exception e) {
            // A parse error ends here, so it reaches listeners as a success carrying the raw body,
            // not through operationResponseError.
            e.printStackTrace();
            return response;
        }
    }
}
