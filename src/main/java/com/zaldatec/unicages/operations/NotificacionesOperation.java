/*
 * Fetches a page of notifications using the session token and the default page size, and turns
 * each entry of results.notifications into a Notificacion. Each also gets a date category derived
 * from its update field. On status OK listeners receive the list, which is empty when the array
 * is. On any other status, or if any entry lacks a field, they receive the raw response string and
 * entries parsed so far are discarded.
 */
package com.zaldatec.unicages.operations;

import android.util.Log;

import com.zaldatec.unicages.commons.utils.DateUtils;
import com.zaldatec.unicages.domain.Notificacion;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationController;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.service.ServiceReferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificacionesOperation extends OperationController {

    @Override
    protected void prepare(QueryOperation query) {
        query.url("https://api.backend.example/api-service/provider/notifications");
        query.params("token", Sesion.token);
        query.params("pagesize", ServiceReferences.NOTIFICACIONES_PAGESIZE_DEFAULT);
    }

    @Override
    protected Object response(QueryOperation query, String response) throws Exception {
        ArrayList<Notificacion> aux = new ArrayList<>();
        Log.i("NOTIFICACIONES DATOS:",response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("OK")) { // status OK
                JSONArray arrayjson = jsonObject.getJSONObject("results").getJSONArray("notifications");
                for (int i = 0; i < arrayjson.length(); i++) {
                    JSONObject jsonobject = arrayjson.getJSONObject(i);
                    // getString throws on a missing key; the catch then returns the whole body
                    // instead of a partial list.
                    aux.add(new Notificacion(jsonobject.getString("resource"),
                            jsonobject.getString("id_resource"), jsonobject.getString("username"),
                            jsonobject.getString("reference"), jsonobject.getString("summary"),
                            jsonobject.getString("message"), jsonobject.getString("review"),
                            jsonobject.getString("update"), DateUtils.fechaCategoria(jsonobject.getString("update"))));
                }
                return aux;
            } else { // status ERROR
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }
}
